/*
 * Reads and writes the SDK's values in one private SharedPreferences file. Each setter commits at
 * once, and the getters give "" for text that was never set.
 */
package net.pelnetia.SDK.config;

import android.content.Context;
import android.content.SharedPreferences;

import java.util.UUID;

/**
 * The SDK's saved settings: the app's id and key, the user's data and the user's id at the ad server.
 */
public class SdkConfig {

    public static SharedPreferences prefs(final Context context) {
        return context.getSharedPreferences("pelnetia_sdk", Context.MODE_PRIVATE);
    }

    public static void setAppId(final Context context, final String appId) {
        // commit blocks until the value is written, so it is on disk before the call returns.
        prefs(context).edit().putString("appid", appId).commit();
    }

    public static void setAppKey(final Context context, final String appKey) {
        prefs(context).edit().putString("appkey", appKey).commit();
    }

    public static String getAppId(final Context context) {
        return prefs(context).getString("appid", "");
    }

    public static String getAppKey(final Context context) {
        return prefs(context).getString("appkey", "");
    }

    public static void saveUserActivity(final Context context, final String userHash) {
        prefs(context).edit().putString("activity", userHash).commit();
    }

    /** The id under which the ad server keeps this user's points, made on first use. */
    public static synchronized String getUserId(final Context context) {
        // synchronized so that two first calls cannot make and save two different ids. Once saved,
        // the same id comes back until the app's data is cleared.
        String id = prefs(context).getString("uid", null);
        if (id == null) {
            id = UUID.randomUUID().toString();
            prefs(context).edit().putString("uid", id).commit();
        }
        return id;
    }
}
