/*
 * Parses a photo-list reply into its code and a list of Photo objects, one per element of the
 * result array, in array order.
 */
package com.app.tanqo.myPhoto;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.List;

/**
 * PhotoList 返回的相册：{"code":..., "result":[{pid, small_photo, large_photo, ...}, ...]}
 */
public class Bean_PhotoList {
	private String code;
	private List<Photo> mPhotos = new ArrayList<Photo>();

	public Bean_PhotoList(JSONObject json) throws JSONException {
		// code is required, so a missing code throws JSONException. A missing or non-array result
		// just leaves the list empty.
		code = json.getString("code");
		JSONArray result = json.optJSONArray("result");
		if (result != null) {
			for (int i = 0; i < result.length(); i++) {
				mPhotos.add(new Photo(result.getJSONObject(i)));
			}
		}
	}

	public String getCode() {
		return code;
	}

	/**
	 * Returns the internal list itself, so changes made by the caller affect this object.
	 */
	public List<Photo> getmPhotos() {
		return mPhotos;
	}

	/**
	 * 相册中的一张照片
	 */
	public static class Photo {
		private String pid;
		private String small_photo;
		private String large_photo;

		Photo(JSONObject json) {
			// optString yields an empty string for absent keys, so a Photo never holds null
			// fields.
			pid = json.optString("pid");
			small_photo = json.optString("small_photo");
			large_photo = json.optString("large_photo");
		}

		public String getPid() {
			return pid;
		}

		public String getSmall_photo() {
			return small_photo;
		}

		public String getLarge_photo() {
			return large_photo;
		}
	}
}
