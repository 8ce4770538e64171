/*
 * UI-thread task that shows the slow-network prompt. "Yes" reloads the offer url through
 * ReloadClickListener, and "no" only closes the dialog. LoadTimeoutWatcher builds it, and the
 * listeners reach the offer through the watcher field.
 */
package com.norletia.jfq;

import android.app.AlertDialog;

final class ReloadDialog implements Runnable {
	
	final LoadTimeoutWatcher watcher;
	
	ReloadDialog(LoadTimeoutWatcher watcher) {
		this.watcher = watcher;
	}

	@Override
	public final void run() {
		new AlertDialog.Builder(watcher.offer.context).setTitle("是否重新加载").setMessage("网络延迟较高，是否重新加载该网页?\n确定重新加载？")
				.setPositiveButton("是", new ReloadClickListener(this)).setNegativeButton("否", new CancelClickListener(this))
				.show();
	}
}
