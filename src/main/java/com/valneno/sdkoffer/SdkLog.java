/*
 * Passes tag and message straight through to Android's Log.
 */
package com.valneno.sdkoffer;

import android.util.Log;

class SdkLog {

	static void i(String tag, String msg) {
		Log.i(tag, msg);
	}

	static void e(String tag, String msg) {
		Log.e(tag, msg);
	}
}
