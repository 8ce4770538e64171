/*
 * Stand-in for the kuguo SDK's org.jef.e.MyJService (an outside ad service that can't be had): a
 * plain Service. The SDK would call onReturnPoint with the point balance; here only a test does.
 */
package org.jef.e;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;
import android.util.Log;

public class MyJService extends Service {
	@Override
	public IBinder onBind(Intent intent) {
		return null;
	}

	public void onReturnPoint(int point) {
		Log.i("kuguo", "points: " + point);
	}
}
