/*
 * Static helpers that read server JSON replies: single fields by key, fixed sets of one-letter
 * fields, and the offer list. On empty or malformed input they return null, an empty list or a
 * default instead of throwing.
 */
package net.pelmevel.bzkkay.offers;

import android.content.Context;

import java.util.ArrayList;

import net.pelmevel.bzkkay.offers.drawing.StringChecker;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

class ResponseParser {
	
	/**
	 * Returns the string under key. It returns null when the input is empty, is not a JSON object
	 * or lacks the key, or when the value is exactly "error", which is also printed.
	 */
	public static String getJsonString(String jsonString, String key) {
		String value = null;
		try {
			if (jsonString == null || jsonString.length() == 0)
				return null;
			JSONObject jsonObj = new JSONObject(jsonString.toString());
			value = jsonObj.getString(key);
			if("error".equals(value)) {
				System.out.println(jsonString.toString());
				value = null;
			}
		} catch (JSONException ex) {

		}
		return value;
	}
	
	/**
	 * Builds offers from the array under key, parsing each element again for every field, which is
	 * up to seventeen parses per offer. Elements whose field "b" is "2" are skipped.
	 */
	public static ArrayList parseOfferList(String jsonString, String key, Context context) {
		ArrayList arrayList = new ArrayList();
		JSONObject jsonObject = ResponseParser.parseJsonObject(jsonString);
		if (jsonObject == null)
			return arrayList;
		String installedPackages = OfferUtils.getInstalledPackages(context);
		try {
			JSONArray jsonArray = jsonObject.getJSONArray(key);
			for (int i = 0; i < jsonArray.length(); i++) {
				Offer offer = new Offer();
				String expire = ResponseParser.getJsonString(jsonArray.getString(i), "b");
				if("2".equals(expire)) continue;
				offer.setOfferKey(ResponseParser.getJsonString(jsonArray.getString(i), "a"));
				offer.setName(ResponseParser.getJsonString(jsonArray.getString(i), "c"));
				offer.setSummary(ResponseParser.getJsonString(jsonArray.getString(i), "d"));
				offer.setIconUrl(ResponseParser.getJsonString(jsonArray.getString(i), "e"));
				offer.setApkUrl(ResponseParser.getJsonString(jsonArray.getString(i), "h"));
				offer.setOfferId(ResponseParser.getJsonString(jsonArray.getString(i), "i"));
				offer.setReward(ResponseParser.getJsonString(jsonArray.getString(i), "j"));
				offer.setPrice(ResponseParser.getJsonString(jsonArray.getString(i), "l"));
				offer.setPackageName(ResponseParser.getJsonString(jsonArray.getString(i), "m"));
				offer.setSeconds(ResponseParser.getJsonString(jsonArray.getString(i), "n"));
				
				// These fields are optional. An exception, such as a missing or non-numeric "s"
				// for the score amount, skips the remaining setters in this block, but the offer
				// is still added.
				try {
					offer.setDescription(ResponseParser.getJsonString(jsonArray.getString(i), "o"));
					offer.setDownloadUrl(ResponseParser.getJsonString(jsonArray.getString(i), "p"));
					offer.setAppName(ResponseParser.getJsonString(jsonArray.getString(i), "q"));
					offer.setSignScore(ResponseParser.getJsonString(jsonArray.getString(i), "r"));
					offer.setScoreAmount(Integer.parseInt(ResponseParser.getJsonString(jsonArray.getString(i), "s")));
					offer.setDetail(ResponseParser.getJsonString(jsonArray.getString(i), "t"));
				} catch(Exception ex) {
				}
				
				// The installed-package test is a substring search in the single string returned
				// by getInstalledPackages.
				if(!StringChecker.isValid(offer.getPackageName()) && installedPackages.indexOf(offer.getPackageName()) != -1) continue;
				
				arrayList.add(offer);
			}
			return arrayList;

		} catch (JSONException ex) {
			ex.printStackTrace();
		}
		return arrayList;
	}
	
	public static JSONObject parseJsonObject(String jsonString) {
		try {
			if (jsonString == null || jsonString.length() == 0)
				return null;
			return new JSONObject(jsonString.toString());
		} catch (JSONException ex) {
			ex.printStackTrace();
		}
		return null;
	}
	
	/**
	 * Wraps the string under key as a DownloadResult path. It returns null for empty input, bad
	 * JSON or a missing key.
	 */
	public static DownloadResult parseResult(String jsonString, String key) {
		try {
			if (jsonString == null || jsonString.length() == 0)
				return null;
			
			DownloadResult res = new DownloadResult();
			JSONObject jsonObject = new JSONObject(jsonString.toString());

			String value = jsonObject.getString(key);
			res.setPath(value);
			return res;
		} catch (JSONException ex) {
			ex.printStackTrace();
		}
		return null;
	}
	
	/**
	 * Returns fields "a" and "b" as a two-element array, or null if either one is missing.
	 */
	public static String[] parseKeyPair(String jsonString) {
		try {
			if (jsonString == null || jsonString.length() == 0)
				return null;

			String[] keyPair = new String[2];
			JSONObject jsonObject = new JSONObject(jsonString.toString());
			
			keyPair[0] = jsonObject.getString("a");
			keyPair[1] = jsonObject.getString("b");
			
			return keyPair;
		} catch (JSONException ex) {
			ex.printStackTrace();
		}
		return null;
	}
	
	/**
	 * Unlike the other helpers, a failure after the array is created returns a partly filled array
	 * instead of null; for example, a missing "d" leaves values[3] to values[5] null.
	 */
	public static String[] parseSixFields(String jsonString) {
		String[] values = null;
		try {
			if (jsonString == null || jsonString.length() == 0)
				return null;

			values = new String[6];
			JSONObject jsonObject = new JSONObject(jsonString.toString());
			
			values[0] = jsonObject.getString("a");
			values[1] = jsonObject.getString("b");
			values[2] = jsonObject.getString("c");
			values[3] = jsonObject.getString("d");
			values[4] = jsonObject.getString("e");
			values[5] = jsonObject.getString("f");
		} catch (JSONException ex) {
		}
		return values;
	}
	
	/**
	 * Defaults to "0" for empty input or bad JSON. It also keeps "0" when the key is missing,
	 * because the assignment never completes.
	 */
	public static String getJsonStringOrDefault(String jsonString, String key) {
		String value = "0";
		try {
			if (jsonString == null || jsonString.length() == 0)
				return value;
			JSONObject jsonObj = new JSONObject(jsonString.toString());
			value = jsonObj.getString(key);
		} catch (JSONException ex) {
			ex.printStackTrace();
		}
		return value;
	}
}
