/*
 * Carries the context and award notifier that AppConnect reads package-privately; set both before
 * AppConnect.getInstance.
 */
package com.sydedor.AdPublisher;

import android.content.Context;

public class AppConfig {
	Context ctx;
	ReceiveNotifier receiveNotifier;

	public void setCtx(Context ctx) {
		this.ctx = ctx;
	}

	public void setReceiveNotifier(ReceiveNotifier receiveNotifier) {
		this.receiveNotifier = receiveNotifier;
	}
}
