/*
 * Asks the PackageManager for this app's own package info and returns its version name.
 */
package com.example.util;

import android.content.Context;
import android.content.pm.PackageManager;

/**
 * The app's version name as the manifest declares it.
 */
public class VersionUtil {

	public static String getVersionName(Context context) {
		try {
			return context.getPackageManager().getPackageInfo(context.getPackageName(), 0).versionName;
		} catch (PackageManager.NameNotFoundException e) {
			e.printStackTrace();
			// When the app's own package cannot be found, the empty string is returned instead of
			// the exception.
			return "";
		}
	}
}
