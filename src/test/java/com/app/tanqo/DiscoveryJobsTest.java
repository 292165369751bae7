/*
 * Runs the discovery screens end to end against the shared server: the nearby list with paging and
 * screening, search with area, range and choice filters, another user's profile with its photos
 * and photo pager, and the user's own profile. Each test stores its people on the server directly,
 * logs a fresh user in to reach MessageListActivity, and then follows each click with started()
 * and opens the next activity from the captured intent. Filters are set through the real dialogs
 * and wheel popups, so the row numbers passed to range and area turn into values through the
 * formulas in their comments. Tests that show photos call sdCard first so downloaded pictures can
 * be stored.
 */
package com.app.tanqo;

import static java.util.Arrays.asList;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.drawable.BitmapDrawable;
import android.view.View;
import android.widget.Gallery;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.app.tanqo.myPhoto.myPotoAct;
import com.app.tanqo.tools.Constant;
import com.app.tanqo.tools.SharedPreferenceUtils;

import java.time.LocalDate;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.shadows.ShadowToast;

/** People nearby, search, a profile with its photos, my own profile. */
public class DiscoveryJobsTest extends AppTest {

	/** A birthday that makes the age exactly `age` (3 months clear of a birthday). */
	private static String birthday(int age) {
		// The birthday falls three months before today, so the age is exactly `age` for the next
		// nine months. For example, age 30 gives a date 30 years and 3 months back.
		return LocalDate.now().minusYears(age).minusMonths(3).toString();
	}

	private static MessageListActivity home() throws Exception {
		// Every call logs in a brand-new user named 我, so separate tests never share an account.
		return open(MessageListActivity.class, logIn(person("我")));
	}

	/** The profile screen shows these: name, age, sex, area, goal, height, weight, education, house, car, income, marital. */
	private static void shows(Activity p, String... shown) {
		// The ids are in the same order as the shown arguments, so exactly 12 values must be
		// passed.
		int[] ids = { R.id.tvTitle, R.id.tvAge, R.id.man, R.id.city, R.id.goal, R.id.Height, R.id.Weight, R.id.Education,
				R.id.Housing, R.id.Vehicle, R.id.Monthlyincome, R.id.Maritalstatus };
		for (int i = 0; i < ids.length; i++)
			assertEquals(shown[i], text(p, ids[i]));
	}

	/** Names shown by the rows of a nearby/result list. */
	private static List<String> names(ListView lv) {
		List<String> l = new ArrayList<>();
		// Passing a null convertView builds a new row each time, so the names read do not depend
		// on which rows the ListView has laid out.
		for (int i = 0; i < lv.getAdapter().getCount(); i++)
			l.add(((TextView) lv.getAdapter().getView(i, null, lv).findViewById(R.id.tv_name)).getText().toString());
		return l;
	}

	/** Radio dialog: picks item; goal dialog: checks the items and confirms. */
	private static void choose(Activity a, int button, int... items) {
		click(a, button);
		// Each pick clicks one list item; in the goal dialog, picking the same item twice ticks it
		// and then unticks it.
		for (int i : items)
			pick(i);
		// Only the goal dialog needs OK; the single-choice dialogs close when an item is picked.
		if (button == R.id.goal)
			ok();
	}

	/** Range popup (age 1: left row r = 17+r, right 18+r; height: 99+r / 100+r; weight: 29+r / 30+r). */
	private static void range(Activity a, int button, int left, int right) {
		click(a, button);
		// The right wheel is set first, then the left. For example, age rows 63 and 66 give
		// 17+63=80 and 18+66=84.
		wheels(R.id.button_true_mydialog, R.id.acount_right, right, R.id.acount_left, left);
	}

	/** Area popup: province and city rows of assets/cities.json (row 0 = 不限). */
	private static void area(Activity a, int prov, int city) {
		click(a, R.id.Area);
		// The province wheel is set before the city wheel.
		wheels(R.id.submit, R.id.id_province, prov, R.id.id_city, city);
	}

	private static SearchActivity searchScreen(MessageListActivity main) {
		main.mFindLayout.findViewById(R.id.btn_Search).performClick();
		return open(SearchActivity.class, started(SearchActivity.class));
	}

	private static SearchResultActivity search(SearchActivity s) {
		click(s, R.id.btn_search);
		return open(SearchResultActivity.class, started(SearchResultActivity.class));
	}

	/** Stores u and gives it a camera avatar (if asked) and album photos (real-time flags), as its own phone would. */
	private static String withPhotos(JSONObject u, boolean avatar, boolean... album) throws Exception {
		// The uid comes from addUser; a session for the user's own mobile is needed to upload
		// photos as that user.
		String uid = server.addUser(u);
		String token = session(u.getString("mobile"));
		if (avatar)
			post("photo/avatar", png(), token, "X-Realphoto", "1");
		for (boolean real : album)
			post("photo/album", png(), token, "X-Realphoto", real ? "1" : "0");
		return uid;
	}

	@Test
	public void nearbyNearestFirstMorePagesFilterAndProfile() throws Exception {
		// 12 people north of the saved spot, stored farthest first; the first 6 test the filter
		Object[][] f = { { "男", "约会", 80 }, { "女", "约会", 82 }, { "男", "婚恋", 82 }, { "男", "不限", 84 }, { "男", "约会", 79 }, { "男", "约会", 85 } };
		String[] uid = new String[12];
		List<String> near = new ArrayList<>();
		// People are stored from 近11 down to 近0, while near.add(0, …) builds the nearest-first
		// list 近0…近11. Latitude 10+0.01·(i+1) puts 近0 at 10.01 and 近11 at 10.12, all north of the
		// saved spot.
		for (int i = 11; i >= 0; i--) {
			JSONObject u = person("近" + i, "latitude", String.valueOf(10 + 0.01 * (i + 1)), "longitude", "150");
			if (i < f.length)
				u.put("sex", f[i][0]).put("goal", f[i][1]).put("birthday", birthday((Integer) f[i][2]));
			uid[i] = server.addUser(u);
			near.add(0, "近" + i);
		}
		MessageListActivity main = home();
		SharedPreferenceUtils.saveLat(main, "10.0", "150.0");
		main.mFindLayout.findViewById(R.id.btn_The_people_nearby).performClick();
		NearByActivity nearby = open(NearByActivity.class, started(NearByActivity.class));
		ListView lv = (ListView) nearby.findViewById(R.id.list);
		// The first page has 10 rows; the nearest, 近0, is shown as 80 because of f[0].
		assertEquals(near.subList(0, 10), names(lv));
		assertEquals("80岁", ((TextView) lv.getAdapter().getView(0, null, lv).findViewById(R.id.tv_birthday)).getText().toString());
		click(nearby, R.id.nearby_more);
		// The next page arrives asynchronously, so the test waits until the adapter holds more
		// than 10 rows.
		idleUntil(() -> lv.getAdapter().getCount() > 10);
		assertEquals(near, names(lv).subList(0, 12));

		// screening: 男, 约会 (goal 不限 also fits), 80–84 inclusive; still nearest first
		click(nearby, R.id.btDeltwo);
		// The request intent is kept so the screen's result can be handed back to nearby with it.
		Intent si = started(ScreeningAct.class);
		ScreeningAct screen = open(ScreeningAct.class, si);
		choose(screen, R.id.gender, 1);
		choose(screen, R.id.goal, 0);
		// Rows 63 and 66 mean ages 80 to 84, which the next assertion checks.
		range(screen, R.id.age, 63, 66);
		assertEquals("80岁-84岁", text(screen, R.id.age));
		click(screen, R.id.btn_search);
		assertEquals(4, shadowOf(screen).getResultCode());
		shadowOf(nearby).receiveResult(si, 4, shadowOf(screen).getResultIntent());
		idleUntil(() -> lv.getAdapter().getCount() == 2);
		// Traced through f: 近0 (男, 约会, 80) and 近3 (男, 不限, 84) pass. 近1 is 女, 近2 wants 婚恋, 近4 is 79
		// and 近5 is 85. 近6 to 近11 have no sex, goal or age and drop out.
		assertEquals(asList("近0", "近3"), names(lv));
		click(nearby, R.id.nearby_more);
		// With only two matches there is no further page, so "more" shows the Nomoredata toast.
		assertEquals(nearby.getString(R.string.Nomoredata), ShadowToast.getTextOfLatestToast());

		// Row 1 is 近3, whose uid must travel to the profile inside the json extra.
		lv.performItemClick(null, 1, 1);
		assertEquals(uid[3], new JSONObject(started(UserDetailsActivity.class).getStringExtra("json")).getString("uid"));
	}

	@Test
	public void searchPagesOpensAProfileAndSaysWhenNothingMatches() throws Exception {
		String[] uid = new String[12];
		for (int i = 0; i < 12; i++)
			uid[i] = server.addUser(person("搜" + i, "prov", "宁夏", "city", "固原"));
		SearchActivity s = searchScreen(home());
		// Rows 30 and 4 select the pair the next assertion expects, 宁夏-固原.
		area(s, 30, 4);
		assertEquals("宁夏-固原", text(s, R.id.Area));
		SearchResultActivity result = search(s);
		ListView lv = (ListView) result.findViewById(R.id.list);
		// Results come newest stored first, 10 to a page.
		assertEquals(asList("搜11", "搜10", "搜9", "搜8", "搜7", "搜6", "搜5", "搜4", "搜3", "搜2"), names(lv));
		click(result, R.id.nearby_more);
		idleUntil(() -> lv.getAdapter().getCount() == 12);
		assertEquals(asList("搜1", "搜0"), names(lv).subList(10, 12));
		// The last row, 11, is 搜0, the first user stored.
		lv.performItemClick(null, 11, 11);
		assertEquals(uid[0], new JSONObject(started(UserDetailsActivity.class).getStringExtra("json")).getString("uid"));

		// The same search screen is reused; adding marital status 已婚 excludes all twelve, since
		// none of them has that value.
		choose(s, R.id.Maritalstatus, 2); // 已婚: nobody
		SearchResultActivity none = search(s);
		assertEquals(0, ((ListView) none.findViewById(R.id.list)).getAdapter().getCount());
		// The toast is reset so the assertion sees only the toast produced by this click.
		ShadowToast.reset();
		click(none, R.id.nearby_more);
		assertEquals(none.getString(R.string.Nomoredata), ShadowToast.getTextOfLatestToast());
	}

	@Test
	public void searchFiltersEachNarrowTheResult() throws Exception {
		// fit is a profile that passes every filter the test sets below.
		Object[] fit = { "sex", "男", "goal", "约会", "birthday", birthday(40), "prov", "西藏", "city", "日喀则", "height", "170",
				"weight", "65", "education", "硕士", "house", "有房", "car", "有车", "salary", "10000-20000元", "marital", "未婚" };
		server.addUser(person("甲", fit));
		// upper bounds inclusive; goal 不限 fits any goal
		server.addUser(person("乙", fit).put("goal", "不限").put("birthday", birthday(41)).put("height", "180cm").put("weight", "75"));
		// Each entry changes fit in one field only, either just outside a bound or to a different
		// value, so each is excluded by exactly one filter.
		Object[][] miss = { { "sex", "女" }, { "goal", "婚恋" }, { "birthday", birthday(39) }, { "birthday", birthday(42) },
				{ "prov", "青海" }, { "city", "拉萨" }, { "height", "169" }, { "height", "181" }, { "weight", "64" }, { "weight", "76" },
				{ "education", "本科" }, { "house", "无房" }, { "car", "无车" }, { "salary", "5000-10000元" }, { "marital", "已婚" } };
		for (Object[] m : miss)
			server.addUser(person("差" + m[0] + m[1], fit).put((String) m[0], m[1]));
		SearchActivity s = searchScreen(home());
		choose(s, R.id.gender, 1);
		// a goal ticked and unticked again, then OK, leaves the goal as it was
		String goal = text(s, R.id.goal);
		// Item 1 is ticked and then unticked before OK.
		choose(s, R.id.goal, 1, 1);
		assertEquals(goal, text(s, R.id.goal));
		choose(s, R.id.goal, 0);
		// Rows 23 and 23 give ages 17+23=40 and 18+23=41.
		range(s, R.id.age, 23, 23);
		area(s, 26, 2);
		// Height 99+71=170 to 100+80=180; on the next line, weight 29+36=65 to 30+45=75.
		range(s, R.id.Height, 71, 80);
		range(s, R.id.Weight, 36, 45);
		choose(s, R.id.Education, 4);
		choose(s, R.id.Housing, 1);
		choose(s, R.id.Vehicle, 1);
		choose(s, R.id.Monthlyincome, 4);
		choose(s, R.id.Maritalstatus, 1);
		assertEquals("40岁-41岁 170cm-180cm 65kg-75kg", text(s, R.id.age) + " " + text(s, R.id.Height) + " " + text(s, R.id.Weight));
		// Only the two bound-fitting users remain, newest stored first, so 乙 comes before 甲.
		assertEquals(asList("乙", "甲"), names((ListView) search(s).findViewById(R.id.list)));
	}

	/** A row view shows row a's photo, then is reused for row b, whose photo is not stored here: it shows none. */
	private static void reusedRowDropsThePhoto(ListView lv, int a, int b) {
		View row = lv.getAdapter().getView(a, null, lv);
		ImageView icon = (ImageView) row.findViewById(R.id.iv_icon);
		// The test waits for a real bitmap, not just a drawable, so the photo for row a has
		// actually loaded.
		idleUntil(() -> icon.getDrawable() != null && ((BitmapDrawable) icon.getDrawable()).getBitmap() != null);
		// The same row view is passed as convertView, just as a ListView recycles a scrolled-off
		// row.
		lv.getAdapter().getView(b, row, lv);
		assertNull(((BitmapDrawable) icon.getDrawable()).getBitmap());
	}

	@Test
	public void aReusedRowOfNearbyOrResultsShowsNoEarlierPhoto() throws Exception {
		// The card must be mounted, or the downloaded photo could not be stored and row a would
		// never show a bitmap.
		sdCard();
		// 甲's photo downloads; 乙's is one the server doesn't hold, so it is never stored here
		withPhotos(person("甲", "prov", "甘肃", "city", "金昌", "latitude", "-40.01", "longitude", "-70"), true);
		server.addUser(person("乙", "prov", "甘肃", "city", "金昌", "latitude", "-40.02", "longitude", "-70",
				"small_photo", Constant.SERVER_ADDRESS + "/photos/999999.jpg"));
		MessageListActivity main = home();
		SharedPreferenceUtils.saveLat(main, "-40.0", "-70.0");
		main.mFindLayout.findViewById(R.id.btn_The_people_nearby).performClick();
		ListView near = (ListView) open(NearByActivity.class, started(NearByActivity.class)).findViewById(R.id.list);
		// 甲 at -40.01 is nearer to the saved -40.0 than 乙 at -40.02, so 甲 comes first.
		assertEquals(asList("甲", "乙"), names(near).subList(0, 2));
		reusedRowDropsThePhoto(near, 0, 1);
		SearchActivity s = searchScreen(main);
		// Rows 28 and 3 pick the area both people were stored with, so both are found.
		area(s, 28, 3);
		ListView found = (ListView) search(s).findViewById(R.id.list);
		assertEquals(asList("乙", "甲"), names(found));
		// In the results 甲 is row 1 (newest first), so its row is the one reused for 乙.
		reusedRowDropsThePhoto(found, 1, 0);
	}

	@Test
	public void aProfileWithoutAGoalShowsItsOtherFields() throws Exception {
		MessageListActivity main = home();
		JSONObject d = server.user(server.addUser(person("小青", "sex", "男", "birthday", birthday(30), "prov", "湖北", "city", "宜昌",
				"height", "172", "weight", "60", "education", "本科", "house", "无房", "car", "有车", "salary", "5000-10000元",
				"marital", "未婚")));
		// Removing goal gives the profile JSON that has no goal key at all.
		d.remove("goal");
		UserDetailsActivity p = open(UserDetailsActivity.class, new Intent(main, UserDetailsActivity.class).putExtra("json", d.toString()));
		// The goal field is shown empty while every other field still fills in.
		shows(p, "小青", "30岁", "男", "湖北宜昌", "", "172cm", "60kg", "本科", "无房", "有车", "5000-10000元", "未婚");
	}

	@Test
	public void profileFieldsPhotosLargePhotoPagerChatAndRedPacket() throws Exception {
		sdCard();
		// One avatar and two album photos: the first not real-time, the second real-time.
		String uid = withPhotos(person("小兰", "sex", "女", "goal", "不限", "birthday", birthday(26), "prov", "海南", "city", "三沙",
				"height", "165cm", "weight", "50", "education", "本科", "house", "有房", "car", "无车", "salary", "5000-10000元",
				"marital", "未婚"), true, false, true);
		SearchActivity s = searchScreen(home());
		area(s, 22, 3);
		SearchResultActivity result = search(s);
		((ListView) result.findViewById(R.id.list)).performItemClick(null, 0, 0);
		UserDetailsActivity p = open(UserDetailsActivity.class, started(UserDetailsActivity.class));
		// A goal of 不限 is shown as both goals, 约会、婚恋.
		shows(p, "小兰", "26岁", "女", "海南三沙", "约会、婚恋", "165cm", "50kg", "本科", "有房", "无车", "5000-10000元", "未婚");
		assertEquals(View.VISIBLE, p.findViewById(R.id.imageRight).getVisibility()); // her real-photo mark, not the viewer's

		// gallery: the album's small photos, newest (real-time, marked) first
		JSONArray album = server.photosOf(uid);
		Gallery g = (Gallery) p.findViewById(R.id.gallery);
		// Waits until both album thumbnails are in the static imagesCache, keyed by their
		// small_photo URLs.
		idleUntil(() -> g.getAdapter() != null && UserDetailsActivity.imagesCache.containsKey(album.optJSONObject(0).optString("small_photo"))
				&& UserDetailsActivity.imagesCache.containsKey(album.optJSONObject(1).optString("small_photo")));
		assertEquals(2, g.getAdapter().getCount());
		// showPic marks a real-time photo; item 0 is the newest upload, the real-time one.
		assertEquals(View.VISIBLE, g.getAdapter().getView(0, null, g).findViewById(R.id.showPic).getVisibility());
		assertEquals(View.GONE, g.getAdapter().getView(1, null, g).findViewById(R.id.showPic).getVisibility());

		// the large photo
		ImageView avatar = (ImageView) p.findViewById(R.id.image);
		// The avatar must have loaded before the click opens the large photo.
		idleUntil(() -> avatar.getDrawable() != null);
		avatar.performClick();
		Intent big = started(ShowPoto.class);
		assertEquals(server.user(uid).getString("large_photo"), big.getStringExtra("imageUrl"));
		ShowPoto show = open(ShowPoto.class, big);
		assertEquals(show.getString(R.string.touxiang), text(show, R.id.tvTitle));
		idleUntil(() -> ((ImageView) show.findViewById(R.id.image)).getDrawable() != null);

		// the photo pager, opened on the tapped photo (already cached: fileExist)
		hostLocalActivities();
		g.performItemClick(null, 1, 1);
		Intent pi = started(myPotoAct.class);
		// The tapped position is passed on, and the title shows it counted from 1, as 2/2.
		assertEquals(1, pi.getIntExtra("position", -1));
		myPotoAct pager = open(myPotoAct.class, pi);
		assertEquals("2/2", text(pager, R.id.tvTitletwo));
		// Page 1 is the tapped photo; it is already cached, so its image loads from the stored
		// file.
		ImageView page = (ImageView) pager.listViews.get(1).findViewById(R.id.image);
		idleUntil(() -> page.getDrawable() != null);
		assertEquals("照片", ((TextView) pager.listViews.get(1).findViewById(R.id.tvTitle)).getText().toString());

		// Back on the profile page, the message and red packet buttons both carry her uid.
		click(p, R.id.btn_sendmes);
		Intent chat = started(ChatActivity.class);
		assertEquals(asList(uid, "小兰", uid + "@tanqo", "女"), asList(chat.getStringExtra("Uid"), chat.getStringExtra("name"),
				chat.getStringExtra("jid"), chat.getStringExtra("sex")));
		click(p, R.id.btn_sendred);
		assertEquals(uid, started(SendRedPacketAct.class).getStringExtra("uid"));
	}

	@Test
	public void myOwnProfileFromTheMeTab() throws Exception {
		// height as the server keeps it after a profile edit ("cm" included)
		JSONObject me = person("阿明", "sex", "男", "goal", "约会", "birthday", birthday(33), "prov", "江苏", "city", "苏州", "height", "178cm",
				"weight", "70", "education", "硕士", "house", "有房", "car", "有车", "salary", "10000-20000元", "marital", "未婚", "camera", "1");
		// One real-time album photo and no avatar; "camera" "1" is stored with her fields.
		String uid = withPhotos(me, false, true);
		// signIn is used rather than logIn because withPhotos has already stored this user.
		MessageListActivity main = open(MessageListActivity.class, signIn(me.getString("mobile")));
		main.mMeLayout.findViewById(R.id.relatWriteinfor).performClick();
		Intent i = started(UserDetailsActivity.class);
		// key 1 marks the user's own profile, as opposed to someone else's.
		assertEquals(1, i.getIntExtra("key", 0));
		UserDetailsActivity p = open(UserDetailsActivity.class, i);
		shows(p, "阿明", "33岁", "男", "江苏苏州", "约会", "178cm", "70kg", "硕士", "有房", "有车", "10000-20000元", "未婚");
		// On the user's own profile the message and red packet buttons are hidden, but the
		// real-photo mark still shows.
		assertEquals(asList(View.GONE, View.GONE, View.VISIBLE), asList(p.findViewById(R.id.btn_sendmes).getVisibility(),
				p.findViewById(R.id.btn_sendred).getVisibility(), p.findViewById(R.id.imageRight).getVisibility()));
		Gallery g = (Gallery) p.findViewById(R.id.gallery);
		idleUntil(() -> g.getAdapter() != null && g.getAdapter().getCount() == 1);
		// urls is static, so it holds the gallery entries of the profile opened last.
		assertEquals(server.photosOf(uid).getJSONObject(0).getString("small_photo"), UserDetailsActivity.urls.get(0).get("small_photo"));
	}
}
