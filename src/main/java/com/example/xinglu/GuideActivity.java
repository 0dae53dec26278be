/*
 * Shows a scrolling guide page and leaves it on a rightward fling once the user has scrolled to
 * the bottom. onCreate stores a flag in one preference file, starts the hint animation on two
 * arrows and puts a touch listener on the DiscrollView. On every touch the listener records that
 * first entry has passed and feeds the event to the gesture detector. On each move it compares
 * content height with scroll position to set isbottom and to hide or restore the hint arrow. The
 * fling handler reads isbottom and the from extra, then either finishes or starts the main or
 * login screen according to login state.
 */
package com.example.xinglu;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.util.Log;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.ImageView;

import com.flavienlaurent.discrollview.lib.DiscrollView;
import com.alnemex.newstarway.utils.UserUtil;
import com.umeng.analytics.MobclickAgent;
import com.velnonex.mengmengda.R;

/**
 * 引导页
 * 
 */
public class GuideActivity extends Activity {
	private ImageView ivHint;
	private static final String SHAREDPREFERENCES_NAME = "first_pref";

	private GestureDetector mGestureDetector;
	/**
	 * Starts as "0", which is neither "bottom" nor "top", so a fling before any move cannot leave
	 * the guide; only the touch listener changes it.
	 */
	private String isbottom = "0";

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_guide);
		// Stores true under key "boolean" in isfirstxianzhika every time the guide is created,
		// before any input.
		SharedPreferences firstpref = getSharedPreferences("isfirstxianzhika",
				Context.MODE_PRIVATE);
		SharedPreferences.Editor first = firstpref.edit();
		first.putBoolean("boolean", true);
		first.commit();

		final String from = getIntent().getStringExtra("from");

		ivHint = (ImageView) findViewById(R.id.getup_arrow);
		ImageView arrow2 = (ImageView) findViewById(R.id.greenView2);

		final Animation anim = AnimationUtils
				.loadAnimation(GuideActivity.this, R.anim.yindao_anim);
		ivHint.startAnimation(anim);
		arrow2.startAnimation(anim);

		final DiscrollView scrollview = (DiscrollView) findViewById(R.id.scrollmain);
		scrollview.setOnTouchListener(new View.OnTouchListener() {

			@Override
			public boolean onTouch(View v, MotionEvent event) {
				// Runs on every touch event, so the same false is stored again after the first
				// touch.
				SharedPreferences preferences = getSharedPreferences(
						SHAREDPREFERENCES_NAME, MODE_PRIVATE);
				SharedPreferences.Editor editor = preferences.edit();
				// 存入数据
				editor.putBoolean("isFirstIn", false);
				// 提交修改
				editor.commit();
				// mGestureDetector is assigned further down in onCreate; this works because touch
				// events arrive only after onCreate returns.
				mGestureDetector.onTouchEvent(event);

				switch (event.getAction()) {
				case MotionEvent.ACTION_MOVE:

					// At the end of the scroll, the child's full height is no more than the
					// visible height plus the scroll offset, e.g. 2000 <= 800 + 1200 means bottom,
					// while 2000 with 800 + 600 means top.
					if (scrollview.getChildAt(0).getMeasuredHeight() <= v
							.getHeight() + v.getScrollY()) {
						isbottom = "bottom";
						Log.e("yan", isbottom);
						// The visibility checks make each hide or show happen once per transition,
						// so the animation is not restarted on every move event.
						if (ivHint.getVisibility() == View.VISIBLE) {
							Log.e("yan", "bbbb");
							ivHint.clearAnimation();
							ivHint.setVisibility(View.INVISIBLE);
						}

					} else {
						isbottom = "top";
						Log.e("yan", isbottom + ivHint.getVisibility());

						if (ivHint.getVisibility() == View.INVISIBLE) {
							Log.e("yan", "ttttt");
							ivHint.setVisibility(View.VISIBLE);
							ivHint.startAnimation(anim);
						}
					}
					;
					break;

				default:
					break;
				}
				// Returning false leaves the event unconsumed so that the DiscrollView still
				// scrolls.
				return false;
			}
		});

		mGestureDetector = new GestureDetector(this,
				new GestureDetector.SimpleOnGestureListener() {

					@Override
					public boolean onFling(MotionEvent e1, MotionEvent e2,
							float velocityX, float velocityY) {
						// Only horizontal finger travel counts: more than 200 pixels to the right,
						// e.g. from x 100 to 350, and velocity is ignored.
						if ((e2.getRawX() - e1.getRawX()) > 200
								&& isbottom.equals("bottom")) {

							if (UserUtil.isLogin(GuideActivity.this)) {
								// When from is "set" the guide just closes; otherwise the next
								// screen is started and the guide stays on the back stack.
								if (from.equals("set")) {
									finish();
								} else {
									Intent i = new Intent(GuideActivity.this,
											MainActivity.class);
									startActivity(i);
								}
							} else {
								if (from.equals("set")) {
									finish();
								} else {
									Intent i = new Intent(GuideActivity.this,
											LoginActivity.class);
									startActivity(i);
								}
							}

							return true;
						}

						return super.onFling(e1, e2, velocityX, velocityY);
					}

				});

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
