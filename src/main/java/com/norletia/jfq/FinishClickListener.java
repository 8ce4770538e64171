/*
 * Close-button handler for the network error dialog. It finishes the activity that hosts the offer
 * page, reaching it through the web view client's ShowOffer.
 */
package com.norletia.jfq;

import android.content.DialogInterface;

final class FinishClickListener implements DialogInterface.OnClickListener {
	
	private OfferWebViewClient parent;
	
	FinishClickListener(OfferWebViewClient parent) {
		this.parent = parent;
	}
	
	@Override
	public final void onClick(DialogInterface dialog, int which) {
		this.parent.offer.activity.finish();
	}
}
