/*
 * Edits the Alipay payout account and payee name kept in the application's user entry. Both
 * buttons start with the values from TanQoApplication. Tapping one opens SetAlipay for a result,
 * with request code 1 for the account or 2 for the name, and onActivityResult writes the returned
 * "key" extra back into that button. Submitting sends {"User":{"alipay_name","alipay_account"}} to
 * the native useSetAlipay behind a loading dialog. The reply arrives through JniCallback and is
 * moved onto mHandler. CallbackMessage then closes the dialog and, on "ok", copies both values
 * into the user entry and finishes.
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
import android.widget.TextView;
import android.widget.Toast;

import com.app.TanQoApplication;
import com.app.tanqo.nativejni.IJniRegister;
import com.app.tanqo.tools.Constant;
import com.app.tanqo.widget.TanqoLoading;

import org.json.JSONException;
import org.json.JSONObject;

public class ExtractionCashSettingAct extends Activity implements IJniRegister{
	private static final String TAG = "ExtractionCashSettingAct";
	/**
	 * These buttons act as display fields, zhifubao for the account and name for the payee. Their
	 * text changes only through SetAlipay results.
	 */
	Button zhifubao,name;
	/**
	 * The no-argument Handler created as a field binds to the looper of the thread that constructs
	 * the activity, so handleMessage runs there. Message 0 carries the native reply string.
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
		setContentView(R.layout.win_extraction);
		zhifubao = (Button) findViewById(R.id.Housing);
		name = (Button) findViewById(R.id.name);
		TanQoApplication app = (TanQoApplication) getApplication();
		if (app != null) {
			name.setText(app.getmUserEntry().getalipay_name());
			zhifubao.setText(app.getmUserEntry().getalipay_account());
		}
		TextView tvTitle = (TextView) findViewById(R.id.tvTitle);
		tvTitle.setText(getString(R.string.tixianshezhi));
		Button search = (Button) findViewById(R.id.btn_search);
		search.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				if (zhifubao.getText().equals("")) {
					Toast.makeText(ExtractionCashSettingAct.this, "请填写支付宝账号", Toast.LENGTH_LONG).show();
				} else if (name.getText().equals("")) {
					Toast.makeText(ExtractionCashSettingAct.this, "请填写收款人姓名", Toast.LENGTH_LONG).show();
				} else {
					JSONObject param = new JSONObject();
					JSONObject value = new JSONObject();
					try {
						// getText() returns a CharSequence, which the JSON output writes out
						// through its string form.
						param.put("alipay_name", name.getText());
						param.put("alipay_account",zhifubao.getText());
						
						value.put("User", param);
					} catch (JSONException e) {
						e.printStackTrace();
					}

					Log.i("qianmo", "JSONObject = " + value);
					// The dialog stays up until CallbackMessage dismisses it, and that happens
					// first for every reply, including unparsable ones.
					TanqoLoading.showLoadingDialog(ExtractionCashSettingAct.this);
					useSetAlipay(value.toString(),ExtractionCashSettingAct.this);
				}
			}
		});
		View leftButton = findViewById(R.id.btBack);
		leftButton.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				finish();
			}
		});
		zhifubao.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				Intent intent = new Intent(ExtractionCashSettingAct.this,
						SetAlipay.class);
				intent.putExtra("name", zhifubao.getText().toString());
				intent.putExtra("key", 1);
				// The extra "key" equals the request code, 1 here and 2 for the name button, and
				// onActivityResult uses the same code to pick which button to update.
				startActivityForResult(intent, 1);

			}
		});
		name.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				Intent intent = new Intent(ExtractionCashSettingAct.this,
						SetAlipay.class);
				intent.putExtra("name", name.getText().toString());
				intent.putExtra("key", 2);
				startActivityForResult(intent, 2);
			}
		});
	}

	@Override
	public void finish() {
		super.finish();
		overridePendingTransition(R.anim.slide_left_in,
				R.anim.slide_right_out); // 屏蔽掉系统提供的动画效果
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Any result that carries a data Intent is applied whatever the resultCode. Returning with
		// no Intent leaves the button unchanged. Both codes read the new text from the "key"
		// extra.
		if (data != null && requestCode == 1) {
			zhifubao.setText(data.getStringExtra("key"));
		} else if (data != null && requestCode == 2) {
			name.setText(data.getStringExtra("key"));
		}
	}

	@Override
	public void onPause() {
		super.onPause();
		// Runs on every pause, including while SetAlipay is in front.
		NotAcceptMes();

	}

	@Override
	public void JniCallback(int ret, String data, int size, String callback) {
		Log.d(TAG, "JniCallback-ret:" + ret + "-data:" + data + "-size:" + size
				+ "-callback:" + callback);
		// The reply is forwarded as message 0 so that the dialog and toast work happens on
		// mHandler's thread.
		Message message = new Message();
		message.what = 0;
		message.obj = data;
		mHandler.sendMessage(message);
		
	}
	private void CallbackMessage(String data) {
		JSONObject json = null;
		String code = null;

		TanqoLoading.dismissDialog();
		try {
			json = new JSONObject(data);
			code = json.getString("code");
		} catch (JSONException e) {
			e.printStackTrace();
		}

		// code stays null when data is not JSON or has no "code", which shows the DataError tip.
		// Any code other than "ok" shows the failure toast and keeps the screen open.
		if (code == null) {
			Constant.ShowTipDialog(this, getString(R.string.DataError));
		} else if (code.equals("ok")) {
			//设置支付宝账号成功
			TanQoApplication app = (TanQoApplication) getApplication();
			// The user entry takes the buttons' text only after the server answers "ok", so a
			// failed request leaves the stored account and name as they were.
			app.getmUserEntry().setalipay_account(zhifubao.getText().toString());
			app.getmUserEntry().setalipay_name(name.getText().toString());
			Toast.makeText(ExtractionCashSettingAct.this, "设置成功", Toast.LENGTH_SHORT).show();
			ExtractionCashSettingAct.this.finish();
		}
		else
		{
			Toast.makeText(ExtractionCashSettingAct.this, "设置失败", Toast.LENGTH_SHORT).show();
		}
	}
	private native boolean NotAcceptMes();
	private native boolean useSetAlipay(String data, Object callback);
}
