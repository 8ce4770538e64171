package com.renvadex.ads;

import android.content.DialogInterface;

final class RetryLoadListener implements DialogInterface.OnClickListener {
	
	RetryLoadListener(AdsWebViewClient adsWebViewClient) {
		this.adsWebViewClient=adsWebViewClient;
	}
	
	public void onClick(DialogInterface arg0, int arg1) {
		adsWebViewClient.adsOffersWebView.tryTimes++;
		adsWebViewClient.adsOffersWebView.loadUrl();
	}
	
	final AdsWebViewClient adsWebViewClient;
}
