/*
 * Shows the signed-in user's friends as a list grouped by first letter, with a letter sidebar, a
 * floating letter overlay, round avatars and swipe actions. Each resume sends the stored
 * credentials to the native getFriendList. Native code answers every request through
 * PhoneListCallback, which turns the reply type into a message code for mPhoneListHandler. Code 0
 * rebuilds mFriend and the adapter, 1 opens friend details, 2 passes avatar downloads to the
 * download manager, and 3 reports a deletion. The adapter constructor fills alphaIndexer and
 * sections, which the letter sidebar listener reads to jump within the list.
 */
package com.app.tanqo;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.PixelFormat;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.app.TanQoApplication;
import com.app.tanqo.Adpter.downLoadManager;
import com.app.tanqo.entity.UserEntry;
import com.app.tanqo.nativejni.IJniPhoneListCallback;
import com.app.tanqo.tools.AnimUtils;
import com.app.tanqo.tools.Constant;
import com.app.tanqo.tools.PinyinUtils;
import com.app.tanqo.widget.MyLetterListView;
import com.app.tanqo.widget.MyLetterListView.OnTouchingLetterChangedListener;
import com.app.tanqo.widget.TanqoLoading;
import com.brarerex.swipegesture.ListViewSwipeGesture;
import com.brarerex.swipegesture.ListViewSwipeGesture.TouchCallbacks;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import net.sourceforge.pinyin4j.format.exception.BadHanyuPinyinOutputFormatCombination;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class PhoneListActivity extends MeActivity implements
		IJniPhoneListCallback {

	private static String TAG = "PhoneListActivity";
	private TextView overlay; // 对话框首字母textview
	private OverlayThread overlayThread; // 显示首字母对话框
	private MyLetterListView letterListView;
	/**
	 * A letter is only present if some row starts a group with it, so the sidebar listener ignores
	 * letters that have no friends.
	 */
	private HashMap<String, Integer> alphaIndexer;// 存放存在的汉语拼音首字母和与之对应的列表位置
	/**
	 * Sized to the list length and indexed by list position; only the first row of each group has
	 * a non-null entry, which is exactly the index that alphaIndexer stores.
	 */
	private String[] sections;// 存放存在的汉语拼音首字母
	private Handler handler;
	private ListView personList;// 好友列表的ListView
	/**
	 * Tracks avatar downloads: DownLoadPic registers an ImageView here and handler case 2 hands
	 * the native reply back through updateData.
	 */
	downLoadManager mPhonedownLoadManager = new downLoadManager();
	/**
	 * The same list instance is handed to the adapter, so clearing or removing items here changes
	 * what the adapter shows once it is notified.
	 */
	List<FriendItem> mFriend;

	/** Called when the activity is first created. */
	@Override
	public void onCreate(Bundle savedInstanceState) {

		super.onCreate(savedInstanceState);
		mFriend = new ArrayList<FriendItem>();
		// Builds the views and overlay before onResume starts the fetch, so personList exists when
		// the reply calls setAdapter.
		initPhoneList();
	}

	/**
	 * Sends {"User":{"password":…,"username":…}}; if a put fails, the partly built object is still
	 * sent.
	 */
	private void postGetFriend() {
		TanQoApplication app = (TanQoApplication) getApplication();
		UserEntry us = app.getmUserEntry();
		JSONObject param = new JSONObject();// 参数
		JSONObject value = new JSONObject();// 参数value
		try {
			param.put("password", us.getmPassword()); // 密码
			param = param.put("username", us.getmUserName()); // 用户名
			value.put("User", param);

		} catch (JSONException e) {
			e.printStackTrace();
		}
		getFriendList(value.toString(), this);// 获取好友列表
	}

	/**
	 * Refetches the list on every resume unless the application's force-exit flag is set.
	 */
	@Override
	protected void onResume() {
		super.onResume();
		TanQoApplication app = (TanQoApplication) getApplication();
		if (!app.getForceExit())
			postGetFriend();
	}

	/**
	 * Each pause calls the native PhoneListNotAcceptMes, balancing the fetch started on each
	 * resume.
	 */
	@Override
	protected void onPause() {
		super.onPause();
		PhoneListNotAcceptMes();
	}

	/**
	 * A new adapter is built for each fetched list so its constructor recomputes alphaIndexer and
	 * sections for the new sort order.
	 */
	private void setAdapter(List<FriendItem> list) {
		adapter = new ListAdapter(this, list);
		personList.setAdapter(adapter);
	}

	private void initOverlay() {// 用于显示首字母的对话框

		overlay = (TextView) LayoutInflater.from(this).inflate(
				R.layout.overlay, null);
		overlay.setVisibility(View.INVISIBLE);
		// The overlay sits in its own window that is neither touchable nor focusable, so touches
		// still reach the list and sidebar underneath.
		WindowManager.LayoutParams lp = new WindowManager.LayoutParams(
				WindowManager.LayoutParams.WRAP_CONTENT, WindowManager.LayoutParams.WRAP_CONTENT,
				WindowManager.LayoutParams.TYPE_APPLICATION,
				WindowManager.LayoutParams.FLAG_NOT_TOUCHABLE
						| WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE,
				PixelFormat.TRANSLUCENT);
		WindowManager windowManager = (WindowManager) getSystemService(Context.WINDOW_SERVICE);
		windowManager.addView(overlay, lp);
	}

	@Override
	protected void onDestroy() {
		// Pairs with addView in initOverlay; the window must be removed before the activity goes
		// away.
		WindowManager windowManager = (WindowManager) getSystemService(Context.WINDOW_SERVICE);
		windowManager.removeView(overlay);
		super.onDestroy();
	}

	private class LetterListViewListener implements
			OnTouchingLetterChangedListener {

		@Override
		public void onTouchingLetterChanged(final String s) {
			// alphaIndexer stays null until the first list reply arrives, so sidebar touches
			// before then do nothing.
			if (alphaIndexer != null && alphaIndexer.get(s) != null) {
				int position = alphaIndexer.get(s);
				personList.setSelection(position);
				overlay.setText(sections[position]);
				overlay.setVisibility(View.VISIBLE);
				// Cancelling the pending hide before reposting it makes a run of quick touches
				// keep the overlay up until 1.5 s after the last one.
				handler.removeCallbacks(overlayThread);
				// 延迟1.5秒后执行，让overlay为不可见
				handler.postDelayed(overlayThread, 1500);
			}

		}

	}

	// 设置overlay不可见
	private class OverlayThread implements Runnable {

		@Override
		public void run() {
			overlay.setVisibility(View.GONE);
		}

	}

	/**
	 * Only the first non-blank character counts: "tom" gives "T", "3abc" gives "#", and null or
	 * blank input gives "#".
	 */
	private String getAlpha(String str) {
		String sortStr = "";

		if (str == null) {
			return "#";
		}

		if (str.trim().length() == 0) {
			return "#";
		}

		// 取首字符，字母转大写，其余归为"#"
		char pre = str.trim().substring(0, 1).charAt(0);
		Pattern pat = Pattern.compile("^[A-Za-z]+$");
		Matcher mat = pat.matcher(new StringBuilder().append(pre).toString());
		if (mat.matches()) {
			sortStr = new StringBuilder().append(pre).toString().toUpperCase();
		} else {
			sortStr = "#";
		}
		return sortStr;
	}

	private void initPhoneList() {
		personList = (ListView) mPhoneListLayout.findViewById(R.id.list_view);
		letterListView = (MyLetterListView) mPhoneListLayout
				.findViewById(R.id.MyLetterListView01);
		letterListView
				.setOnTouchingLetterChangedListener(new LetterListViewListener());

		// Setting the touch listener
		ListViewSwipeGesture touchListener = new ListViewSwipeGesture(
				personList, swipeListenerTwo, this,0);
		touchListener.SwipeType = ListViewSwipeGesture.Dismiss;
		personList.setOnTouchListener(touchListener);
		// The handler and overlayThread must exist before any sidebar touch, because the listener
		// posts overlayThread on this handler.
		handler = new Handler();
		overlayThread = new OverlayThread();
		initOverlay();

	}

	// 左滑点击事件
	TouchCallbacks swipeListenerTwo = new TouchCallbacks() {

		@Override
		public void FullSwipeListView(int position) {
			Toast.makeText(getApplicationContext(), "Action_2",
					Toast.LENGTH_SHORT).show();
		}

		@Override
		public void HalfSwipeListView(int position) {
			Toast.makeText(getApplicationContext(), "Action_1",
					Toast.LENGTH_SHORT).show();
		}

		@Override
		public void LoadDataForScroll(int count) {
		}

		/**
		 * 右滑点击事件
		 */
		@Override
		public void onDismiss(ListView listView, int[] reverseSortedPositions) {
			Toast.makeText(getApplicationContext(), "Delete",
					Toast.LENGTH_SHORT).show();

			for (int position : reverseSortedPositions) {
			}
		}

		/**
		 * 左滑点击事件中的list item 详情跳转
		 */
		@Override
		public void OnClickListView(int position) {
			// position indexes mFriend, which is the adapter's own list. The reply comes back
			// typed jni_PhoneListUserDetails, is mapped to message 1, and ends in DetailMessage.
			JSONObject param = new JSONObject();// 参数
			try {
				param.put("uid", mFriend.get(position).mUid);
			} catch (JSONException e) {
				e.printStackTrace();
			}
			Log.d(TAG, "param-" + param);// 测试
			PhoneListUserDetails(param.toString(),
					PhoneListActivity.this);// 获取好友详情
		}

		/**
		 * 非右滑点击事件
		 */
		@Override
		public void onDismisstwo(int position) {
			// The delete request is sent first and the row is removed locally at once, whatever
			// the server answers; the outcome only shows as a toast in handler case 3.
			DeleteFriend(mFriend.get(position).mFid);//删除朋友
			mFriend.remove(position);
			adapter.setData(mFriend);
		}
	};

	/**
	 * Message 1 carries a two-item list [ImageView, Bitmap] in that order, as built by
	 * ImageRunnable, and the bitmap is rounded before it is shown.
	 */
	Handler mHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			switch (msg.what) {
			case 1:
				List<Object> object = (List<Object>) msg.obj;
				Bitmap bt = (Bitmap) object.get(1);
				ImageView view = (ImageView) object.get(0);
				view.setImageBitmap(AnimUtils.toRoundBitmap(bt));
				break;
			default:
				break;
			}
		}
	};

	/**
	 * Its constructor writes the activity's alphaIndexer and sections. For keys A, A, B it gives
	 * alphaIndexer {A:0, B:2} and sections [A, null, B].
	 */
	private class ListAdapter extends BaseAdapter {
		boolean isShow = false;
		private LayoutInflater inflater;
		private List<FriendItem> list;
		TextView saveText;

		public ListAdapter(Context context, List<FriendItem> list) {
			inflater = LayoutInflater.from(context);
			this.list = list;
			alphaIndexer = new HashMap<String, Integer>();
			sections = new String[list.size()];
			for (int i = 0; i < list.size(); i++) {
				// 当前汉语拼音首字母
				String currentStr = getAlpha(list.get(i).mKey);
				// 上一个汉语拼音首字母，如果不存在为“ ”
				String previousStr = (i - 1) >= 0 ? getAlpha(list.get(i - 1).mKey)
						: " ";
				if (!previousStr.equals(currentStr)) {
					String name = getAlpha(list.get(i).mKey);
					// If rows with the same letter are not adjacent, the later group's position
					// overwrites the earlier one.
					alphaIndexer.put(name, i);
					sections[i] = name;

				}
			}
		}

		@Override
		public int getCount() {
			return this.list.size();
		}

		@Override
		public Object getItem(int position) {
			return list.get(position);
		}

		/**
		 * Only swaps the list and redraws; alphaIndexer and sections keep the values computed in
		 * the constructor.
		 */
		public void setData(List<FriendItem> list) {
			this.list = list;
			notifyDataSetChanged();
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			// Recycled rows reuse the ViewHolder stored in the view's tag, so every field below
			// must be set on every call or a row shows stale data from the one it replaced.
			ViewHolder holder = null;
			if (convertView == null) {
				convertView = inflater.inflate(R.layout.phone_list_item, null);
				holder = new ViewHolder();
				holder.alpha = (TextView) convertView.findViewById(R.id.alpha);
				holder.name = (TextView) convertView.findViewById(R.id.name);
				holder.sex = (TextView) convertView.findViewById(R.id.sex);
				holder.year = (TextView) convertView.findViewById(R.id.year);
				holder.line = convertView.findViewById(R.id.line);
				holder.prov = (TextView) convertView.findViewById(R.id.prov);
				holder.city = (TextView) convertView.findViewById(R.id.city);
				holder.cBox = (TextView) convertView.findViewById(R.id.cBox);
				holder.image_view = (ImageView) convertView.findViewById(R.id.image_view);
				convertView.setTag(holder);
			} else {
				holder = (ViewHolder) convertView.getTag();
			}
			FriendItem cv = list.get(position);
			holder.name.setText(cv.mNickname);
			holder.sex.setText(cv.mSex);
			// Only the exact value "男" gets the blue colour; every other sex value, including an
			// empty one, gets red.
			if (cv.mSex.equals("男")) {
				holder.sex.setTextColor(Color.parseColor("#9ee0eb"));
				holder.year.setTextColor(Color.parseColor("#9ee0eb"));
			} else {
				holder.sex.setTextColor(Color.parseColor("#ff0000"));
				holder.year.setTextColor(Color.parseColor("#ff0000"));
			}

			holder.year.setText(AnimUtils.getAge(cv.mBirthday, "yyyy-MM-dd")
					+ "岁");
			holder.prov.setText(cv.mProv);
			holder.city.setText(cv.mCity);

			
			//头像显示
			if(cv.mSmall_photo!=null&&!cv.mSmall_photo.equals("")){
				String localPath = fileExist(cv.mSmall_photo);
				if (localPath == null) {
					// The default avatar is set as the background so it shows until the downloaded
					// bitmap is set as the image; a recycled row's previous avatar is cleared first.
					holder.image_view.setImageBitmap(null);
					if (cv.mSex.equals(getApplication().getString(
							R.string.Female)))// 女图片下载失败时默认应显示在图片位置的资源
						holder.image_view
								.setBackgroundResource(R.drawable.woman_72);
					else
						// 男
						holder.image_view
								.setBackgroundResource(R.drawable.man_72);
					// The ImageView is registered with the download manager, which fills it in
					// when handler case 2 delivers the reply.
					DownLoadPic(cv.mSmall_photo, holder.image_view);
				} else {
					byte[] data = null;
					try {
						// If reading the file fails, data stays null and the view keeps whatever
						// image it already had.
						data = Constant.getByteFromFile(localPath);
					} catch (Exception e) {
						e.printStackTrace();
					}
					if (data != null) {
						Bitmap bitmap = BitmapFactory.decodeByteArray(data, 0, data.length);
						holder.image_view.setImageBitmap(AnimUtils.toRoundBitmap(bitmap));// 图像圆角
					}
				}
				
			}
			else 
			{
				// With no photo name, the image is cleared so a recycled row does not keep an old
				// avatar, and the default for the sex shows as the background.
				holder.image_view.setImageBitmap(null);
				if (cv.mSex.equals(getApplication().getString(
						R.string.Female)))
					holder.image_view
							.setBackgroundResource(R.drawable.woman_72);
				else
					// 男
					holder.image_view
							.setBackgroundResource(R.drawable.man_72);
			}

			// A header shows when this row's letter differs from the row above. Rows A, A, B give
			// header "A", then a divider line, then header "B".
			String currentStr = getAlpha(list.get(position).mKey);
			String previousStr = (position - 1) >= 0 ? getAlpha(list.get(
					position - 1).mKey) : " ";

			if (!previousStr.equals(currentStr)) {
				holder.alpha.setVisibility(View.VISIBLE);
				holder.alpha.setText(currentStr);
				holder.line.setVisibility(View.GONE);
			} else {
				holder.alpha.setVisibility(View.GONE);
				holder.line.setVisibility(View.VISIBLE);
			}

			return convertView;
		}

		private class ViewHolder {
			TextView alpha;
			TextView name;
			TextView sex;
			TextView city;
			TextView year;
			TextView prov;
			View line;
			TextView cBox;
			ImageView image_view;
		}
	}

	/**
	 * Sends the details request only if showLoadingDialog returns true; handler case 1 dismisses
	 * that dialog once the reply is handled.
	 */
	public void PhoneOnClickListView(int position) {
		if (TanqoLoading.showLoadingDialog(PhoneListActivity.this)) {
			JSONObject param = new JSONObject();// 参数
			try {
				param.put("uid", mFriend.get(position).mUid);
			} catch (JSONException e) {
				e.printStackTrace();
			}
			Log.d(TAG, "param-" + param);// 测试
			PhoneListUserDetails(param.toString(), PhoneListActivity.this);// 获取好友详情
		}
	}

	/**
	 * Removes the row only locally; unlike onDismisstwo, no delete request is sent.
	 */
	public void PhoneonDismisstwo(int position) {
		mFriend.remove(position);
		adapter.setData(mFriend);
	}

	private ListAdapter adapter;

	/**
	 * Native replies are posted to mPhoneListHandler so that parsing and UI work run on that
	 * handler's thread. Any type not matched below keeps id 0, so the friend-list reply is handled
	 * by case 0.
	 */
	@Override
	public void PhoneListCallback(int ret, String data, int size, String type) {
		Log.d(TAG, "PhoneListCallback-" + "ret:" + ret + "-data:" + data
				+ "-size:" + size + "-type:" + type);
		int id = 0;
		if (type.equals("jni_friendDelete"))
			id = 3;
		else if (type.equals("jni_PhoneListUserDetails"))
			id = 1;
		else if (type.equals("jni_downloaPic"))
			id = 2;
		Message msg = new Message();
		msg.what = id;
		msg.obj = data;
		mPhoneListHandler.sendMessage(msg);
	}

	/**
	 * 点击好友详情解析json
	 * 
	 * @param data
	 */
	private void DetailMessage(String data) {
		// When the code is "ok", the "result" string is passed to UserDetailsActivity under
		// "json". When it is "error", the error field is parsed as JSON and its "mobile" array is
		// joined by newlines, so ["a","b"] shows "a\nb". A reply that does not parse, or has no
		// code, shows the DataError tip.
		JSONObject json = null;
		String ret = null;
		try {
			json = new JSONObject(data);
			ret = json.getString("code");
		} catch (JSONException e) {
			e.printStackTrace();
		}
		if (ret == null)
			Constant.ShowTipDialog(PhoneListActivity.this,
					getString(R.string.DataError));// 服务器返回错误
		else {
			if (ret.equals("ok")) {
				String result = "";
				try {
					result = json.getString("result");
				} catch (JSONException e) {
					e.printStackTrace();
				}
				Intent intent = new Intent(PhoneListActivity.this,
						UserDetailsActivity.class);
				Bundle bundle = new Bundle();
				bundle.putString("json", result);
				intent.putExtras(bundle);
				startActivity(intent);
			} else if (ret.equals("error")) {
				if (json != null) {
					String error = null;
					JSONObject jerror = null;
					String items = null;
					JSONArray jArray = null;
					int length = 0;
					try {
						error = json.getString("error");
						jerror = new JSONObject(error);
						jArray = jerror.getJSONArray("mobile");
						length = jArray.length();
						for (int i = 0; i < length; i++) {
							items = items == null ? jArray.getString(i)
									: items + jArray.getString(i);
							if ((i + 1) < length)// 最后一个后面不加"\n"
								items += "\n";
						}
						if (items != null)
							Constant.ShowTipDialog(PhoneListActivity.this, items);
					} catch (JSONException e) {
						e.printStackTrace();
					}
				}
			}
		}

	}

	/**
	 * 手机列表回调解析json
	 * 
	 * @param data
	 */
	private void PhonelistCallbackMessage(String data) {

		// mFriend is cleared only after a "result" array is found, so a bad reply leaves the
		// current list as it is.
		JSONObject jobject = null;
		String jcode = null;
		try {
			jobject = new JSONObject(data);
			jcode = jobject.getString("code");
		} catch (JSONException e) {
			e.printStackTrace();
		}
		if (jcode != null && jcode.equals("ok")) {
			// 内容解析
			JSONArray jresult = null;
			try {
				jresult = jobject.getJSONArray("result");
			} catch (JSONException e) {
				e.printStackTrace();
			}
			if (jresult != null) {
				try {
					int length = jresult.length();
					mFriend.clear();
					for (int i = 0; i < length; i++) {
						JSONObject jdata = (JSONObject) jresult.get(i);
						String uid = jdata.getString("uid");
						String nickname = jdata.getString("nickname");
						// Each row's key is the upper-cased first character of the nickname's
						// first pinyin; the sort and the letter grouping both rely on it.
						char[] key = null;
						try {
							key = PinyinUtils.getFirstHanyuPinyin(nickname)
									.toCharArray();
						} catch (BadHanyuPinyinOutputFormatCombination e) {
							e.printStackTrace();
						}
						String sex = jdata.getString("sex");
						String goal = jdata.getString("goal");
						String birthday = jdata.getString("birthday");
						String prov = jdata.getString("prov");
						String city = jdata.getString("city");
						String small_photo = jdata.getString("small_photo");
						String large_photo = jdata.getString("large_photo");
						String fid = jdata.getString("fid");

						// 获得首字母
						char first = Character.toUpperCase(key[0]);
						Log.d(TAG, "first:" + first);
						mFriend.add(new FriendItem(String.valueOf(first), uid,
								nickname, sex, goal, birthday, prov, city,
								small_photo, large_photo, fid));
					}

				} catch (JSONException e) {
					e.printStackTrace();
				}
				ComparatorMsg comparator = new ComparatorMsg();
				Collections.sort(mFriend, comparator); // 按首字母排序
				setAdapter(mFriend);// 填充手机列表
			}
		}
	}

	/**
	 * Compares the raw key strings, so non-letter keys sort by their own character code rather
	 * than together as "#".
	 */
	private class ComparatorMsg implements Comparator {

		public int compare(Object obj0, Object obj1) {
			FriendItem user0 = (FriendItem) obj0;
			FriendItem user1 = (FriendItem) obj1;
			// 比较key这个属性值
			return user0.mKey.compareTo(user1.mKey);

		}
	}

	/**
	 * Holds one parsed row. mKey is the sort and group key, and mFid is the id that DeleteFriend
	 * sends.
	 */
	private class FriendItem {
		FriendItem(String k, String u, String n, String s, String g, String b,
				String p, String c, String small, String l, String f) {
			mKey = k;
			mUid = u;
			mNickname = n;
			mSex = s;
			mGoal = g;
			mBirthday = b;
			mProv = p;
			mCity = c;
			mSmall_photo = small;
			mLarge_photo = l;
			mFid = f;
		}

		String mKey;
		String mUid;
		String mNickname;
		String mSex;
		String mGoal;
		String mBirthday;
		String mProv;
		String mCity;
		String mSmall_photo;
		String mLarge_photo;
		String mFid;
	}

	/**
	 * Each request method takes the activity as its callback, and the reply returns through
	 * PhoneListCallback with a type string.
	 */
	private native boolean getFriendList(String param, Object callback);

	private native boolean PhoneListUserDetails(String param, Object callback);

	private native boolean PhoneListNotAcceptMes();

	private native boolean friendDelete(String param, Object callback);

	private native boolean downloaPic(String param, Object callback);

	/**
	 * getView treats a null result as "not stored locally" and otherwise reads the returned path.
	 */
	private native String fileExist(String fileName);

	/**
	 * Sends {"fid":…}; the reply is typed jni_friendDelete and is reported in handler case 3.
	 */
	private void DeleteFriend(String fid) {
		JSONObject param = new JSONObject();// 参数
		try {
			param.put("fid", fid);
		} catch (JSONException e) {
			e.printStackTrace();
		}
		Log.d(TAG, "param-" + param);
		friendDelete(param.toString(), this);
	}

	/**
	 * 下载图片
	 * 
	 * @param file
	 * @param image
	 */
	public void DownLoadPic(String file, ImageView image) {
		// addDownLoad returns the URL to fetch or null; on null no native request is made. The
		// request itself is a one-element JSON array holding the URL.
		String url = null;
		url = mPhonedownLoadManager.addDownLoad(file, image);
		if (url != null) {
			JSONArray jarray = new JSONArray();
			try {
				jarray.put(0, url);
				downloaPic(jarray.toString(), this);
			} catch (JSONException e) {
				e.printStackTrace();
			}
		}
	}

	Handler mPhoneListHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			String data = null;
			// Codes come from PhoneListCallback: 0 is the friend list, 1 is details, 2 is a
			// picture download, and 3 is a deletion.
			switch (msg.what) {
			case 0:
				data = (String) msg.obj;
				PhonelistCallbackMessage(data);
				break;
			case 1:
				data = (String) msg.obj;
				DetailMessage(data);
				TanqoLoading.dismissDialog();
				break;
			case 2:
				data = (String) msg.obj;
				mPhonedownLoadManager.updateData(data, true);
				break;
			case 3:
				data = (String) msg.obj;
				String jcode = null;
				try {
					jcode = new JSONObject(data).getString("code");
				} catch (JSONException e) {
					e.printStackTrace();
				}
				// Only a reply whose code is "ok" counts as success; a parse failure or any other
				// code shows the failure toast.
				if (jcode != null && jcode.equals("ok")) {
					Toast.makeText(PhoneListActivity.this, "删除成功",
							Toast.LENGTH_SHORT).show();
				} else {
					Toast.makeText(PhoneListActivity.this, "删除失败",
							Toast.LENGTH_SHORT).show();
				}			
				break;
			default:
				break;
			}
		}
	};

	/**
	 * 图像下载线程
	 * 
	 */
	class ImageRunnable implements Runnable {
		/**
		 * Fetches the image bytes on whichever thread runs it and decodes them there. Only the
		 * finished bitmap is sent to mHandler to display, in the [ImageView, Bitmap] order that
		 * mHandler reads.
		 */
		private ImageView mImage = null;
		private String imageurl = null;

		ImageRunnable(String url, ImageView image) {
			imageurl = url;
			mImage = image;
			Log.d(TAG, "ImageRunnable-imageurl:" + imageurl + ",mImage:"
					+ mImage);
		}

		@Override
		public void run() {

			byte[] data = null;
			try {
				data = Constant.getImage(imageurl);
			} catch (Exception e) {
				e.printStackTrace();
			}
			// Nothing is posted when the fetch throws or returns null, so the view keeps its
			// current image.
			if (data != null) {
				Bitmap bitmap = BitmapFactory.decodeByteArray(data, 0,
						data.length);
				List<Object> obj = new ArrayList<Object>();
				obj.add(mImage);
				obj.add(bitmap);
				Message msg = new Message();
				msg.what = 1;
				msg.obj = obj;
				mHandler.sendMessage(msg); // 交给主线程显示图片
			}
		}
	}
}
