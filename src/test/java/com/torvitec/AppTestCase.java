/*
 * Base of every Robolectric test in the app. Before each test it starts a new Backend, points
 * MiscNet at its URL, grants phone-state permission, sets the device id and clears the saved
 * credentials and MyInfo's init flag. After each test it ends the launcher, lets the AsyncTask
 * pool drain for up to 5 s and stops the backend. Its helpers keep tests synchronous: waitFor()
 * runs the main looper while background threads work, started() turns the last launched intent
 * into a set-up activity, and contextMenu() stands in for a long press. The shadow classes in
 * @Config replace Robolectric's tab shadows so the framework's own TabHost code runs.
 */
package com.torvitec;

import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Looper;
import android.telephony.TelephonyManager;
import android.widget.AdapterView.AdapterContextMenuInfo;
import android.app.ListActivity;
import android.widget.HeaderViewListAdapter;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.android.internal.view.menu.ContextMenuBuilder;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.function.BooleanSupplier;

import org.junit.After;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.fakes.RoboMenuItem;
import org.robolectric.android.controller.ActivityController;

import standin.Backend;

/**
 * Base of the app's tests: starts the backend stand-in, points the app at it, gives the device an
 * IMEI, and runs the real TabHost (Robolectric's own tab shadows never start the tabs' activities).
 */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = {AppTestCase.RealTabHost.class, AppTestCase.RealTabSpec.class, AppTestCase.RealTabActivity.class,
		AppTestCase.RealActivityGroup.class, AppTestCase.NoSdkSandbox.class})
public abstract class AppTestCase {
	// An @Implements class with no @Implementation methods lets the framework's own TabHost code
	// run while replacing Robolectric's default shadow; extending ShadowViewGroup keeps its
	// view-group support.
	@Implements(android.widget.TabHost.class)
	public static class RealTabHost extends org.robolectric.shadows.ShadowViewGroup {}

	@Implements(android.widget.TabHost.TabSpec.class)
	public static class RealTabSpec {}

	// TabActivity and ActivityGroup keep ShadowActivity as their base, so started intents and
	// results can still be read through shadowOf.
	@Implements(android.app.TabActivity.class)
	public static class RealTabActivity extends org.robolectric.shadows.ShadowActivity {}

	@Implements(android.app.ActivityGroup.class)
	public static class RealActivityGroup extends org.robolectric.shadows.ShadowActivity {}

	// isInAndroidSdk = false because this class lies outside the public SDK; the method answers
	// false for every intent, so no activity start is handled as a sandbox activity.
	@Implements(className = "android.app.sdksandbox.sandboxactivity.SdkSandboxActivityAuthority", isInAndroidSdk = false)
	public static class NoSdkSandbox {
		@Implementation
		protected static boolean isSdkSandboxActivityIntent(Context context, android.content.Intent intent) {
			return false;
		}
	}

	// A new backend for each test; stopBackend() stops it.
	protected Backend backend;
	/** The launcher that startMain() started, and its controller, which ends it when the test ends. */
	protected MainTab main;
	// Null when the test never called startMain(), which is why stopBackend() checks it.
	protected ActivityController<MainTab> launcher;

	@Before
	public void startBackend() throws Exception {
		// The backend must be running before its URL is handed to the app.
		backend = Backend.start();
		MiscNet.setWebsite(backend.url());
		Application app = RuntimeEnvironment.getApplication();
		shadowOf(app).grantPermissions(Manifest.permission.READ_PHONE_STATE);
		shadowOf((TelephonyManager) app.getSystemService(Context.TELEPHONY_SERVICE)).setDeviceId("860000000000001");
		// An empty user name is what register() waits to see replaced, so the saved credentials
		// are cleared before every test.
		Misc.setUserName("");
		Misc.setPassword("");
		MyInfo.iIsinit = 0;
	}

	@After
	public void stopBackend() {
		// Runs the rest of the lifecycle in its normal order before background work is awaited.
		if (launcher != null) launcher.pause().stop().destroy();
		// The app's background work ends while its user is still signed in, so that none of it waits into the next test.
		ThreadPoolExecutor pool = (ThreadPoolExecutor) AsyncTask.THREAD_POOL_EXECUTOR;
		// Polls every 20 ms and gives up after 5 s without failing; the backend is stopped either
		// way.
		for (long end = System.currentTimeMillis() + 5000; pool.getActiveCount() > 0 && System.currentTimeMillis() < end; )
			Misc.MySleep(20);
		backend.stop();
	}

	/** Starts the app's launcher, MainTab, as main. */
	protected MainTab startMain() {
		launcher = Robolectric.buildActivity(MainTab.class).setup();
		return main = launcher.get();
	}

	/** Runs the main looper until the condition holds, while background work goes on; fails after 20 s. */
	protected static void waitFor(BooleanSupplier condition) {
		waitFor(condition, 20);
	}

	/** Runs the main looper until the condition holds, while background work goes on; fails after that many seconds. */
	public static void waitFor(BooleanSupplier condition, int seconds) {
		// The long literal keeps seconds * 1000 from overflowing int.
		long end = System.currentTimeMillis() + seconds * 1000L;
		while (!condition.getAsBoolean()) {
			if (System.currentTimeMillis() > end) throw new AssertionError("timed out");
			// Results that background threads post to the main looper only run when it is idled,
			// so without this the condition could never turn true.
			shadowOf(Looper.getMainLooper()).idle();
			Misc.MySleep(20);
		}
		// One last idle runs whatever was posted while the condition turned true, so views already
		// show that state.
		shadowOf(Looper.getMainLooper()).idle();
	}

	static String text(Activity a, int id) {
		return ((TextView) a.findViewById(id)).getText().toString();
	}

	protected static void waitForToast(String toast) {
		// showedToast is true for any toast shown so far in the test, not only the latest.
		waitFor(() -> ShadowToast.showedToast(toast));
	}

	/** Starts the app on a fresh install, registers through the MyInfo tab and returns that tab. */
	protected MyInfo register() {
		startMain();
		main.findViewById(R.id.radio_btn_myinfo).performClick();
		MyInfo myInfo = (MyInfo) main.getCurrentActivity();
		// MyInfo keeps the last test's user id, so the new user name tells that this registration is done.
		waitFor(() -> Misc.getUserName().length() > 0 && ((TextView) myInfo.findViewById(R.id.text_realleid)).getText().length() > 1);
		return myInfo;
	}

	/** register(), then makes the user an admin on the stand-in and refreshes MyInfo so that the app knows. */
	protected MyInfo registerAdmin() {
		MyInfo myInfo = register();
		// The backend is new for each test, so index 0 is the account register() just made.
		backend.accounts.get(0).role = "Admin";
		myInfo.findViewById(R.id.btn_refreshmyinfo).performClick();
		waitFor(Misc::IsAdminUser);
		return myInfo;
	}

	/** Builds and sets up the activity that the app started last, which must be of this type. */
	protected static <T extends Activity> T started(Class<T> type) {
		// getNextStartedActivity takes the intent out of the queue, so each launch can be claimed
		// only once; none, or one of another class, fails naming what did start.
		Intent i = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
		if (i == null || !i.getComponent().getClassName().equals(type.getName()))
			throw new AssertionError("started " + i + ", not " + type.getSimpleName());
		// Building from the launched intent passes its extras to the activity.
		return Robolectric.buildActivity(type, i).setup().get();
	}

	/** The texts that a list's rows show in the view with this id. */
	protected static List<String> column(ListActivity list, int id) {
		ListAdapter a = list.getListAdapter();
		// Header and footer rows are dropped by reading the wrapped adapter; a null adapter gives
		// an empty list.
		if (a instanceof HeaderViewListAdapter) a = ((HeaderViewListAdapter) a).getWrappedAdapter();
		List<String> texts = new ArrayList<String>();
		for (int i = 0; a != null && i < a.getCount(); i++)
			texts.add(((TextView) a.getView(i, null, list.getListView()).findViewById(id)).getText().toString());
		return texts;
	}

	/** Long-presses a list row and picks the context menu item with this title; fails when the menu has none. */
	protected static void contextMenu(Activity a, ListView list, int position, String title) {
		// The menu is built by calling the activity's own handler rather than by a real long
		// press; the position is a list position, so header rows count.
		ContextMenuBuilder menu = new ContextMenuBuilder(a);
		// The row id comes from the list at that position, the same info a real long press would
		// carry.
		AdapterContextMenuInfo info = new AdapterContextMenuInfo(null, position, list.getItemIdAtPosition(position));
		a.onCreateContextMenu(menu, list, info);
		for (int i = 0; i < menu.size(); i++) {
			if (!title.equals(String.valueOf(menu.getItem(i).getTitle()))) continue;
			// The item is given the same menu info that built the menu, so the handler sees which
			// row was pressed; only the first item with a matching title is picked.
			a.onContextItemSelected(new RoboMenuItem(menu.getItem(i).getItemId()) {
				@Override
				public android.view.ContextMenu.ContextMenuInfo getMenuInfo() { return info; }
			});
			return;
		}
		throw new AssertionError("no menu item " + title);
	}
}
