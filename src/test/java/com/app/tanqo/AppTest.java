package com.app.tanqo;

import static java.nio.charset.StandardCharsets.UTF_8;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.content.pm.IPackageManager;
import android.content.pm.PackageInfo;
import android.graphics.Bitmap;
import android.os.Environment;
import android.os.Looper;
import android.view.View;
import android.widget.TextView;

import com.app.TanQoApplication;
import com.app.tanqo.widget.TanqoLoading;
import com.example.widget.WheelView;

import java.io.ByteArrayOutputStream;
import java.lang.reflect.Proxy;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.function.BooleanSupplier;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowStatFs;
import org.robolectric.util.ReflectionHelpers;

import stubserver.StubServer;

/** Base of the Robolectric tests: the stand-in server in-process on TANQO_SERVER, looper idling, shared steps. */
@RunWith(RobolectricTestRunner.class)
public abstract class AppTest {

	/**
	 * Shared by every subclass in the JVM; the constructor creates it once under the class lock,
	 * and nothing here stops it.
	 */
	protected static StubServer server;
	private static String address;
	/**
	 * Counter behind newMobile; it is static, so numbers stay unique across all test classes in
	 * the run.
	 */
	private static int mobiles;

	/**
	 * JUnit builds one instance per test method, so the null check under the AppTest.class lock
	 * starts the server exactly once, even when instances are constructed concurrently.
	 */
	protected AppTest() {
		synchronized (AppTest.class) {
			if (server == null) {
				address = System.getenv("TANQO_SERVER");
				// The inner assignment also stores the default address, so post dials the same
				// host the server was started on.
				server = StubServer.start(address = address == null ? "127.0.0.1:8080" : address);
			}
		}
	}

	@Before
	public void noLoadingDialogLeft() {
		TanqoLoading.dismissDialog(); // static: one left showing by an earlier test would swallow this test's
	}

	/** A phone number no other test has used. */
	protected static synchronized String newMobile() {
		// The counter is incremented before use, so the first call returns 13900000001 and the
		// second 13900000002; synchronized stops two threads from getting the same number.
		return String.valueOf(13900000000L + ++mobiles);
	}

	/** A new user's fields: a fresh mobile, password secret1, the nickname and the given key-value pairs. */
	protected static JSONObject person(String nickname, Object... kv) throws Exception {
		JSONObject u = new JSONObject().put("mobile", newMobile()).put("password", "secret1").put("nickname", nickname);
		// kv alternates key and value; each key must be a String, and an odd length throws on the
		// final key.
		for (int i = 0; i < kv.length; i += 2)
			u.put((String) kv[i], kv[i + 1]);
		return u;
	}

	protected static String uid(String mobile) {
		return server.uidOfMobile(mobile);
	}

	/** Stores a user on the server (mobile plus the given fields, password secret1) and logs in through Land. */
	protected static Intent logIn(JSONObject fields) throws Exception {
		// Overwrites any password in fields so the fixed secret1 used by signIn always matches;
		// fields must contain "mobile", which person always adds.
		server.addUser(fields.put("password", "secret1"));
		return signIn(fields.getString("mobile"));
	}

	/** Logs a stored user (password secret1) in through the Land screen as a user would; returns the home intent. */
	protected static Intent signIn(String mobile) {
		// A null intent is allowed; setup() carries Land all the way to resumed before anything is
		// typed into it.
		Land land = open(Land.class, null);
		type(land, R.id.et_username, mobile, R.id.et_pwd, "secret1");
		click(land, R.id.btn_login);
		// Blocks until the login reply has started the home screen, skipping any other activities
		// started first.
		return started(MessageListActivity.class);
	}

	/** Another device: a request straight to the server; returns the X-Session it grants. */
	protected static String post(String name, Object body, String token, String... header) throws Exception {
		// address is only set by the constructor, so this works only after some AppTest subclass
		// has been instantiated.
		HttpURLConnection c = (HttpURLConnection) new URL("http://" + address + "/" + name).openConnection();
		c.setDoOutput(true);
		if (token != null)
			c.setRequestProperty("X-Session", token);
		for (int i = 0; i < header.length; i += 2)
			c.setRequestProperty(header[i], header[i + 1]);
		// Byte arrays, such as png(), are sent unchanged; anything else is sent as the UTF-8 bytes
		// of its toString, which for a JSONObject is its JSON text.
		c.getOutputStream().write(body instanceof byte[] ? (byte[]) body : body.toString().getBytes(UTF_8));
		// Reading the whole reply makes the request finish and throws on an error status before
		// the header is read; the result is null when the server grants no session.
		c.getInputStream().readAllBytes();
		return c.getHeaderField("X-Session");
	}

	/** A stored user logs in on another device; returns that session. */
	protected static String session(String mobile) throws Exception {
		// No token is passed, because this login is the call that obtains one.
		return post("Login", new JSONObject().put("User", new JSONObject().put("username", mobile).put("password", "secret1")), null);
	}

	/** A small PNG picture. */
	protected static byte[] png() {
		ByteArrayOutputStream b = new ByteArrayOutputStream();
		// An 8×8 ARGB bitmap compressed losslessly into PNG bytes.
		Bitmap.createBitmap(8, 8, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, b);
		return b.toByteArray();
	}

	protected static TanQoApplication app() {
		return (TanQoApplication) RuntimeEnvironment.getApplication();
	}

	protected static <T extends Activity> T open(Class<T> c, Intent i) {
		// setup() runs create, start, postCreate and resume, and makes the activity visible, so
		// its views can be clicked straight away.
		return Robolectric.buildActivity(c, i).setup().get();
	}

	/** The next started activity that is a c, once a reply started it (others started meanwhile are passed over). */
	protected static Intent started(Class<?> c) {
		// A one-element array lets the lambda store the intent it finds, which it could not do
		// with a captured local.
		Intent[] i = new Intent[1];
		idleUntil(() -> {
			// Each pass drains the queue of started intents; non-matching ones are consumed and
			// lost, so a later started() call cannot find them.
			while ((i[0] = shadowOf(app()).getNextStartedActivity()) != null)
				if (i[0].getComponent() != null && i[0].getComponent().getClassName().equals(c.getName()))
					return true;
			return false;
		});
		return i[0];
	}

	/** Hands the result callee set back to caller, which started it with request. */
	protected static void answer(Activity caller, Intent request, Activity callee) {
		shadowOf(caller).receiveResult(request, shadowOf(callee).getResultCode(), shadowOf(callee).getResultIntent());
	}

	protected static void click(Activity a, int id) {
		a.findViewById(id).performClick();
	}

	/** Types into views: id, text, id, text... */
	protected static void type(Activity a, Object... idText) {
		// Same pairing as person: even slots hold Integer view ids and odd slots hold Strings.
		for (int k = 0; k < idText.length; k += 2)
			((TextView) a.findViewById((Integer) idText[k])).setText((String) idText[k + 1]);
	}

	protected static String text(Activity a, int id) {
		return ((TextView) a.findViewById(id)).getText().toString();
	}

	protected static View popup() {
		return shadowOf(app()).getLatestPopupWindow().getContentView();
	}

	/** Turns the wheels of the latest popup to the given items (id, item, ...), then presses its button. */
	protected static void wheels(int button, int... idItem) {
		// The popup must already be on screen, opened by the click that precedes this call.
		View w = popup();
		for (int i = 0; i < idItem.length; i += 2)
			((WheelView) w.findViewById(idItem[i])).setCurrentItem(idItem[i + 1]);
		w.findViewById(button).performClick();
	}

	/** Clicks an item of the latest AlertDialog's list. */
	protected static void pick(int item) {
		shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(item);
	}

	/** The latest AlertDialog's positive button (its handler runs on the looper). */
	protected static void ok() {
		ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		// Idling here runs the posted handler before the caller makes its assertions.
		idle();
	}

	/** A mounted SD card, and the launcher screen run once to set the picture folder (SetSdCardPath). */
	protected static void sdCard() {
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
		// Registering stats for the external directory means free-space checks find room on the
		// card.
		ShadowStatFs.registerStats(Environment.getExternalStorageDirectory(), 100000, 100000, 100000);
		open(WelcomeActivity.class, null);
	}

	/** The device has the Alipay app (not a payment). */
	protected static void installAlipay() {
		PackageInfo p = new PackageInfo();
		p.packageName = "com.eg.android.AlipayGphone";
		shadowOf(app().getPackageManager()).installPackage(p);
	}

	/**
	 * Lends Robolectric's ActivityThread the system context and package-manager answer that
	 * LocalActivityManager needs to host the pages of the photo viewers (a gap of the host, not the app).
	 */
	protected static void hostLocalActivities() {
		Context base = app().getBaseContext();
		ReflectionHelpers.setField(RuntimeEnvironment.getActivityThread(), "mSystemContext", base);
		Object pm = base.getPackageManager(), real = ReflectionHelpers.getField(pm, "mPM");
		// The proxy forwards every call to the real IPackageManager except
		// getSdkSandboxPackageName, which returns a fixed name instead.
		ReflectionHelpers.setField(pm, "mPM", Proxy.newProxyInstance(IPackageManager.class.getClassLoader(), new Class<?>[] { IPackageManager.class },
				(o, m, a) -> m.getName().equals("getSdkSandboxPackageName") ? "sandbox" : m.invoke(real, a)));
	}

	protected static void idle() {
		shadowOf(Looper.getMainLooper()).idle();
	}

	/** Idles the main looper until the condition holds (native replies arrive on worker threads). */
	protected static void idleUntil(BooleanSupplier condition) {
		// The deadline is ten seconds of wall-clock time from the first call.
		long end = System.currentTimeMillis() + 10000;
		while (true) {
			idle();
			// The condition is tested after every idle, so a condition that already holds returns
			// after a single pass.
			if (condition.getAsBoolean()) {
				return;
			}
			// Fails the test once the deadline has passed and the condition is still false.
			assertTrue("condition not met in time", System.currentTimeMillis() < end);
			try {
				Thread.sleep(20);
			} catch (InterruptedException e) {
				// An interrupt ends the wait quietly, and the method returns even though the
				// condition may not hold.
				return;
			}
		}
	}
}
