/*
 * Reads the SIM subscriber id through TelephonyManager.
 */
package com.renvadex.ads.util;

import android.content.Context;
import android.telephony.TelephonyManager;

public final class ImsiReader {
	private final Context context;

	public ImsiReader(Context context) {
		this.context = context;
	}

	/** The subscriber id of the SIM, or "" when there is none. */
	public String getImsi() {
		TelephonyManager tm = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
		// Both a missing service and a missing id give "", so callers never see null.
		String imsi = tm == null ? null : tm.getSubscriberId();
		return imsi == null ? "" : imsi;
	}
}
