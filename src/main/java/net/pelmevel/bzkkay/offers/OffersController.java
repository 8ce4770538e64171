/*
 * Listens for package-added broadcasts. When the new package matches a stored offer, it reports
 * the install, marks the offer INSTALLED, launches the app and starts the "w" usage request.
 * Results come back through the OffersMessageHandler bound to this receiver, and the static
 * appContext keeps the last receiving context.
 */
package net.pelmevel.bzkkay.offers;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Handler;
import android.util.Log;

import net.pelmevel.bzkkay.offers.parameter.OfferType;

class OffersController extends BroadcastReceiver {
	
	/**
	 * The package name, offer key and offer are instance fields set on each broadcast, so
	 * onReceive and reportInstall share them.
	 */
	private String packageName = "";
	private String offerKey = null;
	Offer currentOffer = null;
	static Context appContext;
	Handler handler = new OffersMessageHandler(this);
	Offer offer = null;
	static ProgressCallback callback = null;
	
	private void reportInstall(Context context) {
		offer = OfferDatabase.getOfferByPackage(context, packageName);
		if (offer != null) {
			offerKey = offer.getOfferKey();
			if (offerKey != null && !"".equals(offerKey)) {
				Log.e("wwr", "ReciveInstallPackage");
				// The install report ("s") starts before the launch. The usage request ("w")
				// starts only if a launch intent exists and startActivity did not throw.
				AdTaskLauncher.startOfferTask(context, packageName, offer.getOfferKey(), "s", OfferType.OFFER.getCode(), handler, offer);
				OffersActivity.onAppInstalled(context, offerKey, packageName);
				OfferDatabase.updateAdStatus(context, offerKey, "INSTALLED");
				
				try {
                    PackageManager pm = context.getPackageManager();
                    Intent startIntent = pm.getLaunchIntentForPackage(packageName);
                   
                    if(startIntent != null) {
                        context.startActivity(startIntent);
                        AdTaskLauncher.startOfferTask(context, packageName, offer.getOfferKey(), "w", OfferType.OFFER.getCode(), handler, offer);
                    }
                } catch (Exception ex) {
                }
			}
		}
	}
	
	@Override
	public void onReceive(Context context, Intent intent) {
		if (intent.getAction().equals(Intent.ACTION_PACKAGE_ADDED)) {
			OffersController.appContext = context;
			// The data string has the form "package:name", and everything after the first colon is
			// kept; for example, "package:com.a.b" gives "com.a.b".
			packageName = intent.getDataString();
			int index = packageName.indexOf(":");
			if(index > 0) {
				packageName = packageName.substring(index+1);
			}
			reportInstall(context);
		}
	}
}
