/*
 * Sends signed form posts to the API. synRequest URL-encodes parameters in insertion order and
 * prefixes a SHA-1 verifier computed over the unencoded string plus a fixed key, then posts
 * through TalrozoPostHttp. asynRequest does the same work on a shared three-thread pool and hands
 * non-empty replies to TalrozoFilterUtil, tagged with a per-call number. A lazily created
 * singleton holds the pool and the counter.
 */
package cn.talrozo;

import android.content.Context;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.concurrent.Executors;
import java.util.concurrent.ThreadPoolExecutor;

public class TalrozoHttpManage {

	protected static final String base_url = "http://www.adwall.example/api.php";
	protected static final String code = "YOUR_SIGN_SECRET";

	/**
	 * Incremented on the caller's thread. Its value becomes the id that asynRequest returns and
	 * passes along with the reply.
	 */
	protected long httpCount = 0;

	// Sets the initial threadpool size to 3
	private final int DEFAULT_THREAD_POOL_SIZE = 3;

	private ThreadPoolExecutor executor;

	public TalrozoHttpManage() {

		executor = (ThreadPoolExecutor) Executors
				.newFixedThreadPool(DEFAULT_THREAD_POOL_SIZE);
	}

	private static TalrozoHttpManage core;

	/**
	 * The context argument is not used; the first call creates the single shared instance.
	 */
	protected static TalrozoHttpManage getInstance(Context context) {

		if (core == null) {
			core = new TalrozoHttpManage();
		}
		return core;
	}

	protected String synRequest(Context context, String url,
			LinkedHashMap<String, Object> params, long targetC) throws Exception {

		TalrozoPostHttp http = null;

		// The url argument is appended to base_url, followed by "?".
		String requestUrl = base_url + url + "?";

		http = new TalrozoPostHttp(context, requestUrl, targetC);

		StringBuilder postParams = new StringBuilder();
		StringBuilder allParams = new StringBuilder();
		int i = 0;
		// For {a=1, b="x y"}, the body is "verifier=<SHA1 of 'a=1&b=x y' plus code>&a=1&b=x+y".
		// The hash is taken over the raw values, while the posted values are encoded.
		for (Map.Entry<String, Object> param : params.entrySet()) {
			// A null value becomes the text "null" in both strings.
			String value = "" + param.getValue();
			if (i == 0) {
				try {
					postParams.append(param.getKey()
							+ "="
							+ URLEncoder.encode(value,
									"UTF-8"));
				} catch (UnsupportedEncodingException e) {
					postParams.append(param.getKey() + "="
							+ URLEncoder.encode(value));
				}
				allParams.append(param.getKey() + "=" + value);
			} else {
				try {
					postParams.append("&"
							+ param.getKey()
							+ "="
							+ URLEncoder.encode(value,
									"UTF-8"));
				} catch (UnsupportedEncodingException e) {
					postParams.append("&" + param.getKey() + "="
							+ URLEncoder.encode(value));
				}
				allParams.append("&" + param.getKey() + "=" + value);
			}
			i++;
		}

		// Empties the caller's map, so it cannot be reused for another request.
		params.clear();

		String signStr = getSigniture(allParams.toString());

		return http.post(signStr + "&" + postParams.toString());

	}

	protected long asynRequest(final Context context, final String url,
			final LinkedHashMap<String, Object> params) {

		httpCount++;
		final long targetC = httpCount;

		executor.execute(new Runnable() {
			@Override
			public void run() {
				try {
					String result = synRequest(context, url, params, targetC);
					if (result != null && result.length() > 0) {
						TalrozoFilterUtil.filterReceiveHttp(context, url,
								result, targetC);
					}
				} catch (Exception e) {

					e.printStackTrace();
				}

			}
		});

		return targetC;

	}

	/**
	 * The result already includes the "verifier=" key, so callers append it directly as a query or
	 * body parameter.
	 */
	protected String getSigniture(String string) {
		String result = "verifier="
				+ TalrozoCryptoUtil.SHA1(string + TalrozoHttpManage.code);
		return result;
	}

}
