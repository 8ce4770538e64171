package com.torvitec;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import com.renvadex.ads.AdsOffersWebView;

import java.util.Map;

import net.pelmevel.bzkkay.offers.OffersActivity;
import net.youmi.android.offers.PointsManager;

import org.junit.Test;
import org.robolectric.Robolectric;

import standin.Accounts;
import standin.Backend;

/** The task tab: the offer walls, crediting on return, the kuguo points file and refused task sources. */
public class MyTasksTest extends TaskTestCase {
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
		main.pause().stop().restart().start().resume();
		waitFor(() -> user.gold() == 20);
		assertEquals("com.game.one", tasks().finished.get(0).get("AppPackageName"));
		assertTrue(adplat().startsWith("noadplat-"));

		cn.waps.AppConnect.getInstance(app).awardPoints(15);
		main.pause().stop().restart().start().resume();
		waitFor(() -> true);
		assertEquals(20, user.gold());
		cn.waps.AppConnect.getInstance(app).spendPoints(15, t);
		assertEquals(1, tasks().finished.size());
	}

	@Test
	public void kuguoPointsGoToTheirFile() throws Exception {
		openTasks();
		ChildService s = Robolectric.buildService(ChildService.class).create().get();
		s.onReturnPoint(120);
		assertEquals("120", read(Misc.GetAppPath() + "/kuguo"));
		s.onReturnPoint(35);
		assertEquals("35", read(Misc.GetAppPath() + "/kuguo"));
	}

	@Test
	public void tasksFromSourcesTheServerDoesNotRunAreRefused() {
		tasks().open("sydedor", 1);
		MyTasks t = openTasks();
		t.findViewById(R.id.btn_huangrong_gettask).performClick();
		waitForToast("暂停开放，请稍后再尝试");

		Map<String, Object> done = Backend.map("UserName", user.name, "tasksrc", "sydedor", "DatePosted", Accounts.today());
		tasks().finished.add(done);
		t.findViewById(R.id.btn_guojing_gettask).performClick();
		confirm();
		waitForToast("今天任务已被抢完，明天零点派发新任务");
		assertTrue(adplat().startsWith("noadplat-"));

		PointsManager.getInstance(app).awardPoints(10);
		assertEquals(0, user.gold());
		assertTrue(PointsManager.getInstance(app).spendPoints(10));
	}
}
