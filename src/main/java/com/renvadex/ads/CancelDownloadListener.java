/*
 * Dialog button listener that cancels the offer wall's current downloadTask, so that task must be
 * assigned before the dialog is shown.
 */
package com.renvadex.ads;

import android.content.DialogInterface;

final class CancelDownloadListener implements DialogInterface.OnClickListener {
	
	CancelDownloadListener(AdsOffersWebView adsOffersWebView) {
		this.adsOffersWebView=adsOffersWebView;
	}
	
	public void onClick(DialogInterface dialog, int which) {
		adsOffersWebView.downloadTask.cancel();
	}
	
	final AdsOffersWebView adsOffersWebView;
}
