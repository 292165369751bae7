/*
 * Central place for server paths, file locations and time units in seconds, plus small helpers.
 * These cover a one-button dialog, package-presence and version checks, date arithmetic on
 * yyyy-MM-dd HH:mm:ss strings, and whole-content reads from a file or an HTTP GET. The date
 * helpers return 0, or fall back to the input, on a parse failure instead of throwing. Both
 * readers share readAll and close their streams in finally blocks.
 */
package com.app.tanqo.tools;

import android.app.AlertDialog;
import android.content.Context;
import android.content.pm.PackageManager;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.text.SimpleDateFormat;
import java.util.Date;

/**
 * 全局常量和常用工具方法
 */
public class Constant {

	// 服务器地址：环境变量 TANQO_SERVER（host:port），默认 127.0.0.1:8080
	public static final String SERVER_ADDRESS = "http://" + serverHostPort();
	// 头像上传
	public static final String PHOTO_AVATAR = "/photo/avatar";
	// 相册照片上传
	public static final String PHOTO_ALBUM = "/photo/album";
	// 聊天记录库位置（交给 native Init）
	public static final String DATABASE_URL = System.getProperty("java.io.tmpdir") + "/TanQo.db";
	// 下载的新版本安装包
	public static final String APP_PATH = System.getProperty("java.io.tmpdir") + "/TanQo.apk";

	// 时间单位（秒）
	public static final long DAY_TIME = 24 * 60 * 60;
	/**
	 * Like DAY_TIME, these are seconds; multiply by 1000 before combining them with
	 * System.currentTimeMillis, as NowStringpre7 does.
	 */
	public static final long HOUR_TIME = 60 * 60;
	public static final long MIN_TIME = 60;
	// 两条聊天消息间隔超过此秒数才再次显示时间
	public static final long DELTA_TIME = 60;

	/**
	 * Shared by compare_date, utc2Local in mode 1, and NowStringpre7.
	 */
	private static final String DATE_FORMAT = "yyyy-MM-dd HH:mm:ss";
	private static final String ALIPAY_PACKAGE = "com.eg.android.AlipayGphone";

	/**
	 * Runs during class initialization because SERVER_ADDRESS calls it, so the environment is read
	 * once per process.
	 */
	private static String serverHostPort() {
		String s = System.getenv("TANQO_SERVER");
		return (s == null || s.length() == 0) ? "127.0.0.1:8080" : s;
	}

	/**
	 * 只有一个确定按钮的提示框
	 */
	public static void ShowTipDialog(Context context, String msg) {
		new AlertDialog.Builder(context).setMessage(msg)
				.setPositiveButton("确定", null).show();
	}

	/**
	 * 是否安装了支付宝
	 */
	public static boolean alipayIsInstalled(Context context) {
		try {
			// Throws NameNotFoundException when the package is absent, which is the false case.
			context.getPackageManager().getPackageInfo(ALIPAY_PACKAGE, 0);
			return true;
		} catch (PackageManager.NameNotFoundException e) {
			return false;
		}
	}

	/**
	 * 两个时间（yyyy-MM-dd HH:mm:ss）相差的秒数 d1 - d2，无法解析时为 0
	 */
	public static long compare_date(String d1, String d2) {
		try {
			SimpleDateFormat df = new SimpleDateFormat(DATE_FORMAT);
			// Two strings one minute apart give 60, or -60 with the arguments swapped. A parse
			// error, including null input, gives 0, which cannot be told apart from equal times.
			return (df.parse(d1).getTime() - df.parse(d2).getTime()) / 1000;
		} catch (Exception e) {
			return 0;
		}
	}

	/**
	 * 服务器时间（UTC 秒数）转为本地时间串：mode 1 为 yyyy-MM-dd HH:mm:ss，mode 0 为 yyyy-MM-dd HH:mm
	 */
	public static String utc2Local(String utcTime, int mode) {
		try {
			// Trims whitespace, then scales the seconds value to milliseconds for Date.
			Date date = new Date(Long.parseLong(utcTime.trim()) * 1000);
			return new SimpleDateFormat(mode == 0 ? "yyyy-MM-dd HH:mm" : DATE_FORMAT).format(date);
		} catch (Exception e) {
			// A non-numeric value is returned unformatted, and null comes back as an empty string.
			return utcTime == null ? "" : utcTime;
		}
	}

	/**
	 * 七天前的此刻
	 */
	public static String NowStringpre7() {
		// 7 * DAY_TIME * 1000 is 604800000 ms, computed as a long because DAY_TIME is a long.
		return new SimpleDateFormat(DATE_FORMAT).format(new Date(System.currentTimeMillis() - 7 * DAY_TIME * 1000));
	}

	/**
	 * 读取整个文件
	 */
	public static byte[] getByteFromFile(String path) throws IOException {
		InputStream in = new FileInputStream(new File(path));
		try {
			return readAll(in);
		} finally {
			in.close();
		}
	}

	/**
	 * HTTP GET 取图片，失败返回 null
	 */
	public static byte[] getImage(String path) throws IOException {
		HttpURLConnection conn = (HttpURLConnection) new URL(path).openConnection();
		conn.setConnectTimeout(10000);
		conn.setReadTimeout(10000);
		try {
			// A non-200 response returns null without reading the body, while connection failures
			// still throw IOException.
			if (conn.getResponseCode() != HttpURLConnection.HTTP_OK) {
				return null;
			}
			InputStream in = conn.getInputStream();
			try {
				return readAll(in);
			} finally {
				in.close();
			}
		} finally {
			// disconnect runs last, whether or not reading succeeded.
			conn.disconnect();
		}
	}

	private static byte[] readAll(InputStream in) throws IOException {
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		byte[] buffer = new byte[4096];
		int len;
		// Reads to end of stream in 4 KB chunks and holds the whole content in memory.
		while ((len = in.read(buffer)) != -1) {
			out.write(buffer, 0, len);
		}
		return out.toByteArray();
	}

	/**
	 * 本地版本号（versionCode），取不到时为 0
	 */
	public static int getVersionCode(Context context) {
		try {
			// Any failure, not only a missing package, yields 0.
			return context.getPackageManager().getPackageInfo(context.getPackageName(), 0).versionCode;
		} catch (Exception e) {
			return 0;
		}
	}

	public static boolean isEmail(String email) {
		// Delegates so that Constant and StringUtil apply the same pattern.
		return StringUtil.isEmail(email);
	}
}
