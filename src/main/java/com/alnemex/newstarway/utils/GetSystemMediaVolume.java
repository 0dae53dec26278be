/*
 * Reads the current media (music stream) volume from the system AudioManager.
 */
package com.alnemex.newstarway.utils;

import android.content.Context;
import android.media.AudioManager;

public class GetSystemMediaVolume {

	/**
	 * 当前媒体音量
	 */
	public static int getInt(Context context) {
		AudioManager am = (AudioManager) context
				.getSystemService(Context.AUDIO_SERVICE);
		// The result is an index in the device's volume steps, not a percentage.
		return am.getStreamVolume(AudioManager.STREAM_MUSIC);
	}
}
