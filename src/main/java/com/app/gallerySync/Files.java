/*
 * Caches image bytes in a TanQo folder on external storage, naming each file by MyHash.mixHashStr
 * of its URL so one URL always maps to one file. saveImage writes through saveData, which makes
 * the folder if needed, readImage reads back through readData, and compare tells whether a URL is
 * already cached.
 */
package com.app.gallerySync;

import android.content.Context;
import android.os.Environment;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;

import org.apache.http.util.ByteArrayBuffer;

public class Files {
	/**
	 * Read once when the class loads, so later changes to the storage root are not picked up.
	 */
	private static String sd_card = Environment
			.getExternalStorageDirectory().getAbsolutePath();
	private static String path = "/TanQo/";


	public static void mkdir(Context context) {
		File file = new File(sd_card + path);
		if (!file.exists()) {
			file.mkdir();
		}
	}
	
	public static void saveImage(String URL, byte[] data) throws IOException {
		String name = MyHash.mixHashStr(URL);
		saveData(sd_card + path, name, data);
	}
	
	public static byte[] readImage(String url) throws IOException {
		String name = MyHash.mixHashStr(url);
		return readData(sd_card + path, name);
	}
	
	private static byte[] readData(String path, String name) throws IOException {
		String paths = path + name;
		File file = new File(paths);
		// A missing file yields null rather than an exception, so callers must handle a cache
		// miss.
		if(file.exists()){
			InputStream inputStream = new FileInputStream(file);
			ByteArrayBuffer baf = new ByteArrayBuffer(1024);
			int len;
			byte[] buffer = new byte[1024];
			// Reads in 1024-byte chunks into a growing buffer until end of stream; an empty file
			// gives an empty array.
			while ((len = inputStream.read(buffer)) != -1) {
			    baf.append(buffer, 0, len);
			}
			inputStream.close();
			return baf.toByteArray();
		}else{
			return null;
		}
	}

	private static void saveData(String path, String name, byte[] data)
		throws IOException {
		File file = new File(path + name);
		// For a new file getFilePath first makes sure the folder exists; an existing file is
		// overwritten from the start.
		if(!file.exists()){
			file = getFilePath(path, name);
		}
		FileOutputStream outStream = new FileOutputStream(file);
		try {
			outStream.write(data);
		} finally {
			outStream.close();
		}
	}

	/**
	 * 得到文件所存放的File根据 路径 和 文件名
	 */
	public static File getFilePath(String filePath, String fileName) {
		File file = null;
		makeRootDirectory(filePath);
		try {
			file = new File(filePath + fileName);
		} catch (Exception e) {
			e.printStackTrace();
		}
		return file;
	}

	/**
	 * 目录不存在时创建目录
	 */
	public static void makeRootDirectory(String filePath) {
		try {
			File file = new File(filePath);
			// mkdir creates only the last folder level, so the parent must already exist; any
			// exception here is caught and ignored.
			if (!file.exists()) {
				file.mkdir();
			}
		} catch (Exception e) {
		}
	}
	
	public static boolean compare(String url) {
		String name = MyHash.mixHashStr(url);
		String paths = sd_card + path + name;
		File file = new File(paths);
		return file.exists();
	}
}
