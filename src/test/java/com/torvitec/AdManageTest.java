/*
 * Drives the advertiser's views of the ads, opened from MyInfo as "Admin": the list of ads, an
 * ad's targeting, taking an ad offline, the xtest ad's testers with their answers and bugs, and
 * passing a tester. State is written into the task host directly, and each view is checked after
 * its list loads.
 */
package com.torvitec;

import static java.util.Arrays.asList;
import static org.junit.Assert.*;

import java.util.Map;

import org.junit.Test;
import org.robolectric.shadows.ShadowToast;

import standin.Account;
import standin.Accounts;
import standin.Tasks;

/** The advertiser's side of the ads: my ads, taking one offline, the targeting, testers, answers, bugs and passing a report. */
public class AdManageTest extends TaskTestCase {
	/**
	 * openMyAds sets these: ren is the xtest ad and gui the adx ad.
	 */
	private Map<String, Object> ren, gui;

	/** Two ads, then the admin's list of them, opened from MyInfo. */
	private AdXtestManage openMyAds() {
		ren = tasks().ad("xtest", "壬游戏", "com.game.ren", 8, 10, 2, 0);
		gui = tasks().ad("adx", "癸游戏", "com.game.gui", 5, 1, 1, 2);
		signUp("Admin");
		openTasks();
		main.findViewById(R.id.radio_btn_myinfo).performClick();
		main.getCurrentActivity().findViewById(R.id.btn_admanage).performClick();
		AdXtestManage a = started(AdXtestManage.class);
		waitFor(() -> a.getListAdapter() != null);
		assertEquals(asList("壬游戏", "癸游戏"), column(a, R.id.AppName));
		return a;
	}

	/** A tester of the experience test, who has run it and, with answers, sent the questionnaire. */
	private Account tester(String imei, String... answers) {
		// Each tester is a separate account. Without answers, the tester's status shows only a
		// download and a run.
		Account a = Accounts.create(backend, imei);
		Tasks.Progress p = new Tasks.Progress();
		p.downloaded = p.installed = true;
		p.xtested = "1";
		if (answers.length > 0) {
			p.answers = answers;
			p.answered = "1";
		}
		tasks().progress.put(ren.get("InfoID") + "/" + a.name, p);
		return a;
	}

	@Test
	public void myAdsTheirTargetingAndTakingOneOffline() {
		AdXtestManage a = openMyAds();
		assertEquals("状态：上线", column(a, R.id.adstatus).get(0));
		// On the host, sex 1 shows as 男 and age 2 as 20～25岁, while the first field shows 不限.
		ren.put("TargetSex", 1);
		ren.put("TargetAge", 2);
		contextMenu(a, a.getListView(), 0, "查看测试需求");
		Weibo w = started(Weibo.class);
		waitFor(() -> text(w, R.id.text_9).length() > 0);
		assertEquals(asList("不限", "男", "20～25岁"), asList(text(w, R.id.text_6), text(w, R.id.text_9), text(w, R.id.text_10)));

		contextMenu(a, a.getListView(), 1, "广告下线");
		// Going offline asks for confirmation naming the ad, then sets its Status on the host to
		// 3.
		assertEquals("确定要下线此应用？\n\n癸游戏", dialog());
		confirm();
		waitForToast("操作成功");
		assertEquals(3, gui.get("Status"));
	}

	@Test
	public void testersTheirAnswersAndBugsAndPassingAReport() {
		AdXtestManage a = openMyAds();
		tasks().question(ren, "你喜欢这个游戏吗？", true, "喜欢", "一般");
		tasks().question(ren, "有何建议？", false);
		// Tester one picks option 1 of the choice question, which shows as 喜欢, and writes an
		// answer to the open question.
		Account one = tester("861", "1", "多些关卡", "");
		Account two = tester("862");
		tasks().bug(ren, one, "第三关闪退", "");
		tasks().bug(ren, one, "按钮太小", "bug2.jpg");

		click(a, 0);
		AdAttender at = started(AdAttender.class);
		// List positions 1 and 2 hold testers one and two.
		waitFor(() -> at.getListAdapter() != null && column(at, R.id.UserName).size() == 2);
		assertEquals(asList(one.name, two.name), column(at, R.id.UserName));
		assertEquals(asList("已提交答卷", "已下载运行体验"), column(at, R.id.txt_CurStatus));

		contextMenu(at, at.getListView(), 1, "查看答卷");
		Weibo w = started(Weibo.class);
		waitFor(() -> text(w, R.id.text_2).length() > 0);
		assertEquals(asList("1. 你喜欢这个游戏吗？", "喜欢", "2. 有何建议？", "多些关卡"),
				asList(text(w, R.id.text_51), text(w, R.id.text_1), text(w, R.id.text_52), text(w, R.id.text_2)));

		contextMenu(at, at.getListView(), 1, "审核通过");
		confirm();
		waitForToast("操作成功");
		// Passing one's report puts 12 gold in one's ledger. Tester two has no answers, so viewing
		// them gives only a toast.
		assertEquals(12, one.gold());
		assertEquals("审核通过", column(at, R.id.txt_CurStatus).get(0));
		contextMenu(at, at.getListView(), 2, "查看答卷");
		assertEquals("该用户尚未提交答卷", ShadowToast.getTextOfLatestToast());

		click(at, 1);
		AdXTestBugs bugs = started(AdXTestBugs.class);
		waitFor(() -> bugs.getListAdapter() != null);
		assertEquals(asList("第三关闪退", "按钮太小"), column(bugs, R.id.ItemContent));
		// A bug with an empty screenshot name gives a toast.
		click(bugs, 0);
		assertEquals("此条无截图", ShadowToast.getTextOfLatestToast());
	}

	@Test
	public void aLongPressOnTheFooterOfTheTestersDoesNothing() {
		AdXtestManage a = openMyAds();
		Account one = tester("861");
		click(a, 0);
		AdAttender at = started(AdAttender.class);
		waitFor(() -> at.getListAdapter() != null && column(at, R.id.UserName).size() == 1);
		// With one tester, position 2 is the footer, and passing there pays nothing.
		contextMenu(at, at.getListView(), 2, "审核通过");
		assertEquals(0, one.gold());
	}
}
