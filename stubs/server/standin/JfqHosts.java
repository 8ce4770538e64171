/*
 * Part of the backend stand-in (see Backend): the com.norletia.jfq offer wall's host jfq.example.
 * It serves the wall page (HTML and JavaScript over the JFQ interface), the offers
 * that a test adds, their apks, points per device key (starting at 0; an offer pays once) and logs.
 * Replies are UTF-8.
 */
package standin;

import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;

public class JfqHosts {
	static final String HOST = "jfq.example/";

	/** id → offer fields (id, name, pkg, apk url, points); id → apk bytes. */
	private final Map<String, Map<String, Object>> offers = new ConcurrentHashMap<String, Map<String, Object>>();
	private final Map<String, byte[]> apks = new ConcurrentHashMap<String, byte[]>();
	/** device key → points, and key/offer of each offer paid. */
	public final Map<String, Integer> points = new ConcurrentHashMap<String, Integer>();
	private final List<String> paid = new CopyOnWriteArrayList<String>();
	/** The query of each log request. */
	public final List<String> logs = new CopyOnWriteArrayList<String>();

	public static JfqHosts of(Backend b) {
		return JfqHosts.class.cast(b.areas.get(JfqHosts.class));
	}

	/** A test's setup call: an offer that pays points once per device. */
	public void offer(String id, String name, String pkg, int points, byte[] apk) {
		offers.put(id, Backend.map("id", id, "name", name, "pkg", pkg, "apk", "http://" + HOST + "apk?id=" + id, "points", points));
		apks.put(id, apk);
	}

	static void register(Backend b) {
		final JfqHosts j = new JfqHosts();
		b.areas.put(JfqHosts.class, j);
		b.on(HOST + "wall.html", r -> PAGE.getBytes(StandardCharsets.UTF_8));
		b.on(HOST + "offers", r -> Backend.json(new ArrayList<Map<String, Object>>(j.offers.values())).getBytes(StandardCharsets.UTF_8));
		b.on(HOST + "apk", r -> j.apks.get(r.get("id")));
		b.on(HOST + "points", r -> TalrozoHosts.json("points", j.points.getOrDefault(r.get("key"), 0)));
		b.on(HOST + "reward", r -> {
			Map<String, Object> o = j.offers.get(r.get("offer"));
			String key = r.get("key");
			synchronized (j) {
				if (key.isEmpty() || o == null || j.paid.contains(key + "/" + r.get("offer")))
					return TalrozoHosts.json("state", "error", "points", j.points.getOrDefault(key, 0));
				j.paid.add(key + "/" + r.get("offer"));
				j.points.merge(key, (Integer) o.get("points"), Integer::sum);
			}
			return TalrozoHosts.json("state", "ok", "points", j.points.get(key));
		});
		b.on(HOST + "log", r -> {
			j.logs.add(r.p.toString());
			return "ok";
		});
	}

	/** The wall: lists the offers; a tap downloads, installs, opens, and once the app runs asks for the reward. */
	static final String PAGE = "<html><head><meta charset=\"utf-8\"><title>JFQ</title></head><body><div id=\"list\"></div><script>\n"
			+ "var offers = JSON.parse(JFQ.getOfferList('http://" + HOST + "offers'));\n"
			+ "function show() {\n"
			+ "  var html = '<p>' + JSON.parse(JFQ.requestApi('http://" + HOST + "points')).points + ' 积分</p>';\n"
			+ "  offers.forEach(function (o, i) { html += '<p>' + o.name + ' +' + o.points + ' <button onclick=\"tap(' + i + ')\">领取</button></p>'; });\n"
			+ "  document.getElementById('list').innerHTML = html;\n"
			+ "}\n"
			+ "function tap(i) {\n"
			+ "  var o = offers[i];\n"
			+ "  if (!JFQ.checkPackageInstalled(o.name, o.pkg, String(Date.now()))) {\n"
			+ "    if (!JFQ.isDownloaded(o.id, o.pkg, o.name, o.apk)) JFQ.showToast('正在下载 ' + o.name);\n"
			+ "  } else if (!JFQ.isAppOpen(o.pkg)) {\n"
			+ "    JFQ.openApp(o.pkg);\n"
			+ "    JFQ.sendSstLog('http://" + HOST + "log?offer=' + o.id + '&at={at}');\n"
			+ "  } else {\n"
			+ "    JFQ.showToast(JSON.parse(JFQ.requestApi('http://" + HOST + "reward?offer=' + o.id)).state == 'ok' ? '奖励已发放' : '已领取过');\n"
			+ "    show();\n"
			+ "  }\n"
			+ "}\n"
			+ "show();\n"
			+ "JFQ.reportStatus(1);\n"
			+ "</script></body></html>";
}
