/*
 * Launches a newly installed package off the UI thread when the package is a key in
 * AdsService.pending, and returns whether the launch was started. WatchInstallReceiver keys
 * pending by the install verifier, so this lookup matches only when that verifier is the package
 * name.
 */
package com.renvadex.ads;

import android.content.Intent;
import android.os.AsyncTask;

import com.renvadex.ads.util.Logger;

/**
 * Try to start the app after install.
 */
final class LaunchAppTask extends AsyncTask<Void, Void, Boolean> {
	
	public LaunchAppTask(final AdsService adsService,final String packageName) {
		this.adsService = adsService;
		this.packageName = packageName;
	}

	protected final Boolean doInBackground(Void... v) {
		return launchApp();
	}

	private Boolean launchApp() {
		boolean result = false;

		// The entry is left in pending here; ActivityWatchThread removes it later, once the
		// expected activity shows up.
		if (adsService.pending.containsKey(packageName)) {
			try {
				// getLaunchIntentForPackage returns null for a package without a launcher
				// activity. startActivity then throws, the exception is caught and logged, and the
				// result stays false.
				Intent i = adsService.serviceContext.getPackageManager()
						.getLaunchIntentForPackage(packageName);
				adsService.serviceContext.startActivity(i);
				result = true;
			} catch (Exception e) {
				Logger.error("PGS.ADS", "start app error:[packageName="
						+ packageName + "][message=[" + e.getMessage() + "]");
			}
		}
		return result;
	}
	
	final AdsService adsService;
	
	private String packageName;
}
