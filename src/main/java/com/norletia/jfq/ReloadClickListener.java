/*
 * Positive-button handler for the reload prompt. It reloads ShowOffer.url, reaching it through the
 * dialog and the watcher that showed the dialog.
 */
package com.norletia.jfq;

import android.content.DialogInterface;

final class ReloadClickListener implements DialogInterface.OnClickListener {

	private ReloadDialog parent;
	
	ReloadClickListener(ReloadDialog parent) {
		this.parent = parent;
	}
	
	@Override
	public final void onClick(DialogInterface dialog, int which) {
		parent.watcher.offer.webView.loadUrl(parent.watcher.offer.url);
	}
}
