/*
 * Tests run the app's photo viewers and CircleProgress under Robolectric, and each checks that
 * something stops once its owner is closed or removed. That something is a broadcast receiver per
 * photo position, the pager's page activities, or the ring's repeating timer messages. The
 * receiver tests first confirm the state is present, so a pass after closing shows that the close
 * removed it. The ring tests look straight at the view's private handler queue.
 */
package com.app.tanqo;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.os.Handler;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.app.tanqo.myPhoto.ImageViewActivity;
import com.app.tanqo.myPhoto.myPotoActtwo;
import com.brarerex.swipegesture.CircleProgress;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.util.ReflectionHelpers;

/** The photo viewers let go of what they hold when closed; the progress ring of the shared widgets. */
public class ViewerJobsTest extends AppTest {

	/**
	 * Robolectric's shadow application matches registered receivers against an intent whose action
	 * is built from the position; for example, 1 gives "LoadImageByPosition_1".
	 */
	private static boolean listening(int position) {
		return shadowOf(app()).hasReceiverForIntent(new Intent("LoadImageByPosition_" + position));
	}

	/** Lets every frame already posted run, then waits a few frame times: true if the view's timer still posts what. */
	private static boolean stillTicking(CircleProgress c, int what) throws InterruptedException {
		// The field is read by reflection, so renaming CircleProgress's handler field makes this
		// throw rather than return false.
		Handler h = ReflectionHelpers.getField(c, "handler");
		// Two rounds give a frame posted during the first round time to come due and post itself
		// again before the queue is checked.
		for (int i = 0; i < 2; i++) {
			idle();
			Thread.sleep(40);
		}
		return h.hasMessages(what);
	}

	@Test
	public void largePhotoClosedWithBackStopsListening() {
		// The intent carries no position, yet the receiver checked is the one for position 0.
		ActivityController<ShowPoto> c = Robolectric.buildActivity(ShowPoto.class, new Intent()).setup();
		assertTrue(listening(0));
		c.get().onBackPressed();
		c.pause().stop().destroy();
		assertFalse(listening(0));
	}

	@Test
	public void albumPhotoPageClosedStopsListening() {
		ActivityController<ImageViewActivity> c = Robolectric.buildActivity(ImageViewActivity.class, new Intent().putExtra("position", 1)).setup();
		assertTrue(listening(1));
		c.pause().stop().destroy();
		assertFalse(listening(1));
	}

	@Test
	public void photoPagerClosedEndsItsPages() throws Exception {
		sdCard();
		JSONObject u = person("小红");
		server.addUser(u);
		String token = session(u.getString("mobile"));
		post("photo/album", png(), token, "X-Realphoto", "0");
		post("photo/album", png(), token, "X-Realphoto", "1");
		// The static list is cleared first so that entries left by earlier tests don't change the
		// page count.
		TrueRedPacketActivity.urls.clear();
		JSONArray album = server.photosOf(uid(u.getString("mobile")));
		for (int i = 0; i < album.length(); i++) {
			Map<String, String> m = new HashMap<>();
			m.put("large_photo", album.getJSONObject(i).getString("large_photo"));
			m.put("small_photo", album.getJSONObject(i).getString("small_photo"));
			TrueRedPacketActivity.urls.add(m);
		}
		hostLocalActivities();
		ActivityController<myPotoActtwo> c = Robolectric.buildActivity(myPotoActtwo.class, new Intent().putExtra("position", 1)).setup();
		myPotoActtwo pager = c.get();
		// Position 1 of the two uploaded photos shows one-based as "2/2".
		assertEquals("2/2", text(pager, R.id.tvTitletwo));
		// The page views are kept before closing because the check afterwards reaches their
		// activities through them.
		ImageView[] page = { pager.listViews.get(0).findViewById(R.id.image), pager.listViews.get(1).findViewById(R.id.image) };
		idleUntil(() -> page[0].getDrawable() != null && page[1].getDrawable() != null);
		click(pager, R.id.btBacktwo);
		c.pause().stop().destroy();
		// The cast throws unless each page's context is an Activity, and that Activity must be
		// destroyed once the pager is.
		for (ImageView p : page)
			assertTrue(((Activity) p.getContext()).isDestroyed());
	}

	@Test
	public void progressRingBuiltInCodeLaysOut() {
		// Built without attributes; the test passes if layout and drawing don't throw.
		CircleProgress c = new CircleProgress(app());
		c.layout(0, 0, 100, 100);
		Bitmap b = Bitmap.createBitmap(100, 100, Bitmap.Config.ARGB_8888);
		c.draw(new Canvas(b));
	}

	@Test
	public void progressRingFromALayoutIsARing() {
		CircleProgress c = new CircleProgress(app(), Robolectric.buildAttributeSet().build());
		c.layout(0, 0, 100, 100);
		Bitmap b = Bitmap.createBitmap(100, 100, Bitmap.Config.ARGB_8888);
		c.draw(new Canvas(b));
		assertEquals(0, Color.alpha(b.getPixel(50, 50))); // the middle stays empty
		// The ring must cover the point on the centre column 6 pixels below the top edge.
		assertTrue(Color.alpha(b.getPixel(50, 6)) > 0); // on the ring
	}

	private static CircleProgress ring(Handler done) {
		// Both callers pass a null Handler; the other arguments are the same for every ring test.
		return new CircleProgress(app(), Color.GRAY, Color.RED, 0, 360, done, true, 10f, 0.1f, false, 12f, 480,
				new int[] { 0xFFFFFF00, 0xFFFF0000 });
	}

	@Test
	public void progressStartedTwiceStopsWhenDone() throws Exception {
		CircleProgress c = ring(null);
		c.startProgress(1f);
		// A second start while the first is running must not leave an extra timer chain posting
		// message 1 after the sweep is done.
		c.startProgress(1f);
		idleUntil(() -> c.getSweep() >= 3);
		assertFalse(stillTicking(c, 1));
	}

	@Test
	public void weighingStopsWhenTheRingIsRemoved() throws Exception {
		Activity a = Robolectric.buildActivity(Activity.class).setup().get();
		LinearLayout l = new LinearLayout(a);
		CircleProgress c = ring(null);
		l.addView(c, new LinearLayout.LayoutParams(100, 100));
		a.setContentView(l);
		idle();
		// The idle above has attached the ring before weighing starts; removing it from the layout
		// must then stop message 2.
		c.startWeighting();
		idle();
		l.removeView(c);
		assertFalse(stillTicking(c, 2));
	}
}
