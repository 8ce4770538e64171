/*
 * Shows the short messages stored in one local table, named by the "SMSTableName" extra, and keeps
 * that table in step with a server. Fetching runs in AsyncTasks: GetData on create, a header tap
 * for a replacing refresh, and a footer tap for an appending fetch. Each calls Do_GetData off the
 * UI thread, which posts to getmysms.asp and hands the XML reply to SaveXMLtoDatabase, which
 * writes rows inside one DbAdapter transaction. On success, fillData requeries the table and
 * rebinds the adapter. A scroll listener records the item count and first visible position, which
 * click handling, the context menu and lifecycle callbacks use to spot the header and footer rows
 * and to restore the selection.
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
import android.graphics.Color;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.preference.PreferenceManager;
import android.util.Log;
import android.view.ContextMenu;
import android.view.ContextMenu.ContextMenuInfo;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.Window;
import android.widget.AbsListView;
import android.widget.AbsListView.OnScrollListener;
import android.widget.AdapterView.AdapterContextMenuInfo;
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

public class UserSMS extends ListActivity {
    /**
     * Created when the activity is constructed, so posted runnables run on the main thread;
     * showToast uses it to show toasts from any thread.
     */
    final Handler mHandler = new Handler();
    private DbAdapter mDbHelper;
    /**
     * Passed to Do_GetData and SaveXMLtoDatabase: REPLACE_MODE sends Action=Refresh and deletes
     * the table's rows before inserting, while APPEND_MODE sends Action=Getmore and keeps existing
     * rows.
     */
    private static final int REPLACE_MODE = 0;
    private static final int APPEND_MODE = 1;   
    private TextView tvRefresh = null;
    private TextView tvGetmore = null;
    private static ListView mHomeListView = null;
    /**
     * Set by the scroll listener; because the adapter is wrapped, it counts the header and footer
     * too, so the footer sits at mtotalItemCount-1.
     */
    private static int mtotalItemCount = 0;
    /**
     * Sent as LastInfoID; fillData overwrites it with the cursor's row count, so a table holding
     * 35 rows sends "35". It stays "1" only until the first fillData runs on a non-null cursor.
     */
    private String mstrLastInfoID = "1";
    private String mstrUserName = "";
    private String mstrPassword = "";
    private int iIsAdmin = 0;
    private View mlistView = null;
    private View mheaderView = null;
    private View mfooterView = null;
    private Cursor mNotesCursor;
    private String mstrTableName;
    /**
     * First visible list position from the scroll listener; onPause copies it into
     * mDbHelper.mCurPos and onSaveInstanceState stores it in the bundle.
     */
    private int mCurPostion = 0;
    private ProgressBar pBar1;
    private ProgressBar pBar2;
    private String mstrInfoID;        
    private static final int ACTIVITY_CREATE = 0;
    private static final int ACTIVITY_SHOWITEMDETAIL = 1;
	/**
	 * EXIT_ID is handled in onMenuItemSelected; POST_SMS_ID, REPOST_SMS_ID and PERSONALINFO_ID are
	 * the context menu items.
	 */
	private static final int EXIT_ID = Menu.FIRST;
	private static final int POSTJOKE_ID = Menu.FIRST + 1;
	
    private static final int DELETE_ID = Menu.FIRST + 2;
	private static final int POST_SMS_ID = Menu.FIRST + 3;
	private static final int REPOST_SMS_ID = Menu.FIRST + 4;
	private static final int PERSONALINFO_ID = Menu.FIRST + 5;
	
	/**
	 * Spinner dialog shown by GetData during the initial load; kept in a field so onPostExecute
	 * can cancel it.
	 */
	ProgressDialog m_pDialog;
    /**
     * Handles the result returned by a started activity
     */
	
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent intent) {
    	super.onActivityResult(requestCode, resultCode, intent);
        // Only ACTIVITY_CREATE reloads the list from the database; every other request code is
        // ignored.
        switch(requestCode) {
            case ACTIVITY_CREATE:
                fillData();
                break;
                
            case ACTIVITY_SHOWITEMDETAIL:
            	break;
            default:
            	break;
        }
    }

    /**
     * When the Activity starts, this method will be called
     */   
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Window features must be requested before setContentView, which is why both calls come
        // first.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        requestWindowFeature(Window.FEATURE_PROGRESS);
        setProgressBarVisibility(true);
        // Any exception during setup is logged, and the steps after the failing one are skipped.
        try {          
            setContentView(R.layout.viewcomment);
            // Set Back button's click event
            Button ButtonBack = (Button)findViewById(R.id.btn_back);
            // Back returns RESULT_OK with an empty extras bundle, then finishes.
            ButtonBack.setOnClickListener(new View.OnClickListener() {
                public void onClick(View v) {
                    Bundle bundle = new Bundle();
                    Intent mIntent = new Intent();
                    mIntent.putExtras(bundle);
                    UserSMS.this.setResult(RESULT_OK, mIntent);
                    UserSMS.this.finish();
                }
            });  
            mlistView=findViewById(R.id.mainlist_id);
            // Header and footer are inflated without a parent; they act as the "refresh" row at
            // position 0 and the "get more" row at the last position.
            mheaderView = ((LayoutInflater) UserSMS.this.getSystemService(Context.LAYOUT_INFLATER_SERVICE)).inflate(R.layout.headview, null, false);
            mfooterView=((LayoutInflater) UserSMS.this.getSystemService(Context.LAYOUT_INFLATER_SERVICE)).inflate(R.layout.footerview, null, false);         
            mHomeListView = getListView();
            // Kept in a static field so lifecycle callbacks can restore the selection; it refers
            // to the list of the most recently created instance.
            // Footer and header are added before the adapter is set, so they wrap whatever adapter
            // fillData installs later.
            mHomeListView.addFooterView(mfooterView);
            mHomeListView.addHeaderView(mheaderView);
            setListAdapter(getListAdapter());
            getListView().setOnScrollListener(new OnScrollListener() {       
                  public void onScrollStateChanged(AbsListView view, int scrollState) {}
                  // Runs on every scroll, keeping the total count and first visible position
                  // current for onListItemClick, onContextItemSelected and onPause.
                  public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
                       //Get total number of scrolling
                	   //Get the current position of the list in MainPage
                       mtotalItemCount = totalItemCount;
                       mCurPostion = firstVisibleItem;
                  } 
             });            
            // The database must be open before fillData, Do_GetData and the context menu query it.
            if (mDbHelper == null) {
                mDbHelper = new DbAdapter(this);
                mDbHelper.open();
            }
            registerForContextMenu(getListView());
            Bundle extras = getIntent().getExtras();
            if (extras != null) {
            	// The table name picks the table for every query, insert and delete, and is also
            	// sent to the server as TableName.
            	mstrTableName = extras.getString("SMSTableName");
            }         
            TextView tvTitle = (TextView)findViewById(R.id.Title_text);
            // Each of the three known table names gets its own title; any other name falls through
            // to a fallback title.
            if (mstrTableName.equalsIgnoreCase("SMSTable"))
            {
            	tvTitle.setText("收件箱");
            }
            else if (mstrTableName.equalsIgnoreCase("SendedSMSTable"))
            {
            	tvTitle.setText("发件箱");
            }
            else if (mstrTableName.equalsIgnoreCase("DelayPayTable"))
            {
            	tvTitle.setText("兑换超时投诉");
            }
            else
            {
            	tvTitle.setText("未知错误");
            }
            
            tvRefresh = (TextView) findViewById(R.id.txt_refresh);
            tvGetmore = (TextView) findViewById(R.id.txt_getmore);
            pBar1 = (ProgressBar) findViewById(R.id.processbar_refresh);
            pBar2 = (ProgressBar) findViewById(R.id.processbar_getmore);
            // Both bars stay hidden until a header or footer fetch shows them.
            pBar1.setVisibility(View.GONE);
            pBar2.setVisibility(View.GONE);
            pBar1.setIndeterminate(false);
            pBar2.setIndeterminate(false);
            // Cached rows are shown at once; GetData then fetches from the server in the
            // background and refills the list on success.
            fillData();
            GetData();
        } catch(Exception e) {
            // R.string.app_name is an int resource id, so the tag is that number followed by
            // "UserSMS".
            Log.e(R.string.app_name + "UserSMS", e.toString());
        }
    }   
    /**
     * Detect whether this is night mode.
     */    
	private void DetectNightMode()  {
		// Night mode gives black backgrounds and gray header and footer text; otherwise the list
		// is white, the header and footer take the selector drawable, and the text is black.
		if (IsNightMode())
		{
			mlistView.setBackgroundColor(Color.BLACK);	
			mheaderView.setBackgroundColor(Color.BLACK);
			mfooterView.setBackgroundColor(Color.BLACK);
			tvRefresh.setTextColor(Color.GRAY);
			tvGetmore.setTextColor(Color.GRAY);
		}
		else
		{
			mlistView.setBackgroundColor(Color.WHITE);
			mheaderView.setBackgroundDrawable(getResources().getDrawable(R.drawable.list_selector));
			mfooterView.setBackgroundDrawable(getResources().getDrawable(R.drawable.list_selector));			
			tvRefresh.setTextColor(Color.BLACK);
			tvGetmore.setTextColor(Color.BLACK);
		}
	}	
 
    /**
     * Fill the list with the messages of the current table
     */
    private void fillData() {
        // Each call replaces mNotesCursor with a fresh query of every row in the current table.
        mNotesCursor =  mDbHelper.FetchAllSMSes(mstrTableName);
        
        if (mNotesCursor!=null)
        {
        	mstrLastInfoID=String.valueOf(mNotesCursor.getCount());       
            // Lets the activity deactivate, requery and close the cursor along with its own
            // lifecycle.
            startManagingCursor(mNotesCursor);
            // Columns map pairwise to the view ids: NickName to UserName, postdate to
            // publish_date, posttime to publish_time and postcontent to ItemContent.
            String[] from = new String[] { "NickName", "postdate", "posttime", "postcontent" };
            try {
            	CommonListAdapter listAdapter = new CommonListAdapter(this,R.layout.usersms_item, mNotesCursor, from,
            			new int[] {R.id.UserName, R.id.publish_date, R.id.publish_time, R.id.ItemContent});               	       	
            	// Header and footer were added in onCreate, so they wrap each adapter installed
            	// here.
            	setListAdapter(listAdapter);
            } catch(Exception e) {
                Log.e(R.string.app_name + "UserSMS", e.toString());
            }
        }
    }
    
	
    /**
     * Is this in night mode
     */    
	private Boolean IsNightMode()
	{
		SharedPreferences settings = PreferenceManager.getDefaultSharedPreferences(this);
		// Returns false when the preference has never been set.
		return settings.getBoolean(getResources().getString(R.string.night_mode_key), false);
	}	
	  
	/**
	 * After creating the context menu, call this method.
	 */
	
    @Override
    public void onCreateContextMenu(ContextMenu menu, View v,
                                    ContextMenuInfo menuInfo) {		
    	super.onCreateContextMenu(menu, v, menuInfo);
    	// Added for every list row, the header and footer included; onContextItemSelected filters
    	// those two rows out.
    	menu.add(0, POST_SMS_ID, 0, R.string.menu_post_sms);
    	menu.add(0, REPOST_SMS_ID, 0, R.string.menu_reack_sms);
    	menu.add(0, PERSONALINFO_ID, 0, "查看个人资料");
    }
    
    @Override
    public boolean onContextItemSelected(MenuItem item) {
        // The superclass result is returned whichever item runs.
        boolean result = super.onContextItemSelected(item);
        AdapterContextMenuInfo info = (AdapterContextMenuInfo) item.getMenuInfo();

        // Skips the header (position 0) and footer (mtotalItemCount-1); with 10 data rows the
        // total is 12, so only positions 1 to 10 pass.
        if (info.position!=0 && info.position != mtotalItemCount-1)
        {
        	mNotesCursor =  mDbHelper.FetchAllSMSes(mstrTableName);
   	     	if (mNotesCursor!=null)
   	     	{
   	     		Cursor c = mNotesCursor;
   	     		// The header takes position 0, so list position 3 maps to cursor row 2.
   	     		c.moveToPosition(info.position-1);
   	     		final String strSrcContent = c.getString(c.getColumnIndexOrThrow("postcontent"));
   	     		final String strSrcDate = c.getString(c.getColumnIndexOrThrow("postdate"));
   	     		final String strSrcTime = c.getString(c.getColumnIndexOrThrow("posttime"));
   	     		final String strTargetUserNickName = c.getString(c.getColumnIndexOrThrow("NickName"));
   	     		// The poster column holds the sender's user name, filled from the UserName tag in
   	     		// SaveXMLtoDatabase.
   	     		final String strTargetUser = c.getString(c.getColumnIndexOrThrow("poster"));
	        	Intent i;
	        	switch (item.getItemId()) {
	            //Send SMS to a certain user
	            case POST_SMS_ID:
	            {
	            	// Private messaging needs a logged-in user (non-empty name) and a target other
	            	// than that user (compared case-insensitively); otherwise a toast is shown and
	            	// nothing is sent.
	            	if (Misc.getUserName().equalsIgnoreCase(""))
	            	{
	            		Toast.makeText(getApplicationContext(), "您需要登录才能给其他用户发送消息", Toast.LENGTH_SHORT).show();	
	            		break;
	            	}
	            	else if (strTargetUser.equalsIgnoreCase(Misc.getUserName()))
            		{
	            		Toast.makeText(getApplicationContext(), "不能给自己发送消息", Toast.LENGTH_SHORT).show();	
	            		break;
            		}
	            	else
	            	{
	            		// UniSend receives the target's nickname and user name plus the original
	            		// content, date and time, with sendtype privatesms.
	            		i = new Intent(this, UniSend.class);
	            		i.putExtra("nickname", strTargetUserNickName);
	            		i.putExtra("username", strTargetUser);
	            		i.putExtra("srccontent", strSrcContent);	
	            		i.putExtra("srcdate", strSrcDate);
	            		i.putExtra("srctime", strSrcTime);
	            		i.putExtra("sendtype", "privatesms");
	            		startActivity(i);
	            		break;
	            	}            	
				}
	                
	            // Resend the SMS
	            case REPOST_SMS_ID:
	            {
	            	// Resending passes only the original content and target, with sendtype
	            	// resendSMS; no login check runs on this path.
	            	i = new Intent(this, UniSend.class);
	            	i.putExtra("nickname", strTargetUserNickName);
	            	i.putExtra("username", strTargetUser);
	            	i.putExtra("srccontent", strSrcContent);
	            	i.putExtra("sendtype", "resendSMS");
	            	startActivity(i);
	                break;
	            }	                	
	                
	            // View the personal info
	            case PERSONALINFO_ID:
	            	// PersonalInfo is opened for the sender's user name.
	            	i = new Intent(this, PersonalInfo.class);
	                i.putExtra("UserName", strTargetUser);
	                startActivity(i);
	            	break;
	        	}
   	     	}   	     	   		         	
        }
        return result;
    }    
    
	/*
	 * Create program menu
	*/ 
    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Adds no items of its own and returns true.
        super.onCreateOptionsMenu(menu);       
        return true;
    }    
    /*
	 * Record the menu id when this menu is clicked.
	*/
    @Override
    public boolean onMenuItemSelected(int featureId, MenuItem item) {
        // EXIT_ID ends the app; every other id goes to the superclass.
        switch (item.getItemId()) {
            case EXIT_ID:
                ExitApp();
                return true;
        }
        return super.onMenuItemSelected(featureId, item);
    }
    
    // Finish this activity and restart the application's package.
    private void ExitApp() {
    	finish();
        ActivityManager actMgr = (ActivityManager) getSystemService(ACTIVITY_SERVICE);
        // After finishing, asks ActivityManager to restart this application's package.
        actMgr.restartPackage(getPackageName());
        }	
    
    /**
     * This method handles the click event of the list item
     * @param l List view object
     * @param v View object
     * @param position the selected item's serial number
     * @param id the selected item's ID
     */
    @Override
    protected void onListItemClick(ListView l, View v, int position, long id) {    	
        super.onListItemClick(l, v, position, id);
    	// Position 0 is the header and starts a replacing refresh; the footer (position+1 equal to
    	// the count) starts an appending fetch; data rows do nothing beyond the superclass call.
    	if (position==0)
    	{
    		AsyncTask<Void, Void, Void>mRefreshTask = new AsyncTask<Void, Void, Void>() 
    		{
    			// Carries Do_GetData's result from the background thread to onPostExecute.
    			int iRet=0;
    			protected void onPreExecute()
    			{
    				// onPreExecute runs on the main thread, so the header can be changed here
    				// before the fetch starts.
    				tvRefresh.setText(R.string.str_item_refreshing);
    				pBar1.setVisibility(View.VISIBLE);    				
    				pBar1.setProgress(0);   
    				super.onPreExecute();
    			}
    			protected Void doInBackground(Void ...params) 
    			{
    				// Network and database work run on the background thread.
    				iRet=Do_GetData(REPLACE_MODE);
    				return null;
    			}
    			protected void onPostExecute(Void result)
    			{
    				tvRefresh.setText(R.string.str_item_refresh);
    				pBar1.setVisibility(View.GONE);
                    // On success the list is refilled and scrolled to the top; on failure the
                    // message Misc currently holds is shown.
                    if (iRet==0)
                    {
                    	fillData();          		
         		    	mHomeListView.setSelection(0);
                    	Toast.makeText(getApplicationContext(), "刷新成功", Toast.LENGTH_SHORT).show();	
                    }
                    else
                    {
                    	Toast.makeText(getApplicationContext(), Misc.getToast(), Toast.LENGTH_SHORT).show();	
                    }
    				super.onPostExecute(result);
    			}
    		};
    		mRefreshTask.execute();
    	}
    	else if (mtotalItemCount==(position+1))
    	{
    		// Copied into a final local so onPostExecute can use it.
    		final int iCurposition=position;
    		AsyncTask<Void, Void, Void>mGetmoreTask = new AsyncTask<Void, Void, Void>() 
    		{
    			int iRet=0;
    			protected void onPreExecute()
    			{
    				tvGetmore.setText(R.string.str_item_refreshing);
    				pBar2.setVisibility(View.VISIBLE);    				
    				pBar2.setProgress(0);   
    				super.onPreExecute();
    			}
    			protected Void doInBackground(Void ...params) 
    			{
    				// Appends rows without clearing the table.
    				iRet=Do_GetData(APPEND_MODE);
    				return null;
    			}
    			protected void onPostExecute(Void result)
    			{
    				tvGetmore.setText(R.string.str_item_more);
    				pBar2.setVisibility(View.GONE);
                    if (iRet==0)
                    {
                    	fillData();          		
         		    	// With 10 rows the footer was at position 11; after appending, position 11
         		    	// is the first new row, so the view opens where new data begins.
         		    	mHomeListView.setSelection(iCurposition);
                    	Toast.makeText(getApplicationContext(), "刷新成功", Toast.LENGTH_SHORT).show();	
                    }
                    else
                    {
                    	Toast.makeText(getApplicationContext(), Misc.getToast(), Toast.LENGTH_SHORT).show();	
                    }
    				super.onPostExecute(result);
    			}
    		};
    		mGetmoreTask.execute();
    	}
    }
    /**
     * Fetch the messages from the server and save them into the database
     * @return 0: succeed, -1: no data received or a reply that fails to parse
     */    
	private int Do_GetData(int iInsertMode)
    {
    	// Called only from AsyncTask background threads, so it must not touch views.
    	String strXml;  
    	List<NameValuePair> Postparams = new ArrayList<NameValuePair>();
		// The Action value tells the server whether this is a full refresh or a request for more
		// rows after LastInfoID.
		if (iInsertMode==REPLACE_MODE)
        {
			Postparams.add(new BasicNameValuePair("Action", "Refresh"));
        }
		else
		{
			Postparams.add(new BasicNameValuePair("Action", "Getmore"));
		}
		Postparams.add(new BasicNameValuePair("LastInfoID", mstrLastInfoID));
		Postparams.add(new BasicNameValuePair("TableName", mstrTableName));       
		// Returns the reply body, or null when nothing was received.
		strXml = MiscNet.getContentbyPost(Postparams, "getmysms.asp");                        
        // A null body or a body that fails to parse is reported as a failure.
        if (strXml == null)
        {
        	return -1;
        }
		// Any non-zero parse result stores a server-error message for the toast and reports
		// failure.
		if (SaveXMLtoDatabase(strXml, iInsertMode) != 0)
		{
			Misc.setToast("服务器错误");
			return -1;
		}
		return 0;				
    }
	
	/**
	 * Initial load: always REPLACE_MODE, with a modal spinner dialog instead of the header bar.
	 */
	private void GetData()
	{
		AsyncTask<Void, Void, Void>mRefreshTask = new AsyncTask<Void, Void, Void>() 
		{
			int iRet=0;
			protected void onPreExecute()
			{
				m_pDialog = new ProgressDialog(UserSMS.this);   
				m_pDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);   		
    		    m_pDialog.setMessage("正在获取数据，请稍候……"); 
    		    m_pDialog.setIndeterminate(false);     		     
    		    m_pDialog.show();
				super.onPreExecute();
			}
			protected Void doInBackground(Void ...params) 
			{
				iRet=Do_GetData(REPLACE_MODE);
				return null;
			}
			protected void onPostExecute(Void result)
			{
				// The dialog is cancelled before the result is checked, so it closes on success
				// and on failure.
				m_pDialog.cancel();
                if (iRet==0)
                {
                	fillData();          		
                	Toast.makeText(getApplicationContext(), "刷新成功", Toast.LENGTH_SHORT).show();	
                }
                else
                {
                	Toast.makeText(getApplicationContext(), Misc.getToast(), Toast.LENGTH_SHORT).show();	
                }
				super.onPostExecute(result);
			}
		};
		mRefreshTask.execute();
	}
    
	/**
     * Get text content from a XML file and save into database directly. 
     * @param strXMLFile the XML DATA source to be parsed
     * @return 0, or -1 if parsing failed
     */
	
    private int SaveXMLtoDatabase(String strXMLFile, int iInsertMode)
    {
    	// Returned as the method's result.
    	int iLastInfoID=0;
    	XmlPullParserFactory factory = null;     
    	try{
    		// Factory, parser and input errors are only logged, and execution goes on to the next
    		// step.
    		factory = XmlPullParserFactory.newInstance();  
    	}
    	catch (XmlPullParserException e)
    	{
            Log.e("" + R.string.app_name, e.toString());
    		e.printStackTrace();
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
			xpp.setInput(new StringReader (strXMLFile));
		} catch (XmlPullParserException e2) {
			Log.e("" + R.string.app_name, e2.toString());
			e2.printStackTrace();
		}

        // key holds the column for the element being read; iIsValidKey is 1 only between a
        // recognized start tag and the next end tag.
        String key = null;
        int iIsValidKey = 0;
        int eventType = 0;
		try {
			eventType = xpp.getEventType();
		} catch (XmlPullParserException e1) {			
			e1.printStackTrace();
		}      
        
		// The delete in REPLACE_MODE and all inserts share one transaction, so they are committed
		// together only when parsing reaches the end.
		mDbHelper.beginTransaction();
		if(iInsertMode==REPLACE_MODE) 
		{			
			mDbHelper.DeleteSMSTable(mstrTableName);
		}
        
        // One ContentValues is reused for every row and never cleared, so each row starts from the
        // previous row's values and only the tags present overwrite them.
        ContentValues initialValues = new ContentValues();
        while (eventType != XmlPullParser.END_DOCUMENT)
        {
        	if(eventType == XmlPullParser.START_DOCUMENT)
        	{
        	}
        	else if(eventType == XmlPullParser.START_TAG)
        	{                   
        		// Known tags map to columns: UserName to poster, Nickname to NickName, DatePosted
        		// to postdate, Timestamp to posttime, Content to postcontent, InfoID to SMSRowID.
        		// Any other tag, row included, turns the flag off so its text is ignored.
        		String Tag = xpp.getName();
        		if (null != Tag)
        		{
        			iIsValidKey = 1;
        			if (Tag.equalsIgnoreCase("UserName"))
                    {
        				key = "poster";        				
                    }
        			else if (Tag.equalsIgnoreCase("Nickname"))
                    {
        				key = "NickName";        				
                    }
        			else if (Tag.equalsIgnoreCase("DatePosted"))
                    {
        				key = "postdate";        				
                    }
        			else if (Tag.equalsIgnoreCase("Timestamp"))
                    {
        				key = "posttime";
        				
                    }
        			else if (Tag.equalsIgnoreCase("Content"))
                    {
        				key = "postcontent";
        				
                    }
        			else if (Tag.equalsIgnoreCase("InfoID"))
                    {
        				key = "SMSRowID";
        				
                    }
        			else
                    {
        				iIsValidKey = 0;
                    }
        			if (1 == iIsValidKey)
        			{
        				// Stores "" first, so an element that is present but empty clears the
        				// previous row's value.
        				initialValues.put(key, "");
        			}
        		}
        	}
        	else if (eventType == XmlPullParser.END_TAG)
        	{
        		String Tag = xpp.getName();
        		if (null != Tag)
        		{
        			// Clearing the flag on each end tag keeps whitespace text between elements
        			// from being stored.
        			iIsValidKey = 0; 
        			if (Tag.equalsIgnoreCase("row"))
        			{        				
        				// Each closing row tag inserts the values gathered so far.
        				mDbHelper.InsertASMS(mstrTableName, initialValues);
        			}
        		}
        	}
        	else if (eventType == XmlPullParser.TEXT)
        	{
        		String value = xpp.getText();
				if( (value!=null) && (iIsValidKey==1) )
				{
					// Dates pass through Misc.EraseYear before being stored.
					if (key.equalsIgnoreCase("postdate"))
					{
						value=Misc.EraseYear(value);
					}
					initialValues.put(key, value);
				}
        	}        
        	
        	try {
				// If next() throws, the transaction ends without being committed.
				eventType = xpp.next();
			} catch (XmlPullParserException e) {				
				e.printStackTrace();
				mDbHelper.endTransaction();
				return -1;
			} catch (IOException e) {				
				e.printStackTrace();
				mDbHelper.endTransaction();
				return -1;
			}
        }
        // Reached only after END_DOCUMENT, so the commit follows a full parse.
        mDbHelper.setTransactionSuccessful();
        mDbHelper.endTransaction();
        // iLastInfoID is never updated, so a clean parse returns 0.
        return iLastInfoID;
    }
    
    /**
     * Display the prompts
     * @param msg prompts message
     */
    private void showToast(final String msg) {    	
        // Posting through mHandler lets this be called from a background thread.
        mHandler.post(new Runnable() {
            public void run() {
                Toast.makeText(UserSMS.this.getApplicationContext(), msg, Toast.LENGTH_SHORT).show();
            }
        });       
    }
    /**
     * When this Activity starts again, this API will be called.
     */    
    @Override
    protected void onRestart() {  
    	// App status is set true on restart, start and resume, and false on pause.
    	Misc.setAppStatus(true);  
    	// Restores the first visible position recorded by the scroll listener.
    	mHomeListView.setSelection(mCurPostion);
    	super.onRestart();
    }
    /**
     * When this Activity starts, this API will be called.
     */    
    @Override
    protected void onStart() {    	
    	Misc.setAppStatus(true);
    	// Uses the position onPause stored in mDbHelper.mCurPos.
    	mHomeListView.setSelection(mDbHelper.mCurPos);
    	super.onStart();
    }
    /**
     * When this Activity is re-focused,this API will be called.
     */
    @Override
    protected void onResume() {
    	Misc.setAppStatus(true);
    	super.onResume();
    }
    /**
     * When this Activity is paused, this API will be called.
     */
    @Override
    protected void onPause() {
    	Misc.setAppStatus(false);
    	// Keeps the position in the DbAdapter instance so onStart can restore it.
    	mDbHelper.mCurPos=mCurPostion;
    	super.onPause();
    }
    /**
     * When this Activity is stopped, this API will be called.
     */
    @Override
    protected void onStop() {
    	super.onStop();
    }
    /**
     * When this Activity is destroyed, this API will be called.
     */
    @Override
    protected void onDestroy() {    	
    	super.onDestroy();
    }
    /**
     * Save the current list position
     */
    private static final String CURPOSTION = "CurPostion";     
    @Override
    public void onSaveInstanceState(Bundle outState) {
        // Saved under CURPOSTION for onRestoreInstanceState.
        outState.putInt(CURPOSTION, mCurPostion); 
        super.onSaveInstanceState(outState);
    }
    /**
     * Restore the APP status
     */
    @Override
    public void onRestoreInstanceState(Bundle savedInstanceState) {    	
    	int pos=0;
    	// Falls back to position 0 when there is no bundle or the key is missing.
    	if ((savedInstanceState != null) && (savedInstanceState.containsKey(CURPOSTION)))
    	{
    		pos=savedInstanceState.getInt(CURPOSTION,0);
    	}
		// Applies to the static list, which refers to the most recently created instance's list.
		mHomeListView.setSelection(pos);
    }
}
