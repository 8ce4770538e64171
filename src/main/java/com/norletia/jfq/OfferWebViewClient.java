/*
 * Navigation and error policy for the offer page. Links under the bundled asset folder, or on the
 * same scheme, host and port as ShowOffer.url, load in the web view. Any other url goes to the
 * system as a VIEW intent. A load error clears the offers, shows the bundled a.html and opens a
 * dialog whose button finishes the activity. Any SSL error cancels the load.
 */
package com.norletia.jfq;

import android.app.AlertDialog;
import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.net.Uri;
import android.net.http.SslError;
import android.webkit.SslErrorHandler;
import android.webkit.WebView;
import android.webkit.WebViewClient;

final class OfferWebViewClient extends WebViewClient {
	final ShowOffer offer;

	OfferWebViewClient(ShowOffer offer) {
		this.offer = offer;
	}

	@Override
	public final boolean shouldOverrideUrlLoading(WebView view, String url) {
		if (isOfferPage(url)) {
			offer.webView.loadUrl(url);
		} else {
			try {
				offer.context.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(url)));
			} catch (ActivityNotFoundException e) {
				offer.log("no activity for url:" + url);
			}
		}
		// Always true, because this client handles every navigation itself, either loading it here
		// or handing it off.
		return true;
	}

	private boolean isOfferPage(String url) {
		if (url == null) {
			return false;
		}
		Uri target = Uri.parse(url);
		String scheme = target.getScheme();
		String path = target.getPath();
		if ("file".equalsIgnoreCase(scheme)) {
			return path != null && path.startsWith("/android_asset/") && !path.contains("..");
		}
		if (offer.url == null) {
			return false;
		}
		Uri home = Uri.parse(offer.url);
		return scheme != null && scheme.equalsIgnoreCase(home.getScheme())
				&& target.getHost() != null && target.getHost().equalsIgnoreCase(home.getHost())
				&& target.getPort() == home.getPort();
	}

	@Override
	public final void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {
		offer.jfq.clearOffers();
		offer.webView.loadUrl("file:///android_asset/a.html");

		new AlertDialog.Builder(offer.context).setTitle("网络错误").setMessage("我们已尽力尝试，但还是无法成功获取到你要的内容。请检查你的网络状况是否正常并重试。")
				.setPositiveButton("关闭", new FinishClickListener(this)).show();
	}

	@Override
	public final void onReceivedSslError(WebView view, SslErrorHandler handler, SslError error) {
		// Cancelling makes the load fail instead of continuing past a certificate error.
		handler.cancel();
	}
}
