/*
 * Small device helpers. They keep the uid in private preferences, check whether a package is
 * installed or running, and launch a package.
 */
package cn.talrozo;

import android.app.ActivityManager;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;

import java.util.List;

class TalrozoUtil {

	private static final String PREFS = "talrozo";

	// 未初始化时返回 ""
	static String getUid(Context context) {
		return context.getSharedPreferences(PREFS, Context.MODE_PRIVATE).getString("uid", "");
	}

	static void setUid(Context context, String uid) {
		// commit writes synchronously, so the uid is on disk before this returns and the next
		// getUid sees it.
		context.getSharedPreferences(PREFS, Context.MODE_PRIVATE).edit().putString("uid", uid).commit();
	}

	static boolean checkInstalled(Context context, String packageName) {
		try {
			// getPackageInfo throws NameNotFoundException for an absent package, which becomes the
			// false answer below.
			context.getPackageManager().getPackageInfo(packageName, 0);
			return true;
		} catch (PackageManager.NameNotFoundException e) {
			return false;
		}
	}

	static void openApp(Context context, String packageName) {
		Intent intent = context.getPackageManager().getLaunchIntentForPackage(packageName);
		// A package with no launcher activity gives a null intent, and then nothing happens.
		if (intent != null) {
			// NEW_TASK lets a context that is not an activity start the app.
			intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
			context.startActivity(intent);
		}
	}

	static boolean checkRunning(Context context, String packageName) {
		ActivityManager am = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
		// Matches by process name, which is usually the package name. On recent Android versions
		// this list covers only the caller's own processes, and it can be null.
		List<ActivityManager.RunningAppProcessInfo> processes = am.getRunningAppProcesses();
		if (processes != null) {
			for (ActivityManager.RunningAppProcessInfo p : processes) {
				if (packageName.equals(p.processName)) {
					return true;
				}
			}
		}
		return false;
	}
}
