/*
 * Callback for HttpRequest, called on the main thread with the status code and a success flag.
 */
package com.renvadex.ads.util;

public interface ResponseCallback {
	void onResponse(int code, boolean ok);
}
