/*
 * Runs a two-panel phone verification screen: the first panel takes a phone number or email, and
 * the second takes the code sent to it. Requests go out through native methods with JSON bodies.
 * JniCallback turns each reply's tag into a message number on mHandler, which parses the reply on
 * the activity's thread and then sends the next request, opens a dialog, or moves to the next
 * panel or screen. Typically a check or lookup comes first, then a code request whose reply sets
 * mCid, then captchavalidate with that cid and the typed code. The fields key, account, mCid and
 * mUid carry state between these steps, and a countdown on a second handler controls the resend
 * link.
 */
package com.app.tanqo.forgetPW;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.Window;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.app.TanQoApplication;
import com.app.tanqo.R;
import com.app.tanqo.SetNewPassword;
import com.app.tanqo.SetPhoto;
import com.app.tanqo.entity.UserEntry;
import com.app.tanqo.nativejni.IJniRegister;
import com.app.tanqo.tools.AnimUtils;
import com.app.tanqo.tools.Constant;
import com.app.tanqo.tools.StringUtil;
import com.app.tanqo.widget.MtimerTask;
import com.app.tanqo.widget.TanqoLoading;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Screen for sending and checking a verification code by phone, opened in several modes by the
 * Intent extra "key": 1 is phone verification with a skip link, 2 is verifying or changing the
 * phone, 3 is the forgotten-password flow that also hands the phone back to the caller, 4
 * returns RESULT_OK on success, and any other value is the forgotten-password flow. Native
 * results arrive through JniCallback.
 */
public class ForgetPWActivity extends Activity implements IJniRegister {
	EditText etAccount;
	EditText etAccount_2;
	Button btSend;
	LinearLayout linearOne;
	LinearLayout linearTwo;
	TextView textView1;
	TextView textNo;
	TextView title;
	TextView skip;
	ImageButton btBack;
	Button bt;
	/**
	 * Starting value of the resend countdown; the countdown drops by one on each message the timer
	 * delivers.
	 */
	static int SEND_MESSGAE_LENGTH = 300;
	/**
	 * Counts down in the countdown handler and is reset to SEND_MESSGAE_LENGTH only when the
	 * resend link is clicked.
	 */
	int send_mesg_m_count = SEND_MESSGAE_LENGTH;
	TextView yanzhengcongxin;
	MtimerTask timtask;
	private static final String TAG = "ForgetPWActivity";
	/* 启动类型，由 Intent 的 key 传入 */
	int key = 0;
	private native boolean captchaMobile(String json, Object listener);
	
	public native boolean Verifi(String json, Object listener);
	
	public native boolean VerifiFun(int type, String json, Object listener);
	
	public native boolean CaptchaPassword(String json, Object listener);
	
	public native boolean captchavalidate(int cid, String json, Object listener);
	
	public native boolean NotAcceptMes();
	/**
	 * The "phone" extra from the Intent; in mode 1 a number equal to it is accepted even when the
	 * availability reply is not "ok".
	 */
	String mPhone = null;
	/**
	 * Shared by the click handlers and callbacks. It first holds the typed number, then after a
	 * submit it holds the typed code, which Callbackcaptchavalidate forwards as "captcha".
	 */
	String account;
	
	/**
	 * Set from the cid in a captcha reply; it stays 0 until such a reply arrives, and it is sent
	 * with captchavalidate and forwarded as the "cid" extra.
	 */
	private int mCid = 0;
	/**
	 * Set only in CallbackVerifi, so it is null when the next screen opens in flows that never
	 * reached that callback.
	 */
	private String mUid = null;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.layout_forget_main);
		key = this.getIntent().getIntExtra("key", 0);
		mPhone = this.getIntent().getStringExtra("phone");
		btBack = (ImageButton) findViewById(R.id.btBack);
		TanQoApplication app = (TanQoApplication) getApplication();
		// Registers this activity with the application object.
		app.pushActivity(this);
		if (key == 2) {
			btBack.setVisibility(View.VISIBLE);
		} else {
			btBack.setVisibility(View.GONE);
		}
		// init must run before setTitle, because setTitle fills etAccount in mode 2 and etAccount
		// is assigned in init.
		init();
		setTitle();
	}
	
	private void setTitle() {
		skip = (TextView) findViewById(R.id.btDel);
		title = (TextView) findViewById(R.id.tvTitle);
		// The skip link is visible by default; modes 4 and 2 hide it below, and mode 1 relabels
		// it.
		skip.setVisibility(View.VISIBLE);
		bt = (Button) findViewById(R.id.btSend);
		findViewById(R.id.btBack).setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View arg0) {
				finish();
			}
		});
		if (key == 4) {
			title.setText(getString(R.string.pone_yanzheng));
			skip.setVisibility(View.GONE);
			btBack.setVisibility(View.VISIBLE);
		} else if (key == 1) {
			title.setText(getString(R.string.pone_yanzheng));
			skip.setText(R.string.tiaoguo);
			btBack.setVisibility(View.GONE);
		} else if (key == 2) {
			// Pre-fills the number field with the "phone" extra, so the user starts from the
			// current number.
			etAccount.setText(this.getIntent().getStringExtra("phone"));
			title.setText(getString(R.string.pone));
			skip.setVisibility(View.GONE);
			btBack.setVisibility(View.VISIBLE);
			
			bt.setText("验证或修改手机号码");
		} else {
			((TextView) findViewById(R.id.tvTitle))
					.setText(getString(R.string.forget_title));
			btBack.setVisibility(View.VISIBLE);
			bt.setText("发送验证码");
		}
		// Opens SetPhoto on top without finishing this screen, so back returns here.
		skip.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent i = new Intent(ForgetPWActivity.this, SetPhoto.class);
				startActivity(i);
			}
		});
		/* 提交验证码 */
		findViewById(R.id.btSendbootom).setOnClickListener(
				new OnClickListener() {
					@Override
					public void onClick(View v) {
						account = etAccount_2.getText().toString();
						if (account.equals("")) {
							Toast.makeText(ForgetPWActivity.this, "您还没有输入",
									Toast.LENGTH_LONG).show();
						} else {
							// The loading dialog stays up until mHandler dismisses it when any
							// native reply arrives.
							TanqoLoading.showLoadingDialog(ForgetPWActivity.this);
							JSONObject param = new JSONObject();
							JSONObject value = new JSONObject();
							try {
								// Sends {"Captcha":{"captcha":<typed code>}} together with mCid;
								// the reply is handled in mHandler case 2.
								param.put("captcha", account);
								value.put("Captcha", param);
							} catch (JSONException e) {
								e.printStackTrace();
							}
							Log.d(TAG, "captchavalidate JSONObject = " + value);
							captchavalidate(mCid, value.toString(), ForgetPWActivity.this);
						}
					}
				});
	}
	
	private void init() {
		textNo = (TextView) findViewById(R.id.textNo);
		yanzhengcongxin = (TextView) findViewById(R.id.yanzhengcongxin);
		// The timer is given the countdown handler, so each tick it delivers goes to that
		// handler's handleMessage.
		timtask = new MtimerTask(handler, 1000, true, 40);
		linearOne = (LinearLayout) this.findViewById(R.id.linearOne);
		linearTwo = (LinearLayout) this.findViewById(R.id.linearTwo);
		etAccount = (EditText) findViewById(R.id.etAccount);
		etAccount_2 = (EditText) findViewById(R.id.etAccount_2);
		btSend = (Button) findViewById(R.id.btSend);
		textView1 = (TextView) findViewById(R.id.textView1);
		// Modes 1 and 4 pre-fill the field with the logged-in user's mobile when a user entry
		// exists; otherwise the field stays empty.
		if (key == 1 || key == 4) {
			textView1.setText(R.string.intput_phone);
			if (((TanQoApplication) getApplication()).getmUserEntry() != null) {
				String mobile = ((TanQoApplication) getApplication()).getmUserEntry().getMobile();
				etAccount.setText(mobile);
			}
		} else if (key == 2) {
			textView1.setText("请输入您的手机");
		}
		
		// Checks run in this order: empty input, own number in modes 2 and 4, format (email or
		// mobile), then either the confirmation dialog directly or the VerifiFun check, whose "ok"
		// reply also leads to the dialog.
		btSend.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				account = etAccount.getText().toString();
				if (account.equals("")) {
					Toast.makeText(ForgetPWActivity.this, "您还没有输入",
							Toast.LENGTH_LONG).show();
				} else {
					// In modes 2 and 4, entering the logged-in account's own number skips the
					// availability check and goes straight to the confirmation dialog.
					if (key == 2 || key == 4) {
						TanQoApplication app = (TanQoApplication) getApplication();
						if (app.getmUserEntry() != null
								&& account.equals(app.getmUserEntry().getMobile())) {
							showAlert(getString(R.string.alert_top),
									getString(R.string.alert_content)
											+ account);
							return;
						}
					}
					// Input that passes neither StringUtil check gets the deny dialog, which has
					// only a cancel button, and no request is sent.
					if (!StringUtil.isEmail(account)
							&& !StringUtil.isMobileNum(account)) {
						showAlert_ext(getString(R.string.alert_top_deny),
								getString(R.string.alert_content_deny));
					} else {
						JSONObject param = new JSONObject();
						JSONObject value = new JSONObject();
						// The forgotten-password flow needs a registered number, so it skips the
						// availability check that modes 1, 2 and 4 make.
						if (key != 1 && key != 2 && key != 4) {
							showAlert(getString(R.string.alert_top),
									getString(R.string.alert_content) + account);
						} else {
							try {
								param.put("mobile", account);
								value.put("User", param);
							} catch (JSONException e) {
								e.printStackTrace();
							}
							Log.d(TAG, "JSONObject-" + value);
							// Sends {"User":{"mobile":<number>}}.
							VerifiFun(1, value.toString(),
									ForgetPWActivity.this);
						}
					}
				}
			}
		});
		
		/* 重新发送验证码 */
		yanzhengcongxin.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				// the phone shown on the screen: 提交 puts the typed code in account
				String phone = textNo.getText().toString();
				JSONObject param = new JSONObject();
				JSONObject value = new JSONObject();
				try {
					param.put("username", phone);
					value.put("User", param);
				} catch (JSONException e) {
					e.printStackTrace();
				}
				// In mode 2 the code request uses captchaMobile; other modes call Verifi with
				// {"User":{"username":phone}} only if the shown value passes a format check.
				if (key == 2) {// 验证 手机的 时候
					// a new number has no account for Verifi to find: the code is asked again as
					// the dialog asked it
					JSONObject captcha = new JSONObject();
					try {
						captcha.put("Captcha", new JSONObject().put("mobile", phone));
					} catch (JSONException e) {
						e.printStackTrace();
					}
					captchaMobile(captcha.toString(), ForgetPWActivity.this);
				} else if (StringUtil.isEmail(phone)
						|| StringUtil.isMobileNum(phone)) {
					Verifi(value.toString(), ForgetPWActivity.this);
				}
				// The countdown restarts from 300 even when no request was sent because the format
				// check failed.
				send_mesg_m_count = SEND_MESSGAE_LENGTH;
				timtask.startTimer();
			}
		});
		
	}
	
	/* 处理 JNI 回调结果 */
	Handler mHandler = new Handler() {
		
		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			// Every reply closes the loading dialog first, whatever its message number.
			TanqoLoading.dismissDialog();
			switch (msg.what) {
			case 0:
				String result0 = (String) msg.obj;
				CallbackVerifi(result0);
				break;
			case 1:
				String result1 = (String) msg.obj;
				CallbackCaptchaPassword(result1);
				break;
			case 2:
				String result2 = (String) msg.obj;
				// The parsed result matters only in mode 3. For other modes,
				// Callbackcaptchavalidate has already navigated or logged the failure.
				boolean ret = Callbackcaptchavalidate(result2);
				
				// Mode 3 returns the number or code typed in etAccount_2 with result code 5 on
				// success, and shows an error tip on failure.
				if (key == 3) {
					if (ret) {
						Intent i = new Intent();
						i.putExtra("phone", etAccount_2.getText().toString());
						setResult(5, i);
						finish();
					} else {
						showAlert_ext(getString(R.string.tip), "验证码错误");
					}
				}
				break;
			// Sent by the two captcha callbacks once a cid is stored: it shows the number, swaps
			// the input panel for the code panel and starts the countdown.
			case 3:
				// the number the code went to: after a submit, account holds the typed code
				textNo.setText(etAccount.getText().toString());
				AnimUtils.missAnima(linearOne, 200);
				AnimUtils.showAnima(linearTwo, 200);
				title.setText(R.string.input_yanzhengma);
				timtask.startTimer();
				break;
			case 4:
				Log.i("qianmo2", "\tcase 5:---" );
				String result4 = (String) msg.obj;
				// Reply to the availability check: "ok" opens the confirmation dialog, a missing
				// result shows a data-error tip, and anything else means the number is taken,
				// except the mode 1 case below.
				JSONObject json = null;
				String code = null;
				try {
					json = new JSONObject(result4);
					code = json.getString("result");
				} catch (JSONException e) {
					e.printStackTrace();
				}
				if (code == null) {
					Constant.ShowTipDialog(ForgetPWActivity.this,
							getString(R.string.DataError));
				} else if (code.equals("ok")) {
					Log.i("qianmo2", "\tcode.equals:---" );
					showAlert(getString(R.string.alert_top),
							getString(R.string.alert_content) + account);
				} else {
					if (key == 1 && mPhone != null && mPhone.equals(account)) {
						showAlert(getString(R.string.alert_top),
								getString(R.string.alert_content) + account);
					} else {
						Constant.ShowTipDialog(ForgetPWActivity.this,
								"该手机号码已经被占用");
					}
				}
				break;
			case 5:
				String result5 = (String) msg.obj;
				CallbackcaptchaMobile(result5);
				break;
			}
			
		}
		
	};
	
	/* 倒计时 更新 UI */
	private Handler handler = new Handler() {
		public void handleMessage(android.os.Message msg) {
			super.handleMessage(msg);
			// Also closes any loading dialog on each tick.
			TanqoLoading.dismissDialog();
			send_mesg_m_count--;
			if (send_mesg_m_count == 0) {
				timtask.stopTimer();
				yanzhengcongxin.setText("重发送验证码");
				yanzhengcongxin.setClickable(true);
				Log.i("qianmo2", "send_mesg_m_count===" + send_mesg_m_count);
			} else {
				yanzhengcongxin.setText("接收验证码大约需要" + send_mesg_m_count + "秒");
				yanzhengcongxin.setClickable(false);
			}
		}
	};
	
	private void showAlert(String title, String content) {
		final AlertDialog dlg = new AlertDialog.Builder(this).create();
		// show() comes before the window content is replaced, so the dialog's window exists when
		// the custom layout is set on it.
		dlg.show();
		Window window = dlg.getWindow();
		// 设置点击外区域 不消失
		dlg.setCanceledOnTouchOutside(false);
		window.setContentView(R.layout.layout_alert_);
		TextView tvTitle = (TextView) window.findViewById(R.id.tvAlertTitle);
		tvTitle.setText(title);
		TextView tvAlertContent = (TextView) window
				.findViewById(R.id.tvAlertContent);
		tvAlertContent.setText(content);
		Button ok = (Button) window.findViewById(R.id.btOK);
		ok.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				// Mode 2 requests the code through captchaMobile with just the mobile. Modes 1 and 4
				// need a logged-in user, because the request also carries user_id. The
				// forgotten-password flow looks the account up through Verifi, whose reply asks
				// CaptchaPassword for a code with that account's uid.
				if (key == 2) {// 验证 手机的 时候
					JSONObject param = new JSONObject();
					JSONObject value = new JSONObject();
					try {
						param.put("mobile", account);
						value.put("Captcha", param);
					} catch (JSONException e) {
						e.printStackTrace();
					}
					Log.d(TAG, "JSONObject = " + value);
					if (StringUtil.isEmail(account)
							|| StringUtil.isMobileNum(account)) {
						captchaMobile(value.toString(), ForgetPWActivity.this);
					}
				} else if (key != 1 && key != 4) {// 找回密码
					JSONObject param = new JSONObject();
					JSONObject value = new JSONObject();
					try {
						param.put("username", account);
						value.put("User", param);
					} catch (JSONException e) {
						e.printStackTrace();
					}
					Verifi(value.toString(), ForgetPWActivity.this);
				} else {
					JSONObject param = new JSONObject();
					JSONObject value = new JSONObject();
					try {
						TanQoApplication app = (TanQoApplication) getApplication();
						UserEntry entry = app.getmUserEntry();
						// Without a logged-in user, the dialog stays open and no loading dialog is
						// shown, because the return comes before the dismiss below.
						if (entry == null) {
							Toast.makeText(ForgetPWActivity.this, "没有登录账号", Toast.LENGTH_SHORT).show();
							return;
						}
						
						param.put("user_id", entry.getUid());
						param.put("mobile", account);
						value.put("Captcha", param);
					} catch (JSONException e) {
						e.printStackTrace();
					}
					Log.d(TAG, "JSONObject = " + value);
					if (StringUtil.isEmail(account)
							|| StringUtil.isMobileNum(account)) {
						CaptchaPassword(value.toString(), ForgetPWActivity.this);
					}
				}
				// Runs for every mode that does not return early, including when a failed format
				// check sent no request; the loading dialog then stays until some other reply or
				// tick dismisses it.
				dlg.dismiss();
				TanqoLoading.showLoadingDialog(ForgetPWActivity.this);
			}
		});
		Button cancel = (Button) window.findViewById(R.id.btCancel);
		cancel.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				dlg.dismiss();
			}
		});
	}
	
	/**
	 * An information-only variant of showAlert with a single cancel button and no request.
	 */
	private void showAlert_ext(String title, String content) {
		final AlertDialog dlg = new AlertDialog.Builder(this).create();
		dlg.show();
		Window window = dlg.getWindow();
		// 设置点击外区域 不消失
		dlg.setCanceledOnTouchOutside(false);
		window.setContentView(R.layout.layout_alert_ext);
		TextView tvTitle = (TextView) window.findViewById(R.id.tvAlertTitle);
		tvTitle.setText(title);
		TextView tvAlertContent = (TextView) window
				.findViewById(R.id.tvAlertContent);
		tvAlertContent.setText(content);
		Button cancel = (Button) window.findViewById(R.id.btCancel);
		cancel.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				dlg.dismiss();
			}
		});
	}
	
	@Override
	public void onPause() {// activity 暂停的时候执行的方法
		super.onPause();
	}
	
	@Override
	protected void onDestroy() {
		// Stopping the timer here keeps the countdown handler from getting ticks for a screen that
		// has been destroyed.
		super.onDestroy();
		// 倒计时随界面结束
		timtask.stopTimer();
	}
	
	/**
	 * Reads "result" from the captchavalidate reply and returns true only when it is "ok". On
	 * success, mode 4 returns RESULT_OK, mode 1 opens SetPhoto and other modes except 2 open
	 * SetNewPassword, each passing cid, uid and the typed code; mode 2 returns the number with
	 * result code 5.
	 */
	private boolean Callbackcaptchavalidate(String result) {
		JSONObject json = null;
		boolean value = false;
		String code = null;
		try {
			json = new JSONObject(result);
			code = json.getString("result");
		} catch (JSONException e) {
			e.printStackTrace();
		}
		if (code == null) {
			Constant.ShowTipDialog(this, getString(R.string.DataError));
		} else if (code.equals("ok")) {
			value = true;
			if (key == 4) {
				this.setResult(RESULT_OK);
				this.finish();
			} else {
				if (key == 1) {
					Intent i = new Intent(this, SetPhoto.class);
					Bundle bundle = new Bundle();
					bundle.putString("cid", String.valueOf(mCid));
					bundle.putString("uid", mUid);
					bundle.putString("captcha", account);
					i.putExtras(bundle);
					startActivity(i);
				} else if (key == 2) {
					Intent i = new Intent();
					i.putExtra("phone", etAccount.getText().toString());
					this.setResult(5, i);
					this.finish();
				} else {
					Intent i = new Intent(this, SetNewPassword.class);
					Bundle bundle = new Bundle();
					bundle.putString("cid", String.valueOf(mCid));
					bundle.putString("uid", mUid);
					bundle.putString("captcha", account);
					i.putExtras(bundle);
					startActivity(i);
				}
			}
			// Applied after every success branch, including those that have already called finish.
			this.overridePendingTransition(R.anim.slide_right_in,
					R.anim.slide_left_out);
		} else {
			Log.d(TAG, "增加错误处理");
		}
		return value;
	}
	
	/* mobile 结果 */
	private void CallbackcaptchaMobile(String result) {
		JSONObject json = null;
		String code = null;
		try {
			json = new JSONObject(result);
			code = json.getString("result");
		} catch (JSONException e) {
			e.printStackTrace();
		}
		if (code == null) {
			Constant.ShowTipDialog(this, getString(R.string.DataError));
		} else if (code.equals("ok")) {
			String value = null;
			try {
				value = json.getString("cid");
				mCid = Integer.valueOf(value);
				mHandler.sendEmptyMessage(3);
			} catch (JSONException e) {
				e.printStackTrace();
			}
		} else {
			Log.d(TAG, "增加错误处理");
		}
	}
	
	/* CaptchaPassword 结果 */
	private void CallbackCaptchaPassword(String result) {
		JSONObject json = null;
		String code = null;
		try {
			json = new JSONObject(result);
			code = json.getString("code");
		} catch (JSONException e) {
			e.printStackTrace();
		}
		if (code == null) {
			Constant.ShowTipDialog(this, getString(R.string.DataError));
		} else if (code.equals("ok")) {
			String value = null;
			try {
				String ret = json.getString("result");
				value = new JSONObject(ret).getString("cid");
				mCid = Integer.valueOf(value);
				mHandler.sendEmptyMessage(3);
			} catch (JSONException e) {
				e.printStackTrace();
			}
		} else {
			Log.d(TAG, "增加错误处理");
		}
	}
	
	/**
	 * On "ok", parses the nested "result" string for uid and mobile, stores uid in mUid, and then
	 * asks CaptchaPassword for a code with {"Captcha":{"user_id","mobile"}}; that reply comes back
	 * as message 1.
	 */
	private void CallbackVerifi(String result) {
		JSONObject json = null;
		String code = null;
		try {
			json = new JSONObject(result);
			code = json.getString("code");
		} catch (JSONException e) {
			e.printStackTrace();
		}
		if (code == null) {
			Constant.ShowTipDialog(this, getString(R.string.DataError));
		} else if (code.equals("ok")) {
			try {
				String ret = json.getString("result");
				JSONObject jresult = new JSONObject(ret);
				String uid = jresult.getString("uid");
				mUid = uid;
				String mobile = jresult.getString("mobile");
				JSONObject param = new JSONObject();
				JSONObject value1 = new JSONObject();
				try {
					param.put("user_id", uid);
					param.put("mobile", mobile);
					value1.put("Captcha", param);
				} catch (JSONException e) {
					e.printStackTrace();
				}
				Log.d(TAG, "CaptchaPassword JSONObject = " + value1);
				CaptchaPassword(value1.toString(), this);
			} catch (JSONException e) {
				e.printStackTrace();
			}
		} else {
			Log.d(TAG, "增加错误处理");
			Toast.makeText(this, "操作失败！", Toast.LENGTH_LONG).show();
		}
	}
	
	/* JNI 回调，按 tag 分发到 mHandler */
	@Override
	public void JniCallback(int ret, String result, int len, String tag) {
		Log.i("qianmo2", "ret:" + ret + "-callback:" + tag + "  data:" + result
				+ " size:" + len);
		Message msg = new Message();
		int k = 0;
		if ("jni_captchaMobile".equals(tag)) {
			k = 5;
		} else if ("jni_Verifi".equals(tag)) {
			k = 4;
		} else if ("jni_VerifiAccount".equals(tag)) {
			k = 0;
		} else if ("jni_CaptchaPassword".equals(tag)) {
			k = 1;
		} else if ("jni_captchavalidate".equals(tag)) {
			k = 2;
		}
		msg.what = k;
		msg.obj = result;
		mHandler.sendMessage(msg);
	}
	
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Only the first back event is handled here; repeated key events go to the superclass.
		if ((keyCode == KeyEvent.KEYCODE_BACK)
				&& (event.getRepeatCount() == 0)) {
			// Modes 2, 3 and 4 close on back; in other modes back is consumed and does nothing.
			if (key == 2 || key == 3 || key == 4) {
				finish();
				return false;
			}
			return true;
		}
		return super.onKeyDown(keyCode, event);
	}
	
	@Override
	public void finish() {
		// Each finish, including those from callbacks and the back button, plays the slide-out
		// animation.
		super.finish();
		this.overridePendingTransition(R.anim.slide_left_in,
				R.anim.slide_right_out);
	}
}
