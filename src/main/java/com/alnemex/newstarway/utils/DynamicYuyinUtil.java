/*
 * Fetches voice message files and plays them one at a time. downLoad runs on its own thread, keeps
 * each file under Constants.RECODER_DIR_HEAD named by its fid, and reports the path to the
 * caller's Handler. playVoice and stopVoice share the static MediaPlayer mp, so starting a new
 * voice always releases the previous player first.
 */
package com.alnemex.newstarway.utils;

import android.media.MediaPlayer;
import android.os.Handler;
import android.util.Log;

import com.alnemex.newstarway.constants.Constants;
import com.alnemex.newstarway.constants.MyMsg;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;

/**
 * 语音消息的下载和播放
 */
public class DynamicYuyinUtil {
	public static MediaPlayer mp;

	/**
	 * 下载fid对应的语音文件到Constants.RECODER_DIR_HEAD，完成后发送what=1的消息，
	 * obj为文件路径，失败时obj为null
	 */
	public static void downLoad(final String fid, final Handler handler) {
		new Thread(new Runnable() {
			@Override
			public void run() {
				String path = null;
				try {
					File dir = new File(Constants.RECODER_DIR_HEAD);
					if (!dir.exists()) {
						dir.mkdirs();
					}
					File f = new File(Constants.RECODER_DIR_HEAD + fid);
					// A file already on disk is taken as the cached copy and returned without a
					// request.
					if (f.exists()) {
						path = f.getPath();
					} else {
						InputStream ins = HttpUtil.getFileById(fid, MyMsg
								.getInstance().getId(), MyMsg.getInstance()
								.getKey());
						if (ins != null) {
							byte[] data = HttpUtil.InputStreamToByte(ins);
							ins.close();
							FileOutputStream fos = new FileOutputStream(f);
							fos.write(data);
							fos.close();
							path = f.getPath();
						}
					}
				} catch (Exception e) {
					Log.e("DynamicYuyinUtil", "download err " + e.toString());
					path = null;
				}
				// Sent in every case, so the handler always gets exactly one reply. The reply runs
				// on the handler's thread, not this worker thread.
				handler.sendMessage(handler.obtainMessage(1, path));
			}
		}).start();
	}

	/**
	 * 播放语音文件
	 */
	public static void playVoice(String path) {
		stopVoice();
		mp = new MediaPlayer();
		try {
			mp.setDataSource(path);
			mp.prepare();
			mp.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
				@Override
				public void onCompletion(MediaPlayer player) {
					stopVoice();
				}
			});
			mp.start();
		} catch (Exception e) {
			Log.e("DynamicYuyinUtil", "play err " + e.toString());
			stopVoice();
		}
	}

	/**
	 * 停止播放
	 */
	public static void stopVoice() {
		if (mp != null) {
			try {
				// stop() throws when the player never started, as after a failed prepare. The
				// throw is ignored so that release still runs and mp is cleared.
				mp.stop();
			} catch (Exception e) {
			}
			mp.release();
			mp = null;
		}
	}
}
