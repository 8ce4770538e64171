/*
 * Backs the offer wall page. Plain GETs with 15-second timeouts serve both raw requests and API
 * calls; for API calls, withKey appends the ShowOffer key. The offer list is fetched once and
 * cached until clearOffers or reset runs, and the downloading set allows one download per offer id
 * at a time. Methods that touch the UI cast the context to Activity and post to its UI thread, so
 * the manager must be built with an Activity. pageLoaded is static and shared by every instance.
 */
package com.norletia.jfq.core;

import android.app.Activity;
import android.app.ActivityManager;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.widget.Toast;

import com.norletia.jfq.ShowOffer;
import com.norletia.jfq.config.ConfigManager;
import com.norletia.jfq.util.Logger;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import org.json.JSONArray;

/** 网页通过 JFQ 调用的功能：请求、下载、安装检查和打开应用 */
public class OfferManager {
	/**
	 * Set by reportStatus and cleared whenever any OfferManager is constructed.
	 */
	public static boolean pageLoaded = false;

	private Context context;
	private ShowOffer showOffer;
	/**
	 * The cached offer list body. Null or empty means the next getOfferList fetches again.
	 */
	private String offers;
	/**
	 * Offer ids with a download in flight. Every access synchronizes on the set itself, because
	 * the download threads remove ids from it.
	 */
	private final Set<String> downloading = new HashSet<String>();

	public OfferManager(Context context, ShowOffer showOffer) {
		this.context = context;
		this.showOffer = showOffer;
		pageLoaded = false;
	}

	// GET; the body, or "" when the request fails
	public static String get(String url) {
		try {
			// Bytes that are not valid UTF-8 still decode, with replacement characters.
			return new String(read(url), "UTF-8");
		} catch (Exception e) {
			Logger.error("OfferManager", "request failed: " + url + " " + e);
			return "";
		}
	}

	private static byte[] read(String url) throws Exception {
		HttpURLConnection conn = (HttpURLConnection) new URL(url).openConnection();
		try {
			conn.setConnectTimeout(15000);
			conn.setReadTimeout(15000);
			// An error status makes getInputStream throw, and get turns that into an empty string.
			InputStream in = conn.getInputStream();
			ByteArrayOutputStream out = new ByteArrayOutputStream();
			byte[] buf = new byte[4096];
			for (int n; (n = in.read(buf)) > 0;) {
				out.write(buf, 0, n);
			}
			return out.toByteArray();
		} finally {
			conn.disconnect();
		}
	}

	private String withKey(String url) {
		// Picks ? or & by whether the url already has a query, so a?b=1 becomes a?b=1&key=K.
		// Uri.encode percent-encodes the key.
		return url + (url.contains("?") ? "&" : "?") + "key=" + Uri.encode(showOffer.getKey());
	}

	/**
	 * Drops the cached offers and forgets the in-flight ids. Threads already started keep
	 * downloading, and each still removes its id when it ends.
	 */
	public void reset() {
		clearOffers();
		synchronized (downloading) {
			downloading.clear();
		}
	}

	// the page reports its status once it has loaded
	public void reportStatus(int status, String message) {
		// pageLoaded is set at once on the calling thread; cancelling the wait dialog is posted to
		// the UI thread.
		pageLoaded = true;
		Logger.info("OfferManager", "status " + status + " " + message);
		((Activity) context).runOnUiThread(new Runnable() {
			public void run() {
				showOffer.cancelWait();
			}
		});
	}

	public boolean isInstalled(String appname, String packageName) {
		try {
			context.getPackageManager().getPackageInfo(packageName, 0);
			return true;
		} catch (PackageManager.NameNotFoundException e) {
			return false;
		}
	}

	// keeps the date an app was first seen installed
	public void recordInstallDate(String appname, String encodedFirstDate) {
		android.content.SharedPreferences prefs = context.getSharedPreferences("jfq_install", Context.MODE_PRIVATE);
		// Only the first call for an appname stores its value; later calls leave the stored value
		// as it is.
		if (!prefs.contains(appname)) {
			prefs.edit().putString(appname, encodedFirstDate).commit();
		}
	}

	public String getOfferInfo() {
		return ConfigManager.getInstance(context).getInfo();
	}

	public String requestData(String url) {
		return get(url);
	}

	public String getInstalledList() {
		JSONArray list = new JSONArray();
		// Builds a JSON array string of every package name the package manager returns.
		for (PackageInfo pi : context.getPackageManager().getInstalledPackages(0)) {
			list.put(pi.packageName);
		}
		return list.toString();
	}

	// true once the app's apk is here; else starts its download (once) and opens the installer when done
	public boolean isDownloaded(final String offerId, String packageName, String appName, final String sourceUrl) {
		// The apk is named after appName in the app's external files directory. Any file already
		// there counts as downloaded.
		final File apk = new File(context.getExternalFilesDir(null), appName + ".apk");
		if (apk.exists()) {
			return true;
		}
		synchronized (downloading) {
			// add returns false when the id is already present, so a call made during that offer's
			// download returns false without starting another.
			if (!downloading.add(offerId)) {
				return false;
			}
		}
		new Thread(new Runnable() {
			public void run() {
				try {
					// Writing to a .part file and renaming it afterwards means the exists check
					// above never sees a half-written apk.
					File part = new File(apk.getPath() + ".part");
					OutputStream out = new FileOutputStream(part);
					// read returns the whole body as one array, so the apk is held in memory
					// before it is written.
					out.write(read(sourceUrl));
					out.close();
					// If the rename fails, no installer opens and the .part file stays.
					if (part.renameTo(apk)) {
						Intent intent = new Intent(Intent.ACTION_VIEW);
						intent.setDataAndType(Uri.fromFile(apk), "application/vnd.android.package-archive");
						intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
						context.startActivity(intent);
					}
				} catch (Exception e) {
					Logger.error("OfferManager", "download failed: " + sourceUrl + " " + e);
				}
				// Runs after both success and failure, so a later call can retry the offer.
				synchronized (downloading) {
					downloading.remove(offerId);
				}
			}
		}).start();
		return false;
	}

	public boolean isAppOpen(String packageName) {
		ActivityManager am = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
		// The same process-name match as TalrozoUtil.checkRunning, with the same null guard.
		List<ActivityManager.RunningAppProcessInfo> processes = am.getRunningAppProcesses();
		if (processes != null) {
			for (ActivityManager.RunningAppProcessInfo p : processes) {
				if (packageName.equals(p.processName)) {
					return true;
				}
			}
		}
		return false;
	}

	public boolean openApp(String packageName) {
		Intent intent = context.getPackageManager().getLaunchIntentForPackage(packageName);
		if (intent == null) {
			return false;
		}
		// Unlike TalrozoUtil.openApp, no NEW_TASK flag is added, so this relies on the context
		// being an Activity.
		context.startActivity(intent);
		return true;
	}

	// the api's answer for this device
	public String requestApi(String api) {
		// The api url gets the device key added, and a failure comes back as an empty string.
		return get(withKey(api));
	}

	public String sendApiLog(String url) {
		return get(url);
	}

	public void showToast(final String message) {
		((Activity) context).runOnUiThread(new Runnable() {
			public void run() {
				Toast.makeText(context, message, Toast.LENGTH_SHORT).show();
			}
		});
	}

	// the offers for this device, kept until cleared
	public synchronized String getOfferList(String url) {
		// The method is synchronized, so two callers never fetch at once. An empty body from a
		// failed fetch does not count as cached, so the next call tries again.
		if (offers == null || offers.length() == 0) {
			offers = get(withKey(url));
		}
		return offers;
	}

	public synchronized void clearOffers() {
		offers = null;
	}

	/**
	 * Same as reset; the manager can still be used afterwards.
	 */
	public void release() {
		reset();
	}
}
