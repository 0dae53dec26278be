/*
 * Holds the photo file of the current camera capture in one static field shared by all its
 * callers.
 */
package com.alnemex.newstarway.utils;

import java.io.File;

public class TakePhotoUtil {
	/** 当前拍照得到的照片文件 */
	public static File mCurrentPhotoFile;
}
