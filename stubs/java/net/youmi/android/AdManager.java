/*
 * Stand-in for the youmi ad SDK's net.youmi.android.AdManager (an outside ad service that can't be
 * had): only the members the app calls. It keeps the app id and does nothing else.
 */
package net.youmi.android;

import android.content.Context;
import android.util.Log;

public class AdManager {
	private static AdManager instance;

	public static synchronized AdManager getInstance(Context context) {
		if (instance == null) instance = new AdManager();
		return instance;
	}

	public void init(String appId, String appSecret, boolean testMode) {
		Log.i("youmi", "init " + appId + (testMode ? " (test)" : ""));
	}
}
