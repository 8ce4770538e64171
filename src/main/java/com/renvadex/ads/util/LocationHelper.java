/*
 * Keeps the freshest last-known location across refresh() calls; getLocation() returns null until
 * some provider has reported a fix.
 */
package com.renvadex.ads.util;

import android.content.Context;
import android.location.Location;
import android.location.LocationManager;

public final class LocationHelper {
	private final Context context;
	private Location location;

	public LocationHelper(Context context) {
		this.context = context;
	}

	/** Takes the newest last-known fix of any provider. */
	public void refresh() {
		try {
			LocationManager lm = (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);
			// Only enabled providers are asked. The stored fix is replaced only by a strictly
			// newer one, so repeated refreshes never go back in time.
			for (String provider : lm.getProviders(true)) {
				Location l = lm.getLastKnownLocation(provider);
				if (l != null && (location == null || l.getTime() > location.getTime())) location = l;
			}
		} catch (Exception e) {
			Logger.error("PGS.ADS", "location error:" + e.getMessage());
		}
	}

	public Location getLocation() {
		return location;
	}
}
