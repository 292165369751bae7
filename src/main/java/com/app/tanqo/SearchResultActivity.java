/*
 * Shows a paged list of user search results that arrives as JSON, loads further pages on demand,
 * applies filters and opens a chosen user's details. Native methods do the requests and file
 * lookups and answer through JniCallback, which turns each reply into a Message for mHandler, so
 * parsing and view updates run on the main thread. initData appends parsed rows to mNearbyData,
 * which MyAdapter reads, while mTotalItemCount and mPrtCount decide whether getMore asks for
 * another page. onCreate must run initWidget, then InitAdapter, then initData, because each step
 * uses fields the previous one set.
 */
package com.app.tanqo;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.AbsListView.OnScrollListener;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.app.tanqo.Adpter.downLoadManager;
import com.app.tanqo.nativejni.IJniRegister;
import com.app.tanqo.tools.AnimUtils;
import com.app.tanqo.tools.Constant;
import com.app.tanqo.widget.TanqoLoading;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class SearchResultActivity extends Activity implements OnItemClickListener, IJniRegister {

	private static final String TAG = "NearByActivity";
	ListView lv;
	int size = 1;
	MyAdapter adapter;
	View footer;
	/**
	 * Total number of matches reported by the most recent page, overwritten on every page.
	 */
	int mTotalItemCount = 0;
	boolean flag = false;
	/**
	 * Running sum of the itemCount values of all pages loaded so far; getMore stops requesting
	 * once it reaches mTotalItemCount.
	 */
	int mPrtCount = 0;
	List<NearByData> mNearbyData;
	/**
	 * Tracks pending avatar downloads: addDownLoad registers an ImageView for a file, and
	 * updateData receives the finished download reported by the native callback.
	 */
	private downLoadManager mdownLoadManager = new downLoadManager();
	Thread currentThread;
	/**
	 * First page of results, handed over in the "json" extra.
	 */
	private String mJsonData;
	/**
	 * Request body re-sent with every page request; onActivityResult replaces it when a new filter
	 * is applied.
	 */
	private String mPostJson;
	/**
	 * Index of the last requested page; getMore increments it before each request.
	 */
	private int mPostPageIndex;
	/**
	 * Filter values that cause a field to be left out of the query built in onActivityResult.
	 */
	private static final String love = "约会婚恋";
	private static final String Unlimited = "不限";

	/**
	 * One result row as read from the "data" array; initData passes null for longitude and
	 * latitude.
	 */
	class NearByData {
		NearByData(String uid, String nickname, String sex, String prov, String city, String brithday,
				String small_photo, String large_photo, String longitude, String latitude) {
			mUid = uid;
			mNickname = nickname;
			mSex = sex;
			mProv = prov;
			mCity = city;
			mBrithday = brithday;
			mSmall_photo = small_photo;
			mLarge_photo = large_photo;
			mLongitude = longitude;
			mLatitude = latitude;
		}

		public String mUid;
		public String mNickname;
		public String mSex;
		public String mProv;
		public String mCity;
		public String mBrithday;
		public String mSmall_photo;
		public String mLarge_photo;
		public String mLongitude;
		public String mLatitude;
	}

	/**
	 * Waits two seconds, then removes the footer and refreshes the adapter on the UI thread.
	 */
	class DataLoadThread extends Thread {

		@Override
		public void run() {
			try {
				Thread.sleep(2000);

				SearchResultActivity.this.runOnUiThread(new Runnable() {

					@Override
					public void run() {
						lv.removeFooterView(footer);
						adapter.notifyDataSetChanged();

					}
				});
			} catch (InterruptedException e) {
				e.printStackTrace();
			}
		}
	}

	/**
	 * Expects msg.obj to be a two-element list holding the ImageView first and the decoded Bitmap
	 * second, as built by ImageRunnable, and shows the bitmap rounded.
	 */
	Handler mHandler2 = new Handler() {
		@SuppressWarnings("unchecked")
		public void handleMessage(android.os.Message msg) {
			super.handleMessage(msg);
			switch (msg.what) {
			case 1: {
				List<Object> object = (List<Object>) msg.obj;
				Bitmap bt = (Bitmap) object.get(1);
				ImageView view = (ImageView) object.get(0);

				view.setImageBitmap(AnimUtils.toRoundBitmap(bt));
			}
				break;
			default:
				break;
			}
		}
	};

	/**
	 * what values come from JniCallback: 1 is a page of results, 2 is a user-details reply, and 3
	 * is a finished avatar download.
	 */
	Handler mHandler = new Handler() {
		public void handleMessage(android.os.Message msg) {
			super.handleMessage(msg);
			switch (msg.what) {
			case 1: {
				String data = (String) msg.obj;
				MoreMessage(data);
			}
				break;
			case 2: {
				String data = (String) msg.obj;
				CallbackMessage(data);
				// Closes the loading dialog that onItemClick opened before requesting the details.
				TanqoLoading.dismissDialog();

			}
				break;
			case 3: {
				String data = (String) msg.obj;
				mdownLoadManager.updateData(data, true);
			}
				break;
			default:
				break;
			}
		}
	};

	/**
	 * Set by onActivityResult so that the next page parsed by initData replaces the current rows
	 * instead of adding to them.
	 */
	private boolean mIsResult = false;

	/**
	 * Fetches an image off the main thread and passes the bitmap to mHandler2, because views may
	 * only be changed on the UI thread. If the fetch fails, data stays null and the view is left
	 * as it was.
	 */
	class ImageRunnable implements Runnable {
		private ImageView mImage = null;
		private String imageurl = null;

		ImageRunnable(String url, ImageView image) {
			super();
			imageurl = url;
			mImage = image;
		}

		@Override
		public void run() {

			byte[] data = null;
			try {
				data = Constant.getImage(imageurl);
			} catch (Exception e) {
				e.printStackTrace();
			}
			if (data != null) {
				// 读取图片
				Bitmap bitmap = BitmapFactory.decodeByteArray(data, 0, data.length);

				List<Object> obj = new ArrayList<Object>();
				obj.add(mImage);
				obj.add(bitmap);
				Message msg = new Message();
				msg.what = 1;
				msg.obj = obj;
				mHandler2.sendMessage(msg);
			}
		}
	}

	private void initWidget() {
		lv = (ListView) findViewById(R.id.list);
		footer = getLayoutInflater().inflate(R.layout.sample_list_item, null);

		View btBacktwo = findViewById(R.id.btBacktwo);
		btBacktwo.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				SearchResultActivity.this.finish();
			}
		});

		// When scrolling stops with the last row visible, the next page is requested through
		// getMore.
		lv.setOnScrollListener(new OnScrollListener() {

			@Override
			public void onScrollStateChanged(AbsListView view, int scrollState) {
				switch (scrollState) {
				case SCROLL_STATE_FLING:
					break;
				case SCROLL_STATE_IDLE:
					if (lv.getLastVisiblePosition() == lv.getCount() - 1) {
						if (!footer.isShown()) {
							footer.setVisibility(View.VISIBLE);
							getMore();
							Log.i("qianmo", "Scroll to the listview bottom");
						}
					}
					lv.getFirstVisiblePosition();
					break;

				case SCROLL_STATE_TOUCH_SCROLL:

					break;

				}

			}

			@Override
			public void onScroll(AbsListView absListView, int firstVisibleItem, int visibleItemCount, int totalItemCount) {

				// flag becomes true only when the visible window ends at the last item while it
				// was false; any other call resets it, so repeated callbacks at the bottom
				// alternate it.
				if (firstVisibleItem + visibleItemCount == totalItemCount && flag == false) {
					flag = true;
				} else {
					flag = false;
				}
			}
		});
	}

	@SuppressLint("NewApi")
	private void initData(String str) {
		if (lv != null) {
			JSONObject json = null;
			JSONArray jArray = null;
			String totalItemCount = null;
			String pageSize = null;
			String itemCount = null;
			try {
				json = new JSONObject(str);
				totalItemCount = json.getString("totalItemCount");
				mTotalItemCount = Integer.valueOf(totalItemCount);
				pageSize = json.getString("pageSize");
				itemCount = json.getString("itemCount");
				mPrtCount += Integer.valueOf(itemCount);
				jArray = json.getJSONArray("data");
			} catch (JSONException e) {
				e.printStackTrace();
			}
			Log.d(TAG, "totalItemCount:" + mTotalItemCount + "-pageSize:" + pageSize + "-itemCount:" + mPrtCount);

			int count = 0;
			if (jArray != null) {
				count = jArray.length();
			}
			if (mNearbyData != null) {
				// A new filter's first page clears the old rows before the new ones are appended.
				if (mIsResult) {
					mNearbyData.clear();
				}
				for (int i = 0; i < count; i++) {
					try {
						JSONObject jitem = (JSONObject) jArray.get(i);
						String uid = jitem.getString("uid");
						String nickname = jitem.getString("nickname");
						String sex = jitem.getString("sex");
						String prov = jitem.getString("prov");
						String city = jitem.getString("city");
						String birthday = jitem.getString("birthday");
						String small_photo = jitem.getString("small_photo");
						String large_photo = jitem.getString("large_photo");
						String longitude = null;
						String latitude = null;

						appendData(new NearByData(uid, nickname, sex, prov, city, birthday, small_photo, large_photo,
								longitude, latitude));
					} catch (JSONException e) {
						e.printStackTrace();
					}
				}
			}
			// A filter that returns no rows still refreshes the list, so the cleared result is
			// shown as empty.
			if (count > 0 || mIsResult) {
				adapter.notifyDataSetChanged();
			}
			// Only the first page after a filter clears the list; later pages append.
			mIsResult = false;
		}

	}

	private void InitAdapter() {
		// mNearbyData must exist before initData runs, since initData adds rows only when the list
		// is non-null.
		mNearbyData = new ArrayList<NearByData>();
		adapter = new MyAdapter();

		// On older platform versions a footer can only be added before setAdapter. Adding and
		// removing it here makes the list wrap the adapter so the footer can be attached and
		// detached later.
		lv.addFooterView(footer, null, false);
		lv.setAdapter(adapter);
		lv.removeFooterView(footer);
		lv.setFooterDividersEnabled(false);
	}

	private void appendData(NearByData data) {
		mNearbyData.add(data);
	}

	class MyAdapter extends BaseAdapter {

		@Override
		public int getCount() {
			return mNearbyData.size();
		}

		@Override
		public Object getItem(int position) {
			Log.i(TAG, "position:" + position);
			return mNearbyData.get(position);
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		/**
		 * Reuses convertView when one is offered. Every field is set on each call so a recycled
		 * row never keeps the previous row's text.
		 */
		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			View view;
			if (convertView == null) {
				view = getLayoutInflater().inflate(R.layout.nearby_list_item, null);
			} else {
				view = convertView;
			}

			TextView name = (TextView) view.findViewById(R.id.tv_name);
			name.setText(mNearbyData.get(position).mNickname);

			TextView sex = (TextView) view.findViewById(R.id.tv_sex);
			sex.setText(mNearbyData.get(position).mSex);

			ImageView iv_icon = (ImageView) view.findViewById(R.id.iv_icon);

			TextView birthday = (TextView) view.findViewById(R.id.tv_birthday);
			// Age is computed from the stored birthday in yyyy-MM-dd form.
			birthday.setText("" + AnimUtils.getAge(mNearbyData.get(position).mBrithday, "yyyy-MM-dd"));

			// Rows whose sex equals "男" use a light blue color; all others use red.
			sex.setTextColor(mNearbyData.get(position).mSex.equals("男") ? Color.parseColor("#9ee0eb") : Color
					.parseColor("#ff0000"));
			birthday.setTextColor(mNearbyData.get(position).mSex.equals("男") ? Color.parseColor("#9ee0eb") : Color
					.parseColor("#ff0000"));
			TextView tv_prov = (TextView) view.findViewById(R.id.tv_prov);
			tv_prov.setText(mNearbyData.get(position).mProv);

			TextView tv_city = (TextView) view.findViewById(R.id.tv_city);
			tv_city.setText(mNearbyData.get(position).mCity);
			// With no photo name, the bitmap is cleared and a gender placeholder is shown as the
			// background, so a recycled view loses the old avatar.
			if (mNearbyData.get(position).mSmall_photo == null || mNearbyData.get(position).mSmall_photo.equals("")) {
				iv_icon.setImageBitmap(null);
				if (mNearbyData.get(position).mSex.equals(getApplication().getString(R.string.Female))) {
					iv_icon.setBackgroundResource(R.drawable.woman_72);
				} else {
					iv_icon.setBackgroundResource(R.drawable.man_72);
				}
			} else {
				// fileExist returns a local path when the photo is already on disk; null leads to
				// showing the placeholder and queuing a download.
				String localPath = fileExist(mNearbyData.get(position).mSmall_photo);
				if (localPath == null) {
					iv_icon.setImageBitmap(null);
					if (mNearbyData.get(position).mSex.equals(getApplication().getString(R.string.Female))) {
						iv_icon.setBackgroundResource(R.drawable.woman_72);
					} else {
						iv_icon.setBackgroundResource(R.drawable.man_72);
					}
					SearchResultActivity.this.DownLoadPic(mNearbyData.get(position).mSmall_photo, iv_icon);
				} else {
					byte[] data = null;
					try {
						data = Constant.getByteFromFile(localPath);
					} catch (Exception e) {
						e.printStackTrace();
					}
					if (data != null) {
						Bitmap bitmap = BitmapFactory.decodeByteArray(data, 0, data.length);
						iv_icon.setImageBitmap(AnimUtils.toRoundBitmap(bitmap));
					}
				}
			}
			return view;
		}

	}

	/**
	 * A request is sent only when addDownLoad returns a url; the native call receives it as a
	 * one-element JSON array, and completion arrives as a "downloadPic" callback.
	 */
	public void DownLoadPic(String file, ImageView image) {
		String url = mdownLoadManager.addDownLoad(file, image);
		if (url != null) {
			JSONArray jarray = new JSONArray();
			try {
				jarray.put(0, url);
				downloadPic(jarray.toString(), SearchResultActivity.this);
			} catch (JSONException e) {
				e.printStackTrace();
			}
		}
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		// The request goes out only when showLoadingDialog returns true. No header views are
		// attached, so the click position indexes mNearbyData directly.
		if (TanqoLoading.showLoadingDialog(SearchResultActivity.this)) {
			JSONObject param = new JSONObject();
			try {
				param.put("uid", mNearbyData.get(position).mUid);
			} catch (JSONException e) {
				e.printStackTrace();
			}
			Log.d(TAG, "param-" + param);
			UserDetails(param.toString(), SearchResultActivity.this, -1);
		}
	}

	@Override
	public void onPause() {
		super.onPause();
		NotAcceptMes();
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.nearby_layout);

		TextView tvTitle = (TextView) findViewById(R.id.tvTitletwo);
		tvTitle.setText(R.string.Search);

		// The filter button is hidden, but its listener opens ScreeningAct with request code 5,
		// which onActivityResult handles.
		ImageView imag = (ImageView) findViewById(R.id.btDeltwo);
		imag.setVisibility(View.GONE);
		imag.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				Intent i = new Intent(SearchResultActivity.this, ScreeningAct.class);
				i.putExtra("key", 3);
				SearchResultActivity.this.startActivityForResult(i, 5);
			}
		});

		Intent intent = getIntent();
		if (intent != null) {
			Bundle bundle = intent.getExtras();
			if (bundle != null) {
				mJsonData = bundle.getString("json");
				mPostPageIndex = bundle.getInt("PostPageIndex");
				mPostJson = bundle.getString("PostJson");
			}
		}

		initWidget();
		InitAdapter();
		initData(mJsonData);
		lv.setOnItemClickListener(SearchResultActivity.this);

		Button more = (Button) findViewById(R.id.nearby_more);
		more.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View arg0) {
				getMore();
			}

		});

	}

	/**
	 * Requests the next page, or shows a toast when the loaded count has reached the reported
	 * total. For example, with total 45 and 40 loaded, it asks for page mPostPageIndex + 1.
	 */
	private void getMore() {
		if (mTotalItemCount <= mPrtCount) {
			Toast.makeText(getApplicationContext(), getString(R.string.Nomoredata), Toast.LENGTH_SHORT).show();
		} else {
			mPostPageIndex++;
			More(mPostJson, mPostPageIndex, SearchResultActivity.this, -1);
		}
	}

	private native boolean downloadPic(String path, Object callback);

	public native String fileExist(String path);

	public native boolean More(String postjson, int pageIndex, Object callback, int location);

	public native boolean UserDetails(String path, Object callback, int location);

	public native boolean NotAcceptMes();

	/**
	 * May run on a thread other than the main one, so the reply is only wrapped in a Message for
	 * mHandler. An unknown type leaves what at 0, which mHandler ignores.
	 */
	@Override
	public void JniCallback(int ret, String data, int size, String type) {
		Log.i("qianmo2", "JniCallback-data:" + data + "-size:" + size + "-type:" + type);
		Message m = new Message();
		if (type.equals("jni_More")) {
			m.what = 1;
		} else if (type.equals("jni_UserDetails")) {
			m.what = 2;
		} else if (type.equals("downloadPic")) {
			m.what = 3;
		}
		m.obj = data;
		mHandler.sendMessage(m);
	}

	/**
	 * code "ok" sends the "result" string to initData. code "error" reads "error" as a JSON string
	 * whose "mobile" array is joined with newlines, so ["a","b"] becomes "a\nb". A missing code
	 * shows the DataError tip, and other codes are ignored.
	 */
	private void MoreMessage(String data) {
		JSONObject json = null;
		String ret = null;
		try {
			json = new JSONObject(data);
			ret = json.getString("code");
		} catch (JSONException e1) {
			e1.printStackTrace();
		}

		if (ret == null) {
			Constant.ShowTipDialog(SearchResultActivity.this, getString(R.string.DataError));
		} else if (ret.equals("ok")) {
			String result = "";

			try {
				result = json.getString("result");
			} catch (JSONException e) {
				e.printStackTrace();
			}

			initData(result);
			Toast.makeText(getApplicationContext(), getString(R.string.Datareturnsuccess), Toast.LENGTH_SHORT).show();
		} else if (ret.equals("error")) {
			if (json != null) {
				String error;
				try {
					error = json.getString("error");
					json = new JSONObject(error);
					JSONArray jArray = json.getJSONArray("mobile");
					int length = jArray.length();
					int i = 0;
					String tip = null;
					while (i < length) {
						String item = jArray.getString(i);
						tip = (tip == null) ? item : tip + item;
						i++;
						if (i < length) {
							tip += "\n";
						}
					}
					if (tip != null) {
						Constant.ShowTipDialog(SearchResultActivity.this, tip);
					}

				} catch (JSONException e) {
					e.printStackTrace();
				}
			}
		}
	}

	/**
	 * Same reply handling as MoreMessage, except that "ok" opens UserDetailsActivity with the
	 * result under the "json" extra.
	 */
	private void CallbackMessage(String data) {
		JSONObject json = null;
		String ret = null;
		try {
			json = new JSONObject(data);
			ret = json.getString("code");
		} catch (JSONException e1) {
			e1.printStackTrace();
		}

		if (ret == null) {
			Constant.ShowTipDialog(SearchResultActivity.this, getString(R.string.DataError));
		} else if (ret.equals("ok")) {
			String result = "";

			try {
				result = json.getString("result");
			} catch (JSONException e) {
				e.printStackTrace();
			}

			Intent i = new Intent(SearchResultActivity.this, UserDetailsActivity.class);
			Bundle b = new Bundle();
			b.putString("json", result);
			i.putExtras(b);
			startActivity(i);
		} else if (ret.equals("error")) {
			if (json != null) {
				String error;
				try {
					error = json.getString("error");
					json = new JSONObject(error);
					JSONArray jArray = json.getJSONArray("mobile");
					int length = jArray.length();
					int i = 0;
					String tip = null;
					while (i < length) {
						String item = jArray.getString(i);
						tip = (tip == null) ? item : tip + item;
						i++;
						if (i < length) {
							tip += "\n";
						}
					}
					if (tip != null) {
						Constant.ShowTipDialog(SearchResultActivity.this, tip);
					}
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}
		}
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent intent) {
		super.onActivityResult(requestCode, resultCode, intent);
		if (intent != null) {
			if (requestCode == 5) {
				mIsResult = true;
				JSONObject param = new JSONObject();

				JSONObject object = new JSONObject();
				try {
					if (!intent.getStringExtra("mGender").equals(Unlimited))
						param.put("sex", intent.getStringExtra("mGender"));
				} catch (JSONException e1) {
					e1.printStackTrace();
				}
				try {
					if (!intent.getStringExtra("mGoal").equals(Unlimited) & !intent.getStringExtra("mGoal").equals(love))
						param.put("goal", intent.getStringExtra("mGoal"));
				} catch (JSONException e1) {
					e1.printStackTrace();
				}
				try {
					if (!intent.getStringExtra("minAge").equals(Unlimited))
						param.put("ageMin", intent.getStringExtra("minAge"));
				} catch (JSONException e1) {
					e1.printStackTrace();
				}
				try {
					if (!intent.getStringExtra("maxAge").equals(Unlimited))
						param.put("ageMax", intent.getStringExtra("maxAge"));
				} catch (JSONException e1) {
					e1.printStackTrace();
				}

				try {
					object.put("User", param);
				} catch (JSONException e) {
					e.printStackTrace();
				}
				mPostJson = object.toString();
				// Resets paging so getMore passes its check: with total 1 and count 0 it requests
				// page 1 using the new body, and mIsResult makes that page replace the old rows.
				mPostPageIndex = 0;
				mTotalItemCount=1;
				mPrtCount=0;
				getMore();

			}
		}
	}

}
