/*
 * A service whose start sets one repeating AlarmManager broadcast to AlarmReceiver, firing now and
 * then every PERIOD. It cannot be bound.
 */
package net.pelmevel.bzkkay.offers.parameter;

import android.app.AlarmManager;
import android.app.PendingIntent;
import android.app.Service;
import android.content.Intent;
import android.os.IBinder;

import net.pelmevel.bzkkay.offers.AlarmReceiver;

/**
 * Keeps the usage alarm going: every minute it sends AlarmReceiver, which checks the opened offers.
 */
public class SyService extends Service {
	static final long PERIOD = 60 * 1000L;

	@Override
	public IBinder onBind(Intent intent) {
		return null;
	}

	@Override
	public int onStartCommand(Intent intent, int flags, int startId) {
		// Request code 0 and the same intent give the same PendingIntent on each start, so a
		// restart replaces the alarm instead of adding one. RTC alarms do not wake a sleeping
		// device.
		PendingIntent check = PendingIntent.getBroadcast(this, 0, new Intent(this, AlarmReceiver.class),
				PendingIntent.FLAG_IMMUTABLE);
		((AlarmManager) getSystemService(ALARM_SERVICE)).setRepeating(AlarmManager.RTC,
				System.currentTimeMillis(), PERIOD, check);
		// START_STICKY asks the system to restart the service after it is killed, and the restart
		// sets the alarm again.
		return START_STICKY;
	}
}
