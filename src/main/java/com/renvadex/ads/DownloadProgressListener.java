/*
 * Progress callback for offer wall downloads. UrlResultRunnable installs it on the client that
 * probes the APK size. Each progress value goes, with the target file and its path string, to the
 * static AdsOffersWebView.checkDownload for the view reached through the web view client.
 */
package com.renvadex.ads;

import java.io.File;

import com.renvadex.ads.net.ProgressCallback;

final class DownloadProgressListener implements ProgressCallback {
	

	DownloadProgressListener(AdsWebViewClient adsWebViewClient,final File file,
			final String path) {
		this.adsWebViewClient=adsWebViewClient;
		this.file = file;
		this.path = path;
	}

	@Override
	public final void onProgress(final long progress) {
		AdsOffersWebView.checkDownload(adsWebViewClient.adsOffersWebView, file, path, progress);
	}
	private final File file;
	private final String path;
	private final AdsWebViewClient adsWebViewClient;
}
