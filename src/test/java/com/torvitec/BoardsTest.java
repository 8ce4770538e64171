/*
 * Tests browsing the boards against seeded backend data: the board list, a joke board, a plain
 * board, a picture grid and a single post with its pictures and comments. startWithBoards()
 * registers a user, creates three boards and an author account, and tests then seed posts and
 * comments straight into the backend objects. A board is opened either through MainList or through
 * board(), which builds the intent MainList would send. The helpers image(), text() and board()
 * and the table-name constants are also used by AdminBoxesTest and CommentsTest. New posts and
 * comments go through UniSend, and the test passes its result back to the opener by hand.
 */
package com.torvitec;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.preference.PreferenceManager;
import android.view.View;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.ListAdapter;
import android.widget.RadioGroup;
import android.widget.TextView;

import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.File;

import javax.imageio.ImageIO;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import standin.Account;
import standin.Boards;

/** The board list (MainList), the boards (JokeList, CommonBlock, PurePic), one post (ListItem) and its picture. */
public class BoardsTest extends AppTestCase {
	/**
	 * Table names shared with the other test classes.
	 */
	static final String JOKES = "joketable", SHARE = "FreeShare_BlockTable", PICS = "PurePic_BlockTable";
	private Boards boards;
	private Account author;

	/**
	 * Registration comes first, so the registered user is the backend's first account, which
	 * commonBlockListsPostsAndTakesANewOne relies on.
	 */
	private MyInfo startWithBoards() {
		MyInfo myInfo = register();
		boards = Boards.of(backend);
		boards.board(JOKES, "笑话大全", "每天更新");
		boards.board(SHARE, "自由分享", "随便聊聊");
		boards.board(PICS, "阳光美女", "美图");
		author = standin.Accounts.create(backend, "860000000000002");
		author.info.put("Nickname", "段子手小王");
		return myInfo;
	}

	static byte[] image(String format, int width, int height) throws Exception {
		BufferedImage img = new BufferedImage(width, height, BufferedImage.TYPE_INT_RGB);
		// Draws a red line from corner to corner on black; y = x * height / width stays below
		// height, e.g. width 30 and height 20 give y = 29 * 20 / 30 = 19 for the last column.
		for (int x = 0; x < width; x++) img.setRGB(x, x * height / width, 0xff0000);
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		// Writes the image in the named format, so the same helper yields png, jpg and gif bytes.
		ImageIO.write(img, format, out);
		return out.toByteArray();
	}

	/**
	 * Inflates a fresh row with no parent and reads one TextView in it; fails if the view with
	 * that id is not a TextView.
	 */
	static String text(ListAdapter a, int row, int id) {
		return ((TextView) a.getView(row, null, null).findViewById(id)).getText().toString();
	}

	/** Opens a board with the extras that MainList gives it. */
	static <T extends Activity> T board(Class<T> type, String table) {
		// TableName and BlockName both get the table name.
		Intent i = new Intent(RuntimeEnvironment.getApplication(), type).putExtra("TableName", table).putExtra("BlockName", table);
		return Robolectric.buildActivity(type, i).setup().get();
	}

	@Test
	public void homeTabListsTheBoardsAndOpensEachKind() {
		startWithBoards();
		boards.post(JOKES, author, "第一个笑话", null);
		CommentsTest.comment(boards.post(JOKES, author, "第二个笑话", null), author, "好笑");
		((RadioGroup) main.findViewById(R.id.main_radio)).getChildAt(0).performClick();
		MainList home = (MainList) main.getCurrentActivity();
		home.getListView().performItemClick(null, 0, 0);
		// Three boards were created, so the list is loaded once it has three rows.
		waitFor(() -> home.getListAdapter().getCount() == 3);
		ListAdapter rows = home.getListAdapter();
		assertEquals("笑话大全", text(rows, 0, R.id.BlockName));
		// The jokes row counts both jokes, one comment (only the second joke has one) and shows
		// the newer joke.
		assertEquals("2", text(rows, 0, R.id.total_counts));
		assertEquals("1", text(rows, 0, R.id.comments_text));
		assertEquals("第二个笑话", text(rows, 0, R.id.toast_text));
		assertEquals("自由分享", text(rows, 1, R.id.BlockName));

		String[] opens = {"JokeList", "CommonBlock", "PurePic"};
		// With this preference set, the picture board's row is expected to open PurePic, as the
		// third entry of opens asserts.
		PreferenceManager.getDefaultSharedPreferences(home).edit().putBoolean("purepic_block_view", true).commit();
		// List positions 1 to 3 are adapter rows 0 to 2, hence the row - 1 indexing.
		for (int row = 1; row <= 3; row++) {
			home.getListView().performItemClick(null, row, row);
			Intent started = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
			assertEquals("com.torvitec." + opens[row - 1], started.getComponent().getClassName());
			assertEquals(new String[] {JOKES, SHARE, PICS}[row - 1], started.getStringExtra("TableName"));
		}
	}

	@Test
	public void jokeListShowsTheNewestJokesAndOpensOne() {
		startWithBoards();
		boards.post(JOKES, author, "老笑话", null);
		// Posted last and given 7 votes up, so it is listed first and its up count reads 7.
		boards.post(JOKES, author, "新笑话", null).up = 7;
		JokeList jokes = board(JokeList.class, JOKES);
		waitFor(() -> jokes.getListAdapter().getCount() == 2);
		assertEquals("新笑话", text(jokes.getListAdapter(), 0, R.id.ItemContent));
		assertEquals("段子手小王", text(jokes.getListAdapter(), 0, R.id.author));
		assertEquals("7", text(jokes.getListAdapter(), 0, R.id.up_text));

		// List position 2 is adapter row 1, the older joke.
		jokes.getListView().performItemClick(null, 2, 2);
		ListItem item = started(ListItem.class);
		assertEquals("老笑话", ((TextView) item.findViewById(R.id.ItemDetailContent)).getText().toString());
	}

	@Test
	public void votesOnAJokeChangeItsCounts() {
		startWithBoards();
		Boards.Post joke = boards.post(JOKES, author, "好笑的笑话", null);
		joke.up = 3;
		JokeList jokes = board(JokeList.class, JOKES);
		waitFor(() -> jokes.getListAdapter().getCount() == 1);
		jokes.getListView().performItemClick(null, 1, 1);
		ListItem item = started(ListItem.class);
		item.findViewById(R.id.btn_up).performClick();
		// The buttons show the counts: up goes from 3 to 4 and down from 0 to 1, and the backend
		// post holds the same values.
		waitFor(() -> text(item, R.id.btn_up).equals("4"));
		item.findViewById(R.id.btn_down).performClick();
		waitFor(() -> text(item, R.id.btn_down).equals("1"));
		assertEquals(4, joke.up);
		assertEquals(1, joke.down);
	}

	@Test
	public void commonBlockListsPostsAndTakesANewOne() {
		startWithBoards();
		boards.post(SHARE, author, "分享一首歌", null);
		boards.post(SHARE, author, "分享一本书", null);
		CommonBlock block = board(CommonBlock.class, SHARE);
		waitFor(() -> block.getListAdapter().getCount() == 2);
		assertEquals("分享一本书", text(block.getListAdapter(), 0, R.id.ItemContent));

		block.findViewById(R.id.btn_newpost).performClick();
		Intent compose = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
		// The compose intent that btn_newpost started is built into a real UniSend.
		UniSend send = Robolectric.buildActivity(UniSend.class, compose).setup().get();
		((EditText) send.findViewById(R.id.unisend_content)).setText("我的第一个帖子");
		// The left title button sends the post; the wait ends when UniSend finishes.
		send.findViewById(R.id.title_bar_btn_left).performClick();
		waitFor(send::isFinishing);
		// The result is handed to the board by hand, since the two activities were built apart;
		// the board then reloads with three posts.
		shadowOf(block).receiveResult(compose, shadowOf(send).getResultCode(), shadowOf(send).getResultIntent());
		waitFor(() -> block.getListAdapter().getCount() == 3);
		assertEquals("我的第一个帖子", text(block.getListAdapter(), 0, R.id.ItemContent));
		// New posts are stored under the registered user, the backend's first account.
		assertSame(backend.accounts.get(0), boards.in(SHARE).get(0).author);
	}

	@Test
	public void commonBlockLoadsMoreWhenScrolledToTheBottom() {
		startWithBoards();
		// 21 posts are one more than the first page holds, so the first load shows 20.
		for (int i = 1; i <= 21; i++) boards.post(SHARE, author, "帖子" + i, null);
		CommonBlock block = board(CommonBlock.class, SHARE);
		waitFor(() -> block.getListAdapter().getCount() == 20);
		// Selecting the last list position scrolls to the bottom, which loads the one remaining
		// post.
		block.getListView().setSelection(block.getListView().getCount() - 1);
		waitFor(() -> block.getListAdapter().getCount() == 21);
	}

	@Test
	public void aLongPressOnTheFooterOfABoardDoesNothing() {
		startWithBoards();
		boards.post(SHARE, author, "分享一首歌", null);
		CommonBlock block = board(CommonBlock.class, SHARE);
		waitFor(() -> block.getListAdapter().getCount() == 1);
		int toasts = ShadowToast.shownToastCount();
		// The last list position is the footer; the menu still offers "复制" there, but picking it
		// shows no toast.
		contextMenu(block, block.getListView(), block.getListView().getCount() - 1, "复制");
		assertEquals(toasts, ShadowToast.shownToastCount());
	}

	@Test
	public void purePicShowsTheBoardsPicturesAndOpensOne() throws Exception {
		startWithBoards();
		boards.post(PICS, author, "海边", boards.picture(image("png", 40, 30), "png", true, author));
		boards.post(PICS, author, "山上", boards.picture(image("jpg", 30, 40), "jpg", true, author));
		PurePic grid = board(PurePic.class, PICS);
		GridView pics = grid.findViewById(R.id.picgridview);
		waitFor(() -> pics.getAdapter() != null && pics.getAdapter().getCount() == 2);
		ImageView first = (ImageView) pics.getAdapter().getView(0, null, pics);
		// The first cell's picture loads in the background, so its drawable is waited for; the
		// backend log shows the picture info was requested.
		waitFor(() -> first.getDrawable() != null);
		assertTrue(backend.log.contains("getpicinfo.asp"));

		// The grid lists newest first, so position 1 is the older post, 海边.
		pics.performItemClick(null, 1, 1);
		ListItem item = started(ListItem.class);
		assertEquals("海边", ((TextView) item.findViewById(R.id.ItemDetailContent)).getText().toString());
	}

	@Test
	public void postShowsTextPictureAndGifAndItsCommentsAndTakesOne() throws Exception {
		startWithBoards();
		// Three posts, newest last: gif, photo, then text only; the board lists them in reverse.
		boards.post(SHARE, author, "会动的图", boards.picture(image("gif", 20, 10), "gif", false, author));
		Boards.Pic photo = boards.picture(image("png", 60, 40), "png", false, author);
		boards.post(SHARE, author, "一张照片", photo);
		Boards.Post text = boards.post(SHARE, author, "只有文字", null);
		CommentsTest.comment(text, author, "沙发");
		CommentsTest.comment(text, author, "板凳");
		CommonBlock block = board(CommonBlock.class, SHARE);
		waitFor(() -> block.getListAdapter().getCount() == 3);
		// List position 1 is adapter row 0, the text-only post with two comments.
		block.getListView().performItemClick(null, 1, 1);
		ListItem item = started(ListItem.class);
		waitFor(() -> item.getListAdapter() != null && item.getListAdapter().getCount() == 2);
		// Comments are listed newest first, so the second comment is row 0.
		assertEquals("板凳", text(item.getListAdapter(), 0, R.id.ItemContent));
		assertEquals("只有文字", ((TextView) item.findViewById(R.id.ItemDetailContent)).getText().toString());

		// Next moves to the older post, the photo, whose picture is then saved as p<id>.png in the
		// picture folder.
		item.findViewById(R.id.btn_item_next).performClick();
		ImageView picture = item.findViewById(R.id.MiniPic);
		waitFor(() -> picture.getVisibility() == View.VISIBLE);
		assertEquals("一张照片", ((TextView) item.findViewById(R.id.ItemDetailContent)).getText().toString());
		File cached = new File(FileManager.getPicDir(), "p" + photo.id + ".png");
		waitFor(cached::exists);
		picture.performClick();
		FullScreenView full = started(FullScreenView.class);
		assertNotNull(((ImageView) full.findViewById(R.id.id_imageview)).getDrawable());

		// One more next reaches the gif post, which shows the gif view; the next after that has no
		// older post and shows a toast.
		item.findViewById(R.id.btn_item_next).performClick();
		waitFor(() -> item.findViewById(R.id.gifView).getVisibility() == View.VISIBLE);
		item.findViewById(R.id.btn_item_next).performClick();
		assertEquals("已是本地缓存的最后一条笑话", ShadowToast.getTextOfLatestToast());

		// Two steps back return to the text-only post, which the share and favorite buttons then
		// act on.
		item.findViewById(R.id.btn_item_prev).performClick();
		item.findViewById(R.id.btn_item_prev).performClick();
		item.findViewById(R.id.btn_item_share).performClick();
		Intent share = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
		// The share intent wraps another intent whose text begins with the post's content.
		assertTrue(((Intent) share.getParcelableExtra(Intent.EXTRA_INTENT)).getStringExtra(Intent.EXTRA_TEXT).startsWith("只有文字"));
		item.findViewById(R.id.btn_item_favorite).performClick();
		waitFor(() -> DbAdapter.IsFavorited(SHARE, String.valueOf(text.id)));

		item.findViewById(R.id.btn_comment).performClick();
		Intent compose = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
		UniSend send = Robolectric.buildActivity(UniSend.class, compose).setup().get();
		((EditText) send.findViewById(R.id.unisend_content)).setText("地板");
		send.findViewById(R.id.title_bar_btn_left).performClick();
		waitFor(send::isFinishing);
		// The backend stores the new comment as the post's third.
		assertEquals("地板", text.comments.get(2).content);
		shadowOf(item).receiveResult(compose, shadowOf(send).getResultCode(), shadowOf(send).getResultIntent());
		// The result alone does not reload the comments; onResume() does, and the new comment then
		// shows first.
		item.onResume();
		waitFor(() -> item.getListAdapter().getCount() == 3);
		assertEquals("地板", text(item.getListAdapter(), 0, R.id.ItemContent));
	}
}
