/*
 * Install button listener of BannerHandler's existing-file dialog. It hands the stored APK path to
 * the banner view's download task, which must already be assigned when the button is pressed.
 */
package com.renvadex.ads;

import android.content.DialogInterface;

final class InstallDialogListener implements DialogInterface.OnClickListener {
	
	InstallDialogListener(final BannerHandler bannerHandler,final String path) {
		this.bannerHandler=bannerHandler;
		this.path = path;
	}
	
	public final void onClick(DialogInterface dialog, int which) {
		bannerHandler.bannerWebView.downloadTask.install(path);
	}
	private final String path;
	final BannerHandler bannerHandler;
}
