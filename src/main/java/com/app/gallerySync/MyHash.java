/*
 * Turns a URL into a cache file name: the lowercase hex MD5 of its UTF-8 bytes, or its hex
 * hashCode if hashing throws.
 */
package com.app.gallerySync;

import java.security.MessageDigest;

/**
 * 由图片 URL 得到缓存文件名：URL 的 MD5（32 位十六进制）。
 */
public class MyHash {

	public static String mixHashStr(String url) {
		try {
			MessageDigest md = MessageDigest.getInstance("MD5");
			byte[] digest = md.digest(url.getBytes("UTF-8"));
			StringBuilder sb = new StringBuilder();
			for (byte b : digest) {
				// Masking keeps bytes unsigned: -1 prints as ff.
				sb.append(String.format("%02x", b & 0xff));
			}
			return sb.toString();
		} catch (Exception e) {
			return Integer.toHexString(url.hashCode());
		}
	}
}
