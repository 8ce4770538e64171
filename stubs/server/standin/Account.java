/*
 * Part of the backend stand-in (see Backend): one user account, its profile fields and its lebi
 * ledger. The balance is the sum of the ledger, so every list that shows points reads one place.
 */
package standin;

import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;

public class Account {
	public final int id;
	public final String name, imei;
	public volatile String pwd, role = "user";
	public volatile int grade, adays;
	/** Profile and other per-user fields by the names the app posts and reads (Nickname, Sex, ...). */
	public final Map<String, String> info = new ConcurrentHashMap<String, String>();
	/** Ledger rows: Borrow (credit), Lend (debit), Memo, DatePosted and any ids the caller adds. */
	public final List<Map<String, Object>> ledger = new CopyOnWriteArrayList<Map<String, Object>>();

	public Account(int id, String name, String pwd, String imei) {
		this.id = id;
		this.name = name;
		this.pwd = pwd;
		this.imei = imei;
	}

	public synchronized int gold() {
		int sum = 0;
		for (Map<String, Object> e : ledger) sum += (Integer) e.get("Borrow") - (Integer) e.get("Lend");
		return sum;
	}

	/** Moves points: a positive amount credits, a negative one debits; false when the balance is short. */
	public synchronized boolean move(int amount, String memo, Object... extra) {
		if (amount < 0 && gold() + amount < 0) return false;
		Map<String, Object> row = Backend.map("Borrow", Math.max(amount, 0), "Lend", Math.max(-amount, 0),
				"Memo", memo, "DatePosted", Accounts.today());
		row.putAll(Backend.map(extra));
		ledger.add(row);
		return true;
	}

	public String field(String name, String placeholder) {
		String v = info.get(name);
		return v == null || v.isEmpty() ? placeholder : v;
	}
}
