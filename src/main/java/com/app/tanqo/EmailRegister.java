/*
 * Collects an email address on a registration screen with a custom title bar, checks its format
 * with Constant.isEmail, and passes a valid address on to SetPassword. The other buttons close
 * this screen or switch to NumRegister. At the end of onCreate the activity registers itself with
 * the application's activity stack.
 */
package com.app.tanqo;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.Window;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import com.app.TanQoApplication;
import com.app.tanqo.tools.Constant;

public class EmailRegister extends Activity {
	private EditText mEmail = null;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// requestWindowFeature must come before setContentView, and setFeatureInt below must come
		// after it, or the custom title bar layout is not applied.
		requestWindowFeature(Window.FEATURE_CUSTOM_TITLE);
		setContentView(R.layout.emailregister);
		Button land = (Button) findViewById(R.id.btn_login);
		mEmail = (EditText) findViewById(R.id.et_email);
		getWindow().setFeatureInt(Window.FEATURE_CUSTOM_TITLE,R.layout.chatting_title_bar);
		TextView contact_name = (TextView) findViewById(R.id.chatting_contact_name);
		contact_name.setText(R.string.Registration);
		land.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View arg0) {
				String email = mEmail.getText().toString();
				// An empty field ignores the tap silently, and no tip dialog appears.
				if (email != null && email.length() > 0) {
					if(!Constant.isEmail(email))
					{
						Constant.ShowTipDialog(EmailRegister.this, getString(R.string.emailaddressnotcorrect));
					}
					else
					{
						Intent intent = new Intent(EmailRegister.this, SetPassword.class);
						Bundle bundle = new Bundle();  
		                // The extras "data" (the email) and "type" are what SetPassword receives,
		                // and this screen always sends type 0.
		                bundle.putString("data", email);
		                bundle.putInt("type", 0);
		                intent.putExtras(bundle);  
						startActivity(intent);
					}
				}
			}
		});
		
		View leftButton = findViewById(R.id.btBack);
		leftButton.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				EmailRegister.this.finish();
			}
		});
		Button findPassword = (Button)findViewById(R.id.btn_login_regist);
		findPassword.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View arg0) {
				Intent intent = new Intent(EmailRegister.this,NumRegister.class);
				// REORDER_TO_FRONT brings an existing NumRegister in this task to the front
				// instead of stacking a new copy.
				intent.addFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
				startActivity(intent);				
			}
		});
		TanQoApplication app = ((TanQoApplication)EmailRegister.this.getApplication());
		app.pushActivity(EmailRegister.this);
	}
}
