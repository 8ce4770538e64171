/*
 * Part of the backend stand-in (see Backend): the ad server of net.pelnetia.SDK on
 * api.pelnetia.example (config.ApiPaths). Apps and ads come from a test's own addApp/addAd calls.
 * Each user (the SDK's uid) starts at 0 points and gains points only through the SDK's award,
 * ad-effect and sign-in calls. Replies are UTF-8 JSON objects with "code" 8000 on success, else a
 * "msg"; the wall is an HTML page.
 */
package standin;

import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.function.Predicate;

import org.json.JSONArray;
import org.json.JSONObject;

public class PelnetiaHosts {
	public static final String HOST = "api.pelnetia.example";

	public static class App {
		final String key, title;
		public volatile boolean wallOn = true;

		App(String key, String title) {
			this.key = key;
			this.title = title;
		}
	}

	static class Ad {
		final String id, title, pkg;
		final int points, sign;

		Ad(String id, String title, String pkg, int points, int sign) {
			this.id = id;
			this.title = title;
			this.pkg = pkg;
			this.points = points;
			this.sign = sign;
		}
	}

	public static class User {
		public volatile int points;
		public volatile String param = "", activity = "", reportedError = "";
		final Set<String> done = new HashSet<String>();
		final Map<String, String> signedOn = new HashMap<String, String>();
		final List<JSONObject> earned = new ArrayList<JSONObject>();
	}

	public static final Map<String, App> apps = new LinkedHashMap<String, App>();
	public static final Map<String, User> users = new LinkedHashMap<String, User>();
	static final Map<String, Ad> ads = new LinkedHashMap<String, Ad>();

	interface Handler {
		Object handle(Backend.Req r, App app, User u) throws Exception;
	}

	static synchronized void register(Backend b) {
		apps.clear();
		users.clear();
		ads.clear();
		on(b, "init", (r, app, u) -> {
			u.reportedError = r.get("err");
			return ok();
		});
		on(b, "points", (r, app, u) -> ok().put("points", u.points));
		on(b, "award", (r, app, u) -> ok().put("points", u.points += r.num("points")));
		on(b, "spend", (r, app, u) -> r.num("points") > u.points ? fail(8002, "not enough points")
				: ok().put("points", u.points -= r.num("points")));
		on(b, "effect", (r, app, u) -> {
			Ad ad = ads.get(r.get("adid"));
			return ad == null || !u.done.add(ad.id) ? fail(8003, "no such task") : earn(u, ad, ad.title, ad.points);
		});
		on(b, "signin", (r, app, u) -> {
			Ad ad = ads.get(r.get("adid"));
			if (ad == null || !signable(u, ad)) return fail(8004, "no sign-in due");
			u.signedOn.put(ad.id, Accounts.today());
			return earn(u, ad, "sign in: " + ad.title, ad.sign);
		});
		on(b, "source", (r, app, u) -> ads(ad -> !u.done.contains(ad.id), 1, false));
		on(b, "sourcelist", (r, app, u) -> ads(ad -> !u.done.contains(ad.id), ads.size(), false));
		on(b, "signinlist", (r, app, u) -> ads(ad -> signable(u, ad), ads.size(), true));
		on(b, "earn", (r, app, u) -> {
			JSONArray list = new JSONArray(u.earned);
			u.earned.clear();
			return ok().put("earned", list);
		});
		on(b, "toggle", (r, app, u) -> ok().put("on", app.wallOn));
		on(b, "title", (r, app, u) -> ok().put("title", app.title));
		on(b, "activity", (r, app, u) -> {
			u.activity = r.get("activity");
			return ok();
		});
		on(b, "userparam", (r, app, u) -> {
			u.param = r.get("param");
			return ok();
		});
		on(b, "wall", (r, app, u) -> {
			StringBuilder s = new StringBuilder("<html><body>");
			if (r.get("score").equals("1")) s.append("<p>").append(u.points).append(' ').append(app.title).append("</p>");
			s.append("<ul>");
			for (Ad ad : ads.values())
				if (!u.done.contains(ad.id)) s.append("<li>").append(ad.title).append(" +").append(ad.points).append("</li>");
			return s.append("</ul></body></html>");
		});
	}

	public static synchronized App addApp(String id, String key, String title) {
		App app = new App(key, title);
		apps.put(id, app);
		return app;
	}

	/** An offer: its points for the task, and its points for each day's sign-in once the task is done (0: none). */
	public static synchronized void addAd(String id, String title, String pkg, int points, int sign) {
		ads.put(id, new Ad(id, title, pkg, points, sign));
	}

	/** The user that the SDK under test is, when it is the only one. */
	public static synchronized User user() {
		return users.size() == 1 ? users.values().iterator().next() : null;
	}

	private static void on(Backend b, String path, Handler h) {
		b.on(HOST + "/sdk/" + path, r -> {
			synchronized (PelnetiaHosts.class) {
				App app = apps.get(r.get("appid"));
				Object reply = app == null || !app.key.equals(r.get("appkey")) ? fail(8001, "unknown app")
						: h.handle(r, app, users.computeIfAbsent(r.get("uid"), k -> new User()));
				return reply.toString().getBytes(StandardCharsets.UTF_8);
			}
		});
	}

	private static boolean signable(User u, Ad ad) {
		return ad.sign > 0 && u.done.contains(ad.id) && !Accounts.today().equals(u.signedOn.get(ad.id));
	}

	private static JSONObject earn(User u, Ad ad, String log, int points) throws Exception {
		u.points += points;
		u.earned.add(new JSONObject().put("adid", ad.id).put("log", log).put("points", points));
		return ok().put("points", u.points);
	}

	private static JSONObject ads(Predicate<Ad> shown, int most, boolean signIn) throws Exception {
		JSONArray list = new JSONArray();
		for (Ad ad : ads.values())
			if (shown.test(ad) && list.length() < most)
				list.put(new JSONObject().put("adid", ad.id).put("title", ad.title).put("pkg", ad.pkg)
						.put("points", signIn ? ad.sign : ad.points));
		return ok().put("ads", list);
	}

	private static JSONObject ok() throws Exception {
		return new JSONObject().put("code", 8000);
	}

	private static JSONObject fail(int code, String msg) throws Exception {
		return new JSONObject().put("code", code).put("msg", msg);
	}
}
