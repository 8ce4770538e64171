/*
 * Wraps Android's Log. info and error always print, and debug prints only while DebugHelper.debug
 * is on. logTime adds a compact timestamp to a debug line.
 */
package com.norletia.jfq.util;

import android.util.Log;

import java.util.Date;

public class Logger {

	public static void info(String tag, String msg) {
		// String.valueOf prints a null message as the text null.
		Log.i(tag, String.valueOf(msg));
	}

	public static void debug(String tag, String msg) {
		if (DebugHelper.debug) {
			Log.d(tag, String.valueOf(msg));
		}
	}

	public static void error(String tag, String msg) {
		Log.e(tag, String.valueOf(msg));
	}

	public static void logTime(String tag, String label, Date date, String msg) {
		debug(tag, label + " " + DateFormatter.format(date) + " " + msg);
	}
}
