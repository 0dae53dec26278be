/*
 * Static helpers that prepare a photo for upload, used in order: zoomImg scales it so the long
 * side is 640 px, Bitmap2Bytes turns it into JPEG bytes at quality 80, write stores them in one
 * fixed file, and getFileSizes reads that file's length.
 */
package com.velnonex.photoaibum;

import android.graphics.Bitmap;
import android.graphics.Matrix;

import com.alnemex.newstarway.constants.Constants;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

/**
 * 上传照片前的处理：缩放、压缩成JPEG、写成文件、取文件大小
 */
public class FaBuActivity {

	/**
	 * 长边缩放到640像素
	 */
	public static Bitmap zoomImg(Bitmap bm) {
		int width = bm.getWidth();
		int height = bm.getHeight();
		int setWidth = 0;
		int setHeight = 0;
		// The long side becomes 640 and the other side keeps the ratio. 1280x960 gives 640x480 and
		// 480x800 gives 384x640, while smaller images such as 320x240 are enlarged to 640x480. A
		// square goes through the first branch.
		if (width <= height) {
			setHeight = 640;
			setWidth = (int) (Float.valueOf(width) * setHeight / height);
		} else {
			setWidth = 640;
			setHeight = (int) (Float.valueOf(height) * setWidth / width);
		}
		float scaleWidth = (float) setWidth / width;
		float scaleHeight = (float) setHeight / height;
		Matrix matrix = new Matrix();
		matrix.postScale(scaleWidth, scaleHeight);
		return Bitmap.createBitmap(bm, 0, 0, width, height, matrix, true);
	}

	public static byte[] Bitmap2Bytes(Bitmap bm) {
		ByteArrayOutputStream baos = new ByteArrayOutputStream();
		bm.compress(Bitmap.CompressFormat.JPEG, 80, baos);
		return baos.toByteArray();
	}

	/**
	 * 写到待上传的文件，每次覆盖
	 */
	public static File write(byte[] bs) throws IOException {
		// Always the same name under FILE_DIR, so each call overwrites the last prepared photo;
		// mkdirs creates the folder if it does not exist.
		File f = new File(Constants.FILE_DIR + "fabu.jpg");
		f.getParentFile().mkdirs();
		FileOutputStream out = new FileOutputStream(f);
		out.write(bs);
		out.flush();
		out.close();
		return f;
	}

	public static long getFileSizes(File f) {
		return f.length();
	}
}
