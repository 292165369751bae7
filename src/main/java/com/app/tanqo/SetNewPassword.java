/*
 * Resets a forgotten password. The user enters the new password twice, and a matching pair is sent
 * through the native ForgetPassword call together with the uid, cid and captcha from the intent
 * extras. The reply comes back in JniCallback, which either opens WelcomeActivity or shows a
 * failure prompt. NotAcceptMes is called on each pause.
 */
package com.app.tanqo;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.app.tanqo.nativejni.IJniRegister;
import com.app.tanqo.widget.TanqoLoading;

import org.json.JSONException;
import org.json.JSONObject;

public class SetNewPassword extends Activity implements IJniRegister
{
    private final String TAG = "SetNewPassword";
    private EditText mPwd1;
    private EditText mPwd2;
    private int mType = -1;
    private String mData = null;
    /**
     * cid, uid and captcha come from the starting intent's extras, and each stays null if its
     * extra is absent.
     */
    private String mCid = null;
    private String mUid = null;
    private String mCaptcha = null;
    //文本提醒控件
    private TextView textID;

    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.setnewpassword);
        Intent intent = getIntent();
        if(intent != null)
        {
            Bundle bundle = intent.getExtras();
            if(bundle != null)
            {
                mCid = bundle.getString("cid");
                mUid = bundle.getString("uid");
                mCaptcha = bundle.getString("captcha");
            }
        }
        textID = (TextView) findViewById(R.id.textID);
        mPwd1 = (EditText) findViewById(R.id.et_pwd1);
        ((TextView)findViewById(R.id.tvTitle)).setText(getString(R.string.forget_new_psd));
        mPwd2 = (EditText) findViewById(R.id.et_pwd2);
        findViewById(R.id.btn_login).setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                    // The request is sent only when both fields are filled and equal. Empty or
                    // different fields get a red prompt.
                    if(!mPwd1.getText().toString().equals(""))
                    {
                    	if(!mPwd2.getText().toString().equals(""))
                    	{
                    		// The two entries must match exactly, so a trailing space in only one
                    		// of them counts as a mismatch.
                    		if(mPwd1.getText().toString().equals(mPwd2.getText().toString()))
                    		{
		        				// The loading dialog stays up until JniCallback closes it.
		        				TanqoLoading.showLoadingDialog(SetNewPassword.this);
		        				// The request has the shape
		        				// {"User":{"uid","password"},"Captcha":{"captcha","cid"}}.
		        				// org.json's put leaves out any id or captcha that is null.
		        				JSONObject param1 = new JSONObject();
							    JSONObject value1 = new JSONObject();
							    JSONObject param2 = new JSONObject();
            					try 
            					{
            						param2.put("uid", mUid);
    								param2.put("password", mPwd1.getText().toString());
    								value1.put("User", param2);
    								param1.put("captcha", mCaptcha);
    								param1.put("cid", mCid);
    								value1.put("Captcha", param1);
    							} catch (JSONException e) {
    								e.printStackTrace();
    							}
            					Log.d(TAG, "ForgetPassword request");
    							ForgetPassword(value1.toString(),SetNewPassword.this);
                    		}
                    		else
                    		{
                    			textID.setText(R.string.twopasswordsnotmatch);
                    			textID.setTextColor(Color.RED);
                    		}
                    	}
                    	else
                    	{
                            textID.setText("请确认密码");
                            textID.setTextColor(Color.RED);
                        }
                	}
                	else
                	{
                		textID.setText("请填写新密码");
        				textID.setTextColor(Color.RED);
                	}
            	}
        });
        findViewById(R.id.btBack).setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                finish();
            }
        });
    }
    
    @Override
    public void onPause()
    {
    	super.onPause();
    	NotAcceptMes();
    }


    private native boolean ForgetPassword(String json, Object context);
    public native boolean NotAcceptMes();
    
    @Override
    public void finish()
    {
        // Every finish, including the back button, uses the slide-out animation.
        super.finish();
        overridePendingTransition(R.anim.slide_left_in, R.anim.slide_right_out);
    }

    /**
     * The loading dialog is closed. When "code" is "ok", WelcomeActivity is brought up with
     * CLEAR_TOP, which clears the activities above it if it is already in the stack; any other
     * reply (e.g. a wrong or expired captcha) leaves this screen with a red prompt.
     */
    @Override
    public void JniCallback(int ret, String data, int size, String callback)
    {
        Log.d(TAG, "JniCallback-ret:" + ret + "-data:" + data + "-size:" + size + "-callback:" + callback);
        TanqoLoading.dismissDialog();
        // If data is not JSON with a "code" string, code stays null, and the check below treats
        // that as a failure because "ok".equals(null) is false.
        String code = null;
        try
        {
            code = new JSONObject(data).getString("code");
        } catch (JSONException e) {
            e.printStackTrace();
        }
        if(!"ok".equals(code))
        {
            // Called off the main thread: the prompt is set on it.
            runOnUiThread(new Runnable()
            {
                @Override
                public void run()
                {
                    textID.setText("操作失败！");
                    textID.setTextColor(Color.RED);
                }
            });
            return;
        }
        
        Intent i = new Intent(this,WelcomeActivity.class);
		i.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
		startActivity(i);
    }
}
