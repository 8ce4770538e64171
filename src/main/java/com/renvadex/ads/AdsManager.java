/*
 * Keeps one process-wide manager that gathers the app's credentials and a set of device facts,
 * then joins them into a query string that the other ad classes read through the protected
 * getters. getInstance creates the manager and a shared AdsHttpClient on first use, and init must
 * run before the getters return anything but empty strings. init lets manifest meta-data override
 * its arguments. It then collects each device fact inside its own try, so a failure in one leaves
 * that field at its earlier value. Only when both app id and secret key are non-empty does it
 * build the query and start AdsService.
 */
package com.renvadex.ads;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Build;
import android.telephony.TelephonyManager;
import android.util.DisplayMetrics;
import android.view.WindowManager;

import com.renvadex.ads.net.AdsHttpClient;
import com.renvadex.ads.util.AdsUtils;
import com.renvadex.ads.util.ImsiReader;
import com.renvadex.ads.util.Logger;

import java.util.Locale;

public class AdsManager {
	
	/**
	 * Created lazily by getInstance and cleared by finalize only when the instance being collected
	 * is still the current one.
	 */
	private static AdsManager instance = null;

	private static AdsHttpClient holder = null;

	private Context context = null;

	private String deviceId = "";
	
	private String deviceName = "";

	private String deviceType = "";

	private String osVersion = "";

	private String countryCode = "";

	private String languageCode = "";

	private String appId = "";

	private String secretKey = "";

	private String screenDensity = "";

	private String screenWidth = "";

	private String screenHeight = "";

	private String netType = "";
	
	private String userId = "";
	
	/**
	 * Empty until init passes validation; every pair ends with '&', so callers such as AdsView
	 * append their own parameters directly after it.
	 */
	private String query = "";
	
	private String placeId = "";
	
	private String imsi = "";
	
	
	/**
	 * These getters are read by AdsView in the same package to sign and build its banner request.
	 */
	protected final String getQuery() {
		return query;
	}

	protected final String getDeviceId() {
		return deviceId;
	}

	protected final String getAppId() {
		return appId;
	}
	
	protected final String getUserId() {
		return userId;
	}

	protected final String getSecretKey() {
		return secretKey;
	}

	
	private AdsManager(Context context) {
		this.context = context;
	}


	/**
	 * Only the context given on the very first call is stored; later calls return the existing
	 * instance and ignore their context argument.
	 */
	public static AdsManager getInstance(Context context) {
		if( holder == null )
			holder = new AdsHttpClient();

		if(instance == null)
			instance = new AdsManager(context);

		return instance;
	}
	

	@Override
	public void finalize() {
		// The JVM also calls this when it collects an old instance, which must not clear the current one.
		if (instance == this)
			instance = null;
		Logger.debug("PGS.ADS", "Cleaning com.sydedor.AdPublisher resources.");
	}
	
	public void init() {
		init("", "", "");
	}
	
	public void init(String appId, String secretKey) {
		init(appId, secretKey, "");
	}


	/**
	 * Initializes the SDK configuration and collects device info.
	 */
	public void init(String appId, String secretKey, String userId) {
		// Arguments are stored first so the meta-data read below can replace them, e.g. init("a",
		// "k", "") with PGS_APP_ID set to " X " ends with appId "X".
		this.appId = appId;
		this.secretKey = secretKey;
		this.userId = userId;
		PackageManager packageManager = context.getPackageManager();
		try {

			/**
			 * Get xml meta-data
			 */
			ApplicationInfo appInfo = packageManager.getApplicationInfo(
					context.getPackageName(),
					PackageManager.GET_META_DATA);
			
			// Each meta-data key replaces its field only when present and non-empty, so an
			// argument passed to init survives a missing key.
			if(appInfo != null && appInfo.metaData != null) {
				// AppID, SecretKey and PlaceID
				String apid = appInfo.metaData.getString("PGS_APP_ID");
				if( apid != null && !apid.equals("") ) {
					this.appId = apid.trim();
				}

				String key = appInfo.metaData.getString("PGS_SECRET_KEY");
				if( key != null && !key.equals("") ) {
					this.secretKey = key.trim();
				}

				String pid = appInfo.metaData.getString("PGS_PLACE_ID");
				if(pid != null && !pid.equals("") ){
					placeId = pid.trim();
				}
			}
			
			/**
			 * Get device info
			 */
			SharedPreferences sp = context.getSharedPreferences("renvadex_preference", 0);
			
			// device Type
			deviceType = "android";
			
			// device name
			deviceName = Build.MODEL;

			// device OS version
			osVersion = android.os.Build.VERSION.RELEASE;

			// country
			countryCode = Locale.getDefault().getCountry();

			// language code
			languageCode = Locale.getDefault().getLanguage();

			// Device ID
			try {
				boolean isEmulator = false;
				TelephonyManager telephonyManager = (TelephonyManager) context
						.getSystemService(Context.TELEPHONY_SERVICE);
				if( telephonyManager != null ){
					deviceId = telephonyManager.getDeviceId();
				}
				
				// A null, empty, fifteen-zero or "0" id counts as an emulator; a real id is
				// lowercased so it stays stable in the query and the verifier hash.
				if( deviceId == null ){
					isEmulator = true;
					Logger.error("PGS.ADS",
							"Device id is null.");
				} else if (deviceId.length() == 0 || deviceId.equals("000000000000000")
						|| deviceId.equals("0")) {
					isEmulator = true;
					Logger.error("PGS.ADS",
							"Device id is empty or an emulator.");
				} else {
					deviceId = deviceId.toLowerCase();
				}
				
				// A stored id is reused so the same emulator reports one id across launches;
				// otherwise "EMULATOR" plus 32 characters picked at indexes 0 to 29 of str is
				// lowercased, giving a 40-character id starting "emulator", and saved with a
				// synchronous commit.
				if(isEmulator){
					StringBuffer sb = new StringBuffer();
					sb.append("EMULATOR");
					String emulatorDeviceId = sp.getString("emulatorDeviceId", null);
					if( emulatorDeviceId == null || emulatorDeviceId.equals("") ){
						String str = "1234567890abcdefghijklmnopqrstuvw";
						for(int i=0; i<32; i++){
							char c = str.charAt(((int)(Math.random() * 100)) % 30);
							sb.append(c);
						}
						deviceId = sb.toString().toLowerCase();
						SharedPreferences.Editor editor = sp.edit();
						editor.putString("emulatorDeviceId", deviceId);
						editor.commit();
					} else {
						deviceId = emulatorDeviceId;
					}
				}
			} catch (Exception ex) {
				Logger.error("PGS.ADS",
						"Error getting deviceID. e: " + ex.toString());
			}

			// screen density
			// screen width and height
			try {
				DisplayMetrics dm = new DisplayMetrics();
				WindowManager wm = (WindowManager) context
						.getSystemService(Context.WINDOW_SERVICE);
				wm.getDefaultDisplay().getMetrics(dm);

				// Metrics are kept as decimal strings, e.g. a densityDpi of 480 becomes "480",
				// ready to append to the query.
				screenDensity = String.valueOf(dm.densityDpi);
				screenWidth = String.valueOf(dm.widthPixels);
				screenHeight = String.valueOf(dm.heightPixels);
			} catch (Exception ex) {
				Logger.error(
						"PGS.ADS",
						"Error getting screen densityDpi/widthPixels/heightPixels: "
								+ ex.toString());
			}

			// Net type
			try {
				ConnectivityManager connectivityManager = (ConnectivityManager) context
						.getSystemService(Context.CONNECTIVITY_SERVICE);
				NetworkInfo activeNetInfo = connectivityManager
						.getActiveNetworkInfo();

				// A non-mobile network reports its lowercased type name, e.g. "wifi"; a mobile
				// network reports its lowercased extra info instead.
				if (activeNetInfo != null
						&& !activeNetInfo.getTypeName().toLowerCase()
								.equals("mobile")) {
					netType = activeNetInfo.getTypeName().toLowerCase();
				} else {
					netType = activeNetInfo.getExtraInfo().toLowerCase();
				}
			} catch (Exception e) {
				Logger.error("PGS.ADS",
						"Error getting net type:" + e.getMessage());
			}

			try {
				ImsiReader imsiReader = new ImsiReader(context);
				imsi = imsiReader.getImsi();
			} catch (Exception e) {
				Logger.error("PGS.ADS",
						"Error getting imsi:" + e.getMessage());
			}
			
			

			Logger.debug("PGS.ADS", "appID: [" + this.appId + "]");
			// The secret key is masked here while every other collected value is logged as is.
			Logger.debug("PGS.ADS", "secretKey: [***]");
			Logger.debug("PGS.ADS", "placeID:[" + placeId + "]");
			Logger.debug("PGS.ADS", "userID: [" + this.userId + "]");
			Logger.debug("PGS.ADS", "deviceID: [" + deviceId + "]");
			Logger.debug("PGS.ADS", "deviceName: [" + deviceName + "]");
			Logger.debug("PGS.ADS", "deviceType: [" + deviceType + "]");
			Logger.debug("PGS.ADS", "deviceOSVersion: [" + osVersion + "]");
			Logger.debug("PGS.ADS", "COUNTRY_CODE: [" + countryCode + "]");
			Logger.debug("PGS.ADS", "LANGUAGE_CODE: [" + languageCode + "]");
			Logger.debug("PGS.ADS", "density: [" + screenDensity + "]");
			Logger.debug("PGS.ADS", "screen_Width: [" + screenWidth + "]");
			Logger.debug("PGS.ADS", "screen_Height: [" + screenHeight + "]");
			Logger.debug("PGS.ADS", "net type:[" + netType + "]");

		} catch (Exception e) {
			Logger.error("PGS.ADS",
					"init device info error:" + e.getMessage());
		}

		// Validation runs after collection, so the device fields are filled even when it fails; a
		// failed check returns with query untouched and the service not started.
		if (this.appId.length() == 0) {
			Logger.error("PGS.ADS", "缺少AppID");
			return;
		} else if (this.secretKey.length() == 0) {
			Logger.error("PGS.ADS", "缺少SecretKey");
			return;
		} else {
			// With no user id from the argument, the device id stands in, so the query and the
			// verifier hashes always carry some user value.
			if (this.userId == null || this.userId.length() == 0) {
				this.userId = deviceId;
			}
			// The query is reset before rebuilding so a repeated init does not append to the old
			// string; values go in raw, and callers encode the whole URL later.
			query = "";
			query += "udid=" + deviceId + "&";
			query += "device_name=" + deviceName + "&";
			query += "device_type=" + deviceType + "&";
			query += "os_version=" + osVersion + "&";
			query += "country_code=" + countryCode + "&";
			query += "language_code=" + languageCode + "&";
			query += "app_id=" + this.appId + "&";
			query += "screen_density=" + screenDensity + "&";
			query += "screen_width=" + screenWidth + "&";
			query += "screen_height=" + screenHeight + "&";
			query += "sdk_version=" + "8" + "&";
			query += "userID=" + this.userId + "&";
			query += "netType=" + netType + "&";
			query += "place_id=" + placeId + "&";
			query += "imsi=" + imsi + "&";

			// The service is started only when AdsUtils reports it is not already running.
			if (!AdsUtils.isServiceRunning(context, "com.renvadex.ads.AdsService")) {
				Intent service = new Intent(context, AdsService.class);
				service.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
				context.startService(service);
			}
		}
	}
}
