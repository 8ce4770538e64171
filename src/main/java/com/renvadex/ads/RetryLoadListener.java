/*
 * Retry button listener of the load-failure dialog. It counts one more attempt in tryTimes and
 * reloads the offer wall, but does not rebuild the URL the way the error handler does.
 */
package com.renvadex.ads;

import android.content.DialogInterface;

final class RetryLoadListener implements DialogInterface.OnClickListener {
	
	RetryLoadListener(AdsWebViewClient adsWebViewClient) {
		this.adsWebViewClient=adsWebViewClient;
	}
	
	public void onClick(DialogInterface dialog, int which) {
		adsWebViewClient.adsOffersWebView.tryTimes++;
		adsWebViewClient.adsOffersWebView.loadUrl();
	}
	
	final AdsWebViewClient adsWebViewClient;
}
