/*
 * Opens the installed app of the tapped sign-in row. It reads the offer by position from
 * OffersActivity's static signAdapter rather than from the clicked AdapterView.
 */
package net.pelmevel.bzkkay.offers;

import android.content.Intent;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Toast;

class OfferItemClickListener implements android.widget.AdapterView.OnItemClickListener {

	final OffersActivity activity;

	OfferItemClickListener(OffersActivity activity) {
		this.activity = activity;
	}

	public void onItemClick(AdapterView adapterview, View view, int position, long l) {
		Offer offer = OffersActivity.signAdapter.getItem(position);
		Intent intent = activity.getPackageManager().getLaunchIntentForPackage(offer.getPackageName());
		// getLaunchIntentForPackage returns null when the package has no launch activity. Any
		// exception from startActivity, including one from a null intent, is caught and shown as a
		// failure toast.
		try {
			activity.startActivity(intent);
		} catch (Exception exception) {
			Toast.makeText(activity, offer.getName() + "\u6253\u5F00\u5931\u8D25,\u8BF7\u60A8\u4ECE\u65B0\u4E0B\u8F7D\u5E76\u5B89\u88C5\uFF01", Toast.LENGTH_LONG).show();
		}
	}
}
