/*
 * Click listener that forwards the click to the row's install button, so that button's own
 * listener does the work, and then dismisses the activity's dialog.
 */
package net.pelmevel.bzkkay.offers;

import android.view.View;

class InstallClickListener implements View.OnClickListener {
	final OffersActivity activity;
	final OfferViewHolder holder;

	InstallClickListener(OffersActivity activity,
			OfferViewHolder holder) {
		this.activity = activity;
		this.holder = holder;
	}

	@Override
	public void onClick(View view) {
		this.holder.installButton.performClick();
		this.activity.dialog.dismiss();
	}
}
