/*
 * Dialog button listener that has the host view's download task install the APK at the path given
 * at construction. That task must exist when the button is pressed.
 */
package com.renvadex.ads;

import android.content.DialogInterface;

final class ConfirmInstallListener implements DialogInterface.OnClickListener {
	private final String path;

	ConfirmInstallListener(final AdsDialogHost adsDialogHost,final String path) {
		this.adsDialogHost=adsDialogHost;
		this.path = path;
	}

	public final void onClick(DialogInterface dialog, int which) {
		adsDialogHost.view.downloadTask.install(path);
	}
	
	final AdsDialogHost adsDialogHost;
}
