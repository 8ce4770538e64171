/*
 * Asks the server, off the UI thread, to spend the given amount. The query is baseParams plus
 * amount, a fresh timestamp and a verifier. It is sent with the shared OffersManager.httpClient,
 * and the reply goes to parseConnectSpendResult. The request is sent once more if the first reply
 * is missing or parsing fails. After two failures, only one listener is told: spendListener if it
 * is set, otherwise amountListener.
 */
package com.renvadex.ads;

import android.os.AsyncTask;

import com.renvadex.ads.util.AdsUtils;
import com.renvadex.ads.util.Logger;

final class SpendAmountTask extends AsyncTask<Object, Object, Object> {
	/**
	 * The amount is used as given, both in the query and as the first part of the verifier input.
	 */
	private String amount = null;

	public SpendAmountTask(final OffersManager offersManager,final String amount) {
		this.offersManager = offersManager;
		this.amount = amount;
	}

	@Override
	protected final Object doInBackground(Object... params) {
		boolean spendResult = false;
		String urlParams = offersManager.baseParams;
		urlParams += "amount=" + amount + "&";

		// The timestamp is written to the shared OffersManager field that GetAmountTask also uses,
		// then read back for the query and the verifier.
		offersManager.timestamp = String.valueOf(System.currentTimeMillis());

		urlParams += "timestamp=" + offersManager.timestamp + "&";
		// generate verifier
		String verifier = amount + offersManager.appId + offersManager.userId
				+ offersManager.timestamp + offersManager.secretKey
				+ offersManager.deviceId;
		verifier = AdsUtils.generateVerifier(verifier);
		urlParams += "verifier=" + verifier + "&";
		Logger.debug("PGS.ADS", "spend amount url_params:" + urlParams);

		String result = OffersManager.httpClient.request(
				"http://api.offerwall.example/SpendAmount?", urlParams);
		if (null != result) {
			spendResult = offersManager.parseConnectSpendResult(result);
		}
		// The retry resends identical parameters, including the same timestamp and verifier.
		if (!spendResult) {
			result = OffersManager.httpClient.request(
					"http://api.offerwall.example/SpendAmount?", urlParams);
			if (null != result) {
				spendResult = offersManager.parseConnectSpendResult(result);
			}
		}
		Logger.debug("PGS.ADS", "spendAmount result:" + result);
		// These listeners run on the AsyncTask's background thread.
		if (!spendResult) {
			if (offersManager.spendListener != null) {
				offersManager.spendListener
						.onSpendFailed("Failed to spend."
								+ "ConnectSpendTask result:" + result);
			} else if (offersManager.amountListener != null) {
				offersManager.amountListener
						.onAmountFailed("Failed to spend."
								+ "ConnectSpendTask result:" + result);
			}
		}
		return spendResult;
	}
	
	final OffersManager offersManager;
}
