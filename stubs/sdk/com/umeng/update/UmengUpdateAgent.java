/* Stand-in for the Umeng update SDK (not served by any registry): an update check that always finds no newer version. */
package com.umeng.update;

import android.content.Context;

public class UmengUpdateAgent {

	/** Status passed to the listener when there is no newer version. */
	private static final int NO_UPDATE = 1;

	private static UmengUpdateListener listener;

	public static void setUpdateAutoPopup(boolean autoPopup) {
	}

	public static void setUpdateListener(UmengUpdateListener updateListener) {
		listener = updateListener;
	}

	public static void update(Context context) {
		if (listener != null) {
			listener.onUpdateReturned(NO_UPDATE, null);
		}
	}

	/**
	 * Shows nothing here, whereas the SDK displays its update dialog.
	 */
	public static void showUpdateDialog(Context context, UpdateResponse updateInfo) {
	}
}
