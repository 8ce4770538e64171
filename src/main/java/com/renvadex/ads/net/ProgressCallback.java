package com.renvadex.ads.net;

/**
 * Receives one long from a background job; AdsHttpClient's size probe sends the file size, or 0,
 * through it.
 */
public interface ProgressCallback {
	void onProgress(long progress);
}
