/*
 * Dialog button listener that starts the host view's download task. Any exception thrown by
 * execute becomes a short download-failed toast instead of propagating.
 */
package com.renvadex.ads;

import android.content.DialogInterface;
import android.widget.Toast;

final class DownloadClickListener implements DialogInterface.OnClickListener {
	
	DownloadClickListener(AdsDialogHost adsDialogHost) {
		this.adsDialogHost=adsDialogHost;
	}
	
	public void onClick(DialogInterface dialog, int which) {
		try {
			adsDialogHost.view.downloadTask
					.execute();
		} catch (Exception e) {
			Toast.makeText(adsDialogHost.view, "下载失败，请重试。",
					Toast.LENGTH_SHORT).show();
		}
	}
	
	final AdsDialogHost adsDialogHost;
}
