/*
 * A timer callback that clears the shared AlarmReceiver.running flag and then asks the owner's
 * receiver to check its alarm by key.
 */
package net.pelmevel.bzkkay.offers;

import java.util.TimerTask;

class AlarmTaskRunner extends TimerTask {
		final AlarmTimerTask owner;
		AlarmTaskRunner(AlarmTimerTask owner) {
			this.owner = owner;
		}
		
		@Override
        public void run() {
			AlarmReceiver.running = false;
			owner.receiver.checkAlarm(owner.context, owner.receiver.alarm.key);
		}
	}
