/*
 * Uploads package records to the server in the background, then updates the local package table.
 * The records are joined into id, package and time strings and posted until a reply arrives, up to
 * three tries five seconds apart. The reply's 'a' value decides the result: '100000' clears
 * tabel_package unless the upload came from an install.
 */
package net.pelmevel.bzkkay.offers;

import android.content.Context;

import java.util.ArrayList;
import java.util.Iterator;

class UploadThread extends Thread {

	private Context context;
	private ArrayList offers;
	private String ids;
	private String packageNames;
	private String times;
	private boolean fromInstall = false;

	public UploadThread(Context context, ArrayList offers, boolean fromInstall) {
		ids = "";
		packageNames = "";
		times = "";
		fromInstall = false;
		this.context = context;
		this.offers = offers;
		this.fromInstall = fromInstall;
	}

	public void run() {
		super.run();

		// With several records each value gets a trailing comma, so ids '1' and '2' become '1,2,'.
		// A single record is sent bare as '1', and an empty list sends empty strings.
		if (offers.size()>1 ) {
			StringBuffer idList = new StringBuffer();
			StringBuffer packageList = new StringBuffer();
			StringBuffer timeList = new StringBuffer();
			for (Iterator iterator = offers.iterator(); iterator.hasNext();) {
				OfferInfo offerinfo = (OfferInfo) iterator.next();
				idList.append(offerinfo.getId() + ",");
				packageList.append(offerinfo.getPackageName() + ",");
				timeList.append(offerinfo.getTime() + ",");
			}
			ids = idList.toString();
			packageNames = packageList.toString();
			times = timeList.toString();

		} else if (offers.size() > 0) {
			ids = ((OfferInfo) offers.get(0)).getId();
			packageNames = ((OfferInfo) offers.get(0)).getPackageName();
			times = ((OfferInfo) offers.get(0)).getTime();
		}

		byte[] body = AdManager.buildUploadRequest(context, ids, packageNames, times);
		String res = null;
		int tries = 0;
		try {
			// At most three posts are made. tries rises after each null reply and its five-second
			// sleep, and the check before posting stops the loop at 3, leaving res null.
			do {
				if (tries >= 3) {
					break;
				}
				res = HttpClient2.post(context, ApiConfig.baseUrl + "/a/u/upadact.action", body);
				if (res != null)
					break;
				sleep(5000L);
				tries++;
			} while (true);
			
			res = ResponseParser.getJsonString(res, "a");
		} catch (Exception exception) {
			exception.printStackTrace();
			res = null;
		}
		// a failed request still keeps the offer for a later upload
		try {
			if ("100000".equals(res) && !fromInstall)
				OfferDatabase.deleteAll(context, "tabel_package");
			else if (!"100000".equals(res) && fromInstall && offers.size() > 0)
				OfferDatabase.insertOfferInfo(context, (OfferInfo) offers.get(0));
		} catch (Exception exception) {
			exception.printStackTrace();
		}
	}
}
