/*
 * Progress callback that passes each progress value, together with the file and path given at
 * construction, to BannerWebView.checkDownload.
 */
package com.renvadex.ads;

import java.io.File;

import com.renvadex.ads.net.ProgressCallback;

final class BannerDownloadListener implements ProgressCallback {
	
	BannerDownloadListener(BannerWebView bannerWebView,File file,String path) {
		this.bannerWebView=bannerWebView;
		this.file=file;
		this.path=path;
	}

	@Override
	public final void onProgress(final long progress) {
		bannerWebView.checkDownload(file,path,progress);
	}
	
	final private File file;
	
	final private String path;
	final BannerWebView bannerWebView;
}
