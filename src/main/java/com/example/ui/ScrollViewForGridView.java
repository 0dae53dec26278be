/*
 * Forces the grid to measure its full content height so that it can sit inside a scrolling parent
 * without scrolling by itself.
 */
package com.example.ui;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.GridView;

/**
 * A GridView that lays out all its rows at full height, for use inside a scrolling parent.
 */
public class ScrollViewForGridView extends GridView {

	public ScrollViewForGridView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		// 高度不受限，让父滚动控件负责滚动
		int expandSpec = MeasureSpec.makeMeasureSpec(Integer.MAX_VALUE >> 2, MeasureSpec.AT_MOST);
		super.onMeasure(widthMeasureSpec, expandSpec);
	}
}
