/*
 * WebView set up for offer pages. It scales the initial view so that a 720-pixel-wide layout fills
 * the screen width, hides the scroll bars, enables JavaScript and DOM storage, and attaches
 * OfferChromeClient. The context must be an Activity, because the constructor casts it and
 * OfferChromeClient reads the activity field.
 */
package com.norletia.jfq;

import android.app.Activity;
import android.content.Context;
import android.graphics.Point;
import android.os.Build;
import android.view.Display;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.norletia.jfq.manager.WindowUtil;

public final class OfferWebView extends WebView {
	private Context context;
	Activity activity;

	public OfferWebView(Context context) {
		super(context);
		this.context = context;
		this.activity = (Activity) this.context;

		// get the default display
		Display display = WindowUtil.getWindowManager(this.context).getDefaultDisplay();
		// get width of screen
		int width;
		int sdk = Build.VERSION.SDK_INT;
		// Display.getSize needs API 13 or later; older devices fall back to the deprecated
		// getWidth.
		if (sdk < Build.VERSION_CODES.HONEYCOMB_MR2) {
			width = display.getWidth();
		} else {
			Point size = new Point();
			display.getSize(size);
			width = size.x;
		}
		// set the scaling
		double widthPixels = width;
		double defaultWidth = 720;
		// The initial scale is a percentage. On a 1080-pixel screen, 1080/720 = 1.5, and times 100
		// gives 150. On a 480-pixel screen the result is 66 after truncation.
		double scaleSize = widthPixels / defaultWidth;// default width
		scaleSize = scaleSize * 100;
		this.setInitialScale((int) scaleSize);

		this.setHorizontalScrollBarEnabled(false);
		this.setVerticalScrollBarEnabled(false);

		// enable JavaScript
		this.getSettings().setJavaScriptEnabled(true);
		this.getSettings().setDomStorageEnabled(true);
		// A plain WebViewClient keeps link loads inside the view until ShowOffer installs
		// OfferWebViewClient.
		this.setWebViewClient(new WebViewClient());

		this.setWebChromeClient(new OfferChromeClient(this));

	}

}
