/*
 * Opens HTTP connections with 30-second timeouts for the whole SDK and offers two uses. One is a
 * blocking GET that returns the body text. The other is a size probe that runs on a new thread and
 * reports through the ProgressCallback set beforehand. Both always disconnect and turn errors into
 * a logged null or 0 instead of throwing.
 */
package com.renvadex.ads.net;

import com.renvadex.ads.util.Logger;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;

/** The SDK's HTTP client: GET requests to the ad network, and the download size probe. */
public class AdsHttpClient {
	private ProgressCallback progressCallback;

	/**
	 * Only configures the connection; nothing is sent until the caller asks for a status or a
	 * stream.
	 */
	public static HttpURLConnection open(String url) throws java.io.IOException {
		HttpURLConnection conn = (HttpURLConnection) new URL(url).openConnection();
		conn.setConnectTimeout(30000);
		conn.setReadTimeout(30000);
		return conn;
	}

	public static byte[] readAll(InputStream in) throws java.io.IOException {
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		byte[] buf = new byte[4096];
		// Stops at -1, the end of the stream. The stream is closed here, so callers need not close
		// it.
		for (int n; (n = in.read(buf)) > 0; ) out.write(buf, 0, n);
		in.close();
		return out.toByteArray();
	}

	/** GETs baseUrl + params; the body, or null on any failure. */
	public String request(String baseUrl, String params) {
		HttpURLConnection conn = null;
		try {
			// The two parts are joined as they are, so params must carry its own ? or &.
			conn = open(baseUrl + params);
			// Any status other than 200 gives null without reading the body.
			if (conn.getResponseCode() != HttpURLConnection.HTTP_OK) return null;
			return new String(readAll(conn.getInputStream()), "UTF-8");
		} catch (Exception e) {
			Logger.error("PGS.ADS", "request error:" + e.getMessage());
			return null;
		} finally {
			if (conn != null) conn.disconnect();
		}
	}

	public void setProgressCallback(ProgressCallback progressCallback) {
		this.progressCallback = progressCallback;
	}

	/** Reports the size of the file at url on a new thread; 0 when it can't be had. */
	public void probeSize(final String url) {
		new Thread() {
			public void run() {
				long size = 0;
				HttpURLConnection conn = null;
				try {
					conn = open(url);
					// An unknown length of -1 becomes 0, so a missing size reads the same as a bad
					// URL.
					if (conn.getResponseCode() == HttpURLConnection.HTTP_OK) size = Math.max(conn.getContentLengthLong(), 0);
				} catch (Exception e) {
					Logger.error("PGS.ADS", "download probe error:" + e.getMessage());
				} finally {
					if (conn != null) conn.disconnect();
				}
				// Called on the probe thread, not the caller's, and it is called even when the
				// probe fails.
				if (progressCallback != null) progressCallback.onProgress(size);
			}
		}.start();
	}
}
