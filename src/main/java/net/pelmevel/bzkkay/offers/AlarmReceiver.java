/*
 * Watches whether an opened offer's app stays in use. onReceive loads a pending alarm and starts a
 * daemon Timer with an AlarmTimerTask. checkAlarm reschedules the task while the app is still in
 * the foreground, and otherwise deletes the alarm and cancels the timer. handleAlarm awards the
 * points once count times the interval reaches the required seconds. The static running flag keeps
 * another broadcast from starting a second timer.
 */
package net.pelmevel.bzkkay.offers;

import android.app.ActivityManager;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import java.util.List;
import java.util.Timer;

/**
 * The usage alarm (sent by SyService): an opened offer earns its points once its app is still in
 * use after the offer's required seconds. An app left before that loses the alarm.
 */
public class AlarmReceiver extends BroadcastReceiver {
	/**
	 * Static so it spans receiver instances; set whenever a task is scheduled.
	 */
	static boolean running;
	Alarm alarm;
	Timer timer;
	int intervalSeconds;

	/** One row of table_alarm. */
	static class Alarm {
		String key, packageName, count;
		int seconds;
		long lastTime;
	}

	@Override
	public void onReceive(Context context, Intent intent) {
		if (running)
			return;
		alarm = OfferDatabase.getAlarm(context, null);
		if (alarm == null)
			return;
		running = true;
		// Kept at least 1 so the count comparison in handleAlarm has a positive interval even for
		// zero seconds.
		intervalSeconds = Math.max(1, alarm.seconds);
		// A daemon timer does not keep the process alive on its own.
		timer = new Timer(true);
		timer.schedule(new AlarmTimerTask(this, context.getApplicationContext()), 0);
	}

	/** Awards the offer once the app has been seen in use for its seconds. */
	void handleAlarm(Context context, String key) {
		// With count "3", interval 10 and 30 seconds required, 30 is not less than 30, so the
		// points are awarded.
		if (Integer.parseInt(alarm.count) * intervalSeconds < alarm.seconds)
			return;
		Offer offer = OfferDatabase.getOfferByPackage(context, alarm.packageName);
		if (offer != null) {
			// Offline, the alarm is kept untouched so a later check can award it.
			if (!OfferUtils.isNetworkAvailable(context))
				return;
			AdManager.addScore(context, Integer.parseInt(offer.getPrice()), 2, true, offer, null, null);
			OfferDatabase.markAddScore(context, key);
		}
		// Removed after awarding, and also when no offer matches the package.
		OfferDatabase.deleteAlarm(context, key);
	}

	/** After each interval: goes on while the app is in the foreground, else drops the alarm. */
	void checkAlarm(Context context, String key) {
		alarm = OfferDatabase.getAlarm(context, key);
		if (alarm != null && inUse(context, alarm.packageName)) {
			running = true;
			timer.schedule(new AlarmTimerTask(this, context), 0);
			return;
		}
		if (alarm != null)
			OfferDatabase.deleteAlarm(context, key);
		timer.cancel();
	}

	private static boolean inUse(Context context, String packageName) {
		List<ActivityManager.RunningAppProcessInfo> list = ((ActivityManager) context
				.getSystemService(Context.ACTIVITY_SERVICE)).getRunningAppProcesses();
		// Matches only a process named exactly as the package and running in the foreground.
		if (list != null)
			for (ActivityManager.RunningAppProcessInfo p : list)
				if (p.processName.equals(packageName)
						&& p.importance == ActivityManager.RunningAppProcessInfo.IMPORTANCE_FOREGROUND)
					return true;
		return false;
	}
}
