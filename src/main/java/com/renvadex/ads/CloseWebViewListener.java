/*
 * Cancel action of the load-failure dialog: it finishes the offer wall activity reached through
 * the web view client.
 */
package com.renvadex.ads;

import android.content.DialogInterface;

final class CloseWebViewListener implements DialogInterface.OnClickListener{
	
	CloseWebViewListener(AdsWebViewClient adsWebViewClient) {
		this.adsWebViewClient=adsWebViewClient;
	}
	
	public void onClick(DialogInterface dialog, int which) {
		adsWebViewClient.adsOffersWebView.finish();
	}
	
	final AdsWebViewClient adsWebViewClient;
}
