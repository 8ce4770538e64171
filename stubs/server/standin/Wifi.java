/*
 * Part of the backend stand-in (see Backend): the free WiFi. Routers and gateways
 * that the admin screens register, each owner's prices and limits (kept on the owner's Account.info),
 * and each user's expiry per owner, which payments, free hours and the first visit extend. It also
 * plays the network around the device: the router that sends the device's traffic to the portal
 * until the user is let in (the captive probe to www.baidu.com and the gateway's wifidog/auth), the
 * portal's login page, and wifivalidate.asp, which hands the gateway a token by a redirect.
 */
package standin;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Collections;
import java.util.Date;
import java.util.List;
import java.util.Map;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;

import static standin.Backend.map;

public class Wifi {
	static final String PORTAL = "http://auth-portal.example/", GATEWAY = "gw.example:2060";
	static final String[] PARAS = {"wifitype", "speedlimit", "freehour", "CostofHour", "CostofDay", "CostofMonth"};
	final Backend b;
	/** Routers by RouterSerial: RouterSerial, RouterBrand, RouterType, Memo. */
	public final Map<String, Map<String, Object>> routers = new ConcurrentHashMap<String, Map<String, Object>>();
	/** Gateways: InfoID, SSID, RouterSerial, WifiOwner and TuijianUser (user names), GatewayName, WifiType,
	 * Address, Longitude, Latitude, Memo, OpenedDate, OpenedTime. The "mytuijianwifi" list reads them. */
	public final List<Map<String, Object>> gateways = new CopyOnWriteArrayList<Map<String, Object>>();
	/** Expiry in milliseconds by "owner/user" (user names). */
	public final Map<String, Long> expiry = new ConcurrentHashMap<String, Long>();
	/** The SSID of the network the device is on (a test's setup), and who the gateway let through, by InfoID. */
	public volatile String deviceSsid;
	final Map<Object, String> passed = new ConcurrentHashMap<Object, String>();
	final Map<String, Object[]> tokens = new ConcurrentHashMap<String, Object[]>();

	Wifi(Backend b) { this.b = b; }

	public static Wifi of(Backend b) { return Wifi.class.cast(b.areas.get(Wifi.class)); }

	interface Handler {
		Object handle(Backend.Req r, Account u) throws Exception;
	}

	/** Registers path for a logged-in caller; owner: only for one who owns a gateway. */
	void on(String path, boolean owner, Handler h) {
		b.on(path, r -> r.user == null ? "error" : owner && owned(r.user) == null ? "您不是wifi拥有者" : h.handle(r, r.user));
	}

	static void register(final Backend b) {
		final Wifi w = new Wifi(b);
		b.areas.put(Wifi.class, w);
		w.on("wifi/checkwifiuser.asp", false, (r, u) -> {
			for (String k : w.expiry.keySet()) if (k.endsWith("/" + u.name)) return "iswifiuser";
			return "no";
		});
		w.on("wifi/checkwifiowner.asp", false, (r, u) -> w.owned(u) != null ? "iswifiowner" : "no");
		w.on("wifi/checkexpireddate.asp", false, (r, u) -> {
			Map<String, Object> g = w.gateway(r.get("ssid"));
			if (g == null) return "nogateway";
			Account o = w.owner(g);
			Long t = w.expiry.get(o.name + "/" + u.name);
			return o.field("wifitype", "").equals("free") ? "免费wifi，不限时" : t == null ? "未开通" : new SimpleDateFormat("yyyy-M-d H:mm").format(new Date(t));
		});
		w.on("wifi/getwifipayinfo.asp", false, (r, u) -> {
			Map<String, Object> g = w.gateway(r.get("ssid"));
			Account o = g == null ? u : w.owner(g);
			String info = g == null ? "error_nogateway" : o.field("wifitype", "").equals("free") ? "free" : "ok";
			return Backend.json(Collections.singletonList(map("info", info, "gold", u.gold(), "phone", o.field("Phone", "空"),
					"address", g == null ? "" : g.get("Address"), "CostofHour", o.field("CostofHour", ""),
					"CostofDay", o.field("CostofDay", ""), "CostofMonth", o.field("CostofMonth", ""), "CosftofHalfYear", "")));
		});
		w.on("wifi/paywifi.asp", false, (r, u) -> w.pay(w.gateway(r.get("ssid")), u, r.num("lebipayed")));
		w.on("wifi/getmywifiinfo.asp", false, (r, u) -> {
			List<Map<String, Object>> l = Backend.list();
			if (w.owned(u) != null) {
				l.add(map());
				for (String n : PARAS) l.get(0).put(n, u.field(n, ""));
			}
			return Backend.json(l);
		});
		w.on("wifi/postmywifipara.asp", true, (r, u) -> {
			boolean normal = r.get("wifitype").equals("normal");
			if (!normal && !r.get("wifitype").equals("free")) return "wifi类型错误";
			if (normal && (r.num("freehour") < 1 || r.num("freehour") > 23)) return "首次免费时长错误";
			for (String n : PARAS)
				if (normal && n.startsWith("Cost") && (!r.get(n.toLowerCase()).matches("\\d+") || r.num(n.toLowerCase()) < 1)) return "价格错误";
			for (String n : PARAS) u.info.put(n, r.get(n.toLowerCase()));
			return "ok";
		});
		w.on("wifi/wifiownerpaylebi.asp", true, (r, u) -> {
			Account a = b.find(r.get("targetusername"));
			int n = r.num("lebipayed");
			if (a == null) return "用户不存在";
			if (n < 1) return "乐币数量错误";
			if (!u.move(-n, "wifi转出乐币给" + a.name)) return "乐币不足";
			a.move(n, "wifi拥有者" + u.name + "转入乐币");
			return "ok";
		});
		w.on("wifi/wifisetfreeuser.asp", true, (r, u) -> {
			Account a = b.find(r.get("targetusername"));
			if (a == null) return "用户不存在";
			if (r.num("freehour") < 1) return "免费时长错误";
			w.extend(u, a, Calendar.HOUR_OF_DAY, r.num("freehour"));
			return "ok";
		});
		w.on("wifi/newwifigateway.asp", false, (r, u) -> w.newGateway(r, u));
		w.on("wifi/getserial.asp", false, (r, u) -> {
			Map<String, Object> g = w.gateway(r.get("ssid"));
			return !Office.role(u, "admin,sales") ? "error_permission" : g == null ? "nogateway" : g.get("RouterSerial");
		});
		b.on("www.baidu.com/", r -> {
			Map<String, Object> g = w.gateway(w.deviceSsid);
			if (g == null || w.check(g, b.account(String.valueOf(w.passed.get(g.get("InfoID")))), false) == null) return "<html>baidu</html>";
			return new Backend.Redirect(PORTAL + "login?gw_address=gw.example&gw_port=2060&gw_id=" + g.get("InfoID") + "&url=http://www.baidu.com/");
		});
		b.on("auth-portal.example/login", r -> {
			String s = w.check(w.byId(r.get("gw_id")), b.account(r.get("from")), false);
			return "expired".equals(s) || "nogateway".equals(s) ? s : "<html>login " + r.get("gw_id") + "</html>";
		});
		b.on("wifi/wifivalidate.asp", r -> {
			Map<String, Object> g = w.byId(r.get("gw_id"));
			String s = w.check(g, b.account(r.get("from")), true);
			if (s != null) return s;
			String token = UUID.randomUUID().toString();
			w.tokens.put(token, new Object[] {g.get("InfoID"), r.get("from")});
			return new Backend.Redirect("http://" + r.get("gw_address") + ":" + r.get("gw_port") + "/wifidog/auth?token=" + token);
		});
		b.on("gw.example/wifidog/auth", r -> {
			Object[] t = w.tokens.remove(r.get("token"));
			if (t == null) return new Backend.Redirect(PORTAL + "gw_message.php?message=denied");
			w.passed.put(t[0], (String) t[1]);
			return new Backend.Redirect(PORTAL + "portal/?gw_id=" + t[0]);
		});
	}

	/** The gateway by SSID (Android's quotes around it are dropped), or null. */
	Map<String, Object> gateway(String ssid) {
		for (Map<String, Object> g : gateways) if (ssid != null && g.get("SSID").equals(ssid.replace("\"", ""))) return g;
		return null;
	}

	Map<String, Object> byId(String id) {
		for (Map<String, Object> g : gateways) if (String.valueOf(g.get("InfoID")).equals(id)) return g;
		return null;
	}

	Account owner(Map<String, Object> g) { return b.account(String.valueOf(g.get("WifiOwner"))); }

	Map<String, Object> owned(Account u) {
		for (Map<String, Object> g : gateways) if (u.name.equals(g.get("WifiOwner"))) return g;
		return null;
	}

	/** Null when the user may go online at the gateway, else nogateway, error or expired; a first visit
	 * to a paid gateway gets the owner's free hours when grant is set. */
	String check(Map<String, Object> g, Account u, boolean grant) {
		if (g == null) return "nogateway";
		if (u == null) return "error";
		Account o = owner(g);
		if (o.field("wifitype", "").equals("free")) return null;
		Long t = expiry.get(o.name + "/" + u.name);
		if (t == null && o.field("freehour", "").matches("\\d+")) {
			if (!grant) return null;
			extend(o, u, Calendar.HOUR_OF_DAY, Integer.parseInt(o.field("freehour", "")));
			t = expiry.get(o.name + "/" + u.name);
		}
		return t == null || t < System.currentTimeMillis() ? "expired" : null;
	}

	/** Adds time to the user's expiry at the owner's WiFi, from now or from a later expiry. */
	void extend(Account owner, Account u, int unit, int n) {
		Calendar c = Calendar.getInstance();
		Long t = expiry.get(owner.name + "/" + u.name);
		if (t != null && t > c.getTimeInMillis()) c.setTimeInMillis(t);
		c.add(unit, n);
		expiry.put(owner.name + "/" + u.name, c.getTimeInMillis());
	}

	/** Buys the time whose price the amount is: an hour, a day or a month, paid to the owner. */
	String pay(Map<String, Object> g, Account u, int lebi) {
		if (g == null) return "nogateway";
		Account o = owner(g);
		if (o.field("wifitype", "").equals("free")) return "免费wifi，无需续期";
		int[][] units = {{Calendar.HOUR_OF_DAY, 1}, {Calendar.HOUR_OF_DAY, 24}, {Calendar.MONTH, 1}};
		String[] prices = {"CostofHour", "CostofDay", "CostofMonth"};
		for (int i = 0; i < prices.length; i++) {
			if (lebi < 1 || !String.valueOf(lebi).equals(o.info.get(prices[i]))) continue;
			if (!u.move(-lebi, "wifi续期(" + g.get("SSID") + ")")) return "乐币不足";
			o.move(lebi, "wifi收入(" + u.name + ")");
			extend(o, u, units[i][0], units[i][1]);
			return "ok";
		}
		return "支付金额错误";
	}

	/** newwifigateway.asp: the SSID or script of a router's gateway, a new router, or a new gateway on one. */
	synchronized String newGateway(Backend.Req r, Account u) {
		String type = r.get("actiontype"), serial = r.get("RouterSerial");
		Map<String, Object> g = null;
		for (Map<String, Object> x : gateways) if (x.get("RouterSerial").equals(serial)) g = x;
		if (!Office.role(u, type.equals("initroute") ? "admin" : "admin,sales")) return "error_permission";
		if (type.equals("getssid")) return g == null ? "error" : (String) g.get("SSID");
		if (type.equals("wifinewone") && r.get("GatewayOwner").equals("00000") && r.get("TuijianUser").isEmpty())
			return g == null ? "error" : (b.account((String) g.get("WifiOwner")).id + 10000) + ":" + g.get("InfoID");
		if (serial.isEmpty()) return "error_norouter";
		if (type.equals("initroute")) {
			if (routers.containsKey(serial)) return "error_exist";
			routers.put(serial, map("RouterSerial", serial, "RouterBrand", r.get("RouterBrand"), "RouterType", r.get("RouterType"), "Memo", r.get("Memo")));
			return "ok";
		}
		Account o = b.find(r.get("GatewayOwner")), t = b.find(r.get("TuijianUser"));
		if (!routers.containsKey(serial)) return "error_norouter";
		if (g != null) return "error_exist";
		if (o == null) return "error_owner";
		if (t == null) return "error_tuijian";
		int id = gateways.size() + 1;
		String wifiType = r.get("WifiType").equals("free") ? "free" : "normal";
		gateways.add(map("InfoID", id, "SSID", "freewifi_" + id, "RouterSerial", serial, "WifiOwner", o.name, "TuijianUser", t.name,
				"GatewayName", r.get("GatewayName"), "WifiType", wifiType, "Address", r.get("Address"),
				"Longitude", r.get("Longitude"), "Latitude", r.get("Latitude"), "Memo", r.get("Memo"),
				"OpenedDate", Accounts.today(), "OpenedTime", new SimpleDateFormat("H:mm:ss").format(new Date())));
		o.info.putIfAbsent("wifitype", wifiType);
		return (o.id + 10000) + ":" + id;
	}
}
