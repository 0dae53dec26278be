/*
 * Wraps one drawable resource as a single-frame AnimationDrawable, for use in an ImageSpan.
 */
package com.example.a;

import android.content.Context;
import android.graphics.drawable.AnimationDrawable;
import android.graphics.drawable.Drawable;

/**
 * A sticker picture from a drawable resource, as an AnimationDrawable sized to the picture. A GIF
 * resource is decoded by the platform, which gives its first frame.
 */
public class GifDrawalbe extends AnimationDrawable {
	private static final int FRAME_DURATION = 100;

	public GifDrawalbe(Context context, int resId) {
		Drawable frame = context.getResources().getDrawable(resId);
		addFrame(frame, FRAME_DURATION);
		// ImageSpan sizes and places the picture from its bounds, so the bounds are set to the
		// frame's intrinsic size.
		setBounds(0, 0, frame.getIntrinsicWidth(), frame.getIntrinsicHeight());
	}
}
