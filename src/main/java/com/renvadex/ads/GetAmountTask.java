/*
 * Fetches the user's amount from the server off the UI thread. It builds the query from
 * OffersManager.baseParams, a fresh timestamp and a verifier, then sends it with the shared
 * OffersManager.httpClient. The reply goes to parseGetAmountResult. If no reply arrives or parsing
 * reports failure, the same request is sent once more. When both attempts fail, the
 * amountListener, if set, receives a failure message that includes the last raw result.
 */
package com.renvadex.ads;

import android.os.AsyncTask;

import com.renvadex.ads.util.AdsUtils;
import com.renvadex.ads.util.Logger;

final class GetAmountTask extends AsyncTask<Object, Object, Object> {
	
	GetAmountTask(final OffersManager offersManager) {
		this.offersManager=offersManager;
	}

	@Override
	protected final Object doInBackground(Object... params) {
		boolean ok = false;
		String result = null;
		// generate params
		String urlParams = offersManager.baseParams;

		// The timestamp is stored on the OffersManager, the same field SpendAmountTask writes, and
		// is read back from there for the verifier below.
		offersManager.timestamp = String.valueOf(System.currentTimeMillis());

		urlParams += "timestamp=" + offersManager.timestamp + "&";
		// generate verifier
		String verifier = offersManager.appId + offersManager.userId
				+ offersManager.timestamp + offersManager.secretKey
				+ offersManager.deviceId;
		verifier = AdsUtils.generateVerifier(verifier);
		urlParams += "verifier=" + verifier + "&";
		Logger.debug("PGS.ADS", "get amount url_params:" + urlParams);
		result = OffersManager.httpClient.request(
				"http://api.offerwall.example/GetAmount?", urlParams);
		if (null != result) {
			ok = offersManager.parseGetAmountResult(result);
		}
		if (!ok) {
			result = OffersManager.httpClient.request(
					"http://api.offerwall.example/GetAmount?", urlParams);
			if (null != result) {
				ok = offersManager.parseGetAmountResult(result);
			}
		}
		Logger.debug("PGS.ADS", "getAmount result:" + result);
		// This listener is called on the AsyncTask's background thread, not the UI thread.
		if (!ok && offersManager.amountListener != null) {
			offersManager.amountListener
					.onAmountFailed("Failed to retrieve Amount from server。"
							+ "ConnectGetAmountTask result:" + result);
		}
		return ok;
	}
	
	final OffersManager offersManager;
}
