// Stand-in for the app's backend server: accounts, sessions, SMS codes, profiles, people search,
// photos, friends and chat (money, red packets and parties are in Money.java).
package stubserver;

import static stubserver.StubServer.*;

import java.time.LocalDate;
import java.time.Period;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Random;
import java.util.UUID;
import java.util.function.Function;
import org.json.JSONArray;
import org.json.JSONObject;

final class People {
	static final String[] USER_KEYS = { "birthday", "camera", "car", "city", "dist", "education", "goal",
			"height", "house", "intro", "jid", "large_photo", "longitude", "mail", "marital", "mobile",
			"nickname", "prov", "salary", "sex", "small_photo", "status", "uid", "weight", "mobile_time",
			"alipay_account", "alipay_name" };
	static final String TAKEN = "该手机号码已经被占用";

	static final class Captcha {
		String mobile, code, uid;
	}

	static final class Photo {
		int pid, n;
		String uid, camera;
		long time;
	}

	static final class Chat {
		int id;
		String from, to, msg;
		long time;
		boolean delivered;
	}

	private final StubServer s;
	final Map<String, JSONObject> users = new LinkedHashMap<>();
	final Map<String, String> sessions = new HashMap<>();
	final Map<String, Long> displaced = new HashMap<>();
	final Map<Integer, Captcha> captchas = new LinkedHashMap<>();
	final Map<String, String> lastCode = new HashMap<>();
	final Map<Integer, byte[]> pictures = new HashMap<>();
	final List<Photo> album = new ArrayList<>();
	final List<String[]> friends = new ArrayList<>(); // {fid, uid, uid}
	final List<Chat> chats = new ArrayList<>();
	final List<JSONObject> feedback = new ArrayList<>();
	private final Random rnd = new Random();
	private int nextUid = 10001, nextCid = 1, nextPic = 1, nextPid = 1, nextFid = 1, nextChat = 1;

	People(StubServer s) {
		this.s = s;
	}

	void routes(Map<String, Function<Req, Object>> r) {
		r.put("Signup", this::signup);
		r.put("Login", this::login);
		r.put("userLogout", this::logout);
		r.put("VerifiFun", this::verifiFun);
		r.put("Verifi", this::verifi);
		r.put("captchaMobile", this::captchaMobile);
		r.put("CaptchaPassword", this::captchaPassword);
		r.put("captchavalidate", this::captchaValidate);
		r.put("ForgetPassword", this::forgetPassword);
		r.put("userinfo", this::userInfo);
		r.put("UserInfo", this::userInfo);
		r.put("MeUserInfo", this::userInfo);
		r.put("userUpdate", this::userUpdate);
		r.put("userValidatePassword", this::validatePassword);
		r.put("useSetAlipay", this::setAlipay);
		r.put("feedBack", this::feedBack);
		r.put("appAndroid", q -> ok(new JSONArray().put(jo("version", s.appVersion, "install", s.appInstall, "url", s.base + "/app/TanQo.apk"))));
		r.put("FindNearBy", this::nearby);
		r.put("FindNearByMore", this::nearby);
		r.put("search", this::search);
		r.put("searchMore", this::search);
		r.put("UserDetails", this::details);
		r.put("PhoneListUserDetails", this::details);
		r.put("PhotoList", this::photoList);
		r.put("photoDelete", this::photoDelete);
		r.put("friendAdd", this::friendAdd);
		r.put("getFriendList", this::friendList);
		r.put("friendDelete", this::friendDelete);
		r.put("Init", this::init);
		r.put("QueryMes", this::queryMes);
		r.put("SendMes", this::sendMes);
		r.put("MesPoll", this::mesPoll);
	}

	// ---------------------------------------------------------------- users and sessions

	JSONObject create(JSONObject f) {
		String uid = String.valueOf(nextUid++);
		JSONObject u = new JSONObject();
		for (String k : USER_KEYS)
			put(u, k, "");
		put(u, "camera", "0", "status", "正常", "mobile_time", "0", "goal", "不限", "sex", "女", "birthday", "1990-06-15",
				"latitude", "", "password", "");
		for (Iterator<String> it = f.keys(); it.hasNext();) {
			String k = it.next();
			put(u, k, f.optString(k));
		}
		put(u, "uid", uid, "jid", uid + "@tanqo", "create_time", String.valueOf(s.now()));
		users.put(uid, u);
		return u;
	}

	/** A copy of o without the given keys. */
	static JSONObject copy(JSONObject o, String... drop) {
		JSONObject c = parse(o.toString());
		for (String k : drop)
			c.remove(k);
		return c;
	}

	/** Another user's profile as others see it (DETAIL, userinfo). */
	static JSONObject pub(JSONObject u) {
		return copy(u, "password", "alipay_account", "alipay_name");
	}

	JSONObject byAccount(String name) {
		if (any(name))
			return null;
		for (JSONObject u : users.values())
			if (name.equals(u.optString("mobile")) || name.equals(u.optString("mail")))
				return u;
		return null;
	}

	JSONObject byJid(String jid) {
		for (JSONObject u : users.values())
			if (u.optString("jid").equals(jid))
				return u;
		return null;
	}

	JSONObject user(String uid) {
		return uid == null ? null : users.get(uid);
	}

	/** The session's user, or the reply {"code":"error","result":{}}. */
	JSONObject me(Req r) {
		JSONObject u = user(r.token == null ? null : sessions.get(r.token));
		if (u == null)
			throw new Fail(err(new JSONObject()));
		return u;
	}

	String meUid(Req r) {
		return me(r).optString("uid");
	}

	private void newSession(Req r, String uid) {
		long t = s.now();
		sessions.entrySet().removeIf(e -> {
			if (!e.getValue().equals(uid))
				return false;
			displaced.put(e.getKey(), t);
			return true;
		});
		r.newToken = UUID.randomUUID().toString().replace("-", "");
		sessions.put(r.newToken, uid);
	}

	static boolean validAccount(String m) {
		return m.matches("1\\d{10}") || m.matches("[^@\\s]+@[^@\\s]+\\.[^@\\s]+");
	}

	int age(JSONObject u) {
		try {
			return Period.between(LocalDate.parse(u.optString("birthday")), LocalDate.ofEpochDay(s.now() / 86400)).getYears();
		} catch (Exception e) {
			return -1;
		}
	}

	static boolean isDate(String d) {
		try {
			LocalDate.parse(d);
			return true;
		} catch (Exception e) {
			return false;
		}
	}

	// ---------------------------------------------------------------- accounts

	private Object signup(Req r) {
		JSONObject f = r.obj("User"), e = new JSONObject();
		String mobile = f.optString("mobile").trim();
		if (!validAccount(mobile))
			add(e, "mobile", "手机号码格式不正确");
		else if (byAccount(mobile) != null)
			add(e, "mobile", TAKEN);
		if (f.optString("password").length() < 6)
			add(e, "password", "密码不能少于6位");
		if (f.optString("nickname").trim().isEmpty())
			add(e, "nickname", "昵称不能为空");
		if (!f.optString("sex").equals("男") && !f.optString("sex").equals("女"))
			add(e, "sex", "请选择性别");
		if (!isDate(f.optString("birthday")))
			add(e, "birthday", "生日格式不正确");
		if (e.length() > 0)
			return jo("result", "error", "code", "error", "error", e);
		JSONObject n = new JSONObject();
		for (String k : new String[] { "mobile", "password", "nickname", "sex", "goal", "birthday", "prov", "city", "dist" })
			put(n, k, f.optString(k).trim());
		if (mobile.contains("@"))
			put(n, "mail", mobile);
		newSession(r, create(n).optString("uid"));
		return jo("result", "ok");
	}

	private Object login(Req r) {
		JSONObject f = r.obj("User"), u = byAccount(f.optString("username").trim());
		if (u == null || !u.optString("password").equals(f.optString("password")))
			return err(field("password", "用户名或密码错误"));
		newSession(r, u.optString("uid"));
		return ok(copy(u, "password"));
	}

	private Object logout(Req r) {
		if (r.token != null) {
			sessions.remove(r.token);
			displaced.remove(r.token);
		}
		return ok(new JSONObject());
	}

	private Object verifiFun(Req r) {
		String m = r.obj("User").optString("mobile").trim();
		String why = !validAccount(m) ? "请输入正确的手机号码" : byAccount(m) != null ? TAKEN : null;
		return why == null ? jo("result", "ok") : jo("result", "error", "error", field("mobile", why));
	}

	private Object verifi(Req r) {
		JSONObject u = byAccount(r.obj("User").optString("username").trim());
		return u == null ? err(field("username", "账号不存在")) : ok(jo("uid", u.optString("uid"), "mobile", u.optString("mobile")));
	}

	/** Why mobile cannot be verified for uid, or null. */
	private String mobileProblem(String mobile, String uid) {
		if (!validAccount(mobile) || mobile.contains("@"))
			return "请输入正确的手机号码";
		JSONObject owner = byAccount(mobile);
		return owner != null && !owner.optString("uid").equals(uid) ? TAKEN : null;
	}

	private int sendCode(String mobile, String uid) {
		Captcha c = new Captcha();
		c.mobile = mobile;
		c.uid = uid;
		c.code = String.format("%06d", rnd.nextInt(1000000));
		int cid = nextCid++;
		captchas.put(cid, c);
		lastCode.put(mobile, c.code);
		// In this stub the code is only written to the log and no text message goes to the phone,
		// unlike a real SMS verification step.
		log("SMS to " + mobile + ": 验证码 " + c.code + " (cid " + cid + ")");
		return cid;
	}

	private Object captchaMobile(Req r) {
		String uid = meUid(r), m = r.obj("Captcha").optString("mobile").trim(), why = mobileProblem(m, uid);
		if (why != null)
			return jo("result", "error", "error", field("mobile", why));
		return jo("result", "ok", "cid", sendCode(m, uid));
	}

	private Object captchaPassword(Req r) {
		JSONObject c = r.obj("Captcha");
		String uid = c.optString("user_id"), m = c.optString("mobile").trim();
		if (user(uid) == null)
			return err(field("user_id", "账号不存在"));
		String why = mobileProblem(m, uid);
		return why != null ? err(field("mobile", why)) : ok(jo("cid", sendCode(m, uid)));
	}

	/** The code request that cid names, or else the newest one with this code. */
	private Captcha captcha(int cid, String code) {
		Captcha c = captchas.get(cid);
		if (c == null)
			for (Captcha x : captchas.values())
				if (x.code.equals(code))
					c = x;
		return c != null && c.code.equals(code) ? c : null;
	}

	private Object captchaValidate(Req r) {
		Captcha c = captcha(r.intArg(0), r.obj("Captcha").optString("captcha").trim());
		if (c == null)
			return jo("result", "error", "error", field("captcha", "验证码错误"));
		JSONObject u = user(c.uid);
		if (u != null && mobileProblem(c.mobile, c.uid) == null)
			put(u, "mobile", c.mobile, "mobile_time", String.valueOf(s.now()));
		return jo("result", "ok");
	}

	private Object forgetPassword(Req r) {
		JSONObject f = r.obj("User"), cap = r.obj("Captcha");
		int cid = num(cap.optString("cid"));
		Captcha c = captcha(cid, cap.optString("captcha").trim());
		String uid = f.optString("uid", c == null ? "" : c.uid);
		if (c == null || !uid.equals(c.uid))
			return err(field("captcha", "验证码错误"));
		if (f.optString("password").length() < 6)
			return err(field("password", "密码不能少于6位"));
		put(user(uid), "password", f.optString("password"));
		captchas.values().remove(c);
		return ok(new JSONObject());
	}

	private Object userInfo(Req r) {
		JSONObject u = me(r);
		String uid = r.json.optString("uid", u.optString("uid"));
		return uid.equals(u.optString("uid")) ? ok(copy(u, "password")) : err(field("uid", "无权查看"));
	}

	private Object userUpdate(Req r) {
		JSONObject u = me(r), f = r.obj("User");
		JSONArray e = new JSONArray();
		String height = f.optString("height").replace("cm", "").trim(), weight = f.optString("weight").replace("kg", "").trim();
		String mobile = f.optString("mobile", u.optString("mobile")).trim();
		if (f.optString("nickname").trim().isEmpty() || f.optString("nickname").length() > 20)
			e.put("昵称不能为空，且不超过20个字");
		if (!f.optString("sex").equals("男") && !f.optString("sex").equals("女"))
			e.put("请选择性别");
		if (!isDate(f.optString("birthday")))
			e.put("生日格式不正确");
		if (!height.isEmpty() && !(num(height) >= 100 && num(height) <= 230))
			e.put("身高必须在100-230cm之间");
		if (!weight.isEmpty() && !(num(weight) >= 30 && num(weight) <= 120))
			e.put("体重必须在30-120kg之间");
		if (!mobile.equals(u.optString("mobile")) && !mobile.isEmpty() && mobileProblem(mobile, u.optString("uid")) != null)
			e.put(mobileProblem(mobile, u.optString("uid")));
		if (e.length() > 0)
			return err(e);
		for (String k : new String[] { "nickname", "sex", "birthday", "prov", "city", "dist", "goal", "house", "car", "salary", "marital", "education" })
			if (f.has(k))
				put(u, k, f.optString(k).trim());
		put(u, "height", height.isEmpty() ? "" : num(height) + "cm", "weight", weight.isEmpty() ? "" : String.valueOf(num(weight)));
		if (!mobile.isEmpty() && !mobile.equals(u.optString("mobile")))
			put(u, "mobile", mobile, "mobile_time", "0");
		return ok(copy(u, "password"));
	}

	private Object validatePassword(Req r) {
		return me(r).optString("password").equals(r.json.optString("password")) ? ok(new JSONObject()) : err(field("password", "密码错误"));
	}

	private Object setAlipay(Req r) {
		JSONObject u = me(r), f = r.obj("User");
		String name = f.optString("alipay_name").trim(), acc = f.optString("alipay_account").trim();
		if (name.isEmpty() || acc.isEmpty())
			return err(name.isEmpty() ? field("alipay_name", "请填写收款人姓名") : field("alipay_account", "请填写支付宝账号"));
		put(u, "alipay_name", name, "alipay_account", acc);
		return ok(new JSONObject());
	}

	private Object feedBack(Req r) {
		String uid = meUid(r), m = r.obj("Feedback").optString("message").trim();
		if (m.isEmpty())
			return err(field("message", "反馈内容不能为空"));
		feedback.add(jo("uid", uid, "message", m, "create_time", String.valueOf(s.now())));
		return ok(new JSONObject());
	}

	// ---------------------------------------------------------------- people

	/** A row of the nearby/search lists. */
	private static JSONObject row(JSONObject u) {
		JSONObject o = new JSONObject();
		for (String k : new String[] { "uid", "nickname", "sex", "prov", "city", "birthday", "small_photo", "large_photo", "longitude", "latitude", "goal", "jid" })
			put(o, k, u.optString(k));
		return o;
	}

	private static boolean within(int v, String min, String max) {
		return (any(min) || v >= 0 && v >= num(min)) && (any(max) || v >= 0 && v <= num(max));
	}

	/** Whether u passes the filters f (sex, goal, age, area, height, weight, education, house, car, salary, marital). */
	boolean matches(JSONObject u, JSONObject f) {
		for (String k : new String[] { "sex", "prov", "city", "education", "house", "car", "salary", "marital" })
			if (!any(f.optString(k)) && !f.optString(k).equals(u.optString(k)))
				return false;
		String g = f.optString("goal").replace(" ", ""), ug = u.optString("goal").replace(" ", "");
		if (!any(g) && !ug.equals("不限") && !g.contains(ug) && !ug.contains(g))
			return false;
		return within(age(u), f.optString("ageMin"), f.optString("ageMax"))
				&& within(num(u.optString("height")), f.optString("heightMin"), f.optString("heightMax"))
				&& within(num(u.optString("weight")), f.optString("weightMin"), f.optString("weightMax"));
	}

	private static double coord(String v) {
		try {
			return Double.parseDouble(v);
		} catch (Exception e) {
			return Double.NaN;
		}
	}

	private static double km(double lat1, double lon1, double lat2, double lon2) {
		double a = Math.pow(Math.sin(Math.toRadians(lat2 - lat1) / 2), 2)
				+ Math.cos(Math.toRadians(lat1)) * Math.cos(Math.toRadians(lat2)) * Math.pow(Math.sin(Math.toRadians(lon2 - lon1) / 2), 2);
		return 12742 * Math.asin(Math.sqrt(a));
	}

	private Object nearby(Req r) {
		JSONObject me = me(r), f = r.obj("User");
		double lat = coord(f.optString("latitude")), lon = coord(f.optString("longitude"));
		if (Double.isNaN(lat) || Double.isNaN(lon))
			return jo("code", "error", "result", new JSONObject(), "error", field("mobile", "无法获取您的位置"));
		put(me, "latitude", f.optString("latitude"), "longitude", f.optString("longitude"));
		List<JSONObject> l = new ArrayList<>();
		for (JSONObject u : users.values())
			if (u != me && !Double.isNaN(coord(u.optString("latitude"))) && !Double.isNaN(coord(u.optString("longitude"))) && matches(u, f))
				l.add(u);
		l.sort((a, b) -> Double.compare(km(lat, lon, coord(a.optString("latitude")), coord(a.optString("longitude"))),
				km(lat, lon, coord(b.optString("latitude")), coord(b.optString("longitude")))));
		l.replaceAll(People::row);
		return ok(page(l, r.intArg(1)));
	}

	private Object search(Req r) {
		JSONObject me = me(r), f = r.obj("User");
		List<JSONObject> l = new ArrayList<>();
		for (JSONObject u : users.values())
			if (u != me && matches(u, f))
				l.add(0, row(u));
		return ok(page(l, r.intArg(1)));
	}

	private Object details(Req r) {
		me(r);
		JSONObject u = user(r.json.optString("uid"));
		return u == null ? jo("code", "error", "result", new JSONObject(), "error", field("mobile", "用户不存在")) : ok(pub(u));
	}

	// ---------------------------------------------------------------- photos

	byte[] photo(String name) {
		return pictures.get(num(name));
	}

	private String url(int n) {
		return s.base + "/photos/" + n + ".jpg";
	}

	Object upload(Req r, byte[] bytes, boolean avatar) {
		JSONObject u = me(r);
		if (bytes.length == 0)
			return jo("code", "error", "result", "error");
		boolean real = "1".equals(r.h.getFirst("X-Realphoto"));
		int n = nextPic++;
		pictures.put(n, bytes);
		if (avatar) {
			put(u, "small_photo", url(n), "large_photo", url(n));
			put(u, "camera", real ? "1" : "0");
		} else {
			Photo p = new Photo();
			p.pid = nextPid++;
			p.n = n;
			p.uid = u.optString("uid");
			p.camera = real ? "1" : "0";
			p.time = s.now();
			album.add(p);
		}
		return jo("code", "ok", "result", "ok");
	}

	/** PhotoList items of uid, newest first. */
	JSONArray album(String uid) {
		JSONArray a = new JSONArray();
		for (int i = album.size() - 1; i >= 0; i--) {
			Photo p = album.get(i);
			if (p.uid.equals(uid))
				a.put(jo("pid", String.valueOf(p.pid), "type", "album", "small_photo", url(p.n), "large_photo", url(p.n),
						"create_time", String.valueOf(p.time), "camera", p.camera));
		}
		return a;
	}

	boolean hasRealPhoto(JSONObject u) {
		for (Photo p : album)
			if (p.uid.equals(u.optString("uid")) && p.camera.equals("1"))
				return true;
		return u.optString("camera").equals("1");
	}

	private Object photoList(Req r) {
		String me = meUid(r), uid = r.json.optString("uid", me);
		return user(uid) == null ? err(field("uid", "用户不存在")) : ok(album(uid));
	}

	private Object photoDelete(Req r) {
		String me = meUid(r);
		for (Photo p : album)
			if (p.uid.equals(me) && String.valueOf(p.pid).equals(r.json.optString("pid"))) {
				album.remove(p);
				pictures.remove(p.n);
				return ok(new JSONObject());
			}
		return err(field("pid", "照片不存在"));
	}

	// ---------------------------------------------------------------- friends

	private String[] friendship(String a, String b) {
		for (String[] f : friends)
			if (f[1].equals(a) && f[2].equals(b) || f[1].equals(b) && f[2].equals(a))
				return f;
		return null;
	}

	private Object friendAdd(Req r) {
		String me = meUid(r), other = r.obj("Friend").optString("friend_id");
		if (user(other) == null || other.equals(me))
			return err(field("friend_id", "用户不存在"));
		String[] f = friendship(me, other);
		if (f == null)
			friends.add(f = new String[] { String.valueOf(nextFid++), me, other });
		return ok(jo("fid", f[0]));
	}

	JSONArray friendsOf(String uid) {
		JSONArray a = new JSONArray();
		for (String[] f : friends)
			if (f[1].equals(uid) || f[2].equals(uid))
				a.put(f[1].equals(uid) ? f[2] : f[1]);
		return a;
	}

	private Object friendList(Req r) {
		String me = meUid(r);
		JSONArray a = new JSONArray();
		for (String[] f : friends)
			if (f[1].equals(me) || f[2].equals(me)) {
				JSONObject u = user(f[1].equals(me) ? f[2] : f[1]), o = new JSONObject();
				for (String k : new String[] { "uid", "nickname", "sex", "goal", "birthday", "prov", "city", "small_photo", "large_photo", "jid" })
					put(o, k, u.optString(k));
				if (o.optString("nickname").isEmpty())
					put(o, "nickname", o.optString("uid"));
				a.put(put(o, "fid", f[0]));
			}
		return ok(a);
	}

	private Object friendDelete(Req r) {
		String me = meUid(r);
		for (String[] f : friends)
			if (f[0].equals(r.json.optString("fid")) && (f[1].equals(me) || f[2].equals(me))) {
				friends.remove(f);
				return ok(new JSONObject());
			}
		return err(field("fid", "好友不存在"));
	}

	// ---------------------------------------------------------------- chat

	private JSONObject record(Chat c, String viewer) {
		JSONObject from = user(c.from);
		return jo("id", c.id, "jid", from.optString("jid"), "type", c.from.equals(viewer) ? "1" : "0", "msg", c.msg,
				"tm", s.time(c.time), "uid", c.from, "nickname", from.optString("nickname"),
				"small_photo", from.optString("small_photo"), "sex", from.optString("sex"));
	}

	JSONArray chat(String a, String b) {
		JSONArray out = new JSONArray();
		for (Chat c : chats)
			if (c.from.equals(a) && c.to.equals(b) || c.from.equals(b) && c.to.equals(a))
				out.put(record(c, a));
		return out;
	}

	private Object init(Req r) {
		return jo("code", me(r).optString("jid").equals(r.json.optString("jid")) ? "ok" : "error");
	}

	private Object queryMes(Req r) {
		String me = meUid(r);
		JSONObject peer = byJid(r.json.optString("jid"));
		int start = r.json.optInt("s", 0), count = r.json.optInt("count", 100), i = 0;
		JSONArray out = new JSONArray();
		if (peer != null)
			for (Chat c : chats)
				if ((c.from.equals(me) && c.to.equals(peer.optString("uid")) || c.to.equals(me) && c.from.equals(peer.optString("uid")))
						&& i++ >= start && out.length() < count) {
					out.put(record(c, me));
					if (c.to.equals(me))
						c.delivered = true;
				}
		return out;
	}

	private Object sendMes(Req r) {
		String me = meUid(r), msg = r.json.optString("msg").trim();
		JSONObject peer = byJid(r.json.optString("jid"));
		if (peer == null || msg.isEmpty())
			return new JSONArray();
		Chat c = new Chat();
		c.id = nextChat++;
		c.from = me;
		c.to = peer.optString("uid");
		c.msg = msg;
		c.time = s.now();
		c.delivered = c.to.equals(me);
		chats.add(c);
		return new JSONArray().put(record(c, me));
	}

	private Object mesPoll(Req r) {
		String me = meUid(r);
		JSONArray out = new JSONArray();
		for (Chat c : chats)
			if (c.to.equals(me) && !c.delivered) {
				c.delivered = true;
				out.put(record(c, me));
			}
		return out;
	}
}
