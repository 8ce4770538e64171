package com.torvitec;

import static java.util.Arrays.asList;
import static org.junit.Assert.*;
import static standin.Backend.map;

import android.app.Activity;
import android.content.ClipboardManager;
import android.content.Context;
import android.view.ContextMenu;
import android.view.View;
import android.widget.AdapterView;
import android.widget.EditText;

import java.util.Map;

import org.junit.Test;
import org.robolectric.fakes.RoboMenuItem;

import standin.Account;
import standin.Points;

/** Points: check-in, the ledger and RMB lists, exchange, the payout queues, direct pay and the Weibo bonus. */
public class PointsTest extends PointsTestCase {
	@Test
	public void checkInPaysTheRunOfDaysAndListsTodaysCheckIns() {
		start("user");
		user.info.put("Nickname", "小王");
		points().checkin(other("小林"));
		// 小林 has checked in today, and this record dated Points.day(1) has LastDays 1. The user's
		// tap therefore continues a run: LastDays becomes 2, the pay is 2 lebi, and the user is
		// listed above 小林.
		points().checkins.add(map("UserName", user.name, "DatePosted", Points.day(1), "Timestamp", "08:00:00", "Lebis", 1, "LastDays", 1));
		CommonList list = open(tab(R.id.radio_btn_misc), R.id.btn_btn_pinaday, CommonList.class);
		waitFor(() -> column(list, R.id.Txt_User).size() == 1);

		list.findViewById(R.id.btn_checkin).performClick();
		waitForToast("签到成功，获得 2 个乐币");
		waitFor(() -> column(list, R.id.Txt_User).size() == 2);
		assertEquals(asList("小王", "小林"), column(list, R.id.Txt_User));
		assertEquals(asList("+2乐币", "+1乐币"), column(list, R.id.Txt_Lebis));
		assertEquals("2", text(list, R.id.text_lastdays));
		assertEquals(2, user.gold());
		assertEquals("每日签到", user.ledger.get(0).get("Memo"));
	}

	@Test
	public void exchangeSpendsLebiOnAQQCoinRequestAndOpensTheAccountEditor() {
		start("user");
		// exchangeQQ loads 1000 lebi and picks the 5-yuan QQ option. Confirming spends 490,
		// leaving 1000 - 490 = 510, and files a waiting request with Borrow 490 and Lend 5 to the
		// saved QQ account.
		Activity exchange = exchangeQQ(1000);
		exchange.findViewById(R.id.btn_submit).performClick();
		assertTrue(dialogMessage().contains("接收帐户：123456"));
		confirm();
		waitFor(() -> text(exchange, R.id.text_Curlebi).equals("510"));
		assertEquals(510, user.gold());
		Map<String, Object> request = points().requests.get(0);
		assertEquals(asList("QQ", "123456", 490, 5, "wait"), asList(request.get("LendToolType"), request.get("LendAccount"),
				request.get("Borrow"), request.get("Lend"), request.get("Status")));

		// Changing the receiving account leads to the profile editor rather than a field on this
		// screen.
		exchange.findViewById(R.id.btn_changeaccount).performClick();
		assertEquals(EditMyinfo.class.getName(), started().getComponent().getClassName());
	}

	@Test
	public void myLebiAndMyRmbListTheLedgerAndTheExchanges() {
		start("user");
		user.info.put("zhifubao", "wang@example.com");
		user.move(700, "完成任务");
		points().exchange(user, "支付宝", 200, 2);
		points().exchange(user, "支付宝", 100, 1);
		// The ledger now holds +700 and two exchanges, 200 lebi for 2 yuan and 100 for 1. The lebi
		// list shows all three newest first; the RMB list shows only the exchanges.
		Activity me = main.getCurrentActivity();

		CommonList lebi = open(me, R.id.btn_my_lebi, CommonList.class);
		waitFor(() -> column(lebi, R.id.LendType).size() == 3);
		assertEquals(asList("-100 兑换1元(支付宝)", "-200 兑换2元(支付宝)", "+700 完成任务"), column(lebi, R.id.LendType));
		CommonList rmb = open(me, R.id.btn_my_RMB, CommonList.class);
		waitFor(() -> column(rmb, R.id.LendType).size() == 2);
		assertEquals(asList("+100 -1 兑换1元(支付宝)", "+200 -2 兑换2元(支付宝)"), column(rmb, R.id.LendType));
	}

	@Test
	public void financePaysOneRequestRefundsAnotherAndCopiesTheAccount() {
		start("caiwu");
		Account lin = other("小林"), zhou = other("小周");
		lin.info.put("QQ", "111");
		lin.move(500, "任务");
		points().exchange(lin, "QQ", 490, 5);
		zhou.info.put("QQ", "222");
		zhou.move(200, "任务");
		points().exchange(zhou, "QQ", 100, 1);
		// Row 1 holds 小周's later request and row 2 小林's, which the statuses asserted below
		// confirm.
		CommonList queue = open(open(main.getCurrentActivity(), R.id.btn_admin, Admin.class), R.id.btn_lelermbpro, CommonList.class);
		waitFor(() -> column(queue, R.id.publish_date).size() == 2);

		// Item 13 pays 小林's request: status done, RMB 5 and 500 - 490 = 10 lebi left. Item 16 then
		// refunds 小周's: status refund and 200 - 100 + 100 = 200 lebi.
		menu(queue, 2, 13);
		confirm();
		waitForToast("支付完毕");
		menu(queue, 1, 16);
		confirm();
		waitForToast("乐币已退还");
		assertEquals(asList("done", "refund"), asList(points().requests.get(0).get("Status"), points().requests.get(1).get("Status")));
		assertEquals("5", lin.info.get("RMB"));
		assertEquals(10, lin.gold());
		assertEquals(200, zhou.gold());

		// Item 12 copies the row's receiving account (小周's QQ, 222) to the clipboard and starts an
		// activity in the package checked below.
		menu(queue, 1, 12);
		ClipboardManager clip = (ClipboardManager) queue.getSystemService(Context.CLIPBOARD_SERVICE);
		assertEquals("222", clip.getPrimaryClip().getItemAt(0).getText().toString());
		assertEquals("com.tenpay.android", started().getComponent().getPackageName());
	}

	@Test
	public void adminSeesOneUsersRequestsFromTheProfile() {
		start("Admin");
		Account lin = other("小林"), zhou = other("小周");
		for (Account a : asList(lin, zhou)) {
			a.info.put("zhifubao", a.name + "@example.com");
			a.move(400, "任务");
			points().exchange(a, "支付宝", 100, 1);
		}
		// Each user files a 100-lebi request and 小林 a second one of 200, so the profile list must
		// show only 小林's two.
		points().exchange(lin, "支付宝", 200, 2);
		Admin admin = open(main.getCurrentActivity(), R.id.btn_admin, Admin.class);
		((EditText) admin.findViewById(R.id.edittext_UserID)).setText(lin.name);
		CommonList requests = open(open(admin, R.id.btn_userinfo, PersonalInfo.class), R.id.btn_apply_exchange, CommonList.class);
		waitFor(() -> column(requests, R.id.publish_date).size() == 2);

		// For a 支付宝 request, item 12 starts a different package than for the QQ request in the
		// finance test.
		menu(requests, 1, 12);
		assertEquals("com.eg.android.AlipayGphone", started().getComponent().getPackageName());
	}

	@Test
	public void directPayCreditsTheUserWithTheMemo() {
		start("cser");
		Account lin = other("小林");
		DirectPay pay = open(open(main.getCurrentActivity(), R.id.btn_admin, Admin.class), R.id.btn_directpay, DirectPay.class);
		((EditText) pay.findViewById(R.id.edittext_UserID)).setText(String.valueOf(lin.id + 10000));
		((EditText) pay.findViewById(R.id.edittext_LebiPayedCount)).setText("300");
		((EditText) pay.findViewById(R.id.edittext_Memo)).setText("活动奖励");
		// The ID typed is the account id plus 10000, the user-facing form these tests use
		// throughout. The 300 lebi and the memo become the newest ledger entry.
		pay.findViewById(R.id.btn_directpay).performClick();
		waitForToast("支付成功");
		assertEquals(300, lin.gold());
		assertEquals("活动奖励", lin.ledger.get(0).get("Memo"));
	}

	@Test
	public void weiboBonusFromTheAboutPagePaysOnce() {
		start("partner");
		Account lin = other("小林");
		Activity more = open(main.getCurrentActivity(), R.id.btn_about, More.class);
		// For the partner role the about screen shows the Weibo bonus entry.
		assertEquals(View.VISIBLE, more.findViewById(R.id.sina_weibo).getVisibility());
		Weibobonus bonus = open(more, R.id.sina_weibo, Weibobonus.class);
		assertEquals("新浪微博晒单奖励", text(bonus, R.id.Title_text));
		// The same user is submitted twice with the 30 option: the first pays and the second is
		// refused, so the balance ends at 30, not 60.
		for (int i = 0; i < 2; i++) {
			((EditText) bonus.findViewById(R.id.edittext_UserID)).setText(String.valueOf(lin.id + 10000));
			bonus.findViewById(R.id.btn_30).performClick();
			bonus.findViewById(R.id.btn_submit).performClick();
			waitForToast(i == 0 ? "提交成功" : "此用户已得到一次微博晒单奖励");
		}
		assertEquals(30, lin.gold());
	}

	@Test
	public void weiboBonusRefusesAUserIdThatIsNoNumber() {
		start("partner");
		Activity more = open(main.getCurrentActivity(), R.id.btn_about, More.class);
		Weibobonus bonus = open(more, R.id.sina_weibo, Weibobonus.class);
		((EditText) bonus.findViewById(R.id.edittext_UserID)).setText("小林");
		bonus.findViewById(R.id.btn_30).performClick();
		// A nickname in place of the numeric ID is refused with a toast.
		bonus.findViewById(R.id.btn_submit).performClick();
		waitForToast("用户ID错误");
	}

	/** Chooses a context-menu item on the list row at this position (the header is position 0). */
	static void menu(CommonList list, int position, int item) {
		// Takes the adapter's own row id so that onContextItemSelected sees the same id a long
		// press on that row would give.
		long id = list.getListView().getAdapter().getItemId(position);
		// Calls onContextItemSelected directly without building a menu; the overridden getMenuInfo
		// supplies the position and id, with a null row view.
		list.onContextItemSelected(new RoboMenuItem(item) {
			@Override
			public ContextMenu.ContextMenuInfo getMenuInfo() {
				return new AdapterView.AdapterContextMenuInfo(null, position, id);
			}
		});
	}
}
