/*
 * Collects device, carrier and app metadata into static fields and reports it to an ad server.
 * requestQuMiConnect stores the app ID and key, then builds the singleton. The constructor runs
 * init() synchronously to fill the fields, then starts a thread that sends getURLParams() to the
 * connect endpoint and logs whether the JSON reply's state is "success". The static helpers read
 * the shared context and fields, so their output is only meaningful after a ConnectCore has been
 * built; InstallAnnounceTask depends on this when it captures its parameters. announceInstall
 * schedules a polling task on its own Timer.
 */
package com.valneno.sdkoffer;

import android.content.Context;
import android.content.SharedPreferences;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.net.ConnectivityManager;
import android.net.Uri;
import android.os.Build;
import android.provider.Settings;
import android.telephony.TelephonyManager;

import java.util.Locale;
import java.util.Timer;

import org.json.JSONException;
import org.json.JSONObject;

public class ConnectCore
{
	/**
	 * The log tag used by most messages in this class.
	 */
	public static final String QUMI_CONNECT = "QuMiConnectCore";
	/**
	 * Set to true by init() when the telephony device ID is empty or a placeholder value; nothing
	 * here resets it to false.
	 */
	public static boolean tMode = false;
	
	/**
	 * Assigned only by requestQuMiConnect, so getInstance returns null until that has been called.
	 */
	private static ConnectCore qumiConnectCore = null;
	private static UrlConnector qumiURLConnection = null;
	
	private static String deviceType;

	private static String appID;
	/**
	 * init() overwrites this with getSubscriberId(), which can be null; getParamsWithoutAppID
	 * checks for that case.
	 */
	private static String imsi = "";
	private static String clientPackage = "";
	private static String androidID;
	private static String deviceID;
	private static String deviceModel;
	private static String deviceManufacturer;
	private static String deviceOSVersion;
	private static String deviceLanguage;
	private static String deviceCountryCode;
	private static String deviceScreenDensity = "";
	private static String deviceScreenLayoutSize = "";
	private static String connectionType = "";
	private static String appVersion;
	private static String packageName;
	private static String libraryVersion;
	private static String platformName;
	
	/**
	 * Sent URL-encoded as app_secretkey in every parameter string built by getGenericURLParams.
	 */
	private static String secretKey;
	private static String carrierName;
	private static String carrierCountryCode;
	private static String mobileCountryCode;
	private String userID;
	private String referralURL;

	/**
	 * Static, so every static helper uses the context of the most recently constructed instance.
	 */
	private static Context context;

	public static ConnectCore getInstance()
	{
		return qumiConnectCore;
	}
	
	// create ConnectCore instance.
	public static void requestQuMiConnect(Context context, String appID, String secretKey)
	{
		// Both values must be set before the constructor runs, because init logs appID and the
		// connect thread reads both through getGenericURLParams.
		ConnectCore.appID = appID;
		ConnectCore.secretKey = secretKey;
		ConnectCore.qumiConnectCore = new ConnectCore(context);
	}
	
	/**
	 * Each construction replaces the shared context and connector. init() completes before the
	 * thread starts, so the thread sees the filled fields.
	 */
	public ConnectCore(Context c)
	{
		context = c;
		qumiURLConnection = new UrlConnector();
		init();
		
		new Thread(new Runnable()
		{
			public void run()
			{
				SdkLog.i(QUMI_CONNECT, "starting connect call...");
				
				String urlString = ConnectCore.getURLParams();

				String responseString = UrlConnector.connectToURL("http://ads.example/api/sdk/connect?",urlString);

				// When connectToURL returns null, nothing is logged, neither success nor failure.
				if (responseString != null)
				{
					if (handleConnectResponse(responseString))
					{
						SdkLog.i(QUMI_CONNECT, "Successfully connected to ad server.");
					}
					else
					{
						SdkLog.e(QUMI_CONNECT, "Failed to connect to ad server: " + responseString);
					}
				}
			}
		}).start();
	}
	// watches for an offer's app to be installed, then announces it
	public static void announceInstall(Context c, String appLabel, String adID, String trackID, String packageName)
	{
		// Each call gets its own Timer. The task runs immediately and then every 10 seconds, and
		// it cancels the timer itself once the package is found; for a package that is never
		// installed, polling continues.
		Timer timer = new Timer();
		timer.schedule(new InstallAnnounceTask(c, appLabel, adID, trackID, timer, packageName), 0, 10 * 1000);
	}
	/**
	 * Returns true only when the body parses as JSON with a "state" string equal to "success",
	 * ignoring case. Malformed JSON or a missing key yields false.
	 */
	private static boolean handleConnectResponse(String responseString)
	{
		boolean success = false;
		try
		{
			success = new JSONObject(responseString).getString("state").equalsIgnoreCase("success");
		}
		catch (JSONException e)
		{
		}
		return success;
	}

	/**
	 * Appends the Unix time in whole seconds and the verifier after the generic parameters, so the
	 * result ends with "timestamp=<seconds>&verifier=..." and has no trailing '&'.
	 */
	public static String getURLParams()
	{
		String urlParams = getGenericURLParams();
		String joiner = "&";
		urlParams += joiner;
		
		// Timestamp
		long timeStamp = System.currentTimeMillis() / 1000;
		// Verifier
		String verifier = getVerifier(timeStamp);
		urlParams += "timestamp=" + timeStamp + joiner;
		urlParams += "verifier=" + verifier;
		return urlParams;
	}
	public static String getVerifier(long timeStamp){
		return "";
		
	}
	/**
	 * Puts the URI-encoded app code and secret key in front of the device parameters.
	 */
	public static String getGenericURLParams()
	{
		String params = "";
		params += "app_code=" + Uri.encode(appID) + "&";
		params += "app_secretkey=" +Uri.encode(secretKey) + "&";
		params += getParamsWithoutAppID();
		return params;
	}
	/**
	 * Every fixed field ends with '&', and each optional group below adds another '&' in front of
	 * itself, so an optional group appears as, for example,
	 * "platform=android&&connection_type=wifi".
	 */
	private static String getParamsWithoutAppID(){
		String params = "";			
		// androidID is inserted without encoding, and so is imsi on its non-null branch.
		params += "udid=" + androidID + "&";
		// When no subscriber ID was read, the device ID is sent in the imsi slot.
		if(imsi == null)
			params += "imsi=" + Uri.encode(deviceID) + "&";
		else
			params += "imsi=" + imsi + "&";
		params += "imei=" + Uri.encode(deviceID) + "&";
		params += "device_name=" + Uri.encode(deviceModel) + "&";
		params += "device_manufacturer=" + Uri.encode(deviceManufacturer) + "&";
		params += "device_type=" + Uri.encode(deviceType) + "&";
		params += "os_version=" + Uri.encode(deviceOSVersion) + "&";
		params += "country_code=" + Uri.encode(deviceCountryCode) + "&";
		params += "language_code=" + Uri.encode(deviceLanguage) + "&";
		params += "app_version=" + Uri.encode(appVersion) + "&";
		params += "package_name=" + Uri.encode(packageName) + "&";
		params += "library_version=" + Uri.encode(libraryVersion) + "&";
		params += "platform=" + Uri.encode(platformName) + "&";
		
		if (carrierName.length() > 0)
		{
			params += "&";
			params += "carrier_name=" + Uri.encode(carrierName);
		}
		
		// The carrier codes are sent only as a pair, and both must be non-empty.
		if ((carrierCountryCode.length() > 0) && (mobileCountryCode.length() > 0))
		{
			params += "&";
			params += "carrier_country_code=" + Uri.encode(carrierCountryCode);
			params += "&";
			params += "mobile_country_code=" + Uri.encode(mobileCountryCode);
		}
		
		
		// The screen fields are also sent only as a pair; they stay empty when init did not fill
		// them.
		if ((deviceScreenDensity.length() > 0) && (deviceScreenLayoutSize.length() > 0))
		{
			params += "&";
			params += "screen_density=" + Uri.encode(deviceScreenDensity) + "&";
			params += "screen_layout_size=" + Uri.encode(deviceScreenLayoutSize);
		}
		
		// Read again on every call rather than taken from init, so it reflects the network active
		// at build time.
		connectionType = getConnectionType();
		if (connectionType.length() > 0)
		{
			params += "&";
			params += "connection_type=" + Uri.encode(connectionType);
		}
		return params;
	}
	/**
	 * Maps Wi-Fi and WiMAX to "wifi" and any other active network type to "mobile". It returns ""
	 * when there is no active network or when the lookup throws.
	 */
	public static String getConnectionType()
	{
		String connectionType = "";

		try
		{
			ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
			if ((cm != null) && (cm.getActiveNetworkInfo() != null))
			{
				int networkType = cm.getActiveNetworkInfo().getType();
				switch (networkType)
				{
					case ConnectivityManager.TYPE_WIFI:
					case ConnectivityManager.TYPE_WIMAX:
						connectionType = "wifi";
						break;
					default:
						connectionType = "mobile";
						break;
				}
			}
		}
		catch (Exception e)
		{
			SdkLog.e(QUMI_CONNECT, "getConnectionType error: " + e.toString());
		}

		return connectionType;
	}
	/**
	 * Fills the static metadata. The outer catch skips every step after the one that fails, while
	 * the inner try blocks keep failures in the device-ID and screen steps from stopping the rest.
	 */
	private void init(){
		PackageManager pm = context.getPackageManager();
		try{
			androidID = Settings.Secure.getString(context.getContentResolver(),
					Settings.Secure.ANDROID_ID);
			PackageInfo pi = pm.getPackageInfo(context.getPackageName(), 0);
			appVersion = pi.versionName;
			packageName = pi.packageName;
			deviceType = "android";
			platformName = "android";
			deviceModel = Build.MODEL;
			deviceManufacturer = Build.MANUFACTURER;
			deviceOSVersion = Build.VERSION.RELEASE;
			deviceCountryCode = Locale.getDefault().getCountry();
			deviceLanguage = Locale.getDefault().getLanguage();
			libraryVersion = "1.2.1";
			SharedPreferences preferences = context.getSharedPreferences(
					"qumiPreferences", Context.MODE_PRIVATE);
			
			try {
				boolean failedToGetDeviceId = false;
				TelephonyManager tm = (TelephonyManager) context
						.getSystemService(Context.TELEPHONY_SERVICE);
				// When TelephonyManager is null, deviceID keeps its earlier value (null on the
				// first run) and goes on to the fallbacks below.
				if (tm != null)
				{
					deviceID = tm.getDeviceId();
					imsi = tm.getSubscriberId();
					carrierName = tm.getNetworkOperatorName();
					carrierCountryCode = tm.getNetworkCountryIso();
					mobileCountryCode = tm.getNetworkOperator();
				}
	
				// The device ID falls back in order: the telephony ID, then the hardware serial on
				// API 9 and above, then a generated ID kept in preferences.
				if (deviceID == null) {
					SdkLog.e(QUMI_CONNECT,"Device id is null.");
					failedToGetDeviceId = true;
				}
				else if (deviceID.length() == 0 || deviceID.equals("000000000000000") || deviceID.equals("0"))
				{
					SdkLog.e(QUMI_CONNECT,"Device id is empty or an emulator.");
					// treat like an emulator
					tMode = true;
					failedToGetDeviceId = true;
				} else {
					// Valid telephony IDs are lowercased before use.
					deviceID = deviceID.toLowerCase();
				}
				// FIND DEVICE_ID FOR 2.3 (GINGERBREAD) DEVICES                        
				SdkLog.i(QUMI_CONNECT, "ANDROID SDK VERSION: " + Build.VERSION.SDK);
	
				// Build.VERSION.SDK is a string, so it is parsed before the comparison. The serial
				// check also rejects "unknown", which the telephony check does not.
				if (failedToGetDeviceId && Integer.parseInt(Build.VERSION.SDK) >= Build.VERSION_CODES.GINGERBREAD) {
					SdkLog.i(QUMI_CONNECT, "TRYING TO GET SERIAL OF 2.3+ DEVICE...");
					SerialReader reader = new SerialReader();
					deviceID = reader.getSerial();
					SdkLog.i(QUMI_CONNECT, "====================");
					SdkLog.i(QUMI_CONNECT, "SERIAL: deviceID: [" + deviceID + "]");
					SdkLog.i(QUMI_CONNECT, "====================");
	
					if (deviceID == null) {
						SdkLog.e(QUMI_CONNECT,"SERIAL: Device id is null.");
						failedToGetDeviceId = true;
					} else if (deviceID.length() == 0 || deviceID.equals("000000000000000") || 
								deviceID.equals("0") || deviceID.equals("unknown")) {
						SdkLog.e(QUMI_CONNECT,"SERIAL: Device id is empty or an emulator.");
						failedToGetDeviceId = true;
					} else {
						deviceID = deviceID.toLowerCase();
						failedToGetDeviceId = false;
					}
				}
	
				if (failedToGetDeviceId) {
					// Save the id to not generate a new one each time
					StringBuffer buff = new StringBuffer();
					buff.append("EMULATOR");
					// The generated ID is stored under "emulator" in qumiPreferences so later runs
					// reuse it. An empty stored value counts as absent.
					String savedId = preferences.getString("emulator", null);
					if (savedId == null || savedId.equals("")) {
						// Builds "EMULATOR" plus 32 characters. Because rand%30 is 0..29, only the
						// first 30 of the 33 alphabet characters can appear; for example, rand 57
						// gives index 27, which is 'r'. After lowercasing, the ID is 40 characters
						// long.
						String chars = "1234567890abcdefghijklmnopqrstuvw";
						for (int index = 0; index < 32; index++) {
							long rand = (long) (Math.random() * 100);
							buff.append(chars.charAt((int) (rand % 30)));
						}
	
						deviceID = buff.toString().toLowerCase();
						SharedPreferences.Editor editor = preferences.edit();
						editor.putString("emulator", deviceID);
						// commit() writes the preference synchronously before continuing.
						editor.commit();
					} else {
						deviceID = savedId;
					}
				}
			} catch (Exception e) {
				// Any exception in this block leaves deviceID null in the parameters built later.
				SdkLog.e("QuMiConnectCore", "Error getting deviceID."+ " e: " + e.toString());
				deviceID = null;
			}
			
			try 
			{
				// Screen data is read only above CUPCAKE; otherwise both fields stay empty and the
				// screen parameters are left out.
				if (Integer.parseInt(Build.VERSION.SDK) > Build.VERSION_CODES.CUPCAKE) 
				{
					DisplayInfo displayInfo = new DisplayInfo(context);
					deviceScreenDensity = "" + displayInfo.getScreenDensity();
					deviceScreenLayoutSize = "" + displayInfo.getScreenLayoutSize();
				}
			}
			catch (Exception e)
			{
				SdkLog.e("QuMiConnectCore", "Error getting screen density/dimensions/layout: " + e.toString());
			}
			// The referral URL is read from the "InstallReferral" preference, with empty treated
			// as unset. It is kept only on the instance and is not added to the parameters built
			// here.
			String tempReferralURL = preferences.getString("InstallReferral", null);
			if (tempReferralURL != null && !tempReferralURL.equals(""))
				referralURL = tempReferralURL;
	
			clientPackage = context.getPackageName();
			
			SdkLog.i("QuMiConnectCore", "Metadata successfully loaded");
			SdkLog.i("QuMiConnectCore", "APP_ID = [" + appID + "]");
			SdkLog.i("QuMiConnectCore", "ANDROID_ID: [" + androidID + "]");
			SdkLog.i("QuMiConnectCore", "CLIENT_PACKAGE = [" + clientPackage + "]");
			SdkLog.i("QuMiConnectCore", "deviceID: [" + deviceID + "]");
			SdkLog.i("QuMiConnectCore", "deviceName: [" + deviceModel + "]");
			SdkLog.i("QuMiConnectCore", "deviceManufacturer: ["+ deviceManufacturer + "]");
			SdkLog.i("QuMiConnectCore", "deviceType: [" + deviceType + "]");
			SdkLog.i("QuMiConnectCore", "libraryVersion: ["+ libraryVersion + "]");
			SdkLog.i("QuMiConnectCore", "deviceOSVersion: [" + deviceOSVersion + "]");
			SdkLog.i("QuMiConnectCore", "COUNTRY_CODE: [" + deviceCountryCode + "]");
			SdkLog.i("QuMiConnectCore", "LANGUAGE_CODE: [" + deviceLanguage + "]");
			SdkLog.i("QuMiConnectCore", "density: [" + deviceScreenDensity + "]");
			SdkLog.i("QuMiConnectCore", "screen_layout: [" + deviceScreenLayoutSize + "]");
			SdkLog.i("QuMiConnectCore", "carrier_name: [" + carrierName + "]");
			SdkLog.i("QuMiConnectCore", "carrier_country_code: ["	+ carrierCountryCode + "]");
			SdkLog.i("QuMiConnectCore", "mobile_country_code: ["+ mobileCountryCode + "]");
			SdkLog.i("QuMiConnectCore", "referralURL: [" + referralURL + "]");
		}catch(Exception e){
			SdkLog.e("QuMiConnectCore","Error initializing Tapjoy parameters.");
		}
	}
	/**
	 * Returns an empty string until init reaches the point where clientPackage is set.
	 */
	public static String getClientPackage() {
		return clientPackage;
	}
}
