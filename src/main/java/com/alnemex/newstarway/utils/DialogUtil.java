/*
 * Drives picking a header or background image. showPickWindow offers camera, gallery or cancel in
 * a bottom popup. The camera path saves to mCurrentPhotoFile under CAMERA_WITH_DATA and does not
 * remember bg, so the caller picks doCropPhoto or doCropPhoto2 itself. The gallery path and both
 * crop calls use PHOTO_PICKED_WITH_DATA, so the calling Activity's onActivityResult must tell the
 * two codes apart. putCropExtras turns bg into aspect and output size.
 */
package com.alnemex.newstarway.utils;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.provider.MediaStore;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup.LayoutParams;
import android.widget.Button;
import android.widget.PopupWindow;

import com.alnemex.newstarway.constants.Constants;
import com.velnonex.mengmengda.R;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

/**
 * 选择头像/背景图片：拍照或从相册选择，然后裁剪
 */
public class DialogUtil {
	/** 拍照的请求码 */
	public static final int CAMERA_WITH_DATA = 3023;
	/** 相册选图及裁剪的请求码 */
	public static final int PHOTO_PICKED_WITH_DATA = 3021;

	/** 拍照得到的照片文件 */
	public static File mCurrentPhotoFile;

	/**
	 * 头像：弹出拍照/相册选择窗口
	 */
	public static void doPickPhotoAction(View anchor, Activity activity) {
		showPickWindow(anchor, activity, false);
	}

	/**
	 * 背景：弹出拍照/相册选择窗口
	 */
	public static void doPickPhotoAction2(View anchor, Activity activity) {
		showPickWindow(anchor, activity, true);
	}

	/**
	 * 裁剪拍好的头像照片(1:1)
	 */
	public static void doCropPhoto(File f, Activity activity) {
		// Points at the file through a file Uri and reuses PHOTO_PICKED_WITH_DATA, so the result
		// arrives under the same code as a gallery pick.
		Intent intent = new Intent("com.android.camera.action.CROP");
		intent.setDataAndType(Uri.fromFile(f), "image/*");
		putCropExtras(intent, false);
		activity.startActivityForResult(intent, PHOTO_PICKED_WITH_DATA);
	}

	/**
	 * 裁剪拍好的背景照片(3:2)
	 */
	public static void doCropPhoto2(File f, Activity activity) {
		Intent intent = new Intent("com.android.camera.action.CROP");
		intent.setDataAndType(Uri.fromFile(f), "image/*");
		putCropExtras(intent, true);
		activity.startActivityForResult(intent, PHOTO_PICKED_WITH_DATA);
	}

	private static void showPickWindow(View anchor, final Activity activity,
			final boolean bg) {
		View view = LayoutInflater.from(activity).inflate(R.layout.alert_dialog,
				null);
		final PopupWindow window = new PopupWindow(view,
				LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT, true);
		Button take = (Button) view.findViewById(R.id.btn_take_photo);
		Button pick = (Button) view.findViewById(R.id.btn_pick_photo);
		Button cancel = (Button) view.findViewById(R.id.btn_cancel);
		take.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Each button dismisses the popup before acting, so it never stays shown over the
				// activity started next.
				window.dismiss();
				doTakePhoto(activity);
			}
		});
		pick.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				window.dismiss();
				doPickPhotoFromGallery(activity, bg);
			}
		});
		cancel.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				window.dismiss();
			}
		});
		window.showAtLocation(anchor, Gravity.BOTTOM
				| Gravity.CENTER_HORIZONTAL, 0, 0);
	}

	/**
	 * 拍照，照片保存到mCurrentPhotoFile
	 */
	private static void doTakePhoto(Activity activity) {
		File dir = new File(Constants.FILE_DIR);
		if (!dir.exists()) {
			dir.mkdirs();
		}
		// Held in a static field because the camera writes to this path. The file is needed again
		// when CAMERA_WITH_DATA comes back, and each new capture replaces it.
		mCurrentPhotoFile = new File(dir, System.currentTimeMillis() + ".jpg");
		Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
		intent.putExtra(MediaStore.EXTRA_OUTPUT, Uri.fromFile(mCurrentPhotoFile));
		activity.startActivityForResult(intent, CAMERA_WITH_DATA);
	}

	/**
	 * 从相册选择图片并裁剪
	 */
	private static void doPickPhotoFromGallery(Activity activity, boolean bg) {
		Intent intent = new Intent(Intent.ACTION_GET_CONTENT);
		intent.setType("image/*");
		// Puts the crop extras on the pick intent, asking the picker to crop in the same step.
		putCropExtras(intent, bg);
		activity.startActivityForResult(intent, PHOTO_PICKED_WITH_DATA);
	}

	private static void putCropExtras(Intent intent, boolean bg) {
		intent.putExtra("crop", "true");
		// bg true asks for a 3:2 crop box with a 640x320 output; false asks for a square 250x250
		// crop. In both cases, return-data asks for the bitmap in the result Intent.
		if (bg) {
			intent.putExtra("aspectX", 3);
			intent.putExtra("aspectY", 2);
			intent.putExtra("outputX", 640);
			intent.putExtra("outputY", 320);
		} else {
			intent.putExtra("aspectX", 1);
			intent.putExtra("aspectY", 1);
			intent.putExtra("outputX", 250);
			intent.putExtra("outputY", 250);
		}
		intent.putExtra("outputFormat", "JPEG");
		intent.putExtra("noFaceDetection", true);
		intent.putExtra("return-data", true);
	}

	public static byte[] Bitmap2Bytes(Bitmap bm) {
		ByteArrayOutputStream baos = new ByteArrayOutputStream();
		// Quality 100 keeps the most detail at the largest JPEG size, and the whole image is held
		// in memory as one byte array.
		bm.compress(Bitmap.CompressFormat.JPEG, 100, baos);
		return baos.toByteArray();
	}

	/**
	 * 把图片数据写入Constants.FILE_DIR下的新jpg文件
	 */
	public static File write(byte[] data) throws IOException {
		File dir = new File(Constants.FILE_DIR);
		if (!dir.exists()) {
			dir.mkdirs();
		}
		// Names the file from the current time in milliseconds, so each call creates a new file in
		// FILE_DIR instead of reusing one.
		File f = new File(dir, System.currentTimeMillis() + ".jpg");
		FileOutputStream fos = new FileOutputStream(f);
		fos.write(data);
		fos.close();
		return f;
	}

	public static long getFileSizes(File f) {
		// File.length returns 0 for a missing file, so 0 does not tell an empty file apart from
		// one that does not exist.
		return f.length();
	}
}
