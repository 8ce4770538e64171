/*
 * Sends log URLs as GETs, one after another, on a single background thread made on first use.
 * release shuts that thread down and waits for the queue; a later sendLog starts a new one.
 */
package com.norletia.jfq.manager;

import android.content.Context;

import com.norletia.jfq.core.OfferManager;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.TimeUnit;

/** 日志请求，在后台依次发送 */
public class LogManager {
	private static ExecutorService sender;

	public static synchronized void sendLog(final String url) {
		if (sender == null) {
			sender = Executors.newSingleThreadExecutor();
		}
		sender.execute(new Runnable() {
			public void run() {
				// The reply is ignored; failures are only logged, by OfferManager.get.
				OfferManager.get(url);
			}
		});
	}

	// stops the sender, waiting up to the given seconds for the logs already queued
	public static synchronized void release(Context context, int seconds) {
		if (sender != null) {
			sender.shutdown();
			try {
				sender.awaitTermination(seconds, TimeUnit.SECONDS);
			} catch (InterruptedException e) {
			}
			sender = null;
		}
	}
}
