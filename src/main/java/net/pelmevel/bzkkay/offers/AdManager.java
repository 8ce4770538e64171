/*
 * Static facade of the offer wall. init moves work to a background thread that calls initialize;
 * the balance is refreshed there and while points are spent or added, through ScoreRequestThread.
 * The listeners and callback live in static fields shared with those threads and with
 * resultHandler, so they must be set before the work that reports to them starts. Every request
 * body goes through params: device fields, the call's pairs, JSON, then DES encryption under a key
 * chosen by test mode.
 */
package net.pelmevel.bzkkay.offers;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Handler;

import java.util.LinkedHashMap;
import java.util.Map;

import net.pelmevel.bzkkay.offers.drawing.JsonMapWriter;
import net.pelmevel.bzkkay.offers.parameter.ShowEntranceListener;
import net.pelmevel.bzkkay.offers.parameter.SpendScoreListener;

/**
 * The offer wall's entry points for the host app, and the request bodies the wall sends. The
 * points are held locally as the last balance the server reported (pref AdScore/score).
 */
public class AdManager {
	static final String keyCs = "winadcs1";
	static final String keyTest = "winadts1";
	static final String VERSION = "7.13.03.28";
	static ShowEntranceListener entranceListener;
	static SpendScoreListener spendListener;
	static OffersCallback scoreCallback;
	/**
	 * The no-argument Handler binds to the looper of the thread that first loads AdManager.
	 */
	static Handler resultHandler = new AdMessageHandler();

	public static void init(Context context) {
		// Passes the application context, so the thread does not keep the caller's activity alive.
		new AdInitThread(context.getApplicationContext()).start();
	}

	/** Refreshes the held balance, starts locating, then tells the host whether to show its entrance. */
	static void initialize(Context context) {
		OfferLocator.startLocation(context);
		// run is called rather than start, so the score refresh finishes on this thread before the
		// entrance message is sent.
		new ScoreRequestThread(1, context, 0, null, null, null).run();
		if (entranceListener != null)
			resultHandler.sendEmptyMessage(OfferUtils.isNetworkAvailable(context) ? 1 : 0);
	}

	public static void setPointUnit(Context context, String unit) {
		OfferUtils.savePref(context, "AdScore", "unit", unit);
	}

	static String getCurrencyName(Context context) {
		return OfferUtils.readPreference(context, "AdScore", "unit");
	}

	public static void setShowEntranceListener(Context context, ShowEntranceListener listener) {
		entranceListener = listener;
	}

	public static void showAdOffers(Context context) {
		Intent intent = new Intent(context, OffersActivity.class);
		// A context that is not an activity needs NEW_TASK to start an activity.
		if (!(context instanceof Activity))
			intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		context.startActivity(intent);
	}

	public static int getPoints(Context context) {
		try {
			// A missing preference also throws NumberFormatException, so it yields 0.
			return Integer.parseInt(OfferUtils.readPreference(context, "AdScore", "score"));
		} catch (NumberFormatException e) {
			return 0;
		}
	}

	/** Starts spending amount points; false when it is not positive or more than the held balance. */
	public static boolean spendPoints(Context context, SpendScoreListener listener, int amount) {
		// With a balance of 50, spending 60 returns false and sends nothing; spending 20 starts a
		// request carrying -20.
		if (amount <= 0 || amount > getPoints(context))
			return false;
		spendListener = listener;
		new ScoreRequestThread(2, context, -amount, new Offer(), null, listener).start();
		return true;
	}

	/** Asks the server to add score points for an offer (type 2) or a sign-in (type 3). */
	static void addScore(Context context, int score, int type, boolean needNetwork, Offer offer,
			Handler handler, ProgressCallback callback) {
		// When needNetwork is false the request is sent even offline.
		if (!needNetwork || OfferUtils.isNetworkAvailable(context))
			new ScoreRequestThread(type, context, score, offer, handler, null).start();
	}

	static void setOffersCallback(OffersCallback callback) {
		scoreCallback = callback;
	}

	/** The new balance from a score reply ("a" = 100000, "b" = balance), or -1. */
	static int parseResult(String json, int requestType) {
		if (!"100000".equals(ResponseParser.getJsonString(json, "a")))
			return -1;
		try {
			return Integer.parseInt(ResponseParser.getJsonString(json, "b"));
		} catch (NumberFormatException e) {
			return -1;
		}
	}

	/** A request body: the device fields and the given name/value pairs as JSON, DES encrypted. */
	private static String params(Context context, Object... pairs) {
		// LinkedHashMap keeps insertion order, so the device fields come first and the pairs
		// follow in the order given; a pair repeating a key overwrites the earlier value.
		Map<String, String> map = new LinkedHashMap<String, String>();
		map.put("appid", OfferUtils.getAppId(context));
		map.put("imei", OfferUtils.getDeviceId(context));
		map.put("os", OfferUtils.getOsVersion(context));
		map.put("ver", VERSION);
		// Items are read as name, value pairs, and an odd trailing item is ignored. Values go
		// through String.valueOf, so null becomes "null"; ("score", 5, "key", "k") adds score=5
		// and key=k.
		for (int i = 0; i + 1 < pairs.length; i += 2)
			map.put(String.valueOf(pairs[i]), String.valueOf(pairs[i + 1]));
		boolean test = OfferUtils.isTestMode(context) || OfferUtils.isTestDevice(context);
		// Test mode or a test device selects keyTest.
		return DesUtils.encrypt(JsonMapWriter.toJson(map), test ? keyTest : keyCs);
	}

	static String buildAdRequestParams(Context context, int adType, String code) {
		return params(context, "type", adType, "code", code, "loc", LocationHelper.getLocation(context));
	}

	static String buildRequestParams(Context context) {
		return params(context);
	}

	static String buildInitParams(Context context, String code) {
		return params(context, "code", code);
	}

	static String buildSpendParams(Context context, int score, String offerKey) {
		return params(context, "score", score, "key", offerKey);
	}

	static String buildScoreParams(Context context, int score, String offerKey, int rank) {
		return params(context, "score", score, "key", offerKey, "rank", rank);
	}

	static byte[] buildAdRequest(Context context, String ids, String keys, int action, int type,
			String extra, int flag, String note) {
		// getBytes uses the platform's default charset.
		return params(context, "ids", ids, "keys", keys, "action", action, "type", type, "extra", extra,
				"flag", flag, "note", note).getBytes();
	}

	static byte[] channel(Context context, String offerKey, String action, String extra, String type) {
		return params(context, "key", offerKey, "action", action, "extra", extra, "type", type).getBytes();
	}

	static byte[] buildUploadRequest(Context context, String ids, String packages, String times) {
		return params(context, "ids", ids, "packages", packages, "times", times).getBytes();
	}
}
