/*
 * Holds static site and media identifiers; none is final, so any can change.
 */
package com.torvitec;

public class Constants {
	public static int mSiteId = 81;
	public static String mSiteKey = "YOUR_SITE_KEY";
	public static int mMediaId = 38;

    public static String identifier = "10000";
}
