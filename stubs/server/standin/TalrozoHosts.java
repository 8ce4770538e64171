/*
 * Part of the backend stand-in (see Backend): the cn.talrozo offer wall's host www.adwall.example.
 * A device registers for a uid; points are kept per uid, starting at 0; the applist
 * page links each offer that a test adds to its download, with a token that adcomplete redeems once.
 * Replies are JSON in UTF-8.
 */
package standin;

import java.nio.charset.StandardCharsets;
import java.util.Map;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;

public class TalrozoHosts {
	static final String BASE = "www.adwall.example/api.php/Index/";

	/** appkey/deviceid → uid, and uid → points. */
	public final Map<String, String> uids = new ConcurrentHashMap<String, String>();
	public final Map<String, Integer> points = new ConcurrentHashMap<String, Integer>();
	/** aid → offer; uid/aid → the token that the applist page handed out. */
	private final Map<String, Offer> offers = new ConcurrentHashMap<String, Offer>();
	private final Map<String, String> tokens = new ConcurrentHashMap<String, String>();

	static class Offer {
		String pkg, name;
		int award, exp;
		byte[] apk;
	}

	public static TalrozoHosts of(Backend b) {
		return TalrozoHosts.class.cast(b.areas.get(TalrozoHosts.class));
	}

	/** A test's setup call: an offer that pays award points once its app has been tried. */
	public void offer(String aid, String pkg, String name, int award, int exp, byte[] apk) {
		Offer o = new Offer();
		o.pkg = pkg;
		o.name = name;
		o.award = award;
		o.exp = exp;
		o.apk = apk;
		offers.put(aid, o);
	}

	static void register(Backend b) {
		final TalrozoHosts t = new TalrozoHosts();
		b.areas.put(TalrozoHosts.class, t);
		b.on(BASE + "init", r -> {
			String uid = t.uids.computeIfAbsent(r.get("appkey") + "/" + r.get("deviceid"), k -> "t" + (t.uids.size() + 1));
			t.points.putIfAbsent(uid, 0);
			return json("status", 200, "uid", uid);
		});
		b.on(BASE + "totalscore", r -> t.move(r, 0));
		b.on(BASE + "award", r -> t.move(r, r.num("score")));
		b.on(BASE + "consume", r -> t.move(r, -r.num("score")));
		b.on(BASE + "adcomplete", r -> {
			Offer o = t.offers.get(r.get("adid"));
			String key = r.get("uid") + "/" + r.get("adid");
			if (o == null || !r.get("token").equals(t.tokens.get(key))) return json("status", 400, "errormsg", "任务无效或已完成");
			t.tokens.put(key, "");
			return t.move(r, o.award);
		});
		b.on(BASE + "applist", r -> {
			StringBuilder s = new StringBuilder("<html><head><meta charset=\"utf-8\"></head><body>");
			if (!t.points.containsKey(r.get("uid"))) return s.append("未注册</body></html>").toString().getBytes(StandardCharsets.UTF_8);
			for (Map.Entry<String, Offer> e : t.offers.entrySet()) {
				Offer o = e.getValue();
				String token = t.tokens.computeIfAbsent(r.get("uid") + "/" + e.getKey(), k -> UUID.randomUUID().toString());
				if (token.isEmpty()) continue;
				s.append("<p><a href=\"http://").append(BASE).append("download?aid=").append(e.getKey()).append("&token=").append(token)
						.append("&pkg=").append(o.pkg).append("&appname=").append(o.name).append("&expcount=1&exp=").append(o.exp)
						.append("\">").append(o.name).append(" +").append(o.award).append("</a></p>");
			}
			return s.append("</body></html>").toString().getBytes(StandardCharsets.UTF_8);
		});
		b.on(BASE + "download", r -> t.offers.containsKey(r.get("aid")) ? t.offers.get(r.get("aid")).apk : null);
	}

	/** Moves a user's points: award (> 0) or consume (< 0); a debit past the balance fails. */
	private synchronized byte[] move(Backend.Req r, int amount) {
		Integer total = points.get(r.get("uid"));
		if (total == null) return json("status", 401, "errormsg", "设备未注册");
		if (total + amount < 0) return json("status", 402, "errormsg", "积分不足", "totalscore", total);
		points.put(r.get("uid"), total + amount);
		return json("status", 200, "totalscore", total + amount, amount < 0 ? "consume" : "award", Math.abs(amount), "unit", "积分");
	}

	static byte[] json(Object... kv) {
		StringBuilder s = new StringBuilder("{");
		for (int i = 0; i + 1 < kv.length; i += 2) {
			Object v = kv[i + 1];
			s.append(i > 0 ? "," : "").append('"').append(kv[i]).append("\":")
					.append(v instanceof Number ? v : "\"" + String.valueOf(v).replace("\\", "\\\\").replace("\"", "\\\"") + "\"");
		}
		return s.append('}').toString().getBytes(StandardCharsets.UTF_8);
	}
}
