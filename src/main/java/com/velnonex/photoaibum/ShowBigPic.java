/*
 * Shows one image file from the "path" extra full screen, decoded at a power-of-two reduction
 * chosen from the screen size, and finishes on any tap on the image.
 */
package com.velnonex.photoaibum;

import android.app.Activity;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.util.DisplayMetrics;
import android.view.View;
import android.widget.ImageView;

import com.velnonex.mengmengda.R;

/**
 * 查看一张手机里的照片，extra "path" 为文件路径，点击关闭
 */
public class ShowBigPic extends Activity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.show_big_pic);
		String path = getIntent().getStringExtra("path");
		ImageView iv = (ImageView) findViewById(R.id.iv_show_big_pic);

		// 按屏幕大小缩小后再解码，避免大图占满内存
		BitmapFactory.Options options = new BitmapFactory.Options();
		options.inJustDecodeBounds = true;
		// This pass only fills outWidth and outHeight; no pixels are decoded.
		BitmapFactory.decodeFile(path, options);
		DisplayMetrics dm = getResources().getDisplayMetrics();
		int sample = 1;
		// Doubles the sample while either halved side would still reach the screen size. For
		// example, a 4000x3000 image on a 1080x1920 screen stops at 2 and decodes to 2000x1500.
		while (options.outWidth / (sample * 2) >= dm.widthPixels
				|| options.outHeight / (sample * 2) >= dm.heightPixels) {
			sample *= 2;
		}
		// Must be reset, or the second decode would again return no bitmap.
		options.inJustDecodeBounds = false;
		options.inSampleSize = sample;
		iv.setImageBitmap(BitmapFactory.decodeFile(path, options));

		iv.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				finish();
			}
		});
	}
}
