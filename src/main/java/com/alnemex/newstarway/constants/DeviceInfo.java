/*
 * Keeps one shared DeviceInfo and reloads its pixel width and height from the given Context's
 * display metrics on every getInstance call. Callers should read the sizes through the getters
 * right after getting the instance.
 */
package com.alnemex.newstarway.constants;

import android.content.Context;
import android.util.DisplayMetrics;

/**
 * 屏幕的宽高（像素）
 */
public class DeviceInfo {

	private static DeviceInfo deviceInfo;

	private int deviceWidth;
	private int deviceHeight;

	private DeviceInfo() {
	}

	/**
	 * 每次都从传入的context重新读取屏幕尺寸，横竖屏切换后也是当前的值
	 */
	public static synchronized DeviceInfo getInstance(Context context) {
		if (deviceInfo == null) {
			deviceInfo = new DeviceInfo();
		}
		DisplayMetrics dm = context.getResources().getDisplayMetrics();
		deviceInfo.deviceWidth = dm.widthPixels;
		deviceInfo.deviceHeight = dm.heightPixels;
		return deviceInfo;
	}

	public int getDeviceWidth() {
		return deviceWidth;
	}

	public int getDeviceHeight() {
		return deviceHeight;
	}
}
