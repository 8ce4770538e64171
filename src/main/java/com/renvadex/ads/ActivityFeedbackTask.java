/*
 * Reports to the server, off the UI thread, that a watched install has reached its expected
 * activity. The request is signed with a verifier built from the install record. The constructor
 * keeps the service and the record. doInBackground builds the query string, sends it and lets
 * AdsService.handleFeedbackResponse judge the reply. If that judgement is false it sends the same
 * request once more. The boolean outcome is only logged, not acted on.
 */
package com.renvadex.ads;

import android.os.AsyncTask;

import com.renvadex.ads.net.AdsHttpClient;
import com.renvadex.ads.util.AdsUtils;
import com.renvadex.ads.util.Logger;

final class ActivityFeedbackTask extends AsyncTask<Void, Void, Boolean> {
	public ActivityFeedbackTask(final AdsService adsService,final WatchInstallInfo watchInstallInfo) {
		this.adsService = adsService;
		this.watchInfo = watchInstallInfo;
	}

	protected final Boolean doInBackground(Void... v) {
		boolean feedBackResult = false;
		// The timestamp is taken once so that the query parameter and the verifier input carry the
		// identical value.
		String currentTimestamp = String.valueOf(System.currentTimeMillis());

		String urlParams = "";

		urlParams += "app_id=" + watchInfo.appId + "&";
		urlParams += "adAppID=" + watchInfo.adAppId + "&";
		urlParams += "userID=" + watchInfo.userId + "&";
		urlParams += "udid=" + watchInfo.deviceId + "&";
		urlParams += "installRequestID=" + watchInfo.installRequestId + "&";
		urlParams += "timestamp=" + currentTimestamp + "&";

		// The verifier input concatenates the fields in a different order from the query
		// parameters and adds the secret key, which is never sent itself. Reordering either side
		// changes the verifier.
		String verifier = watchInfo.appId + watchInfo.adAppId
				+ watchInfo.installRequestId + watchInfo.secretKey
				+ currentTimestamp + watchInfo.deviceId + watchInfo.userId;

		verifier = AdsUtils.generateVerifier(verifier);
		urlParams += "verifier=" + verifier + "&";

		Logger.debug("PGS.ADS",
				"activity feedback asynctask url_params:" + urlParams);
		AdsHttpClient httpClient = new AdsHttpClient();
		String result = httpClient.request(
				"http://api.offerwall.example/ActivityFeedback?", urlParams);
		if (result != null) {
			feedBackResult = AdsService.handleFeedbackResponse(adsService, result);
		}
		// The retry reuses urlParams unchanged, so it resends the same timestamp and verifier
		// rather than signing a new request.
		if (!feedBackResult) {
			result = httpClient.request(
					"http://api.offerwall.example/ActivityFeedback?", urlParams);
			if (null != result) {
				feedBackResult = AdsService.handleFeedbackResponse(adsService, result);
			}
		}
		// The logged result is from the last attempt and may be null if both requests returned
		// nothing.
		if (!feedBackResult) {
			Logger.error("PGS.ADS",
					"Async feedback activity failed:" + result);
		}
		return feedBackResult;
	}

	final AdsService adsService;
	private WatchInstallInfo watchInfo;
}
