/*
 * Exercises the lottery screens end to end against the backend that the PointsTestCase base sets
 * up. lottery() and the lotteries() store put state on the server side. The tests then open the
 * zone, list, item, set-winner, new-lottery and fast-lottery screens and poll with waitFor until
 * the asynchronous loads show the expected rows. Assertions read texts and columns from the views
 * and also read balances, ledgers and lottery maps back from the backend, so each test checks both
 * what is shown and what the screen posted.
 */
package com.torvitec;

import static java.util.Arrays.asList;
import static org.junit.Assert.*;
import static standin.Backend.map;

import android.app.Activity;
import android.view.ContextMenu;
import android.view.Menu;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;

import java.util.Map;

import org.junit.Test;
import org.robolectric.fakes.RoboMenuItem;

import standin.Account;
import standin.Boards;

/** Lotteries: the tab's menu and notice, the lottery lists, one lottery, setting winners, a new lottery and the fast lottery. */
public class LotteryTest extends PointsTestCase {
	@Test
	public void lotteryTabShowsTheTaskNoticeAndTheZoneListsRunningAndPastLotteries() {
		start("user");
		points().taskcasts.add(map("title", "新任务", "content", "今天加倍"));
		points().taskcasts.add(map("title", "旧任务", "content", "明天抽奖"));
		// Lottery ids start at 2 here: this one gets 2, the one created and finished on the next
		// line gets 3, and the last gets 4. That is why the running list shows 4 and 2, and the
		// full list shows 4, 3 and 2, newest first.
		lottery("2099-1-1", 1, 0);
		lotteries().setWinners(String.valueOf(lottery("2099-1-1", 1, 0).get("InfoID")), "无人中奖", "");
		lottery("2099-1-1", 1, 0);
		startMain();
		Activity misc = tab(R.id.radio_btn_misc);
		Button notice = misc.findViewById(R.id.btn_broadcast);
		waitFor(() -> notice.getVisibility() == View.VISIBLE);
		assertEquals("新任务", notice.getText().toString());
		// The notice button shows only the first task's title, while the opened notice page joins
		// every task's content, each after a tab, with a blank line between them.
		assertEquals("\t今天加倍\n\n\t明天抽奖", text(open(misc, R.id.btn_broadcast, Weibo.class), R.id.text_broadcast_content));

		LotteryZone zone = zone();
		LotteryList running = (LotteryList) zone.getCurrentActivity();
		waitFor(() -> column(running, R.id.LotteryInfoID).size() == 2);
		assertEquals(asList("4", "2"), column(running, R.id.LotteryInfoID));
		zone.getTabHost().setCurrentTab(1);
		LotteryList all = (LotteryList) zone.getCurrentActivity();
		waitFor(() -> column(all, R.id.LotteryInfoID).size() == 3);
		assertEquals(asList("4", "3", "2"), column(all, R.id.LotteryInfoID));
	}

	@Test
	public void adminFixesTheAttenderCount() {
		start("Admin");
		Map<String, Object> l = lottery("2099-1-1", 1, 0);
		lotteries().attend(player("小林"), "2");
		lotteries().attend(player("小周"), "2");
		// Setting the stored count to 9 makes the recount visible: two players attended, so the
		// repair must bring it back to 2.
		l.put("AttenderCount", 9);
		LotteryList list = (LotteryList) zone().getCurrentActivity();
		waitFor(() -> column(list, R.id.LotteryInfoID).size() == 1);
		// The overridden getMenuInfo supplies list position 1, the first lottery row, which a real
		// long press would otherwise provide; the success toast and the count of 2 show that
		// Menu.FIRST + 15 is handled as the attender fix.
		list.onContextItemSelected(new RoboMenuItem(Menu.FIRST + 15) {
			@Override
			public ContextMenu.ContextMenuInfo getMenuInfo() {
				return new AdapterView.AdapterContextMenuInfo(null, 1, 0);
			}
		});
		waitForToast("修订成功");
		assertEquals(2, l.get("AttenderCount"));
	}

	@Test
	public void theFooterLoadsTheNextPageOfLotteries() {
		start("user");
		for (int i = 0; i < 21; i++) lottery("2099-1-1", 1, 0);
		LotteryList list = (LotteryList) zone().getCurrentActivity();
		waitFor(() -> column(list, R.id.LotteryInfoID).size() == 20);
		// List positions run one ahead of the row index, since position 1 is the first lottery.
		// With a 20-row first page, position 21 is the footer, and clicking it appends the 21st
		// and oldest lottery, id 2.
		list.getListView().performItemClick(null, 21, 0);
		waitFor(() -> column(list, R.id.LotteryInfoID).size() == 21);
		assertEquals("2", column(list, R.id.LotteryInfoID).get(20));
	}

	@Test
	public void adminLongPressOnTheFooterChangesNothing() {
		start("Admin");
		lottery("2099-1-1", 1, 0);
		LotteryList list = (LotteryList) zone().getCurrentActivity();
		waitFor(() -> column(list, R.id.LotteryInfoID).size() == 1);
		// With one row, position 2 is the footer, so choosing the attender fix there must leave
		// the list unchanged.
		contextMenu(list, list.getListView(), 2, "修正参与人数");
		assertEquals(asList("2"), column(list, R.id.LotteryInfoID));
	}

	@Test
	public void joiningShowsTheRulesAndAddsMyNumberToTheAttenders() {
		start("user");
		user.info.put("Nickname", "小王");
		user.move(300, "任务");
		lottery("2099-1-1", 1, 0);
		lotteries().attend(player("小林"), "2");
		LotteryListItem item = item((LotteryList) zone().getCurrentActivity(), 1);
		assertTrue(text(item, R.id.How2Attend).startsWith("点击我要参与抽奖\n每个用户可以多次参与本期抽奖"));
		assertEquals("按上证指数开奖", text(item, R.id.WinnerRule));
		assertEquals("每个抽奖号需支付：100 个乐币\n若未中奖则返还：99 个乐币", text(item, R.id.tips));
		waitFor(() -> column(item, R.id.UserName).size() == 1);

		// Joining asks for confirmation first. After the success toast, the attender list grows to
		// two with the newest entrant first and floor numbers counting down. The balance drops by
		// 100 to 200, and the ledger's second entry records lottery 2.
		item.findViewById(R.id.btn_comment).performClick();
		confirm();
		waitForToast("参加成功");
		waitFor(() -> column(item, R.id.UserName).size() == 2);
		assertEquals(asList("小王", "小林"), column(item, R.id.UserName));
		assertEquals(asList("2", "1"), column(item, R.id.floor_text));
		assertEquals(200, user.gold());
		assertEquals("2", user.ledger.get(1).get("LotteryInfoID"));
	}

	@Test
	public void aLotteryGivenAPictureShowsItAndHidesTheBar() throws Exception {
		start("user");
		// The picture is first stored through the boards backend as a 60 by 40 PNG, then attached
		// to the new lottery.
		lotteries().picture(lottery("2099-1-1", 1, 0), Boards.of(backend).picture(BoardsTest.image("png", 60, 40), "png", false, user));
		LotteryListItem item = item((LotteryList) zone().getCurrentActivity(), 1);
		ImageView picture = item.findViewById(R.id.MiniPic);
		waitFor(() -> picture.getDrawable() != null);
		assertEquals(View.GONE, item.findViewById(R.id.PicProgressBar).getVisibility());
		assertEquals(View.VISIBLE, picture.getVisibility());
	}

	@Test
	public void adminDrawsTheWinnerThatGetsThePrizeWhileTheOthersGetTheirRefund() {
		start("Admin");
		user.info.put("Nickname", "管理员");
		Map<String, Object> l = lottery("2099-1-1", 1, 0);
		Account lin = player("小林"), zhou = player("小周"), wang = player("小王");
		for (Account a : asList(lin, zhou, wang)) lotteries().attend(a, "2");
		LotteryListItem item = item((LotteryList) zone().getCurrentActivity(), 1);
		LotterySetWinner set = open(item, R.id.btn_setwinner, LotterySetWinner.class);
		((EditText) set.findViewById(R.id.edittext_SZZS)).setText("252708");
		set.findViewById(R.id.btn_CalcWinner).performClick();
		set.findViewById(R.id.btn_GetWinners).performClick();
		waitFor(() -> text(set, R.id.edittext_wininfo).endsWith("小王(" + (wang.id + 10000) + ")"));
		set.findViewById(R.id.btn_wininfo).performClick();
		waitForToast("抽奖发布成功");
		assertEquals("finish", l.get("Status"));
		assertTrue(String.valueOf(l.get("WinInfo")).contains("2527.08"));
		assertEquals(asList(299, 299, 700), asList(lin.gold(), zhou.gold(), wang.gold()));
	}

	@Test
	public void adminMakesANewLottery() {
		start("Admin");
		NewLottery make = open(open(main.getCurrentActivity(), R.id.btn_admin, Admin.class), R.id.btn_newlottery, NewLottery.class);
		((EditText) make.findViewById(R.id.edittext_WinnerCount)).setText("3");
		((EditText) make.findViewById(R.id.edittext_AttendCountPermitted)).setText("1");
		((EditText) make.findViewById(R.id.edittext_BonusThings)).setText("充电宝");
		((EditText) make.findViewById(R.id.edittext_DateEnd)).setText("2099-1-1");
		make.findViewById(R.id.btn_newlottery).performClick();
		waitForToast("抽奖发布成功");
		Map<String, Object> l = lotteries().lotteries.get(0);
		// BonusRMB and NeedGold are never typed on the form, yet come out as 10 and 100.
		assertEquals(asList("running", 3, 1, 10, 100, "充电宝", "2099-1-1"), asList(l.get("Status"), l.get("WinnerCount"),
				l.get("AttendCountPermitted"), l.get("BonusRMB"), l.get("NeedGold"), l.get("BonusThings"), l.get("DateEnd")));
	}

	@Test
	public void fastLotteryJoinsTheRoundAndShowsPastDraws() {
		start("user");
		user.move(100, "任务");
		// Round 1 is opened and drawn with nobody in it, then round 2 is opened. The other player
		// joins round 2 before the screen opens, so the info id reads 2 and the user's number
		// becomes 2.
		lotteries().openFastRound(10, 50, 10, "2099-1-1", "12:00:00");
		lotteries().drawFast();
		lotteries().openFastRound(10, 50, 10, "2099-1-1", "12:00:00");
		Account lin = player("小林");
		lotteries().attendFast(lin);
		FastLottery fast = open(tab(R.id.radio_btn_misc), R.id.btn_fast_lottery, FastLottery.class);
		waitFor(() -> text(fast, R.id.text_infoid).equals("2"));
		assertEquals(asList("10", "50"), asList(text(fast, R.id.text_needgold), text(fast, R.id.text_Curlebi)));

		fast.findViewById(R.id.btn_attendLottery).performClick();
		confirm();
		waitFor(() -> text(fast, R.id.text_mynumber).equals("2"));
		// One number costs the round's 10, taking the user from 100 to 90.
		assertEquals(90, user.gold());
		lotteries().drawFast();
		fast.findViewById(R.id.btn_history_fastlottery).performClick();
		String history = dialogMessage();
		// The history lists rounds newest first and ends with round 1, reported as having no
		// entrants.
		assertTrue(history, history.startsWith("往期中奖情况：\n\n第2期：中奖号码") && history.endsWith("第1期：无人参与\n\n"));
		// Only the combined balance of both entrants is asserted after the second draw.
		assertEquals(90 + 290 + 50, user.gold() + lin.gold());
	}
}
