/*
 * UI-thread task that points the activity's offer web view at the bundled a.html;
 * JFQActivity.finish posts it.
 */
package com.norletia.jfq;

final class OfflinePageLoader implements Runnable {
	
	private JFQActivity activity;

	OfflinePageLoader(JFQActivity activity) {
		this.activity = activity;
	}

	@Override
	public final void run() {
		this.activity.offer.getWebView().loadUrl("file:///android_asset/a.html");
	}
}
