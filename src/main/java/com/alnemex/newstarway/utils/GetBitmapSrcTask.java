package com.alnemex.newstarway.utils;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.AsyncTask;
import android.widget.ImageView;

import com.alnemex.newstarway.constants.MyMsg;

import java.io.IOException;
import java.io.InputStream;

/**
 * 根据fid异步获取原图并显示到ImageView中
 */
public class GetBitmapSrcTask extends AsyncTask<String, Void, Bitmap> {

	private ImageView iv;

	public GetBitmapSrcTask(ImageView iv) {
		this.iv = iv;
	}

	@Override
	protected Bitmap doInBackground(String... params) {
		String fid = params[0];
		InputStream ins = HttpUtil.getFileById(fid, MyMsg.getInstance().getId(),
				MyMsg.getInstance().getKey());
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

	@Override
	protected void onPostExecute(Bitmap result) {
		if (result != null) {
			iv.setImageBitmap(result);
		}
	}
}
