/*
 * Lists blind-date entries fetched through the native findParty call and lets the user filter
 * them, publish one, or open one in detail. Each request is a JSON object {"Party": {...}} whose
 * inner object holds the filters; an empty inner object asks for the unfiltered list. Replies
 * arrive in JniCallback, which parses the data array into entities and posts them to handler,
 * where the list and adapter are updated. The popup menu's selectHeight opens the screening screen
 * as request 3 or the publish screen as request 4. onActivityResult then reissues findParty, with
 * the returned filters or without any.
 */
package com.app.tanqo;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.app.TanQoApplication;
import com.app.tanqo.Adpter.MyBlindDateAdapter;
import com.app.tanqo.entity.MyBlindDateEntity;
import com.app.tanqo.nativejni.IJniRegister;
import com.app.tanqo.tools.ParserParm;
import com.app.tanqo.widget.PopwindowUtils;
import com.app.tanqo.widget.TanqoLoading;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 功能类似网络相亲
 */
public class BlindDateAct extends Activity implements  IJniRegister,PopwindowUtils.selectListener{
	/**
	 * Sends the JSON request to native code, and cb receives the reply through JniCallback; every
	 * caller here ignores the boolean result.
	 */
	private native boolean findParty(String callback,Object cb);

	private native boolean NotAcceptMes();
	
	private static final String TAG = "BlindDateAct";

	/**
	 * Request code for the detail screen; onActivityResult acts only on codes 3 and 4, so a result
	 * from the detail screen triggers no reload.
	 */
	public static final int requestCode = 5;


	MyBlindDateAdapter adapter;
	ListView listview;
	PopwindowUtils popWin;

	List<MyBlindDateEntity> list = new ArrayList<MyBlindDateEntity>();
	/**
	 * 0 until a filtered search is made, then 2; handler uses it to choose between adding the
	 * reply to the adapter and replacing the adapter.
	 */
	int key  = 0;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.win_blind_date);
		((TanQoApplication) getApplication()).pushActivity(this);

		listview = (ListView) findViewById(R.id.listview);
		popWin = new PopwindowUtils(this);
		popWin.setOnSelectListener(this);

		TextView text = (TextView) findViewById(R.id.tvTitletwo);
		text.setText(getString(R.string.blind));
		
		ImageView menuButton = (ImageView) findViewById(R.id.btDeltwo);
		menuButton.setVisibility(View.VISIBLE);

		menuButton.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {

				popWin.getPopupWindowScreing();
			}
		});
		findViewById(R.id.btBacktwo).setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				finish();
			}
		});

		adapter = new MyBlindDateAdapter(this, list);
		listview.setAdapter(adapter);
		listview.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> arg0, View arg1, int arg2,
					long arg3) {

				Intent i = new Intent(BlindDateAct.this, MyBlindDateDetailAct.class);
				// Passes the entity at the clicked row of list as a Serializable extra under the
				// key "Serializable".
				i.putExtra("Serializable", list.get(arg2));
				startActivityForResult(i, requestCode);
			}
		});


		// The first request carries an empty Party object, so it asks for the whole list, and no
		// loading dialog is shown for it.
		JSONObject param = new JSONObject();
		JSONObject value = new JSONObject();

		try {
			value.put("Party", param);
			 findParty(value.toString(), this);
		} catch (JSONException e) {
			e.printStackTrace();
		}

		Log.d(TAG, "value-" + value);

	}

	/**
	 * JniCallback posts here instead of touching views, so list and adapter changes happen on this
	 * handler's thread.
	 */
	private Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			switch (msg.what) {
			case 1:
				// With key 0 the received list replaces the field and goes to adapter.addList;
				// with any other key a new adapter is built over it, so the earlier rows are
				// dropped.
				if (key==0) {
					List<MyBlindDateEntity> list = (List<MyBlindDateEntity>) msg.obj;
					Log.i("qianmo", "收到的list=="+list.toString());
					BlindDateAct.this.list = list;
					adapter.addList(list);
					break;
				}else {
					List<MyBlindDateEntity> list = (List<MyBlindDateEntity>) msg.obj;
					Log.i("qianmo", "收到的list=="+list.toString());
					BlindDateAct.this.list = list;
					adapter = new MyBlindDateAdapter(BlindDateAct.this, BlindDateAct.this.list);
					listview.setAdapter(adapter);
					adapter.notifyDataSetChanged();
					break;
				}
				
			// Code 2 is posted by JniCallback when the reply's code is not "ok".
			case 2:
				TanqoLoading.dismissDialog();
				Toast.makeText(BlindDateAct.this, "请求失败", Toast.LENGTH_LONG)
						.show();
				break;

			default:
				break;
			}
		};
	};
	
	
	@Override
	public void onPause(){
	    super.onPause();
	    NotAcceptMes();
	}
	


	@Override
	public void finish() {
		super.finish();
		overridePendingTransition(R.anim.slide_left_in, R.anim.slide_right_out);
	}
	

	@Override
	protected void onActivityResult(int requestCode, int resultCode,
			Intent data) {

		super.onActivityResult(requestCode, resultCode, data);
		// Only the screening result (request 3) with data builds a filtered query; key becomes 2
		// so the reply replaces the rows shown.
		if (data != null && requestCode==3) {
			key = 2;

			JSONObject param = new JSONObject();
			JSONObject value = new JSONObject();

			try {
				// Each filter is added only when it is not 不限 (no limit); the screening screen
				// must return all three extras, because equals is called on each one.
				if (!(data.getStringExtra("mGender").equals("不限"))) { // 性别
					param.put("sex", data.getStringExtra("mGender"));
				}
				if (!(data.getStringExtra("mGoal").equals("不限"))) { // 目的
					param.put("subject", data.getStringExtra("mGoal"));
				}
				if (!(data.getStringExtra("mage").equals("不限"))) { // 地区
					// "mage" holds the region as "province-city": "湖南-岳阳" gives prov 湖南 and city
					// 岳阳, while "湖南" alone gives city 不限 (the province only).
					String[] area = data.getStringExtra("mage").split("-");
					String prov = area[0];
					String city = "不限";
					if (area.length > 1)
						city = area[1];
					param.put("prov", prov); // 省份
					param.put("city", city); // 市区
				}
				value.put("Party", param);
				// shown before the request: JniCallback dismisses it on the reply's thread
				TanqoLoading.showLoadingDialog(this);
				findParty(value.toString(), BlindDateAct.this);
			} catch (JSONException e) {
				e.printStackTrace();
			}

			Log.d(TAG, "value-" + value);
		} else if (requestCode == 4) {
			list.clear();
			JSONObject param = new JSONObject();
			JSONObject value = new JSONObject();

			try {
				value.put("Party", param);
				findParty(value.toString(),BlindDateAct.this);
			} catch (JSONException e) {
				e.printStackTrace();
			}

			Log.d(TAG, "value-" + value);
		}

	}

	@Override
	public void JniCallback(int ret, String data, int size, String callback) {
		Log.i("qianmo2", "JniCallback-ret:" + ret + "-data:" + data + "-size:"
				+ size + "-callback:" + callback);
		// The loading dialog is dismissed before parsing, on every reply.
		TanqoLoading.dismissDialog();
		try {
			// Expects {"code": "ok", "result": {"data": [...]}}. Any parse error is caught and
			// dropped, so no message is posted and the screen does not change.
			JSONObject re = new JSONObject(data);
			if (re.getString("code").equals("ok")) {
				JSONArray arroy = ((JSONObject) re.get("result"))
						.getJSONArray("data");
				List<MyBlindDateEntity> list = ParserParm.parsercreatedFindSend(arroy);
				Log.i("qianmo2","JniCallback-list==========:"+list.toString());
				Message msg = new Message();
				msg.what = 1;
				msg.obj = list;
				handler.sendMessage(msg);
			} else {
				// 请求失败
				Message msg = new Message();
				msg.what = 2;
				handler.sendMessage(msg);
			}
		} catch (Exception e) {

		}
	}

	
	@Override
	public void selectHeight(int key, String str) {
		// Key 1 opens screening as request 3, key 2 opens publishing as request 4, and other keys
		// do nothing.
		if(key ==1){  // 筛选
			Intent i = new Intent(this,ScreeningAct.class);
			i.putExtra("key",key);
			startActivityForResult(i, 3);
		}else if(key ==2){ // 发布
			Intent i = new Intent(this,SendBlindDateAct.class);
			startActivityForResult(i, 4);
		}
	}

	@Override
	public void selectAge(int key, String str, String strTwo) {

	}

}
