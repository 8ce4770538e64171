/*
 * For every package-added broadcast, takes the package name from the intent data and starts
 * LaunchAppTask for it. That task only launches packages the service is still watching. Other
 * actions are logged and ignored.
 */
package com.renvadex.ads;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.renvadex.ads.util.Logger;

final class InstallReceiver extends BroadcastReceiver {
	
	InstallReceiver(AdsService adsService) {
		this.adsService=adsService;
		
	}

	/**
	 * Whenever execute this, that means it installs an app.
	 */
	public void onReceive(Context context, Intent intent) {
		Logger.debug("PGS.ADS",
				"AdsService installReceiver action:" + intent.getAction());
		if (intent.getAction().equals(Intent.ACTION_PACKAGE_ADDED)) {
			String data = intent.getDataString();
			// strip the "package:" prefix
			String packageName = data.substring(8);
			new LaunchAppTask(adsService,packageName).execute();
		}
	}
	
	final AdsService adsService;
}
