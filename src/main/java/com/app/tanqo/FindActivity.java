/*
 * Entry page for finding people, built on ViewPagerBase. initFindView wires three rows from
 * mFindLayout, two of which just open SearchActivity or BlindDateAct. The nearby row reads the
 * saved latitude and longitude, builds {"User":{"longitude","latitude"}} with both as strings,
 * records it with page index 1 and calls the native FindNearBy. FindCallback moves the reply to
 * mHandler. CallbackMessage then either opens NearByActivity with the result and the original
 * request, or shows the server's error lines. In every case the loading dialog is dismissed at the
 * end.
 */
package com.app.tanqo;

import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.PixelFormat;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.Gravity;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.WindowManager;
import android.view.WindowManager.LayoutParams;
import android.widget.Button;
import android.widget.RelativeLayout;

import com.app.tanqo.nativejni.IJniFindCallback;
import com.app.tanqo.tools.Constant;
import com.app.tanqo.tools.SharedPreferenceUtils;
import com.app.tanqo.widget.TanqoLoading;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class FindActivity extends ViewPagerBase implements IJniFindCallback{
	private static String TAG = "FindActivity";
	/**
	 * The last request body sent to FindNearBy, kept so it can go to NearByActivity together with
	 * mPostPageIndex.
	 */
	private String mPostJson = null; 
	/**
	 * Page index of the last request, reset to 1 for each new nearby search.
	 */
	private int mPostPageIndex = 0;
	/**
	 * Bound to the looper of the thread that constructs the activity. Message 0 carries the reply
	 * string from FindCallback.
	 */
	Handler mHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			switch (msg.what) {
			case 0:
				String data = (String) msg.obj;
				CallbackMessage(data);
			default:
				break;
			}
		}
	};
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		initFindView();
	}
	private void testcode() 
	{
		Button testButton = new Button(getApplicationContext());
		testButton.setText("测试版本");
		testButton.setTextColor(Color.RED);
		testButton.setBackgroundColor(Color.WHITE);
		WindowManager wm = (WindowManager)getApplicationContext().getSystemService(Context.WINDOW_SERVICE);
		
		LayoutParams wmParams = new LayoutParams(); 
		wmParams.type = LayoutParams.TYPE_PHONE; 
		wmParams.format = PixelFormat.RGBA_8888;
		wmParams.flags = LayoutParams.FLAG_NOT_TOUCH_MODAL
				| LayoutParams.FLAG_NOT_TOUCHABLE
				| LayoutParams.FLAG_NOT_FOCUSABLE;
		wmParams.gravity = Gravity.LEFT|Gravity.TOP; // 调整悬浮窗口至左上角
		// 以屏幕左上角为原点，设置x、y初始值
		wmParams.x = 0;
		wmParams.y = 0;
		
		wmParams.width = LayoutParams.WRAP_CONTENT;
		wmParams.height = LayoutParams.WRAP_CONTENT;
		wm.addView(testButton, wmParams);
		
	}
	@Override
	protected void onPause() {
		super.onPause();
		Log.d(TAG, "onPause--- ");
		// Runs on every pause, including the one caused by opening NearByActivity, SearchActivity
		// or BlindDateAct from here.
		NotAcceptMes();

	}
	private void initFindView() 
	{
		// Every row is looked up in mFindLayout from ViewPagerBase, so that layout must exist once
		// super.onCreate has returned.
		RelativeLayout btn_The_people_nearby = (RelativeLayout) mFindLayout.findViewById(R.id.btn_The_people_nearby);
		btn_The_people_nearby.setOnClickListener(new OnClickListener() 
		{
			@Override
			public void onClick(View arg0) 
			{
				// The search runs only when showLoadingDialog returns true, and otherwise the tap
				// does nothing.
				if(TanqoLoading.showLoadingDialog(FindActivity.this))
				{
					Bundle bun = SharedPreferenceUtils.getLat(FindActivity.this);
					String lat = bun.getString("lat");
					String lon = bun.getString("lon");	
					// A missing or non-numeric saved value makes Double.valueOf throw here, before
					// any request is built. A value such as "30.50" comes back as "30.5" when
					// turned into a string again.
					double latitude = Double.valueOf(lat);
					double longitude = Double.valueOf(lon);
					
					JSONObject param = new JSONObject();
					JSONObject value = new JSONObject();
					try {
					
						param.put("longitude",String.valueOf(longitude));
						param.put("latitude",String.valueOf(latitude));
						
						value.put("User", param);
					} catch (JSONException e) {
						e.printStackTrace();
					}
					
					mPostJson = value.toString();
					mPostPageIndex = 1;
					FindNearBy(mPostJson,mPostPageIndex, FindActivity.this);
				}
			}
		});
		RelativeLayout btn_Search = (RelativeLayout) mFindLayout.findViewById(R.id.btn_Search);
		btn_Search.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View view) {
				Intent intent = new Intent(FindActivity.this,SearchActivity.class);
				startActivity(intent);
				overridePendingTransition(R.anim.slide_right_in,R.anim.slide_left_out);
			}
		});
		RelativeLayout btn_Blind_date = (RelativeLayout) mFindLayout.findViewById(R.id.btn_Blind_date);
		btn_Blind_date.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View view) {
				Intent intent = new Intent(FindActivity.this,BlindDateAct.class);
				startActivity(intent);
				overridePendingTransition(R.anim.slide_right_in,R.anim.slide_left_out);
			}
		});
	}

	@Override
	public void FindCallback(int ret, String data, int size, String type) {
		Log.d(TAG, "FindCallback-ret:" + ret + "-data:" + data + "-size:" + size);
		Message message = new Message();
		message.what = 0;
		message.obj = data;
		// Only message 0 is sent, so every reply ends up in CallbackMessage.
		mHandler.sendMessage(message);
	}
	private void CallbackMessage(String data) {
		JSONObject json = null;
		String ret = null;
		try {
			json = new JSONObject(data);
			// code stays null for unparsable data, which leads to the DataError tip.
			ret = json.getString("code");
		} catch (JSONException e) {
			e.printStackTrace();
		}

		if (ret == null) {
			Constant.ShowTipDialog(this, getString(R.string.DataError));
		} else {
			if (ret.equals("ok")) {
				String result = "";
				try {
					// A missing "result" leaves result as the empty string, which is still
					// forwarded.
					result = json.getString("result");
				} catch (JSONException e) {
					e.printStackTrace();
				}
				Intent intent = new Intent(this, NearByActivity.class);
				Bundle bundle = new Bundle();  
	            bundle.putString("json", result);
	            // PostJson and PostPageIndex give NearByActivity the request that produced this
	            // first page of results.
	            bundle.putString("PostJson", mPostJson);
	            bundle.putInt("PostPageIndex", mPostPageIndex);
	            intent.putExtras(bundle);
				startActivity(intent);
				overridePendingTransition(R.anim.slide_right_in, R.anim.slide_left_out);
			}
			else if (ret.equals("error")) 
			{
				if(json != null)
				{
					String error;
					try {
						// On "error" the messages come from the "mobile" array inside the JSON
						// string stored under "error". Any other code, or a missing field, shows
						// nothing.
						error = json.getString("error");
						JSONObject jresult = new JSONObject(error);
						JSONArray jArray = jresult.getJSONArray("mobile");
						
						int length = jArray.length();
						
						// joins all error messages, one per line
						String retstr = null;
						int i = 0;
				      	// For ["a","b","c"] the loop builds "a\nb\nc", with no trailing newline.
				      	// An empty array leaves retstr null, and no dialog appears.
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
		}
		// Reached for every reply, so the dialog opened by the nearby tap always closes.
		TanqoLoading.dismissDialog();
	}
	public native boolean FindNearBy(String data,int pageIndex, Object callback);
	public native boolean NotAcceptMes();
}
