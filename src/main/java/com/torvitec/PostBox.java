/*
 * Shows a list of submitted posts kept in a local database table, lets the user refresh or extend
 * it from a server, and in the "public" box lets an entry be forwarded to one of three server
 * tables. onCreate adds a header (refresh) and a footer (get more) row around the list, opens
 * DbAdapter and binds its cursor through fillData, so list positions sit one above cursor rows.
 * Refresh and get-more run Do_GetData on a background task, which posts to a server script and
 * hands the reply to SaveXMLtoDatabase; fillData then reloads the list on the UI thread.
 * Context-menu items check the picture size and the picture record's PicDelReason before asking
 * for confirmation, then PostJoke calls PostANewPost in the background and marks the mail on
 * success. The scroll position is kept in mCurPostion and carried through mDbHelper.mCurPos and
 * the saved-instance bundle across lifecycle calls.
 */
package com.torvitec;

import android.app.AlertDialog;
import android.app.ListActivity;
import android.content.ContentValues;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.text.ClipboardManager;
import android.util.Log;
import android.view.ContextMenu;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.Window;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import java.io.File;
import java.io.IOException;
import java.io.StringReader;
import java.util.ArrayList;
import java.util.List;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;
import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;
import org.xmlpull.v1.XmlPullParserFactory;

//投稿箱
public class PostBox extends ListActivity {
	/**
	 * Request codes read in onActivityResult: ACTIVITY_CREATE reloads the list,
	 * ACTIVITY_SHOWITEMDETAIL is accepted with no action.
	 */
	private static final int ACTIVITY_CREATE = 0;
	private static final int ACTIVITY_SHOWITEMDETAIL = 1;
	/**
	 * Opened in onCreate. mNotesCursor is reassigned by fillData, onContextItemSelected and
	 * onListItemClick, each of which queries all postbox mails again.
	 */
	private DbAdapter mDbHelper;
	private Cursor mNotesCursor;
	/**
	 * Static, set in onCreate and used by the async callbacks and lifecycle methods to move the
	 * selection.
	 */
	private static ListView mListView = null;
	private final static String CURPOSTION = "CurPostion";

	/**
	 * Context menu ids. Copy is offered for every row; the sending and the three forwarding items
	 * are added only when posttype is "public".
	 */
	private static final int POSTJOKE_ID = Menu.FIRST + 1; // 转发到笑话栏目
	private static final int POST_FUNNYPIC_ID = Menu.FIRST + 4; // 转发到搞笑图片栏目
	private static final int POST_PUREPIC_ID = Menu.FIRST + 5; // 转发到阳光美女栏目
	private static final int COPY_CONTEXTMENU_ID = Menu.FIRST + 2; // 复制当前信息

	private static final int POST_SMS_ID = Menu.FIRST + 3; // 给他人发送消息
	/**
	 * Passed to Do_GetData and SaveXMLtoDatabase: REPLACE_MODE sends Action=Refresh and clears the
	 * local table before inserting, APPEND_MODE sends Action=Getmore and adds to it.
	 */
	private static final int REPLACE_MODE = 0;
	private static final int APPEND_MODE = 1;
	/**
	 * Consumed in onMenuItemSelected with no further action.
	 */
	private static final int EXIT_ID = Menu.FIRST + 0;

	/**
	 * Total list items including header and footer, written by onScroll; onListItemClick compares
	 * it with position + 1 to detect the footer.
	 */
	private static int mtotalItemCount = 0;

	/**
	 * Labels and progress bars of the header and footer rows, switched by the refresh and get-more
	 * tasks.
	 */
	private TextView tvRefresh = null;
	private TextView tvGetmore = null;
	private ProgressBar pBar1;
	private ProgressBar pBar2;

	/**
	 * Table name sent to getinfo.asp in public mode.
	 */
	private String mstrTableName = "PostboxTable";
	/**
	 * Starts at "1" and is replaced by fillData with the local row count, which is then sent as
	 * CountViewed or LastInfoID; with 20 stored rows the next request sends "20".
	 */
	private String mstrLastInfoID = "1";
	/**
	 * Filled from the posttype extra; "public" (any case) enables the forwarding menu items and
	 * the admin-only getinfo.asp request, any other value uses getprivatepost.asp.
	 */
	private String mstrPostType = "";

	/**
	 * First visible position reported by onScroll; saved in onPause and in the instance bundle.
	 */
	private int mCurPostion = 0;

	/** Called when the activity is first created. */
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Window features must be requested before setContentView, or Android throws.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		requestWindowFeature(Window.FEATURE_PROGRESS);
		setProgressBarVisibility(true);

		// Any exception during setup is logged and the activity stays open.
		try {
			setContentView(R.layout.privatemsg);

			Bundle extras = getIntent().getExtras();
			if (extras != null) {
				mstrPostType = extras.getString("posttype"); // public or
				// private
			}

			// backto 上一页
			Button ButtonBack = (Button) findViewById(R.id.btn_back);
			// Returns RESULT_OK with an intent carrying an empty bundle, then closes the activity.
			ButtonBack.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View view) {
					Bundle bundle = new Bundle();
					Intent mIntent = new Intent();

					mIntent.putExtras(bundle);
					PostBox.this.setResult(RESULT_OK, mIntent);
					PostBox.this.finish();
				}
			});

			View headerView = ((LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE))
					.inflate(R.layout.headview, null, false);

			View footerView = ((LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE))
					.inflate(R.layout.footerview, null, false);

			// Header and footer are added before setListAdapter, as ListView on older platform
			// versions requires; the header then holds position 0 and the footer the last
			// position.
			mListView = getListView();
			mListView.addFooterView(footerView);
			mListView.addHeaderView(headerView);
			setListAdapter(getListAdapter());

			getListView().setOnScrollListener(new AbsListView.OnScrollListener() {
				// 计算item总数,以便判断是否显示“获取更多”
				@Override
				public void onScroll(AbsListView view, int firstVisibleItem,
						int visibleItemCount, int totalItemCount) {
					mtotalItemCount = totalItemCount;
					mCurPostion = firstVisibleItem;
				}

				@Override
				public void onScrollStateChanged(AbsListView view,
						int scrollState) {
				}

			});

			// 设置当前在哪个栏目
			TextView TitleText1 = (TextView) findViewById(R.id.Title_text);
			TitleText1.setText("投稿箱");

			// The helper must be open before fillData queries it.
			mDbHelper = new DbAdapter(this);
			mDbHelper.open();
			fillData();

			// A long press on a row opens the menu built in onCreateContextMenu.
			registerForContextMenu(getListView());

			tvRefresh = (TextView) findViewById(R.id.txt_refresh);
			tvGetmore = (TextView) findViewById(R.id.txt_getmore);
			pBar1 = (ProgressBar) findViewById(R.id.processbar_refresh);
			pBar2 = (ProgressBar) findViewById(R.id.processbar_getmore);
			// Both bars stay hidden until a refresh or get-more task starts.
			pBar1.setVisibility(View.GONE);
			pBar2.setVisibility(View.GONE);
			pBar1.setIndeterminate(false);
			pBar2.setIndeterminate(false);

		} catch (Exception e) {
			Log.e(R.string.app_name + "privatemsg", e.toString());
		}

	}

	/**
	 * Queries every postbox mail, keeps the row count for the next server request, and binds six
	 * columns to the views of postbox_item through CommonListAdapter; a null cursor leaves the
	 * current adapter in place. startManagingCursor ties the cursor to the activity lifecycle.
	 */
	private void fillData() {
		// Get all of the notes from the database and create the item list
		mNotesCursor = mDbHelper.FetchAllPostBoxMails();
		if (mNotesCursor != null) {
			mstrLastInfoID = String.valueOf(mNotesCursor.getCount());

			startManagingCursor(mNotesCursor);
			// Create an array to specify the fields we want to display in the
			// list
			String[] from = new String[] { "NickName",
					"DatePosted", "Timestamp",
					"PostPicsSize", "Content",
					"action" };

			// and an array of the views we want to bind those fields to
			try {
				CommonListAdapter listAdapter = new CommonListAdapter(this,
						R.layout.postbox_item, mNotesCursor, from, new int[] {
								R.id.author, R.id.postdate, R.id.postTime,
								R.id.MiniPic, R.id.ItemContent,
								R.id.PostboxAction });
				setListAdapter(listAdapter);
			} catch (Exception e) {
				Log.e(R.string.app_name + "postbox", e.toString());
			}
		}
	}

	// 弹出菜单
	public void onCreateContextMenu(ContextMenu menu, View v,
			ContextMenu.ContextMenuInfo menuInfo) {
		super.onCreateContextMenu(menu, v, menuInfo);

		menu.setHeaderTitle("功能菜单");
		menu.add(0, COPY_CONTEXTMENU_ID, 0, R.string.menu_copy).setIcon(
				R.drawable.icon_copy);

		// The comparison ignores case, so "Public" also enables these items.
		if (mstrPostType.equalsIgnoreCase("public")) {// 公共栏目中的投稿
			menu.add(0, POST_SMS_ID, 0, R.string.menu_post_sms);
			menu.add(0, POST_PUREPIC_ID, 0, "发表到阳光美女栏目");
			menu.add(0, POSTJOKE_ID, 0, "发表到纯文字笑话栏目");
			menu.add(0, POST_FUNNYPIC_ID, 0, "发表到搞笑图片栏目");
		}
	}

	/**
	 * Forwards one mail to strTableName unless the database already marks it as sent. The info id
	 * is read on the UI thread; the network call runs in doInBackground, and onPostExecute marks
	 * the mail, reloads the list and moves the selection one row up. Always returns true.
	 */
	private boolean PostJoke(AdapterView.AdapterContextMenuInfo info, String strTableName) {
		if (mDbHelper.PostBoxMailIsSended(info.id)) {
			Toast.makeText(getApplicationContext(), "此信息已转发", Toast.LENGTH_SHORT)
					.show();
		} else {
			final String strInfoid = mDbHelper.FetchPostBoxInfoID(info.id);
			new AsyncTask<Void, Void, Integer>() {
				@Override
				protected Integer doInBackground(Void... voids) {
					// A null info id skips the request and ends in the failure toast.
					if (strInfoid == null)
						return -1;
					return PostANewPost(strInfoid, strTableName);
				}

				@Override
				protected void onPostExecute(Integer result) {
					// 0 comes only from PostANewPost when the server replied "ok".
					if (result == 0) {
						mDbHelper.UpdateAPostBoxMail(info.id);
						Toast.makeText(getApplicationContext(), "操作成功",
								Toast.LENGTH_SHORT).show();
						fillData();
						if (info.position >= 1)
							mListView.setSelection(info.position - 1);
					} else
						Toast.makeText(getApplicationContext(), "操作失败",
								Toast.LENGTH_SHORT).show();
				}
			}.execute();

		}
		return true;
	}

	// onCreateContextMenu中打开的菜单项的选中处理
	@Override
	public boolean onContextItemSelected(MenuItem item) {
		// Handles the context menu: reads size, content and first picture id of the chosen row,
		// looks up that picture's PicDelReason, then dispatches on the item id. Forwarding items
		// only open a confirmation dialog and return true at once; the forward itself happens in
		// PostJoke when the user confirms.
		boolean bRet = super.onContextItemSelected(item);
		final AdapterView.AdapterContextMenuInfo info = (AdapterView.AdapterContextMenuInfo) item.getMenuInfo();
		// Position 0 is the header row, which has no mail behind it.
		if (info.position == 0)
			return true;

		mNotesCursor = mDbHelper.FetchAllPostBoxMails();
		if (mNotesCursor == null)
			return true;

		// Shifts past the header: list position 3 maps to cursor row 2.
		if (!mNotesCursor.moveToPosition(info.position - 1))
			return true;

		String strPicFileSize = mNotesCursor.getString(mNotesCursor
				.getColumnIndexOrThrow("PostPicsSize"));
		String strContent = mNotesCursor.getString(mNotesCursor
				.getColumnIndexOrThrow("Content"));
		String strPicPID1 = mNotesCursor.getString(mNotesCursor
				.getColumnIndexOrThrow("PostPicID1"));

		Cursor CurCursor = null;
		String strPurePICFlag = null;
		// PicDelReason serves as a flag: null when there is no first picture id or no stored
		// record, otherwise tested for "purepic" to choose between the two picture tables.
		if (!strPicPID1.equalsIgnoreCase("")) {
			CurCursor = DbAdapter.FetchPicByID(strPicPID1);
			if (CurCursor != null && CurCursor.getCount() != 0)
				strPurePICFlag = CurCursor.getString(CurCursor
						.getColumnIndexOrThrow("PicDelReason"));
		}

		switch (item.getItemId()) {
		case COPY_CONTEXTMENU_ID:

			ClipboardManager clipboardManager = (ClipboardManager) getSystemService(CLIPBOARD_SERVICE);
			clipboardManager.setText(strContent);

			Toast.makeText(getApplicationContext(),
					getString(R.string.str_copy_already), Toast.LENGTH_SHORT)
					.show();
			bRet = true;
			break;
		case POSTJOKE_ID:
			// A PostPicsSize other than "0" means the post has pictures, so it may not go to the
			// text-only table.
			if (!strPicFileSize.equalsIgnoreCase("0")) {// 有图片
				Toast.makeText(getApplicationContext(), "有图片，不能发表到纯文字笑话栏目",
						Toast.LENGTH_SHORT).show();
				bRet = true;
				break;
			}

			// The forward runs only from the positive button; cancelling does nothing.
			AlertDialog.Builder builder = new AlertDialog.Builder(this);
			final String POST_JOKE_TABLE = "JokeTable";
			builder.setMessage("确定要转发到笑话？")
					.setPositiveButton("确定",
							new DialogInterface.OnClickListener() {

								public void onClick(DialogInterface dialog,
										int whichButton) {
									PostJoke(info, POST_JOKE_TABLE);
								}

							})
					.setNegativeButton("取消",
							new DialogInterface.OnClickListener() {

								public void onClick(DialogInterface dialog,
										int which) {

								}
							});

			AlertDialog alert = builder.create();

			alert.show();

			bRet = true;
			break;
		case POST_FUNNYPIC_ID:
			// A forward to the funny-picture table needs pictures and a picture record, and the
			// record must not contain "purepic".
			if (strPicFileSize.equalsIgnoreCase("0") || strPurePICFlag == null) {
				Toast.makeText(getApplicationContext(),
						"没有图片，只能发表到纯文字笑话栏目", Toast.LENGTH_SHORT).show();
				bRet = true;
				break;
			}
			if (strPurePICFlag.contains("purepic")) {// 阳光美女图片
				Toast.makeText(getApplicationContext(),
						"为阳光美女图片，只能发表到阳光美女栏目", Toast.LENGTH_SHORT).show();
				bRet = true;
				break;
			}

			AlertDialog.Builder builder1 = new AlertDialog.Builder(this);
			final String POST_JOKEPIC_BLOCK_TABLE = "JokePic_BlockTable";

			builder1.setMessage("确定要转发到搞笑图片栏目？")
					.setPositiveButton("确定",
							new DialogInterface.OnClickListener() {

								public void onClick(DialogInterface dialog,
										int whichButton) {
									PostJoke(info, POST_JOKEPIC_BLOCK_TABLE);
								}

							})
					.setNegativeButton("取消",
							new DialogInterface.OnClickListener() {

								public void onClick(DialogInterface dialog,
										int which) {

								}
							});

			AlertDialog alert1 = builder1.create();

			alert1.show();

			bRet = true;
			break;
		case POST_PUREPIC_ID:
			if (strPicFileSize.equalsIgnoreCase("0") || strPurePICFlag == null) {
				Toast.makeText(getApplicationContext(),
						"没有图片，只能发表到纯文字笑话栏目", Toast.LENGTH_SHORT).show();
				bRet = true;
				break;
			}
			// The reverse check: only records whose PicDelReason contains "purepic" may go to this
			// table.
			if (!strPurePICFlag.contains("purepic")) {// //阳光美女图片
				Toast.makeText(getApplicationContext(),
						"不是阳光美女图片，只能发表到搞笑图片栏目", Toast.LENGTH_SHORT).show();
				bRet = true;
				break;
			}

			AlertDialog.Builder builder2 = new AlertDialog.Builder(this);
			final String POST_Pure_PIC_BLOCK_TABLE = "PurePic_BlockTable";

			builder2.setMessage("确定要转发到阳光美女栏目？")
					.setPositiveButton("确定",
							new DialogInterface.OnClickListener() {
								public void onClick(DialogInterface dialog,
										int whichButton) {
									PostJoke(info, POST_Pure_PIC_BLOCK_TABLE);
								}
							})
					.setNegativeButton("取消",
							new DialogInterface.OnClickListener() {
								public void onClick(DialogInterface dialog,
										int which) {
								}
							});

			AlertDialog alert2 = builder2.create();

			alert2.show();

			bRet = true;
			break;
		case POST_SMS_ID:
			// An empty current user name counts as not logged in.
			if (Misc.getUserName().equalsIgnoreCase("")) {
				Toast.makeText(getApplicationContext(), "您需要登录才能给其他用户发送消息",
						Toast.LENGTH_SHORT).show();
				break;
			}

			// The row's Author is the recipient and is compared, ignoring case, with the current
			// user.
			String strTargetUser = mNotesCursor.getString(mNotesCursor
					.getColumnIndexOrThrow("Author"));

			if (strTargetUser.equalsIgnoreCase(Misc.getUserName())) {
				Toast.makeText(getApplicationContext(), "不能给自己发送消息",
						Toast.LENGTH_SHORT).show();
				break;
			}
			String strTargetUserNickName = mNotesCursor.getString(mNotesCursor
					.getColumnIndexOrThrow("NickName"));

			// UniSend gets the recipient's names and the post content; date and time are passed
			// empty and sendtype marks a private message.
			Intent i = new Intent(PostBox.this, UniSend.class);
			i.putExtra("nickname", strTargetUserNickName);
			i.putExtra("username", strTargetUser);
			i.putExtra("srccontent", mNotesCursor.getString(mNotesCursor
					.getColumnIndexOrThrow("Content")));
			i.putExtra("srcdate", "");
			i.putExtra("srctime", "");
			i.putExtra("sendtype", "privatesms");
			startActivity(i);
			break;
		}

		return bRet;
	}

	/**
	 * Sends infoid and the target table name to postanewpost.asp and returns 0 only when the reply
	 * equals "ok" ignoring case; a null or any other reply gives -1. It makes a network call, so
	 * callers run it from doInBackground.
	 */
	private int PostANewPost(String strInfoid, String strBlockTable) {
		List<NameValuePair> Postparams = new ArrayList<NameValuePair>();
		Postparams.add(new BasicNameValuePair("infoid", strInfoid));
		Postparams.add(new BasicNameValuePair("tablename", strBlockTable));
		String strXml = MiscNet.getContentbyPost(Postparams, "postanewpost.asp");
		if (null != strXml && strXml.equalsIgnoreCase("ok")) {
			return 0;
		}
		return -1;
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		// No items are added here; returning true still lets the menu be shown.
		super.onCreateOptionsMenu(menu);

		return true;
	}

	@Override
	public boolean onMenuItemSelected(int featureId, MenuItem item) {
		switch (item.getItemId()) {

		case EXIT_ID:
			return true;
		}

		return super.onMenuItemSelected(featureId, item);
	}

	/**
	 * Three cases by position: the header refreshes, the footer loads more, any other row opens
	 * its first picture if the post has one.
	 */
	protected void onListItemClick(ListView l, View v, int position, long id) {
		super.onListItemClick(l, v, position, id);

		if (position == 0) {
			// 刷新
			new AsyncTask<Void, Void, Void>() {
				private int iRet = 0;

				@Override
				protected void onPreExecute() {
					tvRefresh.setText(R.string.str_item_refreshing);
					pBar1.setVisibility(View.VISIBLE);
					pBar1.setProgress(0);
					super.onPreExecute();
				}

				@Override
				protected Void doInBackground(Void... voids) {
					iRet = Do_GetData(REPLACE_MODE);
					return null;
				}

				@Override
				protected void onPostExecute(Void result) {
					tvRefresh.setText(R.string.str_item_refresh);
					pBar1.setVisibility(View.GONE);

					// iRet is the Do_GetData result; on failure the message comes from
					// Misc.getToast().
					if (iRet == 0) {
						fillData();
						mListView.setSelection(0);
						Toast.makeText(getApplicationContext(), "刷新成功",
								Toast.LENGTH_SHORT).show();
					} else
						Toast.makeText(getApplicationContext(),
								Misc.getToast(), Toast.LENGTH_SHORT).show();

					super.onPostExecute(result);
				}
			}.execute();
		} else if (mtotalItemCount == position + 1) {
			// 获取更多
			final int iCurposition = position;
			// Footer detection: with 3 rows the list holds 5 items and the footer sits at position
			// 4, so 4 + 1 equals the total.
			new AsyncTask<Void, Void, Void>() {
				private int iRet = 0;

				@Override
				protected void onPreExecute() {
					tvGetmore.setText(R.string.str_item_refreshing);
					pBar2.setVisibility(View.VISIBLE);
					pBar2.setProgress(0);

					super.onPreExecute();
				}

				@Override
				protected Void doInBackground(Void... voids) {
					iRet = Do_GetData(APPEND_MODE);
					return null;
				}

				@Override
				protected void onPostExecute(Void result) {
					tvGetmore.setText(R.string.str_item_more);
					pBar2.setVisibility(View.GONE);

					if (iRet == 0) {
						fillData();
						// After appending, the footer's old position holds the first new row; with
						// 20 rows that is position 21.
						mListView.setSelection(iCurposition);
					} else
						Toast.makeText(getApplicationContext(),
								Misc.getToast(), Toast.LENGTH_SHORT).show();

					super.onPostExecute(result);
				}
			}.execute();
		} else {

			// An ordinary row; position - 1 is its cursor row because of the header.
			mNotesCursor = mDbHelper.FetchAllPostBoxMails();
			if (mNotesCursor == null)
				return;
			mNotesCursor.moveToPosition(position - 1);

			String PostPicsSize = mNotesCursor.getString(mNotesCursor
					.getColumnIndexOrThrow("PostPicsSize"));

			// Only posts with pictures open a viewer; a click on a text-only row does nothing
			// more.
			if (!PostPicsSize.equalsIgnoreCase("0")) {
				final String strPicPID1 = mNotesCursor.getString(mNotesCursor
						.getColumnIndexOrThrow("PostPicID1"));

				new AsyncTask<Void, Void, String>() {
					@Override
					protected String doInBackground(Void... voids) {
						// A missing or empty record triggers ListItem.Do_GetPicInfoById and a
						// second lookup; if either fails, null is returned.
						Cursor CurCursor = DbAdapter.FetchPicByID(strPicPID1);
						if (CurCursor == null || CurCursor.getCount() == 0) {
							int iRet = ListItem.Do_GetPicInfoById(strPicPID1);
							if (-1 == iRet)
								return null;
							CurCursor = DbAdapter.FetchPicByID(strPicPID1);
							if (CurCursor == null || CurCursor.getCount() == 0)
								return null;
						}

						String strPicPath = CurCursor.getString(CurCursor
								.getColumnIndexOrThrow("PicPath")); // 图片路径

						String strPicName = CurCursor.getString(CurCursor
								.getColumnIndexOrThrow("PicFilename")); // 图片文件名

						// The picture is cached in FileManager.getPicDir() under its file name and
						// downloaded only when that file is absent.
						File checkFile = new File(FileManager.getPicDir() + "/"
								+ strPicName);
						if (!checkFile.exists()) {
							int iRet = MiscNet.getBinaryFile(strPicPath, strPicName,
									null);
							if (-1 == iRet)
								return null;
						}
						return strPicName;
					}

					@Override
					protected void onPostExecute(String strPicName) {
						// Null means one of the background steps failed, and no viewer is started.
						if (strPicName == null)
							return;
						Intent intent = new Intent(Intent.ACTION_VIEW);
						Uri uri = Uri.parse("file://" + FileManager.getPicDir() + "/"
								+ strPicName);
						intent.setDataAndType(uri, "image/*");

						startActivity(intent);
					}
				}.execute();
			}
		}
	}

	// 从服务器获取投稿数据
	private int Do_GetData(int iInsertMode) {
		// Builds the request for the current box and mode, posts it on the calling (background)
		// thread and returns 0 when any reply arrives, -1 otherwise. In public mode a non-admin
		// user gets -1 with no network call.
		int iRet = -1;
		List<NameValuePair> Postparams = new ArrayList<NameValuePair>();

		if (iInsertMode == REPLACE_MODE)
			Postparams.add(new BasicNameValuePair("Action", "Refresh"));
		else
			Postparams.add(new BasicNameValuePair("Action", "Getmore"));

		String strXml;

		if (mstrPostType.equalsIgnoreCase("public")) {
			if (!Misc.IsAdminUser()) {// 不是管理员
				return iRet;
			}

			Postparams.add(new BasicNameValuePair("Tablename", mstrTableName));
			Postparams.add(new BasicNameValuePair("CountViewed", mstrLastInfoID));
			strXml = MiscNet.getContentbyPost(Postparams, "getinfo.asp");
		} else {
			Postparams.add(new BasicNameValuePair("LastInfoID", mstrLastInfoID));
			strXml = MiscNet.getContentbyPost(Postparams, "getprivatepost.asp");
		}

		// Any non-null reply counts as success; parsing problems in SaveXMLtoDatabase do not
		// change iRet.
		if (strXml != null) {
			SaveXMLtoDatabase(strXml, iInsertMode);
			iRet = 0;
		}

		return iRet;
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode,
			Intent intent) {
		super.onActivityResult(requestCode, resultCode, intent);
		switch (requestCode) {
		case ACTIVITY_CREATE:
			fillData();
			break;
		case ACTIVITY_SHOWITEMDETAIL:
			break;
		}
	}

	/**
	 * Scrolls the list so the header row is at the top.
	 */
	public void BacktoTop() {
		mListView.setSelection(0);
	}

	// 解析XML到数据库
	private int SaveXMLtoDatabase(String strXMLFile, int iInsertMode) {
		// Parses the server XML and writes each row element as one postbox mail inside a single
		// transaction. Recognised child tags become column values, and the values are inserted
		// when a closing row tag is met. The returned value stays 0.
		int iLastInfoID = 0;

		// For example "a&b" becomes "ab" before parsing.
		String strXMLTmp = strXMLFile.replace("&", ""); // 去除&，不然解析不过

		XmlPullParserFactory factory = null;
		try {
			factory = XmlPullParserFactory.newInstance();
		} catch (XmlPullParserException e1) {
			Log.e("" + R.string.app_name, e1.toString());
			e1.printStackTrace();
		}
		factory.setNamespaceAware(true);
		XmlPullParser xpp = null;
		try {
			xpp = factory.newPullParser();
		} catch (XmlPullParserException e1) {
			Log.e("" + R.string.app_name, e1.toString());
			e1.printStackTrace();
		}

		try {
			xpp.setInput(new StringReader(strXMLTmp));
		} catch (XmlPullParserException e2) {
			Log.e("" + R.string.app_name, e2.toString());
			e2.printStackTrace();
		}

		int eventType = 0;
		String Tag = null;
		try {
			eventType = xpp.getEventType();
		} catch (XmlPullParserException e) {
			e.printStackTrace();
		}
		String key = null;
		String value;
		int iIsValidKey = 0;

		// In replace mode the delete and all inserts commit together in this transaction.
		mDbHelper.beginTransaction();

		if (iInsertMode == REPLACE_MODE)
			mDbHelper.DeletePostBoxTable();

		ContentValues initialValues = new ContentValues();

		while (eventType != XmlPullParser.END_DOCUMENT) {
			if (eventType == XmlPullParser.START_DOCUMENT) {
				// 文档开始，无需处理
			} else if (eventType == XmlPullParser.START_TAG) {
				// Known tags map to column names, some with different spelling: Nickname to
				// NickName, InfoID to infoid, Action to action.
				Tag = xpp.getName();
				if (Tag != null) {
					iIsValidKey = 1;
					if (Tag.equalsIgnoreCase("InfoID")) {
						key = "infoid";
					} else if (Tag.equalsIgnoreCase("Author")) {
						key = "Author";
					} else if (Tag.equalsIgnoreCase("Nickname")) {
						key = "NickName";
					} else if (Tag.equalsIgnoreCase("DatePosted")) {
						key = "DatePosted";
					} else if (Tag.equalsIgnoreCase("Timestamp")) {
						key = "Timestamp";
					} else if (Tag.equalsIgnoreCase("Content")) {
						key = "Content";
					} else if (Tag.equalsIgnoreCase("Action")) {
						key = "action";
					} else if (Tag.equalsIgnoreCase("PostPicsSize")) {
						key = "PostPicsSize";
					} else if (Tag.equalsIgnoreCase("PostPicID1")) {
						key = "PostPicID1";
					} else if (Tag.equalsIgnoreCase("PostPicID2")) {
						key = "PostPicID2";
					} else if (Tag.equalsIgnoreCase("PostPicID3")) {
						key = "PostPicID3";
					} else {
						iIsValidKey = 0;
					}

					// Storing an empty string first gives an element with no text an empty column
					// value instead of leaving it out.
					if (1 == iIsValidKey)
						initialValues.put(key, "");
				}
			} else if (eventType == XmlPullParser.END_TAG) {
				Tag = xpp.getName();
				if (Tag != null) {
					// Clearing the flag at every closing tag keeps whitespace between elements
					// from being written into the last key.
					iIsValidKey = 0;
					if (Tag.equalsIgnoreCase("row")) {
						mDbHelper.InsertAPostBoxMail(initialValues);
					}
				}
			} else if (eventType == XmlPullParser.TEXT) {
				value = xpp.getText(); // 获取值
				if (value != null && iIsValidKey == 1) {
					initialValues.put(key, value);
				}
			}
			try {
				// A parse error here is printed and ends the loop, keeping the rows read so far.
				eventType = xpp.next();
			} catch (XmlPullParserException e) {
				e.printStackTrace();
				eventType = XmlPullParser.END_DOCUMENT;
			} catch (IOException e) {
				e.printStackTrace();
				eventType = XmlPullParser.END_DOCUMENT;
			}
		}

		// The transaction is committed even when the loop ended on a parse error.
		mDbHelper.setTransactionSuccessful();
		mDbHelper.endTransaction();

		return iLastInfoID;
	}

	/**
	 * Restores the position last reported by onScroll when the activity comes back to the
	 * foreground.
	 */
	@Override
	protected void onRestart() {
		Misc.setAppStatus(true);
		mListView.setSelection(mCurPostion);

		super.onRestart();
	}

	/**
	 * Restores the position onPause stored in mDbHelper.mCurPos; on return this runs after
	 * onRestart, so its selection is applied last.
	 */
	@Override
	protected void onStart() {
		Misc.setAppStatus(true);
		mListView.setSelection(mDbHelper.mCurPos);

		super.onStart();
	}

	@Override
	protected void onResume() {
		Misc.setAppStatus(true);
		super.onResume();
	}

	/**
	 * Marks the app as not in the foreground and stores the current position in the helper for
	 * onStart.
	 */
	@Override
	protected void onPause() {
		Misc.setAppStatus(false);
		mDbHelper.mCurPos = mCurPostion;

		super.onPause();
	}

	@Override
	protected void onStop() {
		super.onStop();
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
	}

	/**
	 * The key CURPOSTION carries the first visible position into onRestoreInstanceState.
	 */
	@Override
	public void onSaveInstanceState(Bundle outState) {
		outState.putInt(CURPOSTION, mCurPostion);
		super.onSaveInstanceState(outState);
	}

	/**
	 * A missing bundle or key selects position 0, the header row.
	 */
	@Override
	public void onRestoreInstanceState(Bundle savedInstanceState) {
		int iCurPos = 0;
		if ((savedInstanceState != null)
				&& (savedInstanceState.containsKey(CURPOSTION))) {
			iCurPos = savedInstanceState.getInt(CURPOSTION, 0);
		}
		mListView.setSelection(iCurPos);
	}

}
