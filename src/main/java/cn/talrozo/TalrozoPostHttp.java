/*
 * Posts a form-encoded body to the URL given at construction and returns the reply decoded as
 * UTF-8. Each post opens a new connection with 15-second connect and read timeouts. The connection
 * is always disconnected, even when writing or reading throws.
 */
package cn.talrozo;

import android.content.Context;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;

class TalrozoPostHttp {

	private String url;

	TalrozoPostHttp(Context context, String url, long targetC) {
		this.url = url;
	}

	String post(String body) throws Exception {
		HttpURLConnection conn = (HttpURLConnection) new URL(url).openConnection();
		try {
			conn.setConnectTimeout(15000);
			conn.setReadTimeout(15000);
			conn.setDoOutput(true);
			conn.setRequestProperty("Content-Type", "application/x-www-form-urlencoded");
			OutputStream out = conn.getOutputStream();
			out.write(body.getBytes("UTF-8"));
			out.close();
			// HttpURLConnection's getInputStream throws for an error status such as 404, so only
			// successful replies are returned and the exception goes to the caller.
			InputStream in = conn.getInputStream();
			ByteArrayOutputStream result = new ByteArrayOutputStream();
			byte[] buf = new byte[4096];
			// read returns -1 at end of stream, which ends the loop.
			for (int n; (n = in.read(buf)) > 0;) {
				result.write(buf, 0, n);
			}
			return result.toString("UTF-8");
		} finally {
			conn.disconnect();
		}
	}
}
