/*
 * Tests the own-profile path. MyInfo opens EditMyinfo, which lists eight rows with a fill rate,
 * and its edit button opens EditPersonalInfo, which walks the fields one step at a time. The save
 * writes to the backend account and to the local account table. A second test favourites a joke,
 * clears the local favourites table, and checks that the all-time favourites view restores it from
 * the server.
 */
package com.torvitec;

import static org.junit.Assert.*;

import android.database.Cursor;
import android.view.View;
import android.widget.EditText;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import standin.Account;
import standin.Boards;

/** The own profile: EditMyinfo and EditPersonalInfo (another user's profile is in MessagesTest), and the favourites (profile). */
public class ProfileTest extends AppTestCase {
	private static String value(ListAdapter a, int row) {
		// Builds the row view through the adapter and reads its value text, so no laid-out list
		// rows are needed.
		return ((TextView) a.getView(row, null, null).findViewById(R.id.text_myinfo_value)).getText().toString();
	}

	@Test
	public void ownProfileShowsItsFillRateAndIsEditedStepByStep() {
		MyInfo myInfo = register();
		Account me = backend.accounts.get(0);
		// These fields are set after register and before EditMyinfo opens, so the screen's fetch
		// returns them.
		me.info.put("Nickname", "老朋友们");
		me.info.put("Sex", "男");
		me.info.put("City", "北京");
		me.info.put("FillCount", "6");
		myInfo.findViewById(R.id.btn_editmyinfo).performClick();
		EditMyinfo list = started(EditMyinfo.class);
		waitFor(() -> list.getListAdapter() != null && list.getListAdapter().getCount() == 8);
		// With FillCount 6 the screen shows 50; row 0 is the nickname and row 3 the city.
		assertEquals("50", ((TextView) list.findViewById(R.id.tv_FillRate)).getText().toString());
		assertEquals("老朋友们", value(list.getListAdapter(), 0));
		assertEquals("北京", value(list.getListAdapter(), 3));

		list.findViewById(R.id.btn_editmyinfo).performClick();
		EditPersonalInfo edit = started(EditPersonalInfo.class);
		EditText text = edit.findViewById(R.id.edittext);
		// The title counts the steps: 1/8 is the first of eight.
		assertEquals("1/8", ((TextView) edit.findViewById(R.id.Title_text)).getText().toString());
		assertEquals("老朋友们", text.getText().toString());
		// Seven entries cover steps 1 to 7. null marks the step that is a choice list, where
		// option 1 is picked instead of typing; it is saved as 女.
		String[] typed = {"小明同学", null, "喜欢看笑话的人们", "上海", "pay@example.com", "13800000000", "12345"};
		for (String t : typed) {
			if (t == null) {
				ListView options = edit.getListView();
				options.performItemClick(options.getAdapter().getView(1, null, options), 1, 1);
			} else {
				text.setText(t);
			}
			edit.findViewById(R.id.btn_next).performClick();
		}
		// After seven Next clicks the eighth step shows the save button; the text typed there is
		// saved as AccountPwd.
		assertEquals(View.VISIBLE, edit.findViewById(R.id.btn_savemyinfo).getVisibility());
		text.setText("123456");
		edit.findViewById(R.id.btn_savemyinfo).performClick();
		waitFor(edit::isFinishing);
		assertEquals("个人信息保存成功", ShadowToast.getTextOfLatestToast());
		assertEquals("小明同学", me.info.get("Nickname"));
		assertEquals("女", me.info.get("Sex"));
		assertEquals("13800000000", me.info.get("Phone"));
		assertEquals("123456", me.info.get("AccountPwd"));
		assertEquals("7", me.info.get("FillCount"));
		Cursor account = DbAdapter.FetchAccount();
		account.moveToFirst();
		// The local account row is updated as well, in its NickName column.
		assertEquals("小明同学", account.getString(account.getColumnIndexOrThrow("NickName")));
	}

	@Test
	public void aFavouriteIsKeptByTheServerAndComesBackOnAFreshPhone() {
		register();
		Account me = backend.accounts.get(0);
		Boards boards = Boards.of(backend);
		boards.board(BoardsTest.JOKES, "笑话大全", "每天更新");
		// old is posted before the newer joke, so the list shows it at position 2, which the click
		// below opens.
		Boards.Post old = boards.post(BoardsTest.JOKES, me, "旧笑话", null);
		boards.post(BoardsTest.JOKES, me, "新笑话", null);
		JokeList jokes = BoardsTest.board(JokeList.class, BoardsTest.JOKES);
		waitFor(() -> jokes.getListAdapter().getCount() == 2);
		jokes.getListView().performItemClick(null, 2, 2);
		started(ListItem.class).findViewById(R.id.btn_item_favorite).performClick();
		// The server records the favourite in the post's fans.
		waitFor(() -> old.fans.contains(me));

		DbAdapter.DeleteFavoriteTable(); // a fresh phone database holds no favourites
		// The top-favourites dialog's all-time choice reloads from the server, which puts the old
		// joke at row 0 and marks it favourited locally again.
		jokes.findViewById(R.id.btn_topfavorite).performClick();
		ShadowDialog.getLatestDialog().findViewById(R.id.btn_alltime).performClick();
		waitFor(() -> BoardsTest.text(jokes.getListAdapter(), 0, R.id.ItemContent).equals("旧笑话"));
		assertTrue(DbAdapter.IsFavorited(BoardsTest.JOKES, String.valueOf(old.id)));
	}
}
