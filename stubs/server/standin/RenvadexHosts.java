/*
 * Part of the backend stand-in (see Backend): the com.renvadex.ads ad network. api.adserver.example
 * serves the wall and banner pages, which list the offers a test has put up; api.offerwall.example
 * answers RequestInstall, ActivityFeedback, GetAmount and SpendAmount in the XML the SDK parses, and
 * serves each offer's APK. Amounts are per app and user, start at 0, and grow only by a test's
 * award call or by an activity reported for an install request this stand-in handed out.
 */
package standin;

import java.nio.charset.StandardCharsets;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.atomic.AtomicInteger;

public class RenvadexHosts {
	public static final String CURRENCY = "积分";
	private static final String OFFERWALL = "http://api.offerwall.example/";

	static class Offer {
		final String id, name, pkg, activity;
		final int reward;

		Offer(String id, String name, String pkg, String activity, int reward) {
			this.id = id;
			this.name = name;
			this.pkg = pkg;
			this.activity = activity;
			this.reward = reward;
		}
	}

	private static final Map<String, Integer> amounts = new ConcurrentHashMap<String, Integer>();
	private static final Map<String, Offer> offers = new ConcurrentHashMap<String, Offer>();
	/** Install requests not yet rewarded: id -> {user, offer id}. */
	private static final Map<String, String[]> installs = new ConcurrentHashMap<String, String[]>();
	private static final AtomicInteger ids = new AtomicInteger();
	private static Backend backend;

	static void register(Backend b) {
		backend = b;
		amounts.clear();
		offers.clear();
		installs.clear();
		b.on("api.adserver.example/android/AdsOffers", RenvadexHosts::page);
		b.on("api.adserver.example/android/banner", RenvadexHosts::page);
		b.on("api.offerwall.example/RequestInstall", RenvadexHosts::requestInstall);
		b.on("api.offerwall.example/ActivityFeedback", RenvadexHosts::activityFeedback);
		b.on("api.offerwall.example/GetAmount", r -> total(true, user(r), ""));
		b.on("api.offerwall.example/SpendAmount", r -> total(change(user(r), -r.num("amount")), user(r), ""));
	}

	/** Puts up an offer; its APK is served only when apk is not null. */
	public static void offer(String id, String name, String pkg, String activity, int reward, byte[] apk) {
		offers.put(id, new Offer(id, name, pkg, activity, reward));
		if (apk != null) backend.on("api.offerwall.example/apk/" + id + ".apk", r -> apk);
	}

	/** What a finished offer would credit, for tests; returns the new amount. */
	public static int award(String appId, String userId, int amount) {
		change(appId + "/" + userId, amount);
		return amount(appId, userId);
	}

	public static int amount(String appId, String userId) {
		return amounts.getOrDefault(appId + "/" + userId, 0);
	}

	private static String user(Backend.Req r) {
		return r.get("app_id") + "/" + r.get("userID");
	}

	private static synchronized boolean change(String user, int delta) {
		int now = amounts.getOrDefault(user, 0) + delta;
		if (now < 0) return false;
		amounts.put(user, now);
		return true;
	}

	private static byte[] page(Backend.Req r) {
		StringBuilder s = new StringBuilder("<html><head><meta charset=\"utf-8\"></head><body>");
		for (Offer o : offers.values()) {
			s.append("<p><a href=\"").append(OFFERWALL).append("RequestInstall?ad_app_id=").append(o.id)
					.append("&app_id=").append(r.get("app_id")).append("&userID=").append(r.get("userID"))
					.append("\">").append(o.name).append(" +").append(o.reward).append(CURRENCY).append("</a></p>");
		}
		return s.append("</body></html>").toString().getBytes(StandardCharsets.UTF_8);
	}

	private static byte[] xml(boolean ok, String fields) {
		return ("<?xml version=\"1.0\" encoding=\"utf-8\"?><Result><Success>" + ok + "</Success>" + fields + "</Result>")
				.getBytes(StandardCharsets.UTF_8);
	}

	private static byte[] total(boolean ok, String user, String more) {
		return xml(ok, "<CurrencyName>" + CURRENCY + "</CurrencyName><TotalAmount>" + amounts.getOrDefault(user, 0)
				+ "</TotalAmount>" + more);
	}

	private static byte[] requestInstall(Backend.Req r) {
		Offer o = offers.get(r.get("ad_app_id"));
		if (o == null) return xml(false, "");
		String id = String.valueOf(ids.incrementAndGet());
		installs.put(id, new String[] {user(r), o.id});
		return xml(true, "<AppUrl>" + OFFERWALL + "apk/" + o.id + ".apk</AppUrl><AdAppID>" + o.id + "</AdAppID><AppName>"
				+ o.name + "</AppName><AppInstallVerifier>" + o.pkg + "</AppInstallVerifier><ActivityVerifier>"
				+ o.activity + "</ActivityVerifier><InstallRequestID>" + id + "</InstallRequestID>");
	}

	private static byte[] activityFeedback(Backend.Req r) {
		String[] install = installs.get(r.get("installRequestID"));
		if (install == null || !install[0].equals(user(r)) || !install[1].equals(r.get("adAppID"))) return xml(false, "");
		installs.remove(r.get("installRequestID"));
		int reward = offers.get(install[1]).reward;
		change(install[0], reward);
		return total(true, install[0], "<ReceiveAmount>" + reward + "</ReceiveAmount><ServerOrderID>order"
				+ ids.incrementAndGet() + "</ServerOrderID><AppID>" + r.get("app_id") + "</AppID>");
	}
}
