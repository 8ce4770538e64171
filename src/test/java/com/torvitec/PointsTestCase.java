package com.torvitec;

import static org.robolectric.Shadows.shadowOf;
import static standin.Backend.map;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;

import java.util.Map;

import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;

import standin.Account;
import standin.Accounts;
import standin.Lotteries;
import standin.Points;

/** Steps shared by the points, ranking and lottery tests: a logged-in start, the next screen, rows and dialogs. */
public abstract class PointsTestCase extends AppTestCase {
	/**
	 * Set by start; the account that the app logs into.
	 */
	protected Account user;

	/** Starts the app for a user whose stand-in account has this role and logs in through MyInfo. */
	protected void start(String role) {
		user = Accounts.create(backend, "860000000000001");
		user.role = role;
		startMain();
		main.findViewById(R.id.radio_btn_myinfo).performClick();
		// The wait ends only when the local account table has exactly one row and Misc reports
		// this user's name, so the MyInfo login has completed.
		waitFor(() -> DbAdapter.FetchAccount().getCount() == 1 && Misc.getUserName().equals(user.name));
	}

	protected Activity tab(int radio) {
		// Switches the main tab and returns the screen that the tab host now shows.
		main.findViewById(radio).performClick();
		return main.getCurrentActivity();
	}

	/** Clicks the view and sets up the screen that the click starts. */
	protected static <T extends Activity> T open(Activity from, int id, Class<T> screen) {
		from.findViewById(id).performClick();
		return started(screen);
	}

	/** The intent of the next activity that the app started. */
	protected static Intent started() {
		return shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
	}

	/** Waits for a dialog with a positive button (not a progress spinner) and clicks that button. */
	protected static void confirm() {
		// Dialogs often appear only after background work, hence the wait. The final call's
		// condition is already true, so it adds only what waitFor does around its check.
		waitFor(() -> dialog() != null);
		dialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		waitFor(() -> true);
	}

	/** The latest showing dialog with a positive button, or null. */
	protected static AlertDialog dialog() {
		AlertDialog d = ShadowAlertDialog.getLatestAlertDialog();
		// Requiring a visible positive button passes over progress dialogs, which can be the
		// latest dialog while a request runs.
		return d != null && d.isShowing() && d.getButton(DialogInterface.BUTTON_POSITIVE) != null
				&& d.getButton(DialogInterface.BUTTON_POSITIVE).getVisibility() == android.view.View.VISIBLE ? d : null;
	}

	protected static String dialogMessage() {
		// Waits for a confirmable dialog and returns its message as text.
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
		// The key string is "86" followed by the current account count.
		Account a = Accounts.create(backend, "86" + backend.accounts.size());
		a.info.put("Nickname", nickname);
		return a;
	}

	/** Opens the exchange tab for the user with a QQ account and this many lebi, and asks for 5 yuan of QQ coins. */
	protected Activity exchangeQQ(int lebi) {
		user.info.put("QQ", "123456");
		user.move(lebi, "任务");
		Activity exchange = tab(R.id.radio_btn_exchange);
		// Waits until the tab shows the seeded balance before choosing QQ and option 2, so the
		// choice is made against loaded data.
		waitFor(() -> text(exchange, R.id.text_Curlebi).equals(String.valueOf(lebi)));
		exchange.findViewById(R.id.btn_qq).performClick();
		exchange.findViewById(R.id.btn_type2).performClick();
		return exchange;
	}

	/** A lottery made by the stand-in's admin path: 100 lebi a number, 99 back for a miss, 500 to the winner. */
	protected Map<String, Object> lottery(String dateEnd, int winners, int permitted) {
		// The lottery starts on Points.day(1) at 0:0:0 and ends on the given date at 12:0:0.
		return lotteries().make(user, map("Status", "running", "WinnerCount", winners, "AttendCountPermitted", permitted,
				"BonusGold", 500, "NeedGold", 100, "ReturnGold", 99, "BaseUserGold", 100, "DateBigin", Points.day(1),
				"TimeBegin", "0:0:0", "DateEnd", dateEnd, "TimeEnd", "12:0:0", "AttendRule", "点击我要参与抽奖", "WinRule", "按上证指数开奖"));
	}

	protected Account player(String nickname) {
		Account a = other(nickname);
		// 300 lebi covers three numbers at the NeedGold of 100 set in lottery.
		a.move(300, "任务");
		return a;
	}

	/** Opens the lottery zone from the lottery tab. */
	protected LotteryZone zone() {
		return open(tab(R.id.radio_btn_misc), R.id.btn_high_lottery, LotteryZone.class);
	}

	protected LotteryListItem item(LotteryList list, int position) {
		// Waits until at least position rows are loaded, then clicks that list position and
		// returns the item screen it started.
		waitFor(() -> column(list, R.id.LotteryInfoID).size() >= position);
		list.getListView().performItemClick(null, position, 0);
		return started(LotteryListItem.class);
	}
}
