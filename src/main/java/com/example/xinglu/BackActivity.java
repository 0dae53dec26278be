/*
 * Base for simple screens: it pairs setContentView with a back view that finishes the activity,
 * offers a toast-and-close button helper, and reports resume and pause to umeng analytics for
 * every subclass.
 */
package com.example.xinglu;

import android.app.Activity;
import android.view.View;
import android.widget.Button;
import android.widget.Toast;

import com.umeng.analytics.MobclickAgent;

/**
 * A screen whose title bar has a back button that closes it; umeng counts its page views.
 */
abstract class BackActivity extends Activity {

	/**
	 * Shows the layout and lets its view backId close the screen.
	 */
	protected void setContentView(int layoutResID, int backId) {
		// The layout must be set first, because findViewById only searches the current content; a
		// backId that is not in the layout leaves null and the call throws.
		setContentView(layoutResID);
		findViewById(backId).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});
	}

	/**
	 * Lets the title-bar button buttonId show text and close the screen (nothing is sent).
	 */
	protected void closeWithToast(int buttonId, final String text) {
		Button button = (Button) findViewById(buttonId);
		button.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// The toast uses the activity as its context, and finish follows at once, so the
				// message appears as the screen closes.
				Toast.makeText(BackActivity.this, text, Toast.LENGTH_SHORT).show();
				finish();
			}
		});
	}

	@Override
	protected void onResume() {
		super.onResume();
		// Each onResume must be matched by the onPause call below for umeng to measure the time
		// spent on the page.
		MobclickAgent.onResume(this);
	}

	@Override
	protected void onPause() {
		super.onPause();
		MobclickAgent.onPause(this);
	}
}
