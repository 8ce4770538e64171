package net.pelmevel.bzkkay.offers;

import android.view.View;

/**
 * Forwards the click to the row's install button, then closes the dialog.
 */
class InstallClickListener implements View.OnClickListener {
	final OffersActivity activity;
	final OfferViewHolder holder;

	InstallClickListener(OffersActivity paramOffersActivity,
			OfferViewHolder paramOfferViewHolder) {
		this.activity = paramOffersActivity;
		this.holder = paramOfferViewHolder;
	}

	@Override
	public void onClick(View paramView) {
		this.holder.installButton.performClick();
		this.activity.dialog.dismiss();
	}
}
