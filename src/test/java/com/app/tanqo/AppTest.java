package com.app.tanqo;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import java.util.function.BooleanSupplier;

import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import stubserver.StubServer;

/** Base of the Robolectric tests: the stand-in server in-process on TANQO_SERVER, and looper idling. */
@RunWith(RobolectricTestRunner.class)
public abstract class AppTest {

	protected static StubServer server;

	protected AppTest() {
		synchronized (AppTest.class) {
			if (server == null) {
				String address = System.getenv("TANQO_SERVER");
				server = StubServer.start(address == null ? "127.0.0.1:8080" : address);
			}
		}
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
