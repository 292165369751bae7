/*
 * Shows the account a verification code was sent to, runs a 120-second countdown before a resend
 * is offered, and passes the typed code on to SetNewPassword. onCreate reads the "account" and
 * "data" extras and parses "data" into a Bean_Verifi. It then wires the views, builds the
 * main-thread handler and starts the countdown thread. That thread lowers the shared cutTime once
 * a second and pings the handler, which redraws the label. At zero the label becomes a clickable
 * resend that resets cutTime to 120 and starts a new thread.
 */
package com.app.tanqo.forgetPW;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.style.ForegroundColorSpan;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import com.app.tanqo.R;
import com.app.tanqo.SetNewPassword;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.json.JSONException;
import org.json.JSONObject;

public class ForgetPWConfirmActivity extends Activity {
	TextView tvCutTime;
	Button btNext;
	EditText etVerification;
	String account;
	String data;
	Bean_Verifi verifi;
	/**
	 * Seconds left before resend is allowed. The countdown thread writes it, and the handler and
	 * click listener read it on the main thread.
	 */
	int cutTime = 120;
	Handler mHandler;
	Context mContext;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.layout_forget_comfirm);
		mContext=this;
		account=getIntent().getStringExtra("account");
		data=getIntent().getStringExtra("data");
		try {
			// A JSON parse failure is only printed, so onCreate still goes on to build the screen.
			verifi=new Bean_Verifi(new JSONObject(data));
		} catch (JSONException e) {
			e.printStackTrace();
		}

		// init must run before startCutTime, because the handler's first message reads tvCutTime,
		// which init assigns.
		setTitle();
		init();
		// Updates the countdown label each tick; offers a resend once it reaches zero
		mHandler = new Handler() {
			@Override
			public void handleMessage(Message msg) {
				if (cutTime > 0) {
					tvCutTime.setClickable(false);
					tvCutTime.setText(getString(R.string.forget_comfirm_time_before)
							+ cutTime
							+ getString(R.string.forget_comfirm_time_behind));
				} else {
					tvCutTime.setClickable(true);
					tvCutTime.setText(getString(R.string.forget_comfirm_time_reSend));
					tvCutTime.setOnClickListener(new View.OnClickListener() {
						@Override
						public void onClick(View v) {
							// a countdown already running has its own thread on cutTime
							if (cutTime > 0)
								return;
							cutTime=120;
							startCutTime();
						}
					});
				}
			}
		};
		startCutTime();
	}

	

	/**
	 * The loop decrements before it sleeps. From 120, the label shows 119 after about one second.
	 * The final pass sets cutTime to 0, sleeps, then posts the message that turns the label into
	 * the resend link, so a full run takes about 120 seconds.
	 */
	private void startCutTime() {
		new Thread() {
			@Override
			public void run() {
				while (cutTime > 0) {
					cutTime--;
					try {
						Thread.sleep(1000);
					} catch (InterruptedException e) {
						e.printStackTrace();
					}
					// Views may only be touched on the main thread, so the thread only signals,
					// and the handler does the redraw.
					mHandler.sendEmptyMessage(0);
				}
			}
		}.start();
	}

	private void init() {
		TextView tvTop = (TextView) findViewById(R.id.tvComfirmTop);
		SpannableString s = new SpannableString(tvTop.getText().toString());
		// The resource text is compiled as a regular expression. Every match in the top label is
		// painted red, and with no match the text stays unchanged.
		Pattern p = Pattern.compile(getString(R.string.forget_comfirm_verification));
		Matcher m = p.matcher(s);
		while (m.find()) {
			int start = m.start();
			int end = m.end();
			s.setSpan(new ForegroundColorSpan(Color.RED), start, end,
					Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
		}
		tvTop.setText(s);
		TextView tvAccount = (TextView) findViewById(R.id.tvAccount);
		tvAccount.setText(account);

		tvCutTime = (TextView) findViewById(R.id.tvCountdown);
		// The label shows the full starting value before the first tick arrives.
		tvCutTime.setText(getString(R.string.forget_comfirm_time_before)
				+ cutTime
				+ getString(R.string.forget_comfirm_time_behind));
		etVerification = (EditText) findViewById(R.id.etAuthCode);
		btNext = (Button) findViewById(R.id.btNext);
		btNext.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				String result=etVerification.getText().toString();
				// The server checks the code: SetNewPassword sends it with the cid of the request
				// that sent it.
				if(!result.equals("")){
					Intent i = new Intent(mContext, SetNewPassword.class);
					i.putExtra("cid", verifi.getCid());
					i.putExtra("captcha", result);
					startActivity(i);
				}else{
					Toast.makeText(mContext, getString(R.string.forget_comfirm_error), Toast.LENGTH_SHORT).show();
				}
			}
		});
	}

	/**
	 * Back only finishes this screen; no state is saved.
	 */
	private void setTitle() {
		findViewById(R.id.btBack).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});
		((TextView) findViewById(R.id.tvTitle)).setText(getString(R.string.forget_title));
	}
}
