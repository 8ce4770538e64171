/*
 * Fetches the function-description text for FeedBackInfo on a background thread. It posts
 * AdManager's request parameters to the description endpoint up to three times, decrypts each
 * non-empty reply with DesUtils.decryptBase64 and AdManager.keyCs, parses the text and keeps the
 * parsed path as the final text. The result is written straight into feedback.helpText, and
 * feedback.handler always receives message 1 afterwards, even on failure, so the UI side reads
 * helpText once that message arrives.
 */
package net.pelmevel.bzkkay.offers;

import android.content.Context;
import android.os.AsyncTask;

import net.pelmevel.bzkkay.offers.drawing.StringChecker;

/**
 * 获取功能说明文字的任务类
 */
class OffersFetchTask extends AsyncTask {
	final FeedBackInfo feedback;
	private Context context;

	public OffersFetchTask(FeedBackInfo feedBackInfo, Context context) {
		super();
		this.feedback = feedBackInfo;
		this.context = context;
	}

	@Override
	protected Object doInBackground(Object... params) {
		try {
			String postData = AdManager.buildRequestParams(context);
			// A failed try sleeps 5 s, the last one included, so three empty replies cost about 15
			// s of waiting.
			for (int i = 0; i < 3; i++) {
				String tmpUrl = ApiConfig.baseUrl
						+ OffersActivity.funcInfoUrl;
				feedback.helpText = HttpClient2.post(
						context, tmpUrl, postData);
				if (StringChecker.isNotEmpty(feedback.helpText)) {
					feedback.helpText = DesUtils.decryptBase64(feedback.helpText,
							AdManager.keyCs);
				}
				if (StringChecker.isNotEmpty(feedback.helpText)) {
					break;
				}
				Thread.sleep(5000);
			}
			// Parsing runs even after three failures; a null result leaves helpText exactly as the
			// last try set it.
			DownloadResult result = ResponseParser
					.parseResult(feedback.helpText, "b");
			if (result != null) {
				feedback.helpText = result.getPath();
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		// Sent outside the try block, so the handler is told to go on whether the request
		// succeeded or not.
		feedback.handler.sendEmptyMessage(1);
		return "";
	}

}
