/*
 * A plain holder that pairs an app's installed version and icon with the newer version offered for
 * it.
 */
package com.valneno.sdkoffer;

import android.graphics.drawable.Drawable;

public class AppInfo {
	public String appName = "";
	public String packageName = "";
	public String versionName = "";
	public String newVersionName = "";
	public int versionCode = 0;
	public int newVersionCode = 0;
	public Drawable appIcon = null;
}
