/*
 * Reads the query, app, user, key and device values from AdsManager once, at construction, and
 * reuses them for every call. showOffers passes them to the wall activity as extras. getAmount and
 * spendAmount store the listener in a field and start a task, which hands the reply text to the
 * matching parse method. Both parse methods read the same XML shape, call the success listener
 * only on success, and return whether the reply succeeded.
 */
package com.renvadex.ads;

import android.content.Context;
import android.content.Intent;

import com.renvadex.ads.net.AdsHttpClient;
import com.renvadex.ads.util.AdsUtils;

import org.w3c.dom.Document;

/**
 * The points API: shows the offer wall and gets or spends the user's amount. AdsManager must be
 * initialised first. The listeners are called on a worker thread.
 */
public final class OffersManager {

	public interface AmountListener {
		void onAmount(String currencyName, float amount);

		void onAmountFailed(String error);
	}

	public interface SpendListener {
		void onSpend(String currencyName, float amount);

		void onSpendFailed(String error);
	}

	/**
	 * Static, so every manager shares one client.
	 */
	static AdsHttpClient httpClient = new AdsHttpClient();

	private final Context context;
	/**
	 * Package-private so the tasks can read them; baseParams holds AdsManager's query string.
	 */
	String baseParams, timestamp, appId, userId, secretKey, deviceId;
	AmountListener amountListener;
	SpendListener spendListener;

	public OffersManager(Context context) {
		this.context = context;
		AdsManager adsManager = AdsManager.getInstance(context);
		baseParams = adsManager.getQuery();
		appId = adsManager.getAppId();
		userId = adsManager.getUserId();
		secretKey = adsManager.getSecretKey();
		deviceId = adsManager.getDeviceId();
	}

	public void showOffers() {
		Intent intent = new Intent(context, AdsOffersWebView.class);
		intent.putExtra("URL_PARAMS", baseParams);
		intent.putExtra("secret_key", secretKey);
		intent.putExtra("device_id", deviceId);
		intent.putExtra("USER_ID", userId);
		intent.putExtra("app_id", appId);
		intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		context.startActivity(intent);
	}

	public void getAmount(AmountListener listener) {
		// The listener is kept in a field. A second call before the first reply arrives replaces
		// it, and both replies then go to the newer listener.
		amountListener = listener;
		new GetAmountTask(this).execute();
	}

	public void spendAmount(int amount, SpendListener listener) {
		spendListener = listener;
		// The amount is sent as its decimal text, so 25 becomes "25".
		new SpendAmountTask(this, String.valueOf(amount)).execute();
	}

	/** The reply's total when it says Success, else null. */
	private static Float total(Document doc) {
		// A null document, or a Success tag that is not exactly true, gives null. The comparison
		// here is case-sensitive.
		if (doc == null || !"true".equals(AdsUtils.getNodeValue(doc.getElementsByTagName("Success")))) return null;
		try {
			// A missing tag gives null, and Float.valueOf throws on it, as it does on non-numeric
			// text; both land in the catch. "120.5" gives 120.5.
			return Float.valueOf(AdsUtils.getNodeValue(doc.getElementsByTagName("TotalAmount")));
		} catch (Exception e) {
			return null;
		}
	}

	private static String currency(Document doc) {
		// Called only once total has succeeded, so doc is not null; a missing tag gives a null
		// name.
		return AdsUtils.getNodeValue(doc.getElementsByTagName("CurrencyName"));
	}

	boolean parseGetAmountResult(String result) {
		Document doc = AdsUtils.parseXml(result);
		Float total = total(doc);
		// With no listener set the call is skipped, but the reply still counts as a success.
		if (total != null && amountListener != null) amountListener.onAmount(currency(doc), total);
		// false tells the calling task the reply was not a success; no failure listener is called
		// here.
		return total != null;
	}

	boolean parseConnectSpendResult(String result) {
		Document doc = AdsUtils.parseXml(result);
		Float total = total(doc);
		if (total != null && spendListener != null) spendListener.onSpend(currency(doc), total);
		return total != null;
	}
}
