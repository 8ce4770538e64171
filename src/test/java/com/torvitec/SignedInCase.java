/*
 * Base for tests that need a signed-in user: signIn starts MainTab, opens the MyInfo tab and waits
 * until the app has stored its one local account. When a role is given, signIn writes it to the
 * backend account and refreshes MyInfo until the local copy holds it. The other helpers act on the
 * screens that follow: reading the local account table, filling text fields, adding a router from
 * the admin panel, and reading or clicking the latest dialog.
 */
package com.torvitec;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.database.Cursor;
import android.widget.TextView;

import org.robolectric.shadows.ShadowAlertDialog;

import standin.Account;

/** Tests that start the app, sign a user in through the MyInfo tab and follow the screens it opens. */
public abstract class SignedInCase extends AppTestCase {
	/** Starts MainTab, registers through the MyInfo tab, gives the user the role (null: none) and returns that tab. */
	protected Activity signIn(String role) {
		startMain();
		main.findViewById(R.id.radio_btn_myinfo).performClick();
		Activity myInfo = main.getCurrentActivity();
		// The local account table must hold exactly one row, and the shown ID must be longer than
		// one character, before the user counts as signed in.
		waitFor(() -> DbAdapter.FetchAccount().getCount() == 1 && text(myInfo, R.id.text_realleid).length() > 1);
		if (role != null) {
			user().role = role;
			myInfo.findViewById(R.id.btn_refreshmyinfo).performClick();
			// The role reaches the app only through the refresh, so the wait checks the local
			// account row, not the backend.
			waitFor(() -> role.equals(accountField("Role")));
		}
		return myInfo;
	}

	protected Account user() {
		// Looks the account up on the backend under the user name the app holds, so it shows
		// server-side balances and fields.
		return backend.account(Misc.getUserName());
	}

	static String accountField(String column) {
		Cursor c = DbAdapter.FetchAccount();
		// Reads the first row only and throws if the column is absent; signIn ensures there is
		// exactly one row.
		c.moveToFirst();
		return c.getString(c.getColumnIndexOrThrow(column));
	}

	/** Registers a router through the admin panel's "add router" screen. */
	static void addRouter(Admin admin, String serial) {
		admin.findViewById(R.id.btn_initrouter).performClick();
		WifiNewone router = started(WifiNewone.class);
		type(router, R.id.edittext_wifiserialcode, serial);
		type(router, R.id.edittext_routerbrand, "TP");
		type(router, R.id.edittext_routertype, "WR740");
		router.findViewById(R.id.btn_newwifi).performClick();
		// Adding a router needs a confirm dialog; this clicks its positive button, and callers
		// wait for the result toast themselves.
		confirm();
	}

	static void type(Activity a, int id, String value) {
		((TextView) a.findViewById(id)).setText(value);
	}

	/** The message of the dialog shown last. */
	static String dialog() {
		// String.valueOf turns a missing message into "null" instead of throwing.
		return String.valueOf(shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage());
	}

	/** Clicks a button of the dialog shown last. */
	static void confirm(int which) {
		ShadowAlertDialog.getLatestAlertDialog().getButton(which).performClick();
	}

	static void confirm() {
		confirm(AlertDialog.BUTTON_POSITIVE);
	}
}
