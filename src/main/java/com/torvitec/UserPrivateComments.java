/*
 * Shows the signed-in user's own comments as a list that is cached in a local database table and
 * refreshed from a server. Each fetch posts a request, parses the XML reply row by row into that
 * table inside one transaction, and then fillData re-queries the table and rebinds a cursor
 * adapter. Tapping the header row reloads everything (replace mode), tapping the footer row asks
 * for more (append mode), and a long-press offers a delete that is posted to the server. fillData
 * sets mstrLastInfoID, which the next fetch sends, and the scroll listener feeds mtotalItemCount
 * and mCurPostion, which drive footer detection and position restore.
 */
package com.torvitec;

import android.app.Activity;
import android.app.ActivityManager;
import android.app.ListActivity;
import android.app.ProgressDialog;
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

public class UserPrivateComments extends ListActivity {
	
	private TextView tvRefresh = null;
	private TextView tvGetmore = null;
	private ProgressBar pBar1;
	private ProgressBar pBar2;
	/**
	 * Static, so the list view and the item count are shared by every instance of this activity,
	 * not held per instance.
	 */
	private static ListView mHomeListView = null;
	/**
	 * Updated by the scroll listener with the list's total item count, header and footer included;
	 * onListItemClick compares against it to recognise a footer tap.
	 */
	private static int mtotalItemCount = 0;
	/**
	 * Starts as "1" and is replaced by fillData with the number of cached rows, e.g. 20 rows gives
	 * "20"; Do_GetData sends it as LastCommentID.
	 */
	private String mstrLastInfoID = "1";
	private String mstrUserName = "";
	private String mstrPassword = "";
	
	private View mlistView = null;
	private View mheaderView = null;
	private View mfooterView = null;
	/**
	 * First visible list position, kept current by the scroll listener; onPause copies it into
	 * mDbHelper.mCurPos and onSaveInstanceState writes it into the bundle.
	 */
	private int	mCurPostion = 0;

	/**
	 * Both modes are passed to Do_GetData and SaveXMLtoDatabase: REPLACE_MODE empties the local
	 * comment table before inserting, while APPEND_MODE keeps the existing rows.
	 */
	private static final int REPLACE_MODE = 0;
	private static final int APPEND_MODE = 1;

	/**
	 * Request code checked in onActivityResult; a result with this code reloads the list from the
	 * table.
	 */
	private static final int ACTIVITY_CREATE = 0;

	private static final int ACTIVITY_SHOWITEMDETAIL = 1;
	 private Cursor mNotesCursor;
	 private DbAdapter mDbHelper;

	private String mstrInfoID;
	private String mstrTableName;	
	ProgressDialog m_pDialog;

	private static final int	EXIT_ID			= Menu.FIRST;
	private static final int	POSTJOKE_ID		= Menu.FIRST + 1;
	/**
	 * Id of the only item that onCreateContextMenu adds; onContextItemSelected matches on it.
	 */
	private static final int	DELETE_ID	= Menu.FIRST + 2;
	/**
	 * Bundle key under which the scroll position is saved and restored.
	 */
	private static final String CURPOSTION = "CurPostion";
	
    /** Called when the activity is first created. */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
		// Window features have to be requested before setContentView, which the platform enforces
		// by throwing, so these calls stay above the layout call.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		requestWindowFeature(Window.FEATURE_PROGRESS);
		setProgressBarVisibility(true);
    	// The whole setup is wrapped so that any exception is logged and the activity stays open
    	// with whatever UI was built up to that point.
    	try {
			setContentView(R.layout.viewcomment);
			 Button ButtonBack = (Button)findViewById(R.id.btn_back);
			 // Back returns RESULT_OK with an empty extras bundle and closes this screen.
			 ButtonBack.setOnClickListener(new View.OnClickListener() {
				 @Override
				 	public void onClick(View v) {
				 		Bundle bundle = new Bundle();
				 		Intent mIntent = new Intent();
				 		mIntent.putExtras(bundle);
				 		UserPrivateComments.this.setResult(RESULT_OK, mIntent);
				 		UserPrivateComments.this.finish();
	
				 	}
			 });		 
		mlistView = findViewById(R.id.mainlist_id);
		// Header and footer are inflated without a parent and become list positions 0 and last,
		// and onListItemClick depends on that layout.
		mheaderView = ((LayoutInflater) getSystemService(Activity.LAYOUT_INFLATER_SERVICE))
				.inflate(R.layout.headview, null, false);
		mfooterView = ((LayoutInflater) getSystemService(Activity.LAYOUT_INFLATER_SERVICE))
				.inflate(R.layout.footerview, null, false);
	
		mHomeListView = getListView();
	
		// Header and footer are added before any adapter is set, which ListView requires on older
		// platform versions; fillData installs the real adapter later.
		mHomeListView.addFooterView(mfooterView);
		mHomeListView.addHeaderView(mheaderView);
		setListAdapter(getListAdapter());

		// Records the list size and first visible row on every scroll so clicks and lifecycle
		// callbacks can read them later without querying the view.
		getListView().setOnScrollListener(new AbsListView.OnScrollListener() {
			
			public void onScrollStateChanged(AbsListView view, int scrollState) {}
			public void onScroll(AbsListView view, int firstVisibleItem,
					int visibleItemCount, int totalItemCount) {
				mtotalItemCount = totalItemCount;
				mCurPostion = firstVisibleItem;
			}
		});

		// The database is opened once here and kept in mDbHelper for the inserts and deletes in
		// SaveXMLtoDatabase and for mCurPos.
		if (mDbHelper == null) {
			mDbHelper = new DbAdapter(this);
			mDbHelper.open();
		}
		// Registering the list is what makes a long-press open the delete context menu.
		registerForContextMenu(getListView());
		
		this.getIntent().getExtras();
		((TextView)findViewById(R.id.Title_text)).setText("我的评论");

		tvRefresh = (TextView) findViewById(R.id.txt_refresh);
		tvGetmore = (TextView) findViewById(R.id.txt_getmore);

		pBar1 = (ProgressBar) findViewById(R.id.processbar_refresh);
		pBar2 = (ProgressBar) findViewById(R.id.processbar_getmore);
		pBar1.setVisibility(View.GONE);
		pBar2.setVisibility(View.GONE);
		pBar1.setIndeterminate(false);
		pBar2.setIndeterminate(false);
		// Cached rows are shown at once, and GetData then reloads from the server in the
		// background and calls fillData again when it succeeds.
		fillData();
		GetData();

    	}
		catch(Exception e) {
			// The tag concatenates the numeric resource id of app_name, not its text.
			Log.e(R.string.app_name + "userprivatecomments", e.toString());
		}
	}

	/**
	 * Applies the night-mode preference: black backgrounds and gray text when it is on, otherwise
	 * a white list, the list_selector drawable on header and footer, and black text.
	 */
	private void DetectNightMode() {
		if (IsNightMode()) {
			mlistView.setBackgroundColor(Color.BLACK);
			mheaderView.setBackgroundColor(Color.BLACK);
			mfooterView.setBackgroundColor(Color.BLACK);
			tvRefresh.setTextColor(Color.GRAY);
			tvGetmore.setTextColor(Color.GRAY);
		} else {
			mlistView.setBackgroundColor(Color.WHITE);
			mheaderView.setBackgroundDrawable(getResources().getDrawable(R.drawable.list_selector));
			mfooterView.setBackgroundDrawable(getResources().getDrawable(R.drawable.list_selector));
			tvRefresh.setTextColor(Color.BLACK);
			tvGetmore.setTextColor(Color.BLACK);
		}
	}
	
    /**
     * Queries every cached comment, records the row count for the next fetch, and binds the cursor
     * through CommonListAdapter. startManagingCursor ties the cursor to the activity lifecycle.
     * When the query returns null, the adapter already on the list stays as it is.
     */
    private void fillData() {
    	mNotesCursor = DbAdapter.FetchAllLocalComments();

		if (mNotesCursor != null) {

			mstrLastInfoID = String.valueOf(mNotesCursor.getCount());

			startManagingCursor(mNotesCursor);

			//Allocate an array of String which will represe's the columns to be bound
			//And create an array of View's where this String[] should be mapped to
			String[] from = new String[] {"UserNickName", "Postday", "Posttime", "CommentBody", "CommentFloor" , "ContentDigest"};

			try {
				CommonListAdapter listAdapter = new CommonListAdapter(this,R.layout.userprivatecomment_item,mNotesCursor,from,new int[] {
							R.id.UserName,
							R.id.publish_date,
							R.id.publish_time,
							R.id.ItemContent,
							R.id.floor_text,
							R.id.SrcContent
							});
				//This is the way to bind datas	into your ListView
				setListAdapter(listAdapter);
			} catch(Exception e) {
				Log.e(R.string.app_name + "userprivatecomments", e.toString());
			}
		}
	}

	/**
	 * Reads a boolean preference whose key is a string resource and defaults to false when it has
	 * never been set.
	 */
	private Boolean IsNightMode(){
		SharedPreferences settings = PreferenceManager.getDefaultSharedPreferences(this);
		return settings.getBoolean(getResources().getString(R.string.night_mode_key), false);
 }
    @Override
    public void onCreateContextMenu(ContextMenu menu, View v,ContextMenu.ContextMenuInfo menuInfo) {

    	super.onCreateContextMenu(menu, v, menuInfo);
    	menu.add(0, DELETE_ID, 0, R.string.menu_delete);
    }
    
    /**
     * For the delete item, re-queries a fresh cursor, reads the pressed row's source table, source
     * info id and CommentFloor, and starts the delete. For any other item the result from super is
     * returned unchanged.
     */
    @Override
    public boolean onContextItemSelected(MenuItem item) 
    {
    	boolean result = super.onContextItemSelected(item);
    	switch (item.getItemId()) {
    		case DELETE_ID: 
    			AdapterView.AdapterContextMenuInfo info = (AdapterView.AdapterContextMenuInfo) item.getMenuInfo();
    			mNotesCursor = DbAdapter.FetchAllLocalComments();
    			if (mNotesCursor != null) {
    				Cursor c = mNotesCursor;
    				// Row 0 of the list is the header view, so the adapter position is one ahead
    				// of the cursor row; subtracting 1 maps it back. A header or footer press
    				// gives no row and does nothing.
    				if (!c.moveToPosition(info.position - 1))
    					break;
    				// These go into fields instead of parameters because Do_DeleteComment reads
    				// them on the background thread, so they must be assigned before DeleteComment
    				// starts the task.
    				mstrTableName = c.getString(c.getColumnIndexOrThrow("SrcTableName"));
    				mstrInfoID = c.getString(c.getColumnIndexOrThrow("SrcInfoID"));
    				String strCommentID = c.getString(c.getColumnIndexOrThrow("CommentFloor"));
    				DeleteComment(strCommentID);
    				result = true;
    			}
    			break;
    	}
    	
    	return result;
    }
    /**
     * Runs the delete as an AsyncTask: a spinner dialog is shown on the UI thread, the request
     * runs in the background, and a toast is shown and the dialog dismissed back on the UI thread.
     * Neither the local table nor the list is touched here.
     */
    private void DeleteComment(final String strCommentID)
    {
    	new AsyncTask<Void, Void, Void>() {

			// This dialog belongs to the task and is separate from the activity field of the same
			// name that GetData uses.
			private ProgressDialog m_pDialog;
			// Starts at -1 so that only an explicit 0 from Do_DeleteComment counts as success.
			private int iRet = -1;
			
			@Override
    		protected void onPreExecute() {

				m_pDialog = new ProgressDialog(UserPrivateComments.this);
				m_pDialog.setProgressStyle(m_pDialog.STYLE_SPINNER);
				m_pDialog.setMessage("正在发送，请稍候……");
				m_pDialog.setIndeterminate(false);
				m_pDialog.show();

				super.onPreExecute();
            }

			@Override
    		protected Void doInBackground(Void... params) {
        		iRet = Do_DeleteComment(strCommentID);
        		return null;
    		}

    		@Override
    		protected void onPostExecute(Void result) {
    			if (iRet == 0) {
    				Toast.makeText(getApplicationContext(), "删除评论成功", Toast.LENGTH_SHORT).show();
    			}
    			else {
    				// On failure the message shown is whatever Misc.getToast returns.
    				Toast.makeText(getApplicationContext(), Misc.getToast(), Toast.LENGTH_SHORT).show();
    			}

    			m_pDialog.cancel();
    			super.onPostExecute(result);
    		}

    	}.execute();
    	
    }    
    /**
     * Posts the table name, info id and comment id to deletecomment.asp and returns 0 only when
     * the reply equals "ok" in any case, e.g. "OK" gives 0 while "error" or a null reply gives -1.
     */
    private int Do_DeleteComment(String strCommentID) {
    	String strXml = null;

		List<NameValuePair> Postparams = new ArrayList<NameValuePair>();
		Postparams.add(new BasicNameValuePair("Tablename", mstrTableName));
		Postparams.add(new BasicNameValuePair("InfoID", mstrInfoID));
		Postparams.add(new BasicNameValuePair("CommentID", strCommentID));

		strXml = MiscNet.getContentbyPost(Postparams, "deletecomment.asp");
		if (strXml == null) return -1;
		if (strXml.equalsIgnoreCase("ok"))
		{
			return 0;
		}
		else
		{
			return -1;
		}
	
}
    
    /**
     * Returns true so the menu is shown, but adds no items of its own.
     */
    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
    	super.onCreateOptionsMenu(menu);

    	return true;
    }
    
    /**
     * EXIT_ID ends the app through ExitApp, and every other item goes to the default handling.
     */
    @Override
    public boolean onMenuItemSelected(int featureId, MenuItem item) {
    	switch (item.getItemId()) {
    	case EXIT_ID:
    		ExitApp();
    		return true;
    	}

    	return super.onMenuItemSelected(featureId, item);
    }
    
    /**
     * Finishes this activity and then asks ActivityManager to restart the whole package.
     */
    private void ExitApp(){
    	finish();  
        ActivityManager actMgr=(ActivityManager)getSystemService(Context.ACTIVITY_SERVICE);
        actMgr.restartPackage(getPackageName());  
    }

    /**
     * Dispatches by position: 0 is the header and reloads in replace mode, the last position is
     * the footer and fetches more in append mode, and any other position opens the detail screen.
     * Example: with 10 cached rows the list has 12 items, so the footer sits at position 11 and 11
     * + 1 equals mtotalItemCount.
     */
    @Override
    protected void onListItemClick(ListView l, View v, final int position, long id) {
    	super.onListItemClick(l, v, position, id);

	    if (position == 0) {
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
	    		protected Void doInBackground(Void... params) {
	    			iRet = Do_GetData(REPLACE_MODE);
	    			return null;
	    		}

    			@Override
    			protected void onPostExecute(Void result) {

    				tvRefresh.setText(R.string.str_item_refresh);
    				pBar1.setVisibility(View.GONE);

    				if (iRet == 0) {
    					fillData();
    					// After a replace, the list jumps back to the header at the top.
    					mHomeListView.setSelection(0);
    					Toast.makeText(getApplicationContext(), "刷新成功", Toast.LENGTH_SHORT).show();
    				}
    				else
    				{
    					Toast.makeText(getApplicationContext(), Misc.getToast(), Toast.LENGTH_SHORT).show();
    				}
    				super.onPostExecute(result);
    			}

    		}.execute();
	    }
	    else if (mtotalItemCount == (position + 1)) {

			// Copied into a final local so the anonymous task can use it; after the append, the
			// list is re-selected at the old footer position.
			final int iCurposition = position;
			// Start lengthy operation in a background thread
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
				protected Void doInBackground(Void... params) {
					iRet = Do_GetData(APPEND_MODE);

					return null;
				}

				@Override
				protected void onPostExecute(Void result) {

					tvGetmore.setText(R.string.str_item_more);
					pBar2.setVisibility(View.GONE);
					if (iRet == 0) {
						fillData();
						mHomeListView.setSelection(iCurposition);
						Toast.makeText(getApplicationContext(), "刷新成功", Toast.LENGTH_SHORT).show();
					}
					else
					{
						Toast.makeText(getApplicationContext(), Misc.getToast(), Toast.LENGTH_SHORT).show();
					}
					super.onPostExecute(result);
				}

			}.execute();
		}
	    else {
	    	mNotesCursor = DbAdapter.FetchAllLocalComments();
	    	if (mNotesCursor != null) {
	    		Cursor c = mNotesCursor;
	    		// Position is shifted down by one for the header, e.g. a tap at position 3 sends
	    		// "2" to the detail screen together with the table name.
	    		c.moveToPosition(position - 1);
	    		Intent i = new Intent(this, ListItem.class);
	    		i.putExtra("CurPosition", String.valueOf(position - 1));
	    		i.putExtra("TableName", "localcommenttable");
	    		startActivity(i);
	    	}
	    }
    }

/**
 * Runs on a background thread, called only from doInBackground. It sends Refresh or Getmore with
 * the current row count, returns -1 when no reply arrives, and otherwise stores the reply and
 * returns 0 whatever the parse produced.
 */
private int Do_GetData(int iInsertMode) {
	String 	strXml = null;

	List<NameValuePair> Postparams = new ArrayList<NameValuePair>();
	Postparams.add(new BasicNameValuePair("Action", (iInsertMode == REPLACE_MODE) ? "Refresh" : "Getmore"));
	Postparams.add(new BasicNameValuePair("LastCommentID", mstrLastInfoID));

	strXml = MiscNet.getContentbyPost(Postparams, "getmycomment.asp");
	if (strXml == null) return -1;
	SaveXMLtoDatabase(strXml, iInsertMode);

	return 0;
}
	/**
	 * First load after onCreate: a spinner dialog is shown, the data is fetched in replace mode,
	 * and the list is rebound on success. The dialog is kept in the activity field m_pDialog.
	 */
	private void GetData() {
		new AsyncTask<Void, Void, Void>() {

			private int iRet = 0;

			@Override
			protected void onPreExecute() {

				
				m_pDialog = new ProgressDialog(UserPrivateComments.this);
				m_pDialog.setProgressStyle(m_pDialog.STYLE_SPINNER);
				m_pDialog.setMessage("正在获取数据，请稍候……");
				m_pDialog.setIndeterminate(false);
				m_pDialog.show();
				super.onPreExecute();
			}

			@Override
			protected Void doInBackground(Void... params) {
				iRet = Do_GetData(REPLACE_MODE);
    			return null;
			}

			@Override
			protected void onPostExecute(Void result) {

				m_pDialog.cancel();

				if (iRet == 0) {
					fillData();
					Toast.makeText(getApplicationContext(), "刷新成功", Toast.LENGTH_SHORT).show();
				}
				else
				{
					Toast.makeText(getApplicationContext(), Misc.getToast(), Toast.LENGTH_SHORT).show();
				}
				super.onPostExecute(result);
			}

		}.execute();
	}

	/**
	 * Only ACTIVITY_CREATE results reload the list, and every other request code is ignored.
	 */
	@Override
	protected void onActivityResult(int requestCode, int resultCode,
			Intent intent) {
		super.onActivityResult(requestCode, resultCode, intent);
		switch (requestCode) {

		case ACTIVITY_CREATE:
			fillData();
			break;
		}
	}
	
	public void BacktoTop()
	{
		mHomeListView.setSelection(0);
	}
	/**
	 * Pull-parses the reply in one pass. Each known start tag selects a table column, text events
	 * fill that column, and the end of a "row" element inserts the collected values. The same
	 * ContentValues is reused for every row, so a column whose tag is missing from a row keeps the
	 * previous row's value. It always returns 0.
	 */
	private int SaveXMLtoDatabase(String strXMLFile, int iInsertMode) {
		int iLastInfoID = 0;
		XmlPullParserFactory factory = null;
		try {
			factory = XmlPullParserFactory.newInstance();
		} catch (XmlPullParserException e) {
			Log.e("" + R.string.app_name, e.toString());
			e.printStackTrace();
		}
		factory.setNamespaceAware(true);
		XmlPullParser xpp = null;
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
	
	
		int 	iIsValidKey = 0;
		int 	eventType = 0;
		String 	key = null;
		try {
			eventType = xpp.getEventType();
		} catch (XmlPullParserException e) {
			e.printStackTrace();
		}

		DbAdapter.beginTransaction();
	
		// In replace mode the table is emptied inside the same transaction, so the delete and the
		// inserts are committed together.
		if (iInsertMode == REPLACE_MODE)
			mDbHelper.DeleteLocalCommentTable();

		ContentValues initialValues = new ContentValues();

		while (eventType != XmlPullParser.END_DOCUMENT) {
		    if(eventType == XmlPullParser.START_DOCUMENT) {

		    } else if(eventType == XmlPullParser.START_TAG) {

		    	String Tag = xpp.getName();
		    	if (Tag != null) {
		    		// Set first so every matched tag counts as valid, and only the final else
		    		// clears it for tags that have no column.
		    		iIsValidKey = 1;

		    		// XML tag names differ from column names in places, e.g. CommentID is stored
		    		// as CommentFloor and SrcContent as Content.
		    		if (Tag.equalsIgnoreCase("CommentID"))
		    			key = "CommentFloor";
					else if (Tag.equalsIgnoreCase("UserName"))
						key = "UserName";
					else if (Tag.equalsIgnoreCase("DatePosted"))
						key = "Postday";
					else if (Tag.equalsIgnoreCase("Timestamp"))
						key = "Posttime";
					else if (Tag.equalsIgnoreCase("Content"))
						key = "CommentBody";
					else if (Tag.equalsIgnoreCase("SrcTablename"))
		    			key = "SrcTableName";
					else if (Tag.equalsIgnoreCase("SrcInfoID"))
						key = "SrcInfoID";
					else if (Tag.equalsIgnoreCase("CommentUserNickName"))
						key = "UserNickName";
					else if (Tag.equalsIgnoreCase("AuthorNickName"))
						key = "AuthorNickName";
					else if (Tag.equalsIgnoreCase("Author"))
						key = "Author";					
					else if (Tag.equalsIgnoreCase("SrcContent"))
						key = "Content";
 		    		else if (Tag.equalsIgnoreCase("SrcDatePosted"))
						key = "DatePosted";
					else if (Tag.equalsIgnoreCase("SrcTimestamp"))
						key = "Timestamp";
					else if (Tag.equalsIgnoreCase("SrcUpCount"))
						key = "UpCount";
					else if (Tag.equalsIgnoreCase("SrcDownCount"))
						key = "DownCount";
					else if (Tag.equalsIgnoreCase("SrcCommentCount"))
						key = "CommentCount";
					else if (Tag.equalsIgnoreCase("PostPicsSize"))
						key = "PostPicsSize";
					else if (Tag.equalsIgnoreCase("PostPicID1"))
						key = "PostPicID1";
					else if (Tag.equalsIgnoreCase("PostPicID2"))
						key = "PostPicID2";
					else if (Tag.equalsIgnoreCase("PostPicID3"))
						key = "PostPicID3";
					else
						iIsValidKey = 0;
							
					if (1 == iIsValidKey) {
						// Stores "" first so that an element with no text still leaves an empty
						// string in its column.
						initialValues.put(key, "");
					}
		    	}
		    } else if(eventType == XmlPullParser.END_TAG) {

		    	String Tag = xpp.getName();
		    	if (Tag != null) {
		    		// Any closing tag clears the flag, so whitespace text between elements is
		    		// never written under the last key.
		    		iIsValidKey = 0;
		    		if (Tag.equalsIgnoreCase("row")) {
		    			String strSrcContentDigest = (String)initialValues.get("Content");
		    			// The digest keeps at most 60 characters followed by a newline and an
		    			// ellipsis, e.g. 100 characters become the first 60 plus the suffix, while
		    			// 20 characters are kept whole.
		    			int ilen = strSrcContentDigest.length();
		    			if (ilen > 60)
		    				ilen = 60;
		    			initialValues.put("ContentDigest", strSrcContentDigest.substring(0, ilen) + "\n……");
		    			
		    			mDbHelper.InsertALocalComment(initialValues);
		    		}
		    	}
		    } else if(eventType == XmlPullParser.TEXT) {
		    	String value = xpp.getText();
		    	if (value != null) {
		        	if (iIsValidKey == 1) {

			        	// Postday and DatePosted are passed through Misc.EraseYear and Timestamp
			        	// through Misc.EraseSecond, while Posttime is stored exactly as received.
			        	if (key.equalsIgnoreCase("Postday"))
			        		value = Misc.EraseYear(value);
			        	if (key.equalsIgnoreCase("DatePosted"))
			        		value = Misc.EraseYear(value);		        		
			        	if (key.equalsIgnoreCase("Timestamp"))
			        		value = Misc.EraseSecond(value);
			        	initialValues.put(key, value);
			
		        	}
		    	}
		    }
		    // A parse error is logged and ends the loop, keeping the rows parsed so far.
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
	
		// The transaction is marked successful even when parsing stopped early, so rows inserted
		// before the error are committed.
		DbAdapter.setTransactionSuccessful();
		DbAdapter.endTransaction();
	
		return iLastInfoID;
	}

    @Override
    protected void onRestart() {
    	// Each visible-state callback reports the app as active to Misc, and onPause reports it as
    	// inactive.
    	Misc.setAppStatus(true);
    	mHomeListView.setSelection(mCurPostion);
    	super.onRestart();
    }
    
    @Override
    protected void onStart() {
    	Misc.setAppStatus(true);
    	// Restores the position that onPause stored in mDbHelper.mCurPos, which outlives this
    	// activity's own fields.
    	mHomeListView.setSelection(mDbHelper.mCurPos);
    	super.onStart();
    }

    @Override
    protected void onResume() {
    	Misc.setAppStatus(true);
    	super.onResume();
    }

    @Override
    protected void onPause() {
    	Misc.setAppStatus(false);
    	// Saved on the database helper so onStart can scroll back to the same row.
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
  
	@Override
    public void onSaveInstanceState(Bundle outState) {
    	outState.putInt(CURPOSTION, mCurPostion);
    	super.onSaveInstanceState(outState);
    }
	@Override
	public void onRestoreInstanceState(Bundle savedInstanceState) {

		int pos = 0;
    	if (savedInstanceState != null)
    	{
    		if (savedInstanceState.containsKey(CURPOSTION))
    		{
    			pos = savedInstanceState.getInt(CURPOSTION, 0);
    		}
    	}
    	// Defaults to the top when the bundle or its key is missing.
    	mHomeListView.setSelection(pos);

	}
}
