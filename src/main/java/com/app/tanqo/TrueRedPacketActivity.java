/*
 * Shows one person's profile from the JSON passed in the "json" extra, fetches their round avatar
 * on a plain thread and asks native code for their photo list. Native replies arrive in
 * JniCallback and are posted to mHandler, so all UI work runs on the main thread. The photo-list
 * reply replaces the static urls list and rebuilds the gallery. Each gallery selection starts a
 * one-second debounce thread that queues thumbnail addresses into url; myHandlertwo then starts a
 * LoadImageTask for each address, and each task fills imagesCache and asks for an adapter refresh.
 * The two buttons send the gid to native gift calls, and their replies open a TanqoAlertDialog
 * whose update closes the activity.
 */
package com.app.tanqo;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.Gallery;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.app.TanQoApplication;
import com.app.gallerySync.Files;
import com.app.gallerySync.ImageAdapterTwo;
import com.app.gallerySynclast.Net;
import com.app.tanqo.dialog.TanqoAlertDialog;
import com.app.tanqo.myPhoto.myPotoActtwo;
import com.app.tanqo.nativejni.IJniRegister;
import com.app.tanqo.tools.AnimUtils;
import com.app.tanqo.tools.Constant;
import com.app.tanqo.tools.ParserParm;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class TrueRedPacketActivity extends Activity implements IJniRegister,
		TanqoAlertDialog.updateListener, AdapterView.OnItemClickListener {
	private String mUid;
	private boolean mIsParty = false;
	private String mJsonData;
	private String imageurl = null;
	String name = null;
	String jid = null;
	String largePoto = null;
	String mobile = "13000000000";
	// filled by the image tasks' threads, read by the gallery on the UI thread
	public static Map<String, Bitmap> imagesCache = Collections.synchronizedMap(new HashMap<String, Bitmap>());
	/**
	 * Static list of photo entries, each a map read through its "small_photo" key. It is replaced
	 * as a whole when a photo-list reply arrives, and it is read by the adapter and by the
	 * debounce threads.
	 */
	public static List<Map<String, String>> urls = new ArrayList<Map<String, String>>();
	TanQoApplication app;
	ImageView left;
	ImageView right;
	Button search, btn_sendred;
	private static String TAG = "UserDetailsActivity";
	private Gallery images_ga;
	public ImageAdapterTwo imageAdapter;

	/**
	 * Last selected gallery position. It is written on the UI thread and read again by the
	 * debounce thread after its sleep.
	 */
	private int num = 0;
	/**
	 * Thumbnail addresses waiting to be loaded, always used while holding its own lock. Debounce
	 * threads append to it, and myHandlertwo case 1 drains it and then clears it.
	 */
	List<String> url = new ArrayList<String>();

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.packet);

		search = (Button) findViewById(R.id.btn_sendmes);
		app = (TanQoApplication) getApplication();
		left = (ImageView) findViewById(R.id.left);
		right = (ImageView) findViewById(R.id.right);
		ImageView imageRight = (ImageView) findViewById(R.id.imageRight);

		search.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View arg0) {
				JSONObject param = new JSONObject();
				try {
					param.put("gid", jid);
					// The native reply comes back as type "jni_giftSuccess" and is handled by
					// giftSuccessCallback.
					giftSuccess(param.toString(), TrueRedPacketActivity.this);
				} catch (JSONException e) {
					e.printStackTrace();
				}

			}
		});

		btn_sendred = (Button) findViewById(R.id.btn_sendred);
		btn_sendred.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View arg0) {
				JSONObject param = new JSONObject();
				try {
					param.put("gid", jid);
					// The native reply comes back as type "jni_giftRecall" and is handled by
					// giftRefuseCallback.
					giftRecall(param.toString(), TrueRedPacketActivity.this);
				} catch (JSONException e) {
					e.printStackTrace();
				}

			}
		});

		findViewById(R.id.image).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// The viewer opens only when large_photo was parsed and is non-empty.
				if (largePoto != null && !largePoto.equals("")) {
					Intent i = new Intent(TrueRedPacketActivity.this,
							ShowPoto.class);
					i.putExtra("imageUrl", largePoto);
					startActivity(i);
				}

			}
		});
		findViewById(R.id.btBack).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});

		Intent intent = getIntent();
		if (intent != null) {
			Bundle bundle = intent.getExtras();
			if (bundle != null) {
				mJsonData = bundle.getString("json");
				mIsParty = bundle.getBoolean("Party");
			}
		}

		String sex = null, city = null;
		int age = 0;

		try {
			search.setVisibility(View.VISIBLE);
			btn_sendred.setVisibility(View.VISIBLE);
			// A single JSONException stops the whole chain, so every field after the missing one
			// keeps its earlier value. For example, a profile without "salary" leaves mobile at
			// "13000000000", birthday unread, age 0 and jid null. The discarded getString calls
			// still throw when their key is absent, so they act as presence checks.
			JSONObject tmpjson = new JSONObject(mJsonData);
			JSONObject resultjson = tmpjson.getJSONObject("result");
			JSONObject json = resultjson.getJSONObject("userinfo");
			// the real-photo mark follows the camera flag of the person shown
			imageRight.setVisibility("1".equals(json.optString("camera")) ? View.VISIBLE : View.GONE);
			mUid = json.getString("uid");
			name = json.getString("nickname");
			imageurl = json.getString("small_photo");
			sex = json.getString("sex");
			city = json.getString("prov");
			city = city + json.getString("city");
			json.getString("goal");
			json.getString("height");
			json.getString("weight");
			json.getString("education");
			json.getString("house");
			json.getString("car");
			json.getString("salary");
			json.getString("marital");
			mobile = json.getString("mobile");
			// 获取Birthday年龄
			String birthday = json.getString("birthday");
			age = AnimUtils.getAge(birthday, "yy-MM-dd");
			jid = resultjson.getString("gid");
			largePoto = json.getString("large_photo");
			Log.i("qianmo2", "json==" + json);

		} catch (JSONException e) {
			e.printStackTrace();
		}
		JSONObject param = new JSONObject();
		try {
			// If parsing failed before "uid", mUid is null, and JSONObject.put with a null value
			// removes the key instead of storing it.
			param.put("uid", mUid);
		} catch (JSONException e) {
			e.printStackTrace();
		}
		// Passes this as the callback object. The reply reaches JniCallback as "jni_PhotoList",
		// then goes through mHandler case 2 to init.
		PhotoList(param.toString(), this);
		TextView title = (TextView) findViewById(R.id.tvTitle);
		title.setText(name);

		Log.d(TAG, "imageurl=" + imageurl);
		ImageView view = (ImageView) findViewById(R.id.image);
		// sex stays null when the profile above lacks a field
		if (getString(R.string.Female).equals(sex)) {
			view.setBackgroundResource(R.drawable.woman_72);
		} else {
			view.setBackgroundResource(R.drawable.man_72);
		}
		// Downloads the avatar off the main thread. The decoded bitmap returns through mHandler
		// case 1, which rounds it and sets it on the image view.
		Thread thread = new Thread(runnable);
		thread.start();

		TextView age1 = (TextView) findViewById(R.id.tvAge);
		age1.setText(age + "岁");

		TextView man = (TextView) findViewById(R.id.man);
		man.setText(sex);

		TextView tcity = (TextView) findViewById(R.id.city);
		tcity.setText(city);

	}

	@Override
	public void onItemClick(AdapterView<?> arg0, View arg1, int arg2, long arg3) {
		// Opens the photo screen at the tapped position, using request code 10.
		Log.i("GOLF", "第" + arg2 + "个被点击了");
		Intent intent;
		intent = new Intent(TrueRedPacketActivity.this, myPotoActtwo.class);
		intent.putExtra("position", arg2);
		startActivityForResult(intent, 10);
	}

	/**
	 * Builds the gallery over the current urls. A launcher-icon bitmap is cached under
	 * "background_non_load", and the arrows are shown only when there is at least one photo; in
	 * that case a first thumbnail load is started for position num.
	 */
	private void init() {
		final Bitmap image = BitmapFactory.decodeResource(getResources(),
				R.drawable.ic_launcher);
		imagesCache.put("background_non_load", image);
		images_ga = (Gallery) findViewById(R.id.gallery);
		if (urls.size() > 0) {
			left.setVisibility(View.VISIBLE);
			right.setVisibility(View.VISIBLE);
			GalleryWhetherStop();
		} else {
			left.setVisibility(View.GONE);
			right.setVisibility(View.GONE);
		}

		imageAdapter = new ImageAdapterTwo(urls, this);
		images_ga.setAdapter(imageAdapter);
		images_ga.setOnItemClickListener(this);

		// The first selection starts near the middle. With three or more photos it selects index
		// 2, with exactly two it selects index 1, and otherwise it keeps the default of 0.
		if (urls.size() > 2) {
			images_ga.setSelection(2);
		} else if (urls.size() == 2) {
			images_ga.setSelection(1);
		}
		images_ga.setClipToPadding(true);
		images_ga.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
			@Override
			public void onItemSelected(AdapterView<?> arg0, View arg1,
					int arg2, long arg3) {
				num = arg2;
				Log.i("mahua", "ItemSelected==" + arg2);
				GalleryWhetherStop();
				Log.i("qianmo2", "urlscoun==" + urls.size()
						+ "---imagesCacheCount===" + imagesCache.size());
			}

			@Override
			public void onNothingSelected(AdapterView<?> arg0) {

			}
		});
	}

	/**
	 * Debounces loading. The thread saves num, sleeps one second and continues only if num is
	 * unchanged. It then queues the selected thumbnail plus its existing neighbours; for example,
	 * with five photos and num 4 it queues positions 4 and 3 only.
	 */
	private void GalleryWhetherStop() {
		Runnable run = new Runnable() {
			@Override
			public void run() {

				try {

					int index = num;
					Thread.sleep(1000);
					// only load when the selection has stayed the same for a second
					if (index == num) {
						synchronized (url) {
							url.add(urls.get(num).get("small_photo"));
							if (num != 0 && urls.get(num - 1) != null) {
								url.add(urls.get(num - 1).get("small_photo"));
							}
							if (num != urls.size() - 1
									&& urls.get(num + 1) != null) {
								url.add(urls.get(num + 1).get("small_photo"));
							}
						}
						// Loading is handed to myHandlertwo because AsyncTask must be started from
						// the main thread.
						Message m = new Message();
						m.what = 1;
						myHandlertwo.sendMessage(m);
						Log.i("qianmo", "url==" + url);
					}
				} catch (Exception e) {
					e.printStackTrace();

				}

			}
		};
		Thread th = new Thread(run);
		th.start();
	}

	@Override
	protected void onPause() {
		super.onPause();
		// Calls the native NotAcceptMes whenever the activity pauses.
		NotAcceptMes();
	}

	/* 异步刷新imageAdapter */
	private Handler myHandlertwo = new Handler() {
		// Case 0 refreshes the adapter after a thumbnail lands in imagesCache. Case 1 starts one
		// LoadImageTask per queued address and then empties the queue, so the next debounce batch
		// starts fresh.
		public void handleMessage(android.os.Message msg) {
			try {

				switch (msg.what) {
				case 0:
					imageAdapter.notifyDataSetChanged();
					Log.i("qianmo2", "开始刷新了");
					break;
				case 1:
					synchronized (url) {
						for (int i = 0; i < url.size(); i++) {
							LoadImageTask task = new LoadImageTask();
							// 异步加载
							task.execute(new String[] { url.get(i) });
							Log.i("mahua", url.get(i));
						}
						url.clear();
					}
				}
				super.handleMessage(msg);
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	};

	/* 下载处理获取头像 */
	Runnable runnable = new Runnable() {
		byte[] data = null;

		public void run() {

			try {
				data = Constant.getImage(imageurl);
			} catch (Exception e) {
				e.printStackTrace();
			}

			// The bitmap is posted only when bytes were fetched; a failed fetch leaves the default
			// image and background unchanged.
			if (data != null) {
				Bitmap bt = BitmapFactory.decodeByteArray(data, 0, data.length);
				mHandler.obtainMessage(1, bt).sendToTarget();
			}

		}
	};
	/**
	 * Receives the codes set in JniCallback: 2 is a photo list, 6 is a gift recall and 7 is a gift
	 * success. Code 1 is the avatar bitmap from runnable, and code 0 is routed to CallbackMessage.
	 */
	Handler mHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			switch (msg.what) {
			case 0:
				CallbackMessage((String) msg.obj);
				break;
			case 1:
				Bitmap bt = (Bitmap) msg.obj;
				ImageView view = (ImageView) findViewById(R.id.image);
				view.setImageBitmap(AnimUtils.toRoundBitmap(bt));
				break;
			case 2:
				try {
					// The static list is swapped for the parsed one before init builds a new
					// adapter over it.
					urls = ParserParm.parserNearbyPosition(msg.obj.toString());
					Log.i("qianmo2", "urls==" + urls);
					init();
				} catch (JSONException e) {
					e.printStackTrace();
				}
				break;
			case 7:
				giftSuccessCallback((String) msg.obj);
				break;

			case 6:
				giftRefuseCallback((String) msg.obj);
				break;

			default:
				break;
			}
		}

	};

	/**
	 * These native calls answer asynchronously through JniCallback, and each reply names its call
	 * in the type string.
	 */
	private native boolean PhotoList(String url, Object dect);

	private native boolean giftRecall(String data, Object object);

	private native boolean giftSuccess(String data, Object object);

	private native boolean NotAcceptMes();

	@Override
	public void JniCallback(int ret, String data, int size, String type) {
		Log.i("qianmo2", "JniCallback" + "-ret:" + ret + "-data:" + data
				+ "-size:" + size + "-type:" + type);
		// The type string picks the mHandler code, and data is passed through unchanged. Any other
		// type is ignored.
		if (type.equals("jni_PhotoList")) {
			Message msg = new Message();
			msg.what = 2;
			msg.obj = data;
			mHandler.sendMessage(msg);
			Log.i("qianmo2", "type==" + type);
		} else if (type.equals("jni_giftRecall")) {
			Message msg = new Message();
			msg.what = 6;
			msg.obj = data;
			mHandler.sendMessage(msg);
		} else if (type.equals("jni_giftSuccess")) {
			Message msg = new Message();
			msg.what = 7;
			msg.obj = data;
			mHandler.sendMessage(msg);
		}
	}

	/**
	 * When code is "ok", the dialog opens in mode 0 for a party and in mode 2 otherwise, with
	 * mobile passed along. Any other code shows the result's status entries in a toast.
	 */
	void giftRefuseCallback(String data) {
		JSONObject jdata;
		if (data == null) {
			Constant.ShowTipDialog(TrueRedPacketActivity.this,
					this.getString(R.string.DataError));
		} else {
			try {
				jdata = new JSONObject(data);
				String code = jdata.getString("code");
				if (code == null) {
					Constant.ShowTipDialog(TrueRedPacketActivity.this,
							this.getString(R.string.DataError));
				} else if (code.equals("ok")) {
					TanqoAlertDialog dialog = new TanqoAlertDialog("", "", "",
							this);
					dialog.setUpdateListener(this);
					if (mIsParty) {
						dialog.showMessage(0, mobile);
					} else {
						dialog.showMessage(2, mobile);
					}

				} else {
					JSONObject result = jdata.getJSONObject("result");
					JSONArray status = result.getJSONArray("status");
					String tip = "";
					for (int i = 0; i < status.length(); i++) {
						// Entries are joined with no separator, so ["a","b"] becomes "ab".
						tip += status.get(i).toString();
					}
					Toast.makeText(this, "拒收失败，" + tip,
							Toast.LENGTH_SHORT).show();
				}
			} catch (JSONException e) {
				e.printStackTrace();
			}
		}
	}

	/**
	 * When code is "ok", the dialog opens in mode 1 with mobile; any other code shows a fixed
	 * failure toast.
	 */
	void giftSuccessCallback(String data) {
		JSONObject jdata;
		if (data == null) {
			Constant.ShowTipDialog(TrueRedPacketActivity.this,
					this.getString(R.string.DataError));
		} else {
			try {
				jdata = new JSONObject(data);
				String code = jdata.getString("code");
				if (code == null) {
					Constant.ShowTipDialog(TrueRedPacketActivity.this,
							this.getString(R.string.DataError));
				} else if (code.equals("ok")) {
					TanqoAlertDialog dialog = new TanqoAlertDialog("", "", "",
							this);
					dialog.setUpdateListener(this);
					dialog.showMessage(1, mobile);
				} else {
					Toast.makeText(this, "验证照片失败",
							Toast.LENGTH_SHORT).show();
				}

			} catch (JSONException e) {
				e.printStackTrace();
			}
		}
	}

	/**
	 * When code is "ok", the "result" text is handed to SearchResultActivity as the "json" extra.
	 * When code is "error", the "error" field is parsed as JSON text and its "mobile" array is
	 * shown as one tip dialog.
	 */
	private void CallbackMessage(String data) {
		JSONObject json = null;
		String ret = null;
		try {
			json = new JSONObject(data);
			ret = json.getString("code");
		} catch (JSONException e) {
			e.printStackTrace();
		}

		if (ret == null) {
			Constant.ShowTipDialog(TrueRedPacketActivity.this,
					this.getString(R.string.DataError));
		} else if (ret.equals("ok")) {
			String result = "";
			try {
				result = json.getString("result");
			} catch (JSONException e) {
				e.printStackTrace();
			}
			Intent intent = new Intent(this, SearchResultActivity.class);
			Bundle bundle = new Bundle();
			bundle.putString("json", result);
			intent.putExtras(bundle);
			startActivity(intent);
		} else if (ret.equals("error")) {
			String tip = null;
			if (json != null) {
				try {
					String error = json.getString("error");
					JSONArray jArray = new JSONObject(error)
							.getJSONArray("mobile");
					int length = jArray.length();
					int i = 0;
					// The loop joins entries with newlines but adds none after the last one, so
					// ["x","y"] becomes "x\ny". An empty array leaves tip null, and no dialog is
					// shown.
					while (i < length) {
						tip = (tip == null ? "" : tip) + jArray.getString(i);
						i++;
						if (i < length) {
							tip += "\n";
						}
					}
					if (tip != null) {
						Constant.ShowTipDialog(TrueRedPacketActivity.this, tip);
					}
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}
		}
	}

	/**
	 * Loads one thumbnail by address. It reads the file store when Files.compare reports a saved
	 * copy; otherwise it downloads the bytes and saves them. Either way it caches the bitmap under
	 * the address and posts code 0 so the adapter redraws.
	 */
	class LoadImageTask extends AsyncTask<String, Void, Bitmap> {

		@Override
		protected void onCancelled() {
			super.onCancelled();
		}

		@Override
		protected void onPostExecute(Bitmap result) {
			super.onPostExecute(result);
		}

		@Override
		protected Bitmap doInBackground(String... params) {

			// load thumb images
			Bitmap bitmap = null;
			try {
				String url = params[0];
				boolean isExists = Files.compare(url);

				if (!isExists) {
					Net net = new Net();
					byte[] data = net.downloadResource(
							TrueRedPacketActivity.this, url);
					bitmap = BitmapFactory.decodeByteArray(data, 0, data.length);
					imagesCache.put(url, bitmap);
					Files.saveImage(url, data);

				} else {
					byte[] data = Files.readImage(url);
					bitmap = BitmapFactory.decodeByteArray(data, 0, data.length);
					imagesCache.put(url, bitmap);

				}
				/* 发Message通知UI Thread更新UI */
				Message m = new Message();
				// Code 0 tells myHandlertwo to call notifyDataSetChanged.
				m.what = 0;
				myHandlertwo.sendMessage(m);
			} catch (Exception e) {
				e.printStackTrace();
			}
			return bitmap;

		}
	}

	/**
	 * Any update from the dialog closes this screen, whatever key and phone it carries.
	 */
	@Override
	public void trueUpdate(int key, String phone) {
		finish();
	}

}
