/*
 * Holds three pages of 24 emoji drawable ids, and for each page a matching array of text codes
 * built by names. Index i of a page's codes belongs to index i of its drawables.
 */
package com.example.ui;

import com.velnonex.mengmengda.R;

/**
 * The emoji set of MyChatView: three pages of 24 drawables (f000 to f071). Each name is the token
 * that Constants.CHATMAP maps to that drawable, so sent text shows the emoji again in the chat.
 */
public class Chats {
	/**
	 * Each page must stay 24 long and in order, since names builds exactly 24 codes per page and
	 * matches them by position.
	 */
	public static int[] expressionImgs = {R.drawable.f000, R.drawable.f001, R.drawable.f002, R.drawable.f003,
			R.drawable.f004, R.drawable.f005, R.drawable.f006, R.drawable.f007,
			R.drawable.f008, R.drawable.f009, R.drawable.f010, R.drawable.f011,
			R.drawable.f012, R.drawable.f013, R.drawable.f014, R.drawable.f015,
			R.drawable.f016, R.drawable.f017, R.drawable.f018, R.drawable.f019,
			R.drawable.f020, R.drawable.f021, R.drawable.f022, R.drawable.f023};
	public static int[] expressionImgs1 = {R.drawable.f024, R.drawable.f025, R.drawable.f026, R.drawable.f027,
			R.drawable.f028, R.drawable.f029, R.drawable.f030, R.drawable.f031,
			R.drawable.f032, R.drawable.f033, R.drawable.f034, R.drawable.f035,
			R.drawable.f036, R.drawable.f037, R.drawable.f038, R.drawable.f039,
			R.drawable.f040, R.drawable.f041, R.drawable.f042, R.drawable.f043,
			R.drawable.f044, R.drawable.f045, R.drawable.f046, R.drawable.f047};
	public static int[] expressionImgs2 = {R.drawable.f048, R.drawable.f049, R.drawable.f050, R.drawable.f051,
			R.drawable.f052, R.drawable.f053, R.drawable.f054, R.drawable.f055,
			R.drawable.f056, R.drawable.f057, R.drawable.f058, R.drawable.f059,
			R.drawable.f060, R.drawable.f061, R.drawable.f062, R.drawable.f063,
			R.drawable.f064, R.drawable.f065, R.drawable.f066, R.drawable.f067,
			R.drawable.f068, R.drawable.f069, R.drawable.f070, R.drawable.f071};

	/**
	 * The starts 0, 24 and 48 follow the page size, so page 2 gets the codes [f024] to [f047].
	 */
	public static String[] expressionImgNames = names(0);
	public static String[] expressionImgNames1 = names(24);
	public static String[] expressionImgNames2 = names(48);

	// 表情代码为 "[图片名]"，与 CHATMAP 的键相同
	private static String[] names(int from) {
		String[] names = new String[24];
		for (int i = 0; i < 24; i++) {
			// %03d pads the number to three digits: from 48 with i 5 gives [f053].
			names[i] = String.format("[f%03d]", from + i);
		}
		return names;
	}
}
