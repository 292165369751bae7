// Stand-in for the app's backend server: money accounts (whole yuan on the wire, cents inside),
// Alipay recharge orders (never paid here), withdrawals, red packets (gifts), gift messages,
// keep-alive counts and blind-date parties.
package stubserver;

import static stubserver.StubServer.*;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.function.Function;
import org.json.JSONArray;
import org.json.JSONObject;

final class Money {
	static final long WEEK = 7 * 24 * 3600;
	static final String SHORT_GIFT = "账户 资金不足.", SHORT_PARTY = "账户余额不足.";

	/** Status: 0 waiting, 2 claimed (sender to verify the photo), 5 done, 6 refused, 7 recalled, 8 expired. */
	static final class Gift {
		String gid, from, to, subject, message, type, party;
		long cents, created, handled;
		int status;
	}

	static final class Party {
		String pid, uid;
		JSONObject f; // subject, sex, prov, city, marital, ageMin, ageMax, heightMin, heightMax
		long cents, created;
		int number;
		boolean closed;
		final List<String> applicants = new ArrayList<>();
	}

	/** A gift message: one per gift and side ("accept" for the recipient, "give" for the sender). */
	static final class Note {
		String mid, gid, uid, box, status; // status "1" unread, "0" read
		long time;
	}

	private final StubServer s;
	private final People p;
	private final Map<String, long[]> accounts = new HashMap<>(); // uid -> {total, locked} in cents
	private final Map<String, Gift> gifts = new LinkedHashMap<>();
	private final Map<String, Party> parties = new LinkedHashMap<>();
	private final List<Note> notes = new ArrayList<>();
	final List<JSONObject> orders = new ArrayList<>(), withdrawals = new ArrayList<>();
	private int nextGid = 1, nextPid = 1, nextMid = 1, nextOrder = 1;

	Money(StubServer s, People p) {
		this.s = s;
		this.p = p;
	}

	void routes(Map<String, Function<Req, Object>> r) {
		r.put("appKeepAlive", this::keepAlive);
		r.put("depositMoney", q -> ok(balance(p.meUid(q))));
		r.put("depositSave", this::depositSave);
		r.put("depositwithdrawFee", this::withdrawFee);
		r.put("depositWithdraw", this::withdraw);
		r.put("SendRedPacket", this::sendRedPacket);
		r.put("giftAcceptList", q -> giftList(q, true));
		r.put("giftGiveList", q -> giftList(q, false));
		r.put("giftAcceptMessage", q -> notes(q, "accept"));
		r.put("giftGiveMessage", q -> notes(q, "give"));
		r.put("chatRead", q -> note(q, false));
		r.put("chatDelete", q -> note(q, true));
		r.put("giftInfo", this::giftInfo);
		r.put("giftReceive", q -> move(q, true, 0, 2));
		r.put("giftRefuse", q -> move(q, true, 0, 6));
		r.put("giftSuccess", q -> move(q, false, 2, 5));
		r.put("giftRecall", q -> move(q, false, 2, 7));
		r.put("partyCreate", this::partyCreate);
		r.put("findParty", this::findParty);
		r.put("partyInfo", this::partyInfo);
		r.put("partyIsApply", q -> ok(jo("isApply", party(q).applicants.contains(p.meUid(q)) ? "1" : "0")));
		r.put("partyApply", this::partyApply);
		r.put("createdPartyList", q -> partyList(q, 0));
		r.put("applyPartyList", q -> partyList(q, 1));
		r.put("partymessage", q -> partyList(q, 2));
	}

	// ---------------------------------------------------------------- accounts

	long[] acct(String uid) {
		return accounts.computeIfAbsent(uid, k -> new long[2]);
	}

	static String yuan(long c) {
		return c % 100 == 0 ? String.valueOf(c / 100) : new BigDecimal(c).movePointLeft(2).toPlainString();
	}

	/** Cents of an amount text such as "100", "100元", "12.5"; -1 if it is not one. */
	static long cents(String v) {
		try {
			return new BigDecimal(v.replace("元", "").trim()).movePointRight(2).longValueExact();
		} catch (Exception e) {
			return -1;
		}
	}

	JSONObject balance(String uid) {
		long[] a = acct(uid);
		return jo("money", yuan(a[0]), "lockMoney", yuan(a[1]), "unlockMoney", yuan(a[0] - a[1]));
	}

	private long free(String uid) {
		long[] a = acct(uid);
		return a[0] - a[1];
	}

	private Object keepAlive(Req r) {
		Long t = r.token == null ? null : p.displaced.get(r.token);
		if (t != null)
			return err(jo("login_time", String.valueOf(t)));
		String me = p.meUid(r);
		int give = 0, accept = 0;
		for (Note n : notes)
			if (n.uid.equals(me) && n.status.equals("1")) {
				if (n.box.equals("give")) give++;
				else accept++;
			}
		return ok(jo("giftGive", give, "giftAccept", accept));
	}

	private Object depositSave(Req r) {
		String me = p.meUid(r);
		long c = cents(r.obj("DepositSave").optString("money"));
		if (c < 100 || c > 1000000 || c % 100 != 0)
			return err(field("money", "充值金额必须是1-10000元的整数"));
		String id = "TQ" + s.now() + "-" + nextOrder++;
		orders.add(jo("out_trade_no", id, "uid", me, "money", yuan(c), "status", "unpaid"));
		// In this stub the pay string carries no sign or sign_type pair, unlike the order strings
		// that Alipay's mobile payment takes, which must be signed.
		return ok(jo("payString", "partner=\"tanqo\"&seller=\"tanqo\"&out_trade_no=\"" + id + "\"&subject=\"账户充值\"&body=\"uid "
				+ me + "\"&total_fee=\"" + yuan(c) + "\"&notify_url=\"" + s.base + "/alipayNotify\""));
	}

	/** Why uid may not withdraw c cents, or null. */
	private String withdrawProblem(String uid, long c) {
		if (c < 10000)
			return "提现金额不能少于100元";
		return c > free(uid) ? SHORT_PARTY : null;
	}

	private Object withdrawFee(Req r) {
		String me = p.meUid(r);
		long c = cents(r.json.optString("money")), fee = c / 100;
		String why = withdrawProblem(me, c);
		return why != null ? err(field("money", why))
				: ok(jo("money", yuan(c), "brokerage_money", yuan(fee), "pay_money", yuan(c - fee), "brokerage", "1%"));
	}

	private Object withdraw(Req r) {
		JSONObject u = p.me(r);
		String me = u.optString("uid");
		long c = cents(r.obj("DepositWithdraw").optString("money")), fee = c / 100;
		String why = withdrawProblem(me, c);
		if (why == null && num(u.optString("mobile_time")) <= 0)
			why = "手机号还未验证";
		if (why == null && (u.optString("alipay_account").isEmpty() || u.optString("alipay_name").isEmpty()))
			why = "提现支付宝账户没有设置";
		if (why != null)
			return err(field("money", why));
		acct(me)[0] -= c;
		withdrawals.add(jo("uid", me, "money", yuan(c), "brokerage_money", yuan(fee), "pay_money", yuan(c - fee),
				"alipay_account", u.optString("alipay_account"), "alipay_name", u.optString("alipay_name"), "create_time", String.valueOf(s.now())));
		return ok(new JSONObject());
	}

	// ---------------------------------------------------------------- red packets

	private Gift newGift(String from, String to, String subject, long c, String message, String type, String party) {
		Gift g = new Gift();
		g.gid = String.valueOf(nextGid++);
		g.from = from;
		g.to = to;
		g.subject = any(subject) ? "不限" : subject;
		g.cents = c;
		g.message = message;
		g.type = type;
		g.party = party;
		g.created = g.handled = s.now();
		gifts.put(g.gid, g);
		notify(g, to, "accept");
		return g;
	}

	/** Marks the gift's message for uid unread (creating it if needed). */
	private void notify(Gift g, String uid, String box) {
		for (Note n : notes)
			if (n.gid.equals(g.gid) && n.uid.equals(uid)) {
				n.status = "1";
				n.time = s.now();
				return;
			}
		Note n = new Note();
		n.mid = String.valueOf(nextMid++);
		n.gid = g.gid;
		n.uid = uid;
		n.box = box;
		n.status = "1";
		n.time = s.now();
		notes.add(n);
	}

	private Object sendRedPacket(Req r) {
		String me = p.meUid(r);
		JSONObject f = r.obj("Gift");
		String to = f.optString("gift_id");
		long c = cents(f.optString("money"));
		if (p.user(to) == null || to.equals(me))
			return err(field("money", "收红包的用户不存在"));
		if (c < 100 || c > 100000 || c % 100 != 0)
			return err(field("money", "红包金额必须是1-1000元的整数"));
		if (c > free(me))
			return err(field("money", SHORT_GIFT));
		acct(me)[1] += c;
		return ok(jo("gid", newGift(me, to, f.optString("subject").replace(" ", ""), c, f.optString("message"), "give", "").gid));
	}

	private String other(Gift g, String me) {
		return g.from.equals(me) ? g.to : g.from;
	}

	JSONObject json(Gift g, String me) {
		return jo("gid", g.gid, "user_id", g.from, "gift_id", g.to, "subject", g.subject, "money", yuan(g.cents),
				"nickname", p.user(other(g, me)).optString("nickname"), "create_time", String.valueOf(g.created),
				"handle_time", String.valueOf(g.handled), "type", g.type, "party_id", g.party, "status", String.valueOf(g.status),
				"message", g.message);
	}

	JSONArray giftsOf(String uid) {
		List<JSONObject> l = new ArrayList<>();
		for (Gift g : gifts.values())
			if (g.from.equals(uid) || g.to.equals(uid))
				l.add(0, json(g, uid));
		return list(l);
	}

	private Object giftList(Req r, boolean accepted) {
		String me = p.meUid(r);
		List<JSONObject> l = new ArrayList<>();
		for (Gift g : gifts.values())
			if ((accepted ? g.to : g.from).equals(me))
				l.add(0, json(g, me));
		return ok(page(l, r.intArg(1)));
	}

	private Object notes(Req r, String box) {
		String me = p.meUid(r);
		List<Note> mine = new ArrayList<>();
		for (Note n : notes)
			if (n.uid.equals(me) && n.box.equals(box))
				mine.add(n);
		mine.sort((a, b) -> Long.compare(b.time, a.time));
		List<JSONObject> l = new ArrayList<>();
		for (Note n : mine) {
			Gift g = gifts.get(n.gid);
			JSONObject peer = p.user(other(g, me));
			JSONObject m = put(json(g, me), "userinfo", jo("uid", peer.optString("uid"), "nickname", peer.optString("nickname"),
					"small_photo", peer.optString("small_photo"), "sex", peer.optString("sex")));
			l.add(jo("mid", n.mid, "status", n.status, "time", s.time(n.time), "message", m));
		}
		return ok(page(l, r.intArg(1)));
	}

	/** chatRead / chatDelete: body is the bare mid. */
	private Object note(Req r, boolean delete) {
		String me = p.meUid(r);
		for (Note n : notes)
			if (n.mid.equals(r.body) && n.uid.equals(me)) {
				if (delete)
					notes.remove(n);
				else
					n.status = "0";
				return ok(new JSONObject());
			}
		return err(field("mid", "消息不存在"));
	}

	private Gift gift(Req r, String me) {
		Gift g = gifts.get(r.json.optString("gid"));
		if (g == null || !g.from.equals(me) && !g.to.equals(me))
			throw new Fail(err(field("status", "红包不存在")));
		return g;
	}

	private Object giftInfo(Req r) {
		String me = p.meUid(r);
		Gift g = gift(r, me);
		for (Note n : notes)
			if (n.gid.equals(g.gid) && n.uid.equals(me))
				n.status = "0";
		return ok(put(json(g, me), "status", g.status, "userinfo", People.pub(p.user(other(g, me)))));
	}

	/** giftReceive/giftRefuse (by the recipient) and giftSuccess/giftRecall (by the sender). */
	private Object move(Req r, boolean byRecipient, int from, int to) {
		JSONObject u = p.me(r);
		String me = u.optString("uid");
		Gift g = gift(r, me);
		if (!(byRecipient ? g.to : g.from).equals(me))
			return err(field("status", byRecipient ? "只有收红包的人可以操作" : "只有发红包的人可以操作"));
		if (g.status != from)
			return err(field("status", "红包当前状态不能进行此操作"));
		if (to == 2 && num(u.optString("mobile_time")) <= 0)
			return err(field("status", "手机号还未验证"));
		if (to == 2 && !p.hasRealPhoto(u))
			return err(field("status", "请先拍摄真实照片"));
		settle(g, to);
		notify(g, byRecipient ? g.from : g.to, byRecipient ? "give" : "accept");
		return ok(jo("gid", g.gid, "status", String.valueOf(to)));
	}

	/** Sets the status and moves the money: 5 pays the recipient, 6/7/8 return it to the sender. */
	private void settle(Gift g, int status) {
		g.status = status;
		g.handled = s.now();
		if (status == 5) {
			acct(g.from)[0] -= g.cents;
			acct(g.to)[0] += g.cents;
		}
		if (status >= 5)
			acct(g.from)[1] -= g.cents;
	}

	/** The 7-day windows: unclaimed gifts go back to the sender, parties close and release what is left. */
	void expire() {
		long now = s.now();
		for (Gift g : gifts.values())
			if (g.status == 0 && now - g.created >= WEEK) {
				settle(g, 8);
				notify(g, g.from, "give");
				notify(g, g.to, "accept");
			}
		for (Party pt : parties.values())
			if (!pt.closed && now - pt.created >= WEEK)
				close(pt);
	}

	// ---------------------------------------------------------------- parties

	private void close(Party pt) {
		pt.closed = true;
		acct(pt.uid)[1] -= pt.cents - pt.cents / pt.number * pt.applicants.size();
	}

	private Party party(Req r) {
		Party pt = parties.get(r.json.optString("pid"));
		if (pt == null)
			throw new Fail(err(field("pid", "相亲会不存在")));
		return pt;
	}

	private JSONObject json(Party pt) {
		return put(parse(pt.f.toString()), "pid", pt.pid, "user_id", pt.uid, "nickname", p.user(pt.uid).optString("nickname"),
				"money", yuan(pt.cents), "gift_number", String.valueOf(pt.number), "status", pt.closed ? "8" : "0",
				"create_time", String.valueOf(pt.created), "apply_gift", String.valueOf(pt.applicants.size()),
				"apply_number", String.valueOf(pt.applicants.size()));
	}

	JSONArray allParties() {
		List<JSONObject> l = new ArrayList<>();
		for (Party pt : parties.values()) {
			JSONArray ap = new JSONArray();
			for (String uid : pt.applicants)
				ap.put(uid);
			l.add(0, put(json(pt), "applicants", ap));
		}
		return list(l);
	}

	private Object partyCreate(Req r) {
		String me = p.meUid(r);
		JSONObject in = r.obj("Party"), f = new JSONObject();
		long c = cents(in.optString("money"));
		int n = num(in.optString("gift_number"));
		if (c < 5000 || c > 500000 || c % 100 != 0)
			return err(field("money", "红包总金额必须是50-5000元"));
		if (n < 1 || n > 100)
			return err(field("money", "红包个数不正确"));
		if (c > free(me))
			return err(field("money", SHORT_PARTY));
		for (String k : new String[] { "subject", "sex", "prov", "city", "marital" })
			put(f, k, any(in.optString(k)) ? "不限" : in.optString(k).trim());
		int hMin = num(in.optString("heightMin")), hMax = num(in.optString("heightMax"));
		put(f, "ageMin", String.valueOf(Math.max(0, num(in.optString("ageMin")))), "ageMax", String.valueOf(Math.max(0, num(in.optString("ageMax")))),
				"heightMin", String.valueOf(hMin < 0 ? 100 : hMin), "heightMax", String.valueOf(hMax < 0 ? 230 : hMax));
		Party pt = new Party();
		pt.pid = String.valueOf(nextPid++);
		pt.uid = me;
		pt.f = f;
		pt.cents = c;
		pt.number = n;
		pt.created = s.now();
		parties.put(pt.pid, pt);
		acct(me)[1] += c;
		return ok(jo("pid", pt.pid));
	}

	private Object findParty(Req r) {
		p.meUid(r);
		JSONObject f = r.obj("Party");
		List<JSONObject> l = new ArrayList<>();
		for (Party pt : parties.values()) {
			boolean ok = true;
			for (String k : new String[] { "sex", "subject", "prov", "city" }) {
				String want = f.optString(k).replace(" ", ""), have = pt.f.optString(k).replace(" ", "");
				ok &= any(want) || have.equals("不限") || have.contains(want) || k.equals("subject") && want.contains(have);
			}
			if (ok)
				l.add(0, json(pt));
		}
		return ok(all(l));
	}

	private Object partyInfo(Req r) {
		p.meUid(r);
		Party pt = party(r);
		return ok(put(json(pt), "userinfo", People.pub(p.user(pt.uid))));
	}

	/** Why u may not join pt, per field (empty when u may). */
	private JSONObject conditions(Party pt, JSONObject u) {
		JSONObject e = new JSONObject(), f = pt.f;
		String uid = u.optString("uid");
		if (pt.closed)
			add(e, "gift_number", "相亲会报名已经结束");
		else if (pt.uid.equals(uid))
			add(e, "gift_number", "不能报名自己发布的相亲会");
		else if (pt.applicants.contains(uid))
			add(e, "gift_number", "您已经报过名了");
		String subject = f.optString("subject").replace(" ", ""), goal = u.optString("goal").replace(" ", "");
		if (!any(subject) && !any(goal) && !subject.contains(goal) && !goal.contains(subject))
			add(e, "subject", "交友目标不符合要求");
		if (!any(f.optString("marital")) && !f.optString("marital").equals(u.optString("marital")))
			add(e, "marital", "婚姻状况不符合要求：" + f.optString("marital"));
		if (!any(f.optString("city")) && !f.optString("city").equals(u.optString("city")))
			add(e, "city", "所在城市不符合要求：" + f.optString("city"));
		if (!any(f.optString("prov")) && !f.optString("prov").equals(u.optString("prov")))
			add(e, "prov", "所在省份不符合要求：" + f.optString("prov"));
		if (!any(f.optString("sex")) && !f.optString("sex").equals(u.optString("sex")))
			add(e, "sex", "性别不符合要求：" + f.optString("sex"));
		int h = num(u.optString("height")), hMax = num(f.optString("heightMax")), hMin = num(f.optString("heightMin"));
		if (hMax > 0 && hMax < 230 && (h < 0 || h > hMax))
			add(e, "heightMax", "身高不能高于" + hMax + "cm");
		if (hMin > 100 && (h < 0 || h < hMin))
			add(e, "heightMin", "身高不能低于" + hMin + "cm");
		int age = p.age(u), aMin = num(f.optString("ageMin")), aMax = num(f.optString("ageMax"));
		if (aMin > 0 && (age < 0 || age < aMin))
			add(e, "ageMin", "年龄不能小于" + aMin + "岁");
		if (aMax > 0 && (age < 0 || age > aMax))
			add(e, "ageMax", "年龄不能大于" + aMax + "岁");
		return e;
	}

	/** Applying hands the applicant one of the party's red packets (total / gift_number). */
	private Object partyApply(Req r) {
		JSONObject u = p.me(r), e;
		Party pt = party(r);
		if ((e = conditions(pt, u)).length() > 0)
			return err(e);
		pt.applicants.add(u.optString("uid"));
		Gift g = newGift(pt.uid, u.optString("uid"), pt.f.optString("subject").replace(" ", ""), pt.cents / pt.number, "相亲会红包", "party", pt.pid);
		if (pt.applicants.size() >= pt.number)
			close(pt);
		return ok(jo("gid", g.gid));
	}

	/** 0: parties I created, 1: parties I applied to, 2 (partymessage): open parties inviting me, paged. */
	private Object partyList(Req r, int which) {
		JSONObject u = p.me(r);
		String me = u.optString("uid");
		List<JSONObject> l = new ArrayList<>();
		for (Party pt : parties.values())
			if (which == 0 ? pt.uid.equals(me) : which == 1 ? pt.applicants.contains(me) : conditions(pt, u).length() == 0)
				l.add(0, json(pt));
		return ok(which == 2 ? page(l, r.intArg(1)) : all(l));
	}

	/** An unpaged list in the page shape. */
	private static JSONObject all(List<JSONObject> l) {
		return jo("totalItemCount", l.size(), "pageSize", l.size(), "itemCount", l.size(), "data", list(l));
	}
}
