/*
 * Stand-in for the waps SDK's cn.waps.AppConnect (an outside ad service that can't be had): the
 * offer wall is not rebuilt, and the balance starts at 0. Only a test's own awardPoints call adds
 * to it; spending more than it holds fails through getUpdatePointsFailed.
 */
package cn.waps;

import android.content.Context;
import android.util.Log;

public class AppConnect {
	public static final String CURRENCY = "积分";
	private static AppConnect instance;
	private static int balance;

	public static synchronized AppConnect getInstance(Context context) {
		if (instance == null) instance = new AppConnect();
		return instance;
	}

	public void showOffers(Context context) {
		Log.i("waps", "the offer wall is not part of this stand-in");
	}

	public void getPoints(UpdatePointsNotifier notifier) {
		notifier.getUpdatePoints(CURRENCY, balance);
	}

	public void spendPoints(int points, UpdatePointsNotifier notifier) {
		if (points < 0 || !change(-points)) notifier.getUpdatePointsFailed("balance " + balance + " is short of " + points);
		else getPoints(notifier);
	}

	/** For tests: what a finished offer would credit. */
	public void awardPoints(int points) {
		change(points);
	}

	private static synchronized boolean change(int delta) {
		if (balance + delta < 0) return false;
		balance += delta;
		return true;
	}

	@Override
	public void finalize() {
		synchronized (AppConnect.class) {
			if (instance == this) instance = null;
		}
	}
}
