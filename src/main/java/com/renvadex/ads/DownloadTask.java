/*
 * Runs one apk download on a worker thread and then hands the file to the system installer.
 * doInBackground streams the url to fileName in the download folder and publishes whole percents
 * when the size is known. Each percent rebuilds one ongoing notification keyed by the url's
 * hashCode. onPostExecute clears that notification and either shows a failure toast or calls
 * install. install broadcasts the verifiers and ids to this package and then opens the installer.
 * A task can be executed only once.
 */
package com.renvadex.ads;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Environment;
import android.widget.Toast;

import com.renvadex.ads.net.AdsHttpClient;
import com.renvadex.ads.util.Logger;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;

/**
 * Downloads an offer's APK to <SD>/download/ with a progress notification, then installs it and
 * asks AdsService to watch for its first run.
 */
final class DownloadTask extends AsyncTask<String, Integer, String> {
	private final Context context;
	/**
	 * Only url, appName and fileName drive the download; the other strings pass through unchanged
	 * into the WatchInstall broadcast.
	 */
	private final String url, appId, adAppId, appName, fileName, installVerifier, activityVerifier,
			installRequestId, secretKey, deviceId, userId;
	private final NotificationManager notifications;
	/**
	 * The url's hashCode, so one url always maps to the same notification and the same
	 * PendingIntent request code.
	 */
	private final int noticeId;

	DownloadTask(Context context, String url, String appId, String adAppId, String appName, String fileName,
			String installVerifier, String activityVerifier, String installRequestId, String secretKey,
			String deviceId, String userId) {
		this.context = context;
		this.url = url;
		this.appId = appId;
		this.adAppId = adAppId;
		this.appName = appName;
		this.fileName = fileName;
		this.installVerifier = installVerifier;
		this.activityVerifier = activityVerifier;
		this.installRequestId = installRequestId;
		this.secretKey = secretKey;
		this.deviceId = deviceId;
		this.userId = userId;
		notifications = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
		noticeId = url.hashCode();
	}

	@Override
	protected String doInBackground(String... params) {
		// The params are ignored; everything comes from the fields.
		File file = new File(Environment.getExternalStorageDirectory().getPath() + "/download/" + fileName);
		HttpURLConnection conn = null;
		try {
			// Creates the download folder if needed; mkdirs returns false without throwing when
			// the folder already exists.
			file.getParentFile().mkdirs();
			conn = AdsHttpClient.open(url);
			// -1 when the server sends no length, and then no progress is published.
			long total = conn.getContentLengthLong();
			InputStream in = conn.getInputStream();
			OutputStream out = new FileOutputStream(file);
			byte[] buf = new byte[8192];
			long done = 0;
			int percent = -1;
			// Checking isCancelled before each read lets cancel stop the loop between chunks.
			for (int n; !isCancelled() && (n = in.read(buf)) > 0; ) {
				out.write(buf, 0, n);
				done += n;
				// Progress is published only when the whole percent changes. A 10,000,000-byte
				// file read in 8192-byte chunks posts about 101 updates instead of over 1,200. At
				// 4,100,000 bytes done, 410,000,000 / 10,000,000 gives 41. The product is a long,
				// so it does not overflow.
				if (total > 0 && done * 100 / total != percent) publishProgress(percent = (int) (done * 100 / total));
			}
			out.close();
			in.close();
			// A cancelled run falls through, deletes the partial file and returns null.
			if (!isCancelled()) return file.getPath();
		} catch (Exception e) {
			Logger.error("PGS.ADS", "download error:" + e.getMessage());
		} finally {
			if (conn != null) conn.disconnect();
		}
		// Reached after an error or a cancel; it removes any partial file.
		file.delete();
		return null;
	}

	@Override
	protected void onProgressUpdate(Integer... percent) {
		// Tapping the notification opens the offer wall with the extra intent set to 1.
		Intent intent = new Intent(context, AdsOffersWebView.class);
		intent.putExtra("intent", 1);
		intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		// FLAG_UPDATE_CURRENT reuses and refreshes the PendingIntent for this noticeId.
		// FLAG_IMMUTABLE keeps its intent from being changed by whoever fires it.
		Notification notice = new Notification.Builder(context).setSmallIcon(android.R.drawable.stat_sys_download)
				.setContentTitle(appName).setProgress(100, percent[0], false).setOngoing(true)
				.setContentIntent(PendingIntent.getActivity(context, noticeId, intent,
						PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE))
				.build();
		// The same id is used every time, so the one notification is updated in place.
		notifications.notify(noticeId, notice);
	}

	@Override
	protected void onPostExecute(String path) {
		// Cancelled first, so the progress notification goes away whichever way the download
		// ended.
		notifications.cancel(noticeId);
		if (path == null) {
			Toast.makeText(context, "下载失败，请重试。", Toast.LENGTH_SHORT).show();
		} else {
			install(path);
		}
	}

	@Override
	protected void onCancelled() {
		// AsyncTask does not call onPostExecute after a cancel, so the notification is removed
		// here instead.
		notifications.cancel(noticeId);
	}

	final void cancel() {
		// Passing true also interrupts the worker thread, besides setting the cancelled flag.
		cancel(true);
	}

	/** Opens the installer and has AdsService watch the package until its activity runs. */
	final void install(String path) {
		Intent watch = new Intent("com.renvadex.ads.WatchInstall");
		// setPackage delivers the broadcast only inside this app. It is sent before the installer
		// opens, so the receiver has the ids before the install can finish.
		watch.setPackage(context.getPackageName());
		watch.putExtra("install_verifier", installVerifier);
		watch.putExtra("activity_verifier", activityVerifier);
		watch.putExtra("install_request_id", installRequestId);
		watch.putExtra("secret_key", secretKey);
		watch.putExtra("device_id", deviceId);
		watch.putExtra("app_id", appId);
		watch.putExtra("ad_app_id", adAppId);
		watch.putExtra("USER_ID", userId);
		context.sendBroadcast(watch);
		Intent intent = new Intent(Intent.ACTION_VIEW);
		// The installer gets a file uri for the downloaded path.
		intent.setDataAndType(Uri.fromFile(new File(path)), "application/vnd.android.package-archive");
		intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		context.startActivity(intent);
	}
}
