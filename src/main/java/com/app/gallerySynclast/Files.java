/*
 * Stores and reads image bytes as files in one fixed folder on external storage. Each file is
 * named by MyHash.mixHashStr of the image URL, so saveImage, readImage and compare all resolve a
 * given URL to the same path. saveData creates the folder through getFilePath and
 * makeRootDirectory when the file is missing, then writes the whole byte array. readData returns
 * null instead of throwing when no file exists. The folder is created one level deep with mkdir,
 * so the root path must already exist.
 */
package com.app.gallerySynclast;

import android.content.Context;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;

import org.apache.http.util.ByteArrayBuffer;

public class Files { 
	/**
	 * Both sd_card and path end with a slash because every path here is built by plain string
	 * concatenation, as sd_card + path + name.
	 */
	private static String sd_card = "/sdcard/"; // 设备路径
	/** 存储的文件目录名称 */
	private static String path = "tanqo/";  // 文件夹路径

	/**
	 * 创建文件夹
	 * 
	 * @param context
	 *            上下文
	 */
	public static void mkdir(Context context) {
		// mkdir creates only the last level of the path, and its boolean result is ignored.
		File f = new File(sd_card + path);
		if (!f.exists()) {
			f.mkdir();
		}
	}

	/**
	 * 保存图片
	 * 
	 * @param URL
	 *            图片地址：根据URL地址进行图片hash计算。
	 * @param data
	 *            图片二进制数据
	 * @throws IOException 
	 */
	public static void saveImage(String URL, byte[] data) throws IOException {
		// The same hash is computed in readImage and compare, which is what lets a later lookup of
		// this URL find the file written here.
		String name = MyHash.mixHashStr(URL);
		saveData(sd_card +path, name, data);
	}

	/**
	 * 读取图片
	 * @param URL   图片地址
	 * @return 图片字节数据，文件不存在时为 null
	 * @throws IOException
	 */
	public static byte[] readImage(String URL) throws IOException {
		String name = MyHash.mixHashStr(URL);
		return readData(sd_card +path, name);
	}
	
	/** 读取文件字节数据 */
	private static byte[] readData(String mPath,String name) throws IOException {
		String mFile = mPath + name;
		File file1 = new File(mFile);
		if(file1.exists())
		{
			InputStream inputstream = new FileInputStream(file1);
				ByteArrayBuffer byteData = new ByteArrayBuffer(1024);
				byte[] tmp = new byte[1024];
				// Reads in 1024-byte chunks until read returns -1, so a 2500-byte file is appended
				// as 1024, 1024 and 452 bytes; the buffer grows as needed.
				while (true) {  // 循环不断读取
					int len = inputstream.read(tmp);
					if (len == -1) {
						break;
					} else {
						byteData.append(tmp, 0, len);
					}
				}
				inputstream.close();
				return byteData.toByteArray();
		}
		return null;
	}

	/** 保存数据 */
	private static void saveData(String mPath, String name, byte[] data) throws IOException {
			File file = new File(mPath + name);
			// Only a missing file goes through getFilePath, which creates the folder first; an
			// existing file is truncated and rewritten by FileOutputStream.
			if (!file.exists()) {
				file = getFilePath(mPath, name);
			}
			FileOutputStream outStream = new FileOutputStream(file);
			try {
				outStream.write(data);
			} finally {
				outStream.close();
			}
	}

	/**
	 * 获取图片文件路径
	 * 
	 * @param FilePath
	 * @param FileName
	 * @return File
	 */
	public static File getFilePath(String FilePath, String FileName) {
		File file = null;
		makeRootDirectory(FilePath);
		try {
			file = new File(FilePath + FileName);
		} catch (Exception e) {
			e.printStackTrace();
		}
		return file;
	}

	/** 创建文件夹 */
	public static void makeRootDirectory(String filePath) {
		File file = null;
		try {
			file = new File(filePath);
			if (!file.exists()) {
				file.mkdir();
			}
		} catch (Exception e) {
		}
	}

	/**
	 * 计算url地址是否已经存在于硬盘中
	 * @param URL  图片地址
	 * @return  true 存在      false  没有
	 */
	public static boolean compare(String URL) {
		// True when a file with the hashed name exists; the file's contents are not read or
		// checked.
		String name = MyHash.mixHashStr(URL);
		String fileName = sd_card+path+name;
		File file = new File(fileName);
		return file.exists();
	}
	
}
