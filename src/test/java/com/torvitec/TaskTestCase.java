/*
 * Shared steps for tests of the task tab: a backend account for a fixed device, then the app
 * started and logged in through MyInfo before the task tab is returned. Subclasses may call signUp
 * first to choose the role, and openTasks creates a plain "user" account when they have not. The
 * helpers set device state through Robolectric shadows: subscriber ID, installed packages and the
 * app in front. They also open the ad list, click list rows, read or confirm the latest dialog,
 * and read files as UTF-8. The user field is shared between signUp and openTasks, so call order
 * decides which account the app logs into.
 */
package com.torvitec;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.ActivityManager;
import android.app.AlertDialog;
import android.app.ListActivity;
import android.content.ComponentName;
import android.content.Context;
import android.content.pm.PackageInfo;
import android.telephony.TelephonyManager;

import java.io.File;
import java.nio.file.Files;
import java.util.Collections;

import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import standin.Account;
import standin.Accounts;
import standin.Tasks;

/** Steps shared by the task tab's tests: the app started on the task tab, the screens it opens, packages and dialogs. */
public abstract class TaskTestCase extends AppTestCase {
	protected final android.app.Application app = RuntimeEnvironment.getApplication();
	protected Account user;

	/** The stand-in's account for this device, with this role; the app logs in to it at start. */
	protected Account signUp(String role) {
		// The fixed device ID ties this account to the device the app reports, so the app logs
		// into it at start.
		user = Accounts.create(backend, "860000000000001");
		user.role = role;
		return user;
	}

	/** Starts the app (for an account signed up before, or a new user), logs in through MyInfo and returns the task tab. */
	protected MyTasks openTasks() {
		// The subscriber ID is set before the app starts so the app can read it during start-up.
		shadowOf((TelephonyManager) app.getSystemService(Context.TELEPHONY_SERVICE)).setSubscriberId("460001234567890");
		if (user == null) signUp("user");
		// The app's own package is put in front so the running-task checks see the app itself
		// while it starts.
		inFront(app.getPackageName());
		startMain();
		main.findViewById(R.id.radio_btn_myinfo).performClick();
		Activity myInfo = main.getCurrentActivity();
		// Waits until the app holds this account's name and MyInfo shows an ID longer than one
		// character, so later steps run as this user.
		waitFor(() -> user.name.equals(Misc.getUserName()) && text(myInfo, R.id.text_realleid).length() > 1);
		main.findViewById(R.id.radio_btn_task).performClick();
		return (MyTasks) main.getCurrentActivity();
	}

	/** Opens the ad list ("体验特区") from the task tab and waits for its tasks. */
	protected static AdList adList(MyTasks t) {
		// Clearing earlier toasts keeps an old message from ending the wait below too early.
		ShadowToast.reset();
		t.findViewById(R.id.btn_leyuanad_gettask).performClick();
		AdList l = started(AdList.class);
		// Either message ends the wait, so the list is returned whether tasks were handed out or
		// none were available.
		waitFor(() -> ShadowToast.showedToast("任务领取成功") || ShadowToast.showedToast("暂时无任务"));
		return l;
	}

	protected static void click(ListActivity l, int row) {
		shadowOf(l.getListView()).performItemClick(row);
	}

	protected Tasks tasks() {
		return Tasks.of(backend);
	}

	/** The message of the dialog shown last. */
	protected static String dialog() {
		return String.valueOf(shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage());
	}

	/** Clicks the positive button of the dialog shown last. */
	protected static void confirm() {
		ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		waitFor(() -> true);
	}

	protected void install(String pkg) {
		PackageInfo p = new PackageInfo();
		// The package name is set both on the PackageInfo and on its ApplicationInfo, so either
		// lookup finds the installed package.
		p.packageName = pkg;
		p.versionName = "1.0";
		p.applicationInfo = new android.content.pm.ApplicationInfo();
		p.applicationInfo.packageName = pkg;
		shadowOf(app.getPackageManager()).installPackage(p);
	}

	/** Puts the app of this package in front, as the running-task lists show it. */
	protected void inFront(String pkg) {
		ActivityManager.RunningTaskInfo t = new ActivityManager.RunningTaskInfo();
		t.topActivity = new ComponentName(pkg, pkg + ".Main");
		// The single-entry list replaces any earlier tasks, so only this package appears in front.
		shadowOf((ActivityManager) app.getSystemService(Context.ACTIVITY_SERVICE)).setTasks(Collections.singletonList(t));
	}

	protected static String read(String path) throws Exception {
		return new String(Files.readAllBytes(new File(path).toPath()), "UTF-8");
	}
}
