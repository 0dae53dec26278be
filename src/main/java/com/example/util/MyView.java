/*
 * Draws a horizontal progress bar: a background image scaled to nearly screen width, and over it a
 * blue bar image shown from the left in proportion to progress/fsize. Callers set both values with
 * setProgressVal, which stores them and asks for a redraw. onDraw then clips a layer to the filled
 * width, paints an opaque rectangle there and draws the bar with SRC_IN, so the bar shows only
 * inside that rectangle. Sizes come from the device's screen width and height, not from the view's
 * measured size.
 */
package com.example.util;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.util.AttributeSet;
import android.util.Log;
import android.view.View;

import com.alnemex.newstarway.constants.DeviceInfo;
import com.velnonex.mengmengda.R;

/**
 * 加强UI(自定义的效果)
 */
public class MyView extends View {

	private int fsize;
	private Bitmap mask;
	private Bitmap mBitmap;

	private Bitmap bgBitmap;

	/**
	 * Field initializers run after super(context), so getContext() is already set here and both
	 * sizes are ready when each constructor body scales the bar.
	 */
	private int pmwidth=DeviceInfo.getInstance(getContext()).getDeviceWidth();
	private int pmheight=DeviceInfo.getInstance(getContext()).getDeviceHeight();

	/**
	 * 进度条
	 */
	private int progress;

	public MyView(Context context) {
		super(context);

		mask = BitmapFactory.decodeResource(getResources(),
				R.drawable.progress_blue);
		
		// The bar is scaled to screen width minus 75 by 100 pixels; a 1080-wide screen gives a
		// 1005-wide bar.
		mBitmap = Bitmap.createScaledBitmap(mask, pmwidth-75, 100, true);

		Log.e("yan", pmwidth + "," + mask.getWidth()+",+"+mBitmap.getWidth()+","+mBitmap.getHeight());

		progress = mBitmap.getWidth();
	}

	public MyView(Context context, AttributeSet attr) {
		super(context, attr);

		mask = BitmapFactory.decodeResource(getResources(),
				R.drawable.progress_blue);
		mBitmap = Bitmap.createScaledBitmap(mask, pmwidth-75, 100, true);
		Log.e("yan", mask.getWidth() + ",+"+mBitmap.getWidth());

		progress = mBitmap.getWidth();
	}

	public MyView(Context context, AttributeSet attr, int defStyle) {
		super(context, attr, defStyle);

		mask = BitmapFactory.decodeResource(getResources(),
				R.drawable.progress_blue);
		mBitmap = Bitmap.createScaledBitmap(mask, pmwidth-75, 100, true);
		Log.e("yan", mask.getWidth() + ",+"+mBitmap.getWidth());

		progress = mBitmap.getWidth();
	}

	@Override
	public void onDraw(Canvas canvas) {

	
		Bitmap bg=BitmapFactory.decodeResource(getResources(),
				R.drawable.progress_bg);
		
		bgBitmap=Bitmap.createScaledBitmap(bg, pmwidth-20, 130, true);
		
		int drawLeft = 0;
		//计算图片的顶部
		int drawTop = pmheight/2-bgBitmap.getHeight()/2;

		// 绘制进度条背景
		canvas.drawBitmap(bgBitmap, 10, drawTop, null);

		// 创建一个画笔
		Paint mPaint = new Paint();
		// 关闭位图过滤
		mPaint.setFilterBitmap(false);

		// 限定绘图的区域
		if(fsize!=0){
			// The layer's right edge is the filled width: with a 1005-wide bar, progress 30 and
			// fsize 60 give 1005 × 0.5 = 502.5. While fsize is still 0 only the background is
			// drawn.
			int saveCount = canvas.saveLayer(drawLeft, drawTop, (mBitmap.getWidth()
					* ((float) progress / fsize)) + drawLeft, drawTop+ bgBitmap.getHeight(), null, Canvas.MATRIX_SAVE_FLAG
					| Canvas.CLIP_SAVE_FLAG | Canvas.HAS_ALPHA_LAYER_SAVE_FLAG
					| Canvas.FULL_COLOR_LAYER_SAVE_FLAG
					| Canvas.CLIP_TO_LAYER_SAVE_FLAG);
			
			canvas.drawRect(25f, drawTop+15, mBitmap.getWidth(), mBitmap.getHeight()+drawTop+15, mPaint);
			// 设置Xfermode
			mPaint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.SRC_IN));
			// 绘制进度条图片
			canvas.drawBitmap(mBitmap, 25f, drawTop+ (bgBitmap.getHeight() - mBitmap.getHeight())/2, mPaint);
			// 卸载Xfermode
			mPaint.setXfermode(null);
			// 恢复
			canvas.restoreToCount(saveCount);
		}
	}

	/**
	 * 外部调用设置进度的属性
	 */
	public void setProgressVal(int progress,int fsize) {

		Log.e("yan", "progress" + progress);

		this.progress = progress;
		
		this.fsize=fsize;

		invalidate();
	}

}
