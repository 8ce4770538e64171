/*
 * Click listener that closes the owning activity's dialog, which must already be set when the
 * click arrives.
 */
package net.pelmevel.bzkkay.offers;

import android.view.View;

class DismissClickListener implements View.OnClickListener {
	final OffersActivity activity;

	DismissClickListener(OffersActivity activity) {
		this.activity = activity;
	}

	@Override
	public void onClick(View view) {
		this.activity.dialog.dismiss();
	}
}
