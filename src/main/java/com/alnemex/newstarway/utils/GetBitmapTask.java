/*
 * Loads the picture for a fid off the main thread. doInBackground gets a stream from fetch and
 * decodes it, then onPostExecute sets the bitmap on the ImageView on the UI thread. Subclasses
 * change only fetch.
 */
package com.alnemex.newstarway.utils;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.AsyncTask;
import android.widget.ImageView;

import com.alnemex.newstarway.constants.MyMsg;

import java.io.IOException;
import java.io.InputStream;

/**
 * 根据fid异步获取图片(本地缓存或网络)并显示到ImageView中
 */
public class GetBitmapTask extends AsyncTask<String, Void, Bitmap> {

	private ImageView iv;

	public GetBitmapTask(ImageView iv) {
		this.iv = iv;
	}

	// params[0]为图片fid
	@Override
	protected Bitmap doInBackground(String... params) {
		InputStream ins = fetch(params[0]);
		if (ins == null) {
			return null;
		}
		Bitmap bit = BitmapFactory.decodeStream(ins);
		try {
			ins.close();
		} catch (IOException e) {
			e.printStackTrace();
		}
		return bit;
	}

	// 取图片：fid为空时不取，网络失败时再重试3次
	InputStream fetch(String fid) {
		if (fid == null) {
			return null;
		}
		InputStream ins = null;
		// Makes up to four requests in all, the first plus three retries, and stops at the first
		// stream that is not null.
		for (int i = 0; i < 4 && ins == null; i++) {
			ins = HttpUtil.getFileById(fid, MyMsg.getInstance().getId(), MyMsg
					.getInstance().getKey());
		}
		return ins;
	}

	@Override
	protected void onPostExecute(Bitmap result) {
		// A failed fetch or decode leaves the ImageView showing whatever it had before.
		if (result != null) {
			iv.setImageBitmap(result);
		}
	}
}
