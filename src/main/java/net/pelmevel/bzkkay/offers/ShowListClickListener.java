/*
 * Retry click: hides the shared error text and layout, clears lastErrorCode, shows the progress
 * layout and calls loadOffers(true) on the activity.
 */
package net.pelmevel.bzkkay.offers;

import android.view.View;

class ShowListClickListener implements View.OnClickListener {
	final OffersActivity activity;

	ShowListClickListener(OffersActivity activity) {
		this.activity = activity;
	}

	@Override
	public void onClick(View view) {
		OffersActivity.errorText.setVisibility(View.GONE);
		OffersActivity.errorLayout.setVisibility(View.GONE);
		// Cleared before loading, so the error state from the failed attempt does not carry over.
		this.activity.lastErrorCode = 0;
		this.activity.progressLayout.setVisibility(View.VISIBLE);
		this.activity.loadOffers(true);
	}
}
