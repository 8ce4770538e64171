/*
 * Shows the banner page and turns its install links into downloads. A requestinstall link is
 * fetched on a new thread, and post hands the XML reply back to the UI thread. startDownload
 * checks the reply, skips packages that are already installed and builds a DownloadTask. A size
 * probe then answers through BannerDownloadListener into checkDownload, which reports a bad URL,
 * offers an equal-size file already present, or starts the task. Each outcome reaches the user as
 * a BannerHandler message. setCredentials must run before a link is tapped, or the task gets empty
 * strings.
 */
package com.renvadex.ads;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Environment;
import android.os.Handler;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.renvadex.ads.net.AdsHttpClient;
import com.renvadex.ads.util.AdsUtils;
import com.renvadex.ads.util.Logger;

import java.io.File;

import org.w3c.dom.Document;

/**
 * The banner: a WebView on the banner page. A "requestinstall" link on it downloads and installs
 * the offer as the wall does; any other link opens in the browser.
 */
final class BannerWebView extends WebView {
	/**
	 * Holds the latest task. Each install link replaces it, and checkDownload runs whatever task
	 * is here at that moment.
	 */
	DownloadTask downloadTask;
	private final Handler handler = new BannerHandler(this);
	private String appId = "", secretKey = "", deviceId = "", userId = "";

	BannerWebView(Context context) {
		super(context);
		getSettings().setJavaScriptEnabled(true);
		setWebViewClient(new WebViewClient() {
			@Override
			public boolean shouldOverrideUrlLoading(WebView view, String url) {
				// The match ignores case and can fall anywhere in the url, query included.
				if (url.toLowerCase().indexOf("requestinstall") >= 0) {
					requestInstall(url);
				} else {
					getContext().startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(url))
							.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK));
				}
				// Every link is handled here, so the WebView never navigates away from the banner.
				return true;
			}
		});
	}

	final void setCredentials(String appId, String secretKey, String deviceId, String userId) {
		this.appId = appId;
		this.secretKey = secretKey;
		this.deviceId = deviceId;
		this.userId = userId;
	}

	final void loadBanner(String url) {
		loadUrl(url);
	}

	private void requestInstall(final String link) {
		new Thread() {
			public void run() {
				// The params are empty, so the link itself is the request. A failed request gives
				// null, which parseXml turns into a null document, and startDownload logs that as
				// invalid.
				final String result = new AdsHttpClient().request(link, "");
				// post runs the rest on the UI thread, where the handler and views may be used.
				post(new Runnable() {
					public void run() {
						startDownload(link, AdsUtils.parseXml(result));
					}
				});
			}
		}.start();
	}

	private static String tag(Document doc, String name) {
		// A null document gives null for every tag, so startDownload needs only one check to cover
		// a failed request.
		return doc == null ? null : AdsUtils.getNodeValue(doc.getElementsByTagName(name));
	}

	private void startDownload(String link, Document doc) {
		String apk = tag(doc, "AppUrl");
		// Success must read true, in any case, and AppUrl must be present.
		if (!"true".equalsIgnoreCase(tag(doc, "Success")) || apk == null) {
			Logger.error("PGS.ADS", "Invalid XML from " + link);
			return;
		}
		String pkg = tag(doc, "AppInstallVerifier");
		// A missing or empty verifier skips the installed check and goes on to download.
		if (pkg != null && pkg.length() > 0 && AdsUtils.isInstalled(getContext(), pkg)) {
			handler.sendEmptyMessage(0);
			return;
		}
		// The file name is the url's last segment, so a url ending /a/b.apk gives b.apk. A segment
		// without .apk is replaced by the link's hashCode plus .apk, such as -12345.apk.
		String name = apk.substring(apk.lastIndexOf('/') + 1);
		if (name.indexOf(".apk") == -1) name = link.hashCode() + ".apk";
		downloadTask = new DownloadTask(getContext(), apk, appId, tag(doc, "AdAppID"), tag(doc, "AppName"), name,
				pkg, tag(doc, "ActivityVerifier"), tag(doc, "InstallRequestID"), secretKey, deviceId, userId);
		// Without mounted external storage there is no file to compare, so checkDownload gets size
		// -1, which starts the task.
		if (Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED)) {
			String path = Environment.getExternalStorageDirectory().getPath() + "/download/" + name;
			AdsHttpClient probe = new AdsHttpClient();
			probe.setProgressCallback(new BannerDownloadListener(this, new File(path), path));
			// probeSize answers from its own new thread through the listener set above.
			probe.probeSize(apk);
		} else {
			checkDownload(null, null, -1);
		}
	}

	/** The size probe's answer: 0 is a bad URL, an equal local file is already downloaded. */
	final void checkDownload(File file, String path, long size) {
		if (size == 0L) {
			handler.sendEmptyMessage(1);
		} else if (file != null && file.length() == size) {
			handler.sendMessage(handler.obtainMessage(3, path));
		} else {
			// Size -1 with no file, or a local file of another size, ends up here. A stale file is
			// deleted first so the task writes a new one.
			if (file != null) file.delete();
			try {
				// AsyncTask.execute throws IllegalStateException when this task has already run,
				// and that shows the download-failed toast.
				downloadTask.execute();
			} catch (Exception e) {
				handler.sendEmptyMessage(2);
			}
		}
	}
}
