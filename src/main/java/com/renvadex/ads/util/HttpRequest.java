/*
 * Percent-encodes URLs and runs fire-and-forget GET requests. request() opens, reads and
 * disconnects on a new thread, then posts the status code and a success flag to the callback on
 * the main looper. The callback is read only when that post runs, so setting it after request()
 * but before delivery still works.
 */
package com.renvadex.ads.util;

import android.os.Handler;
import android.os.Looper;

import com.renvadex.ads.net.AdsHttpClient;

import java.net.HttpURLConnection;

/** A GET on a worker thread whose outcome is handed to the callback on the main thread. */
public final class HttpRequest {
	private ResponseCallback callback;

	/** Percent-encodes what may not stand in a URL (spaces, non-ASCII), leaving its delimiters. */
	public static String encodeUrl(String url) {
		StringBuilder sb = new StringBuilder();
		try {
			// Percent-encoding works on UTF-8 bytes, so "é" (bytes C3 A9) becomes "%C3%A9" and a
			// space becomes "%20". '%' itself is kept, so an already encoded URL passes through
			// unchanged.
			for (byte b : url.getBytes("UTF-8")) {
				int c = b & 0xff;
				if (c > 32 && c < 127 && "\"<>\\^`{|}".indexOf(c) < 0) sb.append((char) c);
				else sb.append(String.format("%%%02X", c));
			}
		} catch (java.io.UnsupportedEncodingException e) {
			// If the charset is refused, the input is returned unencoded rather than failing.
			return url;
		}
		return sb.toString();
	}

	public void setCallback(ResponseCallback callback) {
		this.callback = callback;
	}

	public void request(final String url) {
		// Bound to the main looper, so request() may be called from any thread.
		final Handler main = new Handler(Looper.getMainLooper());
		new Thread() {
			public void run() {
				int code = 0;
				boolean ok = false;
				HttpURLConnection conn = null;
				try {
					conn = AdsHttpClient.open(url);
					// Code stays 0 if the connection cannot be opened. HttpURLConnection's
					// getInputStream throws for statuses of 400 and above, so such a reply reaches
					// the callback as its code with ok false.
					code = conn.getResponseCode();
					AdsHttpClient.readAll(conn.getInputStream());
					ok = true;
				} catch (Exception e) {
					Logger.error("PGS.ADS", "request error:" + e.getMessage());
				} finally {
					if (conn != null) conn.disconnect();
				}
				// Final copies let the posted Runnable capture the outcome.
				final int c = code;
				final boolean r = ok;
				main.post(new Runnable() {
					public void run() {
						if (callback != null) callback.onResponse(c, r);
					}
				});
			}
		}.start();
	}
}
