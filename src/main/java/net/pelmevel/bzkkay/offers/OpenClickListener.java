/*
 * Click listener that forwards the click to the row's download button, running whatever listener
 * the row bound there, and then dismisses the activity's dialog.
 */
package net.pelmevel.bzkkay.offers;

import android.view.View;

class OpenClickListener implements View.OnClickListener {
	final OffersActivity activity;
	final OfferViewHolder holder;

	OpenClickListener(OffersActivity activity,
			OfferViewHolder holder) {
		this.activity = activity;
		this.holder = holder;
	}

	@Override
	public void onClick(View view) {
		this.holder.downloadButton.performClick();
		this.activity.dialog.dismiss();
	}
}
