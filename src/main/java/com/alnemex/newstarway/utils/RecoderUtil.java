/*
 * Records microphone audio as AMR narrowband into a file under Constants.RECODER_DIR_HEAD and
 * reports a smoothed loudness. Calls go start, then repeated getAmplitudeEMA, then stop.
 */
package com.alnemex.newstarway.utils;

import android.media.MediaRecorder;
import android.util.Log;

import com.alnemex.newstarway.constants.Constants;

import java.io.File;

/**
 * 录音工具，录制的amr文件保存在Constants.RECODER_DIR_HEAD目录下
 */
public class RecoderUtil {
	private static final double EMA_FILTER = 0.6;

	private MediaRecorder mRecorder;
	private double mEMA = 0.0;

	public void start(String fileName) {
		File dir = new File(Constants.RECODER_DIR_HEAD);
		if (!dir.exists()) {
			dir.mkdirs();
		}
		// While a recorder exists, a second start does nothing. A failed setup also leaves
		// mRecorder set, so stop must run before start works again.
		if (mRecorder == null) {
			mRecorder = new MediaRecorder();
			try {
				mRecorder.setAudioSource(MediaRecorder.AudioSource.MIC);
				mRecorder.setOutputFormat(MediaRecorder.OutputFormat.AMR_NB);
				mRecorder.setAudioEncoder(MediaRecorder.AudioEncoder.AMR_NB);
				mRecorder.setOutputFile(Constants.RECODER_DIR_HEAD + fileName);
				mRecorder.prepare();
				mRecorder.start();
				mEMA = 0.0;
			} catch (Exception e) {
				Log.e("RecoderUtil", "start err " + e.toString());
			}
		}
	}

	public void stop() {
		if (mRecorder != null) {
			try {
				mRecorder.stop();
			} catch (Exception e) {
				Log.e("RecoderUtil", "stop err " + e.toString());
			}
			mRecorder.release();
			mRecorder = null;
		}
	}

	/**
	 * 当前音量(最大振幅/2700，约0~12)
	 */
	private double getAmplitude() {
		if (mRecorder != null) {
			// getMaxAmplitude gives the peak since the previous call, from 0 to 32767, and 32767 /
			// 2700 is about 12.1.
			return mRecorder.getMaxAmplitude() / 2700.0;
		}
		return 0;
	}

	/**
	 * 平滑后的音量
	 */
	public double getAmplitudeEMA() {
		double amp = getAmplitude();
		// Each call keeps 40% of the old value. Starting from 0, two readings of 10 give 6, then
		// 0.6*10 + 0.4*6 = 8.4.
		mEMA = EMA_FILTER * amp + (1.0 - EMA_FILTER) * mEMA;
		return mEMA;
	}
}
