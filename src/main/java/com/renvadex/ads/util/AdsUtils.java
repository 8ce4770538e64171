/*
 * Static helpers for the ads SDK: MD5 hex hashing, a check for a running service, XML parsing into
 * a DOM with a reader for a tag's text, and a check for an installed package. The hash and parse
 * helpers log errors and return an empty string or null instead of throwing, so callers test for
 * those values.
 */
package com.renvadex.ads.util;

import android.app.ActivityManager;
import android.content.Context;
import android.content.pm.PackageManager;

import java.io.StringReader;
import java.security.MessageDigest;

import javax.xml.parsers.DocumentBuilderFactory;

import org.w3c.dom.Document;
import org.w3c.dom.NodeList;
import org.xml.sax.InputSource;

public final class AdsUtils {
	/** The request's verifier: the hex MD5 of the joined fields. */
	public static String hash(String base) {
		try {
			StringBuilder sb = new StringBuilder();
			for (byte b : MessageDigest.getInstance("MD5").digest(base.getBytes("UTF-8"))) {
				// b & 0xff makes the byte unsigned, so each byte gives two digits and MD5's 16
				// bytes give 32 characters.
				sb.append(String.format("%02x", b & 0xff));
			}
			return sb.toString();
		} catch (Exception e) {
			Logger.error("PGS.ADS", "hash error:" + e.getMessage());
			return "";
		}
	}

	public static String generateVerifier(String base) {
		// Same as hash; both names lead to the one digest.
		return hash(base);
	}

	public static boolean isServiceRunning(Context context, String className) {
		ActivityManager am = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
		// Compares class names across at most 100 running services. On recent Android versions
		// this list covers only the app's own services.
		for (ActivityManager.RunningServiceInfo info : am.getRunningServices(100)) {
			if (info.service.getClassName().equals(className)) return true;
		}
		return false;
	}

	/** The document, or null when the text is not XML. */
	public static Document parseXml(String xml) {
		try {
			// A null string makes the StringReader throw, so null input also returns null.
			return DocumentBuilderFactory.newInstance().newDocumentBuilder()
					.parse(new InputSource(new StringReader(xml)));
		} catch (Exception e) {
			Logger.error("PGS.ADS", "parse xml error:" + e.getMessage());
			return null;
		}
	}

	public static Document parseDocument(String xml) {
		return parseXml(xml);
	}

	/** The text of the first node, or null when there is none. */
	public static String getNodeValue(NodeList nodes) {
		// Only the first matching node counts, and its text is trimmed, so " true " reads as true.
		return nodes == null || nodes.getLength() == 0 ? null : nodes.item(0).getTextContent().trim();
	}

	public static String getNodeText(NodeList nodes) {
		return getNodeValue(nodes);
	}

	/** True when the package is already installed. */
	public static boolean isInstalled(Context context, String packageName) {
		try {
			// getPackageInfo throws NameNotFoundException for an absent package, which becomes the
			// false answer.
			context.getPackageManager().getPackageInfo(packageName, 0);
			return true;
		} catch (PackageManager.NameNotFoundException e) {
			return false;
		}
	}
}
