/*
 * A timer task that polls the PackageManager for a target package. Once the package is installed,
 * it reports the install to the ad server with the offer's ad and track IDs, then cancels its own
 * timer. The request parameters are captured from ConnectCore when the task is built, so their
 * timestamp is the scheduling time, not the reporting time.
 */
package com.valneno.sdkoffer;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.util.Log;

import java.util.Timer;
import java.util.TimerTask;

import org.json.JSONObject;

class InstallAnnounceTask extends TimerTask{
	private Context ctx;
	private String appLabel;
	private String adId, trackId;
	/**
	 * Shared with the scheduler; cancel() stops every task on this timer.
	 */
	Timer timer;
	private String displayAdURLParams;
	private String packageName;
	
	public InstallAnnounceTask(Context ctx,String appLabel,String adId,String trackId,Timer timer, String packageName){ 
		this.ctx = ctx; 
		this.appLabel = appLabel;
		this.adId = adId;
		this.trackId = trackId;
		this.timer = timer;
		this.displayAdURLParams = ConnectCore.getURLParams();
		this.packageName = packageName;
	} 

	@Override
	public void run() {
		// The task does nothing until the package appears, and it announces once because the timer
		// is cancelled right after.
		if(checkWhetherExists(this.packageName)){
			announceInstalled();
			timer.cancel();
		}
	}
	private void announceInstalled(){
		String url = "http://ads.example/api/sdk/" + SdkConstants.QM_INSTALLED_ANNOUNCE_PATH;
		String urlParams = displayAdURLParams + "&ad_id=" + adId + "&track_id=" + trackId;
		try {
			String result = UrlConnector.connectToURL(url,urlParams);
			// A null result, a non-JSON body or any other state is only logged or ignored, and the
			// timer is cancelled anyway, so there is no retry.
			if (result == null) {
				Log.i("announceInstalledT result", "0通知失败或者无返回0");              	
			}
			else{
				String state = (new JSONObject(result)).getString("state");
				if (state.equalsIgnoreCase("success")) {
					SdkLog.i("installapkcheck", "0安装通知 成功0 ");                    		
				}
				else if (state.equalsIgnoreCase("error")) {
					SdkLog.i("installapkcheck", "0安装通知 失败0 ");
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
		} 
	}
	/**
	 * NameNotFoundException is the only expected signal that the package is missing; it leaves
	 * packageInfo null.
	 */
	private boolean checkWhetherExists( String packageName){
        boolean exists;
    	PackageInfo packageInfo = null;
		try {
			packageInfo = ctx.getPackageManager().getPackageInfo(packageName, 0);
		} catch (PackageManager.NameNotFoundException e) {
		}
    	if (packageInfo == null) {
    		exists = false;
    	}
    	else
    		exists = true;
    	if(exists)
        	SdkLog.i("existcheck", "exists");
        else
        	SdkLog.i("existcheck", "not exists");
        return exists;
    }
}
