/*
 * Stand-in for the youmi SDK's net.youmi.android.offers.OffersManager (an outside ad service): the
 * offer wall is not rebuilt, so opening it only logs.
 */
package net.youmi.android.offers;

import android.content.Context;
import android.util.Log;

public class OffersManager {
	private static OffersManager instance;

	public static synchronized OffersManager getInstance(Context context) {
		if (instance == null) instance = new OffersManager();
		return instance;
	}

	public void onAppLaunch() {
		Log.i("youmi", "app launch");
	}

	public void showOffersWall() {
		Log.i("youmi", "the offer wall is not part of this stand-in");
	}

	public void onAppExit() {
		Log.i("youmi", "app exit");
	}
}
