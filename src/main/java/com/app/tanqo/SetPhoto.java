/*
 * Lets the user pick an avatar either from TakePhotoAct, which returns a file path as "pathName",
 * or from the gallery, whose pick is handed to AnimUtils.startPhotoZoom with cacheHeadPath as the
 * output file. Each accepted result stores the image path in fileUrl, sets mrealphoto and turns
 * the completion button blue. Completing sends one JSON record to the native uploadImage with this
 * activity as callback. JniCallback turns the reply into message 0 or 1 for mHandler, which closes
 * the loading dialog and either moves on to WelcomeTwo or shows a failure toast. Skipping goes to
 * WelcomeTwo without uploading.
 */
package com.app.tanqo;

import android.app.Activity;
import android.content.Intent;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.provider.MediaStore;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.app.TanQoApplication;
import com.app.tanqo.nativejni.IJniRegister;
import com.app.tanqo.tools.AnimUtils;
import com.app.tanqo.tools.Constant;
import com.app.tanqo.widget.TanqoLoading;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class SetPhoto extends Activity implements IJniRegister {

	private EditText mPwd1;
	private Button btn_true;
	private TextView textID;
	private final static String TAG = "SetPhoto";
	/**
	 * Fixed file on external storage; the PHOTORESOULT branch shows and uploads the image at this
	 * path.
	 */
	public static final String cacheHeadPath = Environment
			.getExternalStorageDirectory().getPath() + "/tanqo/123456789.png";
	public static final int PHOTOZOOM = 2; // 相册
	public static final int PHOTORESOULT = 3;// 结果
	public static final String IMAGE_UNSPECIFIED = "image/*";

	ImageView photo;
	/**
	 * Request code for TakePhotoAct; its result carries the file path in "pathName".
	 */
	public final static int resqestcode = 7;
	/**
	 * Null until onActivityResult accepts an image; the completion listener refuses to upload
	 * while it is null.
	 */
	private String fileUrl = null;
	/**
	 * Sent as "realphoto": "1" for a TakePhotoAct image, "0" for the cached gallery image.
	 */
	private String mrealphoto = "0";

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.set_photo);
		btn_true = (Button) findViewById(R.id.btn_true);
		mPwd1 = (EditText) findViewById(R.id.et_pwd1);
		((TextView) findViewById(R.id.tvTitle))
				.setText(getString(R.string.setphoto_set));
		textID = (TextView) findViewById(R.id.textID);
		TextView skip = (TextView) findViewById(R.id.btDel);
		skip.setVisibility(View.VISIBLE);
		skip.setText(R.string.tiaoguo);
		photo = (ImageView) findViewById(R.id.photo);
		// Grey until a picture is accepted, when onActivityResult switches it to the blue
		// selector.
		btn_true.setBackgroundColor(Color.parseColor("#808080"));
		btn_true.setClickable(false);
		TanQoApplication app = ((TanQoApplication) getApplication());
		app.pushActivity(this);
		// 跳过
		skip.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				Intent i = new Intent(SetPhoto.this, WelcomeTwo.class);
				startActivity(i);
				finish();
			}
		});
		// 完成
		findViewById(R.id.btn_true).setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				if (fileUrl == null) {
					Toast.makeText(SetPhoto.this, "未设置头像", Toast.LENGTH_SHORT).show();
				} else {
					// mHandler closes this dialog for both the success reply and the failure
					// reply.
					TanqoLoading.showLoadingDialog(SetPhoto.this);
					UploadAvatar();

				}
			}
		});

		// 拍照
		findViewById(R.id.takePoto).setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				Intent i = new Intent(SetPhoto.this, TakePhotoAct.class);
				startActivityForResult(i, resqestcode);
			}
		});

		findViewById(R.id.btBack).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});

		// 相册
		findViewById(R.id.xiangce).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent intent = new Intent(Intent.ACTION_PICK, null);
				intent.setDataAndType(MediaStore.Images.Media.EXTERNAL_CONTENT_URI,
								IMAGE_UNSPECIFIED);
				startActivityForResult(intent, PHOTOZOOM);
			}
		});

	}

	/**
	 * Builds [{"urlserver": SERVER_ADDRESS + PHOTO_AVATAR, "url": fileUrl, "realphoto":
	 * mrealphoto}]; after a camera shot the record carries realphoto "1".
	 */
	private void UploadAvatar() {
		JSONArray jarray = new JSONArray();
		JSONObject jsonjid = new JSONObject();

		try {
			jsonjid.put("urlserver", Constant.SERVER_ADDRESS
					+ Constant.PHOTO_AVATAR);
			jsonjid.put("url", fileUrl);
			jsonjid.put("realphoto", mrealphoto);

		} catch (JSONException e) {
			e.printStackTrace();
		}
		jarray.put(jsonjid);
		Log.d(TAG, "jarray = " + jarray);

		uploadImage(jarray.toString(), this);

	}

	@Override
	protected void onPause() {
		super.onPause();
		NotAcceptMes();
	}

	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Results with no data Intent leave the current choice unchanged.
		if (data != null) {
			if (requestCode == resqestcode) {
				fileUrl = data.getStringExtra("pathName");
				photo.setImageBitmap(AnimUtils.toRoundBitmap(BitmapFactory.decodeFile(fileUrl)));
				btn_true.setBackgroundResource(R.drawable.sty_myselector_blue2);
				btn_true.setClickable(true);
				mrealphoto = "1";
				Log.i("qianmo", "收到头像");
			}
		}

		if (data != null) {
			if (requestCode == PHOTOZOOM) {
				// The picked image's Uri and cacheHeadPath go to startPhotoZoom; nothing is shown
				// until a PHOTORESOULT result arrives.
				AnimUtils.startPhotoZoom(this, data.getData(), cacheHeadPath);
			}

			if (requestCode == PHOTORESOULT) {
				Bundle extras = data.getExtras();
				// Only a result carrying extras is accepted, and the image is then read back from
				// cacheHeadPath rather than from the Intent.
				if (extras != null) {

					photo.setImageBitmap(AnimUtils.toRoundBitmap(BitmapFactory.decodeFile(cacheHeadPath)));
					fileUrl = cacheHeadPath;
					mrealphoto = "0";
					btn_true.setBackgroundResource(R.drawable.sty_myselector_blue2);
					btn_true.setClickable(true);

				}

			}
		}
	}

	/**
	 * 0 after an "ok" upload reply: closes the loading dialog and replaces this screen with
	 * WelcomeTwo. 1 after any other reply: closes the loading dialog and stays.
	 */
	Handler mHandler = new Handler() {
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			switch (msg.what) {

			case 0:
				TanqoLoading.dismissDialog();
				Intent i = new Intent(SetPhoto.this, WelcomeTwo.class);
				startActivity(i);
				finish();
				break;

			case 1:
				TanqoLoading.dismissDialog();
				Toast.makeText(SetPhoto.this, "头像上传失败", Toast.LENGTH_SHORT).show();
				break;

			}
		}

	};

	@Override
	public void JniCallback(int ret, String data, int size, String callback) {
		Log.i("qianmo", "JniCallback- data:" + data + ",size:" + size
				+ ",callback:" + callback);
		try {
			JSONObject json = null;
			json = new JSONObject(data);
			// Any other result, or data that does not parse, posts 1.
			if (json.getString("result").equals("ok")) {
				mHandler.sendEmptyMessage(0);
			} else {
				mHandler.sendEmptyMessage(1);
			}
		} catch (JSONException e) {
			e.printStackTrace();
			mHandler.sendEmptyMessage(1);
		}

	}

	public native boolean NotAcceptMes();

	/**
	 * Receives the JSON array text; the reply comes back through JniCallback.
	 */
	private native boolean uploadImage(String urlserver, Object callback);
}
