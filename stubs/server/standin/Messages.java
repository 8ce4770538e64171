/*
 * Part of the backend stand-in (see Backend): profiles and private messages,
 * with the late-payout complaint and the commercial inquiry. Profile fields live in
 * Account.info under Nickname, Sex (男/女), Briefintro, City, zhifubao, Phone, QQ, FillCount and
 * AccountPwd.
 */
package standin;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.atomic.AtomicInteger;

public class Messages {
	static final String INBOX = "SMSTable", SENT = "SendedSMSTable", DELAYPAY = "DelayPayTable";

	/** One row of a user's inbox, sent box or complaint list; other is the other party. */
	public static class Msg {
		public int id;
		public String table, content, date = Accounts.today(), time = Boards.now();
		public Account owner, other;
	}

	public final List<Msg> msgs = new CopyOnWriteArrayList<Msg>();
	public final List<String> commercial = new CopyOnWriteArrayList<String>();
	final AtomicInteger ids = new AtomicInteger(1);

	public static Messages of(Backend b) { return Messages.class.cast(b.areas.get(Messages.class)); }

	public List<Msg> list(Account owner, String table) {
		List<Msg> l = new ArrayList<Msg>();
		for (Msg m : msgs) if (m.owner == owner && m.table.equalsIgnoreCase(table)) l.add(0, m);
		return l;
	}

	void add(Account owner, String table, Account other, String content) {
		Msg m = new Msg();
		m.id = ids.incrementAndGet();
		m.owner = owner;
		m.table = table;
		m.other = other;
		m.content = content;
		msgs.add(m);
		owner.info.put("MySMS", String.valueOf(list(owner, INBOX).size()));
		owner.info.put("SendedSMS", String.valueOf(list(owner, SENT).size()));
	}

	/** A test's setup, or a message the app sent: a row in the receiver's inbox and one in the sender's sent box. */
	public void send(Account from, Account to, String content) {
		add(to, INBOX, from, content);
		add(from, SENT, to, content);
	}

	Object send(Backend.Req r, Backend b) {
		Account to = b.find(r.get("target"));
		if (r.user == null || to == null || to == r.user || r.get("content").isEmpty()) return "error";
		int today = 0;
		for (Msg m : list(r.user, SENT)) if (m.date.equals(Accounts.today())) today++;
		if (today >= 10) return "limit";
		send(r.user, to, r.get("content"));
		return "ok";
	}

	static String sex(Account a, String male, String female) {
		String s = a.field("Sex", "空");
		return s.equals("男") ? male : s.equals("女") ? female : s;
	}

	static Object profile(Account a) {
		if (a == null) return Backend.record("PersonalInfoList", Backend.map());
		Map<String, Object> m = Backend.map("Nickname", a.field("Nickname", "空"), "Sex", sex(a, "男", "女"));
		for (String n : new String[] {"Briefintro", "Province", "City", "zhifubao"}) m.put(n, a.field(n, "空"));
		m.putAll(Backend.map("Mobile", a.field("Phone", "空"), "QQ", a.field("QQ", "空")));
		for (String n : new String[] {"age", "Education", "Salary", "workstatus"}) m.put(n, "空");
		m.put("FillCount", a.field("FillCount", "0"));
		return Backend.record("PersonalInfoList", m);
	}

	static Object save(Backend.Req r, Backend b) {
		Account a = r.user;
		if (a == null) return "error";
		String pwd = a.field("AccountPwd", "");
		if (!pwd.isEmpty() && !pwd.equals(r.get("AccountPwd"))) return "pwderror";
		for (Account o : b.accounts)
			if (o != a && !r.get("nickname").isEmpty() && o.field("Nickname", "").equalsIgnoreCase(r.get("nickname"))) return "exist";
		String[][] names = {{"nickname", "Nickname"}, {"briefintro", "Briefintro"}, {"city", "City"},
				{"zhifubao", "zhifubao"}, {"phone", "Phone"}, {"qq", "QQ"}, {"FillCount", "FillCount"}, {"AccountPwd", "AccountPwd"}};
		for (String[] n : names) if (!r.get(n[0]).isEmpty()) a.info.put(n[1], r.get(n[0]));
		if (r.get("sex").equals("1") || r.get("sex").equals("2")) a.info.put("Sex", r.get("sex").equals("1") ? "男" : "女");
		return "ok";
	}

	static void register(Backend b) {
		Messages s = new Messages();
		b.areas.put(Messages.class, s);
		b.on("getpersonalinfo.asp", r -> {
			Account a = b.find(r.get("targetusername"));
			if (a == null) return Backend.record("PersonalInfo", Backend.map());
			Map<String, Object> m = Backend.map("Nickname", Boards.nick(a), "Sex", sex(a, "1", "2"), "Gold", a.gold(),
					"Credit", a.field("Credit", "0"), "Grade", a.grade, "Briefintro", a.field("Briefintro", "空"),
					"Province", a.field("Province", "空"), "City", a.field("City", "空"),
					"MyComments", a.field("MyComments", "0"), "MyNewpost", a.field("MyNewpost", "0"),
					"id", a.id + 10000, "RMB", a.field("RMB", "0"));
			return Backend.record("PersonalInfo", m);
		});
		b.on("getpersonalinfoedited.asp", r -> profile(r.user));
		b.on("postpersonalinfo.asp", r -> save(r, b));
		b.on("postunisend.asp", r -> s.send(r, b));
		b.on("getmysms.asp", r -> {
			List<Map<String, Object>> out = new ArrayList<Map<String, Object>>();
			for (Msg m : Boards.page(s.list(r.user, r.get("TableName")), r, "LastInfoID"))
				out.add(Backend.map("InfoID", m.id, "UserName", Boards.name(m.other), "Nickname", Boards.nick(m.other),
						"DatePosted", m.date, "Timestamp", m.time, "Content", m.content));
			return Backend.rows(out);
		});
		b.on("delaypay.asp", r -> {
			if (r.user == null || r.get("content").isEmpty()) return "error";
			s.add(r.user, DELAYPAY, r.user, r.get("content"));
			return "ok";
		});
		b.on("commercial.asp", r -> {
			if (r.get("content").isEmpty()) return "error";
			s.commercial.add(r.get("content"));
			return "ok";
		});
	}
}
