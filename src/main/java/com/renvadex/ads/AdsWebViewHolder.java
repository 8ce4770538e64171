/*
 * Holds a reference to an AdsOffersWebView and has no behavior of its own.
 */
package com.renvadex.ads;

public final class AdsWebViewHolder {
	
    public AdsWebViewHolder(AdsOffersWebView adsOffersWebView) {
		this.adsOffersWebView=adsOffersWebView;
    }
	
    final AdsOffersWebView adsOffersWebView;
    
}
