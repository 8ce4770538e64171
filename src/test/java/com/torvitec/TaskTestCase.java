package com.torvitec;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.ActivityManager;
import android.app.AlertDialog;
import android.app.ListActivity;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.telephony.TelephonyManager;
import android.view.ContextMenu.ContextMenuInfo;
import android.widget.AdapterView.AdapterContextMenuInfo;
import android.widget.HeaderViewListAdapter;
import android.widget.ListAdapter;
import android.widget.TextView;

import com.android.internal.view.menu.ContextMenuBuilder;

import java.io.File;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import org.junit.After;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.fakes.RoboMenuItem;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import standin.Account;
import standin.Accounts;
import standin.Tasks;

/** Steps shared by the task tab's tests: the app started on the task tab, the screens it opens, packages and dialogs. */
public abstract class TaskTestCase extends AppTestCase {
	protected final android.app.Application app = RuntimeEnvironment.getApplication();
	protected ActivityController<MainTab> main;
	protected Account user;

	/** The stand-in's account for this device, with this role; the app logs in to it at start. */
	protected Account signUp(String role) {
		user = Accounts.create(backend, "860000000000001");
		user.role = role;
		return user;
	}

	/** Starts the app (for an account signed up before, or a new user), logs in through MyInfo and returns the task tab. */
	protected MyTasks openTasks() {
		shadowOf((TelephonyManager) app.getSystemService(Context.TELEPHONY_SERVICE)).setSubscriberId("460001234567890");
		if (user == null) signUp("user");
		inFront(app.getPackageName());
		main = Robolectric.buildActivity(MainTab.class).setup();
		main.get().findViewById(R.id.radio_btn_myinfo).performClick();
		Activity myInfo = main.get().getCurrentActivity();
		waitFor(() -> user.name.equals(Misc.getUserName()) && text(myInfo, R.id.text_realleid).length() > 1);
		main.get().findViewById(R.id.radio_btn_task).performClick();
		return (MyTasks) main.get().getCurrentActivity();
	}

	@After
	public void closeApp() {
		if (main != null) main.pause().stop().destroy();
	}

	/** Opens the ad list ("体验特区") from the task tab and waits for its tasks. */
	protected static AdList adList(MyTasks t) {
		ShadowToast.reset();
		t.findViewById(R.id.btn_leyuanad_gettask).performClick();
		AdList l = next(AdList.class);
		waitFor(() -> ShadowToast.showedToast("任务领取成功") || ShadowToast.showedToast("暂时无任务"));
		return l;
	}

	protected static void click(ListActivity l, int row) {
		shadowOf(l.getListView()).performItemClick(row);
	}

	/** Long-presses a list row and picks the context menu item with this title. */
	protected static void contextMenu(ListActivity a, int position, String title) {
		ContextMenuBuilder menu = new ContextMenuBuilder(a);
		AdapterContextMenuInfo info = new AdapterContextMenuInfo(null, position, a.getListView().getItemIdAtPosition(position));
		a.onCreateContextMenu(menu, a.getListView(), info);
		for (int i = 0; i < menu.size(); i++)
			if (title.equals(String.valueOf(menu.getItem(i).getTitle()))) {
				a.onContextItemSelected(new RoboMenuItem(menu.getItem(i).getItemId()) {
					@Override
					public ContextMenuInfo getMenuInfo() {
						return info;
					}
				});
				return;
			}
		throw new AssertionError("no menu item " + title);
	}

	protected Tasks tasks() {
		return Tasks.of(backend);
	}

	/** Sets up the screen that the app started last, after checking its class. */
	protected static <T extends Activity> T next(Class<T> screen) {
		Intent i = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
		assertEquals(screen.getName(), i.getComponent().getClassName());
		return Robolectric.buildActivity(screen, i).setup().get();
	}

	protected static String text(Activity a, int id) {
		return ((TextView) a.findViewById(id)).getText().toString();
	}

	/** The texts that a list's rows show in the view with this id. */
	protected static List<String> column(ListActivity list, int id) {
		ListAdapter a = list.getListAdapter();
		if (a instanceof HeaderViewListAdapter) a = ((HeaderViewListAdapter) a).getWrappedAdapter();
		List<String> texts = new ArrayList<String>();
		for (int i = 0; a != null && i < a.getCount(); i++)
			texts.add(((TextView) a.getView(i, null, list.getListView()).findViewById(id)).getText().toString());
		return texts;
	}

	protected static void waitForToast(String toast) {
		waitFor(() -> ShadowToast.showedToast(toast));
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
		shadowOf((ActivityManager) app.getSystemService(Context.ACTIVITY_SERVICE)).setTasks(Collections.singletonList(t));
	}

	protected static String read(String path) throws Exception {
		return new String(Files.readAllBytes(new File(path).toPath()), "UTF-8");
	}
}
