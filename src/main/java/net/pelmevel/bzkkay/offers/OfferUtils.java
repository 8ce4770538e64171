/*
 * Small static helpers for the offer wall. They cover network state, text values in private
 * SharedPreferences, time, device identity and test flags, files under winads on external storage,
 * an alert dialog and the list of installed packages. Network reads and file writes go through
 * HttpClient2, and fetchBytes and getCacheFile agree on where cached downloads are kept.
 */
package net.pelmevel.bzkkay.offers;

import android.Manifest;
import android.app.AlertDialog;
import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Build;
import android.os.Environment;
import android.provider.Settings;
import android.util.Log;

import java.io.File;
import java.text.SimpleDateFormat;
import java.util.Date;

/**
 * Device, settings and file helpers of the offer wall.
 */
class OfferUtils {

	static boolean isNetworkAvailable(Context context) {
		NetworkInfo info = ((ConnectivityManager) context
				.getSystemService(Context.CONNECTIVITY_SERVICE)).getActiveNetworkInfo();
		// No active network gives null, which counts as unavailable.
		return info != null && info.isConnected();
	}

	static String readPreference(Context context, String file, String key) {
		// A missing key reads as "", never as null.
		return context.getSharedPreferences(file, Context.MODE_PRIVATE).getString(key, "");
	}

	static void savePref(Context context, String file, String key, String value) {
		// commit writes synchronously and blocks until the file is saved.
		context.getSharedPreferences(file, Context.MODE_PRIVATE).edit().putString(key, value).commit();
	}

	static long getCurrentTime() {
		return System.currentTimeMillis();
	}

	static String getCurrentDate() {
		// Uses the device's default time zone and locale, so the date changes at local midnight.
		return new SimpleDateFormat("yyyy-MM-dd").format(new Date());
	}

	/** Keeps a note of a downloaded offer on the storage card. */
	static void saveRecord(String name, String info, boolean append) {
		// The bytes use the platform's default charset. With append set, the text is added to an
		// existing file instead of replacing it.
		HttpClient2.save(info.getBytes(), new File(Environment.getExternalStorageDirectory(), "winads/records/" + name), append);
	}

	static String getAppId(Context context) {
		return context.getPackageName();
	}

	static String getDeviceId(Context context) {
		return Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID);
	}

	/** A debuggable host runs against the test list and key. */
	static boolean isTestMode(Context context) {
		// Reads the host's own manifest flag, so a debug build of the host always counts as test
		// mode.
		return (context.getApplicationInfo().flags & ApplicationInfo.FLAG_DEBUGGABLE) != 0;
	}

	/** An emulator counts as a test device. */
	static boolean isTestDevice(Context context) {
		// Only the prefix of the build fingerprint is checked.
		return Build.FINGERPRINT.startsWith("generic");
	}

	static void logWarning(String message) {
		Log.w("winads", message);
	}

	static boolean hasSdCard() {
		return Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState());
	}

	static void showAlert(Context context, String title, String message, boolean cancelable) {
		// context should be an Activity, since a dialog shown from an application context has no
		// window token. cancelable decides whether back or a tap outside closes the dialog.
		new AlertDialog.Builder(context).setTitle(title).setMessage(message).setCancelable(cancelable)
				.setPositiveButton("确定", new ConfirmDialogListener()).show();
	}

	/** Reads a URL; with cache set, keeps the bytes in the cache file that loadIcon reads. */
	static byte[] fetchBytes(Context context, String url, boolean cache) {
		byte[] data = HttpClient2.fetch(context, url, null);
		if (data != null && cache) {
			String name = url.substring(url.lastIndexOf('/') + 1);
			int dot = name.indexOf('.');
			HttpClient2.save(data, getCacheFile((dot < 0 ? name : name.substring(0, dot)) + ".ddle"), false);
		}
		return data;
	}

	static File getCacheFile(String name) {
		return new File(Environment.getExternalStorageDirectory(), "winads/cache/" + name);
	}

	/** Location is off when the host holds no location permission. */
	static boolean isLocationDisabled(Context context) {
		// Only the coarse permission is checked, for the calling process or this one.
		return context.checkCallingOrSelfPermission(Manifest.permission.ACCESS_COARSE_LOCATION)
				!= PackageManager.PERMISSION_GRANTED;
	}

	static String getOsVersion(Context context) {
		return Build.VERSION.RELEASE;
	}

	/** The installed packages' names, each followed by a comma. */
	static String getInstalledPackages(Context context) {
		StringBuilder names = new StringBuilder();
		for (PackageInfo info : context.getPackageManager().getInstalledPackages(0))
			names.append(info.packageName).append(',');
		return names.toString();
	}
}
