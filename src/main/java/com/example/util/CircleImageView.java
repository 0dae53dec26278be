/*
 * Reads the border width and colour from XML attributes once, then on every draw turns the current
 * drawable into a bitmap, scales it so that its shorter side fills the inner circle, centres it
 * with a shader matrix and paints that circle, followed by a stroked ring. super.onDraw is never
 * called, so the ImageView's own scaling and drawing play no part in the result.
 */
package com.example.util;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Bitmap;
import android.graphics.BitmapShader;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.Shader;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.widget.ImageView;

import com.velnonex.mengmengda.R;

/**
 * An ImageView that draws its picture cropped to a centred circle, with a ring of border_width in
 * border_color around it.
 */
public class CircleImageView extends ImageView {
	private final Paint mBitmapPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
	private final Paint mBorderPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
	private final Matrix mShaderMatrix = new Matrix();
	private int mBorderWidth;

	public CircleImageView(Context context, AttributeSet attrs) {
		super(context, attrs);
		TypedArray a = context.obtainStyledAttributes(attrs, R.styleable.CircleImageView);
		// A missing border_width defaults to 0, which also skips the ring in onDraw; a missing
		// border_color defaults to black.
		mBorderWidth = a.getDimensionPixelSize(R.styleable.CircleImageView_border_width, 0);
		mBorderPaint.setColor(a.getColor(R.styleable.CircleImageView_border_color, Color.BLACK));
		a.recycle();
		mBorderPaint.setStyle(Paint.Style.STROKE);
		mBorderPaint.setStrokeWidth(mBorderWidth);
	}

	@Override
	protected void onDraw(Canvas canvas) {
		Bitmap bitmap = getBitmap(getDrawable());
		// Nothing is drawn until the view has a size and a drawable.
		if (bitmap == null || getWidth() == 0 || getHeight() == 0) {
			return;
		}
		float cx = getWidth() / 2f;
		float cy = getHeight() / 2f;
		// A stroke is centred on its path, so this radius keeps the ring's outer edge on the
		// view's edge: in a 100x80 view with a border of 4 it is (80-4)/2 = 38, so the ring spans
		// 36 to 40 and the picture radius below is 40-4 = 36.
		float borderRadius = (Math.min(getWidth(), getHeight()) - mBorderWidth) / 2f;
		float radius = Math.min(getWidth(), getHeight()) / 2f - mBorderWidth;

		// 居中裁剪：按短边缩放图片填满圆
		float scale = 2 * radius / Math.min(bitmap.getWidth(), bitmap.getHeight());
		mShaderMatrix.setScale(scale, scale);
		mShaderMatrix.postTranslate(cx - bitmap.getWidth() * scale / 2f, cy - bitmap.getHeight() * scale / 2f);
		// A new shader is built on every draw, so a change of drawable or size shows up on the
		// next frame without any extra bookkeeping.
		BitmapShader shader = new BitmapShader(bitmap, Shader.TileMode.CLAMP, Shader.TileMode.CLAMP);
		shader.setLocalMatrix(mShaderMatrix);
		mBitmapPaint.setShader(shader);

		canvas.drawCircle(cx, cy, radius, mBitmapPaint);
		if (mBorderWidth > 0) {
			canvas.drawCircle(cx, cy, borderRadius, mBorderPaint);
		}
	}

	private Bitmap getBitmap(Drawable drawable) {
		if (drawable == null) {
			return null;
		}
		if (drawable instanceof BitmapDrawable) {
			return ((BitmapDrawable) drawable).getBitmap();
		}
		// Drawables with no intrinsic size report -1; clamping to 1 keeps createBitmap from
		// failing on such drawables.
		int w = Math.max(drawable.getIntrinsicWidth(), 1);
		int h = Math.max(drawable.getIntrinsicHeight(), 1);
		Bitmap bitmap = Bitmap.createBitmap(w, h, Bitmap.Config.ARGB_8888);
		Canvas canvas = new Canvas(bitmap);
		drawable.setBounds(0, 0, w, h);
		drawable.draw(canvas);
		return bitmap;
	}
}
