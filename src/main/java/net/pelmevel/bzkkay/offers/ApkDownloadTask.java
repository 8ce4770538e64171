/*
 * Runs one APK download with the offer id tracked in downloadStates. onPreExecute marks the id as
 * downloading, doInBackground fetches the file and saves it under winads/apk, and onPostExecute
 * clears the flag and either reports the file to the listener or posts a retry notification.
 */
package net.pelmevel.bzkkay.offers;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Environment;

import java.io.File;
import java.util.Hashtable;
import java.util.Map;

/**
 * Downloads an APK to the storage card. A failed download leaves a notification whose tap sends
 * the re-download broadcast that AutoOpenReceiver handles.
 */
class ApkDownloadTask extends AsyncTask<String, Integer, File> {
	/** Offer id to "downloading now"; an id is tracked from its first download on. */
	static final Map<String, Boolean> downloadStates = new Hashtable<String, Boolean>();
	/**
	 * The application context keeps a task that outlives its screen from holding an activity.
	 */
	final Context context;
	final String id, url, appName;
	private DownloadListener listener;

	ApkDownloadTask(Context context, String id, String url, String appName) {
		this.context = context.getApplicationContext();
		this.id = id;
		this.url = url;
		this.appName = appName;
	}

	static boolean isTracked(String id) {
		return downloadStates.containsKey(id);
	}

	static File fileFor(String fileName) {
		return new File(Environment.getExternalStorageDirectory(), "winads/apk/" + fileName);
	}

	void setCallback(DownloadListener listener) {
		this.listener = listener;
	}

	@Override
	protected void onPreExecute() {
		// Set before the background work so isTracked is true for the whole download.
		downloadStates.put(id, true);
	}

	@Override
	protected File doInBackground(String... urls) {
		byte[] data = HttpClient2.fetch(context, urls[0], null);
		// The file is named after the URL's last segment: ".../x/b.apk" is saved as
		// winads/apk/b.apk.
		File file = fileFor(urls[0].substring(urls[0].lastIndexOf('/') + 1));
		// Null when either the fetch or the save fails; onPostExecute treats that as a failure.
		return data != null && HttpClient2.save(data, file, false) ? file : null;
	}

	@Override
	protected void onPostExecute(File file) {
		// Cleared on success and failure alike, and the id stays tracked.
		downloadStates.put(id, false);
		if (file == null) {
			notifyFailure();
			if (listener != null)
				listener.downLoadFalse();
			return;
		}
		DownloadResult result = new DownloadResult();
		result.setName(id);
		result.setPath(file.getAbsolutePath());
		if (listener != null)
			listener.downLoadCompleted(id, result);
	}

	private void notifyFailure() {
		// setPackage keeps the retry broadcast inside this app.
		Intent retry = new Intent("android.intent.action.offers.REDOWNLOAD").setPackage(context.getPackageName())
				.putExtra("pkName", context.getPackageName()).putExtra("Ad_id", id).putExtra("url", url)
				.putExtra("appName", appName);
		// The id's hash serves as both request code and notification id, so each offer has one
		// notification; FLAG_UPDATE_CURRENT refreshes the extras on a repeated failure.
		PendingIntent tap = PendingIntent.getBroadcast(context, id.hashCode(), retry,
				PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE);
		Notification n = new Notification.Builder(context).setSmallIcon(android.R.drawable.stat_notify_error)
				.setContentTitle(appName).setContentText("下载失败，点击重新下载").setContentIntent(tap)
				.setAutoCancel(true).build();
		((NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE)).notify(id.hashCode(), n);
	}
}
