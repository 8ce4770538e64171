/*
 * Reads the screen density and the size bucket of the screen layout from the given context's
 * resources.
 */
package com.valneno.sdkoffer;

import android.content.Context;
import android.content.res.Configuration;

class DisplayInfo {
	private Context context;

	DisplayInfo(Context context) {
		this.context = context;
	}

	int getScreenDensity() {
		return context.getResources().getDisplayMetrics().densityDpi;
	}

	int getScreenLayoutSize() {
		// The mask keeps only the size bits of screenLayout.
		return context.getResources().getConfiguration().screenLayout & Configuration.SCREENLAYOUT_SIZE_MASK;
	}
}
