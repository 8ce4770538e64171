/*
 * Redownload button listener of BannerHandler's existing-file dialog. It runs the banner view's
 * download task again and shows a download-failed toast if execute throws.
 */
package com.renvadex.ads;

import android.content.DialogInterface;
import android.widget.Toast;

final class RedownloadListener implements DialogInterface.OnClickListener {
	
	RedownloadListener(BannerHandler bannerHandler) {
		this.bannerHandler=bannerHandler;
	}
	
	public final void onClick(DialogInterface dialog, int which) {
		try {
			bannerHandler.bannerWebView.downloadTask.execute();
		} catch (Exception e) {
			Toast.makeText(bannerHandler.bannerWebView.getContext(), "下载失败，请重试。",
					Toast.LENGTH_SHORT).show();
		}
	}
	final BannerHandler bannerHandler;
}
