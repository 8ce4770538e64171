/*
 * Keeps the permission and requested flags in memory. init loads them, and every change is written
 * through to the SDK's preferences. Every method reaches the context through SdkContextManager, so
 * setContext must run first: with a null context, the preference calls throw.
 */
package net.pelnetia.SDK.core;

import android.content.Context;

import net.pelnetia.SDK.config.SdkConfig;
import net.pelnetia.SDK.network.NetworkMonitor;
import net.pelnetia.SDK.network.NetworkUtil;

/**
 * Whether the ad server has given this app permission, and whether it was ever asked; both are
 * saved, so that a later start knows them.
 */
public class SdkStatus {
    private static final SdkStatus instance = new SdkStatus();
    /**
     * volatile because the worker thread sets it while other threads read it.
     */
    private volatile boolean permission;
    private boolean requested;

    public static SdkStatus getInstance() {
        return instance;
    }

    public void init() {
        permission = SdkConfig.prefs(context()).getBoolean("permission", false);
        requested = SdkConfig.prefs(context()).getBoolean("requested", false);
    }

    public boolean hasPermission() {
        return permission;
    }

    public void setPermission(final boolean permission) {
        this.permission = permission;
        SdkConfig.prefs(context()).edit().putBoolean("permission", permission).commit();
    }

    public boolean isFirstRequest() {
        return !requested;
    }

    public void markRequested() {
        requested = true;
        SdkConfig.prefs(context()).edit().putBoolean("requested", true).commit();
    }

    public boolean isNetworkReady() {
        return NetworkUtil.isNetworkAvailable(context());
    }

    public boolean needsNetworkListener() {
        // True exactly while permission is missing.
        return !permission;
    }

    public void startNetworkListener() {
        NetworkMonitor.getInstance().start(context());
    }

    private static Context context() {
        return SdkContextManager.getInstance().getContext();
    }
}
