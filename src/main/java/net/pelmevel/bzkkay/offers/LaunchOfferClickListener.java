/*
 * Click handler for a sign-in row. If the offer's app can be launched, it requests the sign-in
 * score and opens the app. If it cannot, it drops the offer from the sign-in table and from the
 * list.
 */
package net.pelmevel.bzkkay.offers;

import android.content.Intent;
import android.content.pm.PackageManager;
import android.view.View;
import android.widget.Toast;

class LaunchOfferClickListener implements View.OnClickListener {
		final Offer offer;
		final OfferListAdapter host;
		
		LaunchOfferClickListener(OfferListAdapter host, Offer offer) {
			this.host = host;
			this.offer = offer;
		}
		
		@Override
        public void onClick(View v) {
			PackageManager pm = host.context.getPackageManager();
            Intent startIntent = pm.getLaunchIntentForPackage(offer.getPackageName());
           
            if(startIntent != null) {
                try {
                	
                	// With no network, the app is not opened and no score request is made; the
                	// user is told to connect first.
                	if (!OfferUtils.isNetworkAvailable(host.context)) {
						Toast.makeText(host.context, "没有可用的网络,请连接后重试",	Toast.LENGTH_LONG).show();
					} else {
						// The sign-in score is parsed before launching, so a non-numeric value
						// lands in the catch and shows the open-failed toast without starting the
						// app.
						AdManager.addScore(host.context, Integer.parseInt(offer.getSignScore()), 3, true, offer, null, null);
						host.context.startActivity(startIntent);
					}
				} catch(Exception ex) {
                    Toast.makeText(host.context, offer.getName() + "应用打开失败", Toast.LENGTH_LONG).show();
				}
            } else {
            	// A null launch intent means the package is not installed, so the record is
            	// deleted and the adapter is refreshed to hide the row.
            	OfferDatabase.deleteSignInById(host.context, offer.getOfferKey());
                host.offers.remove(offer);
                host.notifyDataSetChanged();
                Toast.makeText(host.context, offer.getName() + "此应用不存在", Toast.LENGTH_LONG).show();
            }
		}
	}
