/*
 * A mutable record of one watched install: ids, secret key, device id and the two verifiers,
 * carried from the WatchInstall broadcast to the feedback request. WatchInstallReceiver fills it
 * through the setters, and each setter stores its value as given, including null.
 * ActivityWatchThread reads the activity verifier through the getter. ActivityFeedbackTask reads
 * the package-private fields directly.
 */
package com.renvadex.ads;

public final class WatchInstallInfo {

	public WatchInstallInfo(final AdsService adsService) {
		this.adsService=adsService;
	}
	
	public final String getActivityVerifier() {
		return activityVerifier;
	}
	
	public final void setSecretKey(final String secretKey) {
		this.secretKey = secretKey;
	}
	
	public final void setAppId(final String appId) {
		this.appId = appId;
	}
	
	public final void setAdAppId(final String adAppId) {
		this.adAppId = adAppId;
	}
	
	public final void setUserId(final String userId) {
		this.userId = userId;
	}
	
	public final void setDeviceId(final String deviceId) {
		this.deviceId = deviceId;
	}
	
	public final void setInstallVerifier(final String installVerifier) {
		this.installVerifier = installVerifier;
	}
	
	public final void setActivityVerifier(final String activityVerifier) {
		this.activityVerifier = activityVerifier;
	}
	
	public final void setInstallRequestId(final String installRequestId) {
		this.installRequestId = installRequestId;
	}
	
	
	private String installVerifier;
	private String activityVerifier;
	String installRequestId;
	String secretKey;
	String deviceId;
	String userId;
	String appId;
	String adAppId;
	final AdsService adsService;

}
