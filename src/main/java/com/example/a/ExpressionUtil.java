/*
 * Turns a sticker name into text drawn as the drawable resource of that name. It reuses one
 * GifDrawalbe per resource id through a cache that the caller owns.
 */
package com.example.a;

import android.content.Context;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.style.ImageSpan;

import java.util.Hashtable;
import java.util.Vector;

/**
 * Builds the text of a sticker: its name, drawn as the sticker picture of the drawable resource
 * of that name.
 */
public class ExpressionUtil {

	/**
	 * The picture is made once per resource and kept in cache; new ones are also added to
	 * drawables. A name with no drawable comes back as plain text.
	 */
	public static SpannableString getExpressionString(Context context, String name,
			Hashtable<Integer, GifDrawalbe> cache, Vector<GifDrawalbe> drawables) {
		SpannableString spannableString = new SpannableString(name);
		int resId = context.getResources().getIdentifier(name, "drawable", context.getPackageName());
		// getIdentifier returns 0 when there is no drawable of that name, so the name is returned
		// as plain text.
		if (resId == 0) {
			return spannableString;
		}
		GifDrawalbe drawable = cache.get(resId);
		if (drawable == null) {
			drawable = new GifDrawalbe(context, resId);
			cache.put(resId, drawable);
			// The drawable is added only on a cache miss, so drawables holds each picture once.
			drawables.add(drawable);
		}
		spannableString.setSpan(new ImageSpan(drawable, ImageSpan.ALIGN_BOTTOM), 0, name.length(),
				Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
		return spannableString;
	}
}
