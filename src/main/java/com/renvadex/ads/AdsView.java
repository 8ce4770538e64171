/*
 * Vertical LinearLayout that hosts one BannerWebView and fetches its content. init copies
 * credentials and the base query from the AdsManager singleton, so AdsManager.init must have run
 * for them to be non-empty, hands the credentials to the banner and then requests it.
 * requestBanner signs the request with a timestamp hash, adds location when known, and sends it
 * through HttpRequest with an AdsViewCallback that receives the URL.
 */
package com.renvadex.ads;

import android.content.Context;
import android.location.Location;
import android.util.AttributeSet;
import android.widget.LinearLayout;

import com.renvadex.ads.util.AdsUtils;
import com.renvadex.ads.util.HttpRequest;
import com.renvadex.ads.util.LocationHelper;

public class AdsView extends LinearLayout {
	
	BannerWebView banner;
	int loadCount = 0;
	
	private String query = "";
	
	private String appId = "";
	
	private String secretKey = "";
	
	private String deviceId = "";
	
	private String userId = "";
	
	public AdsView(Context context) {  
        super(context);  
        initBanner();  
    }  
  
    public AdsView(Context context, AttributeSet attrs) {  
        super(context, attrs);
        initBanner();
    }
    
    /**
     * The null check keeps a second call from adding another banner to the layout.
     */
    private void initBanner() {
    	setOrientation(LinearLayout.VERTICAL); 
    	if(banner==null){
    		banner = new BannerWebView(getContext());
        	addView(banner);
    	}
    }
	
	/**
	 * Uses the same signing scheme as the offer wall: hash of appId, secretKey, timestamp,
	 * deviceId and userId in that order.
	 */
	final void requestBanner() {
		
		String timestamp = String.valueOf(System.currentTimeMillis());
		String params = "";
		
		params += "timestamp="+timestamp+"&";
		String base = appId + secretKey + timestamp + deviceId + userId;
		String verifier = AdsUtils.hash(base);
		
		params += "verifier="+verifier+"&";
		
		LocationHelper lh = new LocationHelper(getContext());
		lh.refresh();
		Location loc = lh.getLocation();
		if(loc != null) {
			params += "lat="+loc.getLatitude()+"&";
			params += "lng="+loc.getLongitude()+"&";
		}
		
		// query from AdsManager already ends with '&', so the signed parameters follow it
		// directly.
		String rawUrl = "http://api.adserver.example/android/banner?" + query + params;
		if( loadCount%2 == 0 ){
			rawUrl = "http://api.adserver.example/android/banner?" + query + params;
		}
		String url = HttpRequest.encodeUrl(rawUrl);
		HttpRequest httpRequest = new HttpRequest();
		// The response is handled asynchronously by AdsViewCallback, which is given this view and
		// the encoded URL.
		httpRequest.setCallback(new AdsViewCallback(this, url));
		httpRequest.request(url);
	}
	
	public void init() {
		AdsManager adsManager = AdsManager.getInstance(getContext());
		appId = adsManager.getAppId();
		secretKey = adsManager.getSecretKey();
		deviceId = adsManager.getDeviceId();
		userId = adsManager.getUserId();
		query = adsManager.getQuery();
		banner.setCredentials(appId, secretKey, deviceId, userId);
		requestBanner();
	}
	
}
