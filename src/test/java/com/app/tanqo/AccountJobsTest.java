/*
 * Robolectric tests that drive the account screens end to end against a test server. They cover
 * first start, automatic and manual login, phone and email sign-up, SMS code verification and
 * resend, password reset, avatar upload and the splash refresh. Each test opens activities from
 * intents, types into and clicks views, then waits on the main looper until the next started
 * activity, dialog or server-side value appears. The field seen remembers the last AlertDialog
 * handed out, so newDialog returns only dialogs shown after it, and assertNothingHappens can check
 * that none appeared.
 */
package com.app.tanqo;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.location.Location;
import android.location.LocationManager;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.os.Looper;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.TextView;

import com.app.tanqo.forgetPW.ForgetPWActivity;
import com.app.tanqo.forgetPW.ForgetPWConfirmActivity;
import com.app.tanqo.tools.SharedPreferenceUtils;
import com.app.tanqo.widget.TanqoLoading;

import java.io.File;
import java.io.FileOutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.time.Duration;
import java.util.Arrays;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowStatFs;
import org.robolectric.shadows.ShadowToast;

public class AccountJobsTest extends AppTest {

	/**
	 * Last dialog returned by newDialog. It is null until the first one.
	 */
	private AlertDialog seen;

	private static Intent to(Class<?> c) {
		return new Intent(app(), c);
	}

	@SuppressWarnings("unchecked")
	private static <T extends Activity> T open(Intent i) throws Exception {
		// Resolves the activity class from the intent's component, so only explicit intents work.
		// The cast to T is unchecked and fails at the caller's assignment if the type differs.
		return (T) open(Class.forName(i.getComponent().getClassName()).asSubclass(Activity.class), i);
	}

	private static <T extends Activity> T open(Class<T> c) throws Exception {
		return open(c, to(c));
	}

	/** The next activity a started (idling until a reply starts it). */
	private static Intent next(Activity a) {
		// A one-element array lets the lambda store the intent it found, since a lambda cannot
		// assign a local variable.
		Intent[] i = new Intent[1];
		// getNextStartedActivity removes the intent it returns, so a later next() waits for a
		// different start.
		idleUntil(() -> (i[0] = shadowOf(a).getNextStartedActivity()) != null);
		return i[0];
	}

	private static Intent tap(Activity a, int id) {
		// Returns the intent the click started, so it only suits clicks that open another
		// activity.
		click(a, id);
		return next(a);
	}

	private static void idleFor(int seconds) {
		// Advances the main looper's clock, so delayed messages due in that span run at once
		// without real waiting.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(seconds));
	}

	private static void assertOpens(Class<?> c, Intent i) {
		assertEquals(c.getName(), i.getComponent().getClassName());
	}

	private static String loggedIn() throws Exception {
		// Returns the number so tests can look the account up on the server afterwards.
		String mobile = newMobile();
		logIn(new JSONObject().put("mobile", mobile));
		return mobile;
	}

	/** The next AlertDialog shown after the last one looked at. */
	private AlertDialog newDialog() {
		// Compared by identity with seen, so the same dialog object showing again does not count
		// as new.
		idleUntil(() -> ShadowAlertDialog.getLatestAlertDialog() != null && ShadowAlertDialog.getLatestAlertDialog() != seen);
		return seen = ShadowAlertDialog.getLatestAlertDialog();
	}

	private String tip() {
		return shadowOf(newDialog()).getMessage().toString();
	}

	/** Nothing opened or shown, even after a reply would have come. */
	private void assertNothingHappens() throws InterruptedException {
		// A real sleep, unlike advancing the looper clock, gives work off the main thread time to
		// finish. idle then runs whatever it posted before the checks.
		Thread.sleep(300);
		idle();
		assertNull(shadowOf(app()).getNextStartedActivity());
		// The latest AlertDialog must still be the one newDialog last returned.
		assertSame(seen, ShadowAlertDialog.getLatestAlertDialog());
	}

	/** ForgetPWActivity: send, confirm the number, wait for the code panel. */
	private void sendCode(ForgetPWActivity f, String mobile) {
		click(f, R.id.btSend);
		newDialog().findViewById(R.id.btOK).performClick();
		idleUntil(() -> mobile.equals(text(f, R.id.textNo)));
	}

	/** Enters a code and waits until its reply closed the loading dialog. */
	private static void enterCode(ForgetPWActivity f, String code) {
		type(f, R.id.etAccount_2, code);
		click(f, R.id.btSendbootom);
		// Captured right after the click, so the wait below tracks the dialog that click opened.
		Dialog loading = ShadowDialog.getLatestDialog();
		idleUntil(() -> !loading.isShowing());
	}

	@Test
	public void firstStartMakesFolderSavesLocationAndOffersLoginAndRegister() throws Exception {
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
		File card = Environment.getExternalStorageDirectory();
		// Gives the fake card block counts, so code reading StatFs sees free space.
		ShadowStatFs.registerStats(card, 100000, 50000, 50000);
		Location fix = new Location(LocationManager.GPS_PROVIDER);
		fix.setLatitude(28.2);
		fix.setLongitude(112.9);
		shadowOf((LocationManager) app().getSystemService(Context.LOCATION_SERVICE))
				.setLastKnownLocation(LocationManager.GPS_PROVIDER, fix);
		WelcomeActivity w = open(WelcomeActivity.class);
		// Saving happens after the screen opens, so the test waits for a non-empty latitude.
		idleUntil(() -> !SharedPreferenceUtils.getLat(w).getString("lat").isEmpty());
		Bundle at = SharedPreferenceUtils.getLat(w);
		assertEquals("28.2 112.9", at.getString("lat") + " " + at.getString("lon"));
		assertTrue(new File(card, "TanQo").isDirectory());
		assertEquals(7, ((ViewPager) w.findViewById(R.id.viewpager)).getAdapter().getCount());
		// On first start the background layer is hidden. The next test shows it visible when
		// credentials are saved.
		assertNotEquals(View.VISIBLE, w.findViewById(R.id.relative_bg).getVisibility());
		assertOpens(Land.class, tap(w, R.id.Land));
		assertOpens(NumRegister.class, tap(w, R.id.Reg));
	}

	@Test
	public void savedCredentialsLogInAutomatically() throws Exception {
		String mobile = newMobile();
		server.addUser(new JSONObject().put("mobile", mobile).put("password", "secret1").put("nickname", "阿兰"));
		// Stored credentials make the welcome screen log in on its own.
		SharedPreferenceUtils.saveUserName(app(), mobile, "secret1");
		WelcomeActivity w = open(WelcomeActivity.class);
		assertEquals(View.VISIBLE, w.findViewById(R.id.relative_bg).getVisibility());
		// The home screen starts only after the looper clock moves on.
		idleFor(1);
		assertOpens(MessageListActivity.class, next(w));
		assertEquals("阿兰", app().getmUserEntry().getNickname());
		// The user entry keeps the saved password.
		assertEquals("secret1", app().getmUserEntry().getmPassword());
	}

	@Test
	public void logInOpensHomeWithTheUserEntry() throws Exception {
		Intent home = logIn(new JSONObject().put("mobile", newMobile()).put("nickname", "小明").put("sex", "男"));
		assertEquals("小明", app().getmUserEntry().getNickname());
		assertNotNull(open(home).findViewById(R.id.pager));
	}

	@Test
	public void loginKeepsPersonalDataOutOfTheLog() throws Exception {
		String mobile = newMobile();
		server.addUser(new JSONObject().put("mobile", mobile).put("password", "secret1").put("alipay_account", "lan@pay.example"));
		signIn(mobile); // Land saves the credentials, so the launcher logs in again by itself
		WelcomeActivity w = open(WelcomeActivity.class);
		idleFor(1);
		assertOpens(MessageListActivity.class, next(w));
		// Every log line is checked for both the phone number and the payment account.
		for (ShadowLog.LogItem l : ShadowLog.getLogs())
			assertFalse(l.msg, l.msg.contains(mobile) || l.msg.contains("lan@pay"));
	}

	@Test
	public void loginReplyLackingAFieldOrUnreadableOpensNoHome() throws Exception {
		String mobile = newMobile();
		JSONObject user = server.user(server.addUser(new JSONObject().put("mobile", mobile).put("password", "secret1")));
		user.remove("alipay_name"); // an account stored without one of the fields
		String reply = new JSONObject().put("code", "ok").put("result", user).toString();
		Land land = open(Land.class);
		type(land, R.id.et_username, mobile, R.id.et_pwd, "secret1");
		// The same checks run for a reply missing a field and for a non-JSON body.
		for (String r : new String[] { reply, "<html>502 Bad Gateway</html>" }) {
			TanqoLoading.showLoadingDialog(land); // as the login button does
			Dialog loading = ShadowDialog.getLatestDialog();
			// Feeds the reply straight into the activity's callback with its length and the login
			// tag, without going through the network.
			land.JniCallback(0, r, r.length(), "jni_Login");
			assertEquals("数据错误，请稍后再试", tip());
			// Both failures must close the loading dialog as well as show the tip.
			assertFalse(loading.isShowing());
		}
		WelcomeActivity w = open(WelcomeActivity.class);
		// The launcher gets the incomplete reply too. It must neither open home nor keep a user
		// entry or saved credentials.
		w.JniCallback(0, reply, reply.length(), "jni_Login");
		idle();
		assertNull(shadowOf(app()).getNextStartedActivity());
		assertNull(app().getmUserEntry());
		assertNull(SharedPreferenceUtils.getUserName(app()));
	}

	@Test
	public void oldLoginFormOpensHomeWithTheUserInfo() throws Exception {
		String mobile = newMobile();
		String uid = server.addUser(new JSONObject().put("mobile", mobile).put("password", "secret1"));
		SettingPsd s = open(SettingPsd.class);
		type(s, R.id.et_username, mobile, R.id.et_pwd, "secret1");
		assertOpens(MessageListActivity.class, tap(s, R.id.btn_login));
		// Both ids come from the server's uid; the JID adds "@tanqo".
		assertEquals(uid + " " + uid + "@tanqo", app().getMyUserInfo().getUid() + " " + app().getMyUserInfo().getJid());
	}

	@Test
	public void wrongPasswordShowsTheServerMessageAndEmptyFieldsSendNothing() throws Exception {
		String mobile = newMobile();
		server.addUser(new JSONObject().put("mobile", mobile).put("password", "secret1"));
		Land land = open(Land.class);
		type(land, R.id.et_username, mobile);
		click(land, R.id.btn_login);
		// With only the number filled in, no screen opens and no dialog appears.
		assertNothingHappens();
		type(land, R.id.et_pwd, "secret2");
		click(land, R.id.btn_login);
		assertEquals("用户名或密码错误", tip());
		assertNull(app().getmUserEntry());
		assertNull(shadowOf(land).getNextStartedActivity());
	}

	@Test
	public void registerByPhoneWithAgreementThenPasswords() throws Exception {
		NumRegister n = open(tap(open(WelcomeActivity.class), R.id.Reg));
		// Clickthenextbutton opens the user agreement rather than continuing.
		assertOpens(UserAgreementAct.class, tap(n, R.id.Clickthenextbutton));
		String mobile = newMobile();
		type(n, R.id.et_Num, mobile);
		SetPassword p = open(tap(n, R.id.btn_login));
		type(p, R.id.et_pwd1, "secret1", R.id.et_pwd2, "secret1");
		Intent info = tap(p, R.id.btn_login);
		assertOpens(WriteInformationAct.class, info);
		// The number and password reach the profile screen as the phone and psd extras.
		assertEquals(mobile + " secret1", info.getStringExtra("phone") + " " + info.getStringExtra("psd"));
	}

	@Test
	public void registerByEmailGoesOnToThePasswords() throws Exception {
		EmailRegister e = open(EmailRegister.class);
		type(e, R.id.et_email, "lan@example.com");
		SetPassword p = open(tap(e, R.id.btn_login));
		type(p, R.id.et_pwd1, "secret1", R.id.et_pwd2, "secret1");
		// An email address travels in the same phone extra as a number.
		assertEquals("lan@example.com", tap(p, R.id.btn_login).getStringExtra("phone"));
	}

	@Test
	public void signUpWithProfileLogsInAndAsksToVerifyThePhone() throws Exception {
		String mobile = newMobile();
		WriteInformationAct wi = open(to(WriteInformationAct.class).putExtra("phone", mobile).putExtra("psd", "secret1"));
		Intent edit = tap(wi, R.id.nickname);
		SetNickName nick = open(edit);
		type(nick, R.id.et_pwd1, "小红");
		click(nick, R.id.btn_true);
		answer(wi, edit, nick);
		click(wi, R.id.gender);
		// The list item picks are verified through the stored sex and goal values at the end.
		shadowOf(newDialog()).clickOnItem(0);
		click(wi, R.id.goal);
		shadowOf(newDialog()).clickOnItem(1);
		ok();
		// The age pop-up is submitted untouched, so the birthday stored is SelectBirthday's
		// default date.
		for (int id : new int[] { R.id.age, R.id.Area }) {
			click(wi, id);
			wheels(R.id.submit);
		}
		Intent verify = tap(wi, R.id.btn_next);
		assertOpens(ForgetPWActivity.class, verify);
		assertEquals(1, verify.getIntExtra("key", 0));
		assertEquals(mobile, verify.getStringExtra("phone"));
		JSONObject u = server.user(server.uidOfMobile(mobile));
		// toJSONArray takes the values in this key order, so one string comparison checks all
		// seven fields.
		JSONArray keys = new JSONArray(Arrays.asList("nickname", "sex", "goal", "birthday", "prov", "city", "dist"));
		assertEquals("[\"小红\",\"男\",\"婚恋\",\"1990-06-15\",\"北京\",\"北京\",\"东城区\"]", u.toJSONArray(keys).toString());
		// The login after sign-up completes asynchronously, after the verify screen has been
		// started.
		idleUntil(() -> app().getmUserEntry() != null);
		assertEquals(mobile, app().getmUserEntry().getMobile());
		assertEquals(mobile, SharedPreferenceUtils.getUserName(wi).getString("userName"));
	}

	@Test
	public void verifyPhoneBySmsCodeWithResendAndSkip() throws Exception {
		String mobile = loggedIn();
		ForgetPWActivity f = open(to(ForgetPWActivity.class).putExtra("phone", mobile).putExtra("key", 1));
		// Here btDel is the skip link, leading straight to the photo screen.
		assertOpens(SetPhoto.class, tap(f, R.id.btDel));
		sendCode(f, mobile);
		// Kept to tell the resent code apart from the first one.
		String first = server.lastSmsCode(mobile);
		click(f, R.id.btSendbootom); // no code typed: nothing sent, no loading dialog left up
		assertEquals("您还没有输入", ShadowToast.getTextOfLatestToast());
		assertFalse(ShadowDialog.getLatestDialog().isShowing());
		enterCode(f, first.equals("000000") ? "000001" : "000000"); // a wrong code: the resend still goes to the phone
		idleFor(1);
		// The countdown started for the phone ticks once a second on the looper clock.
		assertEquals("接收验证码大约需要299秒", text(f, R.id.yanzhengcongxin));
		idleFor(299);
		assertEquals("重发送验证码", text(f, R.id.yanzhengcongxin));
		click(f, R.id.yanzhengcongxin);
		// The resend must leave a different code on the server.
		idleUntil(() -> !first.equals(server.lastSmsCode(mobile)));
		enterCode(f, first);
		// After the resend, the first code is no longer accepted.
		assertNull(shadowOf(f).getNextStartedActivity());
		enterCode(f, server.lastSmsCode(mobile));
		assertOpens(SetPhoto.class, next(f));
		assertEquals(mobile, text(f, R.id.textNo)); // the resend's reply shows the phone, not the code typed before
		assertNotEquals("0", server.user(server.uidOfMobile(mobile)).getString("mobile_time"));
	}

	@Test
	public void aNewPhoneGetsTheCodeResentToo() throws Exception {
		loggedIn();
		String phone = newMobile();
		ForgetPWActivity f = open(to(ForgetPWActivity.class).putExtra("key", 2));
		type(f, R.id.etAccount, phone);
		sendCode(f, phone);
		String first = server.lastSmsCode(phone);
		// The full countdown runs out before the resend is requested.
		idleFor(300);
		click(f, R.id.yanzhengcongxin);
		idleUntil(() -> !first.equals(server.lastSmsCode(phone)));
	}

	@Test
	public void avatarFromCameraOrCroppedGalleryIsUploaded() throws Exception {
		String uid = server.uidOfMobile(loggedIn());
		SetPhoto s = open(SetPhoto.class);
		Intent camera = tap(s, R.id.takePoto);
		TakePhotoAct t = open(camera);
		assertEquals(View.GONE, t.findViewById(R.id.btn_true).getVisibility()); // the shutter is btDel
		// Robolectric's camera gives the JPEG callback no bytes: hand the picture on as CameraPreview would.
		t.onCameraStopped(Bitmap.createBitmap(480, 640, Bitmap.Config.ARGB_8888), 480, 640);
		answer(s, camera, t);
		assertOpens(WelcomeTwo.class, tap(s, R.id.btn_true));
		assertEquals("1", server.user(uid).getString("camera"));
		String cameraPhoto = server.user(uid).getString("small_photo");
		assertFalse(cameraPhoto.isEmpty());

		SetPhoto g = open(SetPhoto.class);
		Intent pick = tap(g, R.id.xiangce);
		assertEquals(Intent.ACTION_PICK, pick.getAction());
		// Simulates the gallery returning a picked image. SetPhoto then starts a crop whose output
		// path is read below.
		shadowOf(g).receiveResult(pick, Activity.RESULT_OK, new Intent().setData(Uri.parse("content://media/external/images/media/1")));
		Intent crop = next(g);
		// A real 300x300 JPEG is written to the crop's output path, so the upload has a file to
		// send.
		File out = new File(((Uri) crop.getParcelableExtra("output")).getPath());
		out.getParentFile().mkdirs();
		try (FileOutputStream o = new FileOutputStream(out)) {
			Bitmap.createBitmap(300, 300, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.JPEG, 90, o);
		}
		shadowOf(g).receiveResult(crop, Activity.RESULT_OK, new Intent().putExtra("output", Uri.fromFile(out)));
		assertOpens(WelcomeTwo.class, tap(g, R.id.btn_true));
		// A changed small_photo shows the gallery image replaced the camera one.
		assertNotEquals(cameraPhoto, server.user(uid).getString("small_photo"));
	}

	@Test
	public void failedAvatarUploadClosesTheLoadingDialog() throws Exception {
		String mobile = loggedIn();
		SetPhoto s = open(SetPhoto.class);
		Intent camera = tap(s, R.id.takePoto);
		TakePhotoAct t = open(camera);
		t.onCameraStopped(Bitmap.createBitmap(480, 640, Bitmap.Config.ARGB_8888), 480, 640);
		answer(s, camera, t);
		session(mobile); // the account logs in on another device, which ends this one's session
		click(s, R.id.btn_true);
		Dialog loading = ShadowDialog.getLatestDialog();
		// The failed upload must still close the loading dialog.
		idleUntil(() -> !loading.isShowing());
		assertNull(shadowOf(s).getNextStartedActivity());
		assertEquals("", server.user(uid(mobile)).getString("small_photo"));
	}

	@Test
	public void splashRefreshesTheUserThenOpensHome() throws Exception {
		logIn(new JSONObject().put("mobile", newMobile()).put("nickname", "阿兰"));
		// A stale local nickname that the splash must replace with the server's.
		app().getmUserEntry().setNickname("旧");
		WelcomeTwo t = open(WelcomeTwo.class);
		idleUntil(() -> "阿兰".equals(app().getmUserEntry().getNickname()));
		// Home opens only after the splash delay has passed on the looper clock.
		idleFor(3);
		Intent home = next(t);
		assertOpens(MessageListActivity.class, home);
		// CLEAR_TOP plus finishing the splash keeps it out of the back stack.
		assertTrue((home.getFlags() & Intent.FLAG_ACTIVITY_CLEAR_TOP) != 0);
		assertTrue(t.isFinishing());
	}

	@Test
	public void forgotPasswordSetsANewOneByCode() throws Exception {
		String mobile = loggedIn();
		ForgetPWActivity f = open(tap(open(Land.class), R.id.btn_login_regist));
		assertEquals("", text(f, R.id.btDel)); // no skip link here
		type(f, R.id.etAccount, mobile);
		sendCode(f, mobile);
		type(f, R.id.etAccount_2, server.lastSmsCode(mobile));
		SetNewPassword s = open(tap(f, R.id.btSendbootom));
		type(s, R.id.et_pwd1, "new1", R.id.et_pwd2, "new1"); // too short: the server refuses, the screen stays
		click(s, R.id.btn_login);
		// The failure shows as text on the screen, not as a new screen.
		idleUntil(() -> "操作失败！".equals(text(s, R.id.textID)));
		assertNull(shadowOf(s).getNextStartedActivity());
		type(s, R.id.et_pwd1, "newpass1", R.id.et_pwd2, "newpass1");
		// A successful reset returns to the launcher. The login below proves the new password
		// works.
		assertOpens(WelcomeActivity.class, tap(s, R.id.btn_login));
		Land land = open(Land.class);
		type(land, R.id.et_username, mobile, R.id.et_pwd, "newpass1");
		assertOpens(MessageListActivity.class, tap(land, R.id.btn_login));
	}

	@Test
	public void codeConfirmScreenLeavesTheCodeToTheServer() throws Exception {
		String mobile = newMobile(), uid = server.addUser(new JSONObject().put("mobile", mobile).put("password", "secret1"));
		// Asks the server for a code directly, to get the raw reply that ForgetPWConfirmActivity
		// expects in its data extra.
		HttpURLConnection h = (HttpURLConnection) new URL("http://" + System.getenv("TANQO_SERVER") + "/CaptchaPassword").openConnection();
		h.setDoOutput(true);
		h.getOutputStream().write(new JSONObject().put("Captcha", new JSONObject().put("user_id", uid).put("mobile", mobile)).toString().getBytes(StandardCharsets.UTF_8));
		String data = new String(h.getInputStream().readAllBytes(), StandardCharsets.UTF_8); // the reply that sent the code
		ForgetPWConfirmActivity c = open(to(ForgetPWConfirmActivity.class).putExtra("account", mobile).putExtra("data", data));
		type(c, R.id.etAuthCode, server.lastSmsCode(mobile));
		SetNewPassword s = open(tap(c, R.id.btNext));
		type(s, R.id.et_pwd1, "newpass1", R.id.et_pwd2, "newpass1");
		assertOpens(WelcomeActivity.class, tap(s, R.id.btn_login));
		// A non-null reply from the API login is taken as proof the new password is in place.
		assertNotNull(post("Login", new JSONObject().put("User", new JSONObject().put("username", mobile).put("password", "newpass1")), null));
	}

	@Test
	public void passwordRules() throws Exception {
		SetPassword p = open(to(SetPassword.class).putExtra("data", newMobile()).putExtra("type", 1));
		click(p, R.id.btn_login);
		// Empty fields show no message at all.
		assertNotEquals(View.VISIBLE, p.findViewById(R.id.titel).getVisibility());
		type(p, R.id.et_pwd1, "12345", R.id.et_pwd2, "12345");
		click(p, R.id.btn_login);
		assertEquals("密码长度不能少于6位", text(p, R.id.titel));
		type(p, R.id.et_pwd1, "secret1", R.id.et_pwd2, "secret2");
		click(p, R.id.btn_login);
		assertEquals("两次输入的密码不一致", text(p, R.id.titel));
		SetNewPassword s = open(SetNewPassword.class);
		click(s, R.id.btn_login);
		assertEquals("请填写新密码", text(s, R.id.textID));
		type(s, R.id.et_pwd1, "newpass1");
		click(s, R.id.btn_login);
		assertEquals("请确认密码", text(s, R.id.textID));
		type(s, R.id.et_pwd2, "newpass2");
		click(s, R.id.btn_login);
		// Two different new passwords lead to no new screen and no dialog.
		assertNothingHappens();
	}

	@Test
	public void badOrOccupiedPhoneIsRefused() throws Exception {
		NumRegister n = open(NumRegister.class);
		// A five-digit number fails the format check before any request is made.
		type(n, R.id.et_Num, "12345");
		click(n, R.id.btn_login);
		assertEquals("手机号码格式不正确", tip());
		assertNull(shadowOf(n).getNextStartedActivity());
		String mobile = newMobile();
		// The number already exists on the server, so setting passwords for it is refused.
		server.addUser(new JSONObject().put("mobile", mobile));
		SetPassword p = open(to(SetPassword.class).putExtra("data", mobile).putExtra("type", 1));
		type(p, R.id.et_pwd1, "secret1", R.id.et_pwd2, "secret1");
		click(p, R.id.btn_login);
		assertEquals("该手机号码已经被占用", tip());
		assertNull(shadowOf(p).getNextStartedActivity());
	}

	@Test
	public void codeNeedsAKnownUserAndAWrongCodeIsRefused() throws Exception {
		ForgetPWActivity phone = open(to(ForgetPWActivity.class).putExtra("key", 2));
		type(phone, R.id.etAccount, newMobile());
		click(phone, R.id.btSend); // no user entry stored: the free number is still offered a code
		newDialog();
		String mobile = newMobile();
		ForgetPWActivity f = open(to(ForgetPWActivity.class).putExtra("key", 3));
		type(f, R.id.etAccount, mobile);
		click(f, R.id.btSend);
		newDialog().findViewById(R.id.btOK).performClick();
		idleUntil(() -> "操作失败！".equals(ShadowToast.getTextOfLatestToast()));
		// An unregistered number gets no code on the server.
		assertNull(server.lastSmsCode(mobile));
		server.addUser(new JSONObject().put("mobile", mobile)); // registered, and nobody logged in
		// Built through an ActivityController so the screen can be paused, stopped and destroyed
		// later.
		ActivityController<ForgetPWActivity> screen = Robolectric.buildActivity(ForgetPWActivity.class, to(ForgetPWActivity.class).putExtra("key", 3)).setup();
		ForgetPWActivity known = screen.get();
		type(known, R.id.etAccount, mobile);
		sendCode(known, mobile);
		// Any code other than the real one.
		enterCode(known, server.lastSmsCode(mobile).equals("000000") ? "000001" : "000000");
		assertEquals("验证码错误", ((TextView) newDialog().findViewById(R.id.tvAlertContent)).getText().toString());
		assertNull(shadowOf(known).getNextStartedActivity());
		// A wrong code leaves the screen open.
		assertFalse(known.isFinishing());
		String countdown = text(known, R.id.yanzhengcongxin);
		screen.pause().stop().destroy();
		idleFor(2);
		assertEquals(countdown, text(known, R.id.yanzhengcongxin)); // no countdown left behind the screen
	}
}
