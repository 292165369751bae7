/*
 * Shows one static text page, chosen by the layout field, with a back button that finishes the
 * screen using a slide transition.
 */
package com.app.tanqo;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;

/**
 * 用户协议；红包说明、相亲会说明同样只显示一页说明文字
 */
public class UserAgreementAct extends Activity {
	/**
	 * Subclasses replace this in their constructors, which run before onCreate reads it.
	 */
	protected int layout = R.layout.win_user_agreement;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(layout);
		findViewById(R.id.btBack).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});
	}

	@Override
	public void finish() {
		super.finish();
		overridePendingTransition(R.anim.slide_left_in, R.anim.slide_right_out);
	}
}
