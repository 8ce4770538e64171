/*
 * Tests the comment screens, the user's own posts, and paging and deleting in the comment list.
 * comment() adds a comment straight to a backend post, and boards() creates two boards and an
 * author account, so it must run after registration. viewComments() opens the comments of the
 * share board's only post through the board's context menu. Each test checks rows in the app and
 * then the backend's comment list, which holds comments in the order comment() added them.
 */
package com.torvitec;

import static org.junit.Assert.*;

import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import org.junit.Test;
import org.robolectric.shadows.ShadowToast;

import standin.Account;
import standin.Boards;

/** Comments (ViewComment, UserPrivateComments), my new posts, and the paging and deleting rules under them. */
public class CommentsTest extends AppTestCase {
	static final String SHARE = BoardsTest.SHARE;
	private Boards boards;
	private Account author;

	/**
	 * Called after register() or registerAdmin(), so the author is the second account and the
	 * signed-in user stays at index 0.
	 */
	private void boards() {
		boards = Boards.of(backend);
		boards.board(SHARE, "自由分享", "随便聊聊");
		boards.board(BoardsTest.JOKES, "笑话大全", "每天更新");
		author = standin.Accounts.create(backend, "860000000000002");
	}

	/**
	 * floor is the comment's place on the post and seq is floor * 100 + post id; e.g. the second
	 * comment on post 3 gets floor 2 and seq 203.
	 */
	static Boards.Comment comment(Boards.Post p, Account user, String content) {
		Boards.Comment c = new Boards.Comment();
		c.floor = p.comments.size() + 1;
		c.seq = c.floor * 100 + p.id;
		c.user = user;
		c.content = content;
		p.comments.add(c);
		return c;
	}

	/** Opens the comments of the newest post of the share board through its context menu. */
	private ViewComment viewComments(int rows) {
		CommonBlock block = BoardsTest.board(CommonBlock.class, SHARE);
		waitFor(() -> block.getListAdapter().getCount() == 1);
		// The board holds one post, so list position 1 is that post.
		contextMenu(block, block.getListView(), 1, "查看评论");
		ViewComment view = started(ViewComment.class);
		waitFor(() -> view.getListAdapter() != null && view.getListAdapter().getCount() == rows);
		return view;
	}

	@Test
	public void commentsAreReadRepliedToAndDeletedByAnAdmin() {
		registerAdmin();
		boards();
		Boards.Post post = boards.post(SHARE, author, "今天天气不错", null);
		comment(post, author, "是啊");
		comment(post, author, "出去玩");
		ViewComment view = viewComments(2);
		assertEquals("出去玩", BoardsTest.text(view.getListAdapter(), 0, R.id.ItemContent));
		// Newest first, so the row shows the second comment and floor 2.
		assertEquals("2", BoardsTest.text(view.getListAdapter(), 0, R.id.floor_text));

		// List position 2 is adapter row 1, the author's first comment, so the reply goes to the
		// author.
		contextMenu(view, view.getListView(), 2, "发消息");
		UniSend reply = started(UniSend.class);
		assertEquals(author.name, reply.getIntent().getStringExtra("username"));
		assertEquals("给 " + author.name + " 发送消息", ((TextView) reply.findViewById(R.id.Title_text)).getText().toString());
		// Deletes the same row, the first comment; only the second stays on the backend.
		contextMenu(view, view.getListView(), 2, "删除");
		waitFor(() -> "删除评论成功".equals(ShadowToast.getTextOfLatestToast()));
		assertEquals("出去玩", post.comments.get(0).content);
		assertEquals(1, post.comments.size());
	}

	@Test
	public void myCommentsListNewestFirstAndOpenTheirPost() {
		MyInfo myInfo = register();
		boards();
		Account me = backend.accounts.get(0);
		comment(boards.post(SHARE, author, "第一篇", null), me, "我先评");
		comment(boards.post(BoardsTest.JOKES, author, "第二篇", null), me, "我再评");
		myInfo.findViewById(R.id.btn_my_comments).performClick();
		UserPrivateComments mine = started(UserPrivateComments.class);
		waitFor(() -> mine.getListAdapter() != null && mine.getListAdapter().getCount() == 2);
		// Newest first across boards; each row also shows the start of the post it was made on.
		assertEquals("我再评", BoardsTest.text(mine.getListAdapter(), 0, R.id.ItemContent));
		assertTrue(BoardsTest.text(mine.getListAdapter(), 1, R.id.SrcContent).startsWith("第一篇"));

		// List position 2 is adapter row 1, the comment on 第一篇, and clicking it opens that post.
		mine.getListView().performItemClick(null, 2, 2);
		ListItem item = started(ListItem.class);
		assertEquals("第一篇", ((TextView) item.findViewById(R.id.ItemDetailContent)).getText().toString());
	}

	@Test
	public void myCommentIsDeletedFromMyComments() {
		MyInfo myInfo = register();
		boards();
		Boards.Post post = boards.post(SHARE, author, "今天天气不错", null);
		comment(post, author, "是啊");
		comment(post, backend.accounts.get(0), "我说错了");
		myInfo.findViewById(R.id.btn_my_comments).performClick();
		UserPrivateComments mine = started(UserPrivateComments.class);
		// Only the user's own comment is listed, not the author's.
		waitFor(() -> mine.getListAdapter() != null && mine.getListAdapter().getCount() == 1);
		contextMenu(mine, mine.getListView(), 1, "删除");
		waitForToast("删除评论成功");
		assertEquals(1, post.comments.size());
		assertEquals("是啊", post.comments.get(0).content);
	}

	@Test
	public void myNewPostsListThePostsOfEveryBoardAndOpenOne() {
		MyInfo myInfo = register();
		boards();
		Account me = backend.accounts.get(0);
		boards.post(SHARE, me, "我分享的", null);
		boards.post(BoardsTest.JOKES, me, "我讲的笑话", null);
		boards.post(SHARE, author, "别人的", null);
		myInfo.findViewById(R.id.btn_my_newpost).performClick();
		CommonList posts = started(CommonList.class);
		// Only the user's two posts are listed, newest first, from both boards.
		waitFor(() -> posts.getListAdapter() != null && posts.getListAdapter().getCount() == 2);
		ListAdapter rows = posts.getListAdapter();
		assertEquals("我讲的笑话", BoardsTest.text(rows, 0, R.id.ItemContent));

		posts.getListView().performItemClick(null, 2, 2);
		ListItem item = started(ListItem.class);
		assertEquals("我分享的", ((TextView) item.findViewById(R.id.ItemDetailContent)).getText().toString());
	}

	@Test
	public void pagingStopsAfterTheLastCommentAndAGoneCommentIsNotDeleted() {
		registerAdmin();
		boards();
		Boards.Post post = boards.post(SHARE, author, "热帖", null);
		for (int i = 1; i <= 21; i++) comment(post, author, "第" + i + "楼");
		// 21 comments are one more than a page, so the first load shows 20.
		ViewComment view = viewComments(20);
		ListView list = view.getListView();
		// The last list position asks for the next page, which adds the one remaining comment.
		list.performItemClick(null, list.getCount() - 1, 0);
		waitFor(() -> view.getListAdapter().getCount() == 21);
		int shown = ShadowToast.shownToastCount();
		// Asking again past the last comment shows a toast and adds no row.
		list.performItemClick(null, list.getCount() - 1, 0);
		waitFor(() -> ShadowToast.shownToastCount() > shown);
		assertEquals(21, view.getListAdapter().getCount());
		// Adapter row 20 is the oldest comment, floor 1.
		assertEquals("第1楼", BoardsTest.text(view.getListAdapter(), 20, R.id.ItemContent));

		// The backend list is oldest first, so index 20 is the newest comment, the one at list
		// position 1.
		post.comments.remove(20);
		int toasts = ShadowToast.shownToastCount();
		contextMenu(view, list, 1, "删除");
		waitFor(() -> ShadowToast.shownToastCount() > toasts);
		assertNotEquals("删除评论成功", ShadowToast.getTextOfLatestToast());
		// The delete request still reaches the backend, but with the comment gone the app shows a
		// toast other than success and the backend keeps 20 comments.
		assertTrue(backend.log.contains("deletecomment.asp"));
		assertEquals(20, post.comments.size());
	}
}
