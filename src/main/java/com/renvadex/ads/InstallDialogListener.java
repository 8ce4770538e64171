package com.renvadex.ads;

import android.content.DialogInterface;

final class InstallDialogListener implements DialogInterface.OnClickListener {
	
	InstallDialogListener(final BannerHandler bannerHandler,final String url) {
		this.bannerHandler=bannerHandler;
		this.url = url;
	}
	
	public final void onClick(DialogInterface dialog, int which) {
		bannerHandler.bannerWebView.downloadTask.install(url);
	}
	private final String url;
	final BannerHandler bannerHandler;
}
