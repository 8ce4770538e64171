/*
 * Reports one action on an offer to the server on a background thread. The request body is built
 * once, then posted and its reply parsed, with up to three attempts spaced five seconds apart.
 */
package net.pelmevel.bzkkay.offers;

import android.content.Context;

import net.pelmevel.bzkkay.offers.parameter.OfferType;

final class AdRequestThread extends Thread {

	final Context context;
	final String offerId;
	final String offerKey;
	final int action;


	AdRequestThread(Context context, String offerId, String offerKey, int action ) {
		super();
		this.context = context;
		this.offerId = offerId;
		this.offerKey = offerKey;
		this.action = action;
	}

	public void run() {
		byte[] headers = AdManager.buildAdRequest(context, offerId, offerKey, action, OfferType.OFFER.getCode(), "", 0, "");
		int reUpload = 0;
		// Only a null parse result leads to another attempt. A non-null result reaches the break,
		// and an exception is printed and then also reaches the break, so it is not retried.
		while (reUpload < 3) {
			try {
				String s = ApiConfig.baseUrl + "a/u/adsc.action";
				String res = HttpClient2.post(context, s, headers);
				DownloadResult downResult = ResponseParser.parseResult(res, "a");
				if (downResult == null) {
					sleep(5000L);
					reUpload++;
					continue;
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
			break;
		}
	}
}
