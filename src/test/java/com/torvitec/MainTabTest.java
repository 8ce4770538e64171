/*
 * Opens the main tab activity on a fresh install, visits every tab once and registers through the
 * MyInfo tab. It then checks the registered account both in the backend and in the local account
 * table that DbAdapter reads. The second test changes the server-side gold and password between
 * refreshes. A good refresh copies the new balance in, while a failed login leaves the stored
 * password and balance untouched and registers no second account.
 */
package com.torvitec;

import static org.junit.Assert.*;

import android.app.Activity;
import android.database.Cursor;
import android.widget.Button;
import android.widget.TabHost;
import android.widget.TextView;

import org.junit.Test;
import org.robolectric.shadows.ShadowToast;

import standin.Account;

/** The start job (also the README's start command) and the account refresh through MyInfo. */
public class MainTabTest extends AppTestCase {
	/** Opens MainTab on a fresh install and registers through the MyInfo tab; returns that tab. */
	private Activity startAndRegister() {
		startMain();
		TabHost tabs = main.getTabHost();
		// Selecting each tab in turn makes the tab host create every child activity before MyInfo
		// is chosen.
		for (int i = 0; i < tabs.getTabWidget().getTabCount(); i++) {
			tabs.setCurrentTab(i);
			System.out.println("tab " + tabs.getCurrentTabTag() + ": " + main.getCurrentActivity().getClass().getSimpleName());
		}
		main.findViewById(R.id.radio_btn_myinfo).performClick();
		final Activity myInfo = main.getCurrentActivity();
		// Registration counts as done once the local table holds exactly one account and the id
		// text has more than one character.
		waitFor(() -> DbAdapter.FetchAccount().getCount() == 1
				&& ((TextView) myInfo.findViewById(R.id.text_realleid)).getText().length() > 1);
		return myInfo;
	}

	@Test
	public void freshInstallRegistersAndShowsTheUserId() {
		Activity myInfo = startAndRegister();
		waitForToast("登录成功");
		assertEquals("MyInfo", myInfo.getClass().getSimpleName());
		Account user = backend.accounts.get(0);
		String shown = ((TextView) myInfo.findViewById(R.id.text_realleid)).getText().toString();
		System.out.println("registered user " + user.name + ", profile shows id " + shown);
		// The profile shows the backend account id plus 10000.
		assertEquals(String.valueOf(user.id + 10000), shown);
		assertEquals("860000000000001", user.imei);
	}

	@Test
	public void refreshRereadsTheUserAndRejectsAWrongPassword() {
		Activity myInfo = startAndRegister();
		Account user = backend.accounts.get(0);
		user.move(30, "test");
		myInfo.findViewById(R.id.btn_refreshmyinfo).performClick();
		waitFor(() -> "30".equals(((Button) myInfo.findViewById(R.id.btn_my_lebi)).getText().toString()));
		waitForToast("个人信息刷新成功");

		user.move(20, "test");
		String storedPassword = user.pwd;
		user.pwd = "changed";
		myInfo.findViewById(R.id.btn_refreshmyinfo).performClick();
		waitFor(() -> ShadowToast.showedToast("登录失败"));
		Cursor account = DbAdapter.FetchAccount();
		account.moveToFirst();
		assertEquals(storedPassword, account.getString(account.getColumnIndexOrThrow("Password")));
		// Gold stays at 30 although the server moved another 20, because the refresh with the
		// changed password failed before anything was stored.
		assertEquals("30", account.getString(account.getColumnIndexOrThrow("Gold")));
		assertEquals(1, backend.accounts.size());
	}
}
