/*
 * Fetches the bytes of an image URL by delegating to Constant.getImage, passing its exceptions on.
 */
package com.app.gallerySynclast;

import android.content.Context;

import com.app.tanqo.tools.Constant;

/**
 * 下载图片资源：HTTP GET 整个内容。
 */
public class Net {

	public byte[] downloadResource(Context context, String url) throws Exception {
		return Constant.getImage(url);
	}
}
