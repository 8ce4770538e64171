/*
 * Keeps one connectivity receiver for the whole app. Once start has registered it, each broadcast
 * that finds a network either drains the TaskQueue or, while SdkStatus reports no permission,
 * restores the stored error code and runs SdkWorker.init again with the configured app id and key.
 * isRunning only tells whether start has run.
 */
package net.pelnetia.SDK.network;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.ConnectivityManager;

import net.pelnetia.SDK.config.SdkCodeStore;
import net.pelnetia.SDK.config.SdkConfig;
import net.pelnetia.SDK.core.SdkStatus;
import net.pelnetia.SDK.core.SdkWorker;
import net.pelnetia.SDK.task.TaskQueue;

/**
 * Waits for the network: when it is up, asks the server for permission again, or runs the queued
 * tasks once permission is there.
 */
public class NetworkMonitor extends BroadcastReceiver {
    private static final NetworkMonitor instance = new NetworkMonitor();
    private Context context;

    public static NetworkMonitor getInstance() {
        return instance;
    }

    public boolean isRunning() {
        return context != null;
    }

    public void start(final Context context) {
        // Calling start again with the same context does nothing, so the receiver is not
        // registered twice for it. A different context registers it again.
        if (this.context == context) {
            return;
        }
        this.context = context;
        context.registerReceiver(this, new IntentFilter(ConnectivityManager.CONNECTIVITY_ACTION));
    }

    @Override
    public void onReceive(final Context context, final Intent intent) {
        if (!NetworkUtil.isNetworkAvailable(context)) {
            return;
        }
        if (SdkStatus.getInstance().hasPermission()) {
            TaskQueue.getInstance().process();
        } else {
            SdkWorker.getInstance().setErrorCode(SdkCodeStore.getErrorCode());
            SdkWorker.getInstance().init(context, SdkConfig.getAppId(context), SdkConfig.getAppKey(context), true);
        }
    }
}
