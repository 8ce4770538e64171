/*
 * Fetches a URL with a plain GET and returns the body decoded as UTF-8.
 */
package com.valneno.sdkoffer;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;

class UrlConnector {

	// GET baseUrl + params; the body, or null when the request fails
	static String connectToURL(String baseUrl, String params) {
		HttpURLConnection conn = null;
		try {
			conn = (HttpURLConnection) new URL(baseUrl + params).openConnection();
			// Both timeouts are 15 seconds, so a stalled server ends in null instead of hanging.
			conn.setConnectTimeout(15000);
			conn.setReadTimeout(15000);
			// Any status other than 200 is logged and gives null.
			if (conn.getResponseCode() != HttpURLConnection.HTTP_OK) {
				SdkLog.e("UrlConnector", "HTTP " + conn.getResponseCode() + " for " + baseUrl);
				return null;
			}
			InputStream in = conn.getInputStream();
			ByteArrayOutputStream out = new ByteArrayOutputStream();
			byte[] buf = new byte[4096];
			// Stops on a read of 0 or -1.
			for (int n; (n = in.read(buf)) > 0;) {
				out.write(buf, 0, n);
			}
			return out.toString("UTF-8");
		} catch (Exception e) {
			SdkLog.e("UrlConnector", "connect failed: " + e);
			return null;
		} finally {
			if (conn != null) {
				// Runs on every path, including the early null returns.
				conn.disconnect();
			}
		}
	}
}
