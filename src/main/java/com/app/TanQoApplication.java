/*
 * Keeps app-wide state for the life of the process and hands it out through the static
 * getInstance, which onCreate sets first. At startup it initializes the Baidu map engine, and a
 * static listener reports engine network and key errors as toasts. It tracks open activities on
 * one shared static stack, lazily builds a single shared Volley request queue and image loader,
 * and holds the current user's data and a few flags. SetSdCardPath checks external storage and
 * passes a path and usability flag to native code.
 */
package com.app;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.os.Environment;
import android.os.StatFs;
import android.util.Log;
import android.widget.Toast;

import com.android.volley.RequestQueue;
import com.android.volley.toolbox.ImageLoader;
import com.android.volley.toolbox.Volley;
import com.app.tanqo.entity.UserEntry;
import com.baidu.mapapi.BMapManager;
import com.baidu.mapapi.MKGeneralListener;

import java.io.File;
import java.util.Stack;

public class TanQoApplication extends Application {

	private static final String TAG = "TanQoApplication";
	
        public static final String strKey = "YOUR_BAIDU_MAP_KEY";
        /**
         * Starts true and is cleared by MyGeneralListener when the map engine reports permission
         * code 300.
         */
        public boolean m_bKeyRight = true;
	BMapManager mBMapManager = null;
	static {
		System.loadLibrary("crypto");
		System.loadLibrary("ssl");
		System.loadLibrary("TanQo");
	}

	private RequestQueue mRequestQueue;
	private ImageLoader mImageLoader;
	private static TanQoApplication mInstance = null;
	/**
	 * Static and shared by all callers; it stays null until the first pushActivity and is reset to
	 * null by popAllActivity.
	 */
	private static Stack<Activity> activityStack; 
	private UserEntry mUserEntry;
	private UserInfo mUserInfo;
	private static boolean mSdCardExit = false;
	/**
	 * SetSdCardPath compares free blocks with ten times this value: 20*1024*10 = 204800 blocks.
	 */
	private static int FREE_BLOCK_MAX = 20*1024;
	private boolean mNeedUpdateUserInfo = false;

	private boolean mAppCheck = false;
	private boolean mForceExit = false;
	
	public UserEntry getmUserEntry() {
		return mUserEntry;
	}
	
	public void setNeedUpdateUserInfo(boolean needUpdateUserInfo) {
		this.mNeedUpdateUserInfo = needUpdateUserInfo;
	}
	
	public void setForceExit(boolean forceExit) {
		this.mForceExit = forceExit;
	}
	
	public boolean getForceExit() {
		return mForceExit;
	}
	
	public boolean getNeedUpdateUserInfo() {
		return mNeedUpdateUserInfo;
	}
	
	public boolean getAppCheck() {
		return mAppCheck;
	}
	
	public void setAppCheck(boolean check) {
		this.mAppCheck = check;
	}

	public void setmUserEntry(UserEntry mUserEntry) {
		this.mUserEntry = mUserEntry;
	}

	@Override
	public void onCreate() {
		super.onCreate();
		// Must come before initEngineManager, since its failure toast and the listener callbacks
		// reach the application through getInstance.
		mInstance = this;
		initEngineManager(this);
	}
	
	public void initEngineManager(Context context) {
		// An existing manager is reused, but init runs again on every call with the key and a new
		// listener.
		if (mBMapManager == null) {
			mBMapManager = new BMapManager(context);
		}

		if (!mBMapManager.init(strKey,new MyGeneralListener())) {
			Toast.makeText(TanQoApplication.getInstance().getApplicationContext(), 
					"BMapManager  初始化错误!", Toast.LENGTH_LONG).show();
		}
	}

	@Override
	public void onTerminate()
	{  
	    super.onTerminate();
	}
	
	public void setMyUserInfo(UserInfo uinfo) {
		mUserInfo = uinfo;
	}
	
	public UserInfo getMyUserInfo() {
		return mUserInfo;
	}
	
	/**
	 * Finishes the activity and removes it from the stack, so currentActivity no longer returns
	 * it; null is ignored.
	 */
	public void popActivity(Activity cls){
		if (cls != null){
			cls.finish();							//结束当前Activity
			activityStack.remove(cls);
		}
	}
	
	/**
	 * Returns the most recently pushed activity, or null when none was pushed or after
	 * popAllActivity.
	 */
	public Activity currentActivity(){  
	    Activity activity=null;  
		 if(activityStack == null || activityStack.size() == 0){
			 return null;
		 }else{
			 activity=activityStack.lastElement();
		 }
		 return activity;  
		}  
	   
	/**
	 * Creates the stack on first use and skips an activity already on it, found by equals in a
	 * linear scan, so each activity appears at most once and pushing it again does not move it to
	 * the top.
	 */
	public void pushActivity(Activity activity){  
	    if (activityStack == null){  
	    activityStack = new Stack<Activity>();  
	    }
	    int n = activityStack.size();
	    for(int i = 0; i < n; i ++){
	    	Activity act = activityStack.get(i);
	    	if(activity.equals(act)){
	    		return;
	    	}
	    }
	    activityStack.add(activity);  
	}   
	
	/**
	 * Finishes every stacked activity from bottom to top, then drops the stack so the next
	 * pushActivity starts a new one.
	 */
	public void popAllActivity(Class cls){  
		int n = activityStack.size();
		 for(int i = 0; i < n; i ++){
			 activityStack.get(i).finish();
		 }
		 activityStack = null;
	}  
	
	public static TanQoApplication getInstance() {
		return mInstance;
	}

	public RequestQueue getRequestQueue() {
		// Built once from the application context and reused, so every caller shares one queue.
		if (mRequestQueue == null) {
			mRequestQueue = Volley.newRequestQueue(getApplicationContext());
		}

		return mRequestQueue;
	}

	public ImageLoader getImageLoader() {
		// Called first so mRequestQueue is set before the loader is built on it; the loader and
		// its LruBitmapCache are then created once and shared.
		getRequestQueue();
		if (mImageLoader == null) {
			mImageLoader = new ImageLoader(this.mRequestQueue, new LruBitmapCache());
		}
		return this.mImageLoader;
	}
	
	/**
	 * Static, so it holds no application reference of its own and reaches the live instance
	 * through getInstance.
	 */
	static class MyGeneralListener implements MKGeneralListener {

	        @Override
	        public void onGetNetworkState(int iError) {
	            // Only codes 2 and 3 show a toast; any other network code is ignored.
	            if (iError == 2) {
	                Toast.makeText(TanQoApplication.getInstance().getApplicationContext(), "您的网络出错啦！",
	    				Toast.LENGTH_LONG).show();
	            }
	            else if (iError == 3) {
	                Toast.makeText(TanQoApplication.getInstance().getApplicationContext(), "输入正确的检索条件！",
		    				Toast.LENGTH_LONG).show();
	            }
	        }

	        @Override
	        public void onGetPermissionState(int iError) {
	        	 // Code 300 shows a toast and clears m_bKeyRight; other permission codes change
	        	 // nothing.
	        	 if (iError == 300) {
	                 //授权Key错误：
	                 Toast.makeText(TanQoApplication.getInstance().getApplicationContext(), 
	                         "请在 DemoApplication.java文件输入正确的授权Key！", Toast.LENGTH_LONG).show();
	                 TanQoApplication.getInstance().m_bKeyRight = false;
	             }
	        }
	    }
	
	/**
	 * Storage counts as usable only when it is mounted and has enough free blocks, in which case
	 * the TanQo folder is created if absent.
	 */
	static void SetSdCardPath(){
		String sdcDir = "";
		long blockSize = 0;//每个block 占字节数
	    long totalBlocks = 0;//block总数
	    long availableBlocks = 0;//可用的Block数
	    long freeBlocks = 0;//剩余数
		if(Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED))
		{
			File sdcardDir = Environment.getExternalStorageDirectory();
			sdcDir = sdcardDir.getAbsolutePath();
			StatFs sf = new StatFs(sdcardDir.getPath()); 
	        blockSize = sf.getBlockSize();
	        totalBlocks = sf.getBlockCount();
	        availableBlocks = sf.getAvailableBlocks();
	        freeBlocks = sf.getFreeBlocks();
	        // Counts free blocks, not available ones; with 4096-byte blocks the 204800-block
	        // threshold is 800 MiB, and below it the storage root is passed with false and no
	        // folder is made.
	        if(freeBlocks < FREE_BLOCK_MAX*10){
	        	mSdCardExit = false;
	        }else{
	        	sdcDir = sdcDir + "/TanQo";
		        File file = new File(sdcDir);  
		        if (!file.exists()) {  
		        	Log.d(TAG,"不存在");
		            file.mkdir();
		        }else{
		        	Log.d(TAG,"目录存在");
		        }
		        mSdCardExit = true;
	        }
			Log.d(TAG, "Path:" + sdcDir + "-blockSize:" + blockSize + "-totalBlocks:" + totalBlocks 
					+ "-availableBlocks:" + availableBlocks + "-freeBlocks:" + freeBlocks + "-mSdCardExit:" + mSdCardExit);
		}else{
			Log.d(TAG,"MEDIA_MOUNTED error");
			mSdCardExit = false;
		}
		// When storage is not mounted, the initial path value and false are passed.
		SetSdCardPath(sdcDir,mSdCardExit);
	}
	
	private static native boolean SetSdCardPath(String path,boolean bExist);
}
