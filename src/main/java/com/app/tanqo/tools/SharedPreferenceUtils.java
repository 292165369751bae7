/*
 * Static wrappers over one private preferences file that holds the login name and password, the
 * address, the latitude and longitude, and a message id list with its count. Every save writes
 * with commit, which runs synchronously and whose success result is ignored. Every getter falls
 * back to a default when a key was never saved.
 */
package com.app.tanqo.tools;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Bundle;

public class SharedPreferenceUtils {

	// 用户信息存储文件名
	public static final String USER_INFO = "TanQo-user-Info";


	public static void saveUserName(Context context, String userName,String psd) {
		// Both values go under fixed keys in the same file that every other method here uses.
		SharedPreferences sp = context.getSharedPreferences(USER_INFO,
				context.MODE_PRIVATE);
		SharedPreferences.Editor editor = sp.edit();
		editor.putString("userName", userName);
		editor.putString("psd", psd);
		editor.commit();
	}
	
	//获得用户名密码
	public static Bundle getUserName(Context context) {
		SharedPreferences sp = context.getSharedPreferences(USER_INFO,
				context.MODE_PRIVATE);
		String userName = sp.getString("userName", "");
		String psd = sp.getString("psd", "");
		Bundle bundl = new Bundle();
		bundl.putString("userName", userName);
		bundl.putString("psd", psd);
		// Returns null if either value is empty or missing, so a saved name with no password still
		// yields null and callers must null-check.
		if(userName.equals("") || psd.equals("")){
			bundl = null;
		}
		return bundl;

	}
	
	//保存用户地址
	public static void saveAdress(Context context, String adress) {
		SharedPreferences sp = context.getSharedPreferences(USER_INFO,
				context.MODE_PRIVATE);
		SharedPreferences.Editor editor = sp.edit();
		editor.putString("adress", adress);
		editor.commit();
	}
	
	//获取用户地址
	public static String getAdress(Context context) {
		SharedPreferences sp = context.getSharedPreferences(USER_INFO,
				context.MODE_PRIVATE);
		// The null default means null is returned until an address has been saved.
		String adress = sp.getString("adress", null);
		return adress;
	}
	
	
	public static void saveLat(Context mcontext, String lat ,String lon) {
		SharedPreferences sp = mcontext.getSharedPreferences(USER_INFO,
				mcontext.MODE_PRIVATE);
		SharedPreferences.Editor editor = sp.edit();
		editor.putString("lat", lat);
		editor.putString("lon", lon);
		editor.commit();
	}
	
	//获取用户经纬度
	public static Bundle getLat(Context mcontext) {
		// Unlike getUserName, this always returns a Bundle, with empty strings for coordinates
		// that were never saved.
		SharedPreferences sp = mcontext.getSharedPreferences(USER_INFO,
				mcontext.MODE_PRIVATE);
		String lat = sp.getString("lat", "");
		String lon = sp.getString("lon", "");
		Bundle bun = new Bundle();
		bun.putString("lat", lat);
		bun.putString("lon", lon);
		return bun;
	}
	// 获取消息列表id和消息数
	public static Bundle getMesList(Context mcontext) {
		// Missing entries come back as an empty id list and a count of 0.
		SharedPreferences sp = mcontext.getSharedPreferences(USER_INFO,
				mcontext.MODE_PRIVATE);
		String IdList= sp.getString("IdList", "");
		int MesCount= sp.getInt("MesCount", 0);
		Bundle bun = new Bundle();
		bun.putString("IdList", IdList);
		bun.putInt("MesCount", MesCount);
		return bun;
	}
	
	
	public static void saveMesList(Context mcontext, String IdList ,int MesCount) {
		// Both values are overwritten together, keeping the id list and the count in step.
		SharedPreferences sp = mcontext.getSharedPreferences(USER_INFO,
				mcontext.MODE_PRIVATE);
		SharedPreferences.Editor editor = sp.edit();
		editor.putString("IdList", IdList);
		editor.putInt("MesCount", MesCount);
		editor.commit();
	}
	
}
