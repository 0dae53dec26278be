/*
 * Plays the video whose path or address comes in the "video" extra, starting as soon as onCreate
 * runs, with a MediaController for the play controls; onPause pauses playback alongside the
 * analytics call.
 */
package com.example.xinglu;

import android.app.Activity;
import android.os.Bundle;
import android.widget.MediaController;
import android.widget.VideoView;

import com.umeng.analytics.MobclickAgent;
import com.velnonex.mengmengda.R;

/**
 * 播放作品视频，extra "video" 为视频文件路径或地址
 */
public class WorkVideoActivity extends Activity {

	private VideoView videoView;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_work_video);
		String video = getIntent().getStringExtra("video");
		videoView = (VideoView) findViewById(R.id.worksvideo);
		videoView.setMediaController(new MediaController(this));
		videoView.setVideoPath(video);
		videoView.start();
	}

	@Override
	protected void onResume() {
		super.onResume();
		MobclickAgent.onResume(this);
	}

	@Override
	protected void onPause() {
		super.onPause();
		MobclickAgent.onPause(this);
		// Playback stops while the screen is hidden. onResume does not restart it, so the user
		// resumes it through the controller.
		videoView.pause();
	}
}
