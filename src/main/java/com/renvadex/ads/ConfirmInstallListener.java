package com.renvadex.ads;

import android.content.DialogInterface;

final class ConfirmInstallListener implements DialogInterface.OnClickListener {
	private final String url;

	ConfirmInstallListener(final AdsDialogHost adsDialogHost,final String url) {
		this.adsDialogHost=adsDialogHost;
		this.url = url;
	}

	public final void onClick(DialogInterface dialog, int which) {
		adsDialogHost.view.downloadTask.install(url);
	}
	
	final AdsDialogHost adsDialogHost;
}
