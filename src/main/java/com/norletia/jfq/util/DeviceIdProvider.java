/*
 * Gives a device id that does not change. It returns the system ANDROID_ID when one is set.
 * Otherwise it makes a 32-character hex id from a random UUID on the first call and keeps it in
 * preferences.
 */
package com.norletia.jfq.util;

import android.content.Context;
import android.content.SharedPreferences;
import android.provider.Settings;

import java.util.UUID;

public class DeviceIdProvider {

	// ANDROID_ID, or an id made once and kept when there is none
	public static String getDeviceId(Context context) {
		String id = Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID);
		if (id != null && id.length() > 0) {
			return id;
		}
		SharedPreferences prefs = context.getSharedPreferences("jfq", Context.MODE_PRIVATE);
		id = prefs.getString("device_id", null);
		if (id == null) {
			id = UUID.randomUUID().toString().replace("-", "");
			// commit writes at once, so the next call finds the same id instead of making a new
			// one.
			prefs.edit().putString("device_id", id).commit();
		}
		return id;
	}
}
