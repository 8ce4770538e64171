/*
 * Part of the backend stand-in (see Backend): lotteries and fast lotteries.
 * Admins make lotteries and set their winners; entries cost lebi, prizes and refunds pay lebi,
 * all through Account.move; RMB prizes join the finance queue in Points. The app has no call that
 * opens a fast-lottery round: a test opens one with openFastRound, and a round is drawn when its
 * end has passed (or by drawFast). A lottery has a picture only when a test gives it one (picture).
 */
package standin;

import java.time.LocalDateTime;
import java.time.format.DateTimeFormatter;
import java.util.List;
import java.util.Map;
import java.util.Random;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;

import static standin.Backend.map;
import static standin.Points.num;

public class Lotteries {
	static final String[] POSTED = {"WinnerCount", "AttendCountPermitted", "BaseVerCode", "BaseUserGrade", "BaseUserJifen",
			"BaseUserGold", "BaseUserRMB", "BonusRMB", "BonusGold", "NeedGold", "NeedJifen", "ReturnGold", "ReturnJifen",
			"BaseVersion", "BonusThings", "DateBigin", "TimeBegin", "DateEnd", "TimeEnd", "AttendRule", "WinRule"};
	final Backend b;
	/** Lotteries by the names of lottery_getinfo.asp's fields; Status is as made (see status()). */
	public final List<Map<String, Object>> lotteries = new CopyOnWriteArrayList<Map<String, Object>>();
	/** Each lottery's entries by its InfoID, in number order (AttenderID 1, 2, ...). */
	public final Map<String, List<Map<String, Object>>> attenders = new ConcurrentHashMap<String, List<Map<String, Object>>>();
	/** Fast-lottery rounds; "entries" holds the user names in number order, WinInfo is set once drawn. */
	public final List<Map<String, Object>> fastRounds = new CopyOnWriteArrayList<Map<String, Object>>();

	Lotteries(Backend b) {
		this.b = b;
	}

	public static Lotteries of(Backend b) {
		return Lotteries.class.cast(b.areas.get(Lotteries.class));
	}

	static void register(final Backend b) {
		final Lotteries t = new Lotteries(b);
		b.areas.put(Lotteries.class, t);
		Points.on(b, "lottery_makenewone.asp", "error", "admin", (r, u) -> {
			t.make(u, r.p);
			return "ok";
		});
		Points.on(b, "lottery_getinfo.asp", Points.EMPTY, null, (r, u) -> {
			List<Map<String, Object>> rows = Backend.list();
			for (Map<String, Object> l : Points.newest(t.lotteries)) {
				Map<String, Object> row = new java.util.LinkedHashMap<String, Object>(l);
				row.put("Status", status(l));
				if (r.get("Tablename").equalsIgnoreCase("all_lotterytable") || !"finish".equals(row.get("Status"))) rows.add(row);
			}
			return Points.page(pageAt(r, "CountViewed"), rows);
		});
		Points.on(b, "lotteryattend.asp", "error", null, (r, u) -> t.attend(u, r.get("infoid")));
		Points.on(b, "lottery_getattender.asp", Points.EMPTY, null, (r, u) -> {
			List<Map<String, Object>> l = t.attenders.get(r.get("InfoID"));
			return Points.page(pageAt(r, "CountViewed"), l == null ? Backend.<Map<String, Object>>list() : Points.newest(l));
		});
		Points.on(b, "lottery_alterattenders.asp", "error", "admin", (r, u) -> {
			Map<String, Object> l = t.find(r.get("lotteryinfoid"));
			if (l == null) return "error";
			l.put("AttenderCount", t.attenders.get(r.get("lotteryinfoid")).size());
			return "ok";
		});
		Points.on(b, "lottery_getwinners.asp", "error", "admin", (r, u) -> {
			List<Map<String, Object>> l = t.attenders.get(r.get("lotteryinfoid"));
			StringBuilder s = new StringBuilder();
			for (String n : r.get("winners").split(",")) {
				Map<String, Object> e = l == null || num(n) < 1 || num(n) > l.size() ? null : l.get(num(n) - 1);
				Account a = e == null ? null : b.account(String.valueOf(e.get("UserName")));
				s.append(s.length() > 0 ? "，" : "").append(a == null ? n + "号无人" : Points.nick(a) + "(" + (a.id + 10000) + ")");
			}
			return s.toString();
		});
		Points.on(b, "lottery_setwinner.asp", "error", "admin", (r, u) -> t.setWinners(r.get("lotteryinfoid"), r.get("wininfo"), r.get("winners")));
		Points.on(b, "fastlottery_getinfo.asp", "error", null, (r, u) -> {
			Map<String, Object> f = t.currentRound();
			if (f == null) return "error";
			int mine = ((List<?>) f.get("entries")).indexOf(u.name) + 1;
			Map<String, Object> row = map("InfoID", f.get("InfoID"), "BaseUserGold", f.get("BaseUserGold"), "BaseVerCode", 0,
					"BonusGold", f.get("BonusGold"), "DateEnd", f.get("DateEnd"), "TimeEnd", f.get("TimeEnd"),
					"NeedGold", f.get("NeedGold"), "WinRule", "开奖时随机抽出一个中奖号码");
			return Backend.rows(java.util.Collections.singletonList(row))
					.replace("</row>", "<mynumber>" + (mine > 0 ? mine : "") + "</mynumber></row>");
		});
		Points.on(b, "fastlottery_attend.asp", "error", null, (r, u) -> t.attendFast(u));
		Points.on(b, "fastlottery_history.asp", "error", null, (r, u) -> {
			t.currentRound();
			List<Map<String, Object>> rows = Backend.list();
			for (Map<String, Object> f : Points.newest(t.fastRounds))
				if (f.containsKey("WinInfo")) rows.add(map("InfoID", f.get("InfoID"), "WinInfo", f.get("WinInfo")));
			return Backend.rows(rows);
		});
	}

	/** Makes a lottery from the fields that lottery_makenewone.asp posts; a missing number is 0. */
	public Map<String, Object> make(Account author, Map<String, ?> posted) {
		Map<String, Object> l = map("InfoID", lotteries.size() + 2, "Status", posted.get("Status"), "Author", author.name,
				"DatePosted", Accounts.today(), "Timestamp", Points.now(), "ViewCount", 0, "AttenderCount", 0);
		for (int i = 0; i < POSTED.length; i++) l.put(POSTED[i], i < 13 ? (Object) num(posted.get(POSTED[i])) : Points.or(posted.get(POSTED[i]), ""));
		l.putAll(map("PostPicsSize", 0, "PostPicID1", 0, "PostPicID2", 0, "PostPicID3", 0, "ExtNeedGoldBegin", 0,
				"ExtNeedGoldEnd", 0, "ExtStepGold", 0, "ExtCurNeedGold", l.get("NeedGold"), "ExtReturnPercent", 0, "WinInfo", "尚未开奖"));
		attenders.put(String.valueOf(l.get("InfoID")), new CopyOnWriteArrayList<Map<String, Object>>());
		lotteries.add(l);
		return l;
	}

	/** A test's setup: gives a lottery the picture p, which Boards serves (getpicinfo.asp and the file under upload/). */
	public void picture(Map<String, Object> l, Boards.Pic p) {
		l.put("PostPicsSize", p.data.length);
		l.put("PostPicID1", p.id);
	}

	/** Points the count paging at the count sent under name. */
	static Backend.Req pageAt(Backend.Req r, String name) {
		r.p.put("LastInfoID", r.get(name));
		r.p.put("Action", r.num(name) > 0 ? "Getmore" : "Refresh");
		return r;
	}

	Map<String, Object> find(String infoId) {
		for (Map<String, Object> l : lotteries) if (String.valueOf(l.get("InfoID")).equals(infoId)) return l;
		return null;
	}

	/** A running lottery is preparing before its begin and finishing after its end. */
	static String status(Map<String, Object> l) {
		String s = String.valueOf(l.get("Status"));
		LocalDateTime now = LocalDateTime.now(), begin = at(l.get("DateBigin"), l.get("TimeBegin")), end = at(l.get("DateEnd"), l.get("TimeEnd"));
		if (!s.equals("running")) return s;
		return begin != null && now.isBefore(begin) ? "preparing" : end != null && now.isAfter(end) ? "finishing" : s;
	}

	static LocalDateTime at(Object day, Object time) {
		try {
			return LocalDateTime.parse(day + " " + time, DateTimeFormatter.ofPattern("yyyy-M-d H:m:s"));
		} catch (RuntimeException e) {
			return null;
		}
	}

	public synchronized String attend(Account u, String infoId) {
		Map<String, Object> l = find(infoId);
		if (l == null) return "此期抽奖不存在";
		String status = status(l);
		if (status.equals("preparing")) return "此次抽奖尚未开始";
		if (!status.equals("running")) return "此次抽奖已结束";
		List<Map<String, Object>> entries = attenders.get(infoId);
		int mine = 0, permitted = num(l.get("AttendCountPermitted")) == 100 ? u.grade : num(l.get("AttendCountPermitted"));
		for (Map<String, Object> e : entries) if (u.name.equals(e.get("UserName"))) mine++;
		if (permitted > 0 && mine >= permitted) return "你已参与本期抽奖" + mine + "次，不能再参与";
		if (u.grade < num(l.get("BaseUserGrade"))) return "你的等级不够";
		if (u.gold() < num(l.get("BaseUserGold"))) return "你的乐币余额不足" + l.get("BaseUserGold");
		int rmb = num(l.get("BonusRMB"));
		if (rmb > 0 && rmb < 10 && Points.payAccount(u, "QQ").isEmpty()) return "未绑定QQ支付帐户";
		if (rmb >= 10 && prizeType(u).isEmpty()) return "未绑定话费支付帐户";
		int no = entries.size() + 1;
		if (!u.move(-num(l.get("NeedGold")), "参加第" + infoId + "期抽奖", "LotteryInfoID", infoId, "AttenderID", no, "Timestamp", Points.now()))
			return "你的乐币余额不足";
		Map<String, Object> e = map("AttenderID", no, "UserName", u.name, "NickName", Points.nick(u), "DatePosted", Accounts.today(),
				"Timestamp", Points.now(), "Content", "抽奖号：" + no, "WinnerInfo", "等待开奖");
		for (String k : new String[] {"NeedGold", "NeedJifen", "DateEnd", "TimeEnd", "BonusRMB", "BonusGold", "BonusThings", "ReturnGold", "ReturnJifen"})
			e.put(k, l.get(k));
		entries.add(e);
		l.put("AttenderCount", num(l.get("AttenderCount")) + 1);
		return "ok";
	}

	/** The RMB prize goes to the phone when one is set, else to Alipay; "" when neither is. */
	static String prizeType(Account u) {
		return !Points.payAccount(u, "手机号码").isEmpty() ? "手机号码" : !Points.payAccount(u, "支付宝").isEmpty() ? "支付宝" : "";
	}

	/** Finishes a lottery: winners get the gold prize and an RMB payout request, the others their refund. */
	public synchronized String setWinners(String infoId, String winInfo, String winners) {
		Map<String, Object> l = find(infoId);
		if (l == null || "finish".equals(l.get("Status"))) return "error";
		java.util.Set<String> won = new java.util.HashSet<String>(java.util.Arrays.asList(winners.split(",")));
		l.put("Status", "finish");
		l.put("WinInfo", winInfo);
		for (Map<String, Object> e : attenders.get(infoId)) {
			Account a = b.account(String.valueOf(e.get("UserName")));
			boolean win = won.contains(String.valueOf(e.get("AttenderID")));
			e.put("WinnerInfo", win ? "中奖" : "未中奖");
			int gold = num(l.get(win ? "BonusGold" : "ReturnGold")), rmb = num(l.get("BonusRMB"));
			if (a == null) continue;
			if (gold > 0) a.move(gold, "第" + infoId + "期抽奖" + (win ? "中奖" : "未中奖返还"), "LotteryInfoID", infoId,
					"AttenderID", e.get("AttenderID"), "Timestamp", Points.now());
			if (win && rmb > 0) Points.of(b).request(a, rmb < 10 ? "QQ" : prizeType(a), 0, rmb, "第" + infoId + "期抽奖奖品", infoId);
		}
		return "ok";
	}

	/** Opens a fast-lottery round that ends at dateEnd timeEnd (yyyy-M-d, H:mm:ss). */
	public Map<String, Object> openFastRound(int needGold, int bonusGold, int baseUserGold, String dateEnd, String timeEnd) {
		Map<String, Object> f = map("InfoID", fastRounds.size() + 1, "NeedGold", needGold, "BonusGold", bonusGold,
				"BaseUserGold", baseUserGold, "DateEnd", dateEnd, "TimeEnd", timeEnd, "entries", new CopyOnWriteArrayList<String>());
		fastRounds.add(f);
		return f;
	}

	/** The open round, after drawing any round whose end has passed; null when none is open. */
	synchronized Map<String, Object> currentRound() {
		for (Map<String, Object> f : fastRounds) {
			LocalDateTime end = at(f.get("DateEnd"), f.get("TimeEnd"));
			if (!f.containsKey("WinInfo") && end != null && LocalDateTime.now().isAfter(end)) draw(f);
		}
		for (Map<String, Object> f : fastRounds) if (!f.containsKey("WinInfo")) return f;
		return null;
	}

	/** Draws the open round now. */
	public synchronized void drawFast() {
		Map<String, Object> f = currentRound();
		if (f != null) draw(f);
	}

	void draw(Map<String, Object> f) {
		List<?> entries = (List<?>) f.get("entries");
		if (entries.isEmpty()) {
			f.put("WinInfo", "无人参与");
			return;
		}
		int no = new Random().nextInt(entries.size()) + 1;
		Account a = b.account(String.valueOf(entries.get(no - 1)));
		f.put("WinInfo", "中奖号码" + no + "，" + Points.nick(a) + "获得" + f.get("BonusGold") + "乐币");
		a.move(num(f.get("BonusGold")), "第" + f.get("InfoID") + "期快速抽奖中奖", "Timestamp", Points.now());
	}

	public synchronized String attendFast(Account u) {
		Map<String, Object> f = currentRound();
		if (f == null) return "当前无抽奖";
		@SuppressWarnings("unchecked")
		List<String> entries = (List<String>) f.get("entries");
		if (entries.contains(u.name)) return "你已参与本期竞猜";
		if (u.gold() < num(f.get("BaseUserGold"))) return "你的乐币余额不足" + f.get("BaseUserGold");
		if (!u.move(-num(f.get("NeedGold")), "参加第" + f.get("InfoID") + "期快速抽奖", "Timestamp", Points.now())) return "你的乐币余额不足";
		entries.add(u.name);
		return "ok";
	}
}
