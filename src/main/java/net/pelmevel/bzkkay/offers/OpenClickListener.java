package net.pelmevel.bzkkay.offers;

import android.view.View;

/**
 * Forwards the click to the row's price button, then closes the dialog.
 */
class OpenClickListener implements View.OnClickListener {
	final OffersActivity activity;
	final OfferViewHolder holder;

	OpenClickListener(OffersActivity paramOffersActivity,
			OfferViewHolder paramOfferViewHolder) {
		this.activity = paramOffersActivity;
		this.holder = paramOfferViewHolder;
	}

	@Override
	public void onClick(View paramView) {
		this.holder.downloadButton.performClick();
		this.activity.dialog.dismiss();
	}
}
