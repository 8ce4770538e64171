/*
 * Handles the JSON reply of an asynchronous request. A successful reply to the init path stores
 * the returned uid and marks the SDK initialised. Any other reply whose status is not 200 is only
 * logged, and so is text that does not parse as JSON.
 */
package cn.talrozo;

import android.content.Context;

import org.json.JSONObject;

/** 处理异步请求的返回 */
class TalrozoFilterUtil {

	static void filterReceiveHttp(Context context, String url, String result, long targetC) {
		try {
			JSONObject json = new JSONObject(result);
			if (TalrozoHttpRequest.INIT.equals(url) && json.optInt("status") == 200) {
				TalrozoUtil.setUid(context, json.optString("uid"));
				Talrozo.hasInit = true;
			} else if (json.optInt("status") != 200) {
				TalrozoLog.v("Talrozo", url + ": " + json.optString("errormsg"));
			}
		} catch (Exception e) {
			TalrozoLog.v("Talrozo", url + ": " + e.getMessage());
		}
	}
}
