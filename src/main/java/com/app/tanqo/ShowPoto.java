/*
 * Shows one image whose URL arrives as the "imageUrl" extra. The native fileExist gives either a
 * local path, whose bytes are decoded and shown, or null, in which case the URL is queued in
 * mdownLoadManager with the ImageView and requested through the native downloadPic. Download
 * replies come back through JniCallback as message 3, which mHandler passes to
 * mdownLoadManager.updateData. A receiver registered for "LoadImageByPosition_<position>" lets
 * later broadcasts swap in a new URL or clear the image. Large_url holds the URL last requested
 * and is shared by onCreate, the receiver and runnable.
 */
package com.app.tanqo;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.app.tanqo.Adpter.downLoadManager;
import com.app.tanqo.nativejni.IJniRegister;
import com.app.tanqo.tools.Constant;

import org.json.JSONArray;
import org.json.JSONException;

public class ShowPoto extends Activity implements IJniRegister {

	private EditText mPwd1;
	private TextView textID;
	ImageView view;
	Bitmap bt;
	/**
	 * Gets each URL and its target view in DownLoadPic, and the reply text in mHandler's case 3.
	 */
	private downLoadManager mdownLoadManager = new downLoadManager();
	/**
	 * The action embeds position, so only the viewer for that position reacts. "Destroy" clears,
	 * frees bt and unregisters (onDestroy unregisters otherwise); "Recyle" clears and frees but
	 * keeps listening; any other value loads as a new image.
	 */
	BroadcastReceiver mBroadcastReceiver = new BroadcastReceiver() {
		public void onReceive(Context context, Intent intent) {
			if (("LoadImageByPosition_" + position).equals(intent.getAction())) {
				System.out.println("Large_url=" + intent.getStringExtra("Large_url")+"---LoadImageByPosition_" + position);
				Large_url = intent.getStringExtra("Large_url");
				if(Large_url.equals("Destroy")){
					view.setImageBitmap(null);
					if(bt!=null&&!bt.isRecycled()){
						bt.recycle();
						bt = null;
						}
					unregisterReceiver(mBroadcastReceiver);
					mBroadcastReceiver = null;
				}else if("Recyle".equals(Large_url)){
					view.setImageBitmap(null);
					if(bt!=null&&!bt.isRecycled()){
						bt.recycle();
						bt = null;
						}
							
				} else {
					byte[] datas = null;
					// Same local-or-download path as in onCreate.
					String path = fileExist(Large_url);
					if (path == null) {
						DownLoadPic(Large_url, view);
					} else {
						try {
							datas = Constant.getByteFromFile(path);				
						} catch (Exception e) {
							e.printStackTrace();
						}

						if (datas != null) {
							Bitmap bitmap = BitmapFactory.decodeByteArray(
									datas, 0, datas.length);
							view.setImageBitmap(bitmap);
						}
					}
				
				}
			}
		};
	};
	/**
	 * Fetches Large_url through Constant.getImage, decodes it with inSampleSize 3, and posts the
	 * bitmap to mHandler as message 1; a failed fetch posts nothing.
	 */
	Runnable runnable = new Runnable() {
		public void run() {
			byte[] datas = null;
			try {
				System.out.println("Constant.getImage Large_url="+Large_url);
				datas = Constant.getImage(Large_url);
			} catch (Exception e) {
				e.printStackTrace();
			}

			if (datas != null) {
				BitmapFactory.Options opts = new BitmapFactory.Options();
				opts.inSampleSize = 3;
				Bitmap bitmap = BitmapFactory.decodeByteArray(datas, 0,
						datas.length,opts);
				mHandler.obtainMessage(1, bitmap).sendToTarget();			
			}
		}

	};
	Handler mHandler = new Handler() {
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			switch (msg.what) {
			case 1:
				// Recycles the previous bitmap before keeping the new one in bt, so the receiver
				// can free it later.
				if (bt != null && !bt.isRecycled()) {
					bt.recycle();
				}
				bt = (Bitmap) msg.obj;
				view.setImageBitmap(bt);
				break;
			// Download reply: recycles bt, then passes the reply text to mdownLoadManager.
			case 3:
				if (bt != null && !bt.isRecycled()) {
					bt.recycle();
				}
				
			String data = (String) msg.obj;
			mdownLoadManager.updateData(data, false);
				 break;
			}
		}
	};
	int position;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.showpoto);

		mPwd1 = (EditText) findViewById(R.id.et_pwd1);
		// "key" 2 selects R.string.zhaopian as title; any other value, or none, selects
		// R.string.touxiang.
		if (getIntent().getIntExtra("key", 0) == 2) {
			((TextView) findViewById(R.id.tvTitle))
					.setText(getString(R.string.zhaopian));
		} else {
			((TextView) findViewById(R.id.tvTitle))
					.setText(getString(R.string.touxiang));
		}
		view = (ImageView) findViewById(R.id.image);
		textID = (TextView) findViewById(R.id.textID);
		// With no "imageUrl" extra nothing is loaded until a broadcast supplies a URL.
		Large_url = getIntent().getStringExtra("imageUrl");
		if (Large_url!= null) {
			byte[] data = null;
			String path = fileExist(Large_url);
			if (path == null) {
				DownLoadPic(Large_url, view);
			} else {
				try {

					data = Constant.getByteFromFile(path);

				} catch (Exception e) {
					e.printStackTrace();
				}

				if (data != null) {
					Bitmap bitmap = BitmapFactory.decodeByteArray(data, 0,
							data.length);
					view.setImageBitmap(bitmap);
				}
			}

		}

		findViewById(R.id.btBack).setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				finish();
			}
		});
		IntentFilter filter = new IntentFilter();
		// Without a "position" extra the action is LoadImageByPosition_0.
		position=getIntent().getIntExtra("position", 0);
		System.out.println("registerReceiver LoadImageByPosition_"+position);
		filter.addAction("LoadImageByPosition_"+position);
		// On Android 13 and later the receiver is registered as not exported, so only broadcasts
		// sent within this app reach it.
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
			registerReceiver(mBroadcastReceiver, filter,
					Context.RECEIVER_NOT_EXPORTED);
		} else {
			registerReceiver(mBroadcastReceiver, filter);
		}

	}

	@Override
	protected void onDestroy() {
		// Closed before a "Destroy" broadcast arrived: the receiver is still registered.
		if (mBroadcastReceiver != null) {
			unregisterReceiver(mBroadcastReceiver);
		}
		super.onDestroy();
	}

	/**
	 * Returns a local path for the URL, or null, which onCreate and the receiver treat as not
	 * cached.
	 */
	public native String fileExist(String path);

	public void DownLoadPic(String file, ImageView image) {
		String urlserver = null;

		// A null from addDownLoad skips the native request; otherwise the returned string is sent
		// as a one-element array, such as ["<url>"].
		urlserver = mdownLoadManager.addDownLoad(file, image);
		if (urlserver != null) {
			JSONArray jarray = new JSONArray();
			try {
				jarray.put(0, urlserver);
				downloadPic(jarray.toString(), this);

			} catch (JSONException e) {
				e.printStackTrace();
			}

		}
	}

	String Large_url = null;

	@Override
	public void JniCallback(int ret, String data, int size, String callback) {
		Message msg = new Message();
		// Only "downloadPic" callbacks get what 3; any other leaves what 0, which mHandler has no
		// case for.
		if (callback.equals("downloadPic")) {
			msg.what = 3;
		}
			msg.obj = data;
			mHandler.sendMessage(msg);

	}

	private native boolean downloadPic(String json, Object callback);

}
