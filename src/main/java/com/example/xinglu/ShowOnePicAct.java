/*
 * Full-screen view of a single picture. It reads the "fid" extra from the intent and passes it to
 * a GetBitmapSrcTask bound to the ImageView, which loads the image. Any touch on the image closes
 * the screen.
 */
package com.example.xinglu;

import android.app.Activity;
import android.os.Bundle;
import android.util.Log;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageView;

import com.alnemex.newstarway.utils.GetBitmapSrcTask;
import com.umeng.analytics.MobclickAgent;
import com.velnonex.mengmengda.R;

/**
 * 
 * 展示某一张大图时
 * 
 */
public class ShowOnePicAct extends Activity implements View.OnTouchListener {
	public static final String TAG_STRING = "ShowOnePicAct";
	ImageView img;
	String fid;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.showbigonepic);
		fid = getIntent().getStringExtra("fid");
		Log.e("yan", "fid" + fid);
		img = (ImageView) findViewById(R.id.showbigonepic_img);
		// The task is given the target ImageView, and execute receives the fid; a null fid is
		// passed on unchanged.
		GetBitmapSrcTask task = new GetBitmapSrcTask(img);
		task.execute(fid);
		img.setOnTouchListener(this);
	}

	@Override
	public boolean onTouch(View arg0, MotionEvent arg1) {
		// The first touch event on the image, normally the press, finishes the activity; returning
		// false leaves the event unconsumed.
		finish();
		return false;
	}

	protected void onResume() {
		super.onResume();
		MobclickAgent.onResume(this);
	};

	protected void onPause() {
		super.onPause();
		MobclickAgent.onPause(this);
	};
}
