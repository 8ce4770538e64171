/*
 * Rewrites a request URL to go through a fixed proxy when the active mobile connection uses one of
 * three APN names. It returns the rewritten URL together with the original host.
 */
package net.pelmevel.bzkkay.offers;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

class HostResolver {
	
	public static String[] getProxy(Context context, String baseUrl) {
		String proxy = null;
		try {
			NetworkInfo network = ((ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE)).getActiveNetworkInfo();
			// Wi-Fi, any other APN and any exception all end with null. For example, having no
			// active network or no extra info gives a NullPointerException, which the catch
			// swallows.
			if (!"wifi".equals(network.getTypeName().toLowerCase())) {
				String apn = network.getExtraInfo().toLowerCase();
				if ("cmwap".equalsIgnoreCase(apn) || "uniwap".equalsIgnoreCase(apn)) {
					proxy = "10.0.0.172:80";
					return buildProxyUrl(baseUrl, proxy);
				}
				
				if("ctwap".equalsIgnoreCase(apn)) {
					proxy = "10.0.0.200:80";
					return buildProxyUrl(baseUrl, proxy);
				}
			}
		} catch (Exception e) {
		}
		return null;
	}
	
	public static String[] buildProxyUrl(String url, String proxy) {
		int colon = url.indexOf("//") + 2;
		int slash = url.indexOf('/', colon);
		if (slash != -1) {
			String newUrl = url.substring(0, colon) + proxy + url.substring(slash);
			return new String[] { newUrl, url.substring(colon, slash) };
		}
		return null;
	}
	
}
