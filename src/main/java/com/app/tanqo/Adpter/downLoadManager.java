/*
 * Remembers which image view waits for which server URL, then fills those views when a download
 * result arrives. addDownLoad registers a URL and target pair; updateData takes a JSON string with
 * serverurl and localurl, reads the local file's bytes, decodes them into a bitmap, and sets it on
 * every view registered under that URL. Entries are never removed in this class, so a URL stays
 * matched across later updates.
 */
package com.app.tanqo.Adpter;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.util.Log;
import android.widget.ImageView;

import com.app.tanqo.tools.AnimUtils;
import com.app.tanqo.tools.Constant;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class downLoadManager {
	private final static String TAG = "downLoadManager";
	private List<DownLoadList> mDownLoadList = new ArrayList<DownLoadList>();

	public String addDownLoad(String url, Object image) {
		Log.d(TAG, "downLoadManager image:" + image +"url:"+url);
		
		// Returns null for a null or empty URL or a null target; otherwise it returns the URL it
		// registered.
		if(url==null||url.equals("")||image==null){
			return null;
		}

		for (int i = 0; i < mDownLoadList.size(); i++) {
			DownLoadList list = mDownLoadList.get(i);

		}

		DownLoadList list = new DownLoadList(url, image);
		// Duplicates are kept, so one URL can feed several views.
		mDownLoadList.add(list);
		return url;
	}

	public void updateData(String data,boolean round) {
		String serverurl = null;
		String localurl = null;
		try {
		JSONObject json = new JSONObject(data);
			serverurl  = json.getString("serverurl");
			localurl = json.getString("localurl");
		} catch (JSONException e) {
			e.printStackTrace();
		}
		
		// A parse failure or a missing serverurl key leaves serverurl null, and the update is
		// dropped.
		if (serverurl == null) {
			return;
		}
		
		for (int i = 0; i < mDownLoadList.size(); i++) {
			DownLoadList temp = mDownLoadList.get(i);
			// Every entry with this URL is updated, not just the first.
			if (temp.mUrl.equals(serverurl)) {
				byte[] databyte = null;
				try {
					databyte = Constant.getByteFromFile(localurl);
				} catch (Exception e) {
					e.printStackTrace();
				}
				if (databyte != null) {
					// decodeByteArray returns null when the bytes are not an image it can decode.
					Bitmap bitmap = BitmapFactory.decodeByteArray(databyte, 0,databyte.length);
					Log.d("downLoadManager", "serverurl:" + serverurl+"-localurl:"+localurl);
					// Assumes the registered object is an ImageView; any other type throws
					// ClassCastException here.
					ImageView image = (ImageView) temp.mImage;
					// When round is true the bitmap goes through AnimUtils.toRoundBitmap; otherwise
					// it is shown as decoded.
					if(round){
						image.setImageBitmap(AnimUtils.toRoundBitmap(bitmap));
					}else
						image.setImageBitmap(bitmap);
				}
			}

		}
	}
}
