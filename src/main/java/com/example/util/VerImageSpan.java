/*
 * Replaces ImageSpan's measuring and drawing so that a picture taller than the text grows the line
 * equally above and below, and is drawn centred between the line's top and bottom.
 */
package com.example.util;

import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.drawable.Drawable;
import android.text.style.ImageSpan;

/**
 * An ImageSpan whose picture is centred vertically on the text line instead of sitting on the
 * baseline.
 */
public class VerImageSpan extends ImageSpan {

	public VerImageSpan(Drawable drawable) {
		super(drawable);
	}

	@Override
	public int getSize(Paint paint, CharSequence text, int start, int end, Paint.FontMetricsInt fm) {
		Drawable d = getDrawable();
		// fm is null when only the width is asked for, so the line metrics are changed only when
		// Android is laying out the line.
		if (fm != null) {
			Paint.FontMetricsInt pfm = paint.getFontMetricsInt();
			int fontHeight = pfm.descent - pfm.ascent;
			int height = d.getBounds().height();
			// 行高至少容纳图片，文字与图片居中对齐
			fm.ascent = fm.top = pfm.ascent - Math.max(0, (height - fontHeight) / 2);
			fm.descent = fm.bottom = pfm.descent + Math.max(0, (height - fontHeight) / 2);
		}
		// The width is bounds.right, which equals the picture's width when its bounds start at 0.
		return d.getBounds().right;
	}

	@Override
	public void draw(Canvas canvas, CharSequence text, int start, int end, float x, int top, int y, int bottom,
			Paint paint) {
		Drawable d = getDrawable();
		canvas.save();
		// For a line with top 0 and bottom 50 and a 40px picture the shift is 5, leaving 5px above
		// and below; save and restore undo the translate for whatever the canvas draws next.
		int transY = (top + bottom - d.getBounds().height()) / 2;
		canvas.translate(x, transY);
		d.draw(canvas);
		canvas.restore();
	}
}
