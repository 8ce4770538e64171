/*
 * Runs on the UI thread and parses the XML reply to an install request. If Success is "true" and
 * AppUrl is present, it first checks AppInstallVerifier. When that app is already installed, it
 * sends handler message 0 and stops. Otherwise it builds a DownloadTask from the XML fields and
 * the view's ids and stores it on the offer wall view. With external storage mounted, it only
 * probes the APK size, with a DownloadProgressListener aimed at the download folder. Without
 * external storage, it executes the task directly and sends message 2 if that throws.
 */
package com.renvadex.ads;

import android.os.Environment;

import com.renvadex.ads.net.AdsHttpClient;
import com.renvadex.ads.util.AdsUtils;
import com.renvadex.ads.util.Logger;

import java.io.File;

import org.w3c.dom.Document;

final class UrlResultRunnable implements Runnable {

	private final String url;

	private final String result;

	UrlResultRunnable(UrlRequestThread urlRequestThread,final String url,final String result) {
		this.urlRequestThread=urlRequestThread;
		this.url = url;
		this.result = result;
	}

	public final void run() {
		Document document = AdsUtils.parseDocument(result);
		if (null != document) {
			String answer = AdsUtils.getNodeText(document
					.getElementsByTagName("Success"));
			// Success is compared after lowercasing, so "True" and "TRUE" are accepted too.
			if (null != answer && answer.toLowerCase().equals("true")) {
				// new apk file name
				String newFileName = null;
				// fields of xml
				String appUrl = AdsUtils
						.getNodeText(document
								.getElementsByTagName("AppUrl"));
				String adAppId = AdsUtils.getNodeText(document
						.getElementsByTagName("AdAppID"));
				String appName = AdsUtils.getNodeText(document
						.getElementsByTagName("AppName"));
				String appInstallVerifier = AdsUtils
						.getNodeText(document
								.getElementsByTagName("AppInstallVerifier"));
				String activityVerifier = AdsUtils.getNodeText(document
						.getElementsByTagName("ActivityVerifier"));
				String appInstallRequestID = AdsUtils
						.getNodeText(document
								.getElementsByTagName("InstallRequestID"));

				// Only AppUrl is required; the other fields may be null and are passed on to
				// DownloadTask unchanged.
				if (null == appUrl) {
					Logger.error("PGS.ADS",
							"Invalid XML: Missing appUlr.");
				} else {
					if (null != appInstallVerifier
							&& appInstallVerifier != ""
							&& AdsUtils.isInstalled(urlRequestThread.adsWebViewClient.adsOffersWebView.context,appInstallVerifier)) {
						urlRequestThread.adsWebViewClient.adsOffersWebView.handler.sendEmptyMessage(0);
						return;
					}
					// The name is the text after the last slash, so ".../files/game.apk" gives
					// "game.apk"; a URL with no slash is used whole.
					try {
						newFileName = appUrl.substring(appUrl
								.lastIndexOf("/") + 1,appUrl.length());
					} catch (Exception e) {
						newFileName = String.valueOf(appUrl.hashCode());
					}
					// If the name contains no ".apk", as with "get?id=7", it becomes the request
					// URL's hash code plus ".apk". The same request URL therefore always maps to
					// the same file name.
					if (newFileName.indexOf(".apk") == -1) {
						newFileName = String.valueOf(this.url.hashCode()) + ".apk";
					}

					// The task is stored on the view so that the dialog listeners and handler
					// paths act on the most recent offer.
					urlRequestThread.adsWebViewClient.adsOffersWebView.downloadTask = new DownloadTask(
							urlRequestThread.adsWebViewClient.adsOffersWebView.context, appUrl,
							urlRequestThread.adsWebViewClient.adsOffersWebView.appId, adAppId, appName,
							newFileName, appInstallVerifier,
							activityVerifier, appInstallRequestID,
							urlRequestThread.adsWebViewClient.adsOffersWebView.secretKey,urlRequestThread.adsWebViewClient.adsOffersWebView.deviceId,
							urlRequestThread.adsWebViewClient.adsOffersWebView.userId);

					if (Environment.getExternalStorageState().equals(
							Environment.MEDIA_MOUNTED)) {
						String path = Environment
								.getExternalStorageDirectory()
								.getPath()
								+ "/download/";
						// The File and the path string name the same location under the download
						// folder; the progress listener receives both.
						File file = new File(path + newFileName);
						String downloadFilePath = path
								+ newFileName;
						AdsHttpClient httpClient = new AdsHttpClient();
						httpClient
								.setProgressCallback(new DownloadProgressListener(urlRequestThread.adsWebViewClient,
										file, downloadFilePath));
						// Only the size is probed on this branch and the task is not executed
						// here, so any further step comes from the progress callback.
						httpClient.probeSize(appUrl);
					} else {
						try {
							urlRequestThread.adsWebViewClient.adsOffersWebView.downloadTask
									.execute();
						} catch (Exception ex) {
							urlRequestThread.adsWebViewClient.adsOffersWebView.handler
									.sendEmptyMessage(2);
						}
					}
				}

			} else {
				Logger.error("PGS.ADS",
						"Invalid XML: Missing <Success> tag.");
			}
		} else {
			Logger.error("PGS.ADS",
					"Invalid XML:document is null.");
		}
	}
	
	final UrlRequestThread urlRequestThread;
}
