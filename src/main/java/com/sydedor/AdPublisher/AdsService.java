/*
 * Runs as a bound Android service that, once created, starts a background worker thread and
 * listens for two broadcasts: the app's own install-watch action and system package-added events.
 * The binder, both receivers and the worker thread are built with this service at construction,
 * but the context field read by handleFeedbackResponse is only set in onCreate, so that handler
 * must not run before then. handleFeedbackResponse turns a server XML reply into a broadcast of
 * the reward details, and onDestroy unregisters the two receivers that onCreate registered.
 */
package com.sydedor.AdPublisher;

import android.app.Service;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.IBinder;

import java.util.HashMap;
import java.util.Map;

import org.w3c.dom.Document;

public class AdsService extends Service
{
	 
	/**
	 * Set to the service itself in onCreate and null until then.
	 */
	Context context = null;
	
	private AdsBinder binder = new AdsBinder(this);
	
	Map values = new HashMap();
	
	private BroadcastReceiver packageReceiver = new PackageAddedReceiver(this);  
	
	private BroadcastReceiver installReceiver = new WatchInstallReceiver(this);

	/**
	 * Built at construction but only started in onCreate; a Java Thread can be started only once.
	 */
	private Thread workerThread = new BackgroundThread(this); 
	
	// Parses the activity feedback reply; on success broadcasts the reward details.
	static Boolean handleFeedbackResponse(AdsService service, String response)
	{
		// Returns false when the reply does not parse, when it has no Success node, or when
		// Success is anything but the exact, case-sensitive text true, so True or false both fail.
		Document document = XmlHelper.parseXml(response);
		AdLog.info("DTN.AdPublisher", "ActivityFeedback server response:" + response);
		if (document != null)
		{
			String success = XmlHelper.getNodeText(document.getElementsByTagName("Success"));
			if (success != null)
			{
				if (success.equals("true"))
				{
					String currencyName = XmlHelper.getNodeText(document.getElementsByTagName("CurrencyName"));
					String receiveAmount = XmlHelper.getNodeText(document.getElementsByTagName("ReceiveAmount"));
					String totalAmount = XmlHelper.getNodeText(document.getElementsByTagName("TotalAmount"));
					String serverOrderId = XmlHelper.getNodeText(document.getElementsByTagName("ServerOrderID"));
					String appId = XmlHelper.getNodeText(document.getElementsByTagName("AppID"));
					Intent intent = new Intent();
					intent.setAction("com.sydedor.AdPublish.ActivityAdsApp");
					intent.putExtra("app_id", appId);
					intent.putExtra("currency_name", currencyName);
					intent.putExtra("receive_amount", receiveAmount);
					intent.putExtra("total_amount", totalAmount);
					intent.putExtra("server_orderid", serverOrderId);
					// Goes through the context set in onCreate; before that the field is null and
					// this call throws.
					service.context.sendBroadcast(intent);
					return true;
				}
				AdLog.error("DTN.AdPublisher", "ActivityFeedback server response error:" + response);
			}
			else
			{
				AdLog.error("DTN.AdPublisher", "ActivityFeedback server response error.");
			}
		}
		return false;
	}
	
	@Override  
    public IBinder onBind(Intent intent){  
        return binder;  
    }  
	
	@Override  
    public void onCreate(){  
        super.onCreate(); 
        context=this;
        AdLog.info("DTN.AdPublisher", "com.sydedor.AdPunlisher.AdsService create.");
        
        workerThread.start();
        IntentFilter filter = new IntentFilter();
        filter.addAction("com.sydedor.AdPublisher.WatchInstall");
        // The highest priority puts this receiver first among ordered-broadcast receivers for this
        // action.
        filter.setPriority(Integer.MAX_VALUE);
        // Only senders holding the app's own signature permission (the app itself) are heard.
        registerReceiver(installReceiver,filter,getPackageName() + ".permission.WATCH_INSTALL",null);
        AdLog.info("DTN.AdPublisher", "WathcInstall created.");
    	
        IntentFilter filter1 = new IntentFilter();
        filter1.addAction("android.intent.action.PACKAGE_ADDED");
        // Package-added broadcasts carry a package: data URI, so without this scheme the filter
        // would match none of them.
        filter1.addDataScheme("package");
        registerReceiver(packageReceiver,filter1);
        AdLog.info("DTN.AdPublisher", "PACKAGE_ADDED created.");
    }  
    
	@Override
    public void onDestroy(){  
        // Unregisters exactly the two receivers that onCreate registered.
        unregisterReceiver(installReceiver);
        unregisterReceiver(packageReceiver);
        super.onDestroy();  
    }
}
