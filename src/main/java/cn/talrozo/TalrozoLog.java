/*
 * Sends verbose logs to Android's log only while a switch is on; the switch stays off until
 * enableLogging(true) is called.
 */
package cn.talrozo;

import android.util.Log;

class TalrozoLog {

	private static boolean enabled = false;

	static void enableLogging(boolean enable) {
		enabled = enable;
	}

	static void v(String tag, String msg) {
		if (enabled) {
			Log.v(tag, msg);
		}
	}
}
