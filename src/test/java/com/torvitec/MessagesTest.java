/*
 * Covers messaging: the inbox list with its reply, forward and profile actions, another user's
 * profile page, and the UniSend composer in each of its send types. Each test registers, drives
 * the screens, then reads what arrived from the Messages and Boards stores on the backend. A
 * message counts as sent only when it is found in the recipient's table.
 */
package com.torvitec;

import static org.junit.Assert.*;

import android.content.Intent;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.TextView;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import standin.Account;
import standin.Boards;
import standin.Messages;

/** The inbox (UserSMS), another user's profile, and the kinds of UniSend with their rules. */
public class MessagesTest extends AppTestCase {
	private Account me, friend;

	/**
	 * Registers the device user as me and creates a second account whose nickname, sex and grade
	 * the profile test reads back.
	 */
	private MyInfo startWithAFriend() {
		MyInfo myInfo = register();
		me = backend.accounts.get(0);
		friend = standin.Accounts.create(backend, "860000000000002");
		friend.info.put("Nickname", "小红帽子");
		friend.info.put("Sex", "女");
		friend.grade = 5;
		return myInfo;
	}

	/**
	 * Row 0 is the newest entry of the named table for that account, which the reply and forward
	 * checks rely on.
	 */
	private static String inbox(Messages m, Account a, int row) {
		return m.list(a, "SMSTable").get(row).content;
	}

	/** Types the text and sends it; returns the screen after the reply came back. */
	private static UniSend send(UniSend screen, String text) {
		((EditText) screen.findViewById(R.id.unisend_content)).setText(text);
		// The toast count is taken before the click, and the wait is for it to grow. The reply
		// arrives asynchronously, and the latest toast text may already match from an earlier
		// send.
		int toasts = ShadowToast.shownToastCount();
		screen.findViewById(R.id.title_bar_btn_left).performClick();
		waitFor(() -> ShadowToast.shownToastCount() > toasts);
		return screen;
	}

	private static UniSend compose(String type) {
		Intent i = new Intent(RuntimeEnvironment.getApplication(), UniSend.class).putExtra("sendtype", type);
		return Robolectric.buildActivity(UniSend.class, i).setup().get();
	}

	private UserSMS openInbox(MyInfo myInfo, int rows) {
		myInfo.findViewById(R.id.btn_sms).performClick();
		UserSMS sms = started(UserSMS.class);
		// The list adapter is set only after the inbox loads, so the wait checks for it before
		// counting rows.
		waitFor(() -> sms.getListAdapter() != null && sms.getListAdapter().getCount() == rows);
		return sms;
	}

	@Test
	public void inboxListsMessagesAndRepliesAndForwards() {
		MyInfo myInfo = startWithAFriend();
		Messages m = Messages.of(backend);
		m.send(friend, me, "第一条消息");
		m.send(friend, me, "第二条消息");
		UserSMS sms = openInbox(myInfo, 2);
		TextView first = sms.getListAdapter().getView(0, null, null).findViewById(R.id.ItemContent);
		// The inbox lists newest first, so row 0 holds the second message.
		assertEquals("第二条消息", first.getText().toString());

		// Position 1 of the inbox is the newest message, and the reply screen prefills a quote of
		// it.
		contextMenu(sms, sms.getListView(), 1, "发消息");
		UniSend reply = started(UniSend.class);
		String quote = ((EditText) reply.findViewById(R.id.unisend_content)).getText().toString();
		assertTrue(quote.contains("回复引用") && quote.contains("第二条消息"));
		assertTrue(send(reply, "收到了" + quote).isFinishing());
		assertEquals("消息发送成功", ShadowToast.getTextOfLatestToast());
		assertTrue(inbox(m, friend, 0).startsWith("收到了") && inbox(m, friend, 0).contains("第二条消息"));

		// Position 2 is the older message. A forward prefills it after a line break, which is how
		// it arrives in the friend's inbox, and the sent box then holds both the reply and the
		// forward.
		contextMenu(sms, sms.getListView(), 2, "转发");
		UniSend forward = started(UniSend.class);
		assertTrue(send(forward, ((EditText) forward.findViewById(R.id.unisend_content)).getText().toString()).isFinishing());
		assertEquals("\n第一条消息", inbox(m, friend, 0));
		assertEquals(2, m.list(me, "SendedSMSTable").size());
	}

	@Test
	public void anotherUsersProfileOpensFromTheInboxAndTakesAPrivateMessage() {
		MyInfo myInfo = startWithAFriend();
		Messages.of(backend).send(friend, me, "你好");
		Messages.of(backend).send(friend, me, "在吗");
		UserSMS sms = openInbox(myInfo, 2);
		contextMenu(sms, sms.getListView(), 1, "查看个人资料");
		PersonalInfo info = started(PersonalInfo.class);
		waitFor(() -> ((TextView) info.findViewById(R.id.text_userid)).getText().length() > 0);
		assertEquals("小红帽子", ((TextView) info.findViewById(R.id.text_nickname)).getText().toString());
		// The sex is shown after a comma and a space, and the id after its label as account id
		// plus 10000.
		assertEquals(", 女", ((TextView) info.findViewById(R.id.text_sex)).getText().toString());
		assertEquals("5", ((TextView) info.findViewById(R.id.text_realgrade)).getText().toString());
		assertEquals("乐ID: " + (friend.id + 10000), ((TextView) info.findViewById(R.id.text_userid)).getText().toString());

		info.findViewById(R.id.btn_sendsms).performClick();
		assertTrue(send(started(UniSend.class), "很高兴认识你").isFinishing());
		assertEquals("很高兴认识你", inbox(Messages.of(backend), friend, 0));
	}

	@Test
	public void feedbackContributionCommercialAndLatePayoutReachTheirBoxesWithSmileys() {
		MyInfo myInfo = register();
		myInfo.findViewById(R.id.btn_about).performClick();
		started(More.class).findViewById(R.id.btn_feedback).performClick();
		UniSend feedback = started(UniSend.class);
		feedback.findViewById(R.id.btn_emotion).performClick();
		GridView smileys = feedback.findViewById(R.id.gridview);
		smileys.performItemClick(null, 0, 0);
		// Grid item 0 inserts the first entry of the smiley text array, so the composer holds
		// exactly that text.
		String smiley = RuntimeEnvironment.getApplication().getResources().getStringArray(R.array.default_smiley_texts)[0];
		assertEquals(smiley, ((EditText) feedback.findViewById(R.id.unisend_content)).getText().toString());
		send(feedback, "按钮太小了" + smiley);
		assertEquals("发送成功，感谢您的热心参与！", ShadowToast.getTextOfLatestToast());

		assertTrue(send(compose("postbox"), "一个新笑话").isFinishing());
		assertTrue(send(compose("commercial"), "想投放广告").isFinishing());
		assertTrue(send(compose("delaypay"), "兑换两天了还没到").isFinishing());
		Boards boards = Boards.of(backend);
		assertEquals("按钮太小了" + smiley, boards.in("FeedbackTable").get(0).content);
		assertEquals("一个新笑话", boards.in("PostboxTable").get(0).content);
		// Commercial messages land in a plain list on the Messages store rather than in a board
		// table.
		assertEquals("[想投放广告]", Messages.of(backend).commercial.toString());
		assertEquals("兑换两天了还没到", Messages.of(backend).list(backend.accounts.get(0), "DelayPayTable").get(0).content);
	}

	@Test
	public void anEmptyMessageIsNotSentAndTheTenthOfADayIsTheLast() {
		startWithAFriend();
		Intent to = new Intent(RuntimeEnvironment.getApplication(), UniSend.class).putExtra("sendtype", "privatesms")
				.putExtra("username", friend.name).putExtra("nickname", "小红帽子");
		UniSend empty = Robolectric.buildActivity(UniSend.class, to).setup().get();
		empty.findViewById(R.id.title_bar_btn_left).performClick();
		assertEquals("您还没输入内容呢", ShadowToast.getTextOfLatestToast());
		// An empty body is rejected on the device, so no request reaches the send endpoint.
		assertFalse(backend.log.contains("postunisend.asp"));

		// Ten messages already sent today reach the daily limit. The eleventh is refused with the
		// limit toast, the composer stays open, and the friend's inbox stays at 10.
		for (int i = 0; i < 10; i++) Messages.of(backend).send(me, friend, "第" + i + "条");
		UniSend eleventh = send(Robolectric.buildActivity(UniSend.class, to).setup().get(), "再来一条");
		assertEquals("系统限制：每天只能发送10条消息", ShadowToast.getTextOfLatestToast());
		assertFalse(eleventh.isFinishing());
		assertEquals(10, Messages.of(backend).list(friend, "SMSTable").size());
	}
}
