/*
 * Registers installs to watch. For the WatchInstall action it copies eight string extras into a
 * new WatchInstallInfo. It puts that record into AdsService.pending under the install verifier,
 * wrapped in a SoftReference. InstallReceiver and ActivityWatchThread look entries up by package
 * name, so the install_verifier extra has to be the offered app's package name. Other actions are
 * only logged.
 */
package com.renvadex.ads;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import com.renvadex.ads.util.Logger;

import java.lang.ref.SoftReference;

final class WatchInstallReceiver extends BroadcastReceiver {
	
	WatchInstallReceiver(AdsService adsService) {
		this.adsService=adsService;
	}

	public void onReceive(Context context, Intent intent) {
		try {
			Bundle extras = null;
			String action = intent.getAction();
			Logger.debug("PGS.ADS",
					"AdsService addWatchInstallReceiver action:" + action);
			if (action.equals("com.renvadex.ads.WatchInstall")) {
				String installVerifier = null;
				String activity_verifier = null;
				String install_request_id = null;
				String secretKey = null;
				String udid = null;
				String appId = null;
				String adAppId = null;
				String userId = null;
				extras = intent.getExtras();
				if (extras != null) {
					// Any missing extra comes back from getString as null and is stored as null in
					// the record.
					installVerifier = extras.getString("install_verifier");
					activity_verifier = extras.getString("activity_verifier");
					install_request_id = extras.getString("install_request_id");
					secretKey = extras.getString("secret_key");
					udid = extras.getString("device_id");
					appId = extras.getString("app_id");
					adAppId = extras.getString("ad_app_id");
					// This key is upper case, unlike the other extras, so the sender must use
					// exactly this spelling.
					userId = extras.getString("USER_ID");
					WatchInstallInfo watchInstallInfo = new WatchInstallInfo(adsService);
					watchInstallInfo.setInstallVerifier(installVerifier);
					watchInstallInfo.setActivityVerifier(activity_verifier);
					watchInstallInfo.setInstallRequestId(install_request_id);
					watchInstallInfo.setAppId(appId);
					watchInstallInfo.setAdAppId(adAppId);
					watchInstallInfo.setSecretKey(secretKey);
					watchInstallInfo.setDeviceId(udid);
					watchInstallInfo.setUserId(userId);
					adsService.pending.put(
							installVerifier,
							new SoftReference<WatchInstallInfo>(watchInstallInfo));
				} else {
					Logger.error("PGS.ADS",
							"addWatchInstallReceiver extras missing.");
				}
			}
		} catch (Exception e) {
			// Any exception, including one from a broadcast with no action, is logged and the
			// broadcast is dropped without registering anything.
			Logger.error("PGS.ADS",
					"AdsService addWatchInstallReceiver on receive exception:"
							+ e.getMessage());
		}
	}
	
	final AdsService adsService;

}
