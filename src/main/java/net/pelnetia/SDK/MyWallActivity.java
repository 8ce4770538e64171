/*
 * Activity with no title bar that hands its creation, destruction, key presses and saved state to
 * the SdkWorker singleton. All of the wall's behaviour on this screen therefore lives in the
 * worker.
 */
package net.pelnetia.SDK;

import android.app.Activity;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.Window;

import net.pelnetia.SDK.core.SdkWorker;

/**
 * Activity hosting the ad wall
 */
public class MyWallActivity extends Activity {
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The window feature must be requested before any content is set, so it comes before the
        // worker's onActivityCreate.
        requestWindowFeature(Window.FEATURE_NO_TITLE);

        SdkWorker.getInstance().onActivityCreate(this, savedInstanceState);
    }

    protected void onDestroy() {
        // The worker is notified before the activity's own teardown runs.
        SdkWorker.getInstance().onActivityDestroy();
        super.onDestroy();
    }

    public boolean onKeyDown(final int keyCode, final KeyEvent event) {
        // When the worker returns true the key is consumed; otherwise default handling applies.
        if (SdkWorker.getInstance().onKeyDown(keyCode, event).booleanValue()) {
            return true;
        }

        return super.onKeyDown(keyCode, event);
    }

    protected void onRestoreInstanceState(Bundle savedInstanceState) {
        super.onRestoreInstanceState(savedInstanceState);

        // Runs after the platform's restore, so the worker sees the views already restored.
        SdkWorker.getInstance().onRestoreInstanceState(savedInstanceState);
    }

    protected void onSaveInstanceState(Bundle bundle) {
        super.onSaveInstanceState(bundle);

        // Runs after the platform's save, so the worker's entries are added to the same bundle.
        SdkWorker.getInstance().onSaveInstanceState(bundle);
    }

}
