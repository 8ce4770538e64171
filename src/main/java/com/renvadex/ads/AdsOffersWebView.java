/*
 * Activity that shows the offer wall in a WebView with JavaScript enabled and an AdsWebViewHolder
 * bound as "Interface". onCreate either records a non-zero "intent" extra in the static intentFlag
 * and finishes, or reads credentials and base parameters from the extras and builds a signed URL.
 * The first onResume shows a local loading page that redirects to that URL, later resumes load it
 * directly, and a pending intentFlag of 1 asks whether to cancel a running download. checkDownload
 * reports download outcomes to the AdsDialogHost handler as message codes.
 */
package com.renvadex.ads;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.location.Location;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.view.KeyEvent;
import android.view.Window;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.widget.RelativeLayout;
import android.widget.Toast;

import com.renvadex.ads.util.AdsUtils;
import com.renvadex.ads.util.HttpRequest;
import com.renvadex.ads.util.LocationHelper;
import com.renvadex.ads.util.Logger;

import java.io.File;

public class AdsOffersWebView extends Activity {
	
	/**
	 * Static so that a short-lived instance launched with the "intent" extra can hand the value to
	 * the visible instance, whose onResume reads it and resets it to 0.
	 */
	public static int intentFlag = 0;
	
	WebView webView = null;
	private String url = null;
	Context context = null;
	int tryTimes = 0;
	private String urlParams = "";
	
	DownloadTask downloadTask;
	
	String deviceId = "";
	String userId = "";
	String secretKey = "";
	String appId = "";
	/**
	 * True until the first onResume, which shows the loading page instead of calling loadUrl.
	 */
	private Boolean firstLoad = true;
	
	Handler handler = new AdsDialogHost(this);
	
	/**
	 * The verifier is AdsUtils.hash of appId, secretKey, timestamp, deviceId and userId
	 * concatenated in that order, e.g. "a", "k", "1000", "d", "u" hash "ak1000du"; urlParams comes
	 * first and already ends with '&'.
	 */
	final void buildUrl () {
		
		String timestamp = String.valueOf(System.currentTimeMillis());
		String params = "";
		
		params += "timestamp="+timestamp+"&";
		String base = appId + secretKey + timestamp + deviceId + userId;
		String verifier = AdsUtils.hash(base);
		
		params += "verifier="+verifier+"&";
		
		LocationHelper lh = new LocationHelper(this);
		lh.refresh();
		Location loc = lh.getLocation();
		if(loc != null) {
			params += "lat="+loc.getLatitude()+"&";
			params += "lng="+loc.getLongitude()+"&";
		}
		
		if(tryTimes%2==0){
			url = "http://api.adserver.example/android/AdsOffers?"+urlParams+params;
		}else{
			url = "http://api.adserver.example/android/AdsOffers?"+urlParams+params;
		}
		// Encoding is applied once to the full URL after all values are joined.
		url = HttpRequest.encodeUrl(url);
	}
	
	/**
	 * Reports a complete download, or deletes a partial file and starts the download again.
	 */
	static void checkDownload(AdsOffersWebView activity, File file, String filePath, long fileSize) {
		// Sends message 1 when the expected size is 0, message 3 carrying the path when the file
		// length matches, and message 2 when restarting the download throws; Looper.prepare throws
		// if the calling thread already has a Looper.
		Looper.prepare();
		if (fileSize == 0L) {
			activity.handler.sendEmptyMessage(1);
		} else if (file != null && file.length() == fileSize) {
			Message msg = new Message();
			msg.what = 3;
			msg.obj = filePath;
			activity.handler.sendMessage(msg);
		} else {
			try {
				if (file != null && file.exists()) {
					file.delete();
				}
				activity.downloadTask.execute();
			} catch (Exception e) {
				activity.handler.sendEmptyMessage(2);
			}
		}
	}
	
	/**
	 * Does nothing until buildUrl has set url and onCreate has created the WebView.
	 */
	final void loadUrl() {
		if( url != null && webView != null ){
			Logger.info("PGS.ADS", "load web offers,tryTimes:"+String.valueOf(tryTimes));
			Logger.info("PGS.ADS", "load web offers,url:"+url);
			webView.loadUrl(url);
		}
	}
	
	@Override  
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {  
        super.onActivityResult(requestCode, resultCode, data);
        Toast.makeText(AdsOffersWebView.this, "aaaaaaa", Toast.LENGTH_SHORT).show();
    }

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		context = this;
		
		Logger.info("PGS.ADS", "adsOffersWebView onCreate");
		Bundle bundle = this.getIntent().getExtras();
		// getInt returns 0 for a missing key, so a normal launch with extras falls through to the
		// credential branch.
		if(bundle != null && bundle.getInt("intent") != 0){
			intentFlag = bundle.getInt("intent");
			finish();
		}else if (bundle != null) {
			urlParams = bundle.getString("URL_PARAMS");
			secretKey = bundle.getString("secret_key");
			deviceId = bundle.getString("device_id");
			userId = bundle.getString("USER_ID");
			appId = bundle.getString("app_id");
		} else {
			Logger.error("PGS.ADS", "Ads WebView meta data initialization fail.");
		}
		super.onCreate(savedInstanceState);
		// requestWindowFeature has to come before setContentView below, or Android throws.
		requestWindowFeature(Window.FEATURE_NO_TITLE);

		// The URL is built before the WebView exists because onResume, not onCreate, first loads
		// it.
		buildUrl();

		RelativeLayout rl = new RelativeLayout(context);
		RelativeLayout.LayoutParams rllp = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.FILL_PARENT,
                RelativeLayout.LayoutParams.FILL_PARENT); 
		
		rllp.addRule(RelativeLayout.CENTER_VERTICAL, RelativeLayout.TRUE);
        rl.setLayoutParams(rllp); 
        
		webView = new WebView(context);
		webView.setWebViewClient(new AdsWebViewClient(this));
		webView.setId(19850416);
		webView.setScrollBarStyle(WebView.SCROLLBARS_INSIDE_OVERLAY);
		WebSettings webSettings = webView.getSettings();
        webSettings.setJavaScriptEnabled(true);  
        webView.addJavascriptInterface(new AdsWebViewHolder(this), "Interface");//注入js函数监听
		
        RelativeLayout.LayoutParams rllp1 = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.FILL_PARENT,
                RelativeLayout.LayoutParams.FILL_PARENT); 
		rl.addView(webView, rllp1);
		setContentView(rl);
		Logger.info("PGS.ADS", "Opening URL = [" + url + "]");
	}
	
	

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		return super.onKeyDown(keyCode, event);
	}
	@Override
	protected void onResume() {
		super.onResume();
		
		// Set on every resume; loadUrl logs this count with the URL.
		tryTimes = 1;
		
		if(firstLoad){
			try {
				StringBuilder sb = new StringBuilder();
				sb.append("<html>");
				sb.append("<head>");
					if( url != null && webView != null ){
						// The half-second meta refresh lets the loading image appear before the
						// offer page replaces it; without a URL or WebView the page only shows the
						// image.
						sb.append("<meta http-equiv=\"refresh\" content=\"0.5;url=");
						sb.append(url);
						sb.append("\">");
					}
				sb.append("</head>");
				sb.append("<body>");
					sb.append("<div align=center style=\"margin:30px\">");
						sb.append("<img src=\"file:///android_asset/load-circle.gif\"/>");
					sb.append("</div>");
				sb.append("</body>");
				sb.append("</html>");
				webView.loadDataWithBaseURL(null, sb.toString(), "text/html", "utf-8", null);
				
			} catch (Exception e) {
				e.printStackTrace();
			}
			firstLoad = false;
		}else{
			loadUrl();
		}
		
		if(intentFlag == 1){
			// The flag is cleared before the dialog so one request prompts at most once, and no
			// dialog appears when no download task exists.
			intentFlag = 0;
			if(downloadTask != null){
				new AlertDialog.Builder(context) 
		        .setIcon(android.R.drawable.ic_dialog_alert)  
		        .setTitle("下载") 
		        .setMessage("是否取消下载?")
		        .setPositiveButton("确定", new CancelDownloadListener(this))
		        .setNegativeButton("取消", null)
		        .show(); 
			}
		}
    }
}
