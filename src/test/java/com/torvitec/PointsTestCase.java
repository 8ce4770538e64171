package com.torvitec;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ListActivity;
import android.content.DialogInterface;
import android.content.Intent;
import android.widget.HeaderViewListAdapter;
import android.widget.ListAdapter;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.List;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import standin.Account;
import standin.Accounts;
import standin.Lotteries;
import standin.Points;

/** Steps shared by the points, ranking and lottery tests: a logged-in start, the next screen, rows and dialogs. */
public abstract class PointsTestCase extends AppTestCase {
	protected Account user;
	protected MainTab main;

	/** Starts the app for a user whose stand-in account has this role and logs in through MyInfo. */
	protected void start(String role) {
		user = Accounts.create(backend, "860000000000001");
		user.role = role;
		main = Robolectric.buildActivity(MainTab.class).setup().get();
		main.findViewById(R.id.radio_btn_myinfo).performClick();
		waitFor(() -> DbAdapter.FetchAccount().getCount() == 1 && Misc.getUserName().equals(user.name));
	}

	protected Activity tab(int radio) {
		main.findViewById(radio).performClick();
		return main.getCurrentActivity();
	}

	/** Clicks the view and sets up the screen that the click starts. */
	protected static <T extends Activity> T open(Activity from, int id, Class<T> screen) {
		from.findViewById(id).performClick();
		return next(screen);
	}

	protected static <T extends Activity> T next(Class<T> screen) {
		Intent i = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
		assertEquals(screen.getName(), i.getComponent().getClassName());
		return Robolectric.buildActivity(screen, i).setup().get();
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

	protected static String text(Activity a, int id) {
		return ((TextView) a.findViewById(id)).getText().toString();
	}

	protected static void waitForToast(String toast) {
		waitFor(() -> ShadowToast.showedToast(toast));
	}

	/** Waits for a dialog with a positive button (not a progress spinner) and clicks that button. */
	protected static void confirm() {
		waitFor(() -> dialog() != null);
		dialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		waitFor(() -> true);
	}

	/** The latest showing dialog with a positive button, or null. */
	protected static AlertDialog dialog() {
		AlertDialog d = ShadowAlertDialog.getLatestAlertDialog();
		return d != null && d.isShowing() && d.getButton(DialogInterface.BUTTON_POSITIVE) != null
				&& d.getButton(DialogInterface.BUTTON_POSITIVE).getVisibility() == android.view.View.VISIBLE ? d : null;
	}

	protected static String dialogMessage() {
		waitFor(() -> dialog() != null);
		return shadowOf(dialog()).getMessage().toString();
	}

	protected Points points() {
		return Points.of(backend);
	}

	protected Lotteries lotteries() {
		return Lotteries.of(backend);
	}

	/** Another user of the stand-in, with a nickname. */
	protected Account other(String nickname) {
		Account a = Accounts.create(backend, "86" + backend.accounts.size());
		a.info.put("Nickname", nickname);
		return a;
	}
}
