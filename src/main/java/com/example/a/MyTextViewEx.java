/*
 * A text view that shows one sticker in place of its text. It keeps a cache per view, so the same
 * tag reuses its picture.
 */
package com.example.a;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.TextView;

import java.util.Hashtable;
import java.util.Vector;

/**
 * A TextView that shows a sticker message: the sticker tag drawn as its picture.
 */
public class MyTextViewEx extends TextView {
	/**
	 * Both collections are passed to ExpressionUtil, which fills them. They live as long as this
	 * view.
	 */
	private Vector<GifDrawalbe> drawables = new Vector<GifDrawalbe>();
	private Hashtable<Integer, GifDrawalbe> cache = new Hashtable<Integer, GifDrawalbe>();

	public MyTextViewEx(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	/** Shows the sticker whose tag (the drawable name) is giftag, replacing the text. */
	public void insertGif(String giftag) {
		setText(ExpressionUtil.getExpressionString(getContext(), giftag, cache, drawables));
	}
}
