/*
 * An Android service that watches for app installs and turns the server's XML reply into a reward
 * broadcast. On creation it stores itself as serviceContext, starts a polling thread, and
 * registers two receivers: one for the app's own watch-install action and one for system
 * package-added events. The receivers and the thread are built with this service, so they can
 * reach its shared state: serviceContext and the pending map.
 */
package com.renvadex.ads;

import android.app.Service;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.IBinder;

import com.renvadex.ads.util.AdsUtils;
import com.renvadex.ads.util.Logger;

import java.lang.ref.SoftReference;
import java.util.HashMap;
import java.util.Map;

import org.w3c.dom.Document;

public class AdsService extends Service {

	private AdsBinder binder = new AdsBinder(this);
	
	/**
	 * Entries are held through soft references, so the garbage collector may clear them under
	 * memory pressure and a lookup can then return a reference whose get() is null.
	 */
	Map<String, SoftReference<WatchInstallInfo>> pending = new HashMap<String, SoftReference<WatchInstallInfo>>();

	Context serviceContext;

	/**
	 * Parses the activity feedback response and broadcasts the reward on success.
	 */
	static Boolean handleFeedbackResponse(AdsService service, String response) {
		Document doc = AdsUtils.parseXml(response);
		Logger.info("PGS.ADS", "ActivityFeedback server response:" + response);
		if (doc != null) {
			String success = AdsUtils.getNodeValue(doc.getElementsByTagName("Success"));
			// Only the exact string "true" counts as success, so "True" or a missing Success node
			// gives false.
			if (success != null) {
				if (success.equals("true")) {
					String currencyName = AdsUtils.getNodeValue(doc.getElementsByTagName("CurrencyName"));
					String receiveAmount = AdsUtils.getNodeValue(doc.getElementsByTagName("ReceiveAmount"));
					String totalAmount = AdsUtils.getNodeValue(doc.getElementsByTagName("TotalAmount"));
					String serverOrderId = AdsUtils.getNodeValue(doc.getElementsByTagName("ServerOrderID"));
					String appId = AdsUtils.getNodeValue(doc.getElementsByTagName("AppID"));
					Intent intent = new Intent();
					intent.setAction("com.renvadex.ads.ActivityAdsApp");
					intent.putExtra("app_id", appId);
					intent.putExtra("currency_name", currencyName);
					intent.putExtra("receive_amount", receiveAmount);
					intent.putExtra("total_amount", totalAmount);
					intent.putExtra("server_orderid", serverOrderId);
					service.serviceContext.sendBroadcast(intent);
					return true;
				}
				// Reached when a Success node exists but its value is not "true".
				Logger.error("PGS.ADS", "ActivityFeedback server response error:" + response);
			} else {
				Logger.error("PGS.ADS", "ActivityFeedback server response error.");
			}
		}
		return false;
	}

	@Override
	public IBinder onBind(Intent intent) {

		return binder;
	}

	private BroadcastReceiver packageReceiver = new InstallReceiver(this);
	private BroadcastReceiver watchReceiver = new WatchInstallReceiver(this);
	
	private Thread pollThread = new ActivityWatchThread(this);
	
	@Override
	public void onCreate() {
		super.onCreate();
		
		// Set before the poll thread starts, so anything the thread reaches through this service
		// sees serviceContext already assigned.
		serviceContext = this;

		Logger.info("PGS.ADS", "com.renvadex.ads.AdsService create.");
		
		pollThread.start();

		IntentFilter watchFilter = new IntentFilter();
		watchFilter.addAction("com.renvadex.ads.WatchInstall");
		// Only senders holding the app's own signature permission (the app itself) are heard.
		registerReceiver(watchReceiver, watchFilter, getPackageName() + ".permission.WATCH_INSTALL", null);

		IntentFilter packageFilter = new IntentFilter();
		packageFilter.addAction(android.content.Intent.ACTION_PACKAGE_ADDED);
		// Package-added intents carry a package: data URI, and a filter without this scheme would
		// not match them.
		packageFilter.addDataScheme("package");
		registerReceiver(packageReceiver, packageFilter);
	}

	@Override
	public void onDestroy() {
		// Undoes both registerReceiver calls made in onCreate.
		unregisterReceiver(watchReceiver);
		unregisterReceiver(packageReceiver);
		super.onDestroy();
	}

}
