/*
 * Tests of the app's own ad list, AdList, built on TaskTestCase helpers. Ads and files are
 * registered on the backend, the task screen is opened, and rows are tapped and confirmed. The
 * test then brings an app to the front and waits for the toast that reports the lebi earned. Each
 * user's progress on an ad is one Tasks.Progress record under the key "InfoID/username". The tests
 * read and change that record directly to put an ad at a check-in step or to move its due day.
 */
package com.torvitec;

import static java.util.Arrays.asList;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Intent;
import android.view.KeyEvent;
import android.view.View;

import java.time.LocalDate;
import java.util.Collections;
import java.util.Map;
import java.util.concurrent.CountDownLatch;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import standin.Tasks;

/** The app's own ad tasks ("体验特区"): list, download, install and run, check-ins, and the check-in rules. */
public class AdListTest extends TaskTestCase {
	/** The user's progress on an ad, as the stand-in keeps it: installed, at this step, due in so many days. */
	private Tasks.Progress progress(Map<String, Object> ad, int op, int dueIn) {
		// Setting op to 2 with dueIn 0 puts the ad at its daily check-in, due today. dueIn 1 makes
		// the check-in due tomorrow. The key is the one the tests read back after a download.
		Tasks.Progress p = new Tasks.Progress();
		p.downloaded = p.installed = true;
		p.op = op;
		p.due = LocalDate.now().toEpochDay() + dueIn;
		tasks().progress.put(ad.get("InfoID") + "/" + user.name, p);
		return p;
	}

	/** Brings the ad's app to the front until the app says it earned these lebi; the ledger then holds gold. */
	private void run(String pkg, int lebi, int gold) {
		inFront(pkg);
		waitForToast("获得乐币，数量为：" + lebi);
		// gold is the running balance, so in a second run the expected value is the sum, for
		// example 2 + 3 = 5.
		assertEquals(gold, user.gold());
	}

	@Test
	public void downloadInstallAndAThirtySecondRunCreditTheAd() {
		// The numeric arguments 5, 2 and 3 show up on screen as first-activation pay (+5), daily
		// check-in pay (+2) and weekly check-in pay (+3). The xtest ad shows plain "激活+8" instead.
		Map<String, Object> jia = tasks().ad("adx", "甲游戏", "com.game.jia", 5, 2, 3, 4);
		tasks().ad("xtest", "乙测试", "com.game.yi", 8, 10, 0, 0);
		tasks().file("ad/com.game.jia.apk", new byte[300000]);
		MyTasks t = openTasks();
		waitForToast("特区中有新任务");
		AdList l = adList(t);
		assertEquals(asList("甲游戏", "乙测试"), column(l, R.id.AppName));
		assertEquals(asList("首次激活+5", "激活+8"), column(l, R.id.AppCostToday));
		// A 300000-byte apk shows as 0.3MB, and the second ad, which has no file, shows an empty
		// size.
		assertEquals(asList("0.3MB", ""), column(l, R.id.AppSize));

		click(l, 0);
		confirm();
		waitForToast("下载成功，请安装并运行体验");
		assertEquals(100, ((AdProgressBar) l.findViewById(R.id.AppProgressBar)).getProgress());
		assertEquals(View.GONE, l.findViewById(R.id.ViewDownloaded).getVisibility());
		Intent setup = shadowOf(app).getNextStartedActivity();
		// The install is started as an intent with the APK MIME type, pointing at the downloaded
		// file.
		assertEquals("application/vnd.android.package-archive", setup.getType());
		assertTrue(setup.getData().getPath().endsWith("/com.game.jia.apk"));

		install("com.game.jia");
		Tasks.Progress p = tasks().progress.get(jia.get("InfoID") + "/" + user.name);
		inFront("com.game.jia");
		// Right after installation nothing is paid yet. Only after the pause and the run does gold
		// reach 5 and op move to 2, the step that the check-in tests start from.
		waitFor(() -> p.installed);
		assertEquals(0, user.gold());
		Misc.MySleep(15000);
		run("com.game.jia", 5, 5);
		assertEquals(2, p.op);
	}

	/** Whether a thread still watches for a downloaded ad's app to run. */
	private static boolean watching() {
		// Scans the stack of every live thread for a frame of AdList's nested
		// CheckADRunningThread. One match is enough to return true.
		for (StackTraceElement[] stack : Thread.getAllStackTraces().values())
			for (StackTraceElement e : stack) if (e.getClassName().equals(AdList.class.getName() + "$CheckADRunningThread")) return true;
		return false;
	}

	@Test
	public void backDuringADownloadAsksFirstAndTheRunWatchEndsWithTheScreen() throws Exception {
		tasks().ad("adx", "甲游戏", "com.game.jia", 5, 2, 3, 4);
		// The latch holds the apk reply so that the download is still running when back is
		// pressed. The finally block releases it even if an assertion fails, which leaves no
		// handler thread blocked.
		CountDownLatch serve = new CountDownLatch(1);
		backend.on("ad/com.game.jia.apk", r -> {
			serve.await();
			return new byte[1000];
		});
		openTasks().findViewById(R.id.btn_leyuanad_gettask).performClick();
		// The screen is built through a controller so that the test can later drive pause, stop
		// and destroy.
		ActivityController<AdList> screen = Robolectric.buildActivity(AdList.class, shadowOf(app).getNextStartedActivity()).setup();
		AdList l = screen.get();
		waitForToast("任务领取成功");
		click(l, 0);
		confirm();
		try {
			waitFor(() -> backend.log.contains("ad/com.game.jia.apk"));
			l.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
			l.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_BACK));
			assertEquals("正在下载应用，是否取消下载？", dialog());
			assertFalse(l.isFinishing());
			// The negative button turns down the cancel offer, so the download goes on to finish.
			ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_NEGATIVE).performClick();
		} finally {
			serve.countDown();
		}
		waitForToast("下载成功，请安装并运行体验");
		assertTrue(watching());
		// After the download a watcher thread is running, and destroying the screen must end it.
		screen.pause().stop().destroy();
		waitFor(() -> !watching());
	}

	@Test
	public void dailyAndWeeklyCheckInsOnTheirDay() {
		Map<String, Object> bing = tasks().ad("adx", "丙游戏", "com.game.bing", 5, 2, 3, 4);
		// RunningTimeNeeded 1 is why the dialog asks for a 1-second run.
		bing.put("RunningTimeNeeded", 1);
		tasks().ad("adx", "丁游戏", "com.game.ding", 6, 1, 1, 1);
		install("com.game.bing");
		signUp("user");
		Tasks.Progress p = progress(bing, 2, 0);
		MyTasks t = openTasks();
		AdList l = adList(t);
		assertEquals(asList("丙游戏", "丁游戏"), column(l, R.id.AppName));
		assertEquals("立刻签到+2", column(l, R.id.AppCostNextday).get(0));

		click(l, 0);
		assertEquals("进入丙游戏，体验1秒后完成签到任务，获得2乐币", dialog());
		confirm();
		assertEquals("com.game.bing", shadowOf(app).getNextStartedActivity().getComponent().getPackageName());
		run("com.game.bing", 2, 2);
		// The app itself is brought back to the front before the list is read again.
		inFront("com.torvitec");

		l = adList(t);
		// After the daily check-in the next action is the weekly one, due in 7 days. Moving due to
		// today makes it payable now: it pays 3, the total becomes 5 and op moves to 4.
		assertEquals("7日后签到+3", column(l, R.id.AppCostNextweek).get(0));
		p.due = LocalDate.now().toEpochDay();
		l = adList(t);
		click(l, 0);
		confirm();
		run("com.game.bing", 3, 5);
		assertEquals(4, p.op);
	}

	@Test
	public void aCheckInTappedTwiceIsCheckedInOnce() {
		Map<String, Object> bing = tasks().ad("adx", "丙游戏", "com.game.bing", 5, 2, 3, 4);
		bing.put("RunningTimeNeeded", 1);
		install("com.game.bing");
		signUp("user");
		progress(bing, 2, 0);
		AdList l = adList(openTasks());
		click(l, 0);
		confirm();
		click(l, 0);
		confirm();
		run("com.game.bing", 2, 2);
		// The pause leaves time for a duplicate request to arrive before the log is counted.
		Misc.MySleep(3000);
		assertEquals(1, Collections.frequency(backend.log, "adfinishcheckin.asp"));
	}

	@Test
	public void noCheckInBeforeItsDayNorForAnAppThatIsNotInstalled() {
		Map<String, Object> wu = tasks().ad("adx", "戊游戏", "com.game.wu", 5, 2, 3, 4);
		Map<String, Object> ji = tasks().ad("adx", "己游戏", "com.game.ji", 5, 2, 3, 4);
		install("com.game.wu");
		signUp("user");
		// 戊 is installed but due tomorrow. 己 is due today but its app is not installed, so only 戊
		// is listed and no new-task toast appears.
		progress(wu, 2, 1);
		progress(ji, 2, 0);
		MyTasks t = openTasks();
		// Waiting for the list request makes sure that the missing toast is not just a matter of
		// timing.
		waitFor(() -> backend.log.contains("adgetlist.asp"));
		AdList l = adList(t);
		assertFalse(ShadowToast.showedToast("特区中有新任务"));
		assertEquals(asList("戊游戏"), column(l, R.id.AppName));
		click(l, 0);
		assertEquals("还没到签到时间，请在1日后再签到吧", dialog());
		assertEquals(0, user.gold());
		assertFalse(backend.log.contains("adfinishcheckin.asp"));
	}
}
