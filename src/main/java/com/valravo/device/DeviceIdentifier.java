/*
 * Two static lookups that identify the device: the system ANDROID_ID string and the Wi-Fi MAC
 * address.
 */
package com.valravo.device;

import android.content.Context;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.provider.Settings;

/**
 * 设备标识
 */
public class DeviceIdentifier {

	/**
	 * 设备ID：系统的 ANDROID_ID
	 */
	public static String getDeviceId(Context context)
	{
		return Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID);
	}

	/**
	 * 无线网卡的 MAC 地址（需要 ACCESS_WIFI_STATE 权限）；取不到时返回空串
	 */
	public static String getMacAddress(Context context)
	{
		WifiManager wifi = (WifiManager) context.getApplicationContext().getSystemService(Context.WIFI_SERVICE);
		// A missing WifiManager, missing connection info or a null address all return an empty
		// string, never null.
		WifiInfo info = wifi == null ? null : wifi.getConnectionInfo();
		return info == null || info.getMacAddress() == null ? "" : info.getMacAddress();
	}
}
