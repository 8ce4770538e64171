/*
 * Tests the task tab through the TaskTestCase base. tasks().open makes a task source available,
 * and the MyTasks buttons start offer walls and write the chosen source into adplat.log. Returning
 * to the app credits a completed install to the user's gold. The log's prefix is the shared state
 * the tests poll: it names the source while a wall is open and goes back to noadplat once the
 * return is handled.
 */
package com.torvitec;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;
import android.widget.Button;

import com.renvadex.ads.AdsOffersWebView;

import java.util.Map;

import net.pelmevel.bzkkay.offers.OffersActivity;
import net.youmi.android.offers.PointsManager;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.fakes.RoboMenuItem;

import standin.Account;
import standin.Accounts;
import standin.Backend;
import standin.Office;
import standin.Points;
import standin.Wifi;

/** The task tab: the offer walls, crediting on return, the device report, rankings and help, the WiFi button, the kuguo points file and refused task sources. */
public class MyTasksTest extends TaskTestCase {
	/**
	 * Returns an empty string while the log is missing or unreadable, so waitFor keeps polling
	 * instead of failing on the first read.
	 */
	private String adplat() {
		try {
			return read(Misc.GetAppPath() + "/adplat.log");
		} catch (Exception e) {
			return "";
		}
	}

	@Test
	public void eachOfferWallButtonOpensItsWall() {
		for (String src : new String[] {"sydedor", "youmi", "waps", "winads"}) tasks().open(src, 5);
		MyTasks t = openTasks();
		// Earlier starts are cleared so that the next started activity read below is the one the
		// wall button launched.
		shadowOf(app).clearNextStartedActivities();
		t.findViewById(R.id.btn_guojing_gettask).performClick();
		confirm();
		waitFor(() -> adplat().startsWith("sydedor-"));
		assertEquals(AdsOffersWebView.class.getName(), shadowOf(app).getNextStartedActivity().getComponent().getClassName());
		t.findViewById(R.id.btn_huangrong_gettask).performClick();
		waitFor(() -> adplat().startsWith("youmi-"));
		t.findViewById(R.id.btn_yangguo_gettask).performClick();
		waitForToast("此区下载运行完毕务必返回乐赚，确保乐币正常入帐");
		assertTrue(adplat().startsWith("waps-"));
		t.findViewById(R.id.btn_yangkang_gettask).performClick();
		confirm();
		waitFor(() -> adplat().startsWith("winads-"));
		assertEquals(OffersActivity.class.getName(), shadowOf(app).getNextStartedActivity().getComponent().getClassName());
		assertTrue(backend.log.contains("task_getnewtask.asp"));
	}

	@Test
	public void returningFromAWallCreditsTheNewInstallOnce() {
		tasks().open("waps", 5);
		MyTasks t = openTasks();
		t.findViewById(R.id.btn_yangguo_gettask).performClick();
		waitFor(() -> adplat().startsWith("waps-"));
		install("com.game.one");
		cn.waps.AppConnect.getInstance(app).awardPoints(20);
		// Running the launcher through pause, stop, restart, start and resume is the return to the
		// app that triggers the crediting.
		launcher.pause().stop().restart().start().resume();
		// The 20 points the wall awarded after the new install appear as gold. The finished task
		// records the installed package, and the log goes back to noadplat.
		waitFor(() -> "20".equals(text(t, R.id.text_curLebi)));
		assertEquals(20, user.gold());
		assertEquals("com.game.one", tasks().finished.get(0).get("AppPackageName"));
		assertTrue(adplat().startsWith("noadplat-"));

		// A second award after the log was reset is not credited: gold stays at 20 and the
		// finished list keeps its single entry.
		cn.waps.AppConnect.getInstance(app).awardPoints(15);
		launcher.pause().stop().restart().start().resume();
		waitFor(() -> true);
		assertEquals(20, user.gold());
		cn.waps.AppConnect.getInstance(app).spendPoints(15, t);
		assertEquals(1, tasks().finished.size());
	}

	@Test
	public void theDeviceReportRecordsTheReferralThenTheVersionIsChecked() {
		Account referrer = Accounts.create(backend, "860000000000009");
		signUp("user");
		Office.of(backend).release(5, "2.0", "leleyuan5.apk", "新功能", new byte[10]);
		openTasks();
		// Opening the tab sends the device report, which raises the referrer's AllTuijian count
		// and records the referral. The release of version 5 then makes the app start the update
		// screen with that version code.
		waitFor(() -> "done".equals(user.info.get("TuijianTaskStatus")));
		assertEquals("1", referrer.field("AllTuijian", "0"));
		assertEquals(referrer.name, Points.of(backend).referrals.get(0).get("Referrer"));
		waitFor(() -> shadowOf(app).peekNextStartedActivity() != null);
		Intent upgrade = shadowOf(app).getNextStartedActivity();
		assertEquals(update.class.getName(), upgrade.getComponent().getClassName());
		assertEquals(5, upgrade.getIntExtra("verCode", 0));
	}

	@Test
	public void rankingsAndHelpOpenFromTheTaskTab() {
		MyTasks t = openTasks();
		Account lin = Accounts.create(backend, "860000000000009");
		lin.move(30, "任务");
		t.findViewById(R.id.btn_topten).performClick();
		TopTen top = started(TopTen.class);
		assertEquals("weektop", top.getIntent().getStringExtra("type"));
		CommonList week = (CommonList) top.getCurrentActivity();
		waitFor(() -> column(week, R.id.Txt_User).size() == 1);
		assertEquals(lin.name, column(week, R.id.Txt_User).get(0));
		t.findViewById(R.id.btn_toplebitask).performClick();
		assertEquals("toplebitask", started(CommonList.class).getIntent().getStringExtra("listtype"));
		t.findViewById(R.id.btn_help).performClick();
		assertEquals("howplay", started(Help.class).getIntent().getStringExtra("type"));
		t.onMenuItemSelected(0, new RoboMenuItem(1));
		assertEquals("help", started(Help.class).getIntent().getStringExtra("type"));
	}

	@Test
	public void theWifiButtonShowsForAWifiUser() {
		signUp("user");
		// An expiry one hour ahead marks this user as a WiFi owner, which makes the button appear.
		Wifi.of(backend).expiry.put("owner/" + user.name, System.currentTimeMillis() + 3600000);
		MyTasks t = openTasks();
		Button wifi = t.findViewById(R.id.btn_wifi);
		waitFor(() -> wifi.getVisibility() == View.VISIBLE);
		assertEquals("wifi管理", wifi.getText().toString());
		wifi.performClick();
		assertEquals(WifiCenter.class.getName(), shadowOf(app).getNextStartedActivity().getComponent().getClassName());
	}

	@Test
	public void kuguoPointsGoToTheirFile() throws Exception {
		openTasks();
		ChildService s = Robolectric.buildService(ChildService.class).create().get();
		// Each call overwrites the file with the latest value instead of adding to it, so 120 and
		// then 35 leave 35.
		s.onReturnPoint(120);
		assertEquals("120", read(Misc.GetAppPath() + "/kuguo"));
		s.onReturnPoint(35);
		assertEquals("35", read(Misc.GetAppPath() + "/kuguo"));
	}

	@Test
	public void tasksFromSourcesTheServerDoesNotRunAreRefused() {
		// This source opens with a quota of 1, while the button on the next line starts a source
		// that was never opened, so it is refused as paused.
		tasks().open("sydedor", 1);
		MyTasks t = openTasks();
		t.findViewById(R.id.btn_huangrong_gettask).performClick();
		waitForToast("暂停开放，请稍后再尝试");

		// A task this user finished today for the opened source uses up its quota of 1. Its button
		// then reports the tasks as gone, and no wall opens.
		Map<String, Object> done = Backend.map("UserName", user.name, "tasksrc", "sydedor", "DatePosted", Accounts.today());
		tasks().finished.add(done);
		t.findViewById(R.id.btn_guojing_gettask).performClick();
		confirm();
		waitForToast("今天任务已被抢完，明天零点派发新任务");
		assertTrue(adplat().startsWith("noadplat-"));

		// Points awarded through this wall's manager never reach the user's gold.
		PointsManager.getInstance(app).awardPoints(10);
		assertEquals(0, user.gold());
		assertTrue(PointsManager.getInstance(app).spendPoints(10));
	}
}
