/*
 * Holds the switch that turns on Logger.debug output and the address of the offer wall page.
 */
package com.norletia.jfq.util;

public class DebugHelper {
	public static boolean debug = false;
	// the offer wall page
	public static final String htmlurl = "http://jfq.example/wall.html";
}
