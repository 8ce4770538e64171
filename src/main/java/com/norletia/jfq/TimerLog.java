/*
 * Debug stopwatch keyed by caption. startTimer records System.nanoTime for the caption, and on the
 * very first start it also records a global "*" start. stopTimer logs the milliseconds since that
 * caption's start and since the first start. The state is static and shared by all callers.
 */
package com.norletia.jfq;

import android.util.Log;

import java.text.DecimalFormat;
import java.util.HashMap;

public final class TimerLog {
	private static HashMap timers = new HashMap();

	private static String formatMillis(Double ms) {
		return new DecimalFormat(",##0.00").format(ms);
	}

	public static void startTimer(String caption) {
		long now = System.nanoTime();
		timers.put(caption, now);
		if (timers.get("*") == null) {
			timers.put("*", now);
		}
	}

	public static void stopTimer(String caption) {
		long now = System.nanoTime();
		// stopTimer expects startTimer to have already run for this caption.
		long start_time = (Long) timers.get(caption);
		long start_all = (Long) timers.get("*");
		// Multiplying nanoseconds by 1e-6 gives milliseconds. For example, 2,500,000 ns becomes
		// 2.5 and prints as 2.50.
		double cost = (now - start_time) * 1e-6;
		double cost_all = (now - start_all) * 1e-6;

		Log.d("Timer", "[" + caption + "] cost: " + formatMillis(cost)
				+ ", cost_all: " + formatMillis(cost_all) + ", start: "
				+ start_time + ", end: " + now);
	}
}
