/*
 * Part of the backend stand-in (see Backend): the task tab and the app's own
 * ad tasks and experience tests. A test's own calls open the offer-wall sources, put up
 * ads with their questionnaires, and put the ads' APK and icon files here (file); everything else
 * comes from what the app posts. Every credit moves through Account.move, so the points screens
 * read the same ledger.
 */
package standin;

import java.time.LocalDate;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;

import static standin.Backend.map;
import static standin.Points.now;

public class Tasks {
	static final String EMPTY = Points.EMPTY, NONE = "\u0001";
	static final String[] AD = {"InfoID", "AppName", "AppPackageName", "AppMainActivity", "AppVersionName", "AppVersionCode",
			"AppSize", "AppDescShort", "AppDescLong", "AppIcon", "AppDownloadDir", "AppCostToday", "AppCostNextday", "AppCostNextweek",
			"AppCostNextMonth", "RunningTimeNeeded", "AdType", "CaptureDir", "Status"};
	static final String[] TARGET = {"IsWifiUser", "TestCountPlaned", "PerDeviceModelMaxCount", "PerOsVersionMaxCount",
			"PerScreenMaxCount", "TargetDeviceModel", "TargetOsVersion", "TargetScreen", "TargetSex", "TargetAge", "TargetEdu",
			"TargetSalary", "TargetWorkStatus"};
	/** Days from one step of a normal ad to the next check-in: next day, next week, next month. */
	static final int[] WAIT = {1, 7, 30};
	final Backend b;
	/** Open offer-wall task sources (tasksrc) and how many tasks a user may finish from each a day. */
	public final Map<String, Integer> sources = new ConcurrentHashMap<String, Integer>();
	/** Finished offer-wall tasks: InfoID, UserName, tasksrc, taskincomes, AppPackageName, AppName, DatePosted. */
	public final List<Map<String, Object>> finished = new CopyOnWriteArrayList<Map<String, Object>>();
	/** The errorinfo of task_posterrorinfo.asp, as "user tasksrc: errorinfo". */
	public final List<String> errors = new CopyOnWriteArrayList<String>();
	/** Ads: the fields of adgetlist.asp (AD) and the targeting of adgettargetinfo.asp (TARGET). Their owners are Office.adOwners. */
	public final List<Map<String, Object>> ads = new CopyOnWriteArrayList<Map<String, Object>>();
	/** Questionnaires by ad id: InfoID, Label, Type, IsSingleOption, OptionCount, Option1..Option7. */
	public final Map<String, List<Map<String, Object>>> questions = new ConcurrentHashMap<String, List<Map<String, Object>>>();
	/** Each user's progress on each ad, by "adid/user". */
	public final Map<String, Progress> progress = new ConcurrentHashMap<String, Progress>();
	/** Bug reports: adinfoid, UserName, InfoID, Value, CapturePicPath, CapturePicName, DatePosted, Timestamp. */
	public final List<Map<String, Object>> bugs = new CopyOnWriteArrayList<Map<String, Object>>();

	/** One user's progress on one ad. */
	public static class Progress {
		public int op = 1;
		public long due;
		public boolean downloaded, installed;
		public String xtested = "0", answered = "0", reported = "0", passed = "0", picPath = "", picName = "", date, time;
		public String[] answers;
		public final Set<Integer> credited = ConcurrentHashMap.newKeySet();
	}

	Tasks(Backend b) {
		this.b = b;
	}

	public static Tasks of(Backend b) {
		return Tasks.class.cast(b.areas.get(Tasks.class));
	}

	/** Registers path for a logged-in caller. */
	void on(String path, String fail, Points.Handler h) {
		Points.on(b, path, fail, null, h);
	}

	/** Registers path for an ad's owner or an admin, with the ad named by adinfoid. */
	void manage(String path, String fail, Points.Handler h) {
		on(path, fail, (r, u) -> {
			Map<String, Object> ad = ad(r.get("adinfoid"));
			return ad == null || !mayManage(u, ad) ? fail : h.handle(r, u);
		});
	}

	static void register(final Backend b) {
		final Tasks t = new Tasks(b);
		b.areas.put(Tasks.class, t);
		t.on("task_getnewtask.asp", "error", (r, u) -> {
			if (!r.get("IMSI").isEmpty()) u.info.put("IMSI", r.get("IMSI"));
			boolean any = false;
			for (Map<String, Object> f : t.finished) any |= u.name.equals(f.get("UserName"));
			for (Map<String, Object> e : u.ledger) any |= e.containsKey("TaskInfoID");
			return Backend.record("task", map("NewUserTaskStatus", any ? "done" : "new",
					"TuijianTaskStatus", u.field("TuijianTaskStatus", "new")));
		});
		t.on("task_checktasksrc.asp", "error", (r, u) -> {
			Integer limit = t.sources.get(r.get("tasksrc"));
			if (limit == null) return "close";
			int today = 0;
			for (Map<String, Object> f : t.finished)
				if (u.name.equals(f.get("UserName")) && r.get("tasksrc").equals(f.get("tasksrc")) && Accounts.today().equals(f.get("DatePosted")))
					today++;
			return today >= limit ? "taskslimit" : "ok";
		});
		t.on("task_finishtask.asp", "error", (r, u) -> t.finish(u, r.get("tasksrc"), r.num("taskincomes"), r.get("AppPackageName"), r.get("AppName")));
		t.on("task_posterrorinfo.asp", "error", (r, u) -> {
			t.errors.add(u.name + " " + r.get("tasksrc") + ": " + r.get("errorinfo"));
			return "ok";
		});
		t.ads();
		t.xtests();
	}

	String finish(Account u, String src, int incomes, String pkg, String name) {
		if (!sources.containsKey(src) || incomes <= 0) return "error";
		synchronized (finished) {
			for (Map<String, Object> f : finished)
				if (!pkg.isEmpty() && u.name.equals(f.get("UserName")) && src.equals(f.get("tasksrc")) && pkg.equals(f.get("AppPackageName")))
					return "exist";
			Map<String, Object> f = map("InfoID", finished.size() + 1, "UserName", u.name, "tasksrc", src, "taskincomes", incomes,
					"AppPackageName", pkg, "AppName", name, "DatePosted", Accounts.today());
			finished.add(f);
			u.move(incomes, "完成任务(" + src + ")", "Timestamp", now(), "TaskInfoID", f.get("InfoID"));
		}
		return "ok";
	}

	void ads() {
		on("adgetlist.asp", EMPTY, (r, u) -> {
			if (!r.get("IMSI").isEmpty()) u.info.put("IMSI", r.get("IMSI"));
			List<Map<String, Object>> rows = Backend.list();
			for (Map<String, Object> ad : ads) if ("1".equals(String.valueOf(ad.get("Status")))) rows.add(row(ad, progress(ad, u.name)));
			return Backend.rows(rows);
		});
		on("adstartdownloading.asp", "error", (r, u) -> {
			Map<String, Object> ad = ad(r.get("adinfoid"));
			if (ad == null || !"1".equals(String.valueOf(ad.get("Status")))) return "此任务已下线";
			Progress p = progress(ad, u.name);
			if (!p.downloaded) {
				p.date = Accounts.today();
				p.time = now();
			}
			p.downloaded = true;
			return "ok";
		});
		on("adstartinstaling.asp", "error", (r, u) -> "ok");
		on("adfinishinstalling.asp", "error", (r, u) -> {
			Map<String, Object> ad = ad(r.get("adinfoid"));
			Progress p = ad == null ? null : progress.get(ad.get("InfoID") + "/" + u.name);
			if (p == null || !p.downloaded) return "error";
			p.installed = true;
			return String.valueOf(ad.get("AppCostToday"));
		});
		on("adfinishcheckin.asp", "error", (r, u) -> {
			Map<String, Object> ad = ad(r.get("adinfoid"));
			Progress p = ad == null ? null : progress.get(ad.get("InfoID") + "/" + u.name);
			int op = r.num("OperationType");
			return p == null || op < 2 || op != p.op || !p.installed || waiting(p) > 0 ? "error" : String.valueOf(cost(ad, op));
		});
		on("adfinishtask.asp", "error", (r, u) -> {
			Map<String, Object> ad = ad(r.get("adinfoid"));
			Progress p = ad == null ? null : progress.get(ad.get("InfoID") + "/" + u.name);
			return p == null || !r.get("tasksrc").equals("leyuanad") ? "error" : credit(ad, p, u, r.num("OperationType"));
		});
		on("adrecordinstalled.asp", "error", (r, u) -> {
			for (String pkg : r.get("packagelist").split(";"))
				for (Map<String, Object> ad : ads)
					if ("xtest".equals(ad.get("AdType")) && pkg.equals(ad.get("AppPackageName"))) progress(ad, u.name).xtested = "1";
			return "ok";
		});
	}

	/** Credits one step of an ad once: the first run (1) after the install, then each check-in on its day. */
	String credit(Map<String, Object> ad, Progress p, Account u, int op) {
		synchronized (p) {
			if (p.credited.contains(op)) return "exist";
			if (op != p.op || !p.installed || waiting(p) > 0) return "error";
			p.credited.add(op);
			u.move(cost(ad, op), "体验" + ad.get("AppName"), "Timestamp", now(), "TaskInfoID", ad.get("InfoID"));
			boolean xtest = "xtest".equals(ad.get("AdType"));
			if (xtest) p.xtested = "1";
			p.op = xtest || op == 4 ? 0 : op + 1;
			p.due = LocalDate.now().toEpochDay() + (p.op == 0 ? 0 : WAIT[op - 1]);
		}
		return "ok";
	}

	void xtests() {
		on("adgetxtestquestion.asp", EMPTY, (r, u) -> {
			List<Map<String, Object>> q = questions.get(r.get("adinfoid"));
			return q == null ? EMPTY : Backend.rows(q);
		});
		on("adpostanswers.asp", "error", (r, u) -> {
			Map<String, Object> ad = ad(r.get("adinfoid"));
			List<Map<String, Object>> q = ad == null ? null : questions.get(r.get("adinfoid"));
			String[] a = r.get("answers").split(";", -1);
			if (q == null || r.num("AnswerCount") != q.size() || a.length != q.size() + 1) return "error";
			for (int i = 0; i < q.size(); i++) if (a[i].trim().isEmpty()) return "第" + (i + 1) + "题未回答";
			Progress p = progress(ad, u.name);
			p.answers = a;
			p.answered = "1";
			return "ok";
		});
		on("admangetlist.asp", EMPTY, (r, u) -> {
			List<Map<String, Object>> rows = Backend.list();
			for (Map<String, Object> ad : ads) if (mayManage(u, ad)) rows.add(row(ad, new Progress()));
			return Backend.rows(rows);
		});
		on("admanadover.asp", "error", (r, u) -> {
			Map<String, Object> ad = ad(r.get("adinfoid"));
			if (!u.role.equalsIgnoreCase("admin")) return "无权限";
			if (ad == null || !"1".equals(String.valueOf(ad.get("Status")))) return "应用未上线";
			ad.put("Status", 3);
			return "ok";
		});
		manage("admangetattender.asp", EMPTY, (r, u) -> {
			List<Map<String, Object>> rows = Backend.list();
			for (Account a : b.accounts) {
				Progress p = progress.get(r.get("adinfoid") + "/" + a.name);
				if (p == null || !p.downloaded && p.xtested.equals("0")) continue;
				int same = 0;
				for (Account o : b.accounts) if (o.field("IMSI", "-").equals(a.field("IMSI", ""))) same++;
				rows.add(map("InfoID", rows.size() + 1, "Username", a.name, "UserIP", "0", "IMEI", a.imei, "IMSI", a.field("IMSI", "0"),
						"IMSICount", same, "XTestedStatus", p.xtested, "PostedAnswersStatus", p.answered, "PostedRepoterStatus", p.reported,
						"PassedReporterStatus", p.passed, "CapturePicPath", p.picPath, "CapturePicName", p.picName.isEmpty() ? NONE : p.picName,
						"DatePosted", p.date == null ? Accounts.today() : p.date, "Timestamp", p.time == null ? now() : p.time,
						"model", a.field("MODEL", "0"), "brand", a.field("BRAND", "0")));
			}
			int from = r.get("Action").equalsIgnoreCase("Getmore") ? Math.min(Math.max(r.num("LastInfoID"), 0), rows.size()) : 0;
			return Backend.rows(rows.subList(from, Math.min(rows.size(), from + 20))).replace("<![CDATA[" + NONE + "]]>", "");
		});
		manage("admanpassreporter.asp", "error", (r, u) -> {
			Map<String, Object> ad = ad(r.get("adinfoid"));
			Account a = b.account(r.get("attender"));
			Progress p = a == null ? null : progress.get(ad.get("InfoID") + "/" + a.name);
			if (p == null) return "该用户未参加此测试";
			synchronized (p) {
				if (p.passed.equals("1")) return "该用户已通过审核";
				p.passed = "1";
			}
			a.move(cost(ad, 2) + cost(ad, 3), "测试报告通过(" + ad.get("AppName") + ")", "Timestamp", now(), "TaskInfoID", ad.get("InfoID"));
			return "ok";
		});
		manage("admangetanswer.asp", "error", (r, u) -> {
			Progress p = progress.get(r.get("adinfoid") + "/" + r.get("targetuser"));
			List<Map<String, Object>> q = questions.get(r.get("adinfoid"));
			if (p == null || p.answers == null || q == null) return "error";
			List<Map<String, Object>> out = Backend.list();
			for (int i = 0; i < q.size() && i < 23; i++) out.add(map("Label", q.get(i).get("Label"), "value", answer(q.get(i), p.answers[i])));
			return Backend.json(out);
		});
		manage("admangetbugs.asp", EMPTY, (r, u) -> {
			List<Map<String, Object>> rows = Backend.list();
			for (Map<String, Object> g : bugs)
				if (r.get("adinfoid").equals(g.get("adinfoid")) && r.get("targetuser").equals(g.get("UserName"))) {
					Map<String, Object> row = new LinkedHashMap<String, Object>(g);
					row.remove("adinfoid");
					row.remove("UserName");
					if ("".equals(row.get("CapturePicName"))) row.remove("CapturePicName");
					rows.add(row);
				}
			return Backend.rows(rows);
		});
		manage("adgettargetinfo.asp", "error", (r, u) -> {
			Map<String, Object> m = map();
			for (String k : TARGET) m.put(k, ad(r.get("adinfoid")).get(k));
			return Backend.json(Collections.singletonList(m));
		});
	}

	/** A choice answer ("1,3") as its options' texts, a text answer as it stands. */
	static String answer(Map<String, Object> q, String a) {
		if (!"0".equals(String.valueOf(q.get("Type")))) return a;
		StringBuilder s = new StringBuilder();
		for (String n : a.split(",")) s.append(s.length() > 0 ? "，" : "").append(q.get("Option" + n.trim()));
		return s.toString();
	}

	Map<String, Object> row(Map<String, Object> ad, Progress p) {
		Map<String, Object> m = map();
		for (String k : AD) m.put(k, ad.get(k));
		m.putAll(map("UserNextOperation", p.op, "DateWaiting", waiting(p), "XTestedStatus", p.xtested, "PostedRepoterStatus", p.reported,
				"PassedReporterStatus", p.passed));
		return m;
	}

	static long waiting(Progress p) {
		return Math.max(0, p.due - LocalDate.now().toEpochDay());
	}

	static int cost(Map<String, Object> ad, int op) {
		String[] k = {"AppCostToday", "AppCostNextday", "AppCostNextweek", "AppCostNextMonth"};
		return Integer.parseInt(String.valueOf(ad.get(k[op - 1])));
	}

	public Map<String, Object> ad(String id) {
		for (Map<String, Object> ad : ads) if (String.valueOf(ad.get("InfoID")).equals(id)) return ad;
		return null;
	}

	Progress progress(Map<String, Object> ad, String user) {
		return progress.computeIfAbsent(ad.get("InfoID") + "/" + user, k -> new Progress());
	}

	boolean mayManage(Account u, Map<String, Object> ad) {
		return u.role.equalsIgnoreCase("admin") || u.name.equals(Office.of(b).adOwners.get(String.valueOf(ad.get("InfoID"))));
	}

	/** A test's setup: opens an offer-wall task source with a daily limit per user. */
	public void open(String tasksrc, int dailyLimit) {
		sources.put(tasksrc, dailyLimit);
	}

	/**
	 * A test's setup: puts up an online ad (adType "xtest" for an experience test) with the lebi for
	 * its first run and its next-day, next-week and next-month check-ins (for an xtest ad, nextMonth
	 * "1" marks a game-registration test). Its APK and icon are served once the test puts them up
	 * with file("ad/" + pkg + ".apk"/".png"/".jpg" (the prescribed screenshot), bytes). Returns the ad, whose fields the test may change.
	 */
	public Map<String, Object> ad(String adType, String name, String pkg, int today, int nextday, int nextweek, int nextMonth) {
		Map<String, Object> ad = map("InfoID", ads.size() + 2, "AppName", name, "AppPackageName", pkg, "AppMainActivity", pkg + ".Main",
				"AppVersionName", "1.0", "AppVersionCode", 1, "AppSize", 0, "AppDescShort", name, "AppDescLong", name,
				"AppIcon", b.url() + "ad/" + pkg + ".png", "AppDownloadDir", b.url() + "ad/" + pkg + ".apk", "AppCostToday", today,
				"AppCostNextday", nextday, "AppCostNextweek", nextweek, "AppCostNextMonth", nextMonth, "RunningTimeNeeded", 30,
				"AdType", adType, "CaptureDir", b.url() + "ad/" + pkg + ".jpg", "Status", 1);
		for (String k : TARGET) ad.put(k, k.startsWith("Target") && !k.matches("Target(Sex|Age|Edu|Salary|WorkStatus)") ? "NA" : "0");
		ads.add(ad);
		return ad;
	}

	/** A test's setup: adds a question to an ad's questionnaire; type 0 with options is a choice. */
	public void question(Map<String, Object> ad, String label, boolean single, String... options) {
		List<Map<String, Object>> q = questions.computeIfAbsent(String.valueOf(ad.get("InfoID")), k -> new CopyOnWriteArrayList<Map<String, Object>>());
		Map<String, Object> m = map("InfoID", q.size() + 1, "Label", label, "Type", options.length > 0 ? 0 : 1,
				"IsSingleOption", single ? 1 : 0, "OptionCount", options.length);
		for (int i = 0; i < 7; i++) m.put("Option" + (i + 1), i < options.length ? options[i] : "-");
		q.add(m);
	}

	/** A test's setup: a bug report of a tester on an ad (the app has no screen that sends one), with its screenshot's file name or "". */
	public void bug(Map<String, Object> ad, Account tester, String text, String picName) {
		bugs.add(map("adinfoid", String.valueOf(ad.get("InfoID")), "UserName", tester.name, "InfoID", bugs.size() + 1, "Value", text,
				"CapturePicPath", "ad/capture/", "CapturePicName", picName, "DatePosted", Accounts.today(), "Timestamp", now()));
	}

	/** A test's setup: serves data at path on the site (an ad's APK, icon or screenshot). */
	public void file(String path, byte[] data) {
		b.on(path, r -> data);
		for (Map<String, Object> ad : ads) if ((b.url() + path).equals(ad.get("AppDownloadDir"))) ad.put("AppSize", data.length);
	}
}
