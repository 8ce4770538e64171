package com.norletia.jfq.util;

public class DebugHelper {
	public static boolean ifdebug = false;
	// the offer wall page
	public static final String htmlurl = "http://jfq.example/wall.html";
}
