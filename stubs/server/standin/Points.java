/*
 * Part of the backend stand-in (see Backend): points beyond the ledger itself:
 * check-in, the lebi and RMB lists, exchange requests and the payout queues, direct pays and
 * bonuses, rankings, referrals and rebates. Every amount moves through Account.move, and every list
 * and ranking reads the ledgers and the check-ins, requests and referrals kept here.
 */
package standin;

import java.time.LocalDate;
import java.time.LocalTime;
import java.time.format.DateTimeFormatter;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.CopyOnWriteArrayList;

import static standin.Backend.map;

public class Points {
	static final String EMPTY = "<root></root>";
	static final DateTimeFormatter DAY = DateTimeFormatter.ofPattern("yyyy-M-d");
	final Backend b;
	/** Check-ins: UserName, DatePosted, Timestamp, Lebis, LastDays. */
	public final List<Map<String, Object>> checkins = new CopyOnWriteArrayList<Map<String, Object>>();
	/** Payout requests: InfoID, TargetUser, DatePosted, Timestamp, Borrow (lebi), Lend (RMB), Memo,
	 * LotteryInfoID, LendToolType, LendAccount, Status (wait, done or refund). */
	public final List<Map<String, Object>> requests = new CopyOnWriteArrayList<Map<String, Object>>();
	/** Referrals: Referrer and UserName (the referee's names), DatePosted, Timestamp. */
	public final List<Map<String, Object>> referrals = new CopyOnWriteArrayList<Map<String, Object>>();
	/** Notices on the lottery tab (gettaskcast.asp): title and content. */
	public final List<Map<String, Object>> taskcasts = new CopyOnWriteArrayList<Map<String, Object>>();

	interface Handler {
		Object handle(Backend.Req r, Account u) throws Exception;
	}

	Points(Backend b) {
		this.b = b;
	}

	public static Points of(Backend b) {
		return Points.class.cast(b.areas.get(Points.class));
	}

	/** Registers path for a logged-in caller whose role is in roles (any role when null). */
	static void on(Backend b, String path, String fail, String roles, Handler h) {
		b.on(path, r -> r.user == null || roles != null && !("," + roles + ",").contains("," + r.user.role.toLowerCase() + ",")
				? fail : h.handle(r, r.user));
	}

	static void register(final Backend b) {
		final Points p = new Points(b);
		b.areas.put(Points.class, p);
		on(b, "checkin.asp", "error", null, (r, u) -> p.checkin(u));
		on(b, "checkinstatus.asp", EMPTY, null, (r, u) -> {
			Map<String, Object> c = p.streak(u);
			return Backend.rows(Collections.singletonList(c == null ? map("LastDays", 0, "DatePosted", "-", "Timestamp", "-")
					: map("LastDays", c.get("LastDays"), "DatePosted", c.get("DatePosted"), "Timestamp", c.get("Timestamp"))));
		});
		on(b, "checkintraceinfo.asp", EMPTY, null, (r, u) -> {
			List<Map<String, Object>> rows = Backend.list();
			for (Map<String, Object> c : newest(p.checkins))
				if (Accounts.today().equals(c.get("DatePosted"))) {
					Account a = b.account(String.valueOf(c.get("UserName")));
					rows.add(map("InfoId", rows.size() + 1, "UserName", c.get("UserName"), "Nickname", a == null ? "" : nick(a),
							"Lebis", c.get("Lebis"), "DatePosted", c.get("DatePosted"), "Timestamp", c.get("Timestamp")));
				}
			return page(r, rows);
		});
		on(b, "getmylebi.asp", EMPTY, null, (r, u) -> {
			Account a = p.target(r, u);
			List<Map<String, Object>> rows = Backend.list();
			for (int i = a == null ? -1 : a.ledger.size() - 1; i >= 0; i--) {
				Map<String, Object> row = pick(a.ledger.get(i), "DatePosted", "Timestamp", "Borrow", "Lend", "Memo", "TaskInfoID",
						"LotteryInfoID", "AttenderID");
				row.put("InfoID", i + 1);
				rows.add(row);
			}
			return page(r, rows);
		});
		on(b, "getmyrmb.asp", EMPTY, null, (r, u) -> page(r, p.requestsOf(u.name)));
		String finance = "admin,caiwu";
		String[] types = {"手机号码", "QQ", "支付宝"};
		for (int i = 0; i < 3; i++) {
			final String type = types[i];
			on(b, "getexchange" + (i + 1) + ".asp", EMPTY, finance, (r, u) -> {
				List<Map<String, Object>> rows = Backend.list();
				for (Map<String, Object> q : newest(p.requests)) if (type.equals(q.get("LendToolType"))) rows.add(p.payout(q));
				return page(r, rows);
			});
		}
		on(b, "getleleyuanrmb3.asp", EMPTY, finance, (r, u) -> {
			Account a = b.find(r.get("TargetUserName"));
			List<Map<String, Object>> rows = Backend.list();
			for (Map<String, Object> q : a == null ? rows : p.requestsOf(a.name)) rows.add(p.payout(q));
			return page(r, rows);
		});
		on(b, "finishpay.asp", "error", finance, (r, u) -> p.settle(r.get("InfoID"), "done"));
		on(b, "returnlebi.asp", "error", finance, (r, u) -> p.settle(r.get("InfoID"), "refund"));
		on(b, "getexchangeinfo.asp", EMPTY, null, (r, u) -> Backend.record("root", map("gold", u.gold(),
				"phone", or(payAccount(u, "手机号码"), "空"), "zhifubao", or(payAccount(u, "支付宝"), "空"), "QQ", or(payAccount(u, "QQ"), "空"))));
		on(b, "exchange.asp", "error", null, (r, u) -> p.exchange(u, r.get("LendToolType"), r.num("ExchangeLebi"), r.num("ExchangeRMB")));
		on(b, "directpay.asp", "error", "admin,cser", (r, u) -> {
			Account a = b.find(r.get("UserID"));
			if (a == null) return "用户不存在";
			if (r.num("LebiPayed") < 1) return "支付乐币输入错误";
			a.move(r.num("LebiPayed"), r.get("Memo"), "Timestamp", now());
			return "ok";
		});
		on(b, "sinaweibbonus.asp", "error", "admin,caiwu,partner", (r, u) -> {
			Account a = b.find(r.get("UserID"));
			int bonus = r.num("LebiBonus");
			if (a == null) return "用户不存在";
			if (bonus < 20 || bonus > 50) return "奖励乐币数错误";
			if (a.info.putIfAbsent("SinaWeiboBonus", String.valueOf(bonus)) != null) return "exist";
			a.move(bonus, "新浪微博晒单奖励", "Timestamp", now());
			return "ok";
		});
		on(b, "unlocklebi.asp", "error", "admin", (r, u) -> {
			Account a = b.find(r.get("targetuser"));
			if (a == null) return "用户不存在";
			return a.info.remove("LebiLocked") == null ? "此用户乐币未被锁定" : "乐币已解锁";
		});
		on(b, "gettaskcast.asp", "error", null, (r, u) -> Backend.json(p.taskcasts));
		on(b, "getcurlebiinfo.asp", "error", null, (r, u) -> Backend.json(Collections.singletonList(map("CurLebi", u.gold()))));
		p.rankings();
		p.referrals();
	}

	public String checkin(Account u) {
		synchronized (checkins) {
			Map<String, Object> last = streak(u);
			if (last != null && Accounts.today().equals(last.get("DatePosted"))) return "0";
			int days = last == null ? 1 : num(last.get("LastDays")) + 1;
			int lebis = Math.min(days, 10);
			u.move(lebis, "每日签到", "Timestamp", now());
			checkins.add(map("UserName", u.name, "DatePosted", Accounts.today(), "Timestamp", now(), "Lebis", lebis, "LastDays", days));
			return String.valueOf(lebis);
		}
	}

	/** The caller's last check-in while its run of days still holds (today or yesterday), else null. */
	Map<String, Object> streak(Account u) {
		for (Map<String, Object> c : newest(checkins))
			if (u.name.equals(c.get("UserName")))
				return date(c.get("DatePosted")).isBefore(LocalDate.now().minusDays(1)) ? null : c;
		return null;
	}

	/** The named user for admin views (TargetUserName), else the caller. */
	Account target(Backend.Req r, Account u) {
		String t = r.get("TargetUserName");
		return t.isEmpty() || t.equals(u.name) ? u : u.role.equalsIgnoreCase("admin") ? b.find(t) : null;
	}

	public String exchange(Account u, String type, int lebi, int rmb) {
		if (!type.equals("QQ") && !type.equals("手机号码") && !type.equals("支付宝")) return "兑换方式错误";
		if (lebi < 100 || rmb < 1) return "兑换数量错误";
		if (payAccount(u, type).isEmpty()) return "未设置接收帐户";
		if (u.info.containsKey("LebiLocked")) return "乐币已被锁定";
		synchronized (requests) {
			if (!u.move(-lebi, "兑换" + rmb + "元(" + type + ")", "Timestamp", now())) return "乐币余额不足";
			request(u, type, lebi, rmb, "兑换" + rmb + "元(" + type + ")", "0");
		}
		return "ok";
	}

	/** Adds a payout request to the finance queue; the receiving account comes from the profile. */
	public Map<String, Object> request(Account u, String type, int lebi, int rmb, String memo, Object lotteryId) {
		Map<String, Object> q = map("InfoID", requests.size() + 1, "TargetUser", u.name, "DatePosted", Accounts.today(),
				"Timestamp", now(), "Borrow", lebi, "Lend", rmb, "Memo", memo, "LotteryInfoID", lotteryId, "LendToolType", type,
				"LendAccount", payAccount(u, type), "Status", "wait");
		requests.add(q);
		return q;
	}

	List<Map<String, Object>> requestsOf(String name) {
		List<Map<String, Object>> rows = Backend.list();
		for (Map<String, Object> q : newest(requests)) if (name.equals(q.get("TargetUser"))) rows.add(q);
		return rows;
	}

	/** A queue row: the request with the user's nickname, paid RMB so far and how many users share the account. */
	Map<String, Object> payout(Map<String, Object> q) {
		Account a = b.account(String.valueOf(q.get("TargetUser")));
		java.util.Set<Object> users = new java.util.HashSet<Object>();
		for (Map<String, Object> o : requests) if (o.get("LendAccount").equals(q.get("LendAccount"))) users.add(o.get("TargetUser"));
		Map<String, Object> row = new java.util.LinkedHashMap<String, Object>(q);
		row.putAll(map("RMB", a == null ? "0" : a.field("RMB", "0"), "NickName", a == null ? "" : nick(a), "AccountTotal", users.size()));
		return row;
	}

	/** Marks a waiting request paid (its RMB adds to the user's total) or refunded (its lebi go back). */
	String settle(String infoId, String status) {
		synchronized (requests) {
			for (Map<String, Object> q : requests) {
				if (!String.valueOf(q.get("InfoID")).equals(infoId)) continue;
				Account a = b.account(String.valueOf(q.get("TargetUser")));
				if (!"wait".equals(q.get("Status")) || a == null) return "error";
				q.put("Status", status);
				if (status.equals("done")) a.info.put("RMB", String.valueOf(num(a.field("RMB", "0")) + num(q.get("Lend"))));
				else a.move(num(q.get("Borrow")), "兑换失败，退还乐币", "Timestamp", now());
				return "ok";
			}
		}
		return "error";
	}

	void rankings() {
		on(b, "gettoplebitoday.asp", EMPTY, null, (r, u) -> page(r, ranks(ranked(earned(0, 0)))));
		on(b, "getmylebitoday.asp", "error", null, (r, u) -> mine(u, earned(0, 0), "MyLebiToday", "MyLebiPosition", "MyLebiNeeded"));
		on(b, "GetTopLebiLastDay.asp", "error", null, (r, u) -> top5(ranked(earned(1, 1))));
		on(b, "getTopTuiguangThisMonth.asp", EMPTY, null, (r, u) -> page(r, ranks(ranked(recruited(monthDays(), 0)))));
		on(b, "getmytuiguangthismonth.asp", "error", null,
				(r, u) -> mine(u, recruited(monthDays(), 0), "MyTGThisWeek", "MyTGPosition", "MyTGNeeded"));
		on(b, "GetTopTuiguangLastWeek.asp", "error", null, (r, u) -> top5(ranked(recruited(weekDays() + 7, weekDays() + 1))));
		on(b, "getweektoplebi.asp", EMPTY, null, (r, u) -> week(r, true));
		on(b, "getweektoptuijian.asp", EMPTY, null, (r, u) -> week(r, false));
		String[] paths = {"gettopcredits.asp", "gettopgrade.asp", "gettoplebi.asp", "gettoprmb.asp"};
		for (int i = 0; i < paths.length; i++) {
			final int by = i;
			on(b, paths[i], EMPTY, null, (r, u) -> {
				Map<Account, Integer> score = new HashMap<Account, Integer>();
				for (Account a : b.accounts)
					score.put(a, by == 0 ? num(a.field("Credit", "0")) : by == 1 ? a.grade : by == 2 ? a.gold() : num(a.field("RMB", "0")));
				List<Map<String, Object>> rows = Backend.list();
				for (Account a : ranked(score))
					rows.add(map("User", a.name, "Nickname", nick(a), "Grade", a.grade, "Gold", a.gold(), "Credit", a.field("Credit", "0"),
							"RMB", a.field("RMB", "0"), "PlaceState", "0"));
				return page(r, rows);
			});
		}
	}

	String week(Backend.Req r, boolean byLebi) {
		Map<Account, Integer> lebis = earned(weekDays(), 0), inviters = recruited(weekDays(), 0);
		List<Map<String, Object>> rows = Backend.list();
		for (Account a : ranked(byLebi ? lebis : inviters))
			rows.add(map("User", a.name, "Nickname", nick(a), "Lebis", lebis.getOrDefault(a, 0), "Inviters", inviters.getOrDefault(a, 0)));
		return page(r, rows);
	}

	/** Lebi each account earned from `from` days ago to `to` days ago. */
	Map<Account, Integer> earned(int from, int to) {
		Map<Account, Integer> m = new HashMap<Account, Integer>();
		for (Account a : b.accounts)
			for (Map<String, Object> e : a.ledger) if (within(e.get("DatePosted"), from, to)) m.merge(a, num(e.get("Borrow")), Integer::sum);
		return m;
	}

	/** Referees each referrer recruited from `from` days ago to `to` days ago. */
	Map<Account, Integer> recruited(int from, int to) {
		Map<Account, Integer> m = new HashMap<Account, Integer>();
		for (Map<String, Object> f : referrals) {
			Account a = b.account(String.valueOf(f.get("Referrer")));
			if (a != null && within(f.get("DatePosted"), from, to)) m.merge(a, 1, Integer::sum);
		}
		return m;
	}

	/** Days since this week's Monday, and since the first of this month. */
	public static int weekDays() {
		return LocalDate.now().getDayOfWeek().getValue() - 1;
	}

	static int monthDays() {
		return LocalDate.now().getDayOfMonth() - 1;
	}

	static boolean within(Object day, int from, int to) {
		LocalDate d = date(day), t = LocalDate.now();
		return !d.isBefore(t.minusDays(from)) && !d.isAfter(t.minusDays(to));
	}

	/** Accounts with a positive score, highest first. */
	static List<Account> ranked(Map<Account, Integer> score) {
		List<Account> l = Backend.list();
		for (Map.Entry<Account, Integer> e : score.entrySet()) if (e.getValue() > 0) l.add(e.getKey());
		l.sort((x, y) -> score.get(y) - score.get(x));
		return l;
	}

	static List<Map<String, Object>> ranks(List<Account> ranked) {
		List<Map<String, Object>> rows = Backend.list();
		for (Account a : ranked) rows.add(map("InfoId", rows.size() + 1, "UserName", a.name, "Nickname", nick(a)));
		return rows;
	}

	static String mine(Account u, Map<Account, Integer> score, String today, String position, String needed) {
		List<Account> rank = ranked(score);
		int mine = score.getOrDefault(u, 0), pos = rank.indexOf(u) + 1;
		int need = pos > 1 ? score.get(rank.get(pos - 2)) - mine : 0;
		return Backend.json(Collections.singletonList(map(today, mine, position, pos, needed, need)));
	}

	static String top5(List<Account> rank) {
		Map<String, Object> m = map();
		for (int i = 0; i < 5; i++) m.put("UserName" + (i + 1), i < rank.size() ? nick(rank.get(i)) : "");
		return Backend.json(Collections.singletonList(m));
	}

	void referrals() {
		on(b, "posttuijian.asp", "error", null, (r, u) -> {
			u.info.put("BRAND", r.get("BRAND"));
			u.info.put("MODEL", r.get("MODEL"));
			Account ref = b.find(String.valueOf(r.num("tuijianID") + 10000));
			return ref == null || ref == u ? "error" : refer(ref, u);
		});
		on(b, "getmytuijian.asp", EMPTY, null, (r, u) -> {
			Account a = target(r, u);
			List<Map<String, Object>> rows = Backend.list();
			for (Map<String, Object> f : newest(referrals)) {
				Account e = b.account(String.valueOf(f.get("UserName")));
				if (a != null && e != null && a.name.equals(f.get("Referrer")))
					rows.add(map("InfoID", rows.size() + 1, "UserName", e.name, "UserID", e.id + 10000, "NickName", nick(e),
							"DatePosted", f.get("DatePosted"), "Timestamp", f.get("Timestamp")));
			}
			return page(r, rows);
		});
		on(b, "wifi/getmytuijianwifi.asp", EMPTY, null, (r, u) -> {
			Account a = target(r, u);
			List<Map<String, Object>> rows = Backend.list();
			for (Map<String, Object> g : newest(Wifi.of(b).gateways))
				if (a != null && a == b.find(String.valueOf(g.get("TuijianUser"))))
					rows.add(pick(g, "InfoID", "WifiOwner", "SSID", "OpenedDate", "OpenedTime"));
			return page(r, rows);
		});
		on(b, "applyspecialAPK.asp", "error", null, (r, u) -> {
			u.info.put("SpecialAPK", b.url() + "apk/lele" + (u.id + 10000) + ".apk");
			return u.info.get("SpecialAPK");
		});
		on(b, "getfanli.asp", "error", null,
				(r, u) -> Backend.json(Collections.singletonList(map("LebisPay", u.field("LebisPay", "0"), "SMStoNewer", u.field("SMStoNewer", "")))));
		on(b, "postfanli.asp", "error", null, (r, u) -> {
			if (r.get("LebisPay").isEmpty() || r.num("LebisPay") < 0 || r.num("LebisPay") > 30 || r.get("SMStoNewer").length() > 100) return "error";
			u.info.put("LebisPay", String.valueOf(r.num("LebisPay")));
			u.info.put("SMStoNewer", r.get("SMStoNewer"));
			return "ok";
		});
	}

	/** Records that ref recruited u, once, and pays u the rebate that ref set (Fanli) out of ref's lebi. */
	public String refer(Account ref, Account u) {
		synchronized (referrals) {
			if (u.info.putIfAbsent("TuijianTaskStatus", "done") != null) return "ok";
			referrals.add(map("Referrer", ref.name, "UserName", u.name, "DatePosted", Accounts.today(), "Timestamp", now()));
			ref.info.put("AllTuijian", String.valueOf(num(ref.field("AllTuijian", "0")) + 1));
			int pay = num(ref.field("LebisPay", "0"));
			if (pay > 0 && ref.move(-pay, "给下家" + nick(u) + "的返利", "Timestamp", now()))
				u.move(pay, "上家" + nick(ref) + "的返利", "Timestamp", now());
		}
		return "ok";
	}

	/** The receiving account set in the profile for an exchange type, or "". */
	public static String payAccount(Account a, String type) {
		String[] keys = type.equals("QQ") ? new String[] {"QQ", "qq"}
				: type.equals("手机号码") ? new String[] {"Phone", "phone", "Mobile"} : new String[] {"zhifubao"};
		for (String k : keys) if (!or(a.info.get(k), "空").equals("空")) return a.info.get(k);
		return "";
	}

	static String nick(Account a) {
		return a.field("Nickname", a.name);
	}

	static String or(Object v, String dflt) {
		return v == null || String.valueOf(v).isEmpty() ? dflt : String.valueOf(v);
	}

	static int num(Object v) {
		try { return Integer.parseInt(String.valueOf(v).trim()); } catch (NumberFormatException e) { return 0; }
	}

	static Map<String, Object> pick(Map<String, Object> from, String... keys) {
		Map<String, Object> m = map();
		for (String k : keys) m.put(k, or(from.get(k), "0"));
		return m;
	}

	static <T> List<T> newest(List<T> l) {
		List<T> r = Backend.list();
		r.addAll(l);
		Collections.reverse(r);
		return r;
	}

	/** Count paging: Refresh starts at 0, Getmore after LastInfoID rows; 20 a page. */
	static String page(Backend.Req r, List<Map<String, Object>> rows) {
		int from = r.get("Action").equalsIgnoreCase("Getmore") ? Math.min(Math.max(r.num("LastInfoID"), 0), rows.size()) : 0;
		return Backend.rows(rows.subList(from, Math.min(rows.size(), from + 20)));
	}

	static LocalDate date(Object day) {
		try { return LocalDate.parse(String.valueOf(day), DAY); } catch (RuntimeException e) { return LocalDate.MIN; }
	}

	public static String day(int daysAgo) {
		return LocalDate.now().minusDays(daysAgo).format(DAY);
	}

	public static String now() {
		return LocalTime.now().format(DateTimeFormatter.ofPattern("HH:mm:ss"));
	}
}
