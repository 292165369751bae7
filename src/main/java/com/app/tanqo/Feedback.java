/*
 * Sends free-text feedback through the native feedBack call as {"Feedback":{"message":...}} and
 * reports the outcome with a toast. JniCallback parses the reply itself and reduces it to message
 * 0 for code "ok" or 1 for anything else. mHandler then dismisses the loading dialog and shows the
 * matching toast on its own thread.
 */
package com.app.tanqo;

import android.app.Activity;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import com.app.tanqo.nativejni.IJniRegister;
import com.app.tanqo.widget.TanqoLoading;

import org.json.JSONException;
import org.json.JSONObject;

public class Feedback extends Activity implements IJniRegister{
	private static final String TAG = "Feedback";
	/**
	 * Holds the feedback text, which becomes the "message" value.
	 */
	private EditText mPwd1;
	private TextView textID;
	/**
	 * Message 0 means success and 1 means failure, and both close the loading dialog opened on
	 * submit.
	 */
	Handler mHandler = new Handler() 
	{
		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			switch (msg.what) 
			{
			case 0:
				TanqoLoading.dismissDialog();
				Toast.makeText(Feedback.this, "发送成功", Toast.LENGTH_LONG).show();
				break;
			case 1:
				TanqoLoading.dismissDialog();
				Toast.makeText(Feedback.this, "发送失败", Toast.LENGTH_LONG).show();
				break;
			default:
				break;
			}
		}
	};
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.feedback);
		mPwd1 = (EditText)findViewById(R.id.mPwd1);
		TextView tvTitle = (TextView)findViewById(R.id.tvTitle);
		tvTitle.setText(getString(R.string.fankuizhong));
		textID = (TextView)findViewById(R.id.textID);
		findViewById(R.id.btn_true).setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				if (mPwd1.getText().toString().equals(""))
				{
					 Toast.makeText(Feedback.this, "请输入内容", Toast.LENGTH_LONG).show();
				}
				else
				{
					// The dialog is shown before the native call, and only mHandler's cases 0 and
					// 1 dismiss it.
					TanqoLoading.showLoadingDialog(Feedback.this);
					JSONObject param = new JSONObject();
					JSONObject value = new JSONObject();
					try {
						param.put("message", mPwd1.getText().toString());
						value.put("Feedback", param);
						feedBack(value.toString(),Feedback.this);
					} catch (JSONException e) {
						e.printStackTrace();
					}
				}
			}
		});
		findViewById(R.id.btBack).setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				Feedback.this.finish();
			}
		});
	}
	@Override
	public void onPause() 
	{
		super.onPause();
		// Runs every time the screen leaves the foreground.
		NotAcceptMes();
	}
	
	@Override
	public void JniCallback(int ret, String data, int size, String type) {
		Log.i("qianmo2","JniCallback ret:"+ ret + "-"+"data:" + data +"-"+"size:"+size + "-"+"callback:"+type);
		String code = null;
		try {
			code = new JSONObject(data).getString("code");
		} catch (JSONException e) {
			e.printStackTrace();
		}
		// Null or unparsable data leaves code null, and "ok".equals(null) is false, so such
		// replies count as failures (message 1) instead of throwing.
		mHandler.sendEmptyMessage("ok".equals(code) ? 0 : 1);
	}
	private native boolean feedBack(String data, Object callback);
	private native boolean NotAcceptMes();
}
