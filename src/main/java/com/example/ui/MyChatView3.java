/*
 * Reuses MyChatView2's paging, tap handling and listener unchanged, passing it the xiaolu image,
 * name and tag arrays instead of the default set.
 */
package com.example.ui;

import android.content.Context;
import android.util.AttributeSet;

/**
 * Sticker picker for the xiaolu (xl) set: MyChatView2's pager with the xl stickers (one page).
 */
public class MyChatView3 extends MyChatView2 {

	public MyChatView3(Context context, AttributeSet attrs) {
		super(context, attrs, ChatsDyna.expressionImgs_xiaolu, ChatsDyna.expressionImg_Names_XiaoLu,
				ChatsDyna.expressionImgNames_XiaoLu);
	}
}
