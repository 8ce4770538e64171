package com.renvadex.ads;

import com.renvadex.ads.net.ConfigCache;

final class UrlRequestThread extends Thread {
	
	UrlRequestThread(AdsWebViewClient adsWebViewClient,final String url) {
		this.url = url;
		this.adsWebViewClient=adsWebViewClient;
	}
	
	@Override
	public final void run() {
		super.run();
		ConfigCache configCache = new ConfigCache();
		final String result = configCache.request(url, "");
		adsWebViewClient.adsOffersWebView
				.runOnUiThread(new UrlResultRunnable(this,url,result));
	}
	private final String url;
	final AdsWebViewClient adsWebViewClient;
}
