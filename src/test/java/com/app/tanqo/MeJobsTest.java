/*
 * Runs the Me tab's screens end to end. Each test signs up a fresh user with chosen profile fields
 * through home, opens screens by clicking views, and builds the activity that the click started.
 * It then checks both the screen and the user's record on the server. A child started for a result
 * is answered back to its parent with the intent kept in started, so the order is click, next, act
 * in the child, then answer. The update tests change shared server fields and ShadowLog.stream,
 * and restore them in finally blocks so later tests see the defaults.
 */
package com.app.tanqo;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.os.Bundle;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.android.volley.toolbox.NetworkImageView;
import com.app.TanQoApplication;
import com.app.tanqo.forgetPW.ForgetPWActivity;
import com.app.tanqo.myPhoto.MyPhotoListActivity;
import com.app.tanqo.myPhoto.PhotoInfoActivity;
import com.app.tanqo.tools.Constant;

import java.io.File;
import java.io.FileOutputStream;
import java.io.OutputStream;
import java.io.PrintStream;
import java.nio.file.Files;
import java.time.Duration;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowToast;

/** The Me tab: profile, avatar, album, feedback, settings, update, explanations. */
public class MeJobsTest extends AppTest {

	/**
	 * Set by home from the server's mobile lookup; stored reads this user's record through it.
	 */
	private String uid;
	private Intent started; // the intent of the activity next() built last

	/**
	 * Each call uses a new mobile, so every call is a new account and uid moves to the latest one.
	 */
	private ActivityController<MessageListActivity> home(JSONObject fields) throws Exception {
		fields.put("mobile", newMobile());
		Intent home = logIn(fields);
		uid = server.uidOfMobile(fields.getString("mobile"));
		// setup creates, starts and resumes home, so its first loads start at once.
		return Robolectric.buildActivity(MessageListActivity.class, home).setup();
	}

	private <T extends Activity> T next(Class<T> type) {
		// Keeping the intent in started lets a later answer reply to the exact request; the class
		// check fails the test at once if the click opened a different screen.
		started = shadowOf(app()).getNextStartedActivity();
		assertEquals(type.getName(), started.getComponent().getClassName());
		// The child is built from the captured intent and fully set up here, since nothing else
		// builds it.
		return Robolectric.buildActivity(type, started).setup().get();
	}

	private <T extends Activity> T open(Class<T> type, View v) {
		v.performClick();
		return next(type);
	}

	private String stored(String key) {
		return server.user(uid).optString(key);
	}

	/**
	 * Makes a 120×160 bitmap of one colour. With a file, the bitmap is also written there as PNG
	 * after the parent folders are created; with null it stays in memory.
	 */
	private static Bitmap picture(int color, File f) throws Exception {
		Bitmap b = Bitmap.createBitmap(120, 160, Bitmap.Config.ARGB_8888);
		b.eraseColor(color);
		if (f == null)
			return b;
		f.getParentFile().mkdirs();
		try (FileOutputStream o = new FileOutputStream(f)) {
			b.compress(Bitmap.CompressFormat.PNG, 100, o);
		}
		return b;
	}

	private static View alertButton(int id) {
		AlertDialog d = ShadowAlertDialog.getLatestAlertDialog();
		// Returns null while no alert is showing, so idleUntil can poll until the dialog that has
		// this button appears.
		return d != null && d.isShowing() ? d.findViewById(id) : null;
	}

	private static boolean shows(View v, String text) {
		// Depth-first search for a TextView whose text equals the given text exactly; views that
		// are neither a TextView nor a ViewGroup end their branch.
		if (v instanceof TextView && text.equals(((TextView) v).getText().toString()))
			return true;
		for (int i = 0; v instanceof ViewGroup && i < ((ViewGroup) v).getChildCount(); i++)
			if (shows(((ViewGroup) v).getChildAt(i), text))
				return true;
		return false;
	}

	@Test
	public void editProfileFieldByFieldAndChangePhone() throws Exception {
		// The start values (height 160cm, a full address) let each later change be told apart from
		// what was there before.
		ActivityController<MessageListActivity> main = home(new JSONObject().put("nickname", "小红").put("height", "160cm")
				.put("prov", "浙江").put("city", "杭州").put("dist", "西湖区"));
		View me = main.get().mMeLayout;
		MyInformation info = open(MyInformation.class, me.findViewById(R.id.tvZiliao));
		// the phone, through the SMS code (ForgetPWActivity key 2)
		String phone = newMobile();
		ForgetPWActivity pw = open(ForgetPWActivity.class, info.findViewById(R.id.phone));
		// Saved now because opening later screens overwrites started before the phone screen is
		// answered.
		Intent pwRequest = started;
		type(pw, R.id.etAccount, phone);
		click(pw, R.id.btSend);
		// Sending first asks for confirmation in an alert with a btOK button.
		idleUntil(() -> alertButton(R.id.btOK) != null);
		alertButton(R.id.btOK).performClick();
		// textNo shows the number once the code has gone out.
		idleUntil(() -> phone.equals(text(pw, R.id.textNo)));
		// The code is read from the server's record of the last SMS to that phone.
		type(pw, R.id.etAccount_2, server.lastSmsCode(phone));
		click(pw, R.id.btSendbootom);
		idleUntil(pw::isFinishing);
		// The finished phone screen is answered to MyInformation with its own request, after which
		// the new phone must reach both the app's user entry and the server.
		answer(info, pwRequest, pw);
		idleUntil(() -> phone.equals(app().getmUserEntry().getMobile()));
		assertEquals(phone, stored("mobile"));
		// nickname through SetNickName
		SetNickName nick = open(SetNickName.class, info.findViewById(R.id.nickname));
		type(nick, R.id.et_pwd1, "小兰");
		click(nick, R.id.btn_true);
		answer(info, started, nick);
		idleUntil(() -> "小兰".equals(stored("nickname")));
		// height on the wheel picker
		click(info, R.id.Height);
		// Item 72 of the height wheel must be saved as 172cm, so the wheel counts from 100cm.
		wheels(R.id.button_true_mydialog, R.id.acount_sex, 72);
		idleUntil(() -> "172cm".equals(stored("height")));
		// birthday
		click(info, R.id.age);
		// The year wheel counts from 1940, so item 45 is 1985; the stored birthday must then be
		// 1985-06-15.
		wheels(R.id.submit, R.id.year, 1985 - 1940);
		idleUntil(() -> "1985-06-15".equals(stored("birthday")));
		// area
		click(info, R.id.Area);
		// Only the confirm button is pressed. The expected values are read back from the Area text
		// and split at '-' into province, city and district.
		wheels(R.id.submit);
		String[] area = text(info, R.id.Area).split("-");
		idleUntil(() -> area[0].equals(stored("prov")) && area[1].equals(stored("city")) && area[2].equals(stored("dist")));
		// education, a single-choice dialog
		click(info, R.id.Education);
		// Choice 3 of the education list must be stored as the Master string.
		pick(3);
		idleUntil(() -> info.getString(R.string.Master).equals(stored("education")));

		// back on the Me tab the profile is reloaded from the server and shown again
		click(info, R.id.btBack);
		// Pausing and resuming the home screen makes the Me tab load the profile from the server
		// again.
		main.pause().resume();
		idleUntil(() -> "小兰".equals(((TextView) me.findViewById(R.id.tvName)).getText().toString())
				&& String.join("-", area).equals(((TextView) me.findViewById(R.id.tvAddress)).getText().toString()));
		MyInformation again = open(MyInformation.class, me.findViewById(R.id.tvZiliao));
		assertEquals("小兰", text(again, R.id.nickname));
		assertEquals("172cm", text(again, R.id.Height));
		assertEquals("1985-06-15", text(again, R.id.age));
		// MyInformation shows only province and city, while the Me tab shows all three parts.
		assertEquals(area[0] + "-" + area[1], text(again, R.id.Area));
		assertEquals(again.getString(R.string.Master), text(again, R.id.Education));
		assertEquals(phone, text(again, R.id.phone));
	}

	@Test
	public void aFieldRefusedOrLeftUncheckedIsNotSaved() throws Exception {
		MessageListActivity main = home(new JSONObject().put("nickname", "小红").put("goal", "约会")).get();
		MyInformation info = open(MyInformation.class, main.mMeLayout.findViewById(R.id.tvZiliao));
		SetNickName nick = open(SetNickName.class, info.findViewById(R.id.nickname));
		// An empty nickname is stopped on the screen itself: a hint appears and the screen stays
		// open.
		type(nick, R.id.et_pwd1, "");
		click(nick, R.id.btn_true);
		assertEquals("请填写昵称", text(nick, R.id.textID));
		assertFalse(nick.isFinishing());
		type(nick, R.id.et_pwd1, "一二三四五六七八九十一二三四五六七八九十一"); // 21 characters
		click(nick, R.id.btn_true);
		// The 21-character name passes the screen, but the server refuses it, so neither the
		// record nor the app's user entry changes.
		answer(info, started, nick);
		idleUntil(() -> "昵称不能为空，且不超过20个字".equals(ShadowToast.getTextOfLatestToast()));
		assertEquals("小红", stored("nickname"));
		assertEquals("小红", app().getmUserEntry().getNickname());
		// the goal: an item ticked and unticked again, then OK, leaves the goal as it was
		click(info, R.id.goal);
		ListView items = ShadowAlertDialog.getLatestAlertDialog().getListView();
		// Clicking the same position twice ticks the item and then unticks it.
		items.performItemClick(null, 1, 1);
		items.performItemClick(null, 1, 1);
		ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		idle();
		assertEquals("约会", text(info, R.id.goal));
		assertEquals("约会", stored("goal"));
	}

	@Test
	public void avatarFromGalleryWithCrop() throws Exception {
		MessageListActivity main = home(new JSONObject().put("camera", "1")).get(); // a camera avatar before
		ImageView head = (ImageView) main.mMeLayout.findViewById(R.id.ivPhoto);
		head.performClick();
		// popup returns the picker; selectPhoto starts a gallery pick, which is answered with a
		// content URI.
		popup().findViewById(R.id.selectPhoto).performClick();
		Intent pick = shadowOf(app()).getNextStartedActivity();
		shadowOf(main).receiveResult(pick, Activity.RESULT_OK, new Intent().setData(Uri.parse("content://media/external/images/media/7")));
		// the system crop writes its output file and answers
		Intent crop = shadowOf(app()).getNextStartedActivity();
		// The crop request names its output file in the output extra; a green PNG is written there
		// in place of the crop app's output.
		Uri out = crop.getParcelableExtra("output");
		picture(Color.GREEN, new File(out.getPath()));
		// The crop answer carries the output URI as the intent's action and an empty extras
		// bundle.
		shadowOf(main).receiveResult(crop, Activity.RESULT_OK, new Intent(out.toString()).putExtras(new Bundle()));
		// Waits until the server has a small photo and the app's user entry holds the same value.
		idleUntil(() -> !stored("small_photo").isEmpty() && stored("small_photo").equals(app().getmUserEntry().getSmall_photo()));
		// Taking the avatar from the gallery sets camera from 1 to 0.
		assertEquals("0", stored("camera"));
		// Constant.getImage on the stored value must give back exactly the bytes of the cropped
		// file.
		assertArrayEquals(Files.readAllBytes(new File(out.getPath()).toPath()), Constant.getImage(stored("small_photo")));
		Bitmap shown = ((BitmapDrawable) head.getDrawable()).getBitmap();
		assertEquals(Color.GREEN, shown.getPixel(shown.getWidth() / 2, shown.getHeight() / 2));
	}

	@Test
	public void albumAddFromCameraViewAndDelete() throws Exception {
		MessageListActivity main = home(new JSONObject()).get();
		MyPhotoListActivity list = open(MyPhotoListActivity.class, main.mMeLayout.findViewById(R.id.tvPhoto));
		GridView grid = (GridView) list.findViewById(R.id.gridview1);
		idleUntil(() -> grid.getAdapter() != null);
		// An empty album shows a single cell, the add cell.
		assertEquals(1, grid.getAdapter().getCount());
		grid.performItemClick(null, 0, 0);
		popup().findViewById(R.id.button1).performClick();
		TakePhotoActtwo camera = next(TakePhotoActtwo.class);
		Intent cameraRequest = started;
		// onCameraStopped is called with a blue bitmap, as if the camera had finished, and its
		// result is answered to the album screen.
		camera.onCameraStopped(picture(Color.BLUE, null), 120, 160);
		answer(list, cameraRequest, camera);
		// After the upload the grid holds the new photo plus the add cell.
		idleUntil(() -> server.photosOf(uid).length() == 1 && grid.getAdapter().getCount() == 2);
		JSONObject photo = server.photosOf(uid).getJSONObject(0);
		assertEquals("1", photo.getString("camera"));

		grid.performItemClick(null, 0, 0);
		hostLocalActivities();
		PhotoInfoActivity view = next(PhotoInfoActivity.class);
		Intent viewRequest = started;
		// The title is the photo's position over the count, counted from 1.
		assertEquals("1/1", text(view, R.id.tvTitletwo));
		NetworkImageView large = (NetworkImageView) view.listViews.get(0).findViewById(R.id.imageView);
		assertEquals(photo.getString("large_photo"), large.getImageURL());
		// ImageLoader hands out a loaded bitmap 100 ms after the response (a delayed message)
		idleUntil(() -> {
			shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
			return large.getDrawable() instanceof BitmapDrawable;
		});
		Bitmap shown = ((BitmapDrawable) large.getDrawable()).getBitmap();
		int px = shown.getPixel(shown.getWidth() / 2, shown.getHeight() / 2); // the camera's JPEG
		// JPEG is lossy, so only a near-pure blue is required and not an exact pixel.
		assertTrue(Color.blue(px) > 240 && Color.red(px) < 16 && Color.green(px) < 16);

		click(view, R.id.btDeltwo);
		// Deleting asks for confirmation with btOK; the viewer then finishes and shows the success
		// toast.
		alertButton(R.id.btOK).performClick();
		idleUntil(view::isFinishing);
		assertEquals("删除成功", ShadowToast.getTextOfLatestToast());
		// Answering the album screen makes it reload: no photos and only the add cell.
		answer(list, viewRequest, view);
		idleUntil(() -> server.photosOf(uid).length() == 0 && grid.getAdapter().getCount() == 1);
	}

	@Test
	public void albumHoldsAtMostEightPhotos() throws Exception {
		MessageListActivity main = home(new JSONObject()).get();
		MyPhotoListActivity list = open(MyPhotoListActivity.class, main.mMeLayout.findViewById(R.id.tvPhoto));
		GridView grid = (GridView) list.findViewById(R.id.gridview1);
		// One red PNG in the cache folder is uploaded eight times.
		File shot = new File(list.getCacheDir(), "shot.png");
		picture(Color.RED, shot);
		idleUntil(() -> grid.getAdapter() != null);
		for (int n = 1; n <= 8; n++) {
			Object before = grid.getAdapter();
			// The result is delivered straight to the album with request code resqestcode, result
			// code 7 and a pathName extra, without any camera screen.
			shadowOf(list).callOnActivityResult(MyPhotoListActivity.resqestcode, 7, new Intent().putExtra("pathName", shot.getPath()));
			// Each reload sets a new adapter object, so comparing by identity waits for the
			// reload.
			idleUntil(() -> grid.getAdapter() != before);
			assertEquals(n, server.photosOf(uid).length());
			// The cells are the photos plus one add cell, capped at 8: n=3 gives 4, n=7 gives 8,
			// and n=8 gives 8 with no add cell left.
			assertEquals(Math.min(n + 1, 8), grid.getAdapter().getCount());
		}
		// eight photos: no "add" cell is left, the last cell opens the photo
		grid.performItemClick(null, 7, 0);
		hostLocalActivities();
		// Position 7 is the eighth photo, so its viewer is titled 8/8.
		assertEquals("8/8", text(next(PhotoInfoActivity.class), R.id.tvTitletwo));
	}

	@Test
	public void feedbackFromSettingsIsStored() throws Exception {
		MessageListActivity main = home(new JSONObject()).get();
		setting settings = open(setting.class, main.mMeLayout.findViewById(R.id.tvSetting));
		Feedback feedback = open(Feedback.class, settings.findViewById(R.id.yijian));
		// Empty input is refused on the screen before any request is sent.
		click(feedback, R.id.btn_true);
		assertEquals("请输入内容", ShadowToast.getTextOfLatestToast());
		type(feedback, R.id.mPwd1, "   "); // only spaces: the server refuses it
		click(feedback, R.id.btn_true);
		// Waits until the empty-input toast is replaced by the server's answer.
		idleUntil(() -> !"请输入内容".equals(ShadowToast.getTextOfLatestToast()));
		assertEquals("发送失败", ShadowToast.getTextOfLatestToast());
		type(feedback, R.id.mPwd1, "希望能加上语音聊天");
		click(feedback, R.id.btn_true);
		idleUntil(() -> "发送成功".equals(ShadowToast.getTextOfLatestToast()));
		// The last feedback record must be this user's message.
		JSONArray all = server.records().getJSONArray("feedback");
		assertEquals(uid, all.getJSONObject(all.length() - 1).getString("uid"));
		assertEquals("希望能加上语音聊天", all.getJSONObject(all.length() - 1).getString("message"));
	}

	@Test
	public void settingsHelpAndWithdrawalSettings() throws Exception {
		MessageListActivity main = home(new JSONObject().put("alipay_account", "pay@example.com").put("alipay_name", "张三")).get();
		setting settings = open(setting.class, main.mMeLayout.findViewById(R.id.tvSetting));
		click(settings, R.id.helpe);
		// The help opens as a dialog, not a new activity, and its back button dismisses it.
		Dialog help = ShadowDialog.getLatestDialog();
		assertTrue(help.isShowing());
		assertTrue(shows(help.getWindow().getDecorView(), settings.getString(R.string.user_heple)));
		help.findViewById(R.id.btBack).performClick();
		assertFalse(help.isShowing());
		ExtractionCashSettingAct cash = open(ExtractionCashSettingAct.class, settings.findViewById(R.id.tixian));
		// The withdrawal screen shows the account and name given at sign-up.
		assertEquals("pay@example.com", text(cash, R.id.Housing));
		assertEquals("张三", text(cash, R.id.name));
		click(settings, R.id.btBack);
		assertTrue(settings.isFinishing());
	}

	@Test
	public void newerVersionIsDownloadedAndInstalled() throws Exception {
		// The old package is deleted, so the byte comparison below can only pass after a new
		// download.
		File apk = new File(Constant.APP_PATH);
		apk.delete();
		server.appVersion = "1.1"; // newer than 1 only as a decimal
		try {
			home(new JSONObject());
			// button1 is the positive button; finding it means the offer dialog is showing.
			idleUntil(() -> alertButton(android.R.id.button1) != null);
			assertEquals("当前版本:1.0, 发现新版本:1.1, 是否更新?", shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString());
			alertButton(android.R.id.button1).performClick();
			idle();
			Intent service;
			// Other services can be started before the update service, so started services are
			// taken off until UpdateService; a null from getNextStartedService would throw and
			// fail the test.
			do {
				service = shadowOf(app()).getNextStartedService();
			} while (!service.getComponent().getClassName().equals(UpdateService.class.getName()));
			// The service is built from the started intent, and its start command is run here.
			Robolectric.buildService(UpdateService.class, service).create().startCommand(0, 1);
			Intent[] install = new Intent[1];
			idleUntil(() -> (install[0] = shadowOf(app()).getNextStartedActivity()) != null);
			// The install intent must open the downloaded file with the APK MIME type, and the
			// file must hold exactly the server's package.
			assertEquals(Intent.ACTION_VIEW, install[0].getAction());
			assertEquals(Uri.fromFile(apk), install[0].getData());
			assertEquals("application/vnd.android.package-archive", install[0].getType());
			assertArrayEquals(server.appPackage, Files.readAllBytes(apk.toPath()));
			// a forced update (install "1"): the dialog can neither be put off nor closed
			AlertDialog offer = ShadowAlertDialog.getLatestAlertDialog();
			server.appInstall = "1";
			// Resetting appCheck makes the next home screen check the version again, this time
			// with install set to 1.
			app().setAppCheck(false);
			home(new JSONObject());
			idleUntil(() -> ShadowAlertDialog.getLatestAlertDialog() != offer);
			AlertDialog forced = ShadowAlertDialog.getLatestAlertDialog();
			// The forced offer has no question in its message, cannot be cancelled and hides its
			// negative button.
			assertEquals("当前版本:1.0, 发现新版本:1.1", shadowOf(forced).getMessage().toString());
			assertFalse(shadowOf(forced).isCancelable());
			assertEquals(View.GONE, forced.getButton(AlertDialog.BUTTON_NEGATIVE).getVisibility());
		} finally {
			// The server object is shared, so both fields go back to their defaults even when an
			// assertion fails.
			server.appVersion = "1";
			server.appInstall = "0";
		}
	}

	/** The update service as the offer's 更新 button starts it, run up to its download thread without idling. */
	private static UpdateService update(String url) {
		// The same extras that the offer's update button sets: download_url and app_name.
		Intent start = new Intent(app(), UpdateService.class).putExtra("download_url", url).putExtra("app_name", "谈情");
		UpdateService service = Robolectric.buildService(UpdateService.class, start).create().get();
		// onStartCommand is called directly and nothing is idled, so the test can act before the
		// download's results are handled.
		service.onStartCommand(start, 0, 1);
		return service;
	}

	@Test
	public void aFailedUpdateDownloadIsShown() throws Exception {
		UpdateService service = update(Constant.SERVER_ADDRESS + "/app/none.apk"); // the server has no such file
		NotificationManager notices = (NotificationManager) app().getSystemService(Context.NOTIFICATION_SERVICE);
		notices.cancelAll(); // the user clears the 正在下载 notice
		// Waits for the service to stop itself after the failed download; notification 0 must then
		// show the failure text even though the earlier notice was cancelled.
		idleUntil(shadowOf(service)::isStoppedBySelf);
		assertEquals("下载失败", shadowOf(notices).getNotification(0).extras.getCharSequence(Notification.EXTRA_TEXT).toString());
	}

	@Test
	public void anUpdateCutShortByAForcedExitIsNotInstalled() throws Exception {
		byte[] before = server.appPackage;
		PrintStream log = ShadowLog.stream;
		TanQoApplication a = app();
		// A 100 KB package, so that the download needs more than one read.
		server.appPackage = new byte[100 * 1024];
		// the account logs in elsewhere once part of the package has come in
		ShadowLog.stream = new PrintStream(OutputStream.nullOutputStream()) {
			@Override
			public void println(String line) {
				if (line.contains(",downloadCount=") && !line.endsWith(",downloadCount=0"))
					a.setForceExit(true);
			}
		};
		try {
			UpdateService service = update(Constant.SERVER_ADDRESS + "/app/TanQo.apk");
			idleUntil(shadowOf(service)::isStoppedBySelf);
			// No install activity may be started once the forced exit has cut the download short.
			assertNull(shadowOf(app()).getNextStartedActivity());
		} finally {
			// Both the package and the log stream are restored, since later tests share them.
			server.appPackage = before;
			ShadowLog.stream = log;
		}
	}

	@Test
	public void updateIsOfferedOnlyForANewerVersion() throws Exception {
		ActivityController<MessageListActivity> main = home(new JSONObject());
		// getAppCheck turning true marks the version check as finished.
		idleUntil(app()::getAppCheck); // the same version, "1"
		// A version that is not a number must not be offered either.
		server.appVersion = "abc";
		try {
			app().setAppCheck(false);
			main.pause().resume();
			idleUntil(app()::getAppCheck);
		} finally {
			server.appVersion = "1";
		}
		// No dialog was shown during either check.
		assertNull(ShadowAlertDialog.getLatestAlertDialog()); // neither offered
	}

	@Test
	public void agreementAndExplanations() throws Exception {
		// Each explanation screen is opened from the button of the screen that links to it and
		// must show its whole text resource.
		NumRegister reg = Robolectric.buildActivity(NumRegister.class).setup().get();
		UserAgreementAct agreement = open(UserAgreementAct.class, reg.findViewById(R.id.Clickthenextbutton));
		assertTrue(shows(agreement.getWindow().getDecorView(), agreement.getString(R.string.user_text1)));
		click(agreement, R.id.btBack);
		assertTrue(agreement.isFinishing());
		// SendRedPacketAct is started with a uid extra, as the chat screen gives it.
		SendRedPacketAct send = Robolectric.buildActivity(SendRedPacketAct.class, new Intent().putExtra("uid", "10001")).setup().get();
		RedPacketExplainAct red = open(RedPacketExplainAct.class, send.findViewById(R.id.bilin_shuoming));
		assertTrue(shows(red.getWindow().getDecorView(), red.getString(R.string.red_shuoming)));
		SendBlindDateAct party = Robolectric.buildActivity(SendBlindDateAct.class).setup().get();
		BlindDateExplainAct blind = open(BlindDateExplainAct.class, party.findViewById(R.id.bilin_shuoming));
		assertTrue(shows(blind.getWindow().getDecorView(), blind.getString(R.string.blind_text1)));
	}
}
