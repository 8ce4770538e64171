/*
 * Shows the offer wall page named by the Talrozo_offer_url extra in a WebView with JavaScript on.
 * Ordinary links load inside the view. A link whose path ends in /Index/download is caught
 * instead: its query parameters are copied into a TalrozoAdvs, and a TalrozoDownloadTask is
 * started with that URL.
 */
package cn.talrozo;

import android.app.Activity;
import android.net.Uri;
import android.os.Bundle;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import java.util.Random;

/** 积分墙：网页列出广告，点击下载链接后下载、安装并体验 */
public class TalrozoOffersActivity extends Activity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		WebView webView = new WebView(this);
		webView.getSettings().setJavaScriptEnabled(true);
		webView.setWebViewClient(new WebViewClient() {
			@Override
			public boolean shouldOverrideUrlLoading(WebView view, String url) {
				Uri uri = Uri.parse(url);
				// Returning false lets the WebView load the link itself; a URI with no path is
				// treated the same way.
				if (uri.getPath() == null || !uri.getPath().endsWith("/Index/download")) {
					return false;
				}
				TalrozoAdvs advs = new TalrozoAdvs();
				advs.setAid(uri.getQueryParameter("aid"));
				advs.setToken(uri.getQueryParameter("token"));
				advs.setPackageName(uri.getQueryParameter("pkg"));
				advs.setAppname(uri.getQueryParameter("appname"));
				advs.setExpcount(uri.getQueryParameter("expcount"));
				advs.setExp(Integer.parseInt(uri.getQueryParameter("exp")));
				// The task gets a random id from 1 to 10000 along with the offer's fields.
				// Returning true keeps the page where it is.
				new TalrozoDownloadTask(TalrozoOffersActivity.this, new Random().nextInt(10000) + 1, advs).execute(url);
				return true;
			}
		});
		webView.loadUrl(getIntent().getStringExtra("Talrozo_offer_url"));
		setContentView(webView);
	}
}
