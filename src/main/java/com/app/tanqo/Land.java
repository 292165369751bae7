/*
 * Login screen. When both fields are filled and the network is up, the login button sends
 * {"User":{"password","username"}} through the native Login call behind a loading dialog.
 * JniCallback forwards the reply to mHandler. On "ok", CallbackMessage builds a UserEntry from
 * every field of "result", stores it in TanQoApplication, saves the typed credentials through
 * SharedPreferenceUtils and opens MessageListActivity. On "error" it shows the password or
 * username messages. The other buttons close the screen or open ForgetPWActivity, and the activity
 * registers itself with the application's stack.
 */
package com.app.tanqo;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import com.app.TanQoApplication;
import com.app.tanqo.entity.UserEntry;
import com.app.tanqo.forgetPW.ForgetPWActivity;
import com.app.tanqo.nativejni.IJniRegister;
import com.app.tanqo.tools.AnimUtils;
import com.app.tanqo.tools.Constant;
import com.app.tanqo.tools.SharedPreferenceUtils;
import com.app.tanqo.widget.TanqoLoading;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class Land extends Activity implements IJniRegister{
	private static String TAG = "Land";
	private EditText mUserName;
	private EditText mPwd;
	/**
	 * Bound to the looper of the thread that constructs the activity. Message 0 carries the Login
	 * reply.
	 */
	Handler mHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			switch (msg.what) {
			case 0:
				final String data = (String) msg.obj;
				CallbackMessage(data);
				break;
			default:
				break;
			}
		}
	};
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.landscreen);
		TextView tvTitle = (TextView) findViewById( R.id.tvTitle);
		tvTitle.setText( getString(R.string.Land));
		Button land = (Button) findViewById(R.id.btn_login);
		mUserName = (EditText) findViewById(R.id.et_username);			
		mPwd = (EditText)findViewById(R.id.et_pwd);
		
		View leftButton = findViewById(R.id.btBack);
		leftButton.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				Land.this.finish();
			}
		});
		land.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View arg0) {
				String username = mUserName.getText().toString();
				String pwd = mPwd.getText().toString();
				// Both fields must be non-empty, and otherwise the tap is ignored without any
				// message.
				if(username != null && username.length() > 0 && pwd != null && pwd.length() > 0)
				{
					// The network is checked only after the fields pass. Without a connection a
					// toast appears and no dialog or request follows.
					if(!AnimUtils.isNetworkConnected(Land.this))
					{
						Toast.makeText(Land.this, "网络不可用", Toast.LENGTH_LONG).show();
					}
					else
					{
						JSONObject param = new JSONObject();
						JSONObject value = new JSONObject();
						try {
						
							param.put("password", pwd);
							
							param.put("username", username);
							
							value.put("User", param);
						} catch (JSONException e) {
							e.printStackTrace();
						}
						TanqoLoading.showLoadingDialog(Land.this);
						Login(value.toString(),Land.this);	
					}

				}
				
			}
		});
		Button findPassword = (Button)findViewById(R.id.btn_login_regist);
		findPassword.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View arg0) {
				Intent intent = new Intent(Land.this,ForgetPWActivity.class);
				// This screen always sends key 3 to ForgetPWActivity.
				intent.putExtra("key", 3);
				startActivity(intent);
				overridePendingTransition(R.anim.slide_right_in,R.anim.slide_left_out);
			}
		});
		TanQoApplication app = (TanQoApplication)Land.this.getApplication();
		app.pushActivity(Land.this);
	}
	@Override
	public void onPause() 
	{
		super.onPause();
		// Runs on every pause, including when MessageListActivity or ForgetPWActivity starts.
		NotAcceptMes();
	}

	private void CallbackMessage(String data) 
	{
		JSONObject json = null;
		String code = null;
		try {
			json = new JSONObject(data);
			code = json.getString("code");
		} catch (JSONException e) {
			e.printStackTrace();
		}

		// Unparsable data or a missing "code" shows DataError. This branch closes the dialog
		// itself because the dismiss at the end belongs to the else branch.
		if (code == null) {
			Constant.ShowTipDialog(this, getString(R.string.DataError));
			TanqoLoading.dismissDialog();
		} else {
			if (code.equals("ok"))
			{
				UserEntry entry = new UserEntry();  
				TanQoApplication app = (TanQoApplication)Land.this.getApplication();
				// Each getString below throws if its key is missing. The whole entry is then
				// dropped, DataError is shown, and the application's user entry stays unchanged.
				try {
					String result = json.getString("result");
					JSONObject jresult = new JSONObject(result);
					entry.setBirthday(jresult.getString("birthday"));
					entry.setCamera(jresult.getString("camera"));
					entry.setCar(jresult.getString("car"));
					entry.setCity(jresult.getString("city"));
					entry.setDist(jresult.getString("dist"));
					entry.setEducation(jresult.getString("education"));
					entry.setGoal(jresult.getString("goal"));
					entry.setHeight(jresult.getString("height"));
					entry.setHouse(jresult.getString("house"));
					entry.setIntro(jresult.getString("intro"));
					entry.setJid(jresult.getString("jid"));
					entry.setLarge_photo(jresult.getString("large_photo"));
					entry.setLongitude(jresult.getString("longitude"));
					entry.setMail(jresult.getString("mail"));
					entry.setMarital(jresult.getString("marital"));
					entry.setMobile(jresult.getString("mobile"));
					entry.setNickname(jresult.getString("nickname"));
					entry.setProv(jresult.getString("prov"));
					entry.setSalary(jresult.getString("salary"));
					entry.setSex(jresult.getString("sex"));
					entry.setSmall_photo(jresult.getString("small_photo"));
					entry.setStatus(jresult.getString("status"));
					entry.setUid(jresult.getString("uid"));
					entry.setWeight(jresult.getString("weight"));
					entry.Setmobile_time(jresult.getString("mobile_time"));
					entry.setalipay_account(jresult.getString("alipay_account"));
					entry.setalipay_name(jresult.getString("alipay_name"));
					// Username and password are taken from the input fields, not from the reply,
					// and these are the values passed to saveUserName.
					entry.setmUserName(mUserName.getText().toString());
					entry.setmPassword(mPwd.getText().toString());
					app.setmUserEntry(entry);
					SharedPreferenceUtils.saveUserName(this,mUserName.getText().toString(),mPwd.getText().toString());
					Intent intent = new Intent(Land.this, MessageListActivity.class);
					startActivity(intent);
				} catch (JSONException e) {
					e.printStackTrace();
					Constant.ShowTipDialog(this, getString(R.string.DataError));
				}
			}
			else if (code.equals("error")) 
			{
				if(json != null)
				{
					String error;
					try {
						// Error details come from "result", not from "error" as in FindActivity.
						// They are a JSON string whose "password" array is used when present, else
						// the "username" array, and a missing "username" too throws and shows
						// nothing.
						error = json.getString("result");
						JSONObject jresult = new JSONObject(error);
						JSONArray jArray = jresult.has("password") ? jresult.getJSONArray("password") : jresult.getJSONArray("username");
						
						int length = jArray.length();
						
						// joins all error messages, one per line
						String retstr = null;
						int i = 0;
				      	// A password array ["x","y"] shows "x" and "y" on separate lines, and an
				      	// empty array shows nothing.
				      	while(i<length)
				      	{
				      		String item = jArray.getString(i);
				      		retstr = retstr == null ? item : retstr + item;
				        	i++;
				        	if(i<length)
				        	{
				        		retstr = retstr + "\n";
				        	}
				      	}
				      	if(retstr != null)
				      	{
				      		Constant.ShowTipDialog(this,retstr);
				      	}
					} catch (JSONException e) {
						e.printStackTrace();
					}
				}
				
			}

			// Closes the dialog after "ok", "error" or any other code, and also after the ok
			// branch's DataError tip.
			TanqoLoading.dismissDialog();
		}
	}
	@Override
	public void JniCallback(int ret, String data, int size, String type) {
		Log.i("qianmo","JniCallback-ret:"+ ret + "-"+"size:"+size+"--type="+type);
		Message message = new Message();
		message.what = 0;
		message.obj = data;
		// Every reply goes out as message 0, so CallbackMessage handles it on mHandler's thread.
		mHandler.sendMessage(message);
	}
	@Override
	public void finish() {
		super.finish();
		overridePendingTransition(R.anim.slide_left_in, R.anim.slide_right_out); // 屏蔽掉系统提供的动画效果
	}
	/**
	 * Land.this is passed as the second argument, and it is the IJniRegister whose JniCallback
	 * receives the reply.
	 */
	public native boolean Login(String data,Object type);
	public native boolean NotAcceptMes();
}
