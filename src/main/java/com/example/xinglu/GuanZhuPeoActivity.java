/*
 * Switches between MyGuanZhuFragment and GuanZhuMyFragment in one frame with two tab buttons, and
 * starts on the first through a simulated click at the end of onCreate. Each click builds a new
 * fragment and replaces whatever the frame holds. The previous fragment is therefore removed with
 * its state, and nothing is kept between switches. Analytics session timing is reported in
 * onResume and onPause.
 */
package com.example.xinglu;

import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.view.View;
import android.widget.Button;
import android.widget.FrameLayout;

import com.example.fragment.GuanZhuMyFragment;
import com.example.fragment.MyGuanZhuFragment;
import com.umeng.analytics.MobclickAgent;
import com.velnonex.mengmengda.R;

public class GuanZhuPeoActivity extends FragmentActivity {
	private FragmentTransaction ft;
	private FrameLayout back;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_guanzhupeo);
		final Button myguanzhu = (Button) findViewById(R.id.my_guanzhu);
		final Button guanzhumy = (Button) findViewById(R.id.guanzhu_my);
		back = (FrameLayout) findViewById(R.id.guanzhu_back_layout);

		back.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				finish();

			}
		});

		myguanzhu.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View arg0) {
				// The pressed button is disabled so that tapping the current tab cannot replace
				// its fragment with a fresh copy.
				myguanzhu.setEnabled(false);
				guanzhumy.setEnabled(true);
				MyGuanZhuFragment fragment = new MyGuanZhuFragment();
				FragmentManager fm = getSupportFragmentManager();
				ft = fm.beginTransaction();
				// replace removes every fragment in guanzhu_frame, so switching back always builds
				// a new instance that loads from scratch.
				ft.replace(R.id.guanzhu_frame, fragment);
				ft.commit();
			}
		});

		guanzhumy.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View arg0) {
				guanzhumy.setEnabled(false);
				myguanzhu.setEnabled(true);
				GuanZhuMyFragment fragment = new GuanZhuMyFragment();
				FragmentManager fm = getSupportFragmentManager();
				ft = fm.beginTransaction();
				ft.replace(R.id.guanzhu_frame, fragment);
				ft.commit();
			}
		});

		// On recreation this runs again, and its replace discards any restored fragment in favour
		// of a new MyGuanZhuFragment.
		myguanzhu.performClick();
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
	}

}
