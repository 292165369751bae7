/*
 * Delegates to com.app.gallerySync.MyHash, so both packages name cached files identically.
 */
package com.app.gallerySynclast;

/**
 * 与 com.app.gallerySync.MyHash 相同：URL 的 MD5 作为缓存文件名。
 */
public class MyHash {

	public static String mixHashStr(String url) {
		return com.app.gallerySync.MyHash.mixHashStr(url);
	}
}
