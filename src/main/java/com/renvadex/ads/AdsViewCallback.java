package com.renvadex.ads;

import com.renvadex.ads.util.ResponseCallback;

final class AdsViewCallback implements ResponseCallback {
	
	AdsViewCallback(final AdsView adsView,final String url) {
		this.adsView = adsView;
		this.url = url;
	}

	@Override
	public final void onResponse(final int code,final boolean getResult) {
		if (getResult && code == 200) {
			adsView.banner.loadBanner(url);
		} else if (adsView.loadCount < 2) {
			adsView.loadCount++;
			adsView.requestBanner();
		}
	}
	private final String url;
	
	final AdsView adsView;
	
}
