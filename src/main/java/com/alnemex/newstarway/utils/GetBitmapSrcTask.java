/*
 * Loads a picture like GetBitmapTask but asks for it only once, with no retries, passing fid
 * straight to HttpUtil.getFileById.
 */
package com.alnemex.newstarway.utils;

import android.widget.ImageView;

import com.alnemex.newstarway.constants.MyMsg;

import java.io.InputStream;

/**
 * 根据fid异步获取原图并显示到ImageView中（只取一次）
 */
public class GetBitmapSrcTask extends GetBitmapTask {

	public GetBitmapSrcTask(ImageView iv) {
		super(iv);
	}

	@Override
	InputStream fetch(String fid) {
		return HttpUtil.getFileById(fid, MyMsg.getInstance().getId(),
				MyMsg.getInstance().getKey());
	}
}
