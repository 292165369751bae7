/*
 * Runs the home screen, the keep-alive poll and the chat screen end to end against the shared
 * server object. Each test registers peers with their own sessions and logs a fresh user in. It
 * then has the peers act through server posts and checks what the tabs, the message list, the
 * contacts list and the chat history show. keepAliveService is created only where a test needs it,
 * and its private poll is run by reflection, so messages arrive exactly when a test calls poll.
 * Replies come back asynchronously, so most checks wait with idleUntil instead of asserting right
 * after an action.
 */
package com.app.tanqo;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.NotificationManager;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.drawable.BitmapDrawable;
import android.os.Environment;
import android.os.Looper;
import android.os.SystemClock;
import android.support.v4.view.ViewPager;
import android.view.MotionEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.app.tanqo.Adpter.ChatMessage;
import com.app.tanqo.widget.MyLetterListView;

import java.io.File;
import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.time.Duration;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowProcess;
import org.robolectric.shadows.ShadowToast;

/** The main tabs, message list, keep-alive, contacts, chat, muted callbacks. */
public class HomeJobsTest extends AppTest {

	/**
	 * Set by keepAlive and left null in tests that never start the service; keeping the controller
	 * lets the teardown destroy every service a test started through keepAlive.
	 */
	private ServiceController<keepAliveService> service;

	@After
	public void stopService() {
		// Tests that never call keepAlive have no controller, so the null check keeps the teardown
		// from failing.
		if (service != null) service.destroy();
	}

	/** Another user on another device: {uid, session token}. */
	private static String[] peer(String nickname) throws Exception {
		// Index 0 is the uid that addUser returns and index 1 is the token that session returns
		// for the same mobile; every helper below reads the pair in that order.
		JSONObject p = person(nickname);
		return new String[] { server.addUser(p), session(p.getString("mobile")) };
	}

	private static void say(String[] from, String toUid, String msg) throws Exception { post("SendMes", new JSONObject().put("jid", toUid + "@tanqo").put("msg", msg), from[1]); }
	/**
	 * Every test user logs in with the same nickname, so only the mobile tells the accounts apart.
	 */
	private static Intent login(String mobile) throws Exception { return logIn(new JSONObject().put("mobile", mobile).put("nickname", "我")); }
	private static MessageListActivity home(Intent login) { return open(MessageListActivity.class, login); }
	/**
	 * If nothing was started, getNextStartedActivity returns null and the chained call throws,
	 * which fails the test.
	 */
	private static String next(android.app.Activity a) { return shadowOf(a).getNextStartedActivity().getComponent().getClassName(); }
	/**
	 * The request is posted with the peer's own token, so the friendship is asked for from the
	 * peer's side, with uid as the friend.
	 */
	private static void befriend(String[] peer, String uid) throws Exception { post("friendAdd", new JSONObject().put("Friend", new JSONObject().put("friend_id", uid)), peer[1]); }

	/** Starts keepAliveService; poll() does what its timer does every 10 s. */
	private keepAliveService keepAlive() {
		// Each call replaces the controller in the field, so only the last service started in a
		// test is destroyed by the teardown.
		service = Robolectric.buildService(keepAliveService.class).create();
		return service.get();
	}

	private static void poll(keepAliveService s) throws Exception {
		// appKeepAlive is private, so it is looked up by name and opened with setAccessible;
		// renaming it makes getDeclaredMethod throw NoSuchMethodException.
		Method m = keepAliveService.class.getDeclaredMethod("appKeepAlive");
		m.setAccessible(true);
		// The poll runs on the test thread, and any exception it throws reaches the test wrapped
		// in InvocationTargetException.
		m.invoke(s);
	}

	/**
	 * The message list and the contacts list sit inside page layouts held in public fields of
	 * MessageListActivity, so each is found from its own layout.
	 */
	private static ListView messages(MessageListActivity main) { return (ListView) main.mMessageLayout.findViewById(R.id.mListView); }
	private static ListView contacts(MessageListActivity main) { return (ListView) main.mPhoneListLayout.findViewById(R.id.list_view); }
	private static String text(View row, int id) { return ((TextView) row.findViewById(id)).getText().toString(); }

	/**
	 * setup runs create, start and resume, so the chat login and history load start as soon as the
	 * screen is built.
	 */
	private static ActivityController<ChatActivity> chat(String peerUid) {
		return Robolectric.buildActivity(ChatActivity.class, new Intent(app(), ChatActivity.class)
				.putExtra("Uid", peerUid).putExtra("jid", peerUid + "@tanqo")).setup();
	}

	/**
	 * Down time and event time are both the current uptime and meta state is 0, so each call is a
	 * fresh single-pointer event.
	 */
	private static void touch(View v, int action, float x, float y) {
		long t = SystemClock.uptimeMillis();
		v.dispatchTouchEvent(MotionEvent.obtain(t, t, action, x, y, 0));
	}

	@Test
	public void tabsSwitchAndBackExitsWithLogout() throws Exception {
		String[] peer = peer("小红");
		MessageListActivity main = home(login(newMobile()));
		ViewPager pager = (ViewPager) main.findViewById(R.id.pager);
		TextView title = (TextView) main.findViewById(R.id.tvTitletwo);
		// The tabs are clicked in the order 2, 3, 4, 1. The expected page is i+2 for the first
		// three and 1 for the last: i=0 clicks btn2 and expects page 2, and i=3 clicks btn1 and
		// expects page 1, not 0.
		int[] tabs = { R.id.btn2, R.id.btn3, R.id.btn4, R.id.btn1 };
		int[] titles = { R.string.MailList, R.string.Find, R.string.Me, R.string.News };
		for (int i = 0; i < tabs.length; i++) {
			main.findViewById(tabs[i]).performClick();
			assertEquals(main.getString(titles[i]), title.getText().toString());
			assertEquals(i == 3 ? 1 : i + 2, pager.getCurrentItem());
		}
		pager.setCurrentItem(5); // 滑到尾部空白页：回到“我”
		idle();
		assertEquals(4, pager.getCurrentItem());
		assertEquals(main.getString(R.string.Me), title.getText().toString());

		main.onBackPressed();
		// A back press must raise a confirmation dialog instead of leaving at once.
		AlertDialog exit = ShadowAlertDialog.getLatestAlertDialog();
		assertEquals(main.getString(R.string.Determiningtheexit), shadowOf(exit).getMessage().toString());
		exit.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		idle();
		// Confirming must stop keepAliveService, finish the activity and kill the process;
		// ShadowProcess only records the kill, so the test keeps running.
		assertEquals(keepAliveService.class.getName(), shadowOf(main.getApplication()).getNextStoppedService().getComponent().getClassName());
		assertTrue(main.isFinishing());
		assertTrue(ShadowProcess.wasKilled(android.os.Process.myPid()));
		// 已注销：聊天登录不再成功
		chat(peer[0]);
		// The failing chat login shows that the server session was dropped when the user left.
		assertEquals("聊天服务器登录失败", ShadowToast.getTextOfLatestToast());
	}

	@Test
	public void messageListShowsChatsAndNoticesAndOpensEach() throws Exception {
		String mobile = newMobile();
		String[] peer = peer("小红");
		Intent h = login(mobile);
		MessageListActivity main = home(h);
		// The service starts after the home screen, so its polls feed a list that is already on
		// display.
		keepAliveService s = keepAlive();
		say(peer, uid(mobile), "你好");
		// The peer's message reaches the list only when poll runs the keep-alive request.
		poll(s);
		ListView list = messages(main);
		// Rows 0 and 1 are fixed rows that open redPacketMsg and MsgBlindAct, so the peer's chat
		// is row 2 and a new account shows only 2 rows.
		idleUntil(() -> list.getAdapter().getCount() == 3);
		View row = list.getAdapter().getView(2, null, list);
		assertEquals("小红", text(row, R.id.tv_title));
		assertEquals("你好", text(row, R.id.tv_msg));
		assertEquals(View.VISIBLE, row.findViewById(R.id.iv_new).getVisibility());
		// img2 is the message tab's badge and shows the number of unread chats, here 1.
		TextView badge = (TextView) main.findViewById(R.id.img2);
		assertEquals(View.VISIBLE, badge.getVisibility());
		assertEquals("1", badge.getText().toString());
		NotificationManager nm = (NotificationManager) main.getSystemService(Context.NOTIFICATION_SERVICE);
		assertEquals(1, shadowOf(nm).getAllNotifications().size()); // 状态栏提示“收到1条新消息”
		View head = list.getAdapter().getView(0, null, list);
		assertEquals("", text(head, R.id.date) + text(head, R.id.week) + text(head, R.id.tv_time)); // 红包行没有时间可显示

		// Opening the chat row must hide the row's new marker, hide the tab badge and cancel the
		// notification.
		list.performItemClick(row, 2, 2);
		Intent chat = shadowOf(main).getNextStartedActivity();
		assertEquals(ChatActivity.class.getName(), chat.getComponent().getClassName());
		assertEquals(peer[0] + "@tanqo", chat.getStringExtra("jid"));
		assertEquals(View.GONE, list.getAdapter().getView(2, null, list).findViewById(R.id.iv_new).getVisibility());
		assertEquals(View.GONE, badge.getVisibility());
		assertEquals(View.VISIBLE, main.findViewById(R.id.img1).getVisibility()); // 标签指示条不随角标隐藏
		assertEquals(0, shadowOf(nm).getAllNotifications().size());
		// The fixed rows are clicked with a null view; only the class of the started activity is
		// checked.
		list.performItemClick(null, 0, 0);
		assertEquals(redPacketMsg.class.getName(), next(main));
		list.performItemClick(null, 1, 1);
		assertEquals(MsgBlindAct.class.getName(), next(main));
		assertEquals(3, messages(home(h)).getAdapter().getCount()); // 重开主页：记录还在
		assertEquals(2, messages(home(login(newMobile()))).getAdapter().getCount()); // 换账号：不显示别人的
	}

	@Test
	public void keepAliveShowsUnreadGiftsAndForcesOfflineAfterLoginElsewhere() throws Exception {
		String mobile = newMobile();
		String[] peer = peer("小红");
		// The peer is given a credit of 100 so that the red packet of 10 below can be paid.
		server.credit(peer[0], 100);
		MessageListActivity main = home(login(mobile));
		keepAliveService s = keepAlive();
		// gift_id carries the receiver's uid, so the packet goes to the logged-in user.
		post("SendRedPacket", new JSONObject().put("Gift", new JSONObject().put("gift_id", uid(mobile)).put("money", "10")
				.put("subject", "交友").put("message", "hi")), peer[1]);
		ListView list = messages(main); // 定时器 2 秒后第一次保活
		// The gift lights the new marker on row 0, the fixed red-packet row, and sets the badge to
		// 1.
		idleUntil(() -> list.getAdapter().getView(0, null, list).findViewById(R.id.iv_new).getVisibility() == View.VISIBLE);
		assertEquals("1", ((TextView) main.findViewById(R.id.img2)).getText().toString());

		session(mobile); // the same user logs in on another device
		// This poll uses the first device's token, which the new login above has replaced.
		poll(s);
		Intent[] exit = new Intent[1];
		// The exit activity is started from the application context; the one-element array lets
		// the lambda hand the intent out, because captured locals must be effectively final.
		idleUntil(() -> (exit[0] = shadowOf(app()).getNextStartedActivity()) != null);
		assertTrue(exit[0].getBooleanExtra("Exit", false));
		// Home opened with the Exit intent must show a non-cancelable dialog whose message ends in
		// a four-digit year, two-digit month and day, and hours and minutes.
		MessageListActivity again = home(exit[0]);
		AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
		assertEquals(again.getString(R.string.Compulsory_withdrawal), shadowOf(dialog).getTitle().toString());
		assertFalse(shadowOf(dialog).isCancelable());
		assertTrue(shadowOf(dialog).getMessage().toString().matches(again.getString(R.string.Registered_in_other_places) + "\\d{4}-\\d\\d-\\d\\d \\d\\d:\\d\\d"));
		assertNull(com.app.tanqo.tools.SharedPreferenceUtils.getUserName(again)); // 不再自动登录
		// The stop of keepAliveService is checked only after one second of main-looper time has
		// run.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
		assertEquals(keepAliveService.class.getName(), shadowOf(again.getApplication()).getNextStoppedService().getComponent().getClassName());
		// Confirming the forced-exit dialog must end with the process killed.
		dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		idle();
		assertTrue(ShadowProcess.wasKilled(android.os.Process.myPid()));
	}

	@Test
	public void contactsSortedByInitialOpenSwipeDeleteAndAvatars() throws Exception {
		// Avatars are cached in the TanQo folder on external storage, which this test empties
		// further down.
		sdCard();
		String mobile = newMobile();
		Intent h = login(mobile);
		String me = uid(mobile);
		// The friends are added in the order 张三, 李四, amy, but the list must sort them by initial:
		// amy (A), 李四 (L), 张三 (Z).
		String[] zhang = peer("张三"), li = peer("李四"), amy = peer("amy");
		for (String[] p : new String[][] { zhang, li, amy })
			befriend(p, me);
		// Only 李四 and 张三 upload avatars; amy has none.
		post("photo/avatar", png(), li[1]);
		post("photo/avatar", png(), zhang[1]);
		MessageListActivity main = home(h);
		ListView list = contacts(main);
		idleUntil(() -> list.getAdapter() != null && list.getAdapter().getCount() == 3);
		String[] names = { "amy", "李四", "张三" }, letters = { "A", "L", "Z" };
		for (int i = 0; i < 3; i++) {
			View row = list.getAdapter().getView(i, null, list);
			assertEquals(names[i], text(row, R.id.name));
			assertEquals(letters[i], text(row, R.id.alpha));
		}
		// 头像：先下载（downloaPic），之后从本地缓存读（fileExist）
		ImageView avatar = (ImageView) list.getAdapter().getView(1, null, list).findViewById(R.id.image_view);
		// The first getView starts the download; the second getView of the same row must find the
		// picture already in the local cache.
		idleUntil(() -> avatar.getDrawable() != null);
		assertNotNull(((ImageView) list.getAdapter().getView(1, null, list).findViewById(R.id.image_view)).getDrawable());
		// 行复用：李四的行给了头像未缓存的张三，不留李四的头像
		idleUntil(() -> ((ImageView) list.getAdapter().getView(2, null, list).findViewById(R.id.image_view)).getDrawable() != null);
		// This row view was drawn for 李四 with a drawable. Passing it as convertView for 张三 after
		// the cache is emptied checks that the row does not keep 李四's bitmap.
		View reused = list.getAdapter().getView(1, null, list);
		// listFiles returns null if the folder does not exist, which would throw here; the avatar
		// downloads above are what create it.
		for (File f : new File(Environment.getExternalStorageDirectory(), "TanQo").listFiles())
			f.delete(); // 清空图片缓存
		assertNull(((BitmapDrawable) ((ImageView) list.getAdapter().getView(2, reused, list).findViewById(R.id.image_view)).getDrawable()).getBitmap());

		// A–Z 索引条：按到“Z”跳到张三，并显示字母浮层
		MyLetterListView bar = (MyLetterListView) main.mPhoneListLayout.findViewById(R.id.MyLetterListView01);
		// A y of 26.5/27 of the height is the middle of the last of 27 equal bands, which must be
		// the letter Z.
		touch(bar, MotionEvent.ACTION_DOWN, 5, bar.getHeight() * 26.5f / 27);
		// overlay is declared private in PhoneListActivity but read from main, so Field.get only
		// works if MessageListActivity is that class or extends it.
		Field f = PhoneListActivity.class.getDeclaredField("overlay");
		f.setAccessible(true);
		TextView overlay = (TextView) f.get(main);
		assertEquals("Z", overlay.getText().toString());
		assertEquals(View.VISIBLE, overlay.getVisibility());
		touch(bar, MotionEvent.ACTION_UP, 5, bar.getHeight() * 26.5f / 27);
		// After the finger lifts, 1.6 s of looper time must be enough for the overlay to be hidden
		// again.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(1600));
		assertEquals(View.GONE, overlay.getVisibility());

		// 点一行：打开好友资料
		View second = list.getChildAt(1);
		// Child 1 of the laid-out list is 李四's row. The tap is sent as raw down and up events at
		// its vertical centre, so the list's own touch handling decides that it is a click.
		float y = second.getTop() + second.getHeight() / 2f;
		touch(list, MotionEvent.ACTION_DOWN, 20, y);
		touch(list, MotionEvent.ACTION_UP, 20, y);
		Intent[] details = new Intent[1];
		idleUntil(() -> (details[0] = shadowOf(main).getNextStartedActivity()) != null);
		assertEquals(UserDetailsActivity.class.getName(), details[0].getComponent().getClassName());
		assertEquals(li[0], new JSONObject(details[0].getStringExtra("json")).getString("uid"));

		// 横滑一行：删除好友
		touch(list, MotionEvent.ACTION_DOWN, 20, y);
		// Moving to 40% and then 80% of the width makes a horizontal swipe on the same row.
		touch(list, MotionEvent.ACTION_MOVE, list.getWidth() * 0.4f, y);
		touch(list, MotionEvent.ACTION_MOVE, list.getWidth() * 0.8f, y);
		touch(list, MotionEvent.ACTION_UP, list.getWidth() * 0.8f, y);
		// The row leaves the adapter at once, before the server's reply; the toast and the
		// server's friend list are checked afterwards.
		assertEquals(2, list.getAdapter().getCount());
		idleUntil(() -> "删除成功".equals(ShadowToast.getTextOfLatestToast()));
		// Only 李四 is removed on the server; 张三 stays.
		assertFalse(server.friendsOf(me).toString().contains(li[0]));
		assertTrue(server.friendsOf(me).toString().contains(zhang[0]));
	}

	@Test
	public void chatHistorySendAndPeerMessagesOpenOrNot() throws Exception {
		String mobile = newMobile();
		String[] peer = peer("小红");
		Intent h = login(mobile);
		String me = uid(mobile);
		// This is sent before ChatActivity exists, so it can only appear through the history load.
		say(peer, me, "在吗");
		MessageListActivity main = home(h);
		keepAliveService s = keepAlive();
		ActivityController<ChatActivity> c = chat(peer[0]);
		ListView lv = (ListView) c.get().findViewById(R.id.chatting_history_lv);
		idleUntil(() -> lv.getAdapter().getCount() == 1);
		// MESSAGE_FROM marks an incoming message and MESSAGE_TO an outgoing one.
		assertEquals(ChatMessage.MESSAGE_FROM, ((ChatMessage) lv.getAdapter().getItem(0)).getType());
		assertEquals("在吗", text(lv.getAdapter().getView(0, null, lv), R.id.chatting_content_itv));

		EditText editor = (EditText) c.get().findViewById(R.id.text_editor);
		editor.setText("你好");
		c.get().findViewById(R.id.send_buttonTwo).performClick();
		// The editor is cleared as soon as send is clicked, before the message shows in the list.
		assertEquals("", editor.getText().toString());
		idleUntil(() -> lv.getAdapter().getCount() == 2);
		assertEquals(ChatMessage.MESSAGE_TO, ((ChatMessage) lv.getAdapter().getItem(1)).getType());
		assertEquals("你好", ((ChatMessage) lv.getAdapter().getItem(1)).getMsg());
		idleUntil(() -> server.friendsOf(me).toString().contains(peer[0])); // 发消息即加好友
		// The server now holds two messages for this pair, the incoming one and the sent one.
		assertEquals(2, server.chat(me, peer[0]).length());

		say(peer, me, "晚上好"); // 聊天页开着：直接显示
		poll(s);
		idleUntil(() -> lv.getAdapter().getCount() == 3);
		assertEquals("晚上好", ((ChatMessage) lv.getAdapter().getItem(2)).getMsg());
		ListView list = messages(main);
		idleUntil(() -> list.getAdapter().getCount() == 3 && text(list.getAdapter().getView(2, null, list), R.id.tv_msg).equals("晚上好"));
		assertEquals(View.GONE, list.getAdapter().getView(2, null, list).findViewById(R.id.iv_new).getVisibility()); // 已在聊天页读到
		assertEquals(View.GONE, main.findViewById(R.id.img2).getVisibility());

		// With the chat screen destroyed, the next message can only be marked unread in the
		// message list.
		c.pause().stop().destroy();
		say(peer, me, "睡了吗"); // 聊天页关着：消息列表标为未读
		poll(s);
		idleUntil(() -> list.getAdapter().getCount() == 3
				&& text(list.getAdapter().getView(2, null, list), R.id.tv_msg).equals("睡了吗"));
		// A new ChatActivity must load all four messages from the history.
		ListView lv2 = (ListView) chat(peer[0]).get().findViewById(R.id.chatting_history_lv);
		idleUntil(() -> lv2.getAdapter().getCount() == 4); // 再打开：历史里都有
	}

	@Test
	public void historyLoadsWhenChatLoginSucceedsOnResume() throws Exception {
		String mobile = newMobile();
		String[] peer = peer("小红");
		login(mobile);
		say(peer, uid(mobile), "在吗");
		session(mobile); // 别处登录：本机会话失效，聊天登录失败
		// Only create runs here, so the first chat login uses the replaced session and fails
		// before the screen is resumed.
		ActivityController<ChatActivity> c = Robolectric.buildActivity(ChatActivity.class, new Intent(app(), ChatActivity.class)
				.putExtra("Uid", peer[0]).putExtra("jid", peer[0] + "@tanqo")).create();
		assertEquals("聊天服务器登录失败", ShadowToast.getTextOfLatestToast());
		signIn(mobile); // 重新登录，回到聊天页
		// start and resume try the chat login again, and with the new sign-in it succeeds and
		// loads the one stored message.
		c.start().resume();
		ListView lv = (ListView) c.get().findViewById(R.id.chatting_history_lv);
		idleUntil(() -> lv.getAdapter().getCount() == 1);
	}

	@Test
	public void replyArrivingAfterPauseIsDropped() throws Exception {
		String mobile = newMobile();
		Intent h = login(mobile);
		befriend(peer("小红"), uid(mobile));
		ActivityController<MessageListActivity> c = Robolectric.buildActivity(MessageListActivity.class, h).create().start();
		// Resume and pause run back to back on this thread inside the server's monitor, with no
		// idling between them, so no reply can be delivered before the pause.
		synchronized (server) { // 服务器在页面暂停之后才回答
			c.resume();
			c.pause();
		}
		// Half a second lets the held-back reply come in, and idling delivers it to the paused
		// screen, which must not set the contacts adapter.
		Thread.sleep(500);
		idle();
		assertNull(contacts(c.get()).getAdapter());
		// A second resume asks again, and this time the one friend is shown.
		c.resume();
		idleUntil(() -> contacts(c.get()).getAdapter() != null && contacts(c.get()).getAdapter().getCount() == 1);
	}

	@Test
	public void chatRulesBlankTextAndRedPacketButton() throws Exception {
		String mobile = newMobile();
		String[] peer = peer("小红");
		login(mobile);
		ChatActivity chat = chat(peer[0]).get();
		View send = chat.findViewById(R.id.send_buttonTwo), packet = chat.findViewById(R.id.send_button);
		assertEquals(View.VISIBLE, packet.getVisibility());
		EditText editor = (EditText) chat.findViewById(R.id.text_editor);
		// Whitespace alone is enough to swap the red-packet button for the send button.
		editor.setText(" \t\n ");
		assertEquals(View.VISIBLE, send.getVisibility());
		assertEquals(View.GONE, packet.getVisibility());
		send.performClick(); // 空白不发送（发送总伴随加好友）
		// After the click the red-packet button shows again.
		assertEquals(View.VISIBLE, packet.getVisibility());
		// The short wait gives any add-friend request time to reach the server; none must have
		// been made.
		Thread.sleep(300);
		assertEquals(0, server.friendsOf(uid(mobile)).length());
		packet.performClick();
		// The red-packet screen receives the peer's uid in the uid extra.
		Intent red = shadowOf(chat).getNextStartedActivity();
		assertEquals(SendRedPacketAct.class.getName(), red.getComponent().getClassName());
		assertEquals(peer[0], red.getStringExtra("uid"));
	}
}
