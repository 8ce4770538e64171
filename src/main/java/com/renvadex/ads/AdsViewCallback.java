/*
 * Handles the response to a banner check. On an ok HTTP 200 it loads the stored URL into the
 * view's banner. Otherwise it increments loadCount and asks the AdsView for a new banner, and
 * failures are dropped once loadCount reaches 2.
 */
package com.renvadex.ads;

import com.renvadex.ads.util.ResponseCallback;

import java.net.HttpURLConnection;

final class AdsViewCallback implements ResponseCallback {
	
	AdsViewCallback(final AdsView adsView,final String url) {
		this.adsView = adsView;
		this.url = url;
	}

	@Override
	public final void onResponse(final int code,final boolean ok) {
		if (ok && code == HttpURLConnection.HTTP_OK) {
			adsView.banner.loadBanner(url);
		} else if (adsView.loadCount < 2) {
			adsView.loadCount++;
			adsView.requestBanner();
		}
	}
	private final String url;
	
	final AdsView adsView;
	
}
