/*
 * Holds one application context for the SDK's classes. getContext returns null until setContext
 * runs.
 */
package net.pelnetia.SDK.core;

import android.content.Context;

public class SdkContextManager {
    private static final SdkContextManager instance = new SdkContextManager();
    private Context context;

    public static SdkContextManager getInstance() {
        return instance;
    }

    public void setContext(final Context context) {
        // Keeping only the application context avoids holding an Activity past its life.
        this.context = context.getApplicationContext();
    }

    public Context getContext() {
        return context;
    }
}
