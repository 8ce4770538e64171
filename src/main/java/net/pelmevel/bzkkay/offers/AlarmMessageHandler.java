package net.pelmevel.bzkkay.offers;

import android.os.Handler;
import android.os.Message;

/**
 * Passes every message to the base Handler; the receiver field is unused here.
 */
class AlarmMessageHandler extends Handler {
	final AlarmReceiver receiver;

	AlarmMessageHandler(AlarmReceiver paramAlarmReceiver) {
		this.receiver = paramAlarmReceiver;
	}

	@Override
	public void handleMessage(Message paramMessage) {
		super.handleMessage(paramMessage);
	}
}
