/*
 * Formats the current time as "yyyy-MM-dd HH:mm" in the default time zone. A new SimpleDateFormat
 * is made on every call, so calls from several threads share no formatter.
 */
package com.alnemex.newstarway.utils;

import java.text.SimpleDateFormat;
import java.util.Date;

public class DateUtil {

	/**
	 * 当前时间，用作列表的刷新时间
	 */
	public static String getDate() {
		SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd HH:mm");
		return format.format(new Date());
	}
}
