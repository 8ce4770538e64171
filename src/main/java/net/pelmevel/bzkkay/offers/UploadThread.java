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

		if (offers.size()>1 ) {
			StringBuffer rds = new StringBuffer();
			StringBuffer psnams = new StringBuffer();
			StringBuffer tims = new StringBuffer();
			for (Iterator iterator = offers.iterator(); iterator.hasNext();) {
				OfferInfo offerinfo = (OfferInfo) iterator.next();
				rds.append(offerinfo.getId() + ",");
				psnams.append(offerinfo.getPackageName() + ",");
				tims.append(offerinfo.getTime() + ",");
			}
			ids = rds.toString();
			packageNames = psnams.toString();
			times = tims.toString();

		} else if (offers.size() > 0) {
			ids = ((OfferInfo) offers.get(0)).getId();
			packageNames = ((OfferInfo) offers.get(0)).getPackageName();
			times = ((OfferInfo) offers.get(0)).getTime();
		}

		byte[] reqb = AdManager.buildUploadRequest(context, ids, packageNames, times);
		String res = null;
		int reUpload = 0;
		try {
			do {
				if (reUpload >= 3) {
					break;
				}
				res = HttpClient2.post(context, ApiConfig.baseUrl + "/a/u/upadact.action", reqb);
				if (res != null)
					break;
				sleep(5000L);
				reUpload++;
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
