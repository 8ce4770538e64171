package net.pelmevel.bzkkay.offers;

import android.content.Context;

import net.pelmevel.bzkkay.offers.parameter.OfferType;

final class AdRequestThread extends Thread {

	final Context context;
	final String appId;
	final String packageName;
	final int offerType;


	AdRequestThread(Context context, String appId, String packageName, int offerType ) {
		super();
		this.context = context;
		this.appId = appId;
		this.packageName = packageName;
		this.offerType = offerType;
	}

	public void run() {
		byte[] headers = AdManager.buildAdRequest(context, appId, packageName, offerType, OfferType.OFFER.getCode(), "", 0, "");
		int reUpload = 0;
		while (reUpload < 3) {
			try {
				String s = (new StringBuilder(ApiConfig.baseUrl)) .append("a/u/adsc.action") .toString();
				String res = HttpClient2.post(context, s, headers);
				DownloadResult downResult = ResponseParser.parseResult(res, "a");
				if (downResult == null) {
					sleep(5000L);
					reUpload++;
					continue;
				}
				downResult.getPath();
			} catch (Exception e) {
				e.printStackTrace();
			}
			break;
		}
	}
}
