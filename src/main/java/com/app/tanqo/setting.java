/*
 * Settings screen that routes clicks from its four buttons. Back closes the activity, help opens a
 * full-screen dialog, and feedback and cash-out settings start other activities with a slide
 * animation. finish is overridden so that every close, including the system back key, plays the
 * reverse slide.
 */
package com.app.tanqo;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.View.OnClickListener;

/**
 * 设置：使用帮助、意见反馈、提现设置
 */
public class setting extends Activity implements OnClickListener {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.setting);
		findViewById(R.id.btBack).setOnClickListener(this);
		findViewById(R.id.helpe).setOnClickListener(this);
		findViewById(R.id.yijian).setOnClickListener(this);
		findViewById(R.id.tixian).setOnClickListener(this);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.btBack:
			finish();
			break;
		case R.id.helpe:
			showHelp();
			break;
		case R.id.yijian:
			startActivity(new Intent(this, Feedback.class));
			// Must come right after startActivity so the slide applies to this transition.
			overridePendingTransition(R.anim.slide_right_in, R.anim.slide_left_out);
			break;
		case R.id.tixian:
			startActivity(new Intent(this, ExtractionCashSettingAct.class));
			overridePendingTransition(R.anim.slide_right_in, R.anim.slide_left_out);
			break;
		}
	}

	// 使用帮助：全屏显示 win_helpe
	private void showHelp() {
		// Theme_NoTitleBar makes the dialog fill the screen with no title bar.
		final Dialog dialog = new Dialog(this, android.R.style.Theme_NoTitleBar);
		dialog.setContentView(R.layout.win_helpe);
		// This btBack belongs to the dialog's own layout, not the activity's, and it only
		// dismisses the dialog.
		dialog.findViewById(R.id.btBack).setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				dialog.dismiss();
			}
		});
		dialog.show();
	}

	@Override
	public void finish() {
		super.finish();
		// Runs after super.finish so the closing transition uses the reverse slide.
		overridePendingTransition(R.anim.slide_left_in, R.anim.slide_right_out);
	}
}
