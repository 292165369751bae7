/*
 * Shows the user's account balances and drives two multi-step money flows through native JNI
 * requests, whose replies arrive in JniCallback. JniCallback sorts each reply by its callback tag
 * and forwards it to mHandler as a numbered message, and mHandler updates the views and starts the
 * next step. Recharge runs as: amount dialog, depositSave, then an Alipay payment on a worker
 * thread, then a balance refresh. Withdrawal runs as: amount dialog, depositwithdrawFee, a fee and
 * password dialog, userValidatePassword, then depositWithdraw with the amount stored in
 * depositWithdrawMoney. Each dialog answer comes back through trueUpdate.
 */
package com.app.tanqo;

import android.app.Activity;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import com.alipay.android.app.sdk.AliPay;
import com.app.Result;
import com.app.TanQoApplication;
import com.app.tanqo.dialog.TanqoAlertDialog;
import com.app.tanqo.nativejni.IJniRegister;
import com.app.tanqo.tools.Constant;
import com.app.tanqo.widget.TanqoLoading;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Registered as the JNI callback target by passing this to each native request, and as the
 * dialog's update listener so trueUpdate receives the user's input.
 */
public class MyCapitalAccount extends Activity implements IJniRegister,
		TanqoAlertDialog.updateListener {
	private static final String TAG = "MyCapitalAccount";
	/**
	 * One dialog instance shared by the recharge, withdraw-amount and password steps, so only one
	 * of them can be shown at a time.
	 */
	private TanqoAlertDialog diog;
	TextView unlockMoney, lockMoney, Money;
	/**
	 * Unlocked balance as a number, set only when a balance reply is handled; it stays 0 until the
	 * first refresh, which blocks withdrawal before then.
	 */
	float mUnlockMoney;
	private TextView textID;
	private EditText mPwd1;
	/**
	 * Turns a string payload into a Result and toasts its text for what 0 or 1; all other codes
	 * are ignored.
	 */
	Handler handler = new Handler() {
		public void handleMessage(Message msg) {
			Result result = new Result((String) msg.obj);
			switch (msg.what) {
			case 0:
			case 1:
				Toast.makeText(MyCapitalAccount.this, result.getResult(), 0)
						.show();
				break;
			default:
				break;
			}
		};
	};
	/**
	 * Runs on the thread that created the activity, so every view update triggered by JNI replies
	 * happens here rather than in JniCallback.
	 */
	Handler mHandler = new Handler() {
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			switch (msg.what) {
			case 0:
				Bundle budl = (Bundle) msg.obj;
				// Float.valueOf parses the server string, for example "120.50" becomes 120.5f, and
				// the withdraw check compares against this value.
				mUnlockMoney = Float.valueOf(budl.getString("unlockMoney"));
				unlockMoney.setText("￥" + budl.getString("unlockMoney"));
				lockMoney.setText("￥" + budl.getString("lockMoney"));
				Money.setText("￥" + budl.getString("money"));
				TanqoLoading.dismissDialog();
				break;
			case 1:
				TanqoLoading.dismissDialog();
				Toast.makeText(MyCapitalAccount.this, "网络超时", Toast.LENGTH_LONG).show();
				break;
			case 2:
				TanqoLoading.dismissDialog();
				Toast.makeText(MyCapitalAccount.this, "获取账户信息失败", Toast.LENGTH_LONG).show();
				break;
			case 3:
				TanqoLoading.dismissDialog();
				JSONObject json;
				try {
					// The reply was already checked as "ok" in JniCallback; it is parsed again
					// here only to extract payString.
					json = new JSONObject((String) msg.obj);
					String resultCode = json.getString("code");
					if (resultCode.equals("ok")) {
						JSONObject result = json.getJSONObject("result");
						String payString = result.getString("payString");
						Log.d(TAG, "payString=" + payString);
						// Alipay payment blocks, so it runs off the UI thread
						Thread payThread = new Thread() {
							@Override
							public void run() {
								AliPay alipay = new AliPay(
										MyCapitalAccount.this, mHandler);

								// alipay.pay blocks until the payment UI returns, and its raw
								// result string is posted back as what 8.
								String result = alipay.pay(payString);
								Log.i(TAG, "result = " + result);

								Message msg = new Message();
								msg.what = 8;
								msg.obj = result;
								mHandler.sendMessage(msg);
							}
						};
						payThread.start();
					}

				} catch (JSONException e) {
					e.printStackTrace();
				}
				break;
			case 4:
				TanqoLoading.dismissDialog();
				Toast.makeText(MyCapitalAccount.this, "充值失败", Toast.LENGTH_LONG).show();
				break;
			case 5: {
				TanqoLoading.dismissDialog();
				Toast.makeText(MyCapitalAccount.this, "提现成功", Toast.LENGTH_LONG)
						.show();
				// Refreshes the balances after a successful withdrawal; the reply arrives as what
				// 0.
				depositMoney(null, MyCapitalAccount.this);
				break;
			}
			case 6:
				TanqoLoading.dismissDialog();
				Toast.makeText(MyCapitalAccount.this, "提现失败", Toast.LENGTH_LONG).show();
				break;
			case 8:
				String resultInfo = (String) msg.obj;
				Result result = new Result(resultInfo);
				Log.d(TAG, "getResult:" + result.getResult());
				Log.d(TAG, "getResultStatus:" + result.getResultStatus());
				// This case does not dismiss the loading dialog itself; the balance refresh it
				// starts ends in case 0, which does.
				depositMoney(null, MyCapitalAccount.this);
				Constant.ShowTipDialog(MyCapitalAccount.this,
						result.getTipByCode(result.getResultStatus()));
				break;
			case 9: {
				TanqoLoading.dismissDialog();
				// The withdraw button was disabled while the fee request ran, so it is re-enabled
				// here whatever the fee reply contains.
				findViewById(R.id.btn_output).setEnabled(true);
				String data = (String) msg.obj;
				depositwithdrawFeecallback(data);
				break;
			}
			case 10: {
				TanqoLoading.dismissDialog();
				String data = (String) msg.obj;
				userValidatePasswordcallback(data);
				break;
			}

			default:
				break;
			}
		};
	};

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.my_capital_account);
		mPwd1 = (EditText) findViewById(R.id.et_pwd1);
		TextView title = (TextView) findViewById(R.id.tvTitle);
		title.setText(getString(R.string.myCapitalAccount));
		unlockMoney = (TextView) findViewById(R.id.unlockMoney);
		lockMoney = (TextView) findViewById(R.id.lockMoney);
		Money = (TextView) findViewById(R.id.Money);
		findViewById(R.id.btBack).setOnClickListener(
				new View.OnClickListener() {

					@Override
					public void onClick(View v) {
						finish();
					}
				});

		// Only a warning; the activity still opens, but trueUpdate later drops every dialog answer
		// while Alipay is missing.
		if (!Constant.alipayIsInstalled(this)) {
			Toast.makeText(this, "请安装支付宝", Toast.LENGTH_LONG).show();
		}
		textID = (TextView) findViewById(R.id.textID);

		diog = new TanqoAlertDialog("充值", "绑定", "取消", this);
		findViewById(R.id.btn_true).setOnClickListener(
				new View.OnClickListener() {

					@Override
					public void onClick(View v) {
						// Disabled to stop a second dialog from opening; trueUpdate re-enables it
						// when the dialog answers.
						findViewById(R.id.btn_true).setEnabled(false);
						diog.showDialog(R.string.myCapita_chongzhi,
								R.string.myCapita_input, 1, unlockMoney
										.getText().toString(), true, null,
								null, null, null, 0);
					}
				});
		diog.setUpdateListener(this);
		findViewById(R.id.btn_output).setOnClickListener(
				new View.OnClickListener() {

					@Override
					public void onClick(View v) {
						TanQoApplication app = (TanQoApplication) getApplication();
						// The phone check, the account and name checks, and the minimum-balance
						// check each show a tip and stop before any dialog opens.
						if (!app.getmUserEntry().isPhoneVerfi()) {
							Constant.ShowTipDialog(MyCapitalAccount.this,
									"手机号还未验证");
							return;
						}

						if (null == app.getmUserEntry().getalipay_account()
								|| app.getmUserEntry().getalipay_account()
										.equals("")) {
							Constant.ShowTipDialog(MyCapitalAccount.this,
									"提现支付宝账户没有设置");
							return;
						}

						if (null == app.getmUserEntry().getalipay_name()
								|| app.getmUserEntry().getalipay_name()
										.equals("")) {
							Constant.ShowTipDialog(MyCapitalAccount.this,
									"提现支付宝账户没有设置");
							return;
						}

						// For example, mUnlockMoney 99.5 shows the under-100 tip, while 100 passes
						// to the amount dialog.
						if (mUnlockMoney < 100) {
							Constant.ShowTipDialog(MyCapitalAccount.this,
									"余额少于100");
							return;
						}

						findViewById(R.id.btn_output).setEnabled(false);
						diog.showDialog(R.string.myCapita_tixian,
								R.string.myCapita_output, 2, unlockMoney
										.getText().toString(), true, null,
								null, null, null, mUnlockMoney);
					}
				});
		// The loading dialog stays up until the first balance reply reaches case 0, 1 or 2 of
		// mHandler.
		TanqoLoading.showLoadingDialog(this);
		depositMoney(null, this);

	}

	/**
	 * Holds the withdraw amount between the fee step and the password step, because the final
	 * request is sent only after the password is validated.
	 */
	private String depositWithdrawMoney = null;

	/**
	 * Handles the what 10 reply; a code other than "ok" shows a wrong-password toast and sends
	 * nothing.
	 */
	private void userValidatePasswordcallback(String callback) {
		try {
			JSONObject data = new JSONObject(callback);
			String code = data.getString("code");
			if (!code.equals("ok")) {
				Toast.makeText(MyCapitalAccount.this, "密码错误",
						Toast.LENGTH_SHORT).show();
			} else {
				TanqoLoading.showLoadingDialog(this);
				// The JSON body is built by string concatenation around the amount stored in
				// trueUpdate's ret 2 branch.
				depositWithdraw(
						"{\"DepositWithdraw\":{\"money\":\""
								+ depositWithdrawMoney + "\"}}", this);
			}
		} catch (JSONException e) {
			e.printStackTrace();
			Toast.makeText(MyCapitalAccount.this, "数据错误", Toast.LENGTH_SHORT)
					.show();
		}
	}

	/**
	 * All four fields must be present; if any is missing, the JSONException path shows a
	 * data-error toast and the password dialog is not shown.
	 */
	private void depositwithdrawFeecallback(String callback) {
		String money = null, brokerage_money = null, pay_money = null, brokerage = null;
		try {
			JSONObject data = new JSONObject(callback);
			String code = data.getString("code");
			if (!code.equals("ok")) {
				Toast.makeText(MyCapitalAccount.this, "数据错误",
						Toast.LENGTH_SHORT).show();
				return;
			}

			JSONObject result = data.getJSONObject("result");
			money = result.getString("money");
			brokerage_money = result.getString("brokerage_money");
			pay_money = result.getString("pay_money");
			brokerage = result.getString("brokerage");
		} catch (JSONException e) {
			e.printStackTrace();
			Toast.makeText(MyCapitalAccount.this, "数据错误", Toast.LENGTH_SHORT)
					.show();
			return;
		}

		// Mode 3 shows the fee breakdown and asks for the login password, and brokerage is wrapped
		// between two string resources to form the fee text.
		diog.showDialog(R.string.myCapita_tixian, R.string.myCapita_landpassword, 3,
				unlockMoney.getText().toString(), true, money, brokerage_money,
				pay_money,
				getString(R.string.myCapita_txingTwo) + brokerage
						+ getString(R.string.myCapita_txingTwo_2), 0);
	}

	@Override
	protected void onPause() {
		super.onPause();

		Log.d(TAG, "onPause--- ");
		// Called on every pause, including the pause that comes before finish.
		NotAcceptMes();
	}

	public void finish() {
		super.finish();
		// Overrides the default exit transition; the back button also goes through here.
		overridePendingTransition(R.anim.slide_left_in, R.anim.slide_right_out);
	}

	private native boolean depositMoney(String postBody, Object callback);

	private native boolean depositSave(String postBody, Object callback);

	private native boolean depositWithdraw(String postBody, Object callback);

	private native boolean NotAcceptMes();

	private native boolean depositwithdrawFee(String postBody, Object callback);

	private native boolean userValidatePassword(String password, Object callback);

	public native boolean VerifiFun(int action, String callback,
			Object pageContext);

	@Override
	public void JniCallback(int action, String result, int len, String callback) {
		String code = null;
		Log.i("qianmo2", "JniCallback-ret:" + action + "-data:" + result
				+ "-size:" + len + "-callback:" + callback);
		// Password, fee and verification replies are forwarded to mHandler unparsed; the remaining
		// tags are parsed here first.
		if ("jni_userValidatePassword".equals(callback)) {
			Message getMessage = new Message();
			getMessage.what = 10;
			getMessage.obj = result;
			mHandler.sendMessage(getMessage);
		} else if ("jni_depositwithdrawFee".equals(callback)) {
			Message getMessage = new Message();
			getMessage.what = 9;
			getMessage.obj = result;
			mHandler.sendMessage(getMessage);
		} else if ("jni_Verifi".equals(callback)) {
			Message getMessage = new Message();
			getMessage.what = 7;
			getMessage.obj = result;
			mHandler.sendMessage(getMessage);
		} else if (callback.equals("jni_depositMoney")) {
			JSONObject json;
			try {
				json = new JSONObject(result);

				code = json.getString("code");
				// "result" is read before the code is checked, so a non-"ok" reply without a
				// result object throws and becomes what 2 rather than what 1.
				JSONObject jso = json.getJSONObject("result");

				if (code.equals("ok")) {

					Message getMessage = new Message();
					Bundle bund = new Bundle();
					bund.putString("money", jso.getString("money"));
					bund.putString("lockMoney", jso.getString("lockMoney"));
					bund.putString("unlockMoney", jso.getString("unlockMoney"));
					getMessage.what = 0;
					getMessage.obj = bund;
					mHandler.sendMessage(getMessage);

				} else {
					mHandler.sendEmptyMessage(1);
				}
			} catch (JSONException e) {
				e.printStackTrace();
				mHandler.sendEmptyMessage(2);
			}

		} else if (callback.equals("jni_depositSave")) {
			try {
				JSONObject json = new JSONObject(result);
				code = json.getString("code");
			} catch (JSONException e) {
				e.printStackTrace();
			}
			// If parsing failed, code stays null, "ok".equals(null) is false, and the failure
			// message is sent.
			if ("ok".equals(code)) {
				Message getMessage = new Message();
				getMessage.what = 3;
				getMessage.obj = result;
				mHandler.sendMessage(getMessage);
			} else {
				mHandler.sendEmptyMessage(4);
			}
		} else if (callback.equals("jni_depositWithdrawe")) {

			try {
				JSONObject json = new JSONObject(result);
				code = json.getString("code");
			} catch (JSONException e) {
				e.printStackTrace();
			}
			// Matches replies tagged exactly "jni_depositWithdrawe"; "ok" leads to a success toast
			// and a balance refresh.
			if ("ok".equals(code)) {
				mHandler.sendEmptyMessage(5);
			} else {
				mHandler.sendEmptyMessage(6);
			}
		}
	}

	@Override
	public void trueUpdate(int ret, String et) {
		findViewById(R.id.btn_output).setEnabled(true);
		findViewById(R.id.btn_true).setEnabled(true);
		// Both buttons are re-enabled first, so a literal "null" answer or a missing Alipay
		// install still leaves the screen usable.
		if (et.equals("null"))
			return;

		if (!Constant.alipayIsInstalled(MyCapitalAccount.this)) {
			return;
		}

		// ret selects the step: 1 for recharge amount, 2 for withdraw amount and 3 for password.
		// These are the same numbers this class passes as the third argument of showDialog.
		if (ret == 1) {
			try {
				// Integer.valueOf accepts only whole numbers: "20000" exceeds the limit, and
				// "50.5" throws, so both show the 10000 cap toast.
				if (Integer.valueOf(et) > 10000) {
					Toast.makeText(MyCapitalAccount.this, "单次充值金额最高10000元", 0)
							.show();
					return;
				}
			} catch (Exception e) {
				Log.d(TAG, "e=" + e);
				Toast.makeText(MyCapitalAccount.this, "单次充值金额最高10000元", 0)
						.show();
				return;
			}
			TanqoLoading.showLoadingDialog(this);
			depositSave("{\"DepositSave\":{\"money\":\"" + et + "\"}}", this);
		} else if (ret == 2) {
			findViewById(R.id.btn_output).setEnabled(false);
			TanqoLoading.showLoadingDialog(this);
			JSONObject postBody = new JSONObject();
			try {
				postBody.put("money", et);
			} catch (JSONException e) {
				e.printStackTrace();
			}
			// The withdraw button stays disabled until the fee reply reaches case 9 of mHandler.
			this.depositwithdrawFee(postBody.toString(), this);
			this.depositWithdrawMoney = et;
		} else if (ret == 3) {
			TanqoLoading.showLoadingDialog(this);
			JSONObject postBody = new JSONObject();
			try {
				postBody.put("password", et);
			} catch (JSONException e) {
				e.printStackTrace();
			}
			// The password goes out in a JSON body, and the reply returns as what 10, which sends
			// the stored withdraw amount if the code is "ok".
			this.userValidatePassword(postBody.toString(), this);
		}

	}
}
