/*
 * Negative-button handler for the reload prompt; clicking it does nothing beyond the dialog's own
 * dismissal.
 */
package com.norletia.jfq;

import android.content.DialogInterface;

final class CancelClickListener implements DialogInterface.OnClickListener {

	CancelClickListener(ReloadDialog parent) {
		
	}
	@Override
	public final void onClick(DialogInterface dialog, int which) {

	}
}
