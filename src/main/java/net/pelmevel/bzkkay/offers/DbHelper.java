/*
 * Builds the SDK's SQLite tables through SQLiteOpenHelper, using the create statements held by
 * OfferDatabase. onCreate runs the five statements on a new database. onUpgrade, when the version
 * rises, drops the named tables and builds the schema again, so stored rows are lost on each
 * upgrade.
 */
package net.pelmevel.bzkkay.offers;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

class DbHelper extends SQLiteOpenHelper {

	public DbHelper(Context context, String name, SQLiteDatabase.CursorFactory cursorfactory, int version) {
		super(context, name, cursorfactory, version);
	}

	public void onCreate(SQLiteDatabase sqlitedatabase) {
		sqlitedatabase.execSQL(OfferDatabase.SQL_CREATE_AD_MORE_TABLE);
		sqlitedatabase.execSQL(OfferDatabase.SQL_CREATE_UNUPLOAD_TABLE);
		sqlitedatabase.execSQL(OfferDatabase.SQL_CREATE_SIGN_IN_TABLE);
		sqlitedatabase.execSQL(OfferDatabase.SQL_CREATE_ALARM_TABLE);
		sqlitedatabase.execSQL(OfferDatabase.SQL_CREATE_PACKAGE_TABLE);
	}

	public void onUpgrade(SQLiteDatabase sqlitedatabase, int i, int j) {
		if (j > i) {
			sqlitedatabase.execSQL(" DROP TABLE IF EXISTS AdInfoMore");
			sqlitedatabase.execSQL(" DROP TABLE IF EXISTS push");
			sqlitedatabase.execSQL(" DROP TABLE IF EXISTS AdInfoUnUpload");
			sqlitedatabase.execSQL(" DROP TABLE IF EXISTS sign_in_table");
			sqlitedatabase.execSQL(" DROP TABLE IF EXISTS table_alarm");
			sqlitedatabase.execSQL(" DROP TABLE IF EXISTS tabel_package");
		}
		// This runs whatever the version comparison gives, so the create statements execute even
		// when no tables were dropped.
		onCreate(sqlitedatabase);
	}
}
