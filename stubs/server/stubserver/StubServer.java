// Stand-in for the app's backend server (应用后端服务器的替身): the JDK's HTTP server plus org.json,
// all state in memory. It answers every request name libTanQo sends (POST /<name>, see the README's
// section "libTanQo and the server"), serves uploaded pictures back at GET /photos/<n>.jpg and
// prints SMS codes to its log.
package stubserver;

import com.sun.net.httpserver.Headers;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;
import java.io.IOException;
import java.io.OutputStream;
import java.io.UncheckedIOException;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.function.Function;
import org.json.JSONArray;
import org.json.JSONObject;

public final class StubServer {
	static final String PHOTO_AVATAR = "/photo/avatar", PHOTO_ALBUM = "/photo/album";

	/** http://host:port, the prefix of every picture URL handed out. */
	final String base;
	final People people;
	final Money money;
	final Map<String, Function<Req, Object>> routes = new HashMap<>();
	/** Version that appAndroid offers (the app's own versionCode is 1, so no update by default). */
	public volatile String appVersion = "1";
	/** appAndroid's install flag: "1" makes the offered update forced. */
	public volatile String appInstall = "0";
	/** The update package that appAndroid's url serves (GET /app/TanQo.apk). */
	public volatile byte[] appPackage = "TanQo update package".getBytes(StandardCharsets.UTF_8);
	private long clockOffset;

	/** Starts listening on hostPort ("127.0.0.1:18080") and returns the running server. */
	public static StubServer start(String hostPort) {
		try {
			return new StubServer(hostPort);
		} catch (IOException e) {
			throw new UncheckedIOException(e);
		}
	}

	public static void main(String[] args) throws InterruptedException {
		String hp = System.getenv("TANQO_SERVER");
		start(hp == null || hp.isEmpty() ? "127.0.0.1:8080" : hp);
		Thread.currentThread().join();
	}

	private StubServer(String hostPort) throws IOException {
		base = "http://" + hostPort;
		int i = hostPort.lastIndexOf(':');
		HttpServer http = HttpServer.create(new InetSocketAddress(hostPort.substring(0, i),
				Integer.parseInt(hostPort.substring(i + 1))), 64);
		ExecutorService pool = Executors.newCachedThreadPool(r -> {
			Thread t = new Thread(r, "stub-server");
			t.setDaemon(true);
			return t;
		});
		people = new People(this);
		money = new Money(this, people);
		people.routes(routes);
		money.routes(routes);
		http.setExecutor(pool);
		http.createContext("/", this::handle);
		http.start();
		log("listening on " + hostPort);
	}

	// ---------------------------------------------------------------- test hooks (no HTTP route)

	/** The last SMS code "sent" to this mobile (also printed to the log), or null. */
	public synchronized String lastSmsCode(String mobile) {
		return people.lastCode.get(mobile);
	}

	/** Puts money (whole yuan) into an account: the only way money enters. */
	public synchronized void credit(String uid, int yuan) {
		money.acct(uid)[0] += yuan * 100L;
	}

	/** Adds a user directly: any USER fields plus "password", "latitude"; returns the uid. */
	public synchronized String addUser(JSONObject fields) {
		return people.create(fields).optString("uid");
	}

	/** The stored user (USER fields, latitude, create_time; no password), or null. */
	public synchronized JSONObject user(String uid) {
		JSONObject u = people.users.get(uid);
		return u == null ? null : People.copy(u, "password");
	}

	public synchronized String uidOfMobile(String mobile) {
		JSONObject u = people.byAccount(mobile);
		return u == null ? null : u.optString("uid");
	}

	/** {"money","lockMoney","unlockMoney"} in yuan, as depositMoney answers. */
	public synchronized JSONObject account(String uid) {
		return money.balance(uid);
	}

	/** Gifts (red packets) sent or received by uid, newest first (see Money.Gift.json). */
	public synchronized JSONArray giftsOf(String uid) {
		return money.giftsOf(uid);
	}

	/** Parties, newest first, each with "applicants" (uids). */
	public synchronized JSONArray parties() {
		return money.allParties();
	}

	/** Chat records between a and b, ascending, types from a's point of view. */
	public synchronized JSONArray chat(String a, String b) {
		return people.chat(a, b);
	}

	/** uids of the friends of uid. */
	public synchronized JSONArray friendsOf(String uid) {
		return people.friendsOf(uid);
	}

	/** Album of uid (PhotoList items). */
	public synchronized JSONArray photosOf(String uid) {
		return people.album(uid);
	}

	/** Stored feedback, recharge orders, withdrawals: {"feedback":[…],"orders":[…],"withdrawals":[…]}. */
	public synchronized JSONObject records() {
		return jo("feedback", list(people.feedback), "orders", list(money.orders), "withdrawals", list(money.withdrawals));
	}

	/** Moves the server clock forward (the 7-day windows of gifts and parties). */
	public synchronized void advanceClock(long seconds) {
		clockOffset += seconds;
	}

	// ---------------------------------------------------------------- HTTP

	private void handle(HttpExchange ex) throws IOException {
		try {
			String path = ex.getRequestURI().getPath();
			byte[] in = ex.getRequestBody().readAllBytes();
			if (path.startsWith("/photos/")) {
				byte[] b;
				synchronized (this) {
					b = people.photo(path.substring(8));
				}
				send(ex, b == null ? 404 : 200, b == null ? new byte[0] : b, "image/jpeg");
				return;
			}
			if (path.equals("/app/TanQo.apk")) {
				send(ex, 200, appPackage, "application/vnd.android.package-archive");
				return;
			}
			Req r = new Req(path.substring(1), new String(in, StandardCharsets.UTF_8), ex);
			Object out;
			synchronized (this) {
				money.expire();
				try {
					if (path.equals(PHOTO_AVATAR) || path.equals(PHOTO_ALBUM)) {
						out = people.upload(r, in, path.equals(PHOTO_AVATAR));
					} else {
						Function<Req, Object> f = routes.get(r.name);
						if (f == null) {
							send(ex, 404, ("no such request: " + r.name).getBytes(StandardCharsets.UTF_8), "text/plain");
							return;
						}
						out = f.apply(r);
					}
				} catch (Fail f) {
					out = f.reply;
				} catch (Exception e) {
					e.printStackTrace();
					out = err(new JSONObject());
				}
			}
			if (r.newToken != null)
				ex.getResponseHeaders().set("X-Session", r.newToken);
			send(ex, 200, escape(out.toString()).getBytes(StandardCharsets.UTF_8), "application/json; charset=utf-8");
		} finally {
			ex.close();
		}
	}

	private static void send(HttpExchange ex, int status, byte[] b, String type) throws IOException {
		ex.getResponseHeaders().set("Content-Type", type);
		ex.sendResponseHeaders(status, b.length == 0 ? -1 : b.length);
		try (OutputStream o = ex.getResponseBody()) {
			o.write(b);
		}
	}

	/** Characters outside the BMP (emoji) go out as \\uXXXX surrogate pairs: they only occur inside JSON strings. */
	private static String escape(String s) {
		StringBuilder b = new StringBuilder(s.length());
		for (int i = 0; i < s.length(); i++) {
			char c = s.charAt(i);
			if (Character.isSurrogate(c))
				b.append(String.format("\\u%04x", (int) c));
			else
				b.append(c);
		}
		return b.toString();
	}

	// ---------------------------------------------------------------- shared helpers

	/** One request: its name, raw body, parsed JSON (empty object if not JSON), session token. */
	static final class Req {
		final String name, body, token;
		final JSONObject json;
		final Headers h;
		String newToken;

		Req(String name, String body, HttpExchange ex) {
			this.name = name;
			this.body = body.trim();
			h = ex.getRequestHeaders();
			token = h.getFirst("X-Session");
			JSONObject j = this.body.startsWith("{") ? parse(this.body) : null;
			json = j == null ? new JSONObject() : j;
		}

		JSONObject obj(String k) {
			JSONObject o = json.optJSONObject(k);
			return o == null ? new JSONObject() : o;
		}

		/** An int argument of the native (page index, cid): libTanQo sends it as the header X-Int;
		 *  else a bare number body (the page of giftAcceptMessage, giftGiveMessage, partymessage). */
		int intArg(int def) {
			String v = h.getFirst("X-Int");
			if (v == null && body.matches("\\d+")) v = body;
			try {
				return Integer.parseInt(v.trim());
			} catch (Exception e) {
				return def;
			}
		}
	}

	/** Thrown to answer at once with the given reply. */
	static final class Fail extends RuntimeException {
		final Object reply;

		Fail(Object reply) {
			super(null, null, false, false);
			this.reply = reply;
		}
	}

	long now() {
		return System.currentTimeMillis() / 1000 + clockOffset;
	}

	String time(long sec) {
		return new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(new Date(sec * 1000));
	}

	static void log(String s) {
		System.out.println("[stub-server] " + s);
	}

	static JSONObject jo(Object... kv) {
		return put(new JSONObject(), kv);
	}

	/** o.put for each key/value pair (Android's org.json declares a checked JSONException here). */
	static JSONObject put(JSONObject o, Object... kv) {
		try {
			for (int i = 0; i < kv.length; i += 2)
				o.put((String) kv[i], kv[i + 1]);
			return o;
		} catch (Exception e) {
			throw new IllegalArgumentException(e);
		}
	}

	/** The JSON object in s, or null. */
	static JSONObject parse(String s) {
		try {
			return new JSONObject(s);
		} catch (Exception e) {
			return null;
		}
	}

	static JSONObject ok(Object result) {
		return jo("code", "ok", "result", result);
	}

	static JSONObject err(Object result) {
		return jo("code", "error", "result", result);
	}

	/** {"field":["message"]} */
	static JSONObject field(String f, String msg) {
		return add(new JSONObject(), f, msg);
	}

	/** Appends msg to the array e[f]. */
	static JSONObject add(JSONObject e, String f, String msg) {
		JSONArray a = e.optJSONArray(f);
		if (a == null) {
			a = new JSONArray();
			put(e, f, a);
		}
		a.put(msg);
		return e;
	}

	static JSONArray list(List<JSONObject> l) {
		JSONArray a = new JSONArray();
		for (JSONObject o : l)
			a.put(o);
		return a;
	}

	/** A 1-based page of size 10: {"totalItemCount","pageSize","itemCount","data"}. */
	static JSONObject page(List<JSONObject> all, int page) {
		int size = 10, from = Math.max(0, (Math.max(page, 1) - 1) * size);
		JSONArray data = new JSONArray();
		for (int i = from; i < all.size() && i < from + size; i++)
			data.put(all.get(i));
		return jo("totalItemCount", all.size(), "pageSize", size, "itemCount", data.length(), "data", data);
	}

	/** The leading whole number of a text such as "170cm" or "100元", or -1. */
	static int num(String s) {
		String d = s == null ? "" : s.trim().replaceFirst("^(\\d+).*$", "$1");
		try {
			return Integer.parseInt(d);
		} catch (NumberFormatException e) {
			return -1;
		}
	}

	/** A filter value that restricts nothing. */
	static boolean any(String v) {
		return v == null || v.trim().isEmpty() || v.equals("不限");
	}
}
