/*
 * Shrinks a photo for upload by decoding it at a power-of-two sample size and writing an
 * 80-quality JPEG beside the original file.
 */
package com.app.tanqo.myPhoto;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;

/**
 * 上传前把照片缩小
 */
public class ImageUtil {
	private static final int MAX_SIDE = 800;	// 长边最大像素

	/**
	 * 生成缩小后的 JPEG（原文件名加 _small.jpg），返回其路径
	 */
	public String getSmallImageFilePath(String filePath) throws FileNotFoundException {
		File src = new File(filePath);
		if (!src.exists()) {
			throw new FileNotFoundException(filePath);
		}
		BitmapFactory.Options options = new BitmapFactory.Options();
		options.inJustDecodeBounds = true;
		// The first pass only reads the dimensions into options, so no pixel memory is allocated.
		BitmapFactory.decodeFile(filePath, options);
		int sample = 1;
		// Doubles the sample until the longer side divided by it is at most MAX_SIDE. For example,
		// 3000 px gives 3000, then 1500, then 750, which stops at sample 4.
		while (Math.max(options.outWidth, options.outHeight) / sample > MAX_SIDE) {
			sample *= 2;
		}
		options.inJustDecodeBounds = false;
		options.inSampleSize = sample;
		Bitmap bitmap = BitmapFactory.decodeFile(filePath, options);
		// A null bitmap means the file could not be decoded as an image, and this is reported as
		// FileNotFoundException.
		if (bitmap == null) {
			throw new FileNotFoundException(filePath);
		}
		// An existing file at this path is overwritten.
		String smallPath = filePath + "_small.jpg";
		FileOutputStream out = new FileOutputStream(smallPath);
		try {
			bitmap.compress(Bitmap.CompressFormat.JPEG, 80, out);
		} finally {
			try {
				out.close();
			} catch (IOException e) {
				e.printStackTrace();
			}
		}
		return smallPath;
	}
}
