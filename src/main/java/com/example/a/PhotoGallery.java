/*
 * Pages through photos in a Gallery and routes gestures to the selected PhotoImageView. A
 * ScaleGestureDetector turns pinches into zoom calls, and scrolls first try to move a zoomed
 * photo. Flings page one photo at a time unless the photo is zoomed.
 */
package com.example.a;

import android.content.Context;
import android.util.AttributeSet;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.ScaleGestureDetector;
import android.view.View;
import android.widget.Gallery;

/**
 * A Gallery of PhotoImageViews that moves one photo per fling. Pinching zooms the selected photo;
 * a drag moves a zoomed photo until its edge, and then scrolls the gallery.
 */
public class PhotoGallery extends Gallery {
	private ScaleGestureDetector mScaleDetector;

	public PhotoGallery(Context context, AttributeSet attrs) {
		super(context, attrs);
		mScaleDetector = new ScaleGestureDetector(context, new ScaleGestureDetector.SimpleOnScaleGestureListener() {
			@Override
			public boolean onScale(ScaleGestureDetector detector) {
				PhotoImageView photo = getSelectedPhoto();
				if (photo != null) {
					// The focus is in gallery coordinates. Subtracting the photo's left and top
					// makes it relative to the photo, as zoom expects.
					photo.zoom(detector.getScaleFactor(), detector.getFocusX() - photo.getLeft(),
							detector.getFocusY() - photo.getTop());
				}
				return true;
			}
		});
	}

	private PhotoImageView getSelectedPhoto() {
		View view = getSelectedView();
		return view instanceof PhotoImageView ? (PhotoImageView) view : null;
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		mScaleDetector.onTouchEvent(event);
		// Multi-finger events are kept from the Gallery so that a pinch does not also scroll it.
		if (event.getPointerCount() > 1 || mScaleDetector.isInProgress()) {
			return true;
		}
		return super.onTouchEvent(event);
	}

	@Override
	public boolean onScroll(MotionEvent e1, MotionEvent e2, float distanceX, float distanceY) {
		PhotoImageView photo = getSelectedPhoto();
		// distanceX and distanceY point against the finger, so they are negated. When moveBy
		// returns false the photo is at its edge, and the gallery scrolls instead.
		if (photo != null && photo.isZoomed() && photo.moveBy(-distanceX, -distanceY)) {
			return true;
		}
		return super.onScroll(e1, e2, distanceX, distanceY);
	}

	@Override
	public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX, float velocityY) {
		PhotoImageView photo = getSelectedPhoto();
		if (photo != null && photo.isZoomed()) {
			return true;
		}
		// 每次滑动只翻一张
		onKeyDown(velocityX > 0 ? KeyEvent.KEYCODE_DPAD_LEFT : KeyEvent.KEYCODE_DPAD_RIGHT, null);
		return true;
	}
}
