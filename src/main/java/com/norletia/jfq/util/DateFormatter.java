/*
 * Formats a date as fourteen digits in local time: four for the year, then two each for month,
 * day, hour (0-23), minute and second.
 */
package com.norletia.jfq.util;

import java.text.SimpleDateFormat;
import java.util.Date;

public class DateFormatter {

	// no spaces: the result is put into log urls
	public static String format(Date date) {
		// A new SimpleDateFormat is made on each call, because one instance is not thread-safe to
		// share.
		return new SimpleDateFormat("yyyyMMddHHmmss").format(date);
	}
}
