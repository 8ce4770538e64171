/*
 * Handler bound to an AlarmReceiver whose handleMessage only defers to the base Handler, adding no
 * handling of its own.
 */
package net.pelmevel.bzkkay.offers;

import android.os.Handler;
import android.os.Message;

class AlarmMessageHandler extends Handler {
	final AlarmReceiver receiver;

	AlarmMessageHandler(AlarmReceiver receiver) {
		this.receiver = receiver;
	}

	@Override
	public void handleMessage(Message msg) {
		super.handleMessage(msg);
	}
}
