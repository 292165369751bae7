package com.app.tanqo;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.content.pm.IPackageManager;
import android.os.Looper;
import android.widget.EditText;

import java.lang.reflect.Proxy;
import java.util.function.BooleanSupplier;

import org.json.JSONObject;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.util.ReflectionHelpers;

import stubserver.StubServer;

/** Base of the Robolectric tests: the stand-in server in-process on TANQO_SERVER, and looper idling. */
@RunWith(RobolectricTestRunner.class)
public abstract class AppTest {

	protected static StubServer server;
	private static int mobiles;

	protected AppTest() {
		synchronized (AppTest.class) {
			if (server == null) {
				String address = System.getenv("TANQO_SERVER");
				server = StubServer.start(address == null ? "127.0.0.1:8080" : address);
			}
		}
	}

	/** A phone number no other test has used. */
	protected static synchronized String newMobile() {
		return String.valueOf(13900000000L + ++mobiles);
	}

	/**
	 * Stores a user on the server (mobile, password "secret1" unless given, plus the given fields) and logs
	 * in through the Land screen as a user would; returns the intent Land opened (the home screen).
	 */
	protected static Intent logIn(JSONObject fields) throws Exception {
		if (!fields.has("password")) {
			fields.put("password", "secret1");
		}
		server.addUser(fields);
		Land land = Robolectric.buildActivity(Land.class).setup().get();
		((EditText) land.findViewById(R.id.et_username)).setText(fields.getString("mobile"));
		((EditText) land.findViewById(R.id.et_pwd)).setText(fields.getString("password"));
		land.findViewById(R.id.btn_login).performClick();
		Intent[] home = new Intent[1];
		idleUntil(() -> (home[0] = shadowOf(land).getNextStartedActivity()) != null);
		return home[0];
	}

	/**
	 * Lends Robolectric's ActivityThread the system context and package-manager answer that
	 * LocalActivityManager needs to host the pages of the photo viewers (a gap of the host, not the app).
	 */
	protected static void hostLocalActivities() {
		Context base = RuntimeEnvironment.getApplication().getBaseContext();
		ReflectionHelpers.setField(RuntimeEnvironment.getActivityThread(), "mSystemContext", base);
		Object pm = base.getPackageManager(), real = ReflectionHelpers.getField(pm, "mPM");
		ReflectionHelpers.setField(pm, "mPM", Proxy.newProxyInstance(IPackageManager.class.getClassLoader(), new Class<?>[] { IPackageManager.class },
				(o, m, a) -> m.getName().equals("getSdkSandboxPackageName") ? "sandbox" : m.invoke(real, a)));
	}

	/** Idles the main looper until the condition holds (native replies arrive on worker threads). */
	protected static void idleUntil(BooleanSupplier condition) {
		long end = System.currentTimeMillis() + 10000;
		while (true) {
			shadowOf(Looper.getMainLooper()).idle();
			if (condition.getAsBoolean()) {
				return;
			}
			assertTrue("condition not met in time", System.currentTimeMillis() < end);
			try {
				Thread.sleep(20);
			} catch (InterruptedException e) {
				return;
			}
		}
	}
}
