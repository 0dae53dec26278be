/*
 * Fetches an image by fid in the background through HttpUtil, using the logged-in user's id and
 * key, and reads it fully into memory. It decodes once for bounds only, then decodes again with a
 * power-of-two sample size. The result is set on the ImageView on the UI thread.
 */
package com.alnemex.newstarway.utils;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.AsyncTask;
import android.util.DisplayMetrics;
import android.widget.ImageView;

import com.alnemex.newstarway.constants.MyMsg;

import java.io.IOException;
import java.io.InputStream;

/**
 * 根据fid异步获取原图，按屏幕大小缩小后显示到ImageView中
 */
public class CopyOfGetBitmapSrcTask extends AsyncTask<String, Void, Bitmap> {

	private ImageView iv;
	private Context context;

	public CopyOfGetBitmapSrcTask(ImageView iv, Context context) {
		this.iv = iv;
		this.context = context;
	}

	@Override
	protected Bitmap doInBackground(String... params) {
		String fid = params[0];
		InputStream ins = HttpUtil.getFileById(fid, MyMsg.getInstance().getId(),
				MyMsg.getInstance().getKey());
		// A null stream or a read failure returns null, and onPostExecute then leaves the
		// ImageView unchanged.
		if (ins == null) {
			return null;
		}
		byte[] data;
		try {
			data = HttpUtil.InputStreamToByte(ins);
			ins.close();
		} catch (IOException e) {
			return null;
		}
		// 先取图片大小，按屏幕宽高计算缩小倍数
		BitmapFactory.Options opts = new BitmapFactory.Options();
		opts.inJustDecodeBounds = true;
		BitmapFactory.decodeByteArray(data, 0, data.length, opts);
		DisplayMetrics dm = context.getResources().getDisplayMetrics();
		int sample = 1;
		// Example: a 4000x3000 image on a 1080x1920 screen may be at most 2160 wide. 4000/1 is too
		// wide, so sample becomes 2; 4000/2 = 2000 fits, and 3000/2 = 1500 is within 3840, so the
		// loop stops at 2.
		while (opts.outWidth / sample > dm.widthPixels * 2
				|| opts.outHeight / sample > dm.heightPixels * 2) {
			sample *= 2;
		}
		opts = new BitmapFactory.Options();
		opts.inSampleSize = sample;
		return BitmapFactory.decodeByteArray(data, 0, data.length, opts);
	}

	@Override
	protected void onPostExecute(Bitmap result) {
		if (result != null) {
			iv.setImageBitmap(result);
		}
	}
}
