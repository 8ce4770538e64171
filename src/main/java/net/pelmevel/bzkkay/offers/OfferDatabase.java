/*
 * Stores offer-wall state in one SQLite file, "winads.db": shown offers in AdInfoMore, sign-in
 * offers in sign_in_table, per-offer usage alarms in table_alarm and pending usage records in
 * tabel_package. Every method reaches the database through db, which keeps one helper per
 * application context, and then runs one query, insert, update or delete on one table. Offers move
 * between Offer objects and rows through values and offers, which must name the same columns.
 * AdInfoUnUpload has the same layout as the other offer tables, and deleteAll can empty any of
 * these tables by name.
 */
package net.pelmevel.bzkkay.offers;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import java.util.ArrayList;
import java.util.List;

/**
 * The offer wall's local records: the offers shown (AdInfoMore), the sign-in offers, the usage
 * alarms and the usage records waiting for upload (tabel_package).
 */
class OfferDatabase {
	/**
	 * The three offer tables share this column list, so a column added here appears in all of them
	 * and must also be written in values and read in offers. ad_key is the primary key, and it is
	 * what the conflict modes of the inserts act on. add_score is never written by values, so a
	 * new row starts at its default 0 until markAddScore sets it to 1.
	 */
	private static final String OFFER_COLUMNS = "(ad_key TEXT PRIMARY KEY, ad_id TEXT, name TEXT, package TEXT,"
			+ " seconds TEXT, icon TEXT, descr TEXT, price TEXT, apk_url TEXT, detail TEXT, sign_score TEXT,"
			+ " score_amount INTEGER, status TEXT, rank INTEGER, time INTEGER, add_score INTEGER DEFAULT 0)";
	static final String SQL_CREATE_AD_MORE_TABLE = "CREATE TABLE IF NOT EXISTS AdInfoMore " + OFFER_COLUMNS;
	static final String SQL_CREATE_UNUPLOAD_TABLE = "CREATE TABLE IF NOT EXISTS AdInfoUnUpload " + OFFER_COLUMNS;
	static final String SQL_CREATE_SIGN_IN_TABLE = "CREATE TABLE IF NOT EXISTS sign_in_table " + OFFER_COLUMNS;
	/**
	 * The column order matters: getAlarm reads these columns by position, from 0 for ad_key to 4
	 * for last_time.
	 */
	static final String SQL_CREATE_ALARM_TABLE = "CREATE TABLE IF NOT EXISTS table_alarm"
			+ " (ad_key TEXT PRIMARY KEY, package TEXT, seconds INTEGER, count TEXT, last_time INTEGER)";
	/**
	 * With no primary key, insertOfferInfo can add the same ad and package any number of times.
	 * getPackages reads the three columns by position.
	 */
	static final String SQL_CREATE_PACKAGE_TABLE = "CREATE TABLE IF NOT EXISTS tabel_package"
			+ " (ad_id TEXT, package TEXT, time TEXT)";

	/**
	 * Shared by all callers and guarded by db's lock. helperContext records which application
	 * context built the helper.
	 */
	private static DbHelper helper;
	private static Context helperContext;

	/**
	 * Builds the helper on first use, and again only when a different application context arrives.
	 * Because application contexts are compared, all Activities of one app share one helper. A
	 * writable handle is returned on every call, since callers both read and write.
	 */
	private static synchronized SQLiteDatabase db(Context context) {
		if (helperContext != context.getApplicationContext()) {
			helperContext = context.getApplicationContext();
			helper = new DbHelper(helperContext, "winads.db", null, 1);
		}
		return helper.getWritableDatabase();
	}

	/**
	 * Because add_score is missing here, a replace through insertSignIn writes its default 0
	 * again.
	 */
	private static ContentValues values(Offer offer) {
		ContentValues v = new ContentValues();
		v.put("ad_key", offer.getOfferKey());
		v.put("ad_id", offer.getOfferId());
		v.put("name", offer.getName());
		v.put("package", offer.getPackageName());
		v.put("seconds", offer.getSeconds());
		v.put("icon", offer.getIconUrl());
		v.put("descr", offer.getSummary());
		v.put("price", offer.getPrice());
		v.put("apk_url", offer.getApkUrl());
		v.put("detail", offer.getDetail());
		v.put("sign_score", offer.getSignScore());
		v.put("score_amount", offer.getScoreAmount());
		v.put("status", offer.getStatus());
		v.put("rank", offer.getRank());
		v.put("time", offer.getTimestamp());
		return v;
	}

	/**
	 * Runs one query with where and its ? arguments, and builds one Offer per row. Each column is
	 * looked up by name, so column order does not matter here. When where is null, args is an
	 * empty array and every row comes back. The cursor is closed after the last row, and an empty
	 * table gives an empty list, never null.
	 */
	private static ArrayList<Offer> offers(Context context, String table, String where, String... args) {
		ArrayList<Offer> list = new ArrayList<Offer>();
		Cursor c = db(context).query(table, null, where, args, null, null, null);
		while (c.moveToNext()) {
			Offer o = new Offer();
			o.setOfferKey(c.getString(c.getColumnIndex("ad_key")));
			o.setOfferId(c.getString(c.getColumnIndex("ad_id")));
			o.setName(c.getString(c.getColumnIndex("name")));
			o.setPackageName(c.getString(c.getColumnIndex("package")));
			o.setSeconds(c.getString(c.getColumnIndex("seconds")));
			o.setIconUrl(c.getString(c.getColumnIndex("icon")));
			o.setSummary(c.getString(c.getColumnIndex("descr")));
			o.setPrice(c.getString(c.getColumnIndex("price")));
			o.setApkUrl(c.getString(c.getColumnIndex("apk_url")));
			o.setDetail(c.getString(c.getColumnIndex("detail")));
			o.setSignScore(c.getString(c.getColumnIndex("sign_score")));
			o.setScoreAmount(c.getInt(c.getColumnIndex("score_amount")));
			o.setStatus(c.getString(c.getColumnIndex("status")));
			o.setRank(c.getInt(c.getColumnIndex("rank")));
			o.setTimestamp(c.getLong(c.getColumnIndex("time")));
			list.add(o);
		}
		c.close();
		return list;
	}

	/**
	 * CONFLICT_IGNORE leaves an existing row with the same ad_key untouched, so its status and
	 * add_score survive a later save of the same offer. Every element of the list is cast to
	 * Offer.
	 */
	static void saveAdInfos(Context context, List offers, int status) {
		for (Object offer : offers)
			db(context).insertWithOnConflict("AdInfoMore", null, values((Offer) offer), SQLiteDatabase.CONFLICT_IGNORE);
	}

	/**
	 * Several rows may share a package. The first row the query returns is used, and null means
	 * there is none.
	 */
	static Offer getOfferByPackage(Context context, String packageName) {
		ArrayList<Offer> list = offers(context, "AdInfoMore", "package=?", packageName);
		return list.isEmpty() ? null : list.get(0);
	}

	/**
	 * Matches by ad_key. An unknown key updates nothing.
	 */
	static void updateAdStatus(Context context, String key, String status) {
		ContentValues v = new ContentValues();
		v.put("status", status);
		db(context).update("AdInfoMore", v, "ad_key=?", new String[] {key});
	}

	static void markAddScore(Context context, String key) {
		ContentValues v = new ContentValues();
		v.put("add_score", 1);
		db(context).update("AdInfoMore", v, "ad_key=?", new String[] {key});
	}

	static ArrayList getSignInList(Context context) {
		return offers(context, "sign_in_table", null);
	}

	static void insertSignIn(Context context, Offer offer) {
		// CONFLICT_REPLACE deletes and rewrites any row with the same ad_key, so a repeat insert
		// refreshes every column and sets add_score back to 0.
		db(context).insertWithOnConflict("sign_in_table", null, values(offer), SQLiteDatabase.CONFLICT_REPLACE);
	}

	/** Records a sign-in made now, with the offer's new rank. */
	static void updateSignIn(Context context, Offer offer) {
		// Only rank and time change. The time is the moment of this call in milliseconds, not the
		// offer's own timestamp.
		ContentValues v = new ContentValues();
		v.put("rank", offer.getRank());
		v.put("time", System.currentTimeMillis());
		db(context).update("sign_in_table", v, "ad_key=?", new String[] {offer.getOfferKey()});
	}

	static void deleteSignInById(Context context, String key) {
		db(context).delete("sign_in_table", "ad_key=?", new String[] {key});
	}

	/** Drops the installed offers whose app is no longer in the installed list. */
	static void deleteInstalledNotListed(Context context, String installed) {
		// installed is the comma-joined list from getInstalledPackages, and the test is a plain
		// substring search. Example: with installed "a.b,c.d,", an INSTALLED offer for "c.d" stays
		// and one for "e.f" is deleted.
		for (Offer o : offers(context, "AdInfoMore", "status=?", "INSTALLED"))
			if (installed.indexOf(o.getPackageName()) == -1)
				db(context).delete("AdInfoMore", "ad_key=?", new String[] {o.getOfferKey()});
	}

	/** Drops the sign-in offers whose app is no longer in the installed list. */
	static void deleteSignInNotIn(Context context, String installed) {
		// Uses the same substring test as above, but over every sign-in row, whatever its status.
		for (Offer o : offers(context, "sign_in_table", null))
			if (installed.indexOf(o.getPackageName()) == -1)
				deleteSignInById(context, o.getOfferKey());
	}

	static void saveAlarm(Context context, Offer offer) {
		ContentValues v = new ContentValues();
		v.put("ad_key", offer.getOfferKey());
		v.put("package", offer.getPackageName());
		// seconds is stored as a number here, though it is text in the offer tables. A non-numeric
		// value throws NumberFormatException, and nothing is saved.
		v.put("seconds", Integer.parseInt(offer.getSeconds()));
		// Each save restarts the alarm: count goes back to "0", last_time to now, and REPLACE
		// overwrites any alarm already kept for this ad_key.
		v.put("count", "0");
		v.put("last_time", OfferUtils.getCurrentTime());
		db(context).insertWithOnConflict("table_alarm", null, v, SQLiteDatabase.CONFLICT_REPLACE);
	}

	/** The alarm of that offer, or the first one when key is null. */
	static AlarmReceiver.Alarm getAlarm(Context context, String key) {
		// The limit "1" returns at most one row. With no key and no ordering, that row is
		// whichever one SQLite yields first. Columns are read by position, so they must follow
		// SQL_CREATE_ALARM_TABLE. Null comes back when no row matches.
		Cursor c = db(context).query("table_alarm", null, key == null ? null : "ad_key=?",
				key == null ? null : new String[] {key}, null, null, null, "1");
		AlarmReceiver.Alarm alarm = null;
		if (c.moveToFirst()) {
			alarm = new AlarmReceiver.Alarm();
			alarm.key = c.getString(0);
			alarm.packageName = c.getString(1);
			alarm.seconds = c.getInt(2);
			alarm.count = c.getString(3);
			alarm.lastTime = c.getLong(4);
		}
		c.close();
		return alarm;
	}

	/**
	 * Writes back only count and last_time; package and seconds stay as saved.
	 */
	static void updateAlarm(Context context, AlarmReceiver.Alarm alarm) {
		ContentValues v = new ContentValues();
		v.put("count", alarm.count);
		v.put("last_time", alarm.lastTime);
		db(context).update("table_alarm", v, "ad_key=?", new String[] {alarm.key});
	}

	static void deleteAlarm(Context context, String key) {
		db(context).delete("table_alarm", "ad_key=?", new String[] {key});
	}

	static ArrayList getPackages(Context context) {
		ArrayList<OfferInfo> list = new ArrayList<OfferInfo>();
		// Reads every pending record, taking the columns by position: ad_id, package, time.
		Cursor c = db(context).query("tabel_package", null, null, null, null, null, null);
		while (c.moveToNext()) {
			OfferInfo info = new OfferInfo();
			info.setId(c.getString(0));
			info.setPackageName(c.getString(1));
			info.setTime(c.getString(2));
			list.add(info);
		}
		c.close();
		return list;
	}

	static void insertOfferInfo(Context context, OfferInfo info) {
		ContentValues v = new ContentValues();
		v.put("ad_id", info.getId());
		v.put("package", info.getPackageName());
		v.put("time", info.getTime());
		db(context).insert("tabel_package", null, v);
	}

	/**
	 * table goes into the statement as given, so it must be one of the names created above. A null
	 * where clause removes every row.
	 */
	static void deleteAll(Context context, String table) {
		db(context).delete(table, null, null);
	}
}
