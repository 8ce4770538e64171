/*
 * Drives the admin's two inboxes, PrivateMsg for feedback and PostBox for contributions, and the
 * touch action on a board, all against the backend. Each test first calls startAsAdmin(), which
 * registers an admin and seeds boards and an author account, and then seeds posts straight into
 * the backend. openBox() reaches a box through the Admin panel and waits for its rows. forward()
 * picks a context menu item, confirms its dialog and waits for the toast, so assertions on the
 * backend run only after the request has ended. Each test checks both the row labels the app shows
 * and what the backend's boards now hold.
 */
package com.torvitec;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Looper;
import android.app.ListActivity;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import standin.Account;
import standin.Boards;

/** The admin's boxes (PrivateMsg, PostBox) that forward to the boards, and touch on a board. */
public class AdminBoxesTest extends AppTestCase {
	/**
	 * Set by startAsAdmin(), which every test must call first.
	 */
	private Boards boards;
	private Account author;

	/**
	 * registerAdmin() starts MainTab and makes the registered user the backend's first account, so
	 * the author created here is a second account and the signed-in admin stays at index 0.
	 */
	private void startAsAdmin() {
		registerAdmin();
		boards = Boards.of(backend);
		boards.board(BoardsTest.JOKES, "笑话大全", "每天更新");
		boards.board("JokePic_BlockTable", "搞笑图片", "图");
		author = standin.Accounts.create(backend, "860000000000002");
		author.info.put("Nickname", "投稿人");
	}

	/** Opens a box through MyInfo and Admin and refreshes it. */
	private <T extends ListActivity> T openBox(int button, Class<T> type, int rows) {
		main.getCurrentActivity().findViewById(R.id.btn_admin).performClick();
		started(Admin.class).findViewById(button).performClick();
		T box = started(type);
		// List position 0 comes before the adapter's rows; clicking it is what starts the load
		// waited for below.
		box.getListView().performItemClick(null, 0, 0);
		// Compares the adapter's own count, so rows counts messages only, not the rows around
		// them.
		waitFor(() -> box.getListAdapter() != null && box.getListAdapter().getCount() == rows);
		return box;
	}

	/** Picks the context menu item and confirms the dialog it opens; returns the toast. */
	private static String forward(ListActivity box, int position, String title) {
		// Counting toasts first lets the wait notice a new toast even when its text equals an
		// earlier one, as when "操作成功" is shown twice in one test.
		int toasts = ShadowToast.shownToastCount();
		contextMenu(box, box.getListView(), position, title);
		// The dialog opened by the menu item; the request is only sent once its positive button is
		// clicked.
		AlertDialog confirm = ShadowAlertDialog.getLatestAlertDialog();
		confirm.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		waitFor(() -> ShadowToast.shownToastCount() > toasts);
		return ShadowToast.getTextOfLatestToast();
	}

	@Test
	public void feedbackIsForwardedToTheJokesOnce() {
		startAsAdmin();
		// Feedback is listed newest first, so this suggestion, posted second, is adapter row 0 and
		// the joke is row 1.
		boards.post("FeedbackTable", author, "一个用户讲的笑话", null);
		boards.post("FeedbackTable", author, "一条建议", null);
		PrivateMsg box = openBox(R.id.btn_myPrivateMsg, PrivateMsg.class, 2);
		assertEquals("一条建议", BoardsTest.text(box.getListAdapter(), 0, R.id.PrivateMsgItemContent));
		assertEquals("投稿人", BoardsTest.text(box.getListAdapter(), 0, R.id.PrivateMsgPoster));

		// List position 2 is adapter row 1, the joke, because position 0 comes before the adapter
		// rows.
		assertEquals("操作成功", forward(box, 2, "转发到笑话"));
		assertEquals("已转发", BoardsTest.text(box.getListAdapter(), 1, R.id.PrivatemsgAction));
		assertEquals("一个用户讲的笑话", boards.in(BoardsTest.JOKES).get(0).content);
		assertSame(author, boards.in(BoardsTest.JOKES).get(0).author);
		// A second forward of the same row gets a refusal toast instead, and the assertion below
		// shows the board still holds one post.
		assertEquals("此信息已转发", forward(box, 2, "转发到笑话"));
		assertEquals(1, boards.in(BoardsTest.JOKES).size());
	}

	@Test
	public void aLongPressOnTheFooterRowDoesNothing() {
		startAsAdmin();
		boards.post("PostboxTable", author, "投稿的笑话", null);
		boards.post("FeedbackTable", author, "一条建议", null);
		// Each box holds one row, so list position 2 is the row after it; contextMenu() fails if
		// "发消息" is missing, so the menu still offers it there.
		PostBox postBox = openBox(R.id.btn_postbox, PostBox.class, 1);
		contextMenu(postBox, postBox.getListView(), 2, "发消息");
		PrivateMsg box = openBox(R.id.btn_myPrivateMsg, PrivateMsg.class, 1);
		contextMenu(box, box.getListView(), 2, "发消息");
		// openBox() took the intents for Admin and PrivateMsg out of the queue, so any activity
		// the two menu picks started would still be waiting here.
		assertNull(shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity());
	}

	@Test
	public void contributionsAreForwardedToTheTextOrThePictureBoard() throws Exception {
		startAsAdmin();
		boards.post("PostboxTable", author, "投稿的笑话", null);
		// The picture post is the newer one, so it is adapter row 0 and the text joke is row 1.
		boards.post("PostboxTable", author, "投稿的图片", boards.picture(BoardsTest.image("png", 30, 20), "png", false, author));
		PostBox box = openBox(R.id.btn_postbox, PostBox.class, 2);
		assertEquals("投稿的图片", BoardsTest.text(box.getListAdapter(), 0, R.id.ItemContent));

		assertEquals("操作成功", forward(box, 2, "发表到纯文字笑话栏目"));
		assertEquals("投稿的笑话", boards.in(BoardsTest.JOKES).get(0).content);
		box.getListView().performItemClick(null, 1, 1);
		// peek leaves the intent in the queue, so the get below can still take it.
		waitFor(() -> shadowOf(RuntimeEnvironment.getApplication()).peekNextStartedActivity() != null);
		Intent view = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
		assertEquals(Intent.ACTION_VIEW, view.getAction());
		// List position 1 is adapter row 0, the picture, which goes to the picture board with its
		// pic.
		assertEquals("操作成功", forward(box, 1, "发表到搞笑图片栏目"));
		Boards.Post onBoard = boards.in("JokePic_BlockTable").get(0);
		assertEquals("投稿的图片", onBoard.content);
		assertNotNull(onBoard.pic);
		assertEquals("已发表", BoardsTest.text(box.getListAdapter(), 0, R.id.PostboxAction));
	}

	@Test
	public void touchMovesAPostToTheTopOfItsBoard() {
		startAsAdmin();
		boards.board(BoardsTest.SHARE, "自由分享", "随便聊聊");
		// Posted first, so the board lists it below the newer post, at list position 2.
		Boards.Post old = boards.post(BoardsTest.SHARE, author, "老帖子", null);
		boards.post(BoardsTest.SHARE, author, "新帖子", null);
		CommonBlock block = BoardsTest.board(CommonBlock.class, BoardsTest.SHARE);
		waitFor(() -> block.getListAdapter().getCount() == 2);
		contextMenu(block, block.getListView(), 2, "touch");
		waitForToast("置顶成功");
		// The backend now orders the touched post first; the click below reloads the list so the
		// app shows the same order.
		assertSame(old, boards.in(BoardsTest.SHARE).get(0));
		block.getListView().performItemClick(null, 0, 0);
		waitFor(() -> "老帖子".equals(BoardsTest.text(block.getListAdapter(), 0, R.id.ItemContent)));
	}
}
