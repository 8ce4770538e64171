/*
 * Builds and owns the offer screen for an Activity context. The constructor creates the JFQ
 * bridge, takes the device id as the key and initialises ConfigManager with it. It then creates
 * the web view, registers the bridge as JFQ, shows a wait dialog, starts the ten-second load
 * watcher and loads DebugHelper.htmlurl. Only after that does it set the view as the activity's
 * content. The package-level fields are read directly by the web view client, the watcher and the
 * dialog classes.
 */
package com.norletia.jfq;

import android.app.Activity;
import android.content.Context;
import android.os.Handler;
import android.webkit.WebView;

import com.norletia.jfq.config.ConfigManager;
import com.norletia.jfq.manager.LogManager;
import com.norletia.jfq.util.DebugHelper;
import com.norletia.jfq.util.DeviceIdProvider;
import com.norletia.jfq.util.Logger;
import com.norletia.jfq.widget.WaitDialog;

public class ShowOffer {

	Context context;
	Activity activity;
	OfferWebView webView;
	JFQ jfq;

	private String key;

	private WaitDialog waitDialog;
	
	String url;
	
	final void log(String message) {
		Logger.info(getClass().getSimpleName(), message);
	}

	public ShowOffer(Context c) {
		final Handler mHandler = new Handler();

		this.context = c;
		this.activity = (Activity) context;
		this.jfq = new JFQ(this.context, this);
		this.key = DeviceIdProvider.getDeviceId(this.context);

		ConfigManager.getInstance(this.context).init(this.context, this.key);

		this.webView = new OfferWebView(this.context);
		this.webView.addJavascriptInterface(this.jfq, "JFQ");
		url = DebugHelper.htmlurl;
		showWait();
		// url is assigned before the watcher thread starts, because the reload button reads it
		// from that thread's dialog.
		new Thread(new LoadTimeoutWatcher(this)).start();

		log("loadurl:" + url);
		this.webView.loadUrl(url);
		// Replaces the plain client set in OfferWebView, so navigation policy applies from here
		// on.
		this.webView.setWebViewClient(new OfferWebViewClient(this));

		((Activity) this.context).setContentView(webView);
	}

	/**
	 * Static and separate from JFQ.release; it ignores a null context.
	 */
	public static void release(Context context) {
		if (context != null) {
			LogManager.release(context, 0);
		}
	}
	
	/**
	 * Valid only after showWait has created the dialog; the constructor always calls showWait.
	 */
	public void cancelWait(){
		waitDialog.cancel();
	}
	
	public JFQ getJfq() {
		return jfq;
	}
	
	public String getKey() {
		return key;
	}

	public WebView getWebView() {
		return webView;
	}
	
	/**
	 * Returns the same view as getWebView, typed as OfferWebView.
	 */
	public OfferWebView getmWebView() {
		return webView;
	}

	public void setKey(String key) {
		this.key = key;
	}


	public void showWait(){
		waitDialog = new WaitDialog(context, jfq);
		waitDialog.show();
	}
}
