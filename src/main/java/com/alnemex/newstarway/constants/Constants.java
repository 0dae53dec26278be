/*
 * Builds the app's fixed sdcard paths once from the external storage root, and fills the chat
 * emoticon lookup table in a static initializer, so both are ready before any other class reads
 * them.
 */
package com.alnemex.newstarway.constants;

import android.os.Environment;

import java.util.HashMap;
import java.util.Map;

/**
 * 应用在sdcard上的目录和聊天表情表
 */
public class Constants {

	/**
	 * 应用在sdcard上的根目录
	 */
	private static final String APP_DIR = Environment.getExternalStorageDirectory()
			.getPath() + "/xl/";

	/**
	 * 原图缓存目录，使用时后面加"/"+fid
	 */
	public static final String FILECACHE_DIR = APP_DIR + "cache";

	/**
	 * 缩略图缓存目录，以"/"结尾，使用时直接加fid
	 */
	public static final String FILECACHE_DIR_H = APP_DIR + "cache_h/";

	/**
	 * 下载文件目录
	 */
	public static final String FILE_DIR = APP_DIR + "file/";

	/**
	 * 录音文件目录
	 */
	public static final String RECODER_DIR_HEAD = APP_DIR + "recoder/";

	/**
	 * 游戏zip包目录，zip包解压到同名的文件夹
	 */
	public static final String ZIPFILE_DIR = APP_DIR + "zip/";

	/**
	 * 聊天表情：消息文字中的"[f000]".."[f071]"对应drawable f000..f071
	 */
	public static final Map<String, String> CHATMAP = new HashMap<String, String>();

	static {
		// Example: i = 7 gives "f007" and i = 12 gives "f012". The two-way prefix only pads to
		// three digits, so the loop bound must stay below 100.
		for (int i = 0; i < 72; i++) {
			String name = (i < 10 ? "f00" : "f0") + i;
			CHATMAP.put("[" + name + "]", name);
		}
	}
}
