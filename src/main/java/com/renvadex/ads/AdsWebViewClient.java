/*
 * WebView client for the offer wall screen. A load error reloads with a rebuilt URL until tryTimes
 * reaches 2; after that it blanks the page and shows a dialog with retry and cancel buttons. Link
 * clicks on the API host or its subdomains stay in the app: install requests are fetched on a
 * UrlRequestThread, and any other link loads in the same view. Links to all other hosts go to an
 * external activity through ACTION_VIEW.
 */
package com.renvadex.ads;

import android.app.AlertDialog;
import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.net.Uri;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.renvadex.ads.util.Logger;

final class AdsWebViewClient extends WebViewClient {
	
	AdsWebViewClient(final AdsOffersWebView adsOffersWebView) {
		this.adsOffersWebView=adsOffersWebView;
	}

	@Override
	public final void onReceivedError(final WebView view,final int errorCode,
			final String description,final String failingUrl) {
		// tryTimes is shared with RetryLoadListener, which also increments it when the user
		// presses retry.
		if (adsOffersWebView.tryTimes < 2) {
			adsOffersWebView.tryTimes++;
			adsOffersWebView.buildUrl();
			adsOffersWebView.loadUrl();
		} else {
			// Loading empty HTML replaces the WebView's own error page before the dialog appears.
			adsOffersWebView.webView.loadData("", "text/html", "utf-8");
			new AlertDialog.Builder(adsOffersWebView.context)
					.setIcon(android.R.drawable.ic_dialog_alert).setTitle("失败")
					.setMessage("连接应用墙失败，可能是网络发生错误，请重试或者稍后再试。")
					.setPositiveButton("重试", new RetryLoadListener(AdsWebViewClient.this))
					.setNegativeButton("取消", new CloseWebViewListener(AdsWebViewClient.this))
					.show();
		}
	}

	@Override
	public final boolean shouldOverrideUrlLoading(final WebView view,final String url) {
		Logger.debug("PGS.ADS", "URL = [" + url + "]");
		final String host = Uri.parse(url).getHost();
		// The host must equal the API host or end with a dot followed by it, compared
		// case-insensitively. A name that merely ends in the same letters without the dot is sent
		// to the external browser.
		if (host != null && (host.equalsIgnoreCase("api.offerwall.example")
				|| host.toLowerCase().endsWith(".api.offerwall.example"))) {

			// The match is a case-insensitive substring test anywhere in the URL, including its
			// path and query.
			if (url.toLowerCase().indexOf("requestinstall") >= 0) {
				Logger.debug("PGS.ADS",
						"RequestInstall URL = [" + url	+ "]");
				UrlRequestThread thread = new UrlRequestThread(AdsWebViewClient.this, url);
				thread.start();
			} else {
				Logger.debug("PGS.ADS",
						"Open redirecting URL = [" + url + "]");
				view.loadUrl(url);
			}
		} else {
			Logger.debug("PGS.ADS", "Opening URL in new browser = [" + url	+ "]");
			Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
			try {
				adsOffersWebView.startActivity(intent);
			} catch (ActivityNotFoundException e) {
				Logger.debug("PGS.ADS", "No activity to open URL = [" + url + "]");
			}
		}
		// Always returns true, so the WebView never loads a URL on its own; each branch either
		// loads it explicitly or hands it elsewhere.
		return true;
	}

	final AdsOffersWebView adsOffersWebView;

}
