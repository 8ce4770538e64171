/*
 * Polls the running tasks once a second, forever, for packages held in AdsService.pending, which
 * WatchInstallReceiver fills. When a task's top activity class name equals the stored activity
 * verifier, ignoring case, it starts ActivityFeedbackTask for that record. It then removes the
 * package from pending, so each install is reported at most once.
 */
package com.renvadex.ads;

import android.app.ActivityManager;
import android.content.Context;

import com.renvadex.ads.util.Logger;

import java.util.List;

final class ActivityWatchThread extends Thread {
	
	ActivityWatchThread(AdsService adsService) {
		this.adsService=adsService;
	}
	
	public void run() {
		while (true) {
			try {
				Logger.debug("PGS.ADS",
						"mapInstallWatchPool size:"
								+ String.valueOf(adsService.pending.size()));
				// if have element to watch
				if (adsService.pending.size() > 0) {
					ActivityManager activityManager = (ActivityManager) adsService.serviceContext
							.getSystemService(Context.ACTIVITY_SERVICE);
					// Only up to 100 running tasks are examined on each pass.
					List<ActivityManager.RunningTaskInfo> runningTaskInfo = activityManager
							.getRunningTasks(100);
					for (int i = 0; i < runningTaskInfo.size(); i++) {
						String packageName = runningTaskInfo.get(i).topActivity
								.getPackageName();
						// if have this process
						if (adsService.pending
								.containsKey(packageName)) {
							WatchInstallInfo watchInstallInfo = adsService.pending
									.get(packageName).get();
							// A record with a null or empty activity verifier never matches, so it
							// stays in pending and is checked again on every pass.
							if (watchInstallInfo.getActivityVerifier() != null
									&& watchInstallInfo.getActivityVerifier()
											.length() > 0) {
								if (watchInstallInfo.getActivityVerifier()
										.equalsIgnoreCase(
												runningTaskInfo.get(i).topActivity
														.getClassName())) {
									// need to notify server here
									new ActivityFeedbackTask(adsService,watchInstallInfo)
											.execute();
									// remove from waitPool
									adsService.pending.remove(packageName);
								}
							}

						}
					}
				}
			} catch (Exception e) {
				// An exception ends only the current pass; the loop still sleeps and polls again.
				Logger.error("PGS.ADS",
						"activityAdsThread error:" + e.getMessage());
			}

			try {
				// An interrupt is only logged and does not end the loop, so the thread keeps
				// polling after it.
				sleep(1000);
			} catch (InterruptedException e) {
				Logger.error("PGS.ADS",
						"activityAdsThread interrupted exception:"
								+ e.getMessage());
			}
		}
	}
	
	final AdsService adsService;
	
}
