/*
 * Returns the location stored in preferences, or an empty string when location is disabled or
 * nothing is stored, and keeps the raw value read in cachedLocation.
 */
package net.pelmevel.bzkkay.offers;

import android.content.Context;

import net.pelmevel.bzkkay.offers.drawing.StringChecker;

public class LocationHelper {
	static String cachedLocation = null;

	public static String getLocation(Context context) {
		if (OfferUtils.isLocationDisabled(context)) {
			cachedLocation = "";
			return "";
		} else {
			cachedLocation = OfferUtils.readPreference(context, "location",
					"locationdataNew");
			// cachedLocation keeps the raw read, which may be null, while callers only ever get a
			// non-null string.
			return StringChecker.isEmpty(cachedLocation) ? "" : cachedLocation;
		}
	}
}
