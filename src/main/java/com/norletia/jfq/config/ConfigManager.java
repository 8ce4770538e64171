/*
 * Keeps one shared JSON string with the device key, this app's package and version name, the SDK
 * level and the model. init must be called first. Until then, or if building the string throws,
 * getInfo returns an empty string.
 */
package com.norletia.jfq.config;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.os.Build;

import org.json.JSONObject;

/** 设备和应用的信息，供网页使用 */
public class ConfigManager {
	private static ConfigManager instance;
	private String info = "";

	/**
	 * The context is not read; every caller gets the same instance, made on the first call.
	 */
	public static synchronized ConfigManager getInstance(Context context) {
		if (instance == null) {
			instance = new ConfigManager();
		}
		return instance;
	}

	public void init(Context context, String deviceKey) {
		try {
			PackageInfo pi = context.getPackageManager().getPackageInfo(context.getPackageName(), 0);
			info = new JSONObject().put("key", deviceKey).put("package", pi.packageName).put("version", pi.versionName)
					.put("sdk", Build.VERSION.SDK_INT).put("model", Build.MODEL).toString();
		} catch (Exception e) {
			info = "";
		}
	}

	public String getInfo() {
		return info;
	}
}
