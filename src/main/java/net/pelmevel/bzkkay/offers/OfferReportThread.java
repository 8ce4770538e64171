/*
 * Posts the given ids and keys as an offer report to the adsc action. It retries up to three
 * times, with a five-second pause, while the reply has no readable "a" field.
 */
package net.pelmevel.bzkkay.offers;

import android.content.Context;

import net.pelmevel.bzkkay.offers.parameter.OfferType;

final class OfferReportThread extends Thread {
			final Context context;
			final StringBuffer ids, keys;

			OfferReportThread(Context context, StringBuffer ids,
					StringBuffer keys) {
				this.context = context;
				this.ids = ids;
				this.keys = keys;
			}

			@Override
			public void run() {

				String url = ApiConfig.baseUrl + "a/u/adsc.action";

				byte[] postData = AdManager.buildAdRequest(context,
						ids.toString(), keys.toString(), 0, OfferType.OFFER.getCode(), "", 0, "");

				// Any exception ends the loop at once, so only unparseable replies are retried.
				// The content of the reply is not used.
				for (int i = 0; i < 3; i++) {
					try {
						String retString = HttpClient2.post(context, url,
								postData);
						DownloadResult dr = ResponseParser.parseResult(
								retString, "a");
						if (dr == null) {
							Thread.sleep(5000);
							continue;
						}

						break;

					} catch (Exception e) {
						e.printStackTrace();
						break;
					}
				}
			}
		}
