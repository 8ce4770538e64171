/*
 * A list screen that shows content blocks read from the local database through
 * DbAdapter.FetchAllBlocks and bound by fillData to a CommonListAdapter under a tappable header
 * row. On creation, and when the header is tapped, AutoGetNewer runs Do_GetData off the UI thread.
 * Do_GetData posts to the server and hands the XML reply to SaveXMLtoDatabase, which rebuilds the
 * block table inside one transaction. On success the list is refilled. Tapping any other row reads
 * that block's table name from a fresh cursor and opens the matching detail activity. The cursor
 * field is shared by fillData and onListItemClick.
 */
package com.torvitec;

import android.app.ListActivity;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.graphics.Color;
import android.os.AsyncTask;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import java.io.IOException;
import java.io.StringReader;
import java.util.ArrayList;

import org.apache.http.NameValuePair;
import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;
import org.xmlpull.v1.XmlPullParserFactory;

public class MainList extends ListActivity {

	/**
	 * Request code passed to startActivityForResult when the settings menu item is chosen.
	 */
	private static final int REQ_SYSTEM_SETTINGS = 0;

	// 注冊弹出菜單
	private static final int EXIT_ID = Menu.FIRST;
	/**
	 * Item ids are offsets from Menu.FIRST and are matched in onMenuItemSelected.
	 */
	private static final int SETTING_ID = Menu.FIRST + 1;
	private static final int HELP_ID = Menu.FIRST + 2;
	private static final int OFFLINEDOWNLOAD_ID = Menu.FIRST + 3;

	private DbAdapter mHomelistDbHelper;

	private Cursor mNotesCursor;

	/**
	 * Static so that the refresh task's onPostExecute can reach it as MainList.mHomeListView; it
	 * is assigned in onCreate.
	 */
	private static ListView mHomeListView = null;

	private View mheaderView = null;

	private View mlistView = null;

	private TextView tvRefresh = null;

	private ProgressBar pBar1;

	/** Called when the activity is first created. */
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		requestWindowFeature(Window.FEATURE_PROGRESS);
		setProgressBarVisibility(true);

		setContentView(R.layout.mainlist);

		LayoutInflater inflater = (LayoutInflater) MainList.this
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE);

		// The header view sits at list position 0, which is why onListItemClick treats position 0
		// as a refresh request and shifts every other position by one.
		mheaderView = inflater.inflate(R.layout.headview, null, false);

		mHomeListView = getListView();
		mHomeListView.addHeaderView(mheaderView);
		setListAdapter(getListAdapter());

		mHomelistDbHelper = new DbAdapter(this);
		// The database adapter is opened before fillData queries the blocks.
		mHomelistDbHelper.open();
		fillData();

		registerForContextMenu(getListView());

		tvRefresh = (TextView) findViewById(R.id.txt_refresh);
		tvRefresh.setText(R.string.str_mainlistitem_refresh);
		pBar1 = (ProgressBar) findViewById(R.id.processbar_refresh);
		// The bar is shown only during a manual refresh.
		pBar1.setVisibility(View.GONE);
		pBar1.setIndeterminate(false);

		mlistView = this.findViewById(R.id.mainlist_id);

		Button ButtonBack = (Button) findViewById(R.id.btn_back);
		ButtonBack.setOnClickListener(new Button.OnClickListener() {
			public void onClick(View v) {

				MainList.this.finish();

			}
		});

		// 自动刷新數據
		AutoGetNewer(0);
	}

	/**
	 * Switches the colours by the night-mode preference: black backgrounds and gray refresh text
	 * when it is set, otherwise a white list, the list_selector drawable on the header and black
	 * text.
	 */
	private void DetectNightMode() {
	    if (IsNightMode()) {
        	mlistView.setBackgroundColor(Color.BLACK);
    		mheaderView.setBackgroundColor(Color.BLACK);
    		tvRefresh.setTextColor(Color.GRAY);
       } else {
        	mlistView.setBackgroundColor(Color.WHITE);
    		mheaderView.setBackgroundDrawable(getResources().getDrawable(R.drawable.list_selector));
    		tvRefresh.setTextColor(Color.BLACK);
       }
	}
	
	/**
	 * Reads the boolean stored under the key held in the night_mode_key string resource; returns
	 * false when it was never set.
	 */
	private Boolean IsNightMode() {
        SharedPreferences settings = PreferenceManager
                .getDefaultSharedPreferences(this);
        boolean bNightMode = settings.getBoolean(getResources().getString(R.string.night_mode_key), false);
        return bNightMode;
    }
	
	@Override
	protected void onListItemClick(ListView l, View v, int position, long id) {
		super.onListItemClick(l, v, position, id);
		// Position 0 is the header, so a tap there starts a manual refresh (flag 1) instead of
		// opening a block.
		if (position == 0) {
			AutoGetNewer(1);
		} else {
			// A fresh cursor is queried and moved to position minus one to skip the header; for
			// example, tapping position 3 reads cursor row 2. This relies on FetchAllBlocks
			// returning rows in the same order as the cursor behind the adapter.
			mNotesCursor = DbAdapter.FetchAllBlocks();
			if (mNotesCursor != null) {

				mNotesCursor.moveToPosition(position - 1);
				// String table name
				String strTableName = mNotesCursor.getString(mNotesCursor
						.getColumnIndexOrThrow("BlockTable"));

				Intent in = null;
				// The target is chosen by table name, ignoring case. "joketable" opens JokeList.
				// "PurePic_BlockTable" opens PurePic when the purepic view preference is set and
				// CommonBlock otherwise. Any other table opens CommonBlock.
				if (strTableName.equalsIgnoreCase("joketable")) {
					in = new Intent(MainList.this, JokeList.class);
				} else if (strTableName.equalsIgnoreCase("PurePic_BlockTable")) {
					 SharedPreferences settings = PreferenceManager
			                    .getDefaultSharedPreferences(this);
				     boolean bViewStyle = settings.getBoolean(getResources().getString(R.string.purepic_block_view_key), false);
				     if(bViewStyle) {
				         in = new Intent(MainList.this, PurePic.class);
				     }  else {
				    	 in = new Intent(MainList.this, CommonBlock.class);
				     }
				}  else {
					in = new Intent(MainList.this, CommonBlock.class);
				}

				String strBlockName = mNotesCursor
						.getString(mNotesCursor
								.getColumnIndexOrThrow("BlockName"));
				// The detail activity receives both the display name and the table it should read.
				in.putExtra("BlockName", strBlockName);
				in.putExtra("TableName", strTableName);
				// A failure to start the activity is only logged, so the list stays on screen.
				try {
					startActivity(in);
				} catch (Exception e) {
					Log
							.e(R.string.app_name + "homelist",
									e.toString());
				}
			}// end cursor not null
		}// end selection is 0
	}// end of function

	/**
	 * Does nothing when the query returns null, leaving the current adapter in place. Otherwise
	 * the activity takes over the cursor's lifecycle through startManagingCursor.
	 */
	private void fillData() {
		mNotesCursor = DbAdapter.FetchAllBlocks();
		if (mNotesCursor != null) {
			startManagingCursor(mNotesCursor);

			// The arrays are parallel: column i fills view i, so BlockToast1 goes to toast_text
			// and BlockLastTime goes to lasttime_text.
			String[] from = new String[] { "BlockName",
					"BlockCommentCounts",
					"BlockTotalCounts",
					"BlockTodayCounts",
					"BlockDescription",
					"BlockToast1", "BlockLastDate",
					"BlockLastTime" };

			int[] to = new int[] { R.id.BlockName, R.id.comments_text,
					R.id.total_counts, R.id.today_counts, R.id.ItemContent,
					R.id.toast_text, R.id.lastdate_text, R.id.lasttime_text };
			// An error while building the adapter is written through Misc.DbLog, and the previous
			// adapter is kept.
			try {
				CommonListAdapter listAdapter = new CommonListAdapter(this,
						R.layout.mainlist_item, mNotesCursor, from, to);

				setListAdapter(listAdapter);
			} catch (Exception e) {
				Misc.DbLog(e.toString());
			}

		}
	}

	/**
	 * iFlag 1 marks a manual refresh: it shows the progress bar and refreshing text, waits 1500 ms
	 * before fetching and shows a success toast. Any other value refreshes silently. Both modes
	 * show a failure toast.
	 */
	public void AutoGetNewer(final int iFlag) {
		new AsyncTask<Void, Void, Void>() {
			// Set in doInBackground on the worker thread and read in onPostExecute on the UI
			// thread; 0 means the fetch succeeded.
			private int iRet = 0;

			@Override
			protected void onPreExecute() {
				if (1 == iFlag) {
					tvRefresh.setText(R.string.str_item_refreshing);
					pBar1.setVisibility(View.VISIBLE);
					pBar1.setProgress(0);
				}
				super.onPreExecute();
			}

			@Override
			protected Void doInBackground(Void... params) {
				if (1 == iFlag) {
					Misc.MySleep(1500);
				}
				iRet = Do_GetData();
				return null;
			}

			@Override
			protected void onPostExecute(Void result) {
				if (1 == iFlag) {
					tvRefresh.setText(R.string.str_mainlistitem_refresh);
					pBar1.setVisibility(View.GONE);
				}
				// On success the list is rebuilt from the new table contents and scrolled back to
				// the top. On failure the message comes from Misc.getToast().
				if (iRet == 0) {
					fillData();
					MainList.mHomeListView.setSelection(0);
					if (1 == iFlag)
						Toast.makeText(MainList.this.getApplicationContext(),
								"刷新成功", Toast.LENGTH_SHORT).show();
				} else {
					Toast.makeText(MainList.this.getApplicationContext(),
							Misc.getToast(), Toast.LENGTH_SHORT).show();
				}

				super.onPostExecute(result);
			}
		}.execute();
	}

	/**
	 * First calls profile.Do_GetFavorite, then posts an empty parameter list to getblocklist.asp.
	 * A null reply returns -1 and leaves the database untouched. Any other reply is saved and
	 * returns 0, whatever SaveXMLtoDatabase reports.
	 */
	private int Do_GetData() {
		profile.Do_GetFavorite();

		ArrayList<NameValuePair> Postparams = new ArrayList<NameValuePair>();
		String strXml = MiscNet.getContentbyPost(Postparams, "getblocklist.asp");
		if (strXml == null) {
			return -1;
		} else {
			SaveXMLtoDatabase(strXml);
		}
		return 0;
	}

	/**
	 * Walks the pull-parser events once. A start tag with a known column name selects the key, the
	 * following text becomes its value, and each closing row tag inserts the collected values as
	 * one block. The returned iLastInfoID is never changed from 0.
	 */
	public static int SaveXMLtoDatabase(String strXMLFile) {
		int iLastInfoID = 0;
		// 实例一個工厂
		XmlPullParserFactory factory = null;
		try {
			factory = XmlPullParserFactory.newInstance();
		} catch (XmlPullParserException e) {
			Log.e("" + R.string.app_name, e.toString());
			e.printStackTrace();
		}
		factory.setNamespaceAware(true);
		// 获得一个XmlPullParser对象
		XmlPullParser xpp = null;
		try {
			xpp = factory.newPullParser();
		} catch (XmlPullParserException e) {
			Log.e("" + R.string.app_name, e.toString());
			e.printStackTrace();
		}
		try {
			xpp.setInput(new StringReader(strXMLFile));// 设置XML数据   
		} catch (XmlPullParserException e) {
			Log.e("" + R.string.app_name, e.toString());
			e.printStackTrace();
		}
		int eventType = 0;
		int iIsValidKey = 0;   
		try {
			eventType = xpp.getEventType();
		} catch (XmlPullParserException e) {
			e.printStackTrace();
		}

		// Clearing the old blocks and inserting the new ones share one transaction. Parse errors
		// end the loop instead of aborting, so the transaction is still committed and keeps
		// whatever rows were read before the error.
		DbAdapter.beginTransaction();
		DbAdapter.DeleteBlockBaseTable();
		// A single ContentValues is reused for every row instead of being rebuilt per row.
		ContentValues initialValues = new ContentValues();
String key = null;
		while (eventType != XmlPullParser.END_DOCUMENT) {

			if (eventType == XmlPullParser.START_DOCUMENT) {
				// nothing to do at the start of the document
			} else if (eventType == XmlPullParser.START_TAG) {
				String Tag = xpp.getName();
				if (Tag != null) {
					// The flag is set optimistically and cleared in the final else, so text inside
					// unrecognized elements, such as the row element itself, is ignored.
					iIsValidKey = 1;
					if (Tag.equalsIgnoreCase("InfoID")) {
						key = "InfoID";
					} else if (Tag.equalsIgnoreCase("BlockTable")) {
						key = "BlockTable";
					} else if (Tag.equalsIgnoreCase("BlockName")) {
						key = "BlockName";
					} else if (Tag.equalsIgnoreCase("BlockDescription")) {
						key = "BlockDescription";
					} else if (Tag.equalsIgnoreCase("BlockTodayCounts")) {
						key = "BlockTodayCounts";
					} else if (Tag.equalsIgnoreCase("BlockTotalCounts")) {
						key = "BlockTotalCounts";
					} else if (Tag.equalsIgnoreCase("BlockCommentCounts")) {
						key = "BlockCommentCounts";
					} else if (Tag.equalsIgnoreCase("BlockLastDate")) {
						key = "BlockLastDate";
					} else if (Tag.equalsIgnoreCase("BlockLastTime")) {
						key = "BlockLastTime";
					} else if (Tag.equalsIgnoreCase("BlockToast1")) {
						key = "BlockToast1";
					} else if (Tag.equalsIgnoreCase("BlockToast2")) {
						key = "BlockToast2";
					} else if (Tag.equalsIgnoreCase("BlockToast3")) {
						key = "BlockToast3";
					} else if (Tag.equalsIgnoreCase("BlockTopPicID")) {
						key = "BlockTopPicID";
					}else {
						iIsValidKey = 0;
					}
					// Storing an empty string first means an element with no text still yields the
					// column, as "".
					if(1 == iIsValidKey)
						initialValues.put(key,"");
				}
			} else if (eventType == XmlPullParser.END_TAG) {
				String Tag = xpp.getName();
				if (Tag != null) {
					// Clearing the flag on every end tag keeps whitespace text between elements
					// from overwriting the value of the last key.
					iIsValidKey = 0;
					if (Tag.equalsIgnoreCase("row")) {
						DbAdapter.InsertABlock(initialValues);
					} 
				}
			} else if (eventType == XmlPullParser.TEXT) {
				String value = xpp.getText();
				if (value != null && iIsValidKey == 1) {
					// Date and time values are shortened by Misc.EraseYear and Misc.EraseSecond
					// before they are stored.
					if (key.equalsIgnoreCase("BlockLastDate")) {
						value = Misc.EraseYear(value);
					}
					if (key.equalsIgnoreCase("BlockLastTime")) {
						value = Misc.EraseSecond(value);
					}
					initialValues.put(key, value);
				}
			}

			try {
				// A parser or I/O error forces END_DOCUMENT so the loop stops and falls through to
				// the commit.
				eventType = xpp.next();
			} catch (XmlPullParserException e) {
				e.printStackTrace();
				eventType = XmlPullParser.END_DOCUMENT;
			} catch (IOException e) {
				e.printStackTrace();
				eventType = XmlPullParser.END_DOCUMENT;
			}
		}
		
		DbAdapter.setTransactionSuccessful();
		DbAdapter.endTransaction();
		return iLastInfoID;
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		super.onCreateOptionsMenu(menu);

		return true;
	}

	@Override
	public boolean onMenuItemSelected(int featureId, MenuItem item) {
		// Exit goes through Misc.AppExit. Settings opens Preference for a result, and help opens
		// Help. Every item then also reaches the superclass handler.
		switch (item.getItemId()) {
		case EXIT_ID:
			Misc.AppExit(this);
			break;
		case SETTING_ID:
			startActivityForResult(new Intent(this, Preference.class),
					REQ_SYSTEM_SETTINGS);
			break;
		case HELP_ID:
			Intent i = new Intent(MainList.this, Help.class);
			startActivity(i);
			break;
		}
		return super.onMenuItemSelected(featureId, item);
	}

	@Override
	protected void onRestart() {
		
		super.onRestart();
	}

	@Override
	protected void onStart() {
		// Requerying on each start shows the current table contents after returning from a detail
		// or settings screen. On first launch this runs right after the fillData call in onCreate.
		fillData();
		
		super.onStart();
	}

	@Override
	protected void onResume() {
		
		super.onResume();
	}

	@Override
	protected void onPause() {
		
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

}
