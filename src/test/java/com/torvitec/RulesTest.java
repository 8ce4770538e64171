/*
 * Tests of the rules behind lebi exchange, daily check-in, lottery entry and direct pay. Each test
 * checks the message the user sees and that balances, entries and server records are left
 * unchanged.
 */
package com.torvitec;

import static org.junit.Assert.*;

import android.app.Activity;
import android.widget.EditText;

import java.util.Map;

import org.junit.Test;
import org.robolectric.shadows.ShadowToast;

import standin.Points;

/** The rules that points and lotteries rest on, and their error paths. */
public class RulesTest extends PointsTestCase {
	@Test
	public void exchangeNeedsEnoughLebiOnTheServerAndOnTheScreen() {
		start("user");
		Activity exchange = exchangeQQ(500);
		// The server balance drops to 50 while the screen still shows the earlier amount. The
		// first submit therefore gets past the screen and is refused by the server.
		user.move(-450, "抽奖");
		exchange.findViewById(R.id.btn_submit).performClick();
		confirm();
		waitForToast("兑换失败:乐币余额不足");

		exchange.findViewById(R.id.btn_refreshmylebi).performClick();
		waitFor(() -> text(exchange, R.id.text_Curlebi).equals("50"));
		exchange.findViewById(R.id.btn_submit).performClick();
		// Once refreshed, the screen itself refuses anything under 100 without sending a request,
		// so the exchange request list stays empty.
		waitForToast("你的乐币余额不足100，无法兑换Q币/话费");
		assertEquals(50, user.gold());
		assertTrue(points().requests.isEmpty());
	}

	@Test
	public void aSecondCheckInOnOneDayPaysNothing() {
		start("user");
		CommonList list = open(tab(R.id.radio_btn_misc), R.id.btn_btn_pinaday, CommonList.class);
		list.findViewById(R.id.btn_checkin).performClick();
		waitForToast("签到成功，获得 1 个乐币");
		waitFor(() -> column(list, R.id.Txt_User).size() == 1);
		list.findViewById(R.id.btn_checkin).performClick();
		waitForToast("你今日已签到");
		// The second check-in that day adds no lebi and no record.
		assertEquals(1, user.gold());
		assertEquals(1, points().checkins.size());
	}

	@Test
	public void aLotteryTakesNoMoreNumbersThanItPermits() {
		start("user");
		user.move(300, "任务");
		lottery("2099-1-1", 1, 1);
		LotteryListItem item = item((LotteryList) zone().getCurrentActivity(), 1);
		item.findViewById(R.id.btn_comment).performClick();
		confirm();
		waitForToast("参加成功");
		item.findViewById(R.id.btn_comment).performClick();
		confirm();
		assertEquals("你已参与本期抽奖1次，不能再参与", dialogMessage());
		// Entry costs 100 here (300 becomes 200), and the second try is turned away before any
		// payment.
		assertEquals(200, user.gold());
		assertEquals(1, lotteries().attenders.get("2").size());
	}

	@Test
	public void aClosedLotteryTakesNoEntries() {
		start("user");
		user.move(300, "任务");
		Map<String, Object> drawn = lottery("2099-1-1", 1, 0);
		lottery(Points.day(1), 1, 0);
		LotteryList list = (LotteryList) zone().getCurrentActivity();
		LotteryListItem ended = item(list, 1);
		// The lottery whose deadline has passed shows that it is waiting for the draw and refuses
		// entry.
		assertEquals("等待开奖", text(ended, R.id.LotteryStatus));
		ended.findViewById(R.id.btn_comment).performClick();
		waitForToast("此次抽奖已截止参与，正在等待开奖");

		LotteryListItem open = item(list, 2);
		// Setting winners marks the other lottery as drawn, so tapping it ends in the "ended"
		// dialog with nothing paid.
		lotteries().setWinners(String.valueOf(drawn.get("InfoID")), "已开奖", "");
		open.findViewById(R.id.btn_comment).performClick();
		confirm();
		assertEquals("此次抽奖已结束", dialogMessage());
		assertEquals(300, user.gold());
	}

	@Test
	public void directPayRefusesAnEmptyOrNonNumericAmountAndAUserIdThatIsNoNumber() {
		start("Admin");
		DirectPay pay = open(open(main.getCurrentActivity(), R.id.btn_admin, Admin.class), R.id.btn_directpay, DirectPay.class);
		((EditText) pay.findViewById(R.id.edittext_UserID)).setText("小林");
		pay.findViewById(R.id.btn_directpay).performClick();
		waitForToast("用户ID错误");
		((EditText) pay.findViewById(R.id.edittext_UserID)).setText(String.valueOf(other("小林").id + 10000));
		pay.findViewById(R.id.btn_directpay).performClick();
		waitForToast("支付乐币输入错误");
		// The toasts are reset so that the next wait cannot be satisfied by the identical earlier
		// toast.
		ShadowToast.reset();
		((EditText) pay.findViewById(R.id.edittext_LebiPayedCount)).setText("99999999999");
		pay.findViewById(R.id.btn_directpay).performClick();
		waitForToast("支付乐币输入错误");
		assertFalse(backend.log.contains("directpay.asp"));
	}
}
