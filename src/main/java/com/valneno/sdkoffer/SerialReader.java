/*
 * Returns the device serial from Build.
 */
package com.valneno.sdkoffer;

import android.os.Build;

class SerialReader {

	String getSerial() {
		return Build.SERIAL;
	}
}
