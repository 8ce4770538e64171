/*
 * Exposes methods to the page's JavaScript under the name JFQ, which ShowOffer registers, and
 * annotates each one so the WebView lets scripts call it. Nearly every call forwards to the single
 * OfferManager built in the constructor and adds logging around it. The timer methods act only
 * while DebugHelper.debug is set. The WebView invokes these methods on its own background thread,
 * not the UI thread. release() is not visible to scripts, and JFQActivity.finish must call it when
 * the screen closes.
 */
package com.norletia.jfq;

import android.content.Context;
import android.webkit.JavascriptInterface;

import com.norletia.jfq.core.OfferManager;
import com.norletia.jfq.manager.LogManager;
import com.norletia.jfq.util.DateFormatter;
import com.norletia.jfq.util.DebugHelper;
import com.norletia.jfq.util.Logger;

import java.util.Date;

import org.json.JSONException;

/**
 * 与网页进行交互的类
 */
public class JFQ {
	private Context context;
	private OfferManager manager;

	public JFQ(Context context, ShowOffer showOffer) {
		this.context = context;
		this.manager = new OfferManager(this.context, showOffer);
	}

	/**
	 * Stops the timer that startTimer began under the same caption and logs the time elapsed.
	 * Nothing happens unless debug mode is on.
	 */
	@JavascriptInterface
	public static void stopTimer(String caption) {
		if (DebugHelper.debug){
			TimerLog.stopTimer(caption);
		}
	}
	
	@JavascriptInterface
	public void startTimer(String caption) {
		if (DebugHelper.debug){
			TimerLog.startTimer(caption);
		}
	}

	/**
	 * Always answers true to the page; the outcome of the reset is not reported back.
	 */
	@JavascriptInterface
	public boolean resetOffers() {
		manager.reset();
		return true;
	}
	
	@JavascriptInterface
	public boolean reportStatus(int status) {
		// Passes an empty message so that both status calls go through the same manager method.
		manager.reportStatus(status, "");
		return true;
	}

	@JavascriptInterface
	public boolean reportStatusWithMessage(int status, String message) {
		manager.reportStatus(status, message);
		return true;
	}

	@JavascriptInterface
	public boolean checkPackageInstalled(String appname, String packagename, String encodefirstdate) throws JSONException {
		// The install result goes back to the page as is. A JSONException from recording the date
		// propagates out of the JavaScript call.
		boolean installed = manager.isInstalled(appname, packagename);

		if (installed) {
			//如果安装上了，就记录日期
			manager.recordInstallDate(appname, encodefirstdate);
		}

		return installed;
	}

	@JavascriptInterface
	public String getOfferInfo() {
		String info = this.manager.getOfferInfo();
		// Null or empty info becomes the literal "error", so the page always receives a non-empty
		// string it can test.
		if (info == null || info.equals("")) {
			return "error";
		}
		return info;
	}

	@JavascriptInterface
	public String requestData(String url) {
		return this.manager.requestData(url);
	}

	@JavascriptInterface
	public String getInstalledList() {
		String list = manager.getInstalledList();
		Logger.info(getClass().getSimpleName(), "in getInstalledList method and get all install app list");
		return list;
	}

	@JavascriptInterface
	public boolean isDownloaded(String offerid, String packageName, String appName, String sourceurl) {
		boolean is = manager.isDownloaded(offerid, packageName, appName, sourceurl);
		Logger.info(getClass().getSimpleName(), "in isDownload method,packageNmae is " + packageName + ",result is:" + is);
		return is;
	}

	@JavascriptInterface
	public boolean isAppOpen(String packageName) {
		boolean is = manager.isAppOpen(packageName);
		Logger.info(getClass().getSimpleName(), "in isOpen method,packageNmae is " + packageName + ",return is:" + is);
		return is;
	}

	@JavascriptInterface
	public void logHtml(String log) {
		Logger.debug("JFQ_HTML", log);
	}

	@JavascriptInterface
	public boolean openApp(String packageName) {
		boolean open = manager.openApp(packageName);
		Logger.info(getClass().getSimpleName(), "in open method,and the " + packageName + ",return " + open);
		return open;
	}

	@JavascriptInterface
	public String requestApi(String api) {
		// Only the time before the request is logged, so the elapsed time has to be read from the
		// surrounding log lines.
		Logger.logTime(getClass().getSimpleName(), "TIME", new Date(), "in request method before send");
		return this.manager.requestApi(api);
	}

	@JavascriptInterface
	public String sendApiLog(String url) {
		// Timestamps are logged before and after the send; the gap between them is the network
		// time.
		Logger.logTime(getClass().getSimpleName(), "TIME", new Date(), "in sendApiLog method before send");
		String result = this.manager.sendApiLog(url);
		Logger.logTime(getClass().getSimpleName(), "TIME", new Date(), "in sendApiLog method after send");
		return result;
	}

	/**
	 * String.replace substitutes every "{at}" in the url. For example, "...&t={at}" gets the
	 * formatted current date.
	 */
	@JavascriptInterface
	public boolean sendSstLog(String url) {
		// fill the current time into the url and send the log
		String logUrl = url.replace("{at}", DateFormatter.format(new Date()));
		// The send result is not checked, so the page always gets true.
		LogManager.sendLog(logUrl);
		Logger.info(getClass().getSimpleName(), "called sendSstLog method");
		return true;
	}

	@JavascriptInterface
	public void showToast(String message) {
		Logger.info(getClass().getSimpleName(), "in showToast method and show message is:" + message);
		this.manager.showToast(message);
	}

	@JavascriptInterface
	public String getOfferList(String url) {
		String result = this.manager.getOfferList(url);
		Logger.info(getClass().getSimpleName(), "in getOffer List method after send");
		return result;
	}

	@JavascriptInterface
	public void clearOffers() {
		manager.clearOffers();
	}

	/**
	 * Not exposed to JavaScript. JFQActivity.finish calls it before closing, and it skips a null
	 * manager.
	 */
	public void release(){
		if(this.manager!=null){
			this.manager.release();
		}
	}

}
