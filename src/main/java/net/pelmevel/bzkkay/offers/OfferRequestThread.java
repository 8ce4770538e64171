/*
 * Sends one offer action ("d", "s" or "w") to the das endpoint on a background thread and reports
 * the outcome through the optional handler. For "w", it can credit the offer before the server
 * replies. In the reply, "a" is a result code, "b" carries a flag for "d", and "c" carries a
 * tracking URL or a failure text. Messages use what 0 for a credit and what 1 for a failure, which
 * AdapterHandler reads.
 */
package net.pelmevel.bzkkay.offers;

import android.content.Context;
import android.os.Handler;
import android.os.Message;

import net.pelmevel.bzkkay.offers.parameter.OfferType;

final class OfferRequestThread extends Thread {
			final Context context;
			final Handler handler;
			final String offerKey, action, extra;
			final Offer offer;

			OfferRequestThread(Context context, String offerKey,
					String action, String extra, Handler handler,
					Offer offer) {
				this.context = context;
				this.offerKey = offerKey;
				this.action = action;
				this.extra = extra;
				this.handler = handler;
				this.offer = offer;
			}

			@Override
			public void run() {
				// The request body is built once and reused for every attempt.
				byte[] postData = AdManager.channel(context, offerKey,
						action, extra,
						"" + OfferType.OFFER.getCode());
				try {
					// The two-second wait for "s" and "w" happens before anything is sent.
					if ("s".equals(action) || "w".equals(action)) {
						sleep(2000);
					}

					boolean signedIn = false;
					// For "w" with a network and a handler, the credit message goes out at once.
					// signedIn then stops the later success branch from inserting the sign-in
					// record again or sending a second credit.
					if (OfferUtils.isNetworkAvailable(context) && "w".equals(action)
							&& handler != null) {
						int credits = offer.getScoreAmount();
						if (credits > 0) {
							OfferDatabase.insertSignIn(context, offer);
						}
						Message msg = Message.obtain();
						msg.obj = offer;
						msg.what = 0;
						handler.sendMessage(msg);
						signedIn = true;
					}

					for (int i = 0; i < 3; i++) {
						String url = ApiConfig.baseUrl + "a/u/das.action";
						String retString = HttpClient2.post(context, url,
								postData);
						DownloadResult dr = ResponseParser.parseResult(
								retString, "a");
						// An unparseable reply is retried without waiting, up to three attempts in
						// all.
						if (dr == null)
							continue;

						String resultCode = dr.getPath();
						if ("d".equals(action)) {
							DownloadResult r = ResponseParser.parseResult(
									retString, "b");
							// A "1" in field "b" turns AdTaskLauncher.enabled on; any other value
							// turns it off.
							AdTaskLauncher.enabled = "1".equals(r.getPath());
							break;
						} else if ("s".equals(action)) {
							System.out.println(action + ": " + resultCode);
							break;
						} else {
							System.out.println(action + ": " + resultCode);

							// A result code of "100000" is the success case, which stores the
							// tracking URL from field "c" on the offer.
							if ("100000".equals(resultCode)) {
								if (handler != null) {
									int credits = offer.getScoreAmount();
									if (credits > 0 && !signedIn) {
										OfferDatabase.insertSignIn(context,
												offer);
									}
									DownloadResult r = ResponseParser
											.parseResult(retString, "c");
									offer.setTrackingUrl(r.getPath());
									Message msg1 = Message.obtain();
									msg1.obj = offer;
									msg1.what = 0;
									if (!signedIn)
										handler.sendMessage(msg1);
								}
							} else {
								DownloadResult msgResult = ResponseParser
										.parseResult(retString, "c");
								if (msgResult == null)
									break;

								String failureMsg = msgResult.getPath();
								System.out.println(action + ": " + action
										+ failureMsg);
								Message msg1 = Message.obtain();
								msg1.obj = failureMsg;
								try {
									// arg1 carries the numeric result code when it parses;
									// otherwise it is left unset.
									msg1.arg1 = Integer.parseInt(resultCode);
								} catch (Exception ex) {
								}
								msg1.what = 1;
								if (handler != null)
									handler.sendMessage(msg1);
							}
							break;
						}
					}

					// The final five-second sleep runs after any reply. An exception anywhere ends
					// the run, leaving only a printed stack trace.
					sleep(5000);
				} catch (Exception e) {
					e.printStackTrace();
					return;
				}
			}
		}
