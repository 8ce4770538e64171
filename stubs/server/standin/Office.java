/*
 * Part of the backend stand-in (see Backend): the admin tools with role checks from Account.role,
 * the version files and the upgrade APK, the broadcast notices, and the telemetry posts.
 * A cheating lock is kept on the account as info "Cheating" (and locks
 * its lebi as info "LebiLocked"), where the profile and the points endpoints read it.
 */
package standin;

import java.util.Collections;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;

import static standin.Backend.map;

public class Office {
	final Backend b;
	/** Broadcast notices, each with title and content: shown by More and the Weibo screen. */
	public final List<Map<String, Object>> broadcast = new CopyOnWriteArrayList<Map<String, Object>>();
	/** Ad owners set by the admin: ad id to the owner's user name. */
	public final Map<String, String> adOwners = new ConcurrentHashMap<String, String>();
	/** The exceptioninfo of every postnetexceptioninfo.asp. */
	public final List<String> exceptions = new CopyOnWriteArrayList<String>();
	volatile String version;

	Office(Backend b) { this.b = b; }

	public static Office of(Backend b) { return Office.class.cast(b.areas.get(Office.class)); }

	/** True when the account has one of the roles (a comma list, any case). */
	static boolean role(Account u, String roles) {
		return u != null && ("," + roles + ",").contains("," + u.role.toLowerCase() + ",");
	}

	/** Registers an admin path for the roles, with the target account of "targetuser". */
	void admin(String path, String roles, java.util.function.BiFunction<Backend.Req, Account, Object> h) {
		b.on(path, r -> {
			if (r.user == null) return "error";
			if (!role(r.user, roles)) return "无权限";
			Account a = b.find(r.get("targetuser"));
			return a == null ? "用户不存在" : h.apply(r, a);
		});
	}

	static void register(final Backend b) {
		final Office o = new Office(b);
		b.areas.put(Office.class, o);
		o.admin("setcheatinguser.asp", "admin", (r, a) -> {
			a.info.put("Cheating", "1");
			a.info.put("LebiLocked", "1");
			return "已锁定作弊用户" + a.name;
		});
		o.admin("unlockcheatinguser.asp", "admin", (r, a) -> a.info.remove("Cheating") == null ? "此用户未被锁定" : "已解锁" + a.name);
		o.admin("admansetxtestvip.asp", "admin", (r, a) -> {
			a.info.put("XTestVIP", "1");
			return "ok";
		});
		o.admin("admansetadowner.asp", "admin", (r, a) -> {
			if (!r.get("adid").matches("\\d+")) return "广告ID错误";
			o.adOwners.put(r.get("adid"), a.name);
			return "ok";
		});
		b.on("getvisitinfo.asp", r -> !role(r.user, "admin,partner") ? "无权限"
				: "注册用户：" + b.accounts.size() + "\n访问次数：" + b.log.size());
		b.on("getleleyuanrmb_total.asp", r -> {
			if (!role(r.user, "admin,caiwu")) return "无权限";
			int waiting = 0, paid = 0;
			for (Map<String, Object> q : Points.of(b).requests) {
				int rmb = Integer.parseInt(String.valueOf(q.get("Lend")));
				if ("wait".equals(q.get("Status"))) waiting += rmb;
				else if ("done".equals(q.get("Status"))) paid += rmb;
			}
			return "待支付：" + waiting + "元\n已支付：" + paid + "元";
		});
		b.on("ver.json", r -> o.version);
		b.on("verCheck.json", r -> o.version);
		b.on("getbroadcast.asp", r -> r.user == null ? "error" : Backend.json(o.broadcast));
		b.on("postnetexceptioninfo.asp", r -> {
			o.exceptions.add(r.get("exceptioninfo"));
			return "ok";
		});
	}

	/** A test's setup: publishes a version in ver.json and verCheck.json, with its APK at the site root. */
	public void release(int verCode, String verName, String apkName, String verInfo, byte[] apk) {
		version = Backend.json(Collections.singletonList(map("verCode", verCode, "verName", verName, "apkName", apkName, "verInfo", verInfo)));
		b.on(apkName, r -> apk);
	}
}
