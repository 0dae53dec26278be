/*
 * Loads a thumbnail bitmap for a file id off the UI thread and shows it in the ImageView given at
 * construction. doInBackground gets a stream from HttpUtil.getFileById_h, which checks the
 * thumbnail disk cache before the network. It decodes the stream, stores the bitmap in
 * ImgManager's soft cache and closes the stream. onPostExecute then sets any non-null result on
 * the view.
 */
package com.alnemex.newstarway.utils;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.AsyncTask;
import android.util.Log;
import android.widget.ImageView;

import com.alnemex.newstarway.constants.MyMsg;

import java.io.IOException;
import java.io.InputStream;

/**  
 * 异步获取头像缩略图并显示到ImageView中
 */

public class GetHBitmapTask extends AsyncTask<String, Void, Bitmap> {
	public static final String TAG = "MyAsyncTask";

	/**
	 * ins and bit are fields rather than locals, so they hold the last stream and bitmap seen by
	 * this task instance.
	 */
	private ImageView iv;
	private InputStream ins;
	private Bitmap bit;

	public GetHBitmapTask(ImageView iv) {
		this.iv = iv;
	}

	// params[0]为图片fid，在后台线程中获取图片，本地和网络各尝试，网络失败时再重试3次
	@Override
	protected Bitmap doInBackground(String... params) {
		Bitmap bitmap = null;
		String fid = params[0];
		if (null != fid) {
			Log.e(TAG, fid);
			ins = HttpUtil.getFileById_h(fid, MyMsg.getInstance().getId(), MyMsg
						.getInstance().getKey());// 根据图片fid获取缓存中的图片
			// A null first attempt leads to up to three more calls, so there are at most four
			// calls in total, and each call checks the disk cache again before the network.
			if (null == ins) {
				for (int i = 0; i < 3; i++) {
					ins = HttpUtil.getFileById_h(fid, MyMsg.getInstance()
							.getId(), MyMsg.getInstance().getKey());// 根据图片fid获取缓存中的图片
					if (null == ins) {
						continue;
					} else {
						bit = BitmapFactory.decodeStream(ins);
						ImgManager.addBitmapToCache(fid, bit);
						try {
							ins.close();
						} catch (IOException e) {
							e.printStackTrace();
						}
						break;
					}
				}
				// If every retry returned null, bit is cleared so that the task result is null.
				if (null == ins) {
					bit = null;
				}
			} else {
				bit = BitmapFactory.decodeStream(ins);
				ImgManager.addBitmapToCache(fid, bit);
				try {
					ins.close();
				} catch (IOException e) {
					e.printStackTrace();
				}
			}
			bitmap = bit;
		}
		return bitmap;
	}

	// 在UI线程中运行，接收doInBackground的返回值并显示
	@Override
	protected void onPostExecute(Bitmap result) {
		Log.v(TAG, result + "------------");
		// A null result leaves the ImageView showing whatever it had before.
		if (result != null) {
			iv.setImageBitmap(result);
		}
	}
}
