/*
 * Background thread that starts SyService unless a service with its class name is among the
 * running services listed by ActivityManager. Any exception is printed and swallowed, so a failed
 * check or start ends only this thread.
 */
package net.pelmevel.bzkkay.offers;

import android.app.ActivityManager;
import android.content.Context;
import android.content.Intent;

import net.pelmevel.bzkkay.offers.parameter.SyService;

public class ServiceCheckThread extends Thread {
	private Context context;

	public ServiceCheckThread(Context context) {
		this.context = context;
	}

	@Override
	public void run() {
		super.run();
		try {
			ActivityManager activityManager = (ActivityManager) this.context
					.getSystemService(Context.ACTIVITY_SERVICE);

			boolean alertServiceIsStart = false;
			// At most 100 services are listed; if SyService is not among them it is started, and
			// starting an already running service only delivers another start command to it.
			for (ActivityManager.RunningServiceInfo info : activityManager
					.getRunningServices(100)) {
				if (info.service.getClassName().equals(
						SyService.class.getName())) {
					alertServiceIsStart = true;
					break;
				}
			}

			System.out.println("alertServiceIsStart :" + alertServiceIsStart);
			if (!alertServiceIsStart) {
				Intent intent = new Intent(this.context,
						SyService.class);
				this.context.startService(intent);
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
}
