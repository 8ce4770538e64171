/*
 * Runs on its own thread and waits ten seconds. If OfferManager.pageLoaded is still false and the
 * activity is not finishing, it asks the user whether to reload.
 */
package com.norletia.jfq;

import android.app.Activity;

import com.norletia.jfq.core.OfferManager;
import com.norletia.jfq.util.Logger;

final class LoadTimeoutWatcher implements Runnable {
	final ShowOffer offer;

	LoadTimeoutWatcher(ShowOffer offer) {
		this.offer = offer;
	}

	@Override
	public final void run() {

		try {
			Thread.sleep(10000);
		} catch (InterruptedException e) {
			Logger.error(offer.getClass().getSimpleName(), e.getMessage());
		}

		// The dialog must be shown from the UI thread. An interrupted sleep is only logged, and
		// the check then runs early.
		Activity activity = (Activity) offer.context;
		if (!OfferManager.pageLoaded && !activity.isFinishing()) {
			activity.runOnUiThread(new ReloadDialog(this));

			offer.log("End thread for loadurl listen ");
		}
	}
}
