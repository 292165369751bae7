/*
 * Static helpers for screen density, bitmap cropping and saving, date parsing and formatting,
 * network checks, fade animations, and launching the system crop screen. The date helpers use
 * SimpleDateFormat in the default time zone and turn parse errors into 0. The bitmap helpers
 * return null for null input instead of throwing.
 */
package com.app.tanqo.tools;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.graphics.Rect;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.view.View;
import android.view.animation.AlphaAnimation;

import java.io.File;
import java.io.FileOutputStream;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;

/**
 * 界面、图片和时间相关的工具方法
 */
public class AnimUtils {

	/**
	 * Indexed by Calendar.DAY_OF_WEEK minus one, because Calendar numbers Sunday as 1.
	 */
	private static final String[] WEEK = { "星期日", "星期一", "星期二", "星期三", "星期四", "星期五", "星期六" };

	public static int dip2px(Context context, float dpValue) {
		final float scale = context.getResources().getDisplayMetrics().density;
		// Adding 0.5 before truncating rounds to the nearest pixel. For example, 3 dp at density
		// 1.5 is 4.5, which plus 0.5 gives 5.
		return (int) (dpValue * scale + 0.5f);
	}

	/**
	 * 裁成圆形头像（取中间的正方形）
	 */
	public static Bitmap toRoundBitmap(Bitmap bitmap) {
		if (bitmap == null) {
			return null;
		}
		int width = bitmap.getWidth();
		int height = bitmap.getHeight();
		// Keeps the centred square: a 300x200 bitmap gives size 200, left 50 and top 0.
		int size = Math.min(width, height);
		int left = (width - size) / 2;
		int top = (height - size) / 2;
		Bitmap output = Bitmap.createBitmap(size, size, Bitmap.Config.ARGB_8888);
		Canvas canvas = new Canvas(output);
		Paint paint = new Paint();
		paint.setAntiAlias(true);
		canvas.drawCircle(size / 2f, size / 2f, size / 2f, paint);
		// SRC_IN keeps the bitmap only where the circle was drawn, leaving the corners
		// transparent.
		paint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.SRC_IN));
		canvas.drawBitmap(bitmap, new Rect(left, top, left + size, top + size),
				new Rect(0, 0, size, size), paint);
		return output;
	}

	/**
	 * 按生日算周岁，无法解析时为 0
	 */
	public static int getAge(String birthday, String pattern) {
		try {
			Calendar birth = Calendar.getInstance();
			birth.setTime(new SimpleDateFormat(pattern).parse(birthday));
			Calendar now = Calendar.getInstance();
			int age = now.get(Calendar.YEAR) - birth.get(Calendar.YEAR);
			// Subtracts one year when this year's birthday has not come yet, comparing month first
			// and then day of month.
			if (now.get(Calendar.MONTH) < birth.get(Calendar.MONTH) || (now.get(Calendar.MONTH) == birth.get(Calendar.MONTH)
					&& now.get(Calendar.DAY_OF_MONTH) < birth.get(Calendar.DAY_OF_MONTH))) {
				age--;
			}
			// A birthday in the future clamps to 0, the same value returned on a parse failure.
			return age < 0 ? 0 : age;
		} catch (Exception e) {
			return 0;
		}
	}

	/**
	 * yyyy-MM-dd HH:mm:ss 转毫秒，无法解析时为 0
	 */
	public static long getStringToDate(String time) {
		try {
			return new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").parse(time).getTime();
		} catch (Exception e) {
			return 0;
		}
	}

	public static String getWeekendByTimestamp(long ms) {
		Calendar c = Calendar.getInstance();
		c.setTimeInMillis(ms);
		// Uses the default time zone, so the same instant can map to different weekdays on devices
		// in different zones.
		return WEEK[c.get(Calendar.DAY_OF_WEEK) - 1];
	}

	public static String msToDate(long ms, String pattern) {
		return new SimpleDateFormat(pattern).format(new Date(ms));
	}

	public static boolean isNetworkConnected(Context context) {
		ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
		NetworkInfo info = cm == null ? null : cm.getActiveNetworkInfo();
		return info != null && info.isConnected();
	}

	/**
	 * 淡出后隐藏
	 */
	public static void missAnima(View v, int duration) {
		AlphaAnimation anim = new AlphaAnimation(1f, 0f);
		anim.setDuration(duration);
		v.startAnimation(anim);
		v.setVisibility(View.GONE);
	}

	/**
	 * 显示并淡入
	 */
	public static void showAnima(View v, int duration) {
		v.setVisibility(View.VISIBLE);
		AlphaAnimation anim = new AlphaAnimation(0f, 1f);
		anim.setDuration(duration);
		v.startAnimation(anim);
	}

	/**
	 * 从 (x, y) 起裁出 width x height，超出部分截掉
	 */
	public static Bitmap cutBitmap(Bitmap bitmap, int width, int height, int x, int y) {
		if (bitmap == null) {
			return null;
		}
		// Clamps the origin inside the bitmap and the size to what remains, with a minimum of 1
		// px. For example, on a 100x100 bitmap, x 90 with width 50 gives width 10.
		x = Math.max(0, Math.min(x, bitmap.getWidth() - 1));
		y = Math.max(0, Math.min(y, bitmap.getHeight() - 1));
		width = Math.max(1, Math.min(width, bitmap.getWidth() - x));
		height = Math.max(1, Math.min(height, bitmap.getHeight() - y));
		return Bitmap.createBitmap(bitmap, x, y, width, height);
	}

	/**
	 * 保存为 JPEG，返回文件绝对路径，失败为 null
	 */
	public static String saveFile(Context context, Bitmap bitmap, String fileName) {
		// Written to the app cache directory, and a file with the same name is overwritten.
		File file = new File(context.getCacheDir(), fileName);
		try {
			FileOutputStream out = new FileOutputStream(file);
			bitmap.compress(Bitmap.CompressFormat.JPEG, 90, out);
			out.close();
			return file.getAbsolutePath();
		} catch (Exception e) {
			e.printStackTrace();
			return null;
		}
	}

	/**
	 * 调用系统裁剪，结果写到 outPath，返回码 3
	 */
	public static void startPhotoZoom(Activity activity, Uri uri, String outPath) {
		// Requests a 1:1 crop scaled to 300x300. Because return-data is false, the result is
		// written to outPath instead of being returned in the intent.
		Intent intent = new Intent("com.android.camera.action.CROP");
		intent.setDataAndType(uri, "image/*");
		intent.putExtra("crop", "true");
		intent.putExtra("aspectX", 1);
		intent.putExtra("aspectY", 1);
		intent.putExtra("outputX", 300);
		intent.putExtra("outputY", 300);
		intent.putExtra("scale", true);
		intent.putExtra("return-data", false);
		intent.putExtra("output", Uri.fromFile(new File(outPath)));
		intent.putExtra("outputFormat", Bitmap.CompressFormat.JPEG.toString());
		activity.startActivityForResult(intent, 3);
	}
}
