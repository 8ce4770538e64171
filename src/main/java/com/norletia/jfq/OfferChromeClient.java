/*
 * Chrome client for OfferWebView. It mirrors page console messages into logcat under the "console"
 * tag, in the form "message -- From line N of source". It also forwards page-load progress to the
 * hosting activity through the activity field of OfferWebView.
 */
package com.norletia.jfq;

import android.util.Log;
import android.webkit.ConsoleMessage;
import android.webkit.WebChromeClient;
import android.webkit.WebView;

final class OfferChromeClient extends WebChromeClient {
    private OfferWebView webView;

    OfferChromeClient(OfferWebView webView) {
        this.webView = webView;
    }

    @Override
    @Deprecated
    public final void onConsoleMessage(String message, int lineNumber, String sourceID) {
        // This three-argument overload is the older, deprecated callback form; it logs the same
        // format as the ConsoleMessage form below.
        Log.d("console", message + " -- From line " + lineNumber + " of " + sourceID);
        super.onConsoleMessage(message, lineNumber, sourceID);
    }

    @Override
    public final boolean onConsoleMessage(ConsoleMessage consoleMessage) {
        Log.d("console", consoleMessage.message() + " -- From line " + consoleMessage.lineNumber() + " of "
                + consoleMessage.sourceId());
        return super.onConsoleMessage(consoleMessage);
    }

    @Override
    public final void onProgressChanged(WebView view, int progress) {
        // Passes the WebView's progress value, multiplied by 1000, to the activity.
        this.webView.activity.setProgress(progress * 1000);
    }
}
