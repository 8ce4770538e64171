/*
 * Builds the form parameters for each server call and sends them through TalrozoHttpManage. Every
 * map starts with the app key and the stored uid, so a call made before init has stored a uid
 * sends an empty one. initApp goes out through asynRequest and returns nothing. The score calls go
 * through synRequest, return its result text and pass its exceptions to the caller.
 */
package cn.talrozo;

import android.content.Context;
import android.provider.Settings;

import java.util.LinkedHashMap;

class TalrozoHttpRequest {

	static final String INIT = "/Index/init";

	/**
	 * LinkedHashMap keeps insertion order, so every request lists appkey and uid first, then the
	 * call's own fields in the order they are put.
	 */
	private static LinkedHashMap<String, Object> params(Context context) {
		LinkedHashMap<String, Object> map = new LinkedHashMap<String, Object>();
		map.put("appkey", Talrozo.appID);
		map.put("uid", TalrozoUtil.getUid(context));
		return map;
	}

	/**
	 * The blocking path shared by the score calls; whatever synRequest throws reaches the caller.
	 */
	private static String post(Context context, String path, LinkedHashMap<String, Object> map) throws Exception {
		return TalrozoHttpManage.getInstance(context).synRequest(context, path, map, 0);
	}

	// 注册设备，返回的 uid 由 TalrozoFilterUtil 保存
	static void initApp(Context context, String channelID) {
		LinkedHashMap<String, Object> map = params(context);
		map.put("channel", channelID);
		// Settings.Secure.getString returns null when ANDROID_ID is not set, and the map then
		// holds a null deviceid.
		map.put("deviceid", Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID));
		map.put("version", Talrozo.libraryVersion);
		map.put("os", Talrozo.osType);
		TalrozoHttpManage.getInstance(context).asynRequest(context, INIT, map);
	}

	static String adcomplete(Context context, String adid, String token, String expcount) throws Exception {
		LinkedHashMap<String, Object> map = params(context);
		map.put("adid", adid);
		map.put("token", token);
		map.put("expcount", expcount);
		return post(context, "/Index/adcomplete", map);
	}

	static String totalscore(Context context) throws Exception {
		return post(context, "/Index/totalscore", params(context));
	}

	static String consumescore(Context context, int score) throws Exception {
		LinkedHashMap<String, Object> map = params(context);
		// The score goes in as an Integer rather than text; how it is written into the body is
		// left to TalrozoHttpManage.
		map.put("score", score);
		return post(context, "/Index/consume", map);
	}

	static String awardscore(Context context, int score) throws Exception {
		LinkedHashMap<String, Object> map = params(context);
		map.put("score", score);
		return post(context, "/Index/award", map);
	}
}
