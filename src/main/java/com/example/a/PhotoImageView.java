/*
 * Shows a picture through its own matrix. fitImage fits and centers it, zoom scales it about a
 * point, and moveBy shifts it. mScale tracks zoom relative to the fitted size, and limit keeps the
 * picture centered or its edges outside the view.
 */
package com.example.a;

import android.content.Context;
import android.graphics.Matrix;
import android.graphics.RectF;
import android.graphics.drawable.Drawable;
import android.widget.ImageView;

/**
 * A photo view for PhotoGallery: the picture is fitted inside the view, and can be zoomed in up to
 * MAX_SCALE times and moved while zoomed.
 */
public class PhotoImageView extends ImageView {
	private static final float MAX_SCALE = 3f;
	private final Matrix mMatrix = new Matrix();
	private float mScale = 1f; // 相对适配屏幕时的缩放

	public PhotoImageView(Context context) {
		super(context);
		setScaleType(ScaleType.MATRIX);
	}

	@Override
	public void setImageDrawable(Drawable drawable) {
		super.setImageDrawable(drawable);
		fitImage();
	}

	@Override
	protected void onSizeChanged(int w, int h, int oldw, int oldh) {
		super.onSizeChanged(w, h, oldw, oldh);
		fitImage();
	}

	private void fitImage() {
		Drawable d = getDrawable();
		// Before layout the view has no size. onSizeChanged calls this again once it does.
		if (d == null || getWidth() == 0 || getHeight() == 0) {
			return;
		}
		mMatrix.setRectToRect(new RectF(0, 0, d.getIntrinsicWidth(), d.getIntrinsicHeight()),
				new RectF(0, 0, getWidth(), getHeight()), Matrix.ScaleToFit.CENTER);
		mScale = 1f;
		setImageMatrix(mMatrix);
	}

	public boolean isZoomed() {
		return mScale > 1f;
	}

	/** Zooms by factor around the focus point (view coordinates), between fitted and MAX_SCALE. */
	public void zoom(float factor, float focusX, float focusY) {
		if (getDrawable() == null) {
			return;
		}
		// The scale is clamped to 1..MAX_SCALE. At a scale of 2 with factor 2, the result 4
		// becomes 3, and the matrix scales by 3/2 = 1.5.
		float newScale = Math.max(1f, Math.min(MAX_SCALE, mScale * factor));
		if (newScale == 1f) {
			fitImage();
			return;
		}
		mMatrix.postScale(newScale / mScale, newScale / mScale, focusX, focusY);
		mScale = newScale;
		// A zero move reapplies the edge limits, so zooming out about a point leaves no gap at the
		// sides.
		moveBy(0, 0);
	}

	/**
	 * Moves the picture by dx, dy as far as its edges allow. Returns false when a horizontal move
	 * was asked for but the picture is already at that edge.
	 */
	public boolean moveBy(float dx, float dy) {
		Drawable d = getDrawable();
		if (d == null) {
			return false;
		}
		RectF rect = new RectF(0, 0, d.getIntrinsicWidth(), d.getIntrinsicHeight());
		mMatrix.mapRect(rect);
		float moveX = limit(dx, rect.left, rect.right, getWidth());
		float moveY = limit(dy, rect.top, rect.bottom, getHeight());
		mMatrix.postTranslate(moveX, moveY);
		setImageMatrix(mMatrix);
		// True when no horizontal move was asked for, or when at least part of it was made.
		return dx == 0 || moveX != 0;
	}

	// 图片小于视图时居中，否则边缘不能进入视图内
	private static float limit(float d, float start, float end, int size) {
		if (end - start <= size) {
			// A picture no bigger than the view is centered. With size 100, start 10 and end 70,
			// the shift is (100-10-70)/2 = 10, which moves it to 20..80.
			return (size - start - end) / 2f;
		}
		if (start + d > 0) {
			// The picture stops at the left or top edge. With start -20 and d 30, this returns 20,
			// which brings start to 0.
			return -start;
		}
		if (end + d < size) {
			return size - end;
		}
		return d;
	}
}
