/*
 * Fetches an install-request URL off the UI thread with an empty parameter string. It then posts
 * the unchecked reply, together with the URL, to a UrlResultRunnable on the offer wall activity's
 * UI thread.
 */
package com.renvadex.ads;

import com.renvadex.ads.net.AdsHttpClient;

final class UrlRequestThread extends Thread {
	
	UrlRequestThread(AdsWebViewClient adsWebViewClient,final String url) {
		this.url = url;
		this.adsWebViewClient=adsWebViewClient;
	}
	
	@Override
	public final void run() {
		super.run();
		AdsHttpClient httpClient = new AdsHttpClient();
		final String result = httpClient.request(url, "");
		adsWebViewClient.adsOffersWebView
				.runOnUiThread(new UrlResultRunnable(this,url,result));
	}
	private final String url;
	final AdsWebViewClient adsWebViewClient;
}
