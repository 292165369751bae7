/*
 * Drives red-packet and account flows end to end under Robolectric: each test creates users on
 * server, signs in, opens real screens, taps views and answers dialogs, then checks both what the
 * screens show and what server recorded. The private helpers chain into longer paths: pair credits
 * a sender and calls send, packet opens a detail screen from MyRedPacket, and claim runs photo,
 * the SMS check and the result hand-back in that order. Replies arrive asynchronously, so every
 * check waits through idleUntil rather than asserting right after a click. Tests that move the
 * server clock move it back in a finally block, so later tests see normal time.
 */
package com.app.tanqo;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;
import static org.robolectric.shadows.ShadowToast.getTextOfLatestToast;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.os.Looper;
import android.view.MotionEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.Gallery;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.app.tanqo.dialog.TanqoAlertDialog;
import com.app.tanqo.entity.MesList;
import com.app.tanqo.entity.MyPacketEntity;
import com.app.tanqo.forgetPW.ForgetPWActivity;
import com.app.tanqo.myPhoto.myPotoActtwo;
import com.app.tanqo.tools.SharedPreferenceUtils;

import java.time.Duration;
import java.time.LocalDate;
import java.time.ZoneId;
import java.util.Arrays;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

/** Red packets and money, two users, through the screens, libTanQo and the server. */
public class MoneyJobsTest extends AppTest {

	/**
	 * Sends 20 yuan from an empty account, so the short balance opens the recharge dialog, and a
	 * 50-yuan recharge is recorded as unpaid and credits nothing. After 100 is credited on the
	 * server, the same send succeeds and locks 20, so 100 splits into 20 locked and 80 free. The
	 * receiver's newest gift carries 20, status 0, and the subject of theme list item 1.
	 */
	@Test
	public void sendRedPacketOffersRechargeWhenShortThenLocksTheMoney() throws Exception {
		String a = user(), b = user();
		installAlipay();
		signIn(a);
		SendRedPacketAct s = open(SendRedPacketAct.class, new Intent().putExtra("uid", uid(b)));
		click(s, R.id.mTheme);
		AlertDialog theme = ShadowAlertDialog.getLatestAlertDialog();
		// Item 1 of the theme list is the choice whose subject string is asserted at the end of
		// the test.
		theme.getListView().performItemClick(null, 1, 1);
		theme.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		click(s, R.id.allpackgeCount);
		enter("20");
		assertEquals("20元", text(s, R.id.allpackgeCount));
		click(s, R.id.btn_search);
		idleUntil(MoneyJobsTest::tanqoDialogOpen); // 账户 资金不足. -> recharge
		enter("50");
		toast("网络连接出错"); // the Alipay stand-in answers unpaid
		assertEquals("unpaid", record("orders", a).getString("status"));
		// The unpaid order leaves money untouched, so crediting directly on the server is what
		// funds the next attempt.
		assertEquals("0", acct(a, "money"));
		server.credit(uid(a), 100);
		click(s, R.id.btn_search);
		toast("发送成功");
		assertEquals("20/80", acct(a, "lockMoney") + "/" + acct(a, "unlockMoney"));
		assertEquals("20 0 " + s.getString(R.string.Marriageandlove), gift(b, 0, "money") + " " + gift(b, 0, "status") + " " + gift(b, 0, "subject"));
	}

	/**
	 * Each bad amount goes through the same dialog and is refused with its own toast: 0 is too
	 * small, 1001 is over the cap, and 12.5 is not whole. A 1000-yuan packet then locks the whole
	 * 1000, leaving 0 free, so a further 1-yuan packet falls back to the recharge dialog and b
	 * still holds exactly one gift.
	 */
	@Test
	public void redPacketAmountIsAWholeOneToThousandAndNeedsFreeBalance() throws Exception {
		String a = user(), b = user();
		signIn(a);
		SendRedPacketAct s = open(SendRedPacketAct.class, new Intent().putExtra("uid", uid(b)));
		for (String[] c : new String[][] { { "0", "金额必须大于0元" }, { "1001", "金额不能大于1000元" }, { "12.5", "金额错误" } }) {
			click(s, R.id.allpackgeCount);
			enter(c[0]);
			click(s, R.id.btn_search);
			assertEquals(c[1], getTextOfLatestToast());
		}
		server.credit(uid(a), 1000);
		send(b, 1000, 1);
		assertEquals("0", acct(a, "unlockMoney"));
		// send with n 0 only enters the amount 1 and returns the screen, so this click is the
		// first send attempt at that amount.
		click(send(b, 1, 0), R.id.btn_search);
		idleUntil(MoneyJobsTest::tanqoDialogOpen);
		enter("10"); // no Alipay app on the device: no recharge order
		assertNull(record("orders", a));
		assertEquals(1, server.giftsOf(uid(b)).length());
	}

	/**
	 * pair(11, 1, 11) gives b eleven 1-yuan packets, and the received list loads 10 rows first and
	 * the 11th only after scrolling to the end. b sent nothing, so its given list stays empty. A
	 * received row opens RedPacketDetail with key 2 and the row's entity, while a row of a's given
	 * tab opens it with key 1.
	 */
	@Test
	public void myRedPacketsReceivedAndGivenArePagedAndOpenTheDetail() throws Exception {
		String[] u = pair(11, 1, 11);
		String a = u[0], b = u[1];
		MyRedPacket m = fromMe(b, R.id.tvPacket, MyRedPacket.class);
		idleUntil(() -> m.list.size() == 10);
		scrollToEnd(m.listview);
		idleUntil(() -> m.list.size() == 11);
		assertTrue(m.list_send.isEmpty());
		m.listview.performItemClick(null, 0, 0);
		Intent d = started(RedPacketDetail.class);
		assertEquals(2, d.getIntExtra("key", 0));
		// Row 0 is the newest packet, matching gift index 0 on the server.
		assertEquals(gift(b, 0, "gid"), ((MyPacketEntity) d.getSerializableExtra("packetEntity")).getGid());
		MyRedPacket g = fromMe(a, R.id.tvPacket, MyRedPacket.class);
		g.tab_rightRadio.performClick();
		idleUntil(() -> g.list_send.size() == 10);
		g.listview_send.performItemClick(null, 0, 0);
		assertEquals(1, started(RedPacketDetail.class).getIntExtra("key", 0));
	}

	/**
	 * After the session is taken over, the page request fails and the loading footer is hidden
	 * instead of left spinning. Signing in again and scrolling once more must request the same
	 * page and reach 11 rows, so a failed page does not mark the list as complete.
	 */
	@Test
	public void aRefusedPageOfMyRedPacketsIsAskedForAgain() throws Exception {
		String b = pair(11, 1, 11)[1];
		MyRedPacket m = fromMe(b, R.id.tvPacket, MyRedPacket.class);
		idleUntil(() -> m.list.size() == 10);
		session(b); // b logs in on another device: this one's next page is refused
		scrollToEnd(m.listview);
		idleUntil(() -> !m.Bootomview.isShown());
		signIn(b);
		scrollToEnd(m.listview);
		idleUntil(() -> m.list.size() == 11);
	}

	/**
	 * Taps the loading footer while the second page is still outstanding and checks that the tap
	 * opens no activity. The page must still arrive afterwards.
	 */
	@Test
	public void tappingTheLoadingFooterOfMyRedPacketsOpensNothing() throws Exception {
		String b = pair(11, 1, 11)[1];
		MyRedPacket m = fromMe(b, R.id.tvPacket, MyRedPacket.class);
		idleUntil(() -> m.list.size() == 10);
		synchronized (server) { // the server answers the next page only after the tap
			scrollToEnd(m.listview);
			// After scrolling to the end, the last child must be the footer view itself, or the
			// tap below would hit a real row.
			View footer = m.listview.getChildAt(m.listview.getChildCount() - 1);
			assertSame(m.Bootomview, footer);
			float y = footer.getTop() + footer.getHeight() / 2f;
			// A drag with the same start and end point is a tap at the footer's vertical centre.
			drag(m.listview, 10, y, 10, y);
			// A second of looper time gives any click handler the chance to start an activity, so
			// the later check of started activities means something.
			shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
		}
		idleUntil(() -> m.list.size() == 11);
		assertNull(shadowOf(app()).getNextStartedActivity());
	}

	/**
	 * b holds 11 unread red-packet messages. The first visible row is tapped and opens the detail,
	 * while the next row is swiped away, which drops it from the local list at once, from 11 to
	 * 10. Returning RESULT_OK from the detail reloads from the server, after which the swiped
	 * message must be gone and only the tapped one read.
	 */
	@Test
	public void redPacketMessagesArePagedMarkedReadAndSwipedAway() throws Exception {
		String[] u = pair(11, 1, 11);
		String a = u[0], b = u[1];
		MessageListActivity home = open(MessageListActivity.class, signIn(b));
		((ListView) home.mMessageLayout.findViewById(R.id.mListView)).performItemClick(null, 0, 0); // the 红包 row
		redPacketMsg r = open(redPacketMsg.class, started(redPacketMsg.class));
		ListView l = r.findViewById(R.id.listview);
		idleUntil(() -> r.mMsg.size() == 10);
		scrollToEnd(l);
		idleUntil(() -> r.mMsg.size() == 11);
		// After scrolling to the end, the first visible position is no longer 0, so rows are
		// addressed from it, and children 0 and 1 are that row and the next.
		int p = l.getFirstVisiblePosition();
		assertTrue(r.mMsg.get(p).isGiftUnread());
		String read = r.mMsg.get(p).getMid(), gone = r.mMsg.get(p + 1).getMid();
		// Five pixels below each row's top lands inside that row.
		float y = l.getChildAt(0).getTop() + 5, y1 = l.getChildAt(1).getTop() + 5;
		drag(l, 10, y, 10, y); // a tap
		Intent detail = started(RedPacketDetail.class);
		drag(l, 10, y1, l.getWidth() - 10, y1); // a swipe
		assertEquals(10, r.mMsg.size());
		shadowOf(r).receiveResult(detail, Activity.RESULT_OK, null); // back from the detail: reload
		idleUntil(() -> r.mMsg.size() == 10 && r.mRecevicetotalItemCount == 10);
		for (MesList m : r.mMsg) {
			assertNotEquals(gone, m.getMid());
			assertEquals(!m.getMid().equals(read), m.isGiftUnread());
		}
	}

	/**
	 * shift moves the server clock to 11:30 today whatever the real time; at 09:00, for example,
	 * shift is +9000 seconds. The second packet goes out an hour later, at 12:30, and the finally
	 * block subtracts shift plus that extra 3600, so the clock ends where it began. The newer
	 * 12:30 message must be listed first.
	 */
	@Test
	public void redPacketMessagesOfTheNoonHourComeBeforeTheMorningOnes() throws Exception {
		String a = user(), b = user();
		server.credit(uid(a), 2);
		signIn(a);
		long shift = LocalDate.now().atTime(11, 30).atZone(ZoneId.systemDefault()).toEpochSecond() - System.currentTimeMillis() / 1000;
		server.advanceClock(shift);
		try {
			send(b, 1, 1); // at 11:30
			server.advanceClock(3600);
			send(b, 1, 1); // at 12:30
		} finally {
			server.advanceClock(-shift - 3600);
		}
		signIn(b);
		redPacketMsg r = open(redPacketMsg.class, new Intent());
		idleUntil(() -> r.mMsg.size() == 2);
		assertTrue(r.mMsg.get(0).getTime(), r.mMsg.get(0).getTime().contains(" 12:30"));
	}

	/**
	 * pair(30, 10, 2) locks 20 of a's 30. b claims packet 0 as avatar, which sets camera to 1 and
	 * makes mobile_time non-zero, then refuses packet 1 through the popup and its confirmation
	 * dialog. The share path ends in a cancel toast. Afterwards the statuses are 2 and 6, and a's
	 * lockMoney falls from 20 to 10: the refused 10 is released, while the claimed 10 stays locked
	 * and money stays 30.
	 */
	@Test
	public void claimRefuseAndShareARedPacket() throws Exception {
		String[] u = pair(30, 10, 2);
		String a = u[0], b = u[1];
		signIn(b);
		claim(b, packet(false, 0), true);
		assertEquals("1", server.user(uid(b)).getString("camera"));
		assertNotEquals("0", server.user(uid(b)).getString("mobile_time"));
		RedPacketDetail d = packet(false, 1);
		click(d, R.id.btDeltwo);
		popup().findViewById(R.id.send).performClick(); // 拒收
		dlg(R.id.right_button).performClick();
		toast("拒收成功");
		// The wait on text2 makes sure the detail has refreshed after the refusal before the next
		// popup is opened.
		idleUntil(() -> text(d, R.id.text2).equals(d.getString(R.string.hongbaolingquchenggong)));
		SharedPreferenceUtils.saveLat(d, "0.0", "0.0"); // what the launcher's location fix stores
		click(d, R.id.btDeltwo);
		popup().findViewById(R.id.btn_search).performClick();
		popup().findViewById(R.id.weixin).performClick();
		toast("Wechat canceled at ACTION_SHARE"); // no social platform reachable here
		assertEquals("2 6", gift(b, 0, "status") + " " + gift(b, 1, "status"));
		assertEquals("30/10", acct(a, "money") + "/" + acct(a, "lockMoney"));
		signIn(a);
		redPacketMsg r = open(redPacketMsg.class, new Intent());
		click(r, R.id.tab_rightRadio);
		// As the sender, a sees both packets, claimed and refused, on the given tab.
		idleUntil(() -> r.mMsg_send.size() == 2);
	}

	/**
	 * The photo is taken, but its upload is refused, so the claim stops there: no SMS screen
	 * starts and the packet stays at status 0.
	 */
	@Test
	public void aClaimStopsWhenItsPhotoIsNotUploaded() throws Exception {
		String b = pair(10, 10, 1)[1];
		signIn(b);
		RedPacketDetail d = packet(false, 0);
		photo(d);
		session(b); // b logs in on another device: this one's upload is refused
		dlg(R.id.right_button).performClick(); // as avatar
		toast("上传照片失败");
		assertNull(shadowOf(app()).getNextStartedActivity()); // no SMS check
		assertEquals("0", gift(b, 0, "status"));
	}

	/**
	 * b claims both 10-yuan packets into the album, and a then checks each one. Accepting packet 0
	 * pays b 10, and rejecting packet 1 unlocks the other 10 for a. The statuses become 5 and 7,
	 * a's money goes from 30 to 20, and nothing stays locked.
	 */
	@Test
	public void senderAcceptsOnePhotoAndRejectsAnother() throws Exception {
		String[] u = pair(30, 10, 2, "camera", "1"); // b's avatar is a real photo, a's is not
		String a = u[0], b = u[1];
		signIn(b);
		claim(b, packet(false, 0), false);
		claim(b, packet(false, 1), false);
		signIn(a);
		TrueRedPacketActivity t = check(0);
		assertEquals(View.VISIBLE, t.findViewById(R.id.imageRight).getVisibility()); // b's mark
		Gallery gallery = t.findViewById(R.id.gallery);
		idleUntil(() -> gallery.getAdapter() != null && gallery.getAdapter().getCount() == 2);
		// The wait compares against this cached placeholder by identity, so it ends only once the
		// first gallery cell shows a loaded photo.
		Bitmap none = TrueRedPacketActivity.imagesCache.get("background_non_load");
		idleUntil(() -> ((BitmapDrawable) ((ImageView) gallery.getChildAt(0).findViewById(R.id.gallery_image)).getDrawable()).getBitmap() != none);
		gallery.performItemClick(null, 1, 1);
		hostLocalActivities();
		myPotoActtwo photos = open(myPotoActtwo.class, started(myPotoActtwo.class));
		// 2/2 is the second of two photos, matching gallery position 1 that was clicked.
		assertEquals("2/2", text(photos, R.id.tvTitletwo));
		click(t, R.id.btn_sendmes); // accept
		idleUntil(MoneyJobsTest::tanqoDialogOpen);
		// The accept confirmation ends with b's mobile.
		assertTrue(((TextView) dlg(R.id.dialog_title3)).getText().toString().endsWith(b));
		dlg(R.id.button_true_mydialog).performClick();
		// Once confirmed, both accept and reject finish the check screen.
		assertTrue(t.isFinishing());
		TrueRedPacketActivity t2 = check(1);
		click(t2, R.id.btn_sendred); // reject
		idleUntil(MoneyJobsTest::tanqoDialogOpen);
		dlg(R.id.button_true_mydialog).performClick();
		assertTrue(t2.isFinishing());
		assertEquals("5 7", gift(b, 0, "status") + " " + gift(b, 1, "status"));
		assertEquals("10", acct(b, "money"));
		assertEquals("20/0", acct(a, "money") + "/" + acct(a, "lockMoney"));
	}

	/**
	 * The sender's own detail hides the claim button and answers a rejection with a toast. Moving
	 * the clock a week forward expires both unclaimed packets: the detail shows the guoqi string,
	 * a's 20 locked yuan are released, and b no longer gets a claim button.
	 */
	@Test
	public void redPacketStatusMovesOnlyAsTheRulesAllow() throws Exception {
		String[] u = pair(20, 10, 2);
		String a = u[0], b = u[1];
		RedPacketDetail own = packet(true, 0);
		assertEquals(View.GONE, own.btn_true.getVisibility()); // the sender cannot claim
		click(own, R.id.btDeltwo);
		popup().findViewById(R.id.send).performClick();
		assertEquals("自己发出的红包不可拒收.", getTextOfLatestToast());
		server.advanceClock(7 * 24 * 3600); // a week unclaimed: back to the sender
		try {
			RedPacketDetail late = packet(true, 1);
			assertEquals(late.getString(R.string.guoqi), text(late, R.id.text2));
			assertEquals("0", acct(a, "lockMoney"));
			signIn(b);
			assertEquals(View.GONE, packet(false, 0).btn_true.getVisibility());
		} finally {
			server.advanceClock(-7 * 24 * 3600); // the party countdowns read the server's clock
		}
	}

	/**
	 * Without Alipay, the capital item only toasts and starts nothing. With it, pair(150, 20, 1)
	 * shows 150 in total, 20 frozen and 130 free. A 20000 recharge is refused by the 10000 cap,
	 * while a 50 recharge leaves an unpaid order of 50 and money still at 150.
	 */
	@Test
	public void balanceShowsMoneyFrozenAndTotalAndRechargeStopsUnpaid() throws Exception {
		String[] u = pair(150, 20, 1);
		String a = u[0], b = u[1];
		MessageListActivity home = open(MessageListActivity.class, signIn(a));
		home.mMeLayout.findViewById(R.id.tvCapital).performClick();
		assertEquals("请安装支付宝", getTextOfLatestToast());
		assertNull(shadowOf(home).getNextStartedActivity());
		installAlipay();
		MyCapitalAccount c = fromMe(a, R.id.tvCapital, MyCapitalAccount.class);
		idleUntil(() -> text(c, R.id.Money).equals("￥150"));
		assertEquals("￥20 ￥130", text(c, R.id.lockMoney) + " " + text(c, R.id.unlockMoney));
		click(c, R.id.btn_true);
		enter("20000");
		assertEquals("单次充值金额最高10000元", getTextOfLatestToast());
		click(c, R.id.btn_true);
		enter("50");
		idleUntil(() -> "网络连接出错".equals(tip())); // unpaid
		assertEquals("50", record("orders", a).getString("money"));
		assertEquals("150", acct(a, "money"));
	}

	/**
	 * The withdrawal dialog quotes a 1% fee, so 120 gives a 1.20 fee and 118.80 paid out. A wrong
	 * login password is refused. The right one pays out, the balance goes from 150 to 30, and the
	 * withdrawal record carries 118.80 and the stored account.
	 */
	@Test
	public void withdrawQuotesTheFeeChecksThePasswordAndPaysOut() throws Exception {
		String w = user("mobile_time", "1700000000", "alipay_account", "w@pay.example", "alipay_name", "王五");
		server.credit(uid(w), 150);
		installAlipay();
		MyCapitalAccount c = capital(w, "￥150");
		withdraw(c, "120", "wrong99");
		toast("密码错误");
		withdraw(c, "120", "secret1");
		toast("提现成功");
		idleUntil(() -> text(c, R.id.Money).equals("￥30"));
		JSONObject wd = record("withdrawals", w);
		assertEquals("118.80 w@pay.example", wd.getString("pay_money") + " " + wd.getString("alipay_account"));
	}

	/**
	 * Each case user holds 99. The first user lacks mobile_time and fails the phone check first;
	 * the second passes that check and fails on the 100 minimum. The loop leaves m as the second
	 * user, topped up by 51 to 150: 200 exceeds the balance and is refused at once, while 50
	 * reaches the server, is refused there and creates no withdrawal.
	 */
	@Test
	public void withdrawalNeedsAVerifiedPhoneAnAlipayAccountAndAHundred() throws Exception {
		installAlipay();
		String[][] cases = { { "手机号还未验证", "alipay_account", "x@pay.example", "alipay_name", "李四" }, // no Alipay account: see alipayAccountAndPayeeFromSettingsEnableWithdrawal
				{ "余额少于100", "mobile_time", "1700000000", "alipay_account", "x@pay.example", "alipay_name", "李四" } };
		String m = null;
		for (String[] c : cases) {
			// Index 0 is the expected message, and the remaining strings are the key-value pairs
			// for user.
			m = user(Arrays.copyOfRange(c, 1, c.length));
			server.credit(uid(m), 99);
			click(capital(m, "￥99"), R.id.btn_output);
			assertEquals(c[0], tip());
		}
		server.credit(uid(m), 51);
		click(capital(m, "￥150"), R.id.btn_output);
		enter("200");
		assertEquals("金额不能超过150.0", getTextOfLatestToast());
		enter("50");
		toast("数据错误"); // the server wants at least 100
		assertNull(record("withdrawals", m));
	}

	/**
	 * Without an account, the withdraw button shows the not-set message. The account and the payee
	 * are each set on a SetAlipay screen reached from settings, and an empty account keeps that
	 * screen open with an error. After saving, the server holds both values and the withdraw
	 * button opens the amount dialog instead.
	 */
	@Test
	public void alipayAccountAndPayeeFromSettingsEnableWithdrawal() throws Exception {
		String m = user("mobile_time", "1700000000");
		server.credit(uid(m), 150);
		installAlipay();
		click(capital(m, "￥150"), R.id.btn_output);
		assertEquals("提现支付宝账户没有设置", tip());
		setting s = fromMe(m, R.id.tvSetting, setting.class);
		click(s, R.id.tixian);
		ExtractionCashSettingAct e = open(ExtractionCashSettingAct.class, started(ExtractionCashSettingAct.class));
		SetAlipay empty = edit(e, R.id.Housing, "");
		assertFalse(empty.isFinishing());
		assertEquals("请填写支付宝账号", text(empty, R.id.textID));
		edit(e, R.id.Housing, "m@pay.example");
		edit(e, R.id.name, "赵六");
		click(e, R.id.btn_search);
		toast("设置成功");
		assertTrue(e.isFinishing());
		assertEquals("m@pay.example 赵六", server.user(uid(m)).getString("alipay_account") + " " + server.user(uid(m)).getString("alipay_name"));
		click(capital(m, "￥150"), R.id.btn_output);
		assertTrue(tanqoDialogOpen());
	}

	// ---------------------------------------------------------------- helpers

	/** Users a and b (with b's given fields); a, credited with credit, sends b n red packets of yuan each. */
	private static String[] pair(int credit, int yuan, int n, String... bFields) throws Exception {
		// a is still signed in when this returns, so later steps act as the sender unless they
		// sign in again.
		String a = user(), b = user(bFields);
		server.credit(uid(a), credit);
		signIn(a);
		send(b, yuan, n);
		return new String[] { a, b };
	}

	/** Stores a user (password secret1, plus the given fields); returns its mobile. */
	private static String user(String... kv) throws Exception {
		// The cast passes kv as the varargs array itself, so each string is its own argument
		// instead of the whole array being one.
		JSONObject f = person("用户", (Object[]) kv);
		server.addUser(f);
		return f.getString("mobile");
	}

	private static String acct(String mobile, String key) throws Exception {
		// Account values are compared as strings, such as "0" or "150".
		return server.account(uid(mobile)).getString(key);
	}

	/** Field of the i-th newest red packet of the user. */
	private static String gift(String mobile, int i, String key) throws Exception {
		// Throws when the user has fewer than i+1 gifts, which fails the test instead of returning
		// null.
		return server.giftsOf(uid(mobile)).getJSONObject(i).getString(key);
	}

	/** The newest server record of this kind (orders, withdrawals) for the user, or null. */
	private static JSONObject record(String kind, String mobile) throws Exception {
		// Scanning from the end makes the first match the newest record; records of other uids are
		// skipped.
		JSONArray a = server.records().getJSONArray(kind);
		for (int i = a.length() - 1; i >= 0; i--)
			if (a.getJSONObject(i).getString("uid").equals(uid(mobile)))
				return a.getJSONObject(i);
		return null;
	}

	/** Logs in and opens the screen c that the Me tab's item starts. */
	private static <T extends Activity> T fromMe(String mobile, int item, Class<T> c) {
		// signIn's intent opens the home screen, so the Me tab's views exist before the click.
		open(MessageListActivity.class, signIn(mobile)).mMeLayout.findViewById(item).performClick();
		return open(c, started(c));
	}

	private static MyCapitalAccount capital(String mobile, String free) {
		signIn(mobile);
		// Opening MyCapitalAccount directly relies on the session that signIn just set.
		MyCapitalAccount c = open(MyCapitalAccount.class, new Intent());
		// Waits on the free amount, so a balance credited before the call must already show, as in
		// capital(m, "￥150") after credits of 99 and 51.
		idleUntil(() -> text(c, R.id.unlockMoney).equals(free));
		return c;
	}

	private static View dlg(int id) {
		// Looks up views in whichever dialog was shown last, so a stale dialog gives stale or null
		// views.
		return ShadowDialog.getLatestDialog().findViewById(id);
	}

	private static boolean tanqoDialogOpen() {
		Dialog d = ShadowDialog.getLatestDialog();
		// A dialog that is no longer showing does not count, so waits end only while one is on
		// screen.
		return d instanceof TanqoAlertDialog && d.isShowing();
	}

	/** Types into the open TanqoAlertDialog and confirms. */
	private static void enter(String value) {
		((EditText) dlg(R.id.et_pwd1)).setText(value);
		// The same confirm button serves the amount, recharge and password dialogs.
		dlg(R.id.button_true_mydialog).performClick();
	}

	private static void toast(String text) {
		// Waits until the latest toast shows exactly this text; an earlier identical toast also
		// ends the wait.
		idleUntil(() -> text.equals(getTextOfLatestToast()));
	}

	private static String tip() {
		// String.valueOf turns a missing message into "null", which simply fails the equality
		// checks.
		return String.valueOf(shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage());
	}

	/** The logged-in sender sends n red packets of yuan each to the user, each answered 发送成功. */
	private static SendRedPacketAct send(String to, int yuan, int n) {
		// The amount is entered once, and each loop pass sends another packet of that amount.
		SendRedPacketAct s = open(SendRedPacketAct.class, new Intent().putExtra("uid", uid(to)));
		click(s, R.id.allpackgeCount);
		enter(String.valueOf(yuan));
		for (int i = 0; i < n; i++) {
			// Counting toasts before the click keeps the previous send's identical 发送成功 toast from
			// ending the wait early.
			int shown = ShadowToast.shownToastCount();
			click(s, R.id.btn_search);
			idleUntil(() -> ShadowToast.shownToastCount() > shown);
			assertEquals("发送成功", getTextOfLatestToast());
		}
		return s;
	}

	/** MyRedPacket, received or given tab, row pos -> its RedPacketDetail, once giftInfo is shown. */
	private static RedPacketDetail packet(boolean given, int pos) {
		// The list is chosen before waiting, so pos counts rows of that tab only.
		MyRedPacket m = open(MyRedPacket.class, new Intent());
		List<?> l = given ? m.list_send : m.list;
		idleUntil(() -> l.size() > pos);
		(given ? m.listview_send : m.listview).performItemClick(null, pos, pos);
		RedPacketDetail d = open(RedPacketDetail.class, started(RedPacketDetail.class));
		// tvNameLeft turning visible marks that the packet's data has been shown.
		idleUntil(() -> d.tvNameLeft.getVisibility() == View.VISIBLE);
		return d;
	}

	/** The recipient claims: real-time photo, as avatar or to the album, SMS check (key 4), giftReceive. */
	private static void claim(String mobile, RedPacketDetail d, boolean avatar) {
		// The photo dialog must be answered before the SMS screen starts, so these steps keep this
		// order.
		photo(d);
		dlg(avatar ? R.id.right_button : R.id.left_button).performClick();
		Intent sms = started(ForgetPWActivity.class);
		assertEquals(4, sms.getIntExtra("key", 0));
		ForgetPWActivity f = open(ForgetPWActivity.class, sms);
		click(f, R.id.btSend);
		// After btOK, both the code field and the server's recorded code are waited for before
		// typing.
		dlg(R.id.btOK).performClick();
		idleUntil(() -> f.findViewById(R.id.linearTwo).getVisibility() == View.VISIBLE && server.lastSmsCode(mobile) != null);
		type(f, R.id.etAccount_2, server.lastSmsCode(mobile));
		click(f, R.id.btSendbootom);
		idleUntil(f::isFinishing);
		// answer hands ForgetPWActivity's result back to the detail, which then completes the
		// claim and finishes.
		answer(d, sms, f);
		idleUntil(d::isFinishing);
		assertEquals("领取成功", getTextOfLatestToast());
	}

	/** The recipient taps 领取 and takes the real-time photo; the detail then asks: avatar or album. */
	private static void photo(RedPacketDetail d) {
		d.btn_true.performClick();
		Intent camera = started(TakePhotoAct.class);
		TakePhotoAct take = open(TakePhotoAct.class, camera);
		// A blank 240x240 bitmap is fed in as the captured picture; answer then returns it to the
		// detail, which shows the avatar-or-album dialog.
		take.onCameraStopped(Bitmap.createBitmap(240, 240, Bitmap.Config.ARGB_8888), 240, 240); // the camera's picture
		answer(d, camera, take);
	}

	/** As the sender: given tab row pos (status 2) -> 验证照片 -> TrueRedPacketActivity. */
	private static TrueRedPacketActivity check(int pos) {
		// On the sender's detail, btn_true opens the photo check instead of claiming.
		RedPacketDetail d = packet(true, pos);
		d.btn_true.performClick();
		return open(TrueRedPacketActivity.class, started(TrueRedPacketActivity.class));
	}

	/** ExtractionCashSettingAct -> SetAlipay for one field -> back with the text. */
	private static SetAlipay edit(Activity e, int field, String value) {
		click(e, field);
		Intent i = started(SetAlipay.class);
		SetAlipay s = open(SetAlipay.class, i);
		type(s, R.id.et_pwd1, value);
		click(s, R.id.btn_true);
		// Only a finished SetAlipay has a result to hand back; on bad input it stays open for the
		// caller to inspect.
		if (s.isFinishing())
			answer(e, i, s);
		return s;
	}

	/** Withdrawal: amount -> fee quote (1%) -> login password. */
	private static void withdraw(MyCapitalAccount c, String money, String password) {
		// After the amount, the next TanqoAlertDialog is the fee quote; the expected texts fit an
		// amount of 120 only.
		click(c, R.id.btn_output);
		enter(money);
		idleUntil(MoneyJobsTest::tanqoDialogOpen);
		assertTrue(((TextView) dlg(R.id.Text2)).getText().toString().endsWith("1.20"));
		assertTrue(((TextView) dlg(R.id.Text3)).getText().toString().endsWith("118.80"));
		enter(password);
	}

	/** A finger drag from (x0,y0) to (x1,y1), released still (no fling). */
	private static void drag(View v, float x0, float y0, float x1, float y1) {
		// All events share the down time t. Moves come 30 ms apart, and the release comes at
		// t+1000, 700 ms after the last move, so the finger is still when lifted and no fling
		// follows.
		long t = android.os.SystemClock.uptimeMillis();
		v.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, x0, y0, 0));
		// Ten equal steps; from y 500 to -3000, for example, each step moves 350 pixels.
		for (int i = 1; i <= 10; i++)
			v.dispatchTouchEvent(MotionEvent.obtain(t, t + 30 * i, MotionEvent.ACTION_MOVE, x0 + (x1 - x0) * i / 10, y0 + (y1 - y0) * i / 10, 0));
		v.dispatchTouchEvent(MotionEvent.obtain(t, t + 1000, MotionEvent.ACTION_UP, x1, y1, 0));
		// idle runs what the touch posted before the caller checks results.
		idle();
	}

	private static void scrollToEnd(ListView l) {
		// Drags from 5 pixels above the bottom to far above the top, which scrolls to the last
		// rows and brings up the footer.
		drag(l, l.getWidth() / 2f, l.getHeight() - 5, l.getWidth() / 2f, -3000);
	}
}
