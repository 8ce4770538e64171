/*
 * Tests an experience test from the tester's side. openCenter adds two ads of type xtest with a
 * questionnaire for the first, installs only that game, and starts the app on the task tab. It
 * then waits for the install report to mark the test as run and opens the test's centre from the
 * ad list. The tests check the centre's buttons (opening the game, the questionnaire, the
 * prescribed screenshot and a bug report) against the progress, files and boards the backend
 * keeps. openCenter stores the ad's map in game, and the progress key is its InfoID plus "/" plus
 * the user name.
 */
package com.torvitec;

import static java.util.Arrays.asList;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;

import java.io.File;
import java.util.Map;

import org.junit.Test;
import org.robolectric.shadows.ShadowToast;

import standin.Boards;
import standin.Tasks;

/** An experience test from the tester's side: its centre, the game, the questionnaire, the screenshot and a bug report. */
public class XTestTest extends TaskTestCase {
	private Map<String, Object> game;

	/** Installs the game of an experience test, which the task tab reports as run, and opens its centre from the ad list. */
	private XTestCenter openCenter() {
		// Only this ad gets questions and an installed package, so it is the one the task tab
		// reports.
		game = tasks().ad("xtest", "庚游戏", "com.game.geng", 8, 10, 2, 0);
		tasks().ad("xtest", "辛游戏", "com.game.xin", 6, 5, 0, 0);
		tasks().question(game, "你喜欢这个游戏吗？", true, "喜欢", "一般", "不喜欢");
		tasks().question(game, "有何建议？", false);
		install("com.game.geng");
		MyTasks t = openTasks();
		// The app reports the installed game by itself after login; waiting for the request makes
		// sure xtested is set before it is checked.
		waitFor(() -> backend.log.contains("adrecordinstalled.asp"));
		assertEquals("1", tasks().progress.get(game.get("InfoID") + "/" + user.name).xtested);
		AdList l = adList(t);
		assertEquals(asList("庚游戏", "辛游戏"), column(l, R.id.AppName));
		// The first row, the installed game, asks to be submitted for review instead of showing a
		// next-day cost.
		assertEquals("点击提交审核...", column(l, R.id.AppCostNextday).get(0));
		click(l, 0);
		XTestCenter c = started(XTestCenter.class);
		waitFor(() -> text(c, R.id.text_status).length() > 0);
		return c;
	}

	private XTestQuestion openQuestions(XTestCenter c) {
		c.findViewById(R.id.btn_xtestquestion).performClick();
		XTestQuestion q = started(XTestQuestion.class);
		// The title counts the current question out of the total; "1/2" means the first of the two
		// questions.
		waitFor(() -> "1/2".equals(text(q, R.id.Title_text)));
		assertEquals("你喜欢这个游戏吗？", text(q, R.id.text_label));
		return q;
	}

	private static void choose(XTestQuestion q, int option) {
		ListView list = q.getListView();
		// Populating the items creates the row views, so getChildAt returns a view for the click.
		shadowOf(list).populateItems();
		list.performItemClick(list.getChildAt(option), option, list.getItemIdAtPosition(option));
	}

	@Test
	public void openTheGameAndAnswerTheQuestionnaire() {
		XTestCenter c = openCenter();
		assertEquals("已下载运行体验，请回答问卷", text(c, R.id.text_status));
		c.findViewById(R.id.btn_opengame).performClick();
		// The game is started as the package name plus ".Main".
		Intent game = shadowOf(app).getNextStartedActivity();
		assertEquals("com.game.geng.Main", game.getComponent().getClassName());

		XTestQuestion q = openQuestions(c);
		// Choosing an option moves to the next question; option position 1 is stored as answer
		// "2".
		choose(q, 1);
		assertEquals("2/2", text(q, R.id.Title_text));
		((EditText) q.findViewById(R.id.edittext)).setText("画面不错; 关卡太少");
		q.findViewById(R.id.btn_saveanswer).performClick();
		waitForToast("问卷提交成功");
		Tasks.Progress p = tasks().progress.get(this.game.get("InfoID") + "/" + user.name);
		assertEquals("1", p.answered);
		// The half-width semicolon typed into the answer is stored as a full-width one.
		assertEquals(asList("2", "画面不错； 关卡太少", ""), asList(p.answers));
	}

	@Test
	public void aMultipleChoiceAnswerChangedOnReturnIsSent() {
		XTestCenter c = openCenter();
		// Added after the centre opened, so the questionnaire now counts three questions.
		tasks().question(game, "哪些地方好？", false, "画面", "音乐", "关卡");
		c.findViewById(R.id.btn_xtestquestion).performClick();
		XTestQuestion q = started(XTestQuestion.class);
		waitFor(() -> "1/3".equals(text(q, R.id.Title_text)));
		choose(q, 0);
		((EditText) q.findViewById(R.id.edittext)).setText("关卡太少");
		q.findViewById(R.id.btn_next).performClick();
		choose(q, 0);
		q.findViewById(R.id.btn_back).performClick();
		confirm();
		c.findViewById(R.id.btn_xtestquestion).performClick();
		XTestQuestion again = started(XTestQuestion.class);
		// Reopening after leaving shows the questionnaire at the second question.
		assertEquals("2/3", text(again, R.id.Title_text));
		again.findViewById(R.id.btn_next).performClick();
		choose(again, 2);
		again.findViewById(R.id.btn_saveanswer).performClick();
		waitForToast("问卷提交成功");
		// The third answer, first chosen as option 0, is sent as the later choice of option 2,
		// stored as "3".
		assertEquals(asList("1", "关卡太少", "3", ""), asList(tasks().progress.get(game.get("InfoID") + "/" + user.name).answers));
	}

	@Test
	public void thePrescribedScreenshotAndABugReport() throws Exception {
		XTestCenter c = openCenter();
		// A four-byte file on the backend serves as the prescribed screenshot for this game.
		tasks().file("ad/com.game.geng.jpg", new byte[] {1, 2, 3, 4});
		c.findViewById(R.id.btn_showcapture).performClick();
		waitFor(() -> shadowOf(app).peekNextStartedActivity() != null);
		String picture = shadowOf(app).getNextStartedActivity().getStringExtra("picname");
		// The started viewer gets the path of the local copy, which must hold all four bytes.
		assertEquals(4, new File(picture).length());
		assertTrue(picture.endsWith("/com.game.geng.jpg"));

		c.findViewById(R.id.btn_newbug).performClick();
		UniSend bug = started(UniSend.class);
		((EditText) bug.findViewById(R.id.unisend_content)).setText("第二关卡住了");
		// The title bar's left button sends the report, which lands in the feedback board.
		bug.findViewById(R.id.title_bar_btn_left).performClick();
		waitForToast("发送成功，感谢您的热心参与！");
		assertEquals("第二关卡住了", Boards.of(backend).in("FeedbackTable").get(0).content);
	}

	@Test
	public void anUnansweredQuestionIsNotSent() {
		XTestQuestion q = openQuestions(openCenter());
		// The save button is hidden on the first question of two.
		assertEquals(View.GONE, q.findViewById(R.id.btn_saveanswer).getVisibility());
		q.findViewById(R.id.btn_next).performClick();
		// Moving on without a choice is refused and stays on the first question.
		assertEquals("请选择答案", ShadowToast.getTextOfLatestToast());
		assertEquals("1/2", text(q, R.id.Title_text));
		choose(q, 2);
		q.findViewById(R.id.btn_saveanswer).performClick();
		// The free-text question needs text before saving, so nothing is posted and answered stays
		// "0".
		assertEquals("请输入答案", ShadowToast.getTextOfLatestToast());
		assertFalse(backend.log.contains("adpostanswers.asp"));
		assertEquals("0", tasks().progress.get(game.get("InfoID") + "/" + user.name).answered);
	}
}
