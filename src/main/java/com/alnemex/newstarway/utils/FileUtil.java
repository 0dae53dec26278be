/*
 * Keeps per-page JSON text as files in Constants.FILE_DIR, with saveFile and readFile both using
 * UTF-8 so the text comes back unchanged. It also removes those files or any file tree, stores the
 * logged-in MyMsg fields in the private "login" preferences, and answers whether the active
 * network is connected and whether it is Wi-Fi.
 */
package com.alnemex.newstarway.utils;

import android.content.Context;
import android.content.SharedPreferences;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

import com.alnemex.newstarway.constants.Constants;
import com.alnemex.newstarway.constants.MyMsg;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;

/**
 * 离线缓存文件(各页面的json数据)的读写，网络状态判断
 */
public class FileUtil {

	/**
	 * 把数据保存到缓存目录Constants.FILE_DIR下名为fileName的文件中
	 */
	public static void saveFile(String data, String fileName, Context context) {
		// Null data writes nothing, so an existing cache file is kept as it was.
		if (data == null) {
			return;
		}
		File dir = new File(Constants.FILE_DIR);
		if (!dir.exists()) {
			dir.mkdirs();
		}
		try {
			// FileOutputStream replaces the whole file, so each save overwrites the previous cache
			// of that name. A write error is only printed.
			FileOutputStream fos = new FileOutputStream(new File(dir, fileName));
			fos.write(data.getBytes("UTF-8"));
			fos.close();
		} catch (IOException e) {
			e.printStackTrace();
		}
	}

	/**
	 * 读取缓存文件，文件不存在或读取失败时返回null
	 */
	public static String readFile(String fileName, Context context) {
		File f = new File(Constants.FILE_DIR, fileName);
		// Null means there is no cache, whether the file is missing or could not be read.
		if (!f.exists()) {
			return null;
		}
		try {
			FileInputStream fis = new FileInputStream(f);
			ByteArrayOutputStream bos = new ByteArrayOutputStream();
			byte[] buffer = new byte[4096];
			int len;
			while ((len = fis.read(buffer)) != -1) {
				bos.write(buffer, 0, len);
			}
			fis.close();
			return new String(bos.toByteArray(), "UTF-8");
		} catch (IOException e) {
			return null;
		}
	}

	/**
	 * 注销时删除缓存的消息文件
	 */
	public static void delectMsgfile() {
		File dir = new File(Constants.FILE_DIR);
		File[] files = dir.listFiles();
		// listFiles gives null when the directory does not exist, so there is nothing to delete.
		if (files == null) {
			return;
		}
		for (File f : files) {
			// Only plain files directly in the directory are removed. Subdirectories and their
			// contents stay.
			if (f.isFile()) {
				f.delete();
			}
		}
	}

	/**
	 * 删除文件或目录(包括目录下的所有文件)
	 */
	public static void delete(File file) {
		// Children are deleted first because File.delete removes a directory only when it is
		// empty.
		if (file.isDirectory()) {
			File[] files = file.listFiles();
			if (files != null) {
				for (File f : files) {
					delete(f);
				}
			}
		}
		file.delete();
	}

	/**
	 * 把当前登录用户的信息(MyMsg)保存到登录信息中
	 */
	public static void saveMyMsg(Context context) {
		SharedPreferences sp = context.getSharedPreferences("login", Context.MODE_PRIVATE);
		SharedPreferences.Editor editor = sp.edit();
		editor.putString("key", MyMsg.getInstance().getKey());
		editor.putString("id", MyMsg.getInstance().getId());
		editor.putString("header", MyMsg.getInstance().getHeader());
		editor.putString("type", MyMsg.getInstance().getType());
		editor.putString("name", MyMsg.getInstance().getName());
		// commit writes to storage before returning, so the values are stored when this method
		// ends.
		editor.commit();
	}

	/**
	 * 判断网络是否连接
	 */
	public static boolean isNetworkConnected(Context context) {
		ConnectivityManager cm = (ConnectivityManager) context
				.getSystemService(Context.CONNECTIVITY_SERVICE);
		// Null when no network is active, which counts as not connected.
		NetworkInfo info = cm.getActiveNetworkInfo();
		return info != null && info.isConnected();
	}

	/**
	 * 判断当前网络是否为wifi
	 */
	public static boolean isWifi(Context context) {
		ConnectivityManager cm = (ConnectivityManager) context
				.getSystemService(Context.CONNECTIVITY_SERVICE);
		NetworkInfo info = cm.getActiveNetworkInfo();
		return info != null && info.isConnected()
				&& info.getType() == ConnectivityManager.TYPE_WIFI;
	}
}
