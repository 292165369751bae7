/*
 * Exercises blind-date parties end to end: users are created on server, signed in and credited,
 * parties are published through SendBlindDateAct, and the lists, detail screens and apply replies
 * are checked against server's parties, gifts and accounts. user, publish and detail chain
 * together. user signs the new user in and keeps the home intent, publish acts as whoever signed
 * in last, and detail reaches a party through BlindDateAct by its pid. Replies arrive
 * asynchronously, so checks wait through idleUntil, and a test that moves the server clock moves
 * it back in finally.
 */
package com.app.tanqo;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.AbsListView;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.app.tanqo.dialog.TanqoAlertDialog;
import com.app.tanqo.entity.MyBlindDateEntity;
import com.app.tanqo.tools.SelectType;

import java.time.Duration;
import java.time.LocalDate;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

/** Blind-date parties, and the rules they rest on. */
public class PartyJobsTest extends AppTest {
	/**
	 * Seven days in seconds, as passed to advanceClock.
	 */
	private static final long WEEK = 7 * 24 * 3600;
	/**
	 * Holds the intent signIn returned for the user created last; publishPartyRechargingWhenShort
	 * opens the home screen with it.
	 */
	private static Intent home;

	/** Stores a user (nickname from the mobile, 湖南-岳阳, unless given), logs in, credits yuan; returns the mobile. */
	private static String user(int yuan, String... kv) throws Exception {
		// Defaults are set first and kv is put afterwards, so given pairs override them, nickname
		// included; kv must have an even length.
		JSONObject f = person("会员", "prov", "湖南", "city", "岳阳");
		String m = f.getString("mobile");
		// A mobile of 13800001234, for example, gives 会员1234.
		f.put("nickname", "会员" + m.substring(7));
		for (int i = 0; i < kv.length; i += 2)
			f.put(kv[i], kv[i + 1]);
		server.addUser(f);
		// Every call signs the new user in, so the user created last is the one acting.
		home = signIn(m);
		server.credit(uid(m), yuan);
		return m;
	}

	private static String texts(Activity a, int... ids) {
		StringBuilder b = new StringBuilder();
		for (int id : ids)
			b.append(text(a, id).trim()).append('|');
		return b.toString();
	}

	private static String fields(JSONObject o, String... keys) {
		StringBuilder b = new StringBuilder();
		for (String k : keys)
			b.append(o.optString(k)).append('|');
		return b.toString();
	}

	/** Clicks v; returns the TanqoAlertDialog that then shows as "title:message". */
	private static String alertAfter(View v) {
		// The dialog shown before the click is kept so that an earlier TanqoAlertDialog does not
		// count, and the array lets the wait lambda keep the dialog it found.
		Dialog before = ShadowDialog.getLatestDialog(), d[] = new Dialog[1];
		v.performClick();
		idleUntil(() -> (d[0] = ShadowDialog.getLatestDialog()) != before && d[0] instanceof TanqoAlertDialog);
		return ((TextView) d[0].findViewById(R.id.dialog_title2)).getText() + ":" + ((TextView) d[0].findViewById(R.id.dialog_title3)).getText();
	}

	/**
	 * As the logged-in user, publishes on SendBlindDateAct with what its pickers report (pairs: sex, goal,
	 * marital, age "20-35", height "150-175"); returns the screen once the reply is handled.
	 */
	private static SendBlindDateAct publish(String area, int total, String... kv) {
		// Values are set through the screen's selection methods instead of its pickers.
		SendBlindDateAct s = open(SendBlindDateAct.class, null);
		s.select(SelectType.E_Area, area);
		// The total goes in through selectHeight with mode 3.
		s.selectHeight(3, String.valueOf(total));
		for (int i = 0; i < kv.length; i += 2) {
			// Range values such as 20-35 split into two parts and go to selectAge, with 1 for age
			// and 2 otherwise. Single values go to select, and any key other than sex or goal is
			// taken as marital status.
			String[] v = kv[i + 1].split("-");
			if (v.length == 2)
				s.selectAge(kv[i].equals("age") ? 1 : 2, v[0], v[1]);
			else
				s.select(kv[i].equals("sex") ? SelectType.E_gender : kv[i].equals("goal") ? SelectType.E_goal : SelectType.E_Maritalstatus, v[0]);
		}
		Dialog before = ShadowDialog.getLatestDialog();
		click(s, R.id.btn_search);
		// Either outcome ends the wait: the screen finishing means the party was published, and a
		// new TanqoAlertDialog means a refusal or a recharge.
		idleUntil(() -> s.isFinishing() || ShadowDialog.getLatestDialog() != before && ShadowDialog.getLatestDialog() instanceof TanqoAlertDialog);
		return s;
	}

	private static String newestPid() throws Exception {
		// Index 0 is taken as the newest party.
		return server.parties().getJSONObject(0).getString("pid");
	}

	private static int position(List<MyBlindDateEntity> l, String pid) {
		for (int i = 0; i < l.size(); i++)
			if (pid.equals(l.get(i).getPid()))
				return i;
		// Returns -1 while the party is not in the loaded list; detail waits until it is.
		return -1;
	}

	/** Opens BlindDateAct, taps party pid's row and returns its detail screen once partyInfo is shown. */
	private static MyBlindDateDetailAct detail(String pid) {
		BlindDateAct b = open(BlindDateAct.class, null);
		idleUntil(() -> position(b.list, pid) >= 0);
		((ListView) b.findViewById(R.id.listview)).performItemClick(null, position(b.list, pid), 0);
		// The age text ending in 岁 marks that partyInfo has been shown.
		MyBlindDateDetailAct d = open(MyBlindDateDetailAct.class, shadowOf(b).getNextStartedActivity());
		idleUntil(() -> text(d, R.id.tvAge).endsWith("岁"));
		return d;
	}

	private static String apply(MyBlindDateDetailAct d) {
		return alertAfter(d.findViewById(R.id.btn_search));
	}

	/** The rows a list shows, as "name|place|￥money", from the adapter's own row views. */
	private static List<String> rows(ListView lv) {
		List<String> r = new ArrayList<>();
		for (int i = 0; i < lv.getAdapter().getCount(); i++) {
			// Fresh row views come from the adapter, so rows off screen count too; rows without a
			// name view, such as a footer, are skipped.
			View v = lv.getAdapter().getView(i, null, lv);
			if (v.findViewById(R.id.name) != null)
				r.add(((TextView) v.findViewById(R.id.name)).getText() + "|" + ((TextView) v.findViewById(R.id.goal)).getText() + "|"
						+ ((TextView) v.findViewById(R.id.menyValue)).getText());
		}
		return r;
	}

	/**
	 * org publishes four parties that use all 210 yuan, and the list shows the 60 first and the 长沙
	 * one last. Screening for women, 婚恋 and 湖南-岳阳 keeps the 60 one and drops the 约会, male and 长沙
	 * parties. Screening again with city wheel 0 brings 长沙 back beside 岳阳.
	 */
	@Test
	public void browseAndScreenParties() throws Exception {
		String org = user(210);
		publish("湖南-长沙", 50, "sex", "女", "goal", "婚恋");
		publish("湖南-岳阳", 50, "sex", "女", "goal", "约会");
		publish("湖南-岳阳", 50, "sex", "男", "goal", "婚恋");
		publish("湖南-岳阳", 60, "sex", "女", "goal", "婚恋");
		String name = server.user(uid(org)).getString("nickname") + "|湖南-";
		user(0);
		BlindDateAct b = open(BlindDateAct.class, null);
		ListView lv = b.findViewById(R.id.listview);
		idleUntil(() -> lv.getAdapter().getCount() >= 4);
		assertEquals(List.of(name + "岳阳|￥60", name + "岳阳|￥50", name + "岳阳|￥50", name + "长沙|￥50"), rows(lv).subList(0, 4));

		// pop_scring 筛选: ScreeningAct key 1, 女, 婚恋, 湖南-岳阳
		click(b, R.id.btDeltwo);
		popup().findViewById(R.id.send).performClick();
		Intent i = shadowOf(b).getNextStartedActivity();
		ScreeningAct s = open(ScreeningAct.class, i);
		click(s, R.id.gender);
		pick(2);
		click(s, R.id.goal);
		pick(1);
		ok();
		click(s, R.id.age);
		wheels(R.id.submit, R.id.id_province, 19, R.id.id_city, 6);
		click(s, R.id.btn_search);
		// answer returns ScreeningAct's result to BlindDateAct, which reloads the list.
		answer(b, i, s);
		idleUntil(() -> !rows(lv).contains(name + "长沙|￥50"));
		assertEquals(name + "岳阳|￥60", rows(lv).get(0));
		assertFalse(rows(lv).contains(name + "岳阳|￥50"));
		assertFalse(ShadowDialog.getLatestDialog().isShowing()); // the loading spinner
		// a province alone (city 不限) screens by the province only
		click(b, R.id.btDeltwo);
		popup().findViewById(R.id.send).performClick();
		i = shadowOf(b).getNextStartedActivity();
		s = open(ScreeningAct.class, i);
		click(s, R.id.age);
		wheels(R.id.submit, R.id.id_province, 19, R.id.id_city, 0);
		click(s, R.id.btn_search);
		answer(b, i, s);
		idleUntil(() -> rows(lv).contains(name + "长沙|￥50") && rows(lv).contains(name + "岳阳|￥60"));

		// 发布相亲会 on the same popup opens SendBlindDateAct
		click(b, R.id.btDeltwo);
		popup().findViewById(R.id.btn_search).performClick();
		assertEquals(SendBlindDateAct.class.getName(), shadowOf(b).getNextStartedActivity().getComponent().getClassName());
	}

	/**
	 * The detail shows the organiser's fields and the published conditions: 100 yuan gives 10.0
	 * per packet, with 0 applicants so far. The countdown reads 7天, or 6天23小时5x once a minute has
	 * passed. A fitting applicant is accepted, the button disables and the count becomes 1, and
	 * the server lists the applicant and gives a 10-yuan party gift tied to the pid.
	 */
	@Test
	public void partyDetailAndApply() throws Exception {
		user(100, "nickname", "阿强", "sex", "男", "birthday", "1990-01-01");
		publish("湖南-岳阳", 100, "sex", "女", "age", "20-35", "height", "150-175", "marital", "未婚", "goal", "婚恋");
		// me is signed in last, so the detail and the apply below act as this applicant.
		String pid = newestPid(), me = uid(user(0, "birthday", "1995-05-05", "height", "165", "marital", "未婚", "goal", "婚恋"));
		MyBlindDateDetailAct d = detail(pid);
		assertEquals("阿强|男|湖南-岳阳|婚恋|女|20-35岁|湖南-岳阳|150-175cm|未婚|10.0元|100元|0|", texts(d, R.id.tvName, R.id.tvSex,
				R.id.tvAddress, R.id.goal, R.id.gender, R.id.age, R.id.Area, R.id.Height, R.id.Maritalstatus, R.id.red_jine,
				R.id.redallcount, R.id.getRedCount));
		assertTrue(text(d, R.id.nazhong), text(d, R.id.nazhong).matches("7天|6天23小时5.*"));
		assertEquals("报名成功:您已成功报名该相亲会", apply(d));
		idleUntil(() -> !d.findViewById(R.id.btn_search).isEnabled() && text(d, R.id.getRedCount).equals("1"));
		assertEquals(me, server.parties().getJSONObject(0).getJSONArray("applicants").getString(0));
		assertEquals("party|10|" + pid + "|", fields(server.giftsOf(me).getJSONObject(0), "type", "money", "party_id"));
		MyBlindDateDetailAct again = detail(pid); // applied already
		idleUntil(() -> !again.findViewById(R.id.btn_search).isEnabled());
	}

	/**
	 * Without an entry extra, the detail has nothing to show and the apply button does nothing.
	 */
	@Test
	public void partyDetailWithoutAnEntryOpensEmpty() {
		MyBlindDateDetailAct d = open(MyBlindDateDetailAct.class, null);
		click(d, R.id.btn_search); // nothing to apply for
		idle();
		assertEquals("", text(d, R.id.tvName));
	}

	/**
	 * Uses the real pickers instead of select. With a zero balance, the recharge dialog opens, and
	 * a 100 recharge stays an unpaid order, so nothing is credited or published. After 100 is
	 * credited, the same screen publishes the chosen ranges with 10 packets and locks the full
	 * 100.
	 */
	@Test
	public void publishPartyRechargingWhenShort() throws Exception {
		installAlipay();
		String me = uid(user(0));
		MessageListActivity main = open(MessageListActivity.class, home);
		click(main, R.id.btDeltwo);
		popup().findViewById(R.id.send).performClick();
		SendBlindDateAct s = open(SendBlindDateAct.class, shadowOf(main).getNextStartedActivity());
		click(s, R.id.mTheme);
		pick(1);
		ok();
		click(s, R.id.gender);
		pick(2);
		click(s, R.id.age);
		wheels(R.id.button_true_mydialog, R.id.acount_right, 12, R.id.acount_left, 3);
		click(s, R.id.Height);
		wheels(R.id.button_true_mydialog, R.id.acount_right, 80, R.id.acount_left, 61);
		click(s, R.id.Area);
		wheels(R.id.submit, R.id.id_province, 19, R.id.id_city, 6);
		click(s, R.id.Maritalstatus);
		pick(1);
		click(s, R.id.allpackgeCount);
		wheels(R.id.button_true_mydialog, R.id.acount_sex, 1);
		assertEquals("婚恋|女|20岁-30岁|160cm-180cm|湖南-岳阳|未婚|100元|",
				texts(s, R.id.mTheme, R.id.gender, R.id.age, R.id.Height, R.id.Area, R.id.Maritalstatus, R.id.allpackgeCount));

		// no balance: recharge; Alipay answers unpaid, so nothing is credited or published
		assertEquals("充值:", alertAfter(s.findViewById(R.id.btn_search)));
		Dialog r = ShadowDialog.getLatestDialog();
		((EditText) r.findViewById(R.id.et_pwd1)).setText("100");
		r.findViewById(R.id.button_true_mydialog).performClick();
		// The order count taken before the recharge lets the wait detect the new order, and
		// optJSONArray keeps the checked exception out of the lambda.
		JSONArray orders = server.records().getJSONArray("orders");
		idleUntil(() -> server.records().optJSONArray("orders").length() > orders.length());
		JSONArray now = server.records().getJSONArray("orders");
		// The newest order is the last element.
		assertEquals(me + "|100|unpaid|", fields(now.getJSONObject(now.length() - 1), "uid", "money", "status"));
		idleUntil(() -> "网络连接出错".equals(ShadowToast.getTextOfLatestToast())); // the unpaid answer is shown
		assertEquals("0", server.account(me).getString("money"));
		assertFalse(s.isFinishing());

		server.credit(me, 100);
		click(s, R.id.btn_search);
		idleUntil(s::isFinishing);
		assertEquals("发送成功", ShadowToast.getTextOfLatestToast());
		assertEquals(me + "|婚恋|女|20|30|160|180|湖南|岳阳|未婚|100|10|", fields(server.parties().getJSONObject(0), "user_id", "subject",
				"sex", "ageMin", "ageMax", "heightMin", "heightMax", "prov", "city", "marital", "money", "gift_number"));
		assertEquals("100", server.account(me).getString("lockMoney"));
	}

	/**
	 * The applicant sees the party in the joined list and nothing in the published one. The
	 * organiser sees it under published after switching tab, and opening it gives a detail with
	 * apply disabled. This list writes the place as 湖南岳阳, without the dash that BlindDateAct
	 * shows.
	 */
	@Test
	public void myPartiesJoinedAndPublished() throws Exception {
		String org = user(50);
		publish("湖南-岳阳", 50);
		String pid = newestPid(), row = server.user(uid(org)).getString("nickname") + "|湖南岳阳|￥50";
		user(0);
		apply(detail(pid));
		MyBlindDate my = open(MyBlindDate.class, null);
		ListView joined = my.findViewById(R.id.listviewCanjia);
		idleUntil(() -> joined.getAdapter().getCount() == 1);
		assertEquals(List.of(row), rows(joined));
		assertEquals(0, rows(my.findViewById(R.id.listviewSend)).size());

		signIn(org);
		MyBlindDate mine = open(MyBlindDate.class, null);
		ListView sent = mine.findViewById(R.id.listviewSend);
		idleUntil(() -> sent.getAdapter().getCount() == 1);
		click(mine, R.id.tab_rightRadio);
		assertEquals(View.VISIBLE, sent.getVisibility());
		assertEquals(View.GONE, mine.findViewById(R.id.listviewCanjia).getVisibility());
		assertEquals(List.of(row), rows(sent));
		sent.performItemClick(null, 0, 0);
		Intent i = shadowOf(mine).getNextStartedActivity();
		assertEquals(pid, ((MyBlindDateEntity) i.getSerializableExtra("Serializable")).getPid());
		assertFalse(open(MyBlindDateDetailAct.class, i).findViewById(R.id.btn_search).isEnabled());
	}

	/**
	 * 3900 is 50 times 1+2+...+12, exactly enough for parties of 50 up to 600. The first page
	 * holds the 10 largest, from 600 down to 150, and the second brings 100 and 50 at positions 10
	 * and 11.
	 */
	@Test
	public void partyMessagesPaged() throws Exception {
		String org = user(3900);
		for (int n = 1; n <= 12; n++)
			publish("湖南-岳阳", 50 * n);
		String row = server.user(uid(org)).getString("nickname") + "|湖南岳阳|￥";
		user(0);
		MsgBlindAct m = open(MsgBlindAct.class, null);
		ListView lv = m.findViewById(R.id.listviewCanjia);
		idleUntil(() -> rows(lv).size() == 10);
		assertEquals(row + "600", rows(lv).get(0));
		assertEquals(row + "150", rows(lv).get(9));
		// scrolled to the bottom: the next page; a tap on the loading footer meanwhile opens nothing
		lv.setSelection(lv.getCount() - 1);
		// Selecting the last row loads nothing by itself; the idle scroll state delivered below is
		// what asks for the next page.
		idle();
		synchronized (server) { // the server holds the page back meanwhile
			shadowOf(lv).getOnScrollListener().onScrollStateChanged(lv, AbsListView.OnScrollListener.SCROLL_STATE_IDLE);
			idle();
			View footer = lv.getChildAt(lv.getChildCount() - 1);
			assertTrue(footer.isShown());
			float x = footer.getLeft() + footer.getWidth() / 2f, y = footer.getTop() + footer.getHeight() / 2f;
			long t = SystemClock.uptimeMillis();
			// Down and up at the same point and time make a tap on the footer.
			lv.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, x, y, 0));
			lv.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_UP, x, y, 0));
			shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
			assertNull(shadowOf(m).getNextStartedActivity());
		}
		idleUntil(() -> rows(lv).size() >= 12); // open parties that earlier tests left come after these 12
		assertEquals(row + "600", rows(lv).get(0));
		assertEquals(row + "100", rows(lv).get(10));
		assertEquals(row + "50", rows(lv).get(11));
		// a row of the second page opens its own party
		lv.performItemClick(null, 11, 0);
		assertEquals("50", ((MyBlindDateEntity) shadowOf(m).getNextStartedActivity().getSerializableExtra("Serializable")).getMoney());
	}

	/**
	 * When the publisher opens the party, apply is disabled. A user failing every condition gets
	 * each reason on its own line. A user aged 19 and 150 cm tall fails only on height and age,
	 * since goal and marital status pass. Neither attempt adds an applicant.
	 */
	@Test
	public void applyConditionsEachShowTheirReason() throws Exception {
		user(50);
		publish("湖南-岳阳", 50, "sex", "女", "age", "20-30", "height", "160-170", "marital", "未婚", "goal", "婚恋");
		String pid = newestPid();
		assertFalse(detail(pid).findViewById(R.id.btn_search).isEnabled()); // not one's own
		user(0, "sex", "男", "birthday", "1980-01-01", "height", "180", "prov", "北京", "city", "北京", "marital", "已婚", "goal", "约会");
		assertEquals("报名失败:交友目标不符合要求\n婚姻状况不符合要求：未婚\n所在城市不符合要求：岳阳\n所在省份不符合要求：湖南\n性别不符合要求：女\n"
				+ "身高不能高于170cm\n年龄不能大于30岁\n", apply(detail(pid)));
		// A birthday 19 years before today keeps the age at 19 whatever the date.
		user(0, "birthday", LocalDate.now().minusYears(19).toString(), "height", "150", "marital", "未婚", "goal", "约会婚恋");
		assertEquals("报名失败:身高不能低于160cm\n年龄不能小于20岁\n", apply(detail(pid)));
		assertEquals(0, server.parties().getJSONObject(0).getJSONArray("applicants").length());
	}

	/**
	 * 49 is one short of a 50 total, so publishing opens the recharge dialog. With 50, the party
	 * publishes and locks all of it, leaving 0 unlocked, and a second 50 party is refused with
	 * nothing changed.
	 */
	@Test
	public void publishingNeedsTheTotalUnlockedInTheAccount() throws Exception {
		String me = uid(user(49));
		assertFalse(publish("湖南-岳阳", 50).isFinishing());
		assertEquals("充值", ((TextView) ShadowDialog.getLatestDialog().findViewById(R.id.dialog_title2)).getText().toString());
		server.credit(me, 1);
		assertTrue(publish("湖南-岳阳", 50).isFinishing());
		assertEquals("50|50|0|", fields(server.account(me), "money", "lockMoney", "unlockMoney"));
		assertFalse(publish("湖南-岳阳", 50).isFinishing()); // the locked 50 pays for no second party
		assertEquals("50|50|0|", fields(server.account(me), "money", "lockMoney", "unlockMoney"));
	}

	/**
	 * One minute before the week ends, applying is still allowed. A detail opened then and applied
	 * to after that minute passes is refused, and reopening shows the closed text, one applicant
	 * and no button. Of the 100, the 90 not handed out is released, so one 10 stays locked.
	 */
	@Test
	public void partiesCloseSevenDaysAfterPublishing() throws Exception {
		String org = uid(user(100));
		publish("湖南-岳阳", 100);
		String pid = newestPid();
		try {
			server.advanceClock(WEEK - 60);
			user(0);
			assertEquals("报名成功:您已成功报名该相亲会", apply(detail(pid)));
			user(0);
			MyBlindDateDetailAct late = detail(pid);
			server.advanceClock(60);
			assertEquals("报名失败:相亲会报名已经结束\n", apply(late));
			MyBlindDateDetailAct closed = detail(pid);
			assertEquals("相亲会报名已经结束|1人|", texts(closed, R.id.bootomText, R.id.repeat_count));
			assertEquals(View.GONE, closed.findViewById(R.id.btn_search).getVisibility());
			// what was not handed out goes back: only the one packet of 10 stays locked
			assertEquals("10", server.account(org).getString("lockMoney"));
		} finally {
			// WEEK undoes both advances, WEEK minus 60 and then 60.
			server.advanceClock(-WEEK);
		}
	}
}
