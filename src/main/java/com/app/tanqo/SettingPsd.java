/*
 * Logs a user in by sending a non-empty username and password as JSON to the native Login, with
 * this activity as callback, behind a loading dialog. JniCallback posts the reply text to
 * mHandler, which closes the dialog and hands the text to CallbackMessage. A "code" of "ok" stores
 * a UserInfo built from the reply's uid and jid plus the typed credentials in the application,
 * then opens MessageListActivity. A "code" of "error" shows the joined "password" messages. A
 * second button opens ForgetPWActivity.
 */
package com.app.tanqo;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import com.app.TanQoApplication;
import com.app.UserInfo;
import com.app.tanqo.forgetPW.ForgetPWActivity;
import com.app.tanqo.nativejni.IJniRegister;
import com.app.tanqo.tools.Constant;
import com.app.tanqo.widget.TanqoLoading;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class SettingPsd extends Activity implements IJniRegister {
	private EditText mUserName;
	private EditText mPwd;

	Handler mHandler = new Handler() {
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			switch (msg.what) {
			case 0:
				TanqoLoading.dismissDialog();
				String data = (String) msg.obj;
				CallbackMessage(data);
				break;

			}
		}
	};

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// A custom title must be requested before setContentView, and its layout set with
		// setFeatureInt after it, as the following lines do.
		requestWindowFeature(Window.FEATURE_CUSTOM_TITLE);
		setContentView(R.layout.setting_psd);

		Button land = (Button) findViewById(R.id.btn_login);
		mUserName = (EditText) findViewById(R.id.et_username);
		mPwd = (EditText) findViewById(R.id.et_pwd);
		getWindow().setFeatureInt(Window.FEATURE_CUSTOM_TITLE,
				R.layout.chatting_title_bar);
		((TextView) findViewById(R.id.chatting_contact_name))
				.setText(R.string.Land);
		land.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View arg0) {
				String username = mUserName.getText().toString();
				String pwd = mPwd.getText().toString();
				// If either field is empty the click does nothing.
				if (username != null && username.length() > 0 && pwd != null
						&& pwd.length() > 0) {
					TanqoLoading.showLoadingDialog(SettingPsd.this);
					JSONObject param = new JSONObject();
					JSONObject value = new JSONObject();

					try {
						param.put("password", pwd);
						// put returns param itself, so value becomes
						// {"User":{"password":pwd,"username":username}}.
						JSONObject data = param.put("username", username);
						value.put("User", data);

					} catch (JSONException e) {
						e.printStackTrace();
					}

					TanqoLoading.showLoadingDialog(SettingPsd.this);
					Login(value.toString(), SettingPsd.this);
				}
			}
		});

		Button findPassword = (Button) findViewById(R.id.btn_login_regist);
		findPassword.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View arg0) {

				Intent intent = new Intent(SettingPsd.this,
						ForgetPWActivity.class);
				startActivity(intent);

			}
		});
		TanQoApplication app = ((TanQoApplication) getApplication());
		app.pushActivity(this);
		findViewById(R.id.btBack).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});
	}

	public native boolean Login(String username, Object callback);

	public native boolean NotAcceptMes();

	public void onPause() {
		super.onPause();
		NotAcceptMes();

	}

	@Override
	public void JniCallback(int ret, String data, int size, String type) {
		// ret, size and type are ignored; only the reply text is forwarded.
		Message msg = new Message();
		msg.what = 0;
		msg.obj = data;
		mHandler.sendMessage(msg);

	}

	private void CallbackMessage(String data) {
		JSONObject json = null;
		String result = null;
		try {
			json = new JSONObject(data);
			// Status is read from "code" and the payload from "result"; a missing "code" or
			// unparseable text shows the DataError tip.
			result = json.getString("code");
		} catch (JSONException e) {
			e.printStackTrace();
		}
		if (result == null) {

			Constant.ShowTipDialog(this, this.getString(R.string.DataError));

		} else {

			if (result.equals("ok")) {

				TanQoApplication app = (TanQoApplication) this.getApplication();
				try {
					result = json.getString("result");

					// "result" holds JSON text that is parsed again for uid and jid; the password
					// and username come from the fields at reply time.
					JSONObject user = new JSONObject(result);

					user.getString("uid");

					app.setMyUserInfo(new UserInfo(user.getString("uid"), user
							.getString("jid"), mPwd.getText().toString(), mUserName
							.getText().toString()));

				} catch (JSONException e) {
					e.printStackTrace();
				}
				// Reached even if reading the user failed, in which case no UserInfo is stored.
				Intent intent = new Intent(this, MessageListActivity.class);
				startActivity(intent);
			} else if (result.equals("error")) {
				if (json != null) {
					try {
						result = json.getString("result");

						JSONObject errors = new JSONObject(result);

						// Messages under "password" are joined with newlines, so ["short","wrong"]
						// gives "short\nwrong"; an empty array shows no dialog.
						JSONArray jArray = errors.getJSONArray("password");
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
			TanqoLoading.dismissDialog();
		}

	}

}
