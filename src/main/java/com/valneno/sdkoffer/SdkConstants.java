/*
 * Holds the path fragment for the install announcement request.
 */
package com.valneno.sdkoffer;

class SdkConstants {
	static final String QM_INSTALLED_ANNOUNCE_PATH = "installed?";
}
