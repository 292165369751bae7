/*
 * libTanQo: the app's own native library.
 *
 * Every server exchange of the Java code ends here. A request is an HTTP/1.0 POST of the Java
 * string to /<request name> on the server that TANQO_SERVER names (host:port, default
 * 127.0.0.1:8080), run on its own worker thread; the reply body goes back unchanged to the
 * callback object through JniCallback, FindCallback, MeCallback or PhoneListCallback with a tag.
 * The table NATIVES below gives, per (declaring class, native), the request name, the callback
 * method and the tag. An int argument of a native travels in the header "X-Int".
 * The session token that Login/Signup get in the X-Session reply header goes with every later
 * request. Pictures are cached as <SdCardPath>/<md5 hex of the URL>.jpg. Chat goes through
 * /Init, /QueryMes, /SendMes, and new messages come with the keep-alive poll (/MesPoll).
 */
#define _GNU_SOURCE
#include <jni.h>
#include <netdb.h>
#include <pthread.h>
#include <stdio.h>
#include <stdlib.h>
#include <string.h>
#include <strings.h>
#include <sys/socket.h>
#include <sys/time.h>
#include <unistd.h>
#include <openssl/evp.h>

#define CB_SIG "(ILjava/lang/String;ILjava/lang/String;)V"
#define TIMEOUT "{\"code\":\"timeout\",\"result\":{}}"

static JavaVM *vm;
static pthread_mutex_t mu = PTHREAD_MUTEX_INITIALIZER;	/* guards everything below */
static char session[200];		/* X-Session token, "" when logged out */
static char sd_dir[1024];		/* picture folder from SetSdCardPath */
static int sd_ok;			/* its flag */
static jobject chat, keepalive;		/* Init's chat object, initSetObject's object */
static char *chat_peer;			/* the chat object's peer jid */
static int gen;				/* nativeExit bumps it: older requests call nobody back */
static struct job *jobs;		/* requests in flight */
static unsigned seq;			/* names of partial downloads */

/* ---- growing byte buffer (always NUL-terminated once used) ---- */

typedef struct { char *p; size_t n, cap; } buf;

static void put(buf *b, const char *s, size_t n)
{
	if (b->n + n + 1 > b->cap) {
		b->cap = (b->n + n + 1) * 2;
		b->p = realloc(b->p, b->cap);
	}
	memcpy(b->p + b->n, s, n);
	b->n += n;
	b->p[b->n] = 0;
}

static void puts_(buf *b, const char *s) { put(b, s, strlen(s)); }

/* Appends code point c as UTF-8. */
static void u8(buf *b, unsigned c)
{
	char t[4];
	int n = c < 0x80 ? 1 : c < 0x800 ? 2 : c < 0x10000 ? 3 : 4, i;

	for (i = n - 1; i > 0; i--, c >>= 6) t[i] = 0x80 | (c & 0x3F);
	t[0] = n == 1 ? c : (0xF00 >> n) | c;	/* lead byte: 0xC0, 0xE0 or 0xF0 | the high bits */
	put(b, t, n);
}

/* Appends s as a JSON string literal. */
static void putq(buf *b, const char *s)
{
	char e[8];

	put(b, "\"", 1);
	for (; *s; s++) {
		unsigned char c = *s;
		if (c == '"' || c == '\\') {
			e[0] = '\\';
			e[1] = c;
			put(b, e, 2);
		} else if (c < 0x20) {
			snprintf(e, sizeof e, "\\u%04x", c);
			put(b, e, 6);
		} else
			put(b, s, 1);
	}
	put(b, "\"", 1);
}

/* ---- Java strings <-> UTF-8 ---- */

/* The Java string as malloc'd UTF-8; "" for null. */
static char *jutf8(JNIEnv *env, jstring s)
{
	buf b = {0};
	jsize n, i;
	const jchar *c;

	put(&b, "", 0);
	if (!s) return b.p;
	n = (*env)->GetStringLength(env, s);
	c = (*env)->GetStringChars(env, s, NULL);
	if (!c) return b.p;
	for (i = 0; i < n; i++) {
		unsigned u = c[i];
		if (u >= 0xD800 && u < 0xDC00 && i + 1 < n && c[i + 1] >= 0xDC00 && c[i + 1] < 0xE000)
			u = 0x10000 + ((u - 0xD800) << 10) + (c[++i] - 0xDC00);
		u8(&b, u);
	}
	(*env)->ReleaseStringChars(env, s, c);
	return b.p;
}

/* A Java string from UTF-8, built from UTF-16 so any text (emoji too) passes unchanged. */
static jstring jnew(JNIEnv *env, const char *s, size_t n)
{
	jchar *u = malloc((n + 1) * sizeof *u);
	size_t i = 0, k = 0;
	jstring r;

	while (i < n) {
		unsigned c = (unsigned char)s[i++];
		int need = c >= 0xF0 ? 3 : c >= 0xE0 ? 2 : c >= 0xC0 ? 1 : 0;
		int bad = (c >= 0x80 && c < 0xC0) || c >= 0xF8;

		if (need)
			c &= 0x3F >> need;
		for (; need && i < n && ((unsigned char)s[i] & 0xC0) == 0x80; need--)
			c = c << 6 | (s[i++] & 0x3F);
		if (bad || need || c > 0x10FFFF) c = 0xFFFD;
		if (c >= 0x10000) {
			c -= 0x10000;
			u[k++] = 0xD800 + (c >> 10);
			u[k++] = 0xDC00 + (c & 0x3FF);
		} else
			u[k++] = c;
	}
	r = (*env)->NewString(env, u, k);
	free(u);
	return r;
}

/* ---- minimal JSON reading ---- */

static const char *ws(const char *p)
{
	while (*p == ' ' || *p == '\t' || *p == '\n' || *p == '\r')
		p++;
	return p;
}

/* Reads the JSON string at p (its opening quote) into out (may be NULL); returns its end. */
static const char *jstr(const char *p, buf *out)
{
	if (*p++ != '"') return NULL;
	while (*p && *p != '"') {
		char c = *p++;
		unsigned u;
		if (c != '\\') {
			if (out)
				put(out, &c, 1);
			continue;
		}
		switch (c = *p++) {
		case 'b': c = '\b'; break;
		case 'f': c = '\f'; break;
		case 'n': c = '\n'; break;
		case 'r': c = '\r'; break;
		case 't': c = '\t'; break;
		case 'u':
			if (strspn(p, "0123456789abcdefABCDEF") < 4 || sscanf(p, "%4x", &u) != 1) return NULL;
			p += 4;
			if (u >= 0xD800 && u < 0xDC00 && p[0] == '\\' && p[1] == 'u') {
				unsigned lo;
				if (sscanf(p + 2, "%4x", &lo) == 1 && lo >= 0xDC00 && lo < 0xE000) {
					u = 0x10000 + ((u - 0xD800) << 10) + (lo - 0xDC00);
					p += 6;
				}
			}
			if (out)
				u8(out, u);
			continue;
		case 0:
			return NULL;
		}
		if (out)
			put(out, &c, 1);
	}
	return *p == '"' ? p + 1 : NULL;
}

/* Skips one JSON value at p; returns the character after it, NULL if malformed. */
static const char *jskip(const char *p)
{
	int depth = 0;

	p = ws(p);
	if (*p == '"') return jstr(p, NULL);
	if (*p != '{' && *p != '[') {
		while (*p && !strchr(",}] \t\r\n", *p))
			p++;
		return p;
	}
	do {
		if (*p == '"') {
			if (!(p = jstr(p, NULL))) return NULL;
			continue;
		}
		if (!*p) return NULL;
		if (*p == '{' || *p == '[')
			depth++;
		else if (*p == '}' || *p == ']')
			depth--;
		p++;
	} while (depth);
	return p;
}

/* Steps through the JSON array at *p (first call at '['): each element's start, NULL at the end.
 * *p is left just after the element. */
static const char *jelem(const char **p)
{
	const char *s = ws(*p), *e;

	if (*s == '[' || *s == ',') s = ws(s + 1);
	if (!*s || *s == ']' || !(e = jskip(s)) || e == s) return NULL;
	*p = e;
	return s;
}

/* Reads the string value of key in the JSON object at p into out; 0 if absent or not a string. */
static int jget(const char *p, const char *key, buf *out)
{
	buf k = {0};
	int found = 0;

	put(out, "", 0);
	p = ws(p);
	if (*p != '{') return 0;
	p = ws(p + 1);
	while (*p == '"') {
		k.n = 0;
		put(&k, "", 0);
		if (!(p = jstr(p, &k)) || *(p = ws(p)) != ':') break;
		p = ws(p + 1);
		if (!strcmp(k.p, key)) {
			found = *p == '"' && jstr(p, out);
			break;
		}
		if (!(p = jskip(p))) break;
		p = ws(p);
		if (*p == ',') p = ws(p + 1);
	}
	free(k.p);
	return found;
}

/* ---- HTTP/1.0 ---- */

static const char *server(void)
{
	const char *s = getenv("TANQO_SERVER");
	return s && *s ? s : "127.0.0.1:8080";
}

/* Copies header name's value from the response head h into v ("" if absent). */
static void header(const char *h, const char *end, const char *name, char *v, size_t n)
{
	size_t len = strlen(name);

	v[0] = 0;
	for (h = strchr(h, '\n'); h && h < end; h = strchr(h, '\n')) {
		h++;
		if (!strncasecmp(h, name, len) && h[len] == ':') {
			const char *e;
			for (h += len + 1; *h == ' ' || *h == '\t'; h++)
				;
			for (e = h; e < end && *e != '\r' && *e != '\n'; e++)
				;
			snprintf(v, n, "%.*s", (int)(e - h), h);
			return;
		}
	}
}

/* One exchange with host:port: method path, extra header lines hdrs, body. Returns the status
 * (-1 on transport failure); the reply body goes to out, an X-Session header to sess. */
static int http(const char *hostport, const char *method, const char *path, const char *hdrs,
		const char *body, size_t blen, buf *out, char *sess, size_t slen)
{
	char host[256], *port, tmp[8192], cl[32];
	struct addrinfo hints = {0}, *ai, *a;
	struct timeval tv = {30, 0};
	buf rsp = {0};
	const char *e;
	size_t sent, at = 0, n;
	long want = -1;
	ssize_t r;
	int fd, status = -1, head;

	snprintf(host, sizeof host, "%s", hostport);
	port = strrchr(host, ':');
	if (port)
		*port++ = 0;
	else
		port = "80";
	hints.ai_family = AF_UNSPEC;
	hints.ai_socktype = SOCK_STREAM;
	if (getaddrinfo(host, port, &hints, &ai)) return -1;
	for (fd = -1, a = ai; a && fd < 0; a = a->ai_next) {	/* e.g. ::1 then 127.0.0.1 */
		fd = socket(a->ai_family, a->ai_socktype, a->ai_protocol);
		if (fd < 0)
			continue;
		setsockopt(fd, SOL_SOCKET, SO_RCVTIMEO, &tv, sizeof tv);
		setsockopt(fd, SOL_SOCKET, SO_SNDTIMEO, &tv, sizeof tv);
		if (connect(fd, a->ai_addr, a->ai_addrlen)) {
			close(fd);
			fd = -1;
		}
	}
	freeaddrinfo(ai);
	if (fd < 0) return -1;
	head = snprintf(tmp, sizeof tmp, "%s %s HTTP/1.0\r\nHost: %s\r\nContent-Length: %zu\r\n%s\r\n",
			method, path, hostport, blen, hdrs);
	if (head < 0 || head >= (int)sizeof tmp || send(fd, tmp, head, MSG_NOSIGNAL) != head) goto done;
	for (sent = 0; sent < blen; sent += r)
		if ((r = send(fd, body + sent, blen - sent, MSG_NOSIGNAL)) <= 0) goto done;
	/* read to the end, or to Content-Length if the server gives one */
	while ((r = recv(fd, tmp, sizeof tmp, 0)) > 0) {
		put(&rsp, tmp, r);
		if (!at && (e = memmem(rsp.p, rsp.n, "\r\n\r\n", 4))) {
			at = e + 4 - rsp.p;
			header(rsp.p, e, "Content-Length", cl, sizeof cl);
			want = cl[0] ? strtol(cl, NULL, 10) : -1;
		}
		if (at && want >= 0 && rsp.n >= at + want) break;
	}
	if (r < 0 || !at || sscanf(rsp.p, "HTTP/%*s %d", &status) != 1) {
		status = -1;
		goto done;
	}
	if (sess)
		header(rsp.p, rsp.p + at, "X-Session", sess, slen);
	n = rsp.n - at;
	if (want >= 0 && n > (size_t)want) n = want;
	put(out, rsp.p + at, n);
done:
	close(fd);
	free(rsp.p);
	return status;
}

/* Splits an http://host[:port]/path URL; 0 if it has no host. */
static int split(const char *url, char *hp, size_t n, const char **path)
{
	const char *h = strstr(url, "://"), *s;

	h = h ? h + 3 : url;
	s = strchr(h, '/');
	if (!s) s = h + strlen(h);
	snprintf(hp, n, "%.*s", (int)(s - h), h);
	*path = *s ? s : "/";
	return hp[0] != 0;
}

/* ---- requests and callbacks ---- */

struct job {
	struct job *next;
	char op;		/* 'P' POST, 'D' download, 'U' upload, 'K' keep-alive + poll */
	const char *req, *cb, *tag;
	jobject obj;		/* global ref of the callback object, or NULL */
	char *body;
	int gen, dead, keep;	/* dead: muted by NotAcceptMes; keep: not mutable (chat, keep-alive) */
	char hdrs[32];		/* "X-Int: n\r\n" or "" */
	char sess[256];		/* session header when the request was made */
};

/* Calls obj.cb(0, data, length, tag) unless the request was muted or nativeExit came since. */
static void reply(JNIEnv *env, struct job *j, jobject obj, const char *cb, const char *tag,
		  const char *data, size_t n)
{
	jclass c;
	jmethodID m;
	jstring s, t;
	int live;

	pthread_mutex_lock(&mu);
	live = j->gen == gen && !j->dead;
	pthread_mutex_unlock(&mu);
	if (!obj || !live) return;
	c = (*env)->GetObjectClass(env, obj);
	m = (*env)->GetMethodID(env, c, cb, CB_SIG);
	if (!m) {
		(*env)->ExceptionClear(env);
		(*env)->DeleteLocalRef(env, c);
		return;
	}
	s = jnew(env, data ? data : "", data ? n : 0);
	t = (*env)->NewStringUTF(env, tag);
	(*env)->CallVoidMethod(env, obj, m, 0, s, (jint)n, t);
	if ((*env)->ExceptionCheck(env)) {
		(*env)->ExceptionDescribe(env);
		(*env)->ExceptionClear(env);
	}
	(*env)->DeleteLocalRef(env, s);
	(*env)->DeleteLocalRef(env, t);
	(*env)->DeleteLocalRef(env, c);
}

/* The cache file of a picture URL; 0 when no folder is set (or need_flag and the flag is false). */
static int local(const char *url, char *path, size_t n, int need_flag)
{
	unsigned char md[EVP_MAX_MD_SIZE];
	unsigned len, i;
	char hex[33];
	int ok;

	EVP_Digest(url, strlen(url), md, &len, EVP_md5(), NULL);
	for (i = 0; i < 16; i++)
		sprintf(hex + 2 * i, "%02x", md[i]);
	pthread_mutex_lock(&mu);
	ok = sd_dir[0] && (sd_ok || !need_flag);
	snprintf(path, n, "%s/%s.jpg", sd_dir, hex);
	pthread_mutex_unlock(&mu);
	return ok;
}

/* downloadPic/downloaPic: GET each URL of the array into the cache, then {"serverurl","localurl"}. */
static void download(JNIEnv *env, struct job *j)
{
	const char *p = j->body, *e, *path;
	buf url = {0}, data = {0}, msg = {0};
	char file[1100], tmp[1200], hp[256];
	FILE *f;

	while ((e = jelem(&p))) {
		url.n = 0;
		if (*e != '"' || !jstr(e, &url) || !url.n || !local(url.p, file, sizeof file, 0))
			continue;
		if (access(file, F_OK)) {
			data.n = 0;
			if (!split(url.p, hp, sizeof hp, &path) ||
			    http(hp, "GET", path, "", "", 0, &data, NULL, 0) != 200)
				continue;
			pthread_mutex_lock(&mu);
			snprintf(tmp, sizeof tmp, "%s.%u.part", file, seq++);
			pthread_mutex_unlock(&mu);
			if (!(f = fopen(tmp, "wb"))) continue;
			if (fwrite(data.p, 1, data.n, f) != data.n) {
				fclose(f);
				remove(tmp);
				continue;
			}
			fclose(f);
			rename(tmp, file);
		}
		msg.n = 0;
		puts_(&msg, "{\"serverurl\":");
		putq(&msg, url.p);
		puts_(&msg, ",\"localurl\":");
		putq(&msg, file);
		puts_(&msg, "}");
		reply(env, j, j->obj, j->cb, j->tag, msg.p, msg.n);
	}
	free(url.p);
	free(data.p);
	free(msg.p);
}

/* uploadImage: POST the raw bytes of [{"urlserver","url","realphoto"}][0] to urlserver. */
static void upload(JNIEnv *env, struct job *j)
{
	const char *p = j->body, *e = jelem(&p), *path;
	buf us = {0}, file = {0}, real = {0}, data = {0}, rsp = {0};
	char hp[256], h[400], tmp[8192];
	FILE *f = NULL;
	size_t r;
	int status = -1;

	if (e && jget(e, "urlserver", &us) && jget(e, "url", &file) &&
	    split(us.p, hp, sizeof hp, &path) && (f = fopen(file.p, "rb"))) {
		put(&data, "", 0);
		while ((r = fread(tmp, 1, sizeof tmp, f)) > 0)
			put(&data, tmp, r);
		fclose(f);
		jget(e, "realphoto", &real);
		snprintf(h, sizeof h, "Content-Type: application/octet-stream\r\nX-Realphoto: %s\r\n%s",
			 real.n ? real.p : "0", j->sess);
		status = http(hp, "POST", path, h, data.p, data.n, &rsp, NULL, 0);
	}
	if (status != 200) {
		rsp.n = 0;
		puts_(&rsp, TIMEOUT);
	}
	reply(env, j, j->obj, j->cb, j->tag, rsp.p, rsp.n);
	free(us.p);
	free(file.p);
	free(real.p);
	free(data.p);
	free(rsp.p);
}

/* After appKeepAlive: new messages from /MesPoll to the keep-alive object ("jni_MesInit") and
 * the records from the chat object's peer to the chat object ("addListener"). */
static void poll_messages(JNIEnv *env, struct job *j, const char *hdrs)
{
	buf rsp = {0}, jid = {0}, mine = {0};
	const char *p, *e;
	jobject o = NULL;
	char *peer = NULL;

	if (http(server(), "POST", "/MesPoll", hdrs, "", 0, &rsp, NULL, 0) != 200 || !rsp.n ||
	    *(p = ws(rsp.p)) != '[' || *ws(p + 1) == ']')
		goto done;
	reply(env, j, j->obj, "JniCallback", "jni_MesInit", rsp.p, rsp.n);
	pthread_mutex_lock(&mu);
	if (chat) {
		o = (*env)->NewLocalRef(env, chat);
		peer = strdup(chat_peer);
	}
	pthread_mutex_unlock(&mu);
	if (!o) goto done;
	put(&mine, "[", 1);
	while ((e = jelem(&p))) {
		jid.n = 0;
		if (jget(e, "jid", &jid) && !strcmp(jid.p, peer)) {
			if (mine.n > 1)
				put(&mine, ",", 1);
			put(&mine, e, p - e);
		}
	}
	put(&mine, "]", 1);
	if (mine.n > 2)
		reply(env, j, o, "JniCallback", "addListener", mine.p, mine.n);
	(*env)->DeleteLocalRef(env, o);
done:
	free(peer);
	free(rsp.p);
	free(jid.p);
	free(mine.p);
}

static void *worker(void *arg)
{
	struct job *j = arg, **pp;
	JNIEnv *env;
	buf rsp = {0};
	char path[128], sess[sizeof session] = "", hdrs[400];

	(*vm)->AttachCurrentThread(vm, (void **)&env, NULL);
	if (j->op == 'D')
		download(env, j);
	else if (j->op == 'U')
		upload(env, j);
	else {
		snprintf(path, sizeof path, "/%s", j->req);
		snprintf(hdrs, sizeof hdrs, "Content-Type: application/json; charset=utf-8\r\n%s%s",
			 j->sess, j->hdrs);
		if (http(server(), "POST", path, hdrs, j->body, strlen(j->body), &rsp, sess,
			 sizeof sess) != 200) {
			rsp.n = 0;
			puts_(&rsp, TIMEOUT);
		} else if (sess[0]) {
			pthread_mutex_lock(&mu);
			snprintf(session, sizeof session, "%s", sess);
			pthread_mutex_unlock(&mu);
		}
		reply(env, j, j->obj, j->cb, j->tag, rsp.p, rsp.n);
		if (j->op == 'K' && j->obj)
			poll_messages(env, j, hdrs);
	}
	pthread_mutex_lock(&mu);
	for (pp = &jobs; *pp != j; pp = &(*pp)->next)
		;
	*pp = j->next;
	pthread_mutex_unlock(&mu);
	if (j->obj)
		(*env)->DeleteGlobalRef(env, j->obj);
	free(j->body);
	free(j);
	free(rsp.p);
	(*vm)->DetachCurrentThread(vm);
	return NULL;
}

/* The session header line, "" when logged out. */
static void sess_header(char *h, size_t n)
{
	pthread_mutex_lock(&mu);
	snprintf(h, n, session[0] ? "X-Session: %s\r\n" : "%s", session);
	pthread_mutex_unlock(&mu);
}

/* Starts a request on its own detached thread; body is malloc'd and taken over. */
static void start(JNIEnv *env, char op, const char *req, const char *cb, const char *tag,
		  jobject obj, char *body, const char *hdrs, int keep)
{
	struct job *j = calloc(1, sizeof *j);
	pthread_attr_t a;
	pthread_t t;

	j->op = op;
	j->req = req;
	j->cb = cb;
	j->tag = tag;
	j->obj = obj ? (*env)->NewGlobalRef(env, obj) : NULL;
	j->body = body;
	j->keep = keep;
	snprintf(j->hdrs, sizeof j->hdrs, "%s", hdrs);
	sess_header(j->sess, sizeof j->sess);
	pthread_mutex_lock(&mu);
	j->gen = gen;
	j->next = jobs;
	jobs = j;
	pthread_mutex_unlock(&mu);
	pthread_attr_init(&a);
	pthread_attr_setdetachstate(&a, PTHREAD_CREATE_DETACHED);
	pthread_create(&t, &a, worker, j);
	pthread_attr_destroy(&a);
}

/* ---- the table: (class, native) -> request name, callback method, tag ---- */

#define JNI "JniCallback"
#define FIND "FindCallback"
#define ME "MeCallback"
#define PL "PhoneListCallback"
#define J(n) "jni_" #n

/* kind: Java parameters (S String, I int, O Object; DL download, UP upload take (S,O)) */
#define NATIVES(X) \
	X(SO,   BlindDateAct, findParty, "findParty", JNI, J(findParty)) \
	X(DL,   ChatActivity, downloadPic, "", JNI, "downloadPic") \
	X(SO,   ChatActivity, friendAdd, "friendAdd", JNI, J(friendAdd)) \
	X(SO,   ExtractionCashSettingAct, useSetAlipay, "useSetAlipay", JNI, J(useSetAlipay)) \
	X(SO,   Feedback, feedBack, "feedBack", JNI, J(feedBack)) \
	X(SIO,  FindActivity, FindNearBy, "FindNearBy", FIND, J(FindNearBy)) \
	X(SO,   Land, Login, "Login", JNI, J(Login)) \
	X(SO,   MeActivity, MeUserInfo, "MeUserInfo", ME, J(MeUserInfo)) \
	X(SO,   MeActivity, appAndroid, "appAndroid", ME, J(appAndroid)) \
	X(UP,   MeActivity, uploadImage, "", ME, "jni_MeuploadImage") \
	X(SO,   MsgBlindAct, partymessage, "partymessage", JNI, J(partymessage)) \
	X(SO,   MyBlindDate, applyPartyList, "applyPartyList", JNI, J(applyPartyList)) \
	X(SO,   MyBlindDate, createdPartyList, "createdPartyList", JNI, J(createdPartyList)) \
	X(SO,   MyBlindDateDetailAct, partyApply, "partyApply", JNI, J(partyApply)) \
	X(SO,   MyBlindDateDetailAct, partyInfo, "partyInfo", JNI, J(partyInfo)) \
	X(SO,   MyBlindDateDetailAct, partyIsApply, "partyIsApply", JNI, J(partyIsApply)) \
	X(ISO,  MyCapitalAccount, VerifiFun, "VerifiFun", JNI, "jni_Verifi") \
	X(SO,   MyCapitalAccount, depositMoney, "depositMoney", JNI, J(depositMoney)) \
	X(SO,   MyCapitalAccount, depositSave, "depositSave", JNI, J(depositSave)) \
	X(SO,   MyCapitalAccount, depositWithdraw, "depositWithdraw", JNI, "jni_depositWithdrawe") \
	X(SO,   MyCapitalAccount, depositwithdrawFee, "depositwithdrawFee", JNI, J(depositwithdrawFee)) \
	X(SO,   MyCapitalAccount, userValidatePassword, "userValidatePassword", JNI, J(userValidatePassword)) \
	X(SO,   MyInformation, UserInfo, "UserInfo", JNI, "jni_userinfo") \
	X(SO,   MyInformation, userUpdate, "userUpdate", JNI, J(userUpdate)) \
	X(SOI,  MyRedPacket, giftAcceptList, "giftAcceptList", JNI, J(giftAcceptList)) \
	X(SOI,  MyRedPacket, giftGiveList, "giftGiveList", JNI, J(giftGiveList)) \
	X(SIOI, NearByActivity, More, "FindNearByMore", JNI, J(More)) \
	X(SOI,  NearByActivity, UserDetails, "UserDetails", JNI, J(UserDetails)) \
	X(DL,   NearByActivity, downloadPic, "", JNI, "downloadPic") \
	X(SO,   PhoneListActivity, PhoneListUserDetails, "PhoneListUserDetails", PL, J(PhoneListUserDetails)) \
	X(DL,   PhoneListActivity, downloaPic, "", PL, J(downloaPic)) \
	X(SO,   PhoneListActivity, friendDelete, "friendDelete", PL, J(friendDelete)) \
	X(SO,   PhoneListActivity, getFriendList, "getFriendList", PL, J(getFriendList)) \
	X(SO,   RedPacketDetail, giftInfo, "giftInfo", JNI, J(giftInfo)) \
	X(SO,   RedPacketDetail, giftRecall, "giftRecall", JNI, J(giftRecall)) \
	X(SO,   RedPacketDetail, giftReceive, "giftReceive", JNI, J(giftReceive)) \
	X(SO,   RedPacketDetail, giftRefuse, "giftRefuse", JNI, J(giftRefuse)) \
	X(SO,   RedPacketDetail, giftSuccess, "giftSuccess", JNI, J(giftSuccess)) \
	X(UP,   RedPacketDetail, uploadImage, "", JNI, J(uploadImage)) \
	X(SIO,  ScreeningAct, search, "search", JNI, J(search)) \
	X(SIO,  SearchActivity, search, "search", JNI, J(search)) \
	X(SIOI, SearchResultActivity, More, "searchMore", JNI, J(More)) \
	X(SOI,  SearchResultActivity, UserDetails, "UserDetails", JNI, J(UserDetails)) \
	X(DL,   SearchResultActivity, downloadPic, "", JNI, "downloadPic") \
	X(SO,   SendBlindDateAct, depositMoney, "depositMoney", JNI, J(depositMoney)) \
	X(SO,   SendBlindDateAct, depositSave, "depositSave", JNI, J(depositSave)) \
	X(SO,   SendBlindDateAct, partyCreate, "partyCreate", JNI, J(partyCreate)) \
	X(SO,   SendRedPacketAct, SendRedPacket, "SendRedPacket", JNI, J(SendRedPacket)) \
	X(SO,   SendRedPacketAct, depositMoney, "depositMoney", JNI, J(depositMoney)) \
	X(SO,   SendRedPacketAct, depositSave, "depositSave", JNI, J(depositSave)) \
	X(SO,   SetNewPassword, ForgetPassword, "ForgetPassword", JNI, J(ForgetPassword)) \
	X(ISO,  SetPassword, VerifiFun, "VerifiFun", JNI, "jni_Verifi") \
	X(UP,   SetPhoto, uploadImage, "", JNI, J(uploadImage)) \
	X(SO,   SettingPsd, Login, "Login", JNI, J(Login)) \
	X(DL,   ShowPoto, downloadPic, "", JNI, "downloadPic") \
	X(SO,   TrueRedPacketActivity, PhotoList, "PhotoList", JNI, J(PhotoList)) \
	X(SO,   TrueRedPacketActivity, giftRecall, "giftRecall", JNI, J(giftRecall)) \
	X(SO,   TrueRedPacketActivity, giftSuccess, "giftSuccess", JNI, J(giftSuccess)) \
	X(SO,   UserDetailsActivity, PhotoList, "PhotoList", JNI, J(PhotoList)) \
	X(DL,   UserDetailsActivity, downloadPic, "", JNI, "downloadPic") \
	X(SO,   WelcomeActivity, Login, "Login", JNI, J(Login)) \
	X(SO,   WelcomeTwo, userinfo, "userinfo", JNI, J(userinfo)) \
	X(SO,   WriteInformationAct, Login, "Login", JNI, J(Login)) \
	X(SO,   WriteInformationAct, Signup, "Signup", JNI, J(Signup)) \
	X(SO,   forgetPW_ForgetPWActivity, CaptchaPassword, "CaptchaPassword", JNI, J(CaptchaPassword)) \
	X(SO,   forgetPW_ForgetPWActivity, Verifi, "Verifi", JNI, "jni_VerifiAccount") \
	X(ISO,  forgetPW_ForgetPWActivity, VerifiFun, "VerifiFun", JNI, "jni_Verifi") \
	X(SO,   forgetPW_ForgetPWActivity, captchaMobile, "captchaMobile", JNI, J(captchaMobile)) \
	X(ISO,  forgetPW_ForgetPWActivity, captchavalidate, "captchavalidate", JNI, J(captchavalidate)) \
	X(SO,   myPhoto_MyPhotoListActivity, PhotoList, "PhotoList", JNI, J(PhotoList)) \
	X(DL,   myPhoto_MyPhotoListActivity, downloadPic, "", JNI, "downloadPic") \
	X(UP,   myPhoto_MyPhotoListActivity, uploadImage, "", JNI, J(uploadImage)) \
	X(SO,   myPhoto_PhotoInfoActivity, photoDelete, "photoDelete", JNI, J(photoDelete)) \
	X(SO,   myPhoto_myPotoAct, photoDelete, "photoDelete", JNI, J(photoDelete)) \
	X(SO,   myPhoto_myPotoActtwo, photoDelete, "photoDelete", JNI, J(photoDelete)) \
	X(SO,   redPacketMsg, chatDelete, "chatDelete", JNI, J(chatDelete)) \
	X(SO,   redPacketMsg, chatRead, "chatRead", JNI, J(chatRead)) \
	X(SO,   redPacketMsg, giftAcceptMessage, "giftAcceptMessage", JNI, J(giftAcceptMessage)) \
	X(SO,   redPacketMsg, giftGiveMessage, "giftGiveMessage", JNI, J(giftGiveMessage))

#define OP_SO 'P'
#define OP_SIO 'P'
#define OP_ISO 'P'
#define OP_SOI 'P'
#define OP_SIOI 'P'
#define OP_DL 'D'
#define OP_UP 'U'

#define ROW_ID(k, C, N, req, cb, tag) R_##C##_##N,
#define ROW(k, C, N, req, cb, tag) { OP_##k, req, cb, tag },
enum { NATIVES(ROW_ID) NROWS };
static const struct row { char op; const char *req, *cb, *tag; } rows[NROWS] = { NATIVES(ROW) };

/* The generic request: every table native ends here. */
static jboolean request(JNIEnv *env, int r, jstring s, jobject o, jint i, int has_int)
{
	char h[32] = "";

	if (has_int)
		snprintf(h, sizeof h, "X-Int: %d\r\n", (int)i);
	start(env, rows[r].op, rows[r].req, rows[r].cb, rows[r].tag, o, jutf8(env, s), h, 0);
	return JNI_TRUE;
}

#define FN(C, N) JNIEXPORT jboolean JNICALL Java_com_app_tanqo_##C##_##N
#define SIG_SO(C, N) FN(C, N)(JNIEnv *env, jobject thiz, jstring s, jobject o) \
	{ return request(env, R_##C##_##N, s, o, 0, 0); }
#define SIG_DL SIG_SO
#define SIG_UP SIG_SO
#define SIG_SIO(C, N) FN(C, N)(JNIEnv *env, jobject thiz, jstring s, jint i, jobject o) \
	{ return request(env, R_##C##_##N, s, o, i, 1); }
#define SIG_ISO(C, N) FN(C, N)(JNIEnv *env, jobject thiz, jint i, jstring s, jobject o) \
	{ return request(env, R_##C##_##N, s, o, i, 1); }
#define SIG_SOI(C, N) FN(C, N)(JNIEnv *env, jobject thiz, jstring s, jobject o, jint i) \
	{ return request(env, R_##C##_##N, s, o, i, 1); }
#define SIG_SIOI(C, N) FN(C, N)(JNIEnv *env, jobject thiz, jstring s, jint i, jobject o, jint i2) \
	{ return request(env, R_##C##_##N, s, o, i, 1); }
#define ENTRY(k, C, N, req, cb, tag) SIG_##k(C, N)
NATIVES(ENTRY)

/* ---- NotAcceptMes / PhoneListNotAcceptMes: pending replies to thiz are dropped ---- */

static jboolean mute(JNIEnv *env, jobject thiz)
{
	struct job *j;

	pthread_mutex_lock(&mu);
	for (j = jobs; j; j = j->next)
		if (!j->keep && j->obj && (*env)->IsSameObject(env, j->obj, thiz)) j->dead = 1;
	pthread_mutex_unlock(&mu);
	return JNI_TRUE;
}

#define MUTE(C) FN(C, NotAcceptMes)(JNIEnv *env, jobject thiz) { return mute(env, thiz); }
MUTE(BlindDateAct) MUTE(ChatActivity) MUTE(ExtractionCashSettingAct) MUTE(Feedback)
MUTE(FindActivity) MUTE(Land) MUTE(MsgBlindAct) MUTE(MyBlindDate) MUTE(MyBlindDateDetailAct)
MUTE(MyCapitalAccount) MUTE(MyInformation) MUTE(MyRedPacket) MUTE(NearByActivity)
MUTE(RedPacketDetail) MUTE(ScreeningAct) MUTE(SearchActivity) MUTE(SearchResultActivity)
MUTE(SendBlindDateAct) MUTE(SendRedPacketAct) MUTE(SetNewPassword) MUTE(SetPassword) MUTE(SetPhoto)
MUTE(SettingPsd) MUTE(TrueRedPacketActivity) MUTE(UserDetailsActivity) MUTE(WelcomeActivity)
MUTE(WelcomeTwo) MUTE(WriteInformationAct) MUTE(forgetPW_ForgetPWActivity)
MUTE(myPhoto_MyPhotoListActivity) MUTE(myPhoto_PhotoInfoActivity) MUTE(myPhoto_myPotoAct)
MUTE(myPhoto_myPotoActtwo) MUTE(redPacketMsg)

FN(PhoneListActivity, PhoneListNotAcceptMes)(JNIEnv *env, jobject thiz) { return mute(env, thiz); }

/* ---- pictures ---- */

static jboolean sdcard(JNIEnv *env, jstring path, jboolean flag)
{
	char *p = jutf8(env, path);

	pthread_mutex_lock(&mu);
	snprintf(sd_dir, sizeof sd_dir, "%s", p);
	sd_ok = flag;
	pthread_mutex_unlock(&mu);
	free(p);
	return JNI_TRUE;
}

JNIEXPORT jboolean JNICALL Java_com_app_TanQoApplication_SetSdCardPath(JNIEnv *env, jclass c,
		jstring path, jboolean flag) { return sdcard(env, path, flag); }
FN(WelcomeActivity, SetSdCardPath)(JNIEnv *env, jobject thiz, jstring path, jboolean flag)
	{ return sdcard(env, path, flag); }

/* fileExist(url): the cached file of url, or null. */
static jstring file_exist(JNIEnv *env, jstring url)
{
	char *u = jutf8(env, url), file[1100];
	jstring r = NULL;

	if (u[0] && local(u, file, sizeof file, 1) && !access(file, F_OK))
		r = jnew(env, file, strlen(file));
	free(u);
	return r;
}

#define FILEEXIST(C) JNIEXPORT jstring JNICALL Java_com_app_tanqo_##C##_fileExist(JNIEnv *env, \
	jobject thiz, jstring url) { return file_exist(env, url); }
FILEEXIST(ChatActivity) FILEEXIST(NearByActivity) FILEEXIST(PhoneListActivity)
FILEEXIST(SearchResultActivity) FILEEXIST(ShowPoto) FILEEXIST(UserDetailsActivity)
FILEEXIST(myPhoto_MyPhotoListActivity) FILEEXIST(MessageListActivity)

/* ---- chat ---- */

/* Init: synchronous /Init; on "ok" obj becomes the chat object for peerJid. */
FN(ChatActivity, Init)(JNIEnv *env, jobject thiz, jstring uid, jstring db, jstring jid,
		       jstring pw, jstring peer, jobject obj)
{
	char *f[4] = {jutf8(env, uid), jutf8(env, jid), jutf8(env, pw), jutf8(env, peer)};
	const char *k[4] = {"{\"uid\":", ",\"jid\":", ",\"password\":", ",\"peer\":"};
	char h[400], sh[256];
	buf body = {0}, rsp = {0}, code = {0};
	int i, ok;

	for (i = 0; i < 4; i++) {
		puts_(&body, k[i]);
		putq(&body, f[i]);
	}
	puts_(&body, "}");
	sess_header(sh, sizeof sh);
	snprintf(h, sizeof h, "Content-Type: application/json; charset=utf-8\r\n%s", sh);
	ok = http(server(), "POST", "/Init", h, body.p, body.n, &rsp, NULL, 0) == 200 &&
	     rsp.n && jget(rsp.p, "code", &code) && !strcmp(code.p, "ok");
	if (ok && obj) {
		pthread_mutex_lock(&mu);
		if (chat)
			(*env)->DeleteGlobalRef(env, chat);
		chat = (*env)->NewGlobalRef(env, obj);
		free(chat_peer);
		chat_peer = strdup(f[3]);
		pthread_mutex_unlock(&mu);
	}
	for (i = 0; i < 4; i++)
		free(f[i]);
	free(body.p);
	free(rsp.p);
	free(code.p);
	return ok ? JNI_TRUE : JNI_FALSE;
}

/* A chat request whose reply goes to the chat object with tag (not muted by NotAcceptMes). */
static void chat_request(JNIEnv *env, const char *req, const char *tag, char *body)
{
	jobject o;

	pthread_mutex_lock(&mu);
	o = chat ? (*env)->NewLocalRef(env, chat) : NULL;
	pthread_mutex_unlock(&mu);
	start(env, 'P', req, "JniCallback", tag, o, body, "", 1);
	if (o)
		(*env)->DeleteLocalRef(env, o);
}

FN(ChatActivity, QueryMes)(JNIEnv *env, jobject thiz, jstring peer, jint s, jint count)
{
	char *p = jutf8(env, peer), n[64];
	buf body = {0};

	puts_(&body, "{\"jid\":");
	putq(&body, p);
	snprintf(n, sizeof n, ",\"s\":%d,\"count\":%d}", (int)s, (int)count);
	puts_(&body, n);
	free(p);
	chat_request(env, "QueryMes", "jni_QueryMes", body.p);
	return JNI_TRUE;
}

FN(ChatActivity, SendMes)(JNIEnv *env, jobject thiz, jstring jid, jstring msg)
{
	char *j = jutf8(env, jid), *m = jutf8(env, msg);
	buf body = {0};

	puts_(&body, "{\"jid\":");
	putq(&body, j);
	puts_(&body, ",\"msg\":");
	putq(&body, m);
	puts_(&body, "}");
	free(j);
	free(m);
	chat_request(env, "SendMes", "addListener", body.p);
	return JNI_TRUE;
}

/* ---- keep-alive service, logout, exit ---- */

FN(keepAliveService, initSetObject)(JNIEnv *env, jobject thiz, jobject obj)
{
	pthread_mutex_lock(&mu);
	if (keepalive)
		(*env)->DeleteGlobalRef(env, keepalive);
	keepalive = obj ? (*env)->NewGlobalRef(env, obj) : NULL;
	pthread_mutex_unlock(&mu);
	return JNI_TRUE;
}

FN(keepAliveService, appKeepAlive)(JNIEnv *env, jobject thiz)
{
	jobject o;

	pthread_mutex_lock(&mu);
	o = keepalive ? (*env)->NewLocalRef(env, keepalive) : NULL;
	pthread_mutex_unlock(&mu);
	start(env, 'K', "appKeepAlive", "JniCallback", J(appKeepAlive), o, strdup(""), "", 1);
	if (o)
		(*env)->DeleteLocalRef(env, o);
	return JNI_TRUE;
}

/* userLogout: /userLogout with the session (no callback), then the session is forgotten. */
FN(ViewPagerBase, userLogout)(JNIEnv *env, jobject thiz)
{
	start(env, 'P', "userLogout", "JniCallback", J(userLogout), NULL, strdup(""), "", 1);
	pthread_mutex_lock(&mu);
	session[0] = 0;
	pthread_mutex_unlock(&mu);
	return JNI_TRUE;
}

/* nativeExit: requests still running call nobody back; the chat and keep-alive objects go. */
FN(ViewPagerBase, nativeExit)(JNIEnv *env, jobject thiz)
{
	pthread_mutex_lock(&mu);
	gen++;
	if (chat)
		(*env)->DeleteGlobalRef(env, chat);
	if (keepalive)
		(*env)->DeleteGlobalRef(env, keepalive);
	chat = keepalive = NULL;
	free(chat_peer);
	chat_peer = NULL;
	pthread_mutex_unlock(&mu);
	return JNI_TRUE;
}

JNIEXPORT jint JNICALL JNI_OnLoad(JavaVM *v, void *reserved)
{
	vm = v;
	return JNI_VERSION_1_6;
}
