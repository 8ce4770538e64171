/*
 * Shows admin users a list of private messages kept in a local table, lets them refresh or extend
 * that list from a server, and lets them forward a message as a joke or answer its poster. Tapping
 * the header row sends a "Refresh" request and tapping the footer row sends "Getmore". Either
 * request runs Do_GetData off the UI thread, which stores the returned XML as rows through
 * SaveXMLtoDatabase, and fillData then rebinds the list to a fresh cursor. A scroll listener
 * records the first visible index and the total row count, which the click handler and the
 * lifecycle methods use to find the footer and restore the position.
 */
package com.torvitec;

import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ListActivity;
import android.content.ContentValues;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.Cursor;
import android.os.AsyncTask;
import android.os.Bundle;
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

import java.io.IOException;
import java.io.StringReader;
import java.util.ArrayList;
import java.util.List;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;
import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;
import org.xmlpull.v1.XmlPullParserFactory;

/**
 * 私信界面
 * 
 * */
public class PrivateMsg extends ListActivity {
	/**
	 * Request code; only this one makes onActivityResult reload the list.
	 */
	private static final int ACTIVITY_CREATE = 0;
	private static final int ACTIVITY_SHOWITEMDETAIL = 1;
	/**
	 * Modes passed to Do_GetData and SaveXMLtoDatabase; REPLACE_MODE empties the table before
	 * inserting, APPEND_MODE keeps existing rows.
	 */
	private static final int REPLACE_MODE = 0;
	private static final int APPEND_MODE = 1;
	/**
	 * Static, so the AsyncTask callbacks and lifecycle methods reach the same list view; it is
	 * assigned in onCreate.
	 */
	private static ListView mHomeListView = null;
	/**
	 * Total rows reported by onScroll, counting the header and footer; with 10 messages it is 12,
	 * so a click at position 11 is the footer.
	 */
	private static int mtotalItemCount = 0;
	private static final int EXIT_ID = Menu.FIRST;
	private static final int POSTJOKE_ID = Menu.FIRST + 1;
	private static final int DELETE_ID = Menu.FIRST + 2;
	private static final int POST_SMS_ID = Menu.FIRST + 3;
	private TextView tvRefresh = null;// 刷新
	private TextView tvGetmore = null;// 更多
	private ProgressBar pBar1;
	private ProgressBar pBar2;
	private String mstrTableName = "FeedbackTable";
	/**
	 * Sent to the server as CountViewed; fillData sets it to the local row count, so 20 stored
	 * messages send "20".
	 */
	private String mstrLastInfoID = "1";
	private static final String CURPOSTION = "CurPostion";
	/**
	 * First visible list index, copied into the helper's mCurPos in onPause and into the saved
	 * instance state.
	 */
	private int mCurPostion = 0;
	private DbAdapter mPrivateMsglistDbHelper;
	private Cursor mNotesCursor;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// For a non-admin user the method returns before any view or the database helper exists;
		// onStart and onPause skip their helper work while it is null.
		if (false == Misc.IsAdminUser()) {
			return;
		}

		// Window features have to be requested before setContentView.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		requestWindowFeature(Window.FEATURE_PROGRESS);
		setProgressBarVisibility(true);

		try {
			setContentView(R.layout.privatemsg);
			
			Button ButtonBack = (Button) findViewById(R.id.btn_back);
			ButtonBack.setOnClickListener(new View.OnClickListener() {
				public void onClick(View v) {
					Bundle bundle = new Bundle();
					Intent mIntent = new Intent();
					mIntent.putExtras(bundle);
					setResult(RESULT_OK, mIntent);
					finish();
				}
			});			

			LayoutInflater inflaterHeader = (LayoutInflater) this.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
			View headView = inflaterHeader.inflate(R.layout.headview, null, false);
			LayoutInflater inflaterFooter = (LayoutInflater) this.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
			View footerView = inflaterFooter.inflate(R.layout.footerview, null, false);

			// The header makes position 0 the refresh row and the footer the last position; both
			// are added before an adapter is set, which older ListView versions require.
			mHomeListView = getListView();
			mHomeListView.addFooterView(footerView);
			mHomeListView.addHeaderView(headView);
			setListAdapter(getListAdapter());

			getListView().setOnScrollListener(new AbsListView.OnScrollListener() {
				public void onScrollStateChanged(AbsListView view, int scrollState) {
				}

				// Only records state; position restores and footer detection depend on these
				// values being current.
				public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
					mtotalItemCount = totalItemCount;
					mCurPostion = firstVisibleItem;
				}
			});

			// The helper must be open before fillData, the context menu and the refresh tasks read
			// from it.
			mPrivateMsglistDbHelper = new DbAdapter(this);
			mPrivateMsglistDbHelper.open();
			fillData();
			registerForContextMenu(getListView()); /* 为listview注册上下文菜单 */
			
			tvRefresh = (TextView) findViewById(R.id.txt_refresh);
			tvGetmore = (TextView) findViewById(R.id.txt_getmore);
			pBar1 = (ProgressBar) findViewById(R.id.processbar_refresh);
			pBar2 = (ProgressBar) findViewById(R.id.processbar_getmore);
			pBar1.setVisibility(View.GONE);
			pBar2.setVisibility(View.GONE);			
			pBar1.setIndeterminate(false);//进度条不设置不可知
			pBar2.setIndeterminate(false);
		} catch (Exception e) {
			Log.e(R.string.app_name + "privatemsg", e.toString());
		}
	}

	//填充数据 
	private void fillData() {
		//从数据库中获得一些个人消息
		mNotesCursor = mPrivateMsglistDbHelper.FetchAllPrivateMsg();
		// A null cursor leaves whatever adapter was bound before in place.
		if (null != mNotesCursor) {
			int iCount = mNotesCursor.getCount();
			mstrLastInfoID = String.valueOf(iCount);
			// Lets the activity deactivate and requery this cursor along with its own lifecycle.
			startManagingCursor(mNotesCursor);

			// Column names map in order to the four view ids below.
			String[] from = new String[] { "NickName", "posttime",
					"postcontent", "action" };

			/* 定义一个 Cursor Adapter */
			try {
				CommonListAdapter listAdapter = new CommonListAdapter(this, R.layout.privatemsg_item, mNotesCursor,
						from, new int[] { R.id.PrivateMsgPoster, R.id.PrivatemsgPostTime, R.id.PrivateMsgItemContent,
								R.id.PrivatemsgAction });
				setListAdapter(listAdapter);
			} catch (Exception e) {
				Log.e(R.string.app_name + "MySimpleCursorAdapter.getView", e.toString());
			}
		}
	}

	//上下文菜单
	public void onCreateContextMenu(ContextMenu menu, View v, ContextMenu.ContextMenuInfo menuInfo) {
		super.onCreateContextMenu(menu, v, menuInfo);
		menu.setHeaderTitle("功能菜单");
		menu.add(0, POST_SMS_ID, 0, R.string.menu_post_sms);
		menu.add(0, POSTJOKE_ID, 0, R.string.menu_postajoke);
	}

	//转发到笑话
	private boolean PostJoke(final AdapterView.AdapterContextMenuInfo info) {
		// A message already marked as forwarded only shows a toast, with no network call.
		boolean isSended = mPrivateMsglistDbHelper.PrivateMsgIsSended(info.id);
		if (isSended) {
			Toast.makeText(getApplicationContext(), "此信息已转发", Toast.LENGTH_SHORT).show();
		} else {
			// Read on the UI thread before the task starts and kept final so the background method
			// can capture it.
			final String strRowid = mPrivateMsglistDbHelper.FetchPrivateMsgRowID(info.id);
			new AsyncTask<Void, Void, Integer>() {
				protected Integer doInBackground(Void... unused) {
					// A missing row id yields -1 without a request and is shown as a failure.
					return (null != strRowid) ? PostAJoke(strRowid) : -1;
				}

				protected void onPostExecute(Integer iRet) {
					// On success the row is marked forwarded so a later attempt is refused, then
					// the list is rebuilt and selection moves one position above the clicked row,
					// e.g. from 3 to 2.
					if (0 == iRet) {
						mPrivateMsglistDbHelper.UpdateAPrivateMsg(info.id);
						Toast.makeText(getApplicationContext(), "操作成功", Toast.LENGTH_SHORT).show();
						fillData();
						if (info.position >= 1) {
							mHomeListView.setSelection(info.position - 1);
						}
					} else {
						Toast.makeText(getApplicationContext(), "操作失败", Toast.LENGTH_SHORT).show();
					}
				}
			}.execute();
		}
		// Returns true whether or not the post succeeds; the outcome reaches the user only as a
		// toast.
		return true;
	}
	
	//处理上下文菜单单击事件
	public boolean onContextItemSelected(MenuItem item) {
		boolean bRet = super.onContextItemSelected(item);
		final AdapterView.AdapterContextMenuInfo info = (AdapterView.AdapterContextMenuInfo) item.getMenuInfo();

		// The list position counts the header, so cursor row = position - 1; the first message at
		// position 1 is cursor row 0, and a header click gives -1, which fails and returns the
		// superclass result.
		mNotesCursor = mPrivateMsglistDbHelper.FetchAllPrivateMsg();
		if (null != mNotesCursor) {
			if (!mNotesCursor.moveToPosition(info.position-1)) {
				return bRet;
			}

			switch (item.getItemId()) {
			case DELETE_ID:
				bRet = true;
				break;
			case POST_SMS_ID:
				// An empty user name means nobody is logged in.
				if (Misc.getUserName().equalsIgnoreCase("")) {
					Toast.makeText(getApplicationContext(), "您需要登录才能给其他用户发送消息", Toast.LENGTH_SHORT).show();
				} else {
					String strTargetUser = mNotesCursor.getString(mNotesCursor
							.getColumnIndexOrThrow("poster"));
					// Case-insensitive match against the poster prevents messaging oneself.
					if (strTargetUser.equalsIgnoreCase(Misc.getUserName())) {
						Toast.makeText(getApplicationContext(), "不能给自己发送消息", Toast.LENGTH_SHORT).show();
					} else {
						String strTargetUserNickName = mNotesCursor.getString(mNotesCursor
								.getColumnIndexOrThrow("NickName"));
						// UniSend gets the poster's nickname, user name and content to quote, with
						// empty date and time and send type "privatesms".
						Intent i = new Intent(this, UniSend.class);
						i.putExtra("nickname", strTargetUserNickName);
						i.putExtra("username", strTargetUser);
						i.putExtra("srccontent", mNotesCursor.getString(mNotesCursor
								.getColumnIndexOrThrow("postcontent")));
						i.putExtra("srcdate", "");
						i.putExtra("srctime", "");
						i.putExtra("sendtype", "privatesms");
						startActivity(i);
					}
				}
				break;
			case POSTJOKE_ID:

				// The forward runs only from the positive button; info is final so the listener
				// can use it after this method returns.
				Dialog dialog = new AlertDialog.Builder(PrivateMsg.this).setMessage("确定要转发到笑话？").setPositiveButton(
						"确定", new DialogInterface.OnClickListener() {
							public void onClick(DialogInterface dialog, int whichButton) {
								PostJoke(info);
							}
						}).setNegativeButton("取消", new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int which) {
						// Blank block,not deal with anything
					}
				}).create();
				dialog.show();
				bRet = true;				
				break;
			}
			return bRet;
		}
		return bRet;
	}

	//发送信息到服务器
	private int PostAJoke(String strRowid) {
		List<NameValuePair> Postparams = new ArrayList<NameValuePair>();
		Postparams.add(new BasicNameValuePair("rowid", strRowid));
		String strXml = MiscNet.getContentbyPost(Postparams, "postajoke.asp");
		if (null != strXml && strXml.equalsIgnoreCase("ok")) {
			return 0;
		} else {
			return -1;
		}
	}

	public boolean onCreateOptionsMenu(Menu menu) {
		super.onCreateOptionsMenu(menu);
		return true;
	}
	
	/**
	 * EXIT_ID is consumed with no action; any other item goes to the superclass.
	 */
	public boolean onMenuItemSelected(int featureId, MenuItem item) {
		boolean bRet = true;
		switch (item.getItemId()) {
		case EXIT_ID:
			break;			
		default:
			bRet = super.onMenuItemSelected(featureId, item);
			break;
		}
		return bRet;
	}

	
	/**
	 * Position 0 is the header and starts a full refresh; the last position is the footer and
	 * loads more; other rows do nothing here.
	 */
	protected void onListItemClick(ListView l, View v, int position, long id) {
		super.onListItemClick(l, v, position, id);
		if (position == 0) {
			// 刷新
			new AsyncTask<Void, Void, Void>() {
				// Written in doInBackground and read in onPostExecute; AsyncTask makes the
				// background write visible to the UI thread.
				private int iRet = 0;
				protected void onPreExecute() {
					tvRefresh.setText(R.string.str_item_refreshing);
					pBar1.setVisibility(View.VISIBLE);
					pBar1.setProgress(0);
					super.onPreExecute();
				}

				protected Void doInBackground(Void... unused) {
					iRet = Do_GetData(REPLACE_MODE);
					return null;
				}

				protected void onPostExecute(Void unused) {
					tvRefresh.setText(R.string.str_item_refresh);
					pBar1.setVisibility(View.GONE);
					if (iRet == 0) {
						// The list is rebuilt from the new table contents and scrolled to the top.
						fillData();
						mHomeListView.setSelection(0);
						Toast.makeText(getApplicationContext(), "刷新成功", Toast.LENGTH_SHORT).show();
					} else {
						// On failure the text comes from Misc.getToast.
						Toast.makeText(getApplicationContext(), Misc.getToast(), Toast.LENGTH_SHORT).show();
					}
					super.onPostExecute(unused);
				}
			}.execute();
		} else {
			if (mtotalItemCount == (position + 1)) {
				// 更多
				final int iCurposition = position;
				new AsyncTask<Void, Void, Void>() {
					private int iRet = 0;
					protected void onPreExecute() {
						tvGetmore.setText(R.string.str_item_refreshing);
						pBar2.setVisibility(View.VISIBLE);
						pBar2.setProgress(0);
						super.onPreExecute();
					}

					protected Void doInBackground(Void... unused) {
						iRet = Do_GetData(APPEND_MODE);
						return null;
					}

					protected void onPostExecute(Void unused) {
						tvGetmore.setText(R.string.str_item_more);
						pBar2.setVisibility(View.GONE);
						if (iRet == 0) {
							fillData();
							mHomeListView.setSelection(iCurposition);
						} else {
							Toast.makeText(getApplicationContext(), Misc.getToast(), Toast.LENGTH_SHORT).show();
						}
						super.onPostExecute(unused);
					}
				}.execute();
			}
		}
		return;
	}

	//应答服务器，接收服务器发过来的信息。
	private int Do_GetData(int iInsertMode) {
		String strXmlContent = "";
		List<NameValuePair> Postparams = new ArrayList<NameValuePair>();
	
		Postparams.add(new BasicNameValuePair("Tablename", mstrTableName));
		if (iInsertMode == REPLACE_MODE) {
			Postparams.add(new BasicNameValuePair("Action", "Refresh"));
		} else {
			Postparams.add(new BasicNameValuePair("Action", "Getmore"));
		}
		Postparams.add(new BasicNameValuePair("CountViewed", mstrLastInfoID));

		strXmlContent = MiscNet.getContentbyPost(Postparams, "getinfo.asp");
		if (null == strXmlContent) {
			return -1;
		} else {
			SaveXMLtoDatabase(strXmlContent, iInsertMode);
			return 0;
		}
	}

	//子界面返回后刷新数据
	protected void onActivityResult(int requestCode, int resultCode, Intent intent) {
		super.onActivityResult(requestCode, resultCode, intent);
		switch (requestCode) {
		case ACTIVITY_CREATE:
			fillData();
			break;
		case ACTIVITY_SHOWITEMDETAIL:
		default:
			break;
		}
	}
	
	//回到第一页
	public void BacktoTop() {
		mHomeListView.setSelection(0);
	}

	/**
	 * Walks pull-parser events: a known start tag selects a column and stores "" so an empty
	 * element still sets it, text goes to the selected column, an end tag closes the selection so
	 * whitespace between elements is ignored, and the end of a "row" element inserts the collected
	 * values. The same ContentValues serves every row and is never cleared, so a column missing
	 * from one row keeps the value from the row before.
	 */
	private int SaveXMLtoDatabase(String strXMLFile, int iInsertMode) {
		ContentValues initialValues;
		XmlPullParserFactory factory = null;
		XmlPullParser xpp = null;
		int eventType = 0;
		String value = null;
		String key = null;
		String Tag = null;
		int iIsValidKey = 0;
		int iLastInfoID = 0;
		try {
			factory = XmlPullParserFactory.newInstance();
		} catch (XmlPullParserException e) {
			Log.e("" + R.string.app_name, e.toString());
			e.printStackTrace();
		}
		factory.setNamespaceAware(true);
		try {
			xpp = factory.newPullParser();
		} catch (XmlPullParserException e) {
			Log.e("" + R.string.app_name, e.toString());
			e.printStackTrace();
		}

		try {
			xpp.setInput(new StringReader(strXMLFile));
		} catch (XmlPullParserException e) {
			Log.e("" + R.string.app_name, e.toString());
			e.printStackTrace();
		}
		
		eventType = 0;
		try {
			eventType = xpp.getEventType();
		} catch (XmlPullParserException e) {
			e.printStackTrace();
		}
				
		// The transaction starts before the delete, so in REPLACE_MODE clearing the table and
		// inserting the new rows are committed together.
		DbAdapter.beginTransaction();

		if (iInsertMode == REPLACE_MODE) {
			mPrivateMsglistDbHelper.DeletePrivateMsgTable();			
		}

		initialValues = new ContentValues();
		while (eventType != XmlPullParser.END_DOCUMENT) {
			switch (eventType) {
			case XmlPullParser.START_DOCUMENT:
				break;
			case XmlPullParser.START_TAG:
				Tag = xpp.getName();
				if (null != Tag) {
					iIsValidKey = 1;
					if (Tag.equalsIgnoreCase("RowID")) {
						key = "rowid";
					} else if (Tag.equalsIgnoreCase("UserName")) {
						key = "poster";
					} else if (Tag.equalsIgnoreCase("Nickname")) {
						key = "NickName";
					} else if (Tag.equalsIgnoreCase("Timestamp")) {
						key = "posttime";
					} else if (Tag.equalsIgnoreCase("Content")) {
						key = "postcontent";
					} else if (Tag.equalsIgnoreCase("Action")) {
						key = "action";
					} else {
						iIsValidKey = 0;
					}

					if (1 == iIsValidKey) {
						initialValues.put(key, "");
					}
				}
				break;
			case XmlPullParser.END_TAG:
				Tag = xpp.getName();
				if (null != Tag) {
					iIsValidKey = 0;
					if (Tag.equalsIgnoreCase("row")) {
						mPrivateMsglistDbHelper.InsertAPrivateMsg(initialValues);
					}
				}
				break;
			case XmlPullParser.TEXT:
				value = xpp.getText();
				if (null != value) {
					if (iIsValidKey == 1) {
						initialValues.put(key, value);
					}
				}
				break;
			default:
				break;
			}
			// A parse or read error ends the loop as if the document had finished; rows inserted
			// up to then stay.
			try {
				eventType = xpp.next();
			} catch (XmlPullParserException e) {
				e.printStackTrace();
				eventType = XmlPullParser.END_DOCUMENT;
			} catch (IOException e) {
				e.printStackTrace();
				eventType = XmlPullParser.END_DOCUMENT;
			}
		}

		// The transaction is marked successful after any parse outcome, so a partial load is still
		// committed.
		DbAdapter.setTransactionSuccessful();
		DbAdapter.endTransaction();
		
		return iLastInfoID;
	}
	
	/**
	 * Returns the list to the first visible index recorded while scrolling.
	 */
	protected void onRestart() {
		Misc.setAppStatus(true);
		mHomeListView.setSelection(mCurPostion);
		super.onRestart();
		return;
	}

	/**
	 * Restores the position that onPause stored in the helper; the null check covers the non-admin
	 * path where onCreate returned early.
	 */
	protected void onStart() {
		Misc.setAppStatus(true);
		if (null != mPrivateMsglistDbHelper) {
			mHomeListView.setSelection(mPrivateMsglistDbHelper.mCurPos);
		}
		super.onStart();
		return;
	}

	protected void onResume() {
		Misc.setAppStatus(true);
		super.onResume();
		return;
	}

	@Override
	protected void onPause() {
		// Records the scroll position in the helper before the activity goes into the background.
		Misc.setAppStatus(false);
		if (null != mPrivateMsglistDbHelper) {
			mPrivateMsglistDbHelper.mCurPos = mCurPostion;
		}
		super.onPause();
		return;
	}
	
	@Override
	protected void onStop() {
		super.onStop();
		return;
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		return;
	}	

	public void onSaveInstanceState(Bundle outState) {
		// Stored under CURPOSTION so onRestoreInstanceState can read it back.
		outState.putInt(CURPOSTION, mCurPostion);
		super.onSaveInstanceState(outState);
		return;
	}

	public void onRestoreInstanceState(Bundle savedInstanceState) {
		int pos = 0;
		// A missing bundle or key falls back to position 0, the header row.
		if ((savedInstanceState != null) && savedInstanceState.containsKey(CURPOSTION)) {
			pos = savedInstanceState.getInt(CURPOSTION, 0);
		}
		mHomeListView.setSelection(pos);
		return;
	}	
}
