/*
 * Phone-number registration screen. A number that passes StringUtil.isMobileNum is forwarded to
 * SetPassword with type 1, while an invalid number gets a tip dialog. An empty field does nothing.
 * The screen also links to the user agreement and to the password recovery screen, and it
 * registers itself with the application's activity stack.
 */
package com.app.tanqo;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import com.app.TanQoApplication;
import com.app.tanqo.forgetPW.ForgetPWActivity;
import com.app.tanqo.tools.Constant;
import com.app.tanqo.tools.StringUtil;

public class NumRegister extends Activity
{
	private static String TAG = "NumRegister";
	
	EditText mPhoneNum;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) 
	{
		super.onCreate(savedInstanceState);
		setContentView(R.layout.numregister);
		Button land=(Button)findViewById(R.id.btn_login);
		mPhoneNum = (EditText)findViewById(R.id.et_Num);
		
		((TextView) this.findViewById(R.id.tvTitle)).setText(getString(R.string.Registration));
		this.findViewById(R.id.btBack).setOnClickListener(new View.OnClickListener() {
		
			@Override
			public void onClick(View v) {
				finish();
			}
		});
		
		this.findViewById(R.id.Clickthenextbutton).setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				Intent i = new Intent(NumRegister.this,  UserAgreementAct.class);
				startActivity(i);
			}
		});
		
		land.setOnClickListener(new View.OnClickListener()
		{
			@Override
			public void onClick(View arg0)
			{
				String num = mPhoneNum.getText().toString();
				Log.d(TAG, "mPhoneNum="+num);
				
				// Empty input is ignored without any message.
				if(num != null && num.length() > 0)
				{
					if(!StringUtil.isMobileNum(num))
					{
						Constant.ShowTipDialog(NumRegister.this, getString(R.string.phonenumbernotcorrect));
					}
					else
					{
	        			Intent intent = new Intent(NumRegister.this, SetPassword.class);
	        			Bundle bundle = new Bundle();
	        			bundle.putString("data", num);
	        			// Type 1 tells SetPassword that the number comes from registration.
	        			bundle.putInt("type", 1);
	        			intent.putExtras(bundle);
	        			startActivity(intent);
	        			overridePendingTransition(R.anim.slide_right_in, R.anim.slide_left_out);
					}
				}
			}
		});
		
		Button findPassword=(Button)findViewById(R.id.btn_login_regist);
		findPassword.setOnClickListener(new View.OnClickListener() 
		{
			@Override
			public void onClick(View arg0) 
			{
				Intent intent = new Intent(NumRegister.this, ForgetPWActivity.class);
				// Key 3 is passed to ForgetPWActivity.
				intent.putExtra("key", 3);
				// Brings an existing ForgetPWActivity to the front instead of stacking a new copy.
				intent.addFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT); 
				startActivity(intent);
			}
		});
		
		TanQoApplication app=(TanQoApplication)getApplication(); 
	    // Registers this screen with the application's activity stack.
	    app.pushActivity(this);
	}
	
	@Override
    public void finish() {
        super.finish();
        
        overridePendingTransition(R.anim.slide_left_in,R.anim.slide_right_out);
    }
}
