/*
 * Fetches the window manager system service from a context and casts it to its type.
 */
package com.norletia.jfq.manager;

import android.content.Context;
import android.view.WindowManager;

public class WindowUtil {

	public static WindowManager getWindowManager(Context context) {
		return (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
	}
}
