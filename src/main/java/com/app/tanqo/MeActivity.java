/*
 * Shows the signed-in user's profile page, lets the user replace the avatar, and runs an app
 * version check until one succeeds. Profile data lives in the application's user entry. refash
 * copies it into the text views and imageUrl, and a background runnable downloads that photo and
 * passes the bitmap to mHandler2 for the UI thread. The native calls uploadImage, appAndroid and
 * MeUserInfo answer through MeCallback, which forwards the work to the handlers by message code. A
 * successful avatar upload triggers updateUserInfor, whose reply replaces the user entry,
 * refreshes the views and downloads the photo again.
 */
package com.app.tanqo;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.provider.MediaStore;
import android.util.Log;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.app.TanQoApplication;
import com.app.tanqo.entity.UserEntry;
import com.app.tanqo.myPhoto.MyPhotoListActivity;
import com.app.tanqo.nativejni.iJniMeCallback;
import com.app.tanqo.tools.AnimUtils;
import com.app.tanqo.tools.Constant;
import com.app.tanqo.tools.SharedPreferenceUtils;
import com.app.tanqo.widget.PopwindowUtils;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class MeActivity extends FindActivity implements iJniMeCallback, View.OnClickListener,PopwindowUtils.selectListener{

	private static String TAG = "MeActivity";
	RelativeLayout relatWriteinfor;
	ImageView imageRight,ivPhoto;
	TextView tvName,tvSex,tvAge,tvAddress;
	Intent intent;
	PopwindowUtils poputils;
	String imageUrl;
	UserEntry entry ;
	TanQoApplication app; 
	/**
	 * Request codes: PHOTOZOOM is the gallery pick, PHOTORESOULT is the result read back from
	 * cacheHeadPath, and resqestcode is TakePhotoAct; onActivityResult tells the three apart only
	 * by these values.
	 */
	public  static final int PHOTOZOOM = 2; // 相册
	public  static final int PHOTORESOULT = 3;// 结果
	public  static final int resqestcode = 6;
	public  static final String IMAGE_UNSPECIFIED = "image/*";
	/**
	 * Fixed file on external storage that startPhotoZoom receives as its output and that the
	 * PHOTORESOULT branch decodes, so each new gallery avatar overwrites the previous one.
	 */
	public  static final String cacheHeadPath = Environment.getExternalStorageDirectory().getPath() + "/tanqo/" + "123456789.png"; 
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		app=(TanQoApplication) getApplication();
		poputils = new PopwindowUtils(this);
		poputils.setOnSelectListener(this);
		// initMeView must run before the download thread starts, because refash inside it sets
		// imageUrl; starting the thread first would fetch a null URL.
		initMeView();		
		Thread thread = new Thread(runnable);
		thread.start();
		
		// A camera flag of "1" marks an avatar taken with TakePhotoAct and shows imageRight; any
		// other value hides it.
		if(app.getmUserEntry().getCamera().equals("1")){
			imageRight.setVisibility(View.VISIBLE);
		}else{
			imageRight.setVisibility(View.GONE);
		}
	}
	
	/**
	 * Runs off the UI thread so the network fetch does not block it; when no data comes back,
	 * nothing is posted and the sex-based default image stays.
	 */
	Runnable runnable = new Runnable() {
		@Override
		public void run() {
			byte[] data = null;
			try {
				data =Constant.getImage(imageUrl);
			} catch (Exception e) {
				e.printStackTrace();
			}
			if (data != null) {
				Bitmap bitmap = BitmapFactory.decodeByteArray(data, 0,
						data.length);
				// Views may only be changed on the UI thread, so the bitmap goes to mHandler2 as
				// message 1 instead of being set here.
				mHandler2.obtainMessage(1, bitmap).sendToTarget();
			}
		}
	};
	String fileUrl=null;
	
	/**
	 * resultCode is not checked; a result is handled only when data is non-null. A TakePhotoAct
	 * result (code 6) matches neither 2 nor 3, so only the first block handles it.
	 */
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// The camera result returns the picture path in the "pathName" extra; fileUrl is set
		// before UploadAvatar because the upload reads that field.
		if (data != null && requestCode == resqestcode) {
			fileUrl=data.getStringExtra("pathName");
			Bitmap b=AnimUtils.toRoundBitmap(BitmapFactory.decodeFile(fileUrl));
			ivPhoto.setImageBitmap(b);
			imageRight.setVisibility(View.VISIBLE);
			app.getmUserEntry().setCamera("1");
			 UploadAvatar("1");
				Log.i("qianmo", "收到头像");
		}

		if (data != null) {
			switch (requestCode) {
			case PHOTOZOOM:
				// A gallery pick is not uploaded yet; the chosen image goes to startPhotoZoom with
				// cacheHeadPath, and its later result arrives as PHOTORESOULT.
				AnimUtils.startPhotoZoom(this, data.getData(), cacheHeadPath);
				break;
		   case PHOTORESOULT: 
			 Bundle extras = data.getExtras();
			if (extras != null) {
				// The cropped image is read from cacheHeadPath, not from the intent, and is
				// uploaded with realphoto "0", which also clears the camera flag.
				Bitmap b=AnimUtils.toRoundBitmap(BitmapFactory.decodeFile(cacheHeadPath));
				ivPhoto.setImageBitmap(b);
				fileUrl = cacheHeadPath;
				imageRight.setVisibility(View.GONE);
				app.getmUserEntry().setCamera("0");
				UploadAvatar("0");
			}
			break;
		   }
		}
	}
	/**
	 * Sends the file at fileUrl as the new avatar: for a cropped pick, the native call gets a
	 * one-element array like [{"urlserver":…,"url":cacheHeadPath,"realphoto":"0"}] and answers in
	 * MeCallback with type "jni_MeuploadImage".
	 */
	private void UploadAvatar(String realphoto){
		/**
		 * url:本地文件路径
		 */
		JSONArray jarray = new JSONArray();
		JSONObject jsonjid = new JSONObject();
		try {
			jsonjid.put("urlserver", Constant.SERVER_ADDRESS+Constant.PHOTO_AVATAR);
			jsonjid.put("url", fileUrl);
			jsonjid.put("realphoto", realphoto);
		} catch (JSONException e) {
			e.printStackTrace();
		}
		jarray.put(jsonjid);
		Log.d(TAG,"jarray = " + jarray);
		uploadImage(jarray.toString(),this);
	}
	@Override
	protected void onResume() {
		super.onResume();
		Log.i("qianmo2", "onResume");
		TanQoApplication app=(TanQoApplication) getApplication();
		// Nothing is refreshed or checked while the application reports a forced exit.
		if(app.getForceExit()==false){

			//判断用户信息改变是刷新UserInfor
			 if(app.getNeedUpdateUserInfo()){
				 // The flag is cleared before the request so later resumes do not ask again while
				 // this reply is pending.
				 app.setNeedUpdateUserInfo(false);
				 updateUserInfor();
			 }
			 // The check flag becomes true only in appAndroidCallback after an "ok" reply with at
			 // least one entry, so until then every resume repeats the version request.
			 if(app.getAppCheck()==false){
				 appAndroid(null,this);
			 }
			 
		}


	}
	/**
	 * Compares the server's newest version with the local version code; a code of 0 returns at
	 * once and leaves the check flag false. Example: version "12" against 11 gives 12.0 > 11.0, so
	 * doNewVersionUpdate runs, as a forced install when install is "1"; "11" against 11 does
	 * nothing.
	 */
	private void appAndroidCallback(String data,int thisverison){
		if(thisverison==0){
			return;
		}
		 try {
			JSONObject json = new JSONObject(data);
			String code = json.getString("code");
			if(code.equals("ok")){
				JSONArray result = json.getJSONArray("result");
				// only the first entry is checked
				if(result.length()>0){
					JSONObject resultData = result.getJSONObject(0);
					String version = resultData.getString("version");
					String install = resultData.getString("install");
					String url = resultData.getString("url");
					Log.d(TAG,"version="+version+",install="+install+",url="+url+",thisverison="+thisverison);
					// Set before the version string is parsed, so a non-numeric version, whose
					// exception is caught below, still counts as checked.
					app.setAppCheck(true);
					float versionfloat=Float.valueOf(version);
					float thisverisonfloat=Float.valueOf(thisverison);
					if(versionfloat<=thisverisonfloat){
						
					}else{
					doNewVersionUpdate(thisverisonfloat,versionfloat,install.equals("1"),url);
					}
				}
			}	
		} catch (JSONException e) {
			e.printStackTrace();
		}catch (Exception e) {
			e.printStackTrace();
		}
	}
	/**
	 * Uses the uid of the entry captured by the last refash; MeCallback handles the reply tagged
	 * "jni_MeUserInfo".
	 */
	public void  updateUserInfor(){
		JSONObject param = new JSONObject();
		try {
			param.put("uid",entry.getUid());
		} catch (JSONException e) {
			e.printStackTrace();
		}
		Log.d(TAG,"param-"+param);
		MeUserInfo(param.toString(), this);
	}
	
	private native boolean uploadImage(String path,Object listener);
	
	private native boolean appAndroid(String param,Object listener);
	
	private native boolean MeUserInfo(String param, Object listener);

	/**
	 * Makes this activity the click listener of eight views; onClick handles all of them.
	 */
	private void initMeView() {
		mMeLayout.findViewById(R.id.tvPhoto).setOnClickListener(this);
		mMeLayout.findViewById(R.id.tvZiliao).setOnClickListener(this);
		mMeLayout.findViewById(R.id.tvCapital).setOnClickListener(this);
		mMeLayout.findViewById(R.id.tvPacket).setOnClickListener(this);
		mMeLayout.findViewById(R.id.tvBlind).setOnClickListener(this);
		mMeLayout.findViewById(R.id.tvSetting).setOnClickListener(this);
		mMeLayout.findViewById(R.id.relatWriteinfor).setOnClickListener(this);
		mMeLayout.findViewById(R.id.ivPhoto).setOnClickListener(this);
		
		ImageView imageHead = (ImageView) mMeLayout.findViewById(R.id.ivPhoto);
		// Until the downloaded photo arrives, the avatar shows a default picture chosen by sex:
		// the male drawable for "男" and the other drawable for any other value.
		if (app.getmUserEntry().getSex().equals("男")) {
			imageHead.setImageResource(R.drawable.list_user_nan);
		} else {
			imageHead.setImageResource(R.drawable.woman_72);
		}
		
		imageRight = (ImageView) mMeLayout.findViewById(R.id.imageRight);
		ivPhoto = (ImageView) mMeLayout.findViewById(R.id.ivPhoto);
		tvName = (TextView) mMeLayout.findViewById(R.id.tvName);
		tvSex = (TextView) mMeLayout.findViewById(R.id.tvSex);
		tvAge = (TextView) mMeLayout.findViewById(R.id.tvAge);
		tvAddress = (TextView) mMeLayout.findViewById(R.id.tvAddress);	
		
		if(app != null && app.getmUserEntry() != null && "1".equals(app.getmUserEntry().getCamera())){
			imageRight.setVisibility(View.VISIBLE);
		}else{
			imageRight.setVisibility(View.GONE);
		}
		refash();
	}
	/**
	 * Copies the application user entry into entry and imageUrl, which updateUserInfor and the
	 * download runnable read later, then fills the text views; age shows as, for example, "| 25岁".
	 * The photo is not reloaded here.
	 */
	public void refash(){
		entry = app.getmUserEntry();
		imageUrl =entry.getSmall_photo();
		
		tvName.setText(entry.getNickname());
		tvSex.setText(entry.getSex());
		tvAge.setText("| "+entry.getAge()+"岁");
		tvAddress.setText(entry.getAdress());
	}

	/**
	 * Dispatches native replies by type and posts UI work to the handlers instead of doing it
	 * here.
	 */
	@Override
	public void MeCallback(int ret, String data, int size, String type) {
		Log.i("qianmo2", "MeCallback-ret:"+ret+"-size:"+size+"type:"+type);
		if(type.equals("jni_appAndroid")){
			Message msg = new Message();
			msg.obj=data;
			msg.what = 3;
			mMeHandler.sendMessage(msg);
		}else if(type.equals("jni_MeUserInfo")){
			JSONObject json = null;
			String code=null;
			try {
				json = new JSONObject(data);
				code=json.getString("code");
			} catch (JSONException e) {
				e.printStackTrace();
			}
			// When the reply fails to parse, code stays null, so this test is false and nothing
			// changes.
			if("ok".equals(code)){
				// A new entry is filled field by field; a missing key throws JSONException, which
				// leaves the application entry unchanged and sends no refresh.
				UserEntry entry = new UserEntry();
				TanQoApplication app = (TanQoApplication) getApplication();
				try {
					String result = json.getString("result");	
					JSONObject jresult = new JSONObject(result);	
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
					// The photo download starts as soon as small_photo is read, so it runs even if
					// a later field fails.
					imageUrl = entry.getSmall_photo();
					Thread thread = new Thread(runnable);
					thread.start();
					entry.setStatus(jresult.getString("status"));
					entry.setUid(jresult.getString("uid"));
					entry.setWeight(jresult.getString("weight"));
					entry.Setmobile_time(jresult.getString("mobile_time"));
					entry.setalipay_account(jresult.getString("alipay_account"));
					entry.setalipay_name(jresult.getString("alipay_name"));
					// The reply carries no login credentials, so the saved user name and password
					// are copied into the new entry to keep them.
					Bundle bundle = SharedPreferenceUtils.getUserName(MeActivity.this);
					entry.setmUserName(bundle.getString("userName"));
					entry.setmPassword(bundle.getString("psd"));
					app.setmUserEntry(entry);											
					mHandler.sendEmptyMessage(3);
				}catch (JSONException e) {
					e.printStackTrace();
				}
			}
					
		}else if(type.equals("jni_MeuploadImage")){
			JSONObject json;
			try {
				json = new JSONObject(data);
				// Upload success is read from the "result" field, not "code"; on "ok", message 0
				// on mMeHandler fetches the profile again so the new photo URL is picked up.
				String code=json.getString("result");
				if(code.equals("ok")){
					Log.i("qianmo2", "开始去更新个人信息了");
					Message msg = new Message();
					msg.what=0;
					mMeHandler.sendMessage(msg);
				}
			} catch (JSONException e) {
				e.printStackTrace();
			} 
		}
	}
	/**
	 * Message 3 refreshes the views from the application entry; message 0 is accepted but does
	 * nothing.
	 */
	Handler mHandler = new Handler() {
		public void handleMessage(android.os.Message msg) {
			super.handleMessage(msg);
			switch (msg.what) {
    
			case 0:
				break;
			case 3:
				refash();
				break;
			}
		}
		};

	Handler mHandler2 = new Handler() {
		public void handleMessage(android.os.Message msg) {
			super.handleMessage(msg);
			switch (msg.what) {
			case 1:
				ImageView imageHead = (ImageView) mMeLayout.findViewById(R.id.ivPhoto);

				// The default drawable is set first and then replaced by the rounded downloaded
				// bitmap in the same pass.
				if (app.getmUserEntry().getSex().equals("男")) {
					imageHead.setImageResource(R.drawable.list_user_nan);
				} else {
					imageHead.setImageResource(R.drawable.woman_72);
				}
				Bitmap bt = (Bitmap) msg.obj;
				ivPhoto.setImageBitmap(AnimUtils.toRoundBitmap(bt));
				break;
			}
		}
	};

	/**
	 * Message 0 fetches the profile again after an upload; message 3 carries the version reply as
	 * a string and compares it with the installed version code.
	 */
	Handler mMeHandler = new Handler() {
		public void handleMessage(android.os.Message msg) {
			super.handleMessage(msg);
			switch (msg.what) {
			case 0:
				    updateUserInfor();
				break;
			case 3:
				String data = (String) msg.obj;
				int thisverison =Constant.getVersionCode(MeActivity.this);
				appAndroidCallback(data,thisverison);
				break;
			}
		}
	};

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		// Tapping the avatar opens the photo-source popup; the user's choice comes back through
		// selectHeight.
		case R.id.ivPhoto:
			poputils.getPopupWindowPoto();
			break;

		case R.id.relatWriteinfor:
			intent = new Intent(MeActivity.this,
					UserDetailsActivity.class);
			intent.putExtra("key", 1);
			startActivity(intent);
			break;
		case R.id.tvPhoto:
			intent = new Intent(MeActivity.this, MyPhotoListActivity.class);
			startActivity(intent);
			break;

		case R.id.tvZiliao:
			intent = new Intent(MeActivity.this, MyInformation.class);
			startActivity(intent);
			break;

		case R.id.tvPacket:
			intent = new Intent(MeActivity.this, MyRedPacket.class);
			startActivity(intent);
			break;
		case R.id.tvBlind:
			intent = new Intent(MeActivity.this, MyBlindDate.class);
			startActivity(intent);
			break;

		case R.id.tvCapital:
			// The capital account page opens only when Alipay is installed; otherwise a toast asks
			// the user to install it and nothing opens.
			if(!Constant.alipayIsInstalled(this)){
				Toast.makeText(MeActivity.this, "请安装支付宝", Toast.LENGTH_LONG).show();
				break;
			}
			intent = new Intent(MeActivity.this, MyCapitalAccount.class);
			startActivity(intent);
			
			break;
		case R.id.tvSetting:
			intent = new Intent(MeActivity.this, setting.class);
			// With FLAG_ACTIVITY_CLEAR_TOP, if a setting activity is already in the task, the
			// activities above it close and it comes to the front instead of a new copy opening.
			intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
			startActivity(intent);
			break;
		}
	}

	@Override
	public void selectAge(int key, String downString, String upString) {
		
	}

	/**
	 * Receives the popup's choice: key 1 opens TakePhotoAct for request 6, key 2 opens the system
	 * picker for any image type with request PHOTOZOOM, and any other key does nothing.
	 */
	@Override
	public void selectHeight(int key, String height) {
		if (key == 1) {
			Intent i=new Intent(this,TakePhotoAct.class);
			startActivityForResult(i, resqestcode);
		} else if (key == 2) {
			Intent intent = new Intent(Intent.ACTION_PICK, null);
			intent.setDataAndType(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, IMAGE_UNSPECIFIED);
			startActivityForResult(intent, PHOTOZOOM);
		}

}
}
