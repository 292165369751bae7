/*
 * Short screen shown after login. It asks native code for the current user's profile and, 3000 ms
 * later, moves to the message list whatever the reply. The uid comes from the user entry the
 * application already holds, so that entry must be set before this screen opens. The reply arrives
 * in JniCallback, which replaces the application's user entry only when the reply parses with code
 * "ok".
 */
package com.app.tanqo;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.util.Log;

import com.app.TanQoApplication;
import com.app.tanqo.entity.UserEntry;
import com.app.tanqo.nativejni.IJniRegister;
import com.app.tanqo.tools.SharedPreferenceUtils;

import org.json.JSONException;
import org.json.JSONObject;

public class WelcomeTwo extends Activity implements IJniRegister{
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

        setContentView(R.layout.welcometwo);
        
        JSONObject param = new JSONObject();
    	try {
			// The request body is {"uid": ...}; if the put fails, the empty object is still sent.
			param.put("uid", ((TanQoApplication)getApplication().getApplicationContext()).getmUserEntry().getUid());
		} catch (JSONException e) {
			e.printStackTrace();
		}
		userinfo(param.toString(), this);
        // Navigation is time-based and not tied to the callback. CLEAR_TOP removes activities
        // above an existing message list, and finish() takes this screen off the back stack.
        new Handler().postDelayed(new Runnable() { 

            @Override 
            public void run() { 
                Intent i = new Intent(WelcomeTwo.this,MessageListActivity.class);
                i.addFlags(android.content.Intent.FLAG_ACTIVITY_CLEAR_TOP);
                WelcomeTwo.this.startActivity(i); 
                WelcomeTwo.this.finish(); 
            } 
        }, 3000); 

	}
	 protected void onPause() {
    	super.onPause();
    	// Tells native code to stop delivering messages once this screen is paused.
    	NotAcceptMes();
    }
	
	private native boolean NotAcceptMes();

	private native boolean userinfo(String s, Object context);

	/**
	 * Parses the userinfo reply. A parse failure leaves code null, and the constant-first equals
	 * then skips the update without error. On "ok", every listed profile field must be present, or
	 * the whole entry is discarded. The saved credentials are copied from preferences before the
	 * entry replaces the application's.
	 */
	public void JniCallback(int ret, String data, int size, String callback) {
		Log.i("qianmo2","JniCallback- size:"+size+",callback:"+callback);
		
		JSONObject param = null;
		String code = null;
		try {
			param = new JSONObject(data);
			code = param.getString("code");
		} catch (JSONException e) {
			e.printStackTrace();
		}
		if("ok".equals(code)) {
			UserEntry entry = new UserEntry();
			TanQoApplication	app = (TanQoApplication)getApplication();
			 
	        String result;
	        JSONObject jresult;
			try {
				result = param.getString("result");
		        jresult = new JSONObject(result);
		        entry.setBirthday(jresult.getString("birthday"));
		        entry.setCamera(jresult.getString("camera"));
		        entry.setCar(jresult.getString("car"));
		        entry.setCity(jresult.getString("city"));
		        entry.setDist(jresult.getString("dist"));
		        entry.setEducation(jresult.getString("education"));
		        entry.setGoal(jresult.getString("goal"));
		        entry.setHeight(jresult.getString("height"));
		        entry.setHouse(jresult.getString("house"));
		        entry.setHouse(jresult.getString("house"));
		        entry.setIntro(jresult.getString("intro"));
		        entry.setJid(jresult.getString("jid"));
		        entry.setLarge_photo(jresult.getString("large_photo"));
		        entry.setLongitude(jresult.getString("longitude"));
		        entry.setMail(jresult.getString("mail"));
		        entry.setMarital(jresult.getString("marital"));
		        entry.setMobile(jresult.getString("mobile"));
		        entry.setNickname(jresult.getString("nickname"));
		        entry.setProv(jresult.getString("prov"));
		        entry.setSalary(jresult.getString("salary"));
		        entry.setSex(jresult.getString("sex"));
		        entry.setSmall_photo(jresult.getString("small_photo"));
		        entry.setStatus(jresult.getString("status"));
		        entry.setUid(jresult.getString("uid"));
		        entry.setWeight(jresult.getString("weight"));
		        entry.Setmobile_time(jresult.getString("mobile_time"));
		        entry.setalipay_account(jresult.getString("alipay_account"));
		        entry.setalipay_name(jresult.getString("alipay_name"));
		        Bundle bundle = SharedPreferenceUtils.getUserName(WelcomeTwo.this);
		        entry.setmUserName(bundle.getString("userName"));
                entry.setmPassword(bundle.getString("psd"));
		        app.setmUserEntry(entry);
			} catch (JSONException e) {
				e.printStackTrace();
			}
		      
		}
	}
}
