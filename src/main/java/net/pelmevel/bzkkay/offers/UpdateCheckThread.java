/*
 * Runs one update check off the main thread. It posts the request parameters to the update action,
 * decrypts the reply with AdManager.keyCs and splits it into fields. Only a reply with code
 * "100000" and a version code above the installed one becomes a message. That message carries the
 * new version name, the installed version name and the APK address.
 */
package net.pelmevel.bzkkay.offers;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.os.Bundle;
import android.os.Message;

/**
 * Asks the server for a newer version of the host ("a" code, "b" version code, "c" version name,
 * "d" APK address) and hands one to WinadUtil's handler, which offers the update.
 */
class UpdateCheckThread extends Thread {
	final Context context;

	UpdateCheckThread(Context context) {
		this.context = context;
	}

	@Override
	public void run() {
		String reply = HttpClient2.post(context, ApiConfig.baseUrl + "a/r/update.action",
				AdManager.buildRequestParams(context));
		if (reply == null)
			return;
		// fields is null when the decrypted text cannot be split, and that case returns in the
		// check below.
		String[] fields = ResponseParser.parseSixFields(DesUtils.decryptBase64(reply, AdManager.keyCs));
		try {
			PackageInfo info = context.getPackageManager().getPackageInfo(context.getPackageName(), 0);
			// Example: with an installed versionCode of 11, a reply version of 12 sends the
			// message, while 11 or lower returns quietly. A non-numeric version throws and ends in
			// the catch.
			if (fields == null || !"100000".equals(fields[0]) || Integer.parseInt(fields[1]) <= info.versionCode)
				return;
			// what is 0 and obj is the context. The handler reads the Bundle keys set below.
			Message msg = WinadUtil.handler.obtainMessage(0, context);
			Bundle data = new Bundle();
			data.putString("versionName", fields[2]);
			data.putString("oldVersion", info.versionName);
			data.putString("appUrl", fields[3]);
			msg.setData(data);
			msg.sendToTarget();
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
}
