/*
 * Shows the comments for one item, named by the table name and item ID passed in the starting
 * intent. It posts to getcomment.asp on a background AsyncTask, parses the XML reply into the
 * local comment table through DbAdapter, then binds that table to the list with CommonListAdapter.
 * Tapping the header row reloads everything (replace mode). Tapping the footer row asks for more,
 * sending the number of rows already stored (append mode). A long-press menu opens a private
 * message through UniSend, or, for admins, deletes the comment via deletecomment.asp. The first
 * visible row is tracked in mCurPostion and restored through the saved-state bundle and
 * mDbHelper.mCurPos.
 */
package com.torvitec;

import android.app.ActivityManager;
import android.app.ListActivity;
import android.app.ProgressDialog;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.database.Cursor;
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

public class ViewComment extends ListActivity {

	/**
	 * Request codes; onActivityResult acts only on ACTIVITY_CREATE.
	 */
	private static final int ACTIVITY_CREATE = 0;
	private static final int ACTIVITY_SHOWITEMDETAIL = ACTIVITY_CREATE + 1;
	
	private static final int POSTJOKE_ID = Menu.FIRST + 1;
	/**
	 * EXIT_ID is the only item id that onMenuItemSelected handles itself; any other id goes to the
	 * superclass.
	 */
	private static final int EXIT_ID = Menu.FIRST;
	private static final int DELETE_ID = Menu.FIRST + 2;
	private static final int POST_SMS_ID = Menu.FIRST + 3;
	private TextView tvRefresh = null;
	private TextView tvGetmore = null;
	private ProgressBar pBar1;
	private ProgressBar pBar2;
	/**
	 * Holds the number of rows in the local comment table as last counted by fillData, and is sent
	 * as CountViewed; it is "1" until the first fillData runs.
	 */
	private String mstrLastInfoID = "1";

	/**
	 * Static and assigned in onCreate; the lifecycle methods and AsyncTask callbacks all scroll
	 * through it.
	 */
	private static ListView mHomeListView = null;
	
	private String mstrUserName = "";
	private String mstrPassword = "";
	private String mstrTableName;
	private String mstrInfoID;
	/**
	 * Becomes 1 only when the stored account's Role is Admin, and gates the delete item in the
	 * context menu.
	 */
	private int iIsAdmin = 0;

	private DbAdapter mDbHelper;
	private Cursor mNotesCursor;
	
	private static final String CURPOSTION="CurPostion";	
	/**
	 * REPLACE_MODE empties the comment table before saving a reply; APPEND_MODE adds to the rows
	 * already there.
	 */
	private static final int REPLACE_MODE = 0;
	private static final int APPEND_MODE = REPLACE_MODE + 1;
	/**
	 * Total list items as reported by the scroll listener, counting header and footer;
	 * onListItemClick uses it to recognise a footer tap.
	 */
	private static int mtotalItemCount = 0;
	ProgressDialog m_pDialog;
	
	private int mCurPostion = 0;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Window features must be requested before setContentView, which is why these calls come
		// first.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		requestWindowFeature(Window.FEATURE_PROGRESS); 
		setProgressBarVisibility(true);
		try {
			setContentView(R.layout.viewcomment);
			Button ButtonBack = (Button) this.findViewById(R.id.btn_back);
			ButtonBack.setOnClickListener(new View.OnClickListener() {
				public void onClick(View v) {
					// Back returns RESULT_OK with an empty extras bundle to the caller.
					Bundle bundle = new Bundle();
					Intent mIntent = new Intent();
					mIntent.putExtras(bundle);
					ViewComment.this.setResult(RESULT_OK, mIntent);
					ViewComment.this.finish();
				}
			});

			//add footer&header to listview
			View headerView = ((LayoutInflater)this.getSystemService(Context.LAYOUT_INFLATER_SERVICE)).inflate(R.layout.headview, null, false); 
			View footerView = ((LayoutInflater)this.getSystemService(Context.LAYOUT_INFLATER_SERVICE)).inflate(R.layout.footerview, null, false); 
			// The header sits at list position 0 and the footer at the last position;
			// onListItemClick and onContextItemSelected both rely on that layout.
			mHomeListView = getListView();
			mHomeListView.addFooterView(footerView);
			mHomeListView.addHeaderView(headerView);
			setListAdapter(getListAdapter());
			getListView().setOnScrollListener(new AbsListView.OnScrollListener() {
				public void onScrollStateChanged(AbsListView view,
						int scrollState) {
				}

				public void onScroll(AbsListView view, int firstVisibleItem,
						int visibleItemCount, int totalItemCount) {
					// Each scroll updates the item count and first visible row, which later drive
					// footer detection and position restore.
					mtotalItemCount = totalItemCount;
					mCurPostion = firstVisibleItem;
				}
			}); // end setOnScrollListener

			// The helper is opened once here; fillData, onContextItemSelected and the lifecycle
			// methods use it afterwards.
			if (mDbHelper == null) {
				mDbHelper = new DbAdapter(this);
				mDbHelper.open();
			}
			Cursor cAccountCursor = DbAdapter.FetchAccount();
			// Only the first account row is read; with no row the name and password stay empty and
			// the user is not an admin.
			if (cAccountCursor.getCount() != 0) {
				cAccountCursor.moveToPosition(0);
				this.mstrUserName = cAccountCursor.getString(cAccountCursor.getColumnIndexOrThrow("UserName"));
				this.mstrPassword = cAccountCursor.getString(cAccountCursor.getColumnIndexOrThrow("Password"));				
				String strRole = cAccountCursor.getString(cAccountCursor.getColumnIndexOrThrow("Role"));				
				if ("" != strRole && strRole.equalsIgnoreCase("Admin")){
					this.iIsAdmin = 1;
				}
			}
			registerForContextMenu(getListView());			
			Bundle extras = getIntent().getExtras();
			// Table name and item ID go into every request; without extras they stay null.
			if (extras != null) { 
				this.mstrTableName = extras.getString("tablename");
				this.mstrInfoID= extras.getString("InfoID");
			} 		
			tvRefresh = (TextView) this.findViewById(R.id.txt_refresh);
			tvGetmore = (TextView) this.findViewById(R.id.txt_getmore);
			pBar1 = (ProgressBar) this.findViewById(R.id.processbar_refresh);
			pBar2 = (ProgressBar) this.findViewById(R.id.processbar_getmore);
			// Both progress bars stay hidden until a refresh or get-more starts.
			pBar1.setVisibility(View.GONE);
			pBar2.setVisibility(View.GONE);
			pBar1.setIndeterminate(false);
			pBar2.setIndeterminate(false);
			// The first load runs in replace mode behind a modal spinner.
			GetData();
		} catch (Exception e) {
			// Any setup exception is only logged, so the activity stays open with whatever was
			// built before the failure.
			Log.e(R.string.app_name + "MySimpleCursorAdapter.getView", e.toString());
		}
	}

	private void fillData() {		
        // Rebinds the list from the whole local comment table. The row count becomes the next
        // CountViewed; for example, 20 stored rows send "20".
        mNotesCursor = mDbHelper.FetchAllComments();
        if (mNotesCursor != null){
			mstrLastInfoID = String.valueOf(mNotesCursor.getCount());        
	        // Lets the activity manage the cursor's lifecycle.
	        startManagingCursor(mNotesCursor);
	        // Columns map to views pairwise by index, so UserName fills R.id.UserName,
	        // CommentFloor fills R.id.floor_text, and so on.
	        String[] from = new String[] { "UserName", "Postday", "Posttime", "CommentBody", "CommentFloor" };
	        int[] to = new int[] { R.id.UserName, R.id.publish_date, R.id.publish_time, R.id.ItemContent, R.id.floor_text};
			try{
				CommonListAdapter notes = new CommonListAdapter(
						this, R.layout.viewcomment_item, mNotesCursor, from, to);
		
				setListAdapter(notes);
			}catch(Exception e){
				Log.e(R.string.app_name + "MySimpleCursorAdapter.getView", e.toString());
			}
        }
	}

	private Boolean IsNightMode()
	{
		// Reads the night-mode preference, defaulting to false when it was never set.
		SharedPreferences settings = PreferenceManager .getDefaultSharedPreferences(this);
		return settings.getBoolean(this.getResources().getString(R.string.night_mode_key), false);
	}
	
	@Override
	public void onCreateContextMenu(ContextMenu menu, View v,
	        ContextMenu.ContextMenuInfo menuInfo) {
	    super.onCreateContextMenu(menu, v, menuInfo);
	    menu.setHeaderTitle("功能菜单");
	    menu.add(0, POST_SMS_ID, 0, R.string.menu_post_sms);
	    // Delete is offered only when the stored account is an admin.
	    if (1 == iIsAdmin){
		    menu.add(0, DELETE_ID, 0, R.string.menu_delete);
	    }
	}     

	@Override
	public boolean onContextItemSelected(MenuItem item) {
	    boolean result = super.onContextItemSelected(item);
	    AdapterView.AdapterContextMenuInfo info = (AdapterView.AdapterContextMenuInfo) item
	            .getMenuInfo();
	    Cursor c;
	    String strTargetUser;
	    String strCommentID;
		// Re-queries the table on every selection so the list position maps onto the current rows.
		mNotesCursor = mDbHelper.FetchAllComments();
		if (mNotesCursor != null){
	    	c = mNotesCursor;
		    // Position 0 of the list is the header view, so the cursor row is one less than the
		    // list position. A long-press on the header or the footer gives no row and does
		    // nothing.
		    if (!c.moveToPosition(info.position - 1)) {
		    	return result;
		    }
		    switch (item.getItemId()) {
		    case POST_SMS_ID:
		    	// An empty user name from Misc is treated as not logged in, and no message screen
		    	// opens.
		    	if (Misc.getUserName().equalsIgnoreCase("")){
		    		Toast.makeText(getApplicationContext(), "您需要登录才能给其他用户发送消息", Toast.LENGTH_SHORT).show();
		    		break;
		    	}
		    	strTargetUser = c.getString(c.getColumnIndexOrThrow("UserName"));
		    	// Case-insensitive check so a user cannot message themselves.
		    	if (strTargetUser.equalsIgnoreCase(Misc.getUserName())){
		    		Toast.makeText(getApplicationContext(), "不能给自己发送消息", Toast.LENGTH_SHORT).show();
		    		break;
		    	}
		    	// UniSend gets the target as both nickname and username, empty source content,
		    	// date and time, and the type privatesms.
		    	Intent i = new Intent(this, UniSend.class);
		    	i.putExtra("nickname", strTargetUser);
		    	i.putExtra("username", strTargetUser);
		    	i.putExtra("srccontent", "");
		    	i.putExtra("srcdate", "");
		    	i.putExtra("srctime", "");
		    	i.putExtra("sendtype", "privatesms");
		        startActivity(i);
		        break;
		    case DELETE_ID:
		    	// The CommentFloor column holds the value of the reply's CommentID tag (see
		    	// SaveXMLtoDatabase), so it is sent back as the comment ID.
		    	strCommentID = c.getString(c.getColumnIndexOrThrow("CommentFloor"));
		    	DeleteComment(strCommentID);
		        result = true;
		        break;
		    }
		}
	    return result;
	}
	
	/**
	 * Shows a spinner, runs the delete request off the UI thread, then toasts the outcome and
	 * closes the spinner.
	 */
	private void DeleteComment(final String strCommentID){
		new AsyncTask<Void, Void, Void>() {
			private ProgressDialog m_pDialog;
			// Starts at -1, so the success toast appears only when Do_DeleteComment returns 0.
			private int iRet = -1;

			protected void onPreExecute() {
				m_pDialog = new ProgressDialog(ViewComment.this);
				m_pDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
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

			protected void onPostExecute(Void result) {
				if (0 == iRet){
					Toast.makeText(getApplicationContext(), "删除评论成功",
						Toast.LENGTH_SHORT).show();
				}else{
					// On failure the message comes from Misc.getToast.
					Toast.makeText(getApplicationContext(), Misc.getToast(),
						Toast.LENGTH_SHORT).show();				
				}
				m_pDialog.cancel();
				super.onPostExecute(result);
			}

		}.execute();
	}
	
	/**
	 * Posts table name, item ID and comment ID. Only a reply equal to "ok" (case-insensitive)
	 * gives 0; a null reply or any other text gives -1.
	 */
	private int Do_DeleteComment(String strCommentID) {		
		List<NameValuePair> Postparams = new ArrayList<NameValuePair>();
		Postparams.add(new BasicNameValuePair("Tablename", mstrTableName));
		Postparams.add(new BasicNameValuePair("InfoID", mstrInfoID));
		Postparams.add(new BasicNameValuePair("CommentID", strCommentID));
		String strXml = MiscNet.getContentbyPost(Postparams,
				"deletecomment.asp");
		if (strXml != null && strXml.equalsIgnoreCase("ok")){
			return 0;
		}else{
			return -1;
		}
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		super.onCreateOptionsMenu(menu);
		return true;
	}

	@Override
	public boolean onMenuItemSelected(int featureId, MenuItem item) {
		switch (item.getItemId()) {
		case EXIT_ID:
			ExitApp();
			return true;
		}
		return super.onMenuItemSelected(featureId, item);
	}

	private void ExitApp() {
		// Finishes this activity, then asks ActivityManager to restart the app package.
		this.finish();
		ActivityManager actMgr = (ActivityManager) getSystemService(Context.ACTIVITY_SERVICE);
		actMgr.restartPackage(getPackageName());
	}
	
	protected void onListItemClick(ListView l, View v, int position, long id) {
		super.onListItemClick(l, v, position, id);
		// Position 0 is the header view, so tapping it reloads the list in replace mode.
		if (position == 0){
			new AsyncTask<Void, Void, Void>() {
				private int iRet = 0;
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

				protected void onPostExecute(Void result) {
					tvRefresh.setText(R.string.str_item_refresh);
					pBar1.setVisibility(View.GONE);
					if (0 == iRet){
						fillData();
						// After a replace the list scrolls back to the top.
						mHomeListView.setSelection(0);
						Toast.makeText(getApplicationContext(), "刷新成功",
								Toast.LENGTH_SHORT).show();
					}else{
						Toast.makeText(getApplicationContext(), Misc.getToast(),
								Toast.LENGTH_SHORT).show();				
					}
					super.onPostExecute(result);
				}

			}.execute();			
		}else{
			// A tap on the last list item is a tap on the footer. For example, 10 comments plus
			// header and footer give 12 items; the footer is position 11, and 11 + 1 == 12.
			if (mtotalItemCount == (position+1)){
				// Kept so that after appending, the list shows the row where the footer was, which
				// is the first newly loaded comment.
				final int iCurposition = position;
				new AsyncTask<Void, Void, Void>() {
					private int iRet = 0;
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

					protected void onPostExecute(Void result) {
						tvGetmore.setText(R.string.str_item_more);
						pBar2.setVisibility(View.GONE);
						if(0 == iRet){
							fillData();						
							mHomeListView.setSelection(iCurposition);
							Toast.makeText(getApplicationContext(), "刷新成功",
									Toast.LENGTH_SHORT).show();
						}else{
							Toast.makeText(getApplicationContext(), Misc.getToast(),
									Toast.LENGTH_SHORT).show();				
						}
						super.onPostExecute(result);
					}

				}.execute();			
			}

		}
	} 

	/**
	 * Builds the POST with Tablename, InfoID, Action (Refresh or Getmore) and CountViewed. Any
	 * non-null reply is saved and gives 0, whether or not it parses; a null reply gives -1 and
	 * leaves the table untouched.
	 */
	private int Do_GetData(int iInsertMode) {
		List<NameValuePair> Postparams = new ArrayList<NameValuePair>();
		Postparams.add(new BasicNameValuePair("Tablename", mstrTableName));
		Postparams.add(new BasicNameValuePair("InfoID", mstrInfoID));

		if (iInsertMode == REPLACE_MODE) {
			Postparams.add(new BasicNameValuePair("Action", "Refresh"));
		} else {
			Postparams.add(new BasicNameValuePair("Action", "Getmore"));
		}
		
		//get count viewed
		Postparams.add(new BasicNameValuePair("CountViewed", mstrLastInfoID));
		
		String strXml = MiscNet.getContentbyPost(Postparams,
				"getcomment.asp");
		if (strXml != null) {
			SaveXMLtoDatabase(strXml, iInsertMode);
			return 0;
		}else{
			return -1;
		}
	}
	
	/**
	 * Initial load with a modal spinner held in the m_pDialog field; it does not touch the header
	 * or footer widgets.
	 */
	private void GetData(){
		new AsyncTask<Void, Void, Void>() {
			private int iRet = 0;
			protected void onPreExecute() {
				m_pDialog = new ProgressDialog(ViewComment.this);
				m_pDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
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

			protected void onPostExecute(Void result) {
				// The spinner closes before the result is checked, so it closes on failure too.
				m_pDialog.cancel();
				if(0 == iRet){
					fillData();
					Toast.makeText(getApplicationContext(), "刷新成功",
							Toast.LENGTH_SHORT).show();
				}else{
					Toast.makeText(getApplicationContext(), Misc.getToast(),
							Toast.LENGTH_SHORT).show();				
				}
				super.onPostExecute(result);
			}

		}.execute();		
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode,
			Intent intent) {
		super.onActivityResult(requestCode, resultCode, intent);
		switch (requestCode) {
		case ACTIVITY_CREATE:
			// Returning from request code ACTIVITY_CREATE rebinds from the local table only; there
			// is no network call.
			fillData();
			break;
		}
	}

	public void BacktoTop() {
		mHomeListView.setSelection(0);
	}

	/**
	 * Walks the reply with a pull parser. Each mapped start tag selects a column, the following
	 * text fills it, and each closing row tag inserts the current values as one comment. A single
	 * ContentValues object is reused across rows, so a column missing from a later row keeps the
	 * earlier row's value.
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
		int eventType = 0;
		String Tag = "";
		String key = null;
		int iIsValidKey = 0;

		try {
			eventType = xpp.getEventType();
		} catch (XmlPullParserException e1) {
			e1.printStackTrace();
		}


		// set transaction start
		DbAdapter.beginTransaction();
		if (iInsertMode == REPLACE_MODE)
			DbAdapter.DeleteCommentTable();

		ContentValues initialValues = new ContentValues();
		String value = "";
		while (eventType != XmlPullParser.END_DOCUMENT) {
			if (eventType == XmlPullParser.START_DOCUMENT) {
			} else if (eventType == XmlPullParser.START_TAG) {
				// Tags map to columns: CommentID to CommentFloor, DatePosted to Postday, Timestamp
				// to Posttime, Content to CommentBody, and UserName unchanged. For example, a
				// CommentID element with text 12 stores "12" in CommentFloor.
				Tag = xpp.getName();
				if (null != Tag) {
					iIsValidKey = 1;
					if(Tag.equalsIgnoreCase("CommentID"))
						key = "CommentFloor";
					else if(Tag.equalsIgnoreCase("UserName"))
						key = "UserName";
					else if(Tag.equalsIgnoreCase("DatePosted"))
						key = "Postday";
					else if(Tag.equalsIgnoreCase("Timestamp"))
						key = "Posttime";
					else if(Tag.equalsIgnoreCase("Content"))
						key = "CommentBody";
					else
						iIsValidKey = 0;
					// The column is reset to an empty string at its start tag, so an element with
					// no text stores "".
					if (1 == iIsValidKey)
						initialValues.put(key, "");
				}
			} else if (eventType == XmlPullParser.END_TAG) {
				Tag = xpp.getName();
				if (null != Tag) {
					// Any end tag clears the flag, so whitespace between elements is not written
					// into the last column.
					iIsValidKey = 0;
					if (Tag.equalsIgnoreCase("row")) {
						mDbHelper.InsertAComment(initialValues);
					}
				}
			} else if (eventType == XmlPullParser.TEXT) {
				value = xpp.getText();
				if ((null != value) && (1 == iIsValidKey))
				{
					// Dates pass through Misc.EraseYear before being stored.
					if (key.equalsIgnoreCase("Postday"))
						value = Misc.EraseYear(value);
					initialValues.put(key, value);
				}
			}
			try {
				// A parse or I/O error ends the loop, and rows inserted up to that point are still
				// committed below.
				eventType = xpp.next();
			} catch (XmlPullParserException e) {
				e.printStackTrace();
				break;
			} catch (IOException e) {
				e.printStackTrace();
				break;
			}
		}
		DbAdapter.setTransactionSuccessful();
		DbAdapter.endTransaction();
		return iLastInfoID;
	}
	
	@Override
	protected void onRestart() { 
 		// App status is set true in onRestart, onStart and onResume, and false in onPause.
 		Misc.setAppStatus(true);
		// Restores the first visible row recorded by the scroll listener.
		mHomeListView.setSelection(mCurPostion);
		super.onRestart();
	}

	@Override
	protected void onStart() {
 		Misc.setAppStatus(true);
 		// mDbHelper.mCurPos holds the position saved in onPause.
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
 		// Saves the first visible row in the helper so onStart can restore it.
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
	public void onSaveInstanceState(Bundle outState)	
	{
		// Stores the first visible row so onRestoreInstanceState can scroll back to it.
		outState.putInt(CURPOSTION, mCurPostion);
		super.onSaveInstanceState(outState);
	}
	
	@Override
	public void onRestoreInstanceState(Bundle savedInstanceState) 
	{
		int pos = 0;
		// With no bundle or no saved key, the list scrolls to position 0.
		if (savedInstanceState!=null && savedInstanceState.containsKey(CURPOSTION))
		{
			pos = savedInstanceState.getInt(CURPOSTION, 0);
		}
		mHomeListView.setSelection(pos);
	}
	
}// end class
