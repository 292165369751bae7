/*
 * Shows two lists of blind-date entries on one screen, with the applied-party list under the left
 * tab and the created-party list under the right tab. onCreate fires two native requests, and
 * their replies come back through JniCallback. JniCallback parses the JSON and posts each list to
 * the handler, which swaps it into the matching field and adapter. Tapping a row opens
 * MyBlindDateDetailAct with that entry as a "Serializable" extra, and pausing calls the native
 * NotAcceptMes.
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
import android.widget.ListView;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;

import com.app.tanqo.Adpter.MyBlindDateAdapter;
import com.app.tanqo.entity.MyBlindDateEntity;
import com.app.tanqo.nativejni.IJniRegister;
import com.app.tanqo.tools.ParserParm;
import com.app.tanqo.widget.TanqoLoading;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class MyBlindDate extends Activity implements IJniRegister {
	private static final String TAG = "MyBlindDate";
	RadioGroup tab_Radiogroup;
	RadioButton tab_leftRadio, tab_rightRadio;
	ListView listviewCanjia, listviewSend;
	public static final int requestCode = 5;

	MyBlindDateAdapter adapter, adapterSend;

	List<MyBlindDateEntity> listCanjia = new ArrayList<MyBlindDateEntity>();

	List<MyBlindDateEntity> listCanSend = new ArrayList<MyBlindDateEntity>();

	/**
	 * Message codes are set in JniCallback: what 1 carries the applyPartyList result for the left
	 * list, and what 2 carries the createdPartyList result for the right list.
	 */
	private Handler handler = new Handler() {
		public void handleMessage(android.os.Message msg) {
			super.handleMessage(msg);
			switch (msg.what) {
			case 1:
				@SuppressWarnings("unchecked")
				List<MyBlindDateEntity> list = (List<MyBlindDateEntity>) msg.obj;
				Log.i("qianmo", "收到的list==" + list.toString());
				// The field is reassigned so that the item-click listener's get(position) reads
				// the list just delivered, not the empty list the adapter was built with.
				listCanjia = list;

				adapter.addList(list);

				break;
			case 2:
				@SuppressWarnings("unchecked")
				List<MyBlindDateEntity> listsend = (List<MyBlindDateEntity>) msg.obj;
				listCanSend = listsend;
				adapterSend.addList(listsend);
				break;
			default:
				break;
			}
		}
	};

	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.my_blind_date);
		listviewCanjia = (ListView) findViewById(R.id.listviewCanjia);
		listviewSend = (ListView) findViewById(R.id.listviewSend);
		((TextView) findViewById(R.id.tvTitle)).setText(getString(R.string.mypbinde));
		tab_leftRadio = (RadioButton) findViewById(R.id.tab_leftRadio);
		tab_rightRadio = (RadioButton) findViewById(R.id.tab_rightRadio);
		tab_Radiogroup = (RadioGroup) findViewById(R.id.tab_Radiogroup);
		// The tab is checked before the change listener is registered, so this call triggers no
		// listener, and the starting visibility of the two lists comes from the layout.
		tab_Radiogroup.check(R.id.tab_leftRadio);
		findViewById(R.id.btBack).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();

			}
		});
		adapter = new MyBlindDateAdapter(this, listCanjia);
		listviewCanjia.setAdapter(adapter);
		listviewCanjia.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {

				Intent i = new Intent(MyBlindDate.this,
						MyBlindDateDetailAct.class);

				i.putExtra("Serializable", listCanjia
						.get(position));

				// The request code 5 equals requestCode, but onActivityResult only calls super, so
				// the detail screen's result is not used.
				startActivityForResult(i, 5);

			}
		});

		adapterSend = new MyBlindDateAdapter(this, listCanSend);
		listviewSend.setAdapter(adapterSend);
		listviewSend.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {

				Intent i = new Intent(MyBlindDate.this,
						MyBlindDateDetailAct.class);

				i.putExtra("Serializable", listCanSend
						.get(position));

				startActivityForResult(i, 5);
			}

		});
		// GONE, not INVISIBLE, removes the hidden list from layout, so the visible list gets the
		// full space.
		tab_Radiogroup
				.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {

					@Override
					public void onCheckedChanged(RadioGroup group, int checkedId) {
						if (checkedId == R.id.tab_leftRadio) {
							listviewCanjia.setVisibility(View.VISIBLE);
							listviewSend.setVisibility(View.GONE);
						} else if (checkedId == R.id.tab_rightRadio) {
							listviewCanjia.setVisibility(View.GONE);
							listviewSend.setVisibility(View.VISIBLE);
						}
					}
				});
		// The dialog is dismissed on the first JniCallback of either request, so it can close
		// before the second list arrives.
		TanqoLoading.showLoadingDialog(this);
		// Both requests pass a null phone and this activity as the context, and their boolean
		// results are ignored.
		createdPartyList(null, this);
		applyPartyList(null, this);
	}

	protected void onPause() {
		super.onPause();
		Log.d(TAG, "onPause--- ");
		
		// This runs on every pause, including when a row opens the detail screen.
		NotAcceptMes();
	}

	public void finish() {
		super.finish();
		// The back button and btBack both reach this override, so every close uses the slide-out
		// animation.
		overridePendingTransition(R.anim.slide_left_in, R.anim.slide_right_out);
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);

	}

	@Override
	public void JniCallback(int ret, String data, int size, String callback) {
		Log.i("qianmo2", "JniCallback-ret:" + ret + "-data:" + data + "-size:"
				+ size + "-callback:" + callback);
		TanqoLoading.dismissDialog();
		try {

			JSONObject re = new JSONObject(data);
			// Only replies whose code is "ok" are handled, and anything else is dropped with no
			// message. The callback name picks the tab: for example, "jni_createdPartyList"
			// becomes what 2 and fills the right list, even though both branches use the same
			// parser.
			if (re.getString("code").equals("ok")
					&& callback.equals("jni_createdPartyList")) {
				JSONObject result = (JSONObject) re.get("result");
				JSONArray arroy = result.getJSONArray("data");

				List<MyBlindDateEntity> list = ParserParm
						.parsercreatedPartytList(arroy);
				// Results go through the handler so the adapters are changed on the handler's
				// thread rather than in the callback.
				Message msg = new Message();
				msg.what = 2;
				msg.obj = list;
				handler.sendMessage(msg);

			} else if (re.getString("code").equals("ok")
					&& callback.equals("jni_applyPartyList")) {
				JSONObject result = (JSONObject) re.get("result");
				Log.i("qianmo2", "jni_applyPartyList=" + result.toString());
				JSONArray arroy = result.getJSONArray("data");
				List<MyBlindDateEntity> list = ParserParm
						.parsercreatedPartytList(arroy);
				Message msg = new Message();
				msg.what = 1;
				msg.obj = list;
				handler.sendMessage(msg);

			}

		} catch (JSONException e) {
			e.printStackTrace();
		}
	}

	private native boolean createdPartyList(String phone, Object context);

	private native boolean applyPartyList(String phone, Object context);
	
	private native boolean NotAcceptMes();
}
