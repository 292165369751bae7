/*
 * Takes a new password typed twice and checks that both entries are filled, at least six
 * characters long and equal. It then shows a loading dialog and sends mType plus a JSON body
 * holding the phone number from the launching Intent to the native VerifiFun, with this activity
 * as the callback. The native reply arrives in JniCallback, which closes the dialog and posts the
 * text to mHandler, where CallbackMessage reads it. An "ok" result opens WriteInformationAct with
 * the phone number and the typed password; an "error" result shows the joined "mobile" messages.
 */
package com.app.tanqo;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import com.app.TanQoApplication;
import com.app.tanqo.nativejni.IJniRegister;
import com.app.tanqo.tools.Constant;
import com.app.tanqo.widget.TanqoLoading;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class SetPassword extends Activity implements IJniRegister {
	private EditText mPwd1;
	private EditText mPwd2;
	private TextView titel;
	/**
	 * Stays -1 when the Intent has no extras; with extras but no "type" key, Bundle.getInt gives
	 * 0.
	 */
	private int mType = -1;
	/**
	 * Phone number from the "data" extra; it is sent as "mobile" and forwarded as "phone".
	 */
	private String mData = null;
	// handler
	Handler mHandler = new Handler() {
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			switch (msg.what) {
			case 0:
				String data = (String) msg.obj;
				CallbackMessage(data);
				break;
			}
		}
	};
	private final String TAG = "SetPassword";

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.setpassword);
		Intent intent = getIntent();
		if (intent != null)
		{
			Bundle bundle = intent.getExtras();
			if (bundle != null) {
				mType = bundle.getInt("type");
				mData = bundle.getString("data");

			}
		}

		TanQoApplication app = ((TanQoApplication) getApplication());
		app.pushActivity(this);

		Button land = (Button) findViewById(R.id.btn_login);
		mPwd1 = (EditText) findViewById(R.id.et_pwd1);
		mPwd2 = (EditText) findViewById(R.id.et_pwd2);

		((TextView) findViewById(R.id.tvTitle))
				.setText(getString(R.string.Setpassword));

		titel = (TextView) findViewById(R.id.titel);
		findViewById(R.id.btBack).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});
		getIntent().getIntExtra("key", 0);

		land.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View arg0) {
				String pwd1 = mPwd1.getText().toString();
				String pwd2 = mPwd2.getText().toString();
				// Empty entries do nothing, and the length test comes before the match test, so
				// "abc12" typed twice shows the length message rather than the mismatch one.
				if (TextUtils.isEmpty(pwd1) || TextUtils.isEmpty(pwd2)) {

				} else if (pwd1.length() < 6 || pwd2.length() < 6) {
					titel.setVisibility(View.VISIBLE);
					titel.setTextColor(Color.RED);
					titel.setText(R.string.Passwordlengthnotless);
				} else if (!pwd1.equals(pwd2)) {
					titel.setVisibility(View.VISIBLE);
					titel.setTextColor(Color.RED);
					titel.setText(R.string.twopasswordsnotmatch);
				} else {
					TanqoLoading.showLoadingDialog(SetPassword.this);

					JSONObject param = new JSONObject();
					JSONObject value = new JSONObject();

					try {
						// JSONObject.put returns the same object, so data is param and value
						// becomes {"User":{"mobile":mData}}; the password is not part of this
						// request.
						JSONObject data = param.put("mobile", mData);

						value.put("User", data);

					} catch (JSONException e) {
						e.printStackTrace();
					}
					Log.d(TAG, "JSONObject-" + value);
					VerifiFun(mType, value.toString(), SetPassword.this);
				}
			}
		});

	}

	private void CallbackMessage(String data) {

		JSONObject json = null;
		String result = null;
		try {
			json = new JSONObject(data);

			result = json.getString("result");

		} catch (JSONException e) {
			e.printStackTrace();
		}
		// A missing "result" key or unparseable text leaves result null, which shows the DataError
		// tip.
		if (result == null) {

			Constant.ShowTipDialog(this, this.getString(R.string.DataError));

		} else {

			if (result.equals("ok")) {

				Intent intent = new Intent(this, WriteInformationAct.class);
				intent.putExtra("phone", mData);
				// The password is read from the field when the reply arrives, not when the request
				// was sent.
				intent.putExtra("psd", mPwd1.getText().toString());
				startActivity(intent);

			} else if (result.equals("error")) {

				if (json != null) {
					try {
						result = json.getString("error");

						// The "error" value is JSON text parsed a second time; its "mobile"
						// messages are joined with newlines, so ["a","b"] gives "a\nb", and an
						// empty array leaves tip null and shows nothing.
						JSONObject errors = new JSONObject(result);

						JSONArray jArray = errors.getJSONArray("mobile");
						String tip = null;
						int arlen = jArray.length();
						for (int i = 0; i < arlen;) {
							tip = (tip == null ? "" : tip) + jArray.getString(i);
							if (++i < arlen)
								tip += "\n";
						}
						if (tip != null)
							Constant.ShowTipDialog(this, tip);

					} catch (JSONException e) {
						e.printStackTrace();
					}
				}

			}
		}

	}

	public native boolean VerifiFun(int type, String data, Object callback);

	public native boolean NotAcceptMes();

	public void onPause() {
		super.onPause();
		NotAcceptMes();

	}

	@Override
	public void JniCallback(int ret, String data, int size, String callback) {
		// Closes the dialog opened on submit; ret and size are only logged.
		TanqoLoading.dismissDialog();
		Log.d(TAG, "JniCallback-ret:" + ret + "-data:" + data + "-size:" + size);
		Message message = new Message();
		message.what = 0;
		message.obj = data;
		mHandler.sendMessage(message);
	}

	@Override
	public void finish() {
		super.finish();
		this.overridePendingTransition(R.anim.slide_left_in,
				R.anim.slide_right_out);
	}

}
