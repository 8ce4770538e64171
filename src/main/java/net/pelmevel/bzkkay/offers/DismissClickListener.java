package net.pelmevel.bzkkay.offers;

import android.view.View;

/**
 * Only closes the activity's dialog.
 */
class DismissClickListener implements View.OnClickListener {
	final OffersActivity activity;

	DismissClickListener(OffersActivity paramOffersActivity) {
		this.activity = paramOffersActivity;
	}

	@Override
	public void onClick(View paramView) {
		this.activity.dialog.dismiss();
	}
}
