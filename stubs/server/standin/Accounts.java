/*
 * Part of the backend stand-in (see Backend): registration, login and the user-info record.
 */
package standin;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Map;
import java.util.UUID;

public class Accounts {
	static void register(final Backend b) {
		b.on("directregist.asp", r -> {
			if (!r.get("user").isEmpty()) return r.user == null ? failed() : userInfo(r.user);
			for (Account a : b.accounts) if (!r.get("IMEI").isEmpty() && a.imei.equals(r.get("IMEI"))) return userInfo(a);
			return userInfo(create(b, r.get("IMEI")));
		});
		b.on("login.asp", r -> r.user == null ? failed() : userInfo(r.user));
		b.on("getuserinfo.asp", r -> r.user == null ? failed() : userInfo(r.user));
	}

	public static synchronized Account create(Backend b, String imei) {
		int id = b.accounts.size() + 1;
		Account a = new Account(id, "u" + (id + 10000), UUID.randomUUID().toString().substring(0, 8), imei);
		b.accounts.add(a);
		return a;
	}

	static String failed() {
		return Backend.record("user", Backend.map("IsOK", "No", "StatusInfo", "pwderror"));
	}

	static String userInfo(Account a) {
		Map<String, Object> m = Backend.map("IsOK", "Yes", "StatusInfo", "ok", "Username", a.name,
				"Password", a.pwd, "UserId", a.id, "RoleData", a.role, "GradeData", a.grade, "AdaysData", a.adays,
				"GoldData", a.gold(), "CreditData", a.field("Credit", "0"), "RMB", a.field("RMB", "0"));
		for (String n : new String[] {"MyComments", "MySMS", "SendedSMS", "MyNewpost", "MyPrivatepost", "AllTuijian"})
			m.put(n, a.field(n, "0"));
		for (String n : new String[] {"Sex", "Nickname", "Briefintro", "Province", "City", "Phone"})
			m.put(n, a.field(n, "空"));
		return Backend.record("user", m);
	}

	/** Today as the app's parsers want it: YYYY-M-D with no zero padding. */
	public static String today() {
		return new SimpleDateFormat("yyyy-M-d").format(new Date());
	}
}
