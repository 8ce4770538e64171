/*
 * Sends the offer wall's HTTP requests. fetch does the work and returns raw bytes, and the post
 * overloads only convert text to and from UTF-8. save writes downloaded bytes to a file.
 */
package net.pelmevel.bzkkay.offers;

import android.content.Context;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;

/**
 * HTTP for the offer wall, through the carrier's wap proxy where there is one (HostResolver).
 * Each call makes one try and answers null on failure; the callers retry.
 */
class HttpClient2 {
	private static final int TIMEOUT = 30000;

	static String post(Context context, String url, byte[] body) {
		try {
			byte[] reply = fetch(context, url, body);
			return reply == null ? null : new String(reply, "UTF-8");
		} catch (IOException e) {
			return null;
		}
	}

	static String post(Context context, String url, String body) {
		try {
			// An unsupported charset would throw an IOException subclass, which gives null here.
			return post(context, url, body.getBytes("UTF-8"));
		} catch (IOException e) {
			return null;
		}
	}

	/** GETs url, or POSTs body to it when body is not null. */
	static byte[] fetch(Context context, String url, byte[] body) {
		HttpURLConnection conn = null;
		try {
			String[] proxy = HostResolver.getProxy(context, url);
			// When a proxy is returned, its first element is the URL connected to and its second
			// is sent as X-Online-Host.
			conn = (HttpURLConnection) new URL(proxy != null ? proxy[0] : url).openConnection();
			if (proxy != null)
				conn.setRequestProperty("X-Online-Host", proxy[1]);
			conn.setConnectTimeout(TIMEOUT);
			conn.setReadTimeout(TIMEOUT);
			// Only a body makes this a POST; without one the default GET is used.
			if (body != null) {
				conn.setDoOutput(true);
				conn.setRequestMethod("POST");
				OutputStream out = conn.getOutputStream();
				out.write(body);
				out.close();
			}
			// getInputStream throws for an error status, so such replies also end in null.
			InputStream in = conn.getInputStream();
			ByteArrayOutputStream data = new ByteArrayOutputStream();
			byte[] buf = new byte[4096];
			for (int n; (n = in.read(buf)) != -1;)
				data.write(buf, 0, n);
			in.close();
			return data.toByteArray();
		} catch (IOException e) {
			e.printStackTrace();
			return null;
		} finally {
			if (conn != null)
				conn.disconnect();
		}
	}

	static boolean save(byte[] data, File file, boolean append) {
		// The result of mkdirs is not checked; a directory that cannot be created shows up as an
		// IOException on open.
		file.getParentFile().mkdirs();
		try {
			// With append false an existing file is overwritten.
			FileOutputStream out = new FileOutputStream(file, append);
			out.write(data);
			out.close();
			return true;
		} catch (IOException e) {
			e.printStackTrace();
			return false;
		}
	}
}
