/*
 * Timer task that runs the receiver's alarm handling for the stored alarm key. It then schedules
 * the next run as a new AlarmTaskRunner after intervalSeconds, raises the stored count by one and
 * saves the alarm with the current time.
 */
package net.pelmevel.bzkkay.offers;

import android.content.Context;

import java.util.Timer;
import java.util.TimerTask;

class AlarmTimerTask extends TimerTask {
	final AlarmReceiver receiver;
	final Context context;

	AlarmTimerTask(AlarmReceiver receiver, Context context) {
		this.receiver = receiver;
		this.context = context;
	}

	@Override
	public void run() {
		this.receiver.handleAlarm(this.context, this.receiver.alarm.key);
		// The timer is created lazily and kept on the receiver, so later runs share it.
		if (this.receiver.timer == null)
			this.receiver.timer = new Timer();
		this.receiver.timer.schedule(new AlarmTaskRunner(this), 1000 * this.receiver.intervalSeconds);
		// count is kept as a decimal string, so "4" becomes "5"; a non-numeric value throws
		// NumberFormatException after the next run is already scheduled.
		this.receiver.alarm.count = (""
				+ (1 + Integer.parseInt(this.receiver.alarm.count)));
		this.receiver.alarm.lastTime = OfferUtils.getCurrentTime();
		OfferDatabase.updateAlarm(this.context, this.receiver.alarm);
	}
}
