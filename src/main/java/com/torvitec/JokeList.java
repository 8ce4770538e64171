/*
 * Shows a list of jokes stored in a local database, filled from a web service that returns XML,
 * and lets the user refresh, load more at the bottom, filter from a chosen start date, and sort by
 * ups, comments or favorites over a time window. Each network fetch runs in an AsyncTask whose
 * background step calls Do_GetData. Do_GetData posts the current paging, date and sort state and
 * passes the reply to SaveXMLtoDatabase. The UI step then calls fillData, which rebinds the list
 * to a fresh cursor and records the paging state for the next request. The static flags iGetMoreOK
 * and mIsGettingMore keep load-more requests from overlapping.
 */
package com.torvitec;

import android.app.AlertDialog;
import android.app.DatePickerDialog;
import android.app.Dialog;
import android.app.ListActivity;
import android.content.ContentValues;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.graphics.Color;
import android.os.AsyncTask;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.text.ClipboardManager;
import android.util.Log;
import android.view.ContextMenu;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup.LayoutParams;
import android.view.Window;
import android.widget.AbsListView;
import android.widget.AbsListView.OnScrollListener;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.DatePicker;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import java.io.IOException;
import java.io.StringReader;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;
import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;
import org.xmlpull.v1.XmlPullParserFactory;

public class JokeList extends ListActivity {
    /**
     * REPLACE_MODE sends Action "Refresh" and makes SaveXMLtoDatabase delete every stored row
     * before inserting. APPEND_MODE sends "Getmore" and keeps the existing rows.
     */
    private static final int REPLACE_MODE = 0;
    private static final int APPEND_MODE = 1;
    private static final int ACTIVITY_NEWPOSITION = 0;
    private static final int ACTIVITY_SHOWITEMDETAIL = 1;
    private static final int REQ_SYSTEM_SETTINGS = 2;

    private DbAdapter mHomelistDbHelper;
    
    private Cursor mNotesCursor;

    /**
     * Static so the static GoTop can reach it; it is assigned in onCreate, so GoTop must not run
     * before that.
     */
    private static ListView mHomeListView = null;
    
    /**
     * These hide the inherited Activity constants inside this class, so GoBack returns result code
     * 0 and onActivityResult compares against 0.
     */
    static final int RESULT_OK = 0;
    static final int RESULT_FAIL = -1;

    /**
     * 1 means a scroll may start a load-more; onScroll sets it to 0 before launching, and the
     * load-more tasks' onPostExecute set it back to 1.
     */
    private static int iGetMoreOK = 1;
    private static Boolean mbIsAutoGetMore = false;
    /**
     * Total adapter count including header and footer; onListItemClick uses it to recognise the
     * footer row.
     */
    private static int mtotalItemCount = 0;
    private static int mCurPostion = 0;
    
    /**
     * Month is zero-based as in Calendar; GetFromDate adds one when formatting.
     */
    private static int miYearSelected = 0;
    private static int miMonthSelected = 0;
    private static int miDaySelected = 0;

    private TextView tvRefresh = null;
    private TextView tvGetmore = null;
    private String mstrTableName = "JokeTable"; // 默认表名JokeTable
    /**
     * InfoID of the last stored row. It stays "1" until fillData sees a non-empty table, and
     * AutoGetMore treats "1" as nothing loaded, so it does a full refresh instead of an append.
     */
    private String mstrLastInfoID = "1";
    /**
     * Number of stored rows as a decimal string, sent to the server as CountViewed.
     */
    private String mstrCountShowed = "0";
    private TextView mvTitleText = null;
    private View mvTitleBar = null;
    private View mPopupView = null;
    private View mlistView = null;
    private View mheaderView = null;
    private View mfooterView = null;
    private Context CurContext = null;

    /**
     * Set in onPause so onDestroy does not start a second index save.
     */
    private boolean bHasSavedIndex = false;
    /**
     * Empty strings mean no explicit ordering is requested. SortJokeList sets both;
     * ChangeDateOfDisplay and a header tap clear them.
     */
    private String mstrSortType = "";
    private String mstrSortTime = "";

    private View mBottomBarView = null;

    /**
     * -1 means idle or last fetch failed, 0 means a fetch is in flight, and 1 means a fetch stored
     * rows that are not yet displayed. fillData resets it to -1.
     */
    private int mIsGettingMore = -1;

    private static final int DATE_DIALOG_ID = 0;
    private static int miCurYear = 0;
    private static int miCurMonth = 0;
    private static int miCurDay = 0;
    private Button mButtonSelectDate;
    private Button mButtonTopups;
    private Button mButtonTopcomments;
    private Button mButtonTopfavorite;

    /**
     * Stores the date later sent as BeginDate; onCreateDialog also uses it as the picker's
     * starting date.
     */
    public static void SetDateSelected(int year, int monthOfYear, int dayOfMonth)
    {
    	miYearSelected = year;
    	miMonthSelected = monthOfYear;
    	miDaySelected = dayOfMonth;
    }
    
	private DatePickerDialog.OnDateSetListener mDateSetListener =
		new DatePickerDialog.OnDateSetListener() {

		public void onDateSet(DatePicker view, int year, int monthOfYear,
		int dayOfMonth) {
			// Accepts only dates on or after a fixed earliest day. Because monthOfYear is
			// zero-based, the second test rejects earlier months of that first year and the third
			// rejects earlier days in its starting month. Any other date shows an alert instead.
			if(year >= 2011 && !(year == 2011 && monthOfYear < 5) && !((year == 2011) && (monthOfYear == 5) && (dayOfMonth < 26))){
				// A date from today onward in the current month shows the default label instead of
				// a date. For example, if today is the 15th, picking the 20th restores the label,
				// while picking the 14th shows the date.
				if((year == miCurYear && monthOfYear == miCurMonth && dayOfMonth >= Calendar.getInstance().get(Calendar.DAY_OF_MONTH))){
					mButtonSelectDate.setText(getString(R.string.str_btn_setjokelocation));
				}else{
            		// Month index 0 with day 5 is displayed as year-1-5.
            		mButtonSelectDate.setText((new StringBuilder().append(year).append("-")
            				.append(monthOfYear + 1).append("-").append(dayOfMonth).toString()));
				}
	            // The date must be stored before ChangeDateOfDisplay refreshes, so the request's
	            // BeginDate carries the new value.
	            SetDateSelected(year, monthOfYear, dayOfMonth);
	            ChangeDateOfDisplay();
			}else{
			    // No-op listener; the button only closes the alert.
			    DialogInterface.OnClickListener lsn = new DialogInterface.OnClickListener(){

					public void onClick(DialogInterface dialog, int which) {
					}
			    	
			    };

			    AlertDialog ad = new AlertDialog.Builder(JokeList.this)
			    .setTitle("日期不能小于2011年6月26日")
			    .setPositiveButton("\t确定\t", lsn)
			    .create();

			    ad.show();
			}
		}
	};

    @Override
    public void onCreate(Bundle savedInstanceState) {
    	super.onCreate(savedInstanceState);

    	// Window features must be requested before setContentView, or Android throws.
    	requestWindowFeature(Window.FEATURE_NO_TITLE); 
        requestWindowFeature(Window.FEATURE_PROGRESS);
        setProgressBarVisibility(true);
        
        setContentView(R.layout.homelist);
        
        CurContext = getApplicationContext();
    	
        mvTitleBar = findViewById(R.id.ItemDetail_TitleBar);
        mvTitleText = (TextView)findViewById(R.id.Title_text);
        
        mlistView = findViewById(R.id.mainlist_id);
        mheaderView = ((LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE)).inflate(R.layout.headview, null, false);
        mfooterView = ((LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE)).inflate(R.layout.footerview, null, false);
        mHomeListView = getListView();

        // Header and footer are added before any adapter is bound. The header takes position 0 and
        // the footer the last position, so data row n of the cursor sits at list position n+1, and
        // onListItemClick and onContextItemSelected subtract one.
        mHomeListView.addFooterView(mfooterView);
        mHomeListView.addHeaderView(mheaderView);

    	setListAdapter(getListAdapter());

    	// Read once here and again in onStart, so a changed preference applies after returning to
    	// the screen.
    	mbIsAutoGetMore = IsAutoGetMore();
        mHomeListView.setOnScrollListener(new OnScrollListener(){
			public void onScroll(AbsListView view, int firstVisibleItem , int visibleItemCount, int totalItemCount) 
			{  
				mtotalItemCount = totalItemCount;
				mCurPostion = firstVisibleItem; 
				Misc.miJokeListIndexLast = firstVisibleItem;
				int lastInScreen = (firstVisibleItem + visibleItemCount);
				    
				// Fires when the footer becomes visible. For example, with 18 rows plus header and
				// footer (20 items), first visible 14 and 6 visible, lastInScreen is 20 and equals
				// the total. Requiring more than 2 items skips a list holding only header and
				// footer.
				if(true == mbIsAutoGetMore && 1 == iGetMoreOK && totalItemCount > 2 && lastInScreen == totalItemCount)
				{
					// Cleared before launching so further scroll events cannot start a second task
					// until onPostExecute restores it.
					iGetMoreOK = 0;
					AutoGetMore(lastInScreen, JokeList.GETMOREDATA_DISPLAY);
				}
				
				// Within the last ten items but not yet at the end, with no fetch state set, this
				// branch only emits a debug message.
				if((totalItemCount > 10) && (lastInScreen < totalItemCount) && (lastInScreen >= (totalItemCount - 10)) && (-1 == mIsGettingMore))
				{
				       Misc.DebugInfo(CurContext, "开始后台下载更多数据");
				}
			}
	  
			public void onScrollStateChanged(AbsListView view, int scrollState) 
			{
				
			}});
        
    	// The database must be open before fillData, which reads through DbAdapter.FetchAllRows.
    	mHomelistDbHelper = new DbAdapter(this);
    	mHomelistDbHelper.open();
    	fillData();

    	// Long-pressing a row then shows the menu built in onCreateContextMenu.
    	registerForContextMenu(getListView());
    	
        tvRefresh = (TextView)findViewById(R.id.txt_refresh);
        tvGetmore = (TextView)findViewById(R.id.txt_getmore);

        // Both bars stay hidden until a task's onPreExecute shows them.
        pBar1 = (ProgressBar)findViewById(R.id.processbar_refresh);
        pBar2 = (ProgressBar)findViewById(R.id.processbar_getmore);
        pBar1.setVisibility(View.GONE);
        pBar2.setVisibility(View.GONE);
        pBar1.setIndeterminate(false);
        pBar2.setIndeterminate(false);

        // Today becomes the initial selection, so the first requests start from today and the
        // picker opens on today.
        miCurYear = Calendar.getInstance().get(Calendar.YEAR);
        miCurMonth = Calendar.getInstance().get(Calendar.MONTH);
        miCurDay = Calendar.getInstance().get(Calendar.DAY_OF_MONTH);
        SetDateSelected(miCurYear, miCurMonth, miCurDay);
        
        mButtonSelectDate = (Button) findViewById(R.id.btn_selectdate);
        mButtonSelectDate.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
            	showDialog(DATE_DIALOG_ID);
            }
        }); 
        
        // Each sort button opens the time-window popup with the column name it sorts by.
        mButtonTopups = (Button) findViewById(R.id.btn_topups);
        mButtonTopups.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
            	SortJokeList("UpCount");
            }
        }); 

        mButtonTopcomments = (Button) findViewById(R.id.btn_topcomments);
        mButtonTopcomments.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
            	SortJokeList("CommentCount");
            }
        }); 
        
        mButtonTopfavorite = (Button) findViewById(R.id.btn_topfavorite);
        mButtonTopfavorite.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
            	SortJokeList("FavoriteCount");
            }
        });     
        
        mBottomBarView = findViewById(R.id.ItemDetail_BottomBar);
        Button ButtonBack = (Button) findViewById(R.id.btn_back);
        ButtonBack.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
            	GoBack();
            }
        }); 
        
        // Tapping the title scrolls the list back to the top.
        TextView tv = (TextView)findViewById(R.id.Title_text);
        tv.setClickable(true);
        tv.setOnClickListener(new View.OnClickListener() {
			
			public void onClick(View v) {
				JokeList.GoTop();
			}
		});

        mNotesCursor = DbAdapter.FetchAllRows();

        // Refreshes at start when the preference asks for it or the table is empty; a null cursor
        // with the preference off starts nothing.
        if(IsAutoGetNew() || ((null != mNotesCursor) && (0 == mNotesCursor.getCount())))
        {
        	AutoGetNewer();
        }
    }
    
    /**
     * Applies dark or light colours to the title bar, list, header, footer, buttons and bottom bar
     * according to the night-mode preference. Both branches set the same views, so switching mode
     * fully overwrites the other look.
     */
    private void DetectNightMode()
    {
    	if(IsNightMode())
        {
        	mvTitleText.setTextColor(Color.GRAY);
        	mvTitleBar.setBackgroundColor(Color.DKGRAY);
        	mlistView.setBackgroundColor(Color.BLACK);
        	
        	mheaderView.setBackgroundColor(Color.BLACK);
            mfooterView.setBackgroundColor(Color.BLACK);
            tvRefresh.setTextColor(Color.GRAY);
            tvGetmore.setTextColor(Color.GRAY);
            
            mButtonSelectDate.setBackgroundDrawable(getResources().getDrawable(R.drawable.nightmode_btn_bg));
            mButtonTopups.setBackgroundDrawable(getResources().getDrawable(R.drawable.nightmode_btn_bg));
            mButtonTopcomments.setBackgroundDrawable(getResources().getDrawable(R.drawable.nightmode_btn_bg));
            mButtonTopfavorite.setBackgroundDrawable(getResources().getDrawable(R.drawable.nightmode_btn_bg));
            mBottomBarView.setBackgroundColor(Color.DKGRAY);
        }
        else
        {
        	mvTitleText.setTextColor(Color.BLACK);
        	mvTitleBar.setBackgroundDrawable(getResources().getDrawable(R.drawable.titlebar_lightgray_bg));
        	mlistView.setBackgroundColor(Color.WHITE);

        	mheaderView.setBackgroundDrawable(getResources().getDrawable(R.drawable.list_selector));
        	mfooterView.setBackgroundDrawable(getResources().getDrawable(R.drawable.list_selector));
            tvRefresh.setTextColor(Color.BLACK);
            tvGetmore.setTextColor(Color.BLACK);
            
            mButtonSelectDate.setBackgroundDrawable(getResources().getDrawable(R.drawable.profile_action_button_bg));
            mButtonTopups.setBackgroundDrawable(getResources().getDrawable(R.drawable.profile_action_button_bg));
            mButtonTopcomments.setBackgroundDrawable(getResources().getDrawable(R.drawable.profile_action_button_bg));
            mButtonTopfavorite.setBackgroundDrawable(getResources().getDrawable(R.drawable.profile_action_button_bg));
            mBottomBarView.setBackgroundDrawable(getResources().getDrawable(R.drawable.titlebar_lightgray_bg));
        }
    }

    /**
     * Shows a full-width dialog anchored at the bottom with three time-window buttons. Each button
     * stores the sort column and window, refreshes, jumps to the top and dismisses the dialog. The
     * popup layout is installed after show(), and the buttons are looked up only after that, so
     * findViewById finds them in that layout.
     */
    private void SortJokeList(final String strSortType)
    {
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        final AlertDialog searchDialog = builder.create();
        
        searchDialog.show();
        searchDialog.getWindow().setGravity(Gravity.BOTTOM);
        searchDialog.getWindow().setLayout(LayoutParams.FILL_PARENT,LayoutParams.WRAP_CONTENT);

        searchDialog.getWindow().setContentView(getLayoutInflater().inflate(R.layout.popupwindow, null));
        
        Button ButtonLastSevenDay = (Button)searchDialog.findViewById(R.id.btn_lastsevenday);
        ButtonLastSevenDay.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
            	mstrSortType = strSortType;
            	mstrSortTime = "LastSevenDay";
            	AutoGetNewer();
            	mHomeListView.setSelection(0);
            	searchDialog.dismiss();
            }
        });
        
        Button ButtonLastOneMonth = (Button)searchDialog.findViewById(R.id.btn_lastonemonth);
        ButtonLastOneMonth.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
            	mstrSortType = strSortType;
            	mstrSortTime = "LastOneMonth";
            	AutoGetNewer();
            	mHomeListView.setSelection(0);
            	searchDialog.dismiss();
            }
        });

        Button ButtonAllTime = (Button)searchDialog.findViewById(R.id.btn_alltime);
        ButtonAllTime.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
            	mstrSortType = strSortType;
            	mstrSortTime = "AllTime";
            	AutoGetNewer();
            	mHomeListView.setSelection(0);
            	searchDialog.dismiss();
            }
        });
    }	

    /**
     * Defaults to false when the preference was never saved.
     */
    private Boolean IsAutoGetNew()
    {
    	SharedPreferences settings = PreferenceManager.getDefaultSharedPreferences(this);
     	return settings.getBoolean(getResources().getString(R.string.auto_get_new_key), false);
    }

    /**
     * Defaults to true, so load-on-scroll is on until the user disables it.
     */
    private Boolean IsAutoGetMore()
    {
    	SharedPreferences settings = PreferenceManager.getDefaultSharedPreferences(this);
     	return settings.getBoolean(getResources().getString(R.string.auto_get_more_key), true);
    }

    /**
     * Finishes with an empty extras bundle and this class's result code 0.
     */
    private void GoBack()
    {
    	Intent mIntent = new Intent();
    	Bundle bundle = new Bundle();
        mIntent.putExtras(bundle);
        setResult(RESULT_OK, mIntent);
        finish();
    }

    /**
     * showDialog creates a managed dialog once per id and reuses it, so the selected date fields
     * set the picker only on its first creation.
     */
    @Override
    protected Dialog onCreateDialog(int id) {
        switch (id) {
        case DATE_DIALOG_ID:
            Dialog dialog = new DatePickerDialog(this,
            mDateSetListener, miYearSelected, miMonthSelected, miDaySelected);
            return dialog;
        }
        return null;
    }

    /**
     * Rebinds the list to all stored rows. The last row's InfoID becomes mstrLastInfoID, and the
     * row count becomes mstrCountShowed; for example, 30 rows ending in InfoID 457 produce
     * CountViewed "30" and LastInfoID "457". An empty table leaves mstrLastInfoID unchanged. A
     * null cursor skips everything, including the reset of mIsGettingMore.
     */
    private void fillData()
    {
    	mNotesCursor = DbAdapter.FetchAllRows();
    	
    	if(null != mNotesCursor)
    	{
    		if(0 != mNotesCursor.getCount())
    		{
	    		// The cursor is rewound to the first row after reading the last one, before the
	    		// adapter gets it.
	    		mNotesCursor.moveToLast();
	            mstrLastInfoID = mNotesCursor.getString(mNotesCursor.getColumnIndexOrThrow("InfoID"));
	            mNotesCursor.moveToFirst();
    		}

    		mstrCountShowed = String.valueOf(mNotesCursor.getCount());
            
            // Ties the cursor's lifecycle to the activity.
            startManagingCursor(mNotesCursor); 
            
            String[] from = new String[] { "DatePosted", "Timestamp", "Content",
            		"NickName", "UpCount", "DownCount", "CommentCount"};
            int[] to = new int[] { R.id.publish_date, R.id.publish_time, R.id.ItemContent, R.id.author, R.id.up_text, R.id.down_text, R.id.comment_text };
            try
            {
            	CommonListAdapter listAdapter =	new CommonListAdapter(this, R.layout.homelist_item , mNotesCursor, from, to);
            	setListAdapter(listAdapter);
            }catch(Exception e)
            {
            	// The tag joins the string resource's integer id, not its text, with "homelist".
            	Log.e(R.string.app_name + "homelist", e.toString());
            }

	        // Stored rows are now displayed, so the next load-more fetches from the network again.
	        mIsGettingMore = -1;
    	}
    }
    
    private Boolean IsNightMode()
    {
    	SharedPreferences settings = PreferenceManager.getDefaultSharedPreferences(this);
    	return settings.getBoolean(getResources().getString(R.string.night_mode_key), false);
    }
    
	/**
	 * These ids run from 12 to 18, but only the copy and share items are added to the menu.
	 */
	private static final int CONTEXTMENU_ID_BEGIN = 11;    
	private static final int UP_CONTEXTMENU_ID = CONTEXTMENU_ID_BEGIN + 1;
	private static final int DOWN_CONTEXTMENU_ID = CONTEXTMENU_ID_BEGIN + 2;
	private static final int VIEWCOMMENT_CONTEXTMENU_ID = CONTEXTMENU_ID_BEGIN + 3;
	private static final int POSTCOMMENT_CONTEXTMENU_ID = CONTEXTMENU_ID_BEGIN + 4;
	private static final int COPY_CONTEXTMENU_ID = CONTEXTMENU_ID_BEGIN + 5;
	private static final int SMS_CONTEXTMENU_ID = CONTEXTMENU_ID_BEGIN + 6;
	private static final int FAVORITE_CONTEXTMENU_ID = CONTEXTMENU_ID_BEGIN + 7;

    @Override
    public void onCreateContextMenu(ContextMenu menu, View v, ContextMenu.ContextMenuInfo menuInfo) {
    	super.onCreateContextMenu(menu, v, menuInfo);
    	menu.setHeaderTitle("功能菜单");
    	menu.add(0, COPY_CONTEXTMENU_ID, 0, R.string.menu_copy).setIcon(R.drawable.icon_copy);
    	menu.add(0, SMS_CONTEXTMENU_ID, 0, R.string.menu_sms).setIcon(R.drawable.share_button);
    }
    
    @Override
    public boolean onContextItemSelected(MenuItem item) {
    	boolean result = super.onContextItemSelected(item);
    	// info.position counts the header row, so the cursor index is one less.
    	AdapterView.AdapterContextMenuInfo info = (AdapterView.AdapterContextMenuInfo) item.getMenuInfo();
    	
    	String strContent = "";
    	// A fresh cursor is read on every selection. The header gives index -1 and the footer lies
    	// past the last row; both fail the check below, so nothing happens for them.
    	Cursor c = DbAdapter.FetchAllRows();

    	if (null != c)
    	{
    		int iCurLoc = info.position - 1;

    		if(iCurLoc >= 0 && c.moveToPosition(iCurLoc))
    		{
    			c.moveToPosition(iCurLoc);
    			strContent = c.getString(c.getColumnIndexOrThrow("Content"));
    			switch (item.getItemId()) {
    			case COPY_CONTEXTMENU_ID:
    				// Uses the text-only clipboard service to copy the joke body.
    				ClipboardManager clipboardManager = (ClipboardManager)getSystemService(CLIPBOARD_SERVICE);
    				clipboardManager.setText(strContent);

    				Toast.makeText(getApplicationContext(), getString(R.string.str_copy_already), Toast.LENGTH_SHORT).show();
    				break;
    			case SMS_CONTEXTMENU_ID:
    				Intent intent=new Intent(Intent.ACTION_SEND);  
    				intent.setType("text/plain");  
    				intent.putExtra(Intent.EXTRA_SUBJECT, "分享");  
    				// Shares the joke text followed by a fixed tail string through the system
    				// chooser.
    				intent.putExtra(Intent.EXTRA_TEXT, strContent + getString(R.string.str_share_tail));  
    				startActivity(Intent.createChooser(intent, getTitle() )); //分享到...
    				break;
    			default:
    				break;
    			}
    		}
    	}
    	
    	return result;
    }

    /**
     * Only LISTTOP_ID is added to the options menu.
     */
    private static final int LISTTOP_ID = 3;
    private static final int TOPUP_ID = 4;
    private static final int TOPCOMMENT_ID = 5;
    private static final int TOPFAVORITE_ID = 6;
   
    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
    	super.onCreateOptionsMenu(menu);
    	
    	menu.add(0, LISTTOP_ID, 0, R.string.menu_listtop).setIcon(R.drawable.list_top);

        return true;
    }
    
    @Override
    public boolean onMenuItemSelected(int featureId, MenuItem item) {
    	switch (item.getItemId()) {
    	case LISTTOP_ID:
    		mHomeListView.setSelection(0);
    		break;
    	default:
    		break;
    	}

    	// The superclass still receives the item after the local handling.
    	return super.onMenuItemSelected(featureId, item);
    }
    
    /**
     * Clears any sort so a date change refreshes in default order from the top.
     */
    public void ChangeDateOfDisplay()
    {
    	mHomeListView.setSelection(0);
    	mstrSortType = "";
    	mstrSortTime = "";
		AutoGetNewer();
    }

    /**
     * Runs Do_GetData in REPLACE_MODE, which clears the table and stores the reply. On success it
     * rebinds the list, scrolls to the top and, when a sort is active, changes the header text to
     * a hint that tapping it restores newest order. On failure it shows Misc.getToast().
     */
    public void AutoGetNewer()
    {
        new AsyncTask<Void, Void, Void>(){
            private int iRet = 0;

			protected void onPreExecute() {
				tvRefresh.setText(R.string.str_item_refreshing);
	         	pBar1.setVisibility(View.VISIBLE);
	         	pBar1.setProgress(0);
	         	super.onPreExecute();
			}
			
			protected Void doInBackground(Void... params) {
				// Runs off the UI thread; it touches only fields and the database, never views.
				iRet = Do_GetData(REPLACE_MODE);
				return null;
			}

			protected void onPostExecute(Void result) {
				tvRefresh.setText(R.string.str_item_refresh);
				pBar1.setVisibility(View.GONE);
				
				// Do_GetData returns non-zero only when the post yields null, so an unparsable
				// reply still counts as success here.
				if(0 == iRet)
				{
					fillData();
					mHomeListView.setSelection(0);
		            if(!mstrSortType.equalsIgnoreCase(""))
		            {
		            	tvRefresh.setText("点击此恢复按最新排列");
		            }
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
     * Loads the next page. It first sleeps one second, then polls once a second while another
     * fetch is in flight (mIsGettingMore 0). iActionMode decides whether the new rows are shown
     * right away.
     */
    private void AutoGetMore(final int iCurposition, final int iActionMode)
    {
        new AsyncTask<Void, Void, Void>(){
        	private int iRet = 0;

			protected void onPreExecute() {
				tvGetmore.setText(R.string.str_item_refreshing);
	         	pBar2.setVisibility(View.VISIBLE);
	         	pBar2.setProgress(0);
	         	super.onPreExecute();
			}
		
			protected Void doInBackground(Void... params) {
				try {
	    			Thread.sleep(1000);
	    		} catch (InterruptedException e) {
	    		}
				
				while((0 == mIsGettingMore))
				{
					// 等待
	    			try {
	    				Thread.sleep(1000);
	    			} catch (InterruptedException e) {
	    			}
				}

				// A value of 1 means rows were already fetched but not shown. The fetch is then
				// skipped, and iRet stays 0, so onPostExecute only displays them.
				if(1 != mIsGettingMore)
				{
					mIsGettingMore = 0;
					// "1" means no row was ever loaded, so a full refresh is used instead of an
					// append.
					if(mstrLastInfoID.equalsIgnoreCase("1"))
					{
						iRet = Do_GetData(REPLACE_MODE);
					}
					else
					{
						iRet = Do_GetData(APPEND_MODE);
					}
				}
				
				return null;
			}
		
			protected void onPostExecute(Void result) {
				tvGetmore.setText(R.string.str_item_more);
				pBar2.setVisibility(View.GONE);
				
				if(0 == iRet)
				{
					mIsGettingMore = 1;
					if(JokeList.GETMOREDATA_DISPLAY == iActionMode)
					{
						fillData();
						// Selects the old footer position. With header at 0, rows 1 to 18 and
						// footer at 19, the scroll trigger passes 20 and 19 is selected, which
						// after the append is the first new row.
						mHomeListView.setSelection(iCurposition - 1);
						Misc.DebugInfo(CurContext, "已下载更多数据且显示");
					}
					else
					{
						Misc.DebugInfo(CurContext, "已下载更多数据但未显示");
					}
				}
				else
				{
					// Failure returns to idle so the next attempt fetches again.
					mIsGettingMore = -1;
					Toast.makeText(getApplicationContext(), Misc.getToast(), Toast.LENGTH_SHORT).show();
				}
				
				// Re-enables the scroll trigger whether the fetch succeeded or not.
				iGetMoreOK = 1;
				cancel(true);
				super.onPostExecute(result);
			}
            
        }.execute();
    }

    /**
     * Prefetches the next page without touching views. Success sets mIsGettingMore to 1, so the
     * next AutoGetMore only displays the stored rows.
     */
    private void AutoGetMoreBackground()
    {
        new AsyncTask<Void, Void, Void>(){
            private int iRet;

			protected void onPreExecute() {
			     super.onPreExecute();
			   }

			@Override
			protected Void doInBackground(Void... arg0) {
				
				iRet = 0;
				// Setting 0 here makes a concurrent AutoGetMore wait until this fetch finishes.
				mIsGettingMore = 0;
				if(mstrLastInfoID.equalsIgnoreCase("1"))
				{
					iRet = Do_GetData(REPLACE_MODE);
				}
				else
				{
					iRet = Do_GetData(APPEND_MODE);
				}

				return null;
			}
			
			protected void onPostExecute(Void result) {
				if(0 == iRet)
				{
					mIsGettingMore = 1;
					Misc.DebugInfo(CurContext, "已下载更多数据但未显示");
				}
				else
				{
					mIsGettingMore = -1;
				}
				
				iGetMoreOK = 1;
				cancel(true);
				super.onPostExecute(result);
			}
        }.execute();
    }

    /**
     * Position 0 is the header, which clears the sort and refreshes. The last position is the
     * footer, which loads more and shows the rows. Any other position opens ListItem with the
     * zero-based cursor index; with 20 items, position 19 is the footer and position 5 opens
     * cursor index 4.
     */
    @Override
    protected void onListItemClick(ListView l, View v, int position, long id) {
    	super.onListItemClick(l, v, position, id);
        
    	if(0 == position)
    	{
            mstrSortType = "";
            mstrSortTime = "";
    		AutoGetNewer();
    	}
        else
        {
	        if((mtotalItemCount == (position + 1)))
	        {
	        	AutoGetMore(position, GETMOREDATA_DISPLAY);
	        }
	        else
	        {
				Cursor c = DbAdapter.FetchAllRows();
	  
				if (null != c)
				{
					c.moveToPosition(position - 1);
	  
					Intent i = new Intent(this, ListItem.class);
					// Only the index string and a table name are passed; the moved cursor itself
					// is not handed over.
					i.putExtra("CurPosition", String.valueOf(position - 1));
					i.putExtra("TableName", "joketable");
					try {
						startActivityForResult(i, ACTIVITY_NEWPOSITION);
					} catch (Exception e) {
						Log.e(R.string.app_name + "homelist", e.toString());
					}
				}	        	
	        }
        }
    }

    /**
     * Formats the selected date with a one-based month and no padding: month index 2 and day 9
     * give year-3-9.
     */
    private String GetFromDate()
    {
		return (new StringBuilder().append(String.valueOf(miYearSelected)).append("-")
    				.append(String.valueOf(miMonthSelected + 1)).append("-")
    				.append(String.valueOf(miDaySelected)).toString());
    }
    
    
    /**
     * Builds the POST parameters from the current mode, paging, date and sort fields and sends
     * them to getinfo.asp. It returns -1 when the reply is null and 0 otherwise, after
     * SaveXMLtoDatabase has stored the reply.
     */
    private int Do_GetData(int iInsertMode) /** 来自网络的获取数据 */
    {
    	int iRet = 0;
    	String strContent;
    	
    	profile.Do_GetFavorite();
    	List<NameValuePair> Postparams = new ArrayList<NameValuePair>();
    	Postparams.add(new BasicNameValuePair("Tablename", mstrTableName));
    	
        if (REPLACE_MODE == iInsertMode)
        {
        	Postparams.add(new BasicNameValuePair("Action", "Refresh"));
        }
        else
        {
        	Postparams.add(new BasicNameValuePair("Action", "Getmore"));
        }

    	// Paging state comes from the last fillData, so a refresh must have bound the list before
    	// a Getmore request is meaningful.
    	Postparams.add(new BasicNameValuePair("CountViewed", mstrCountShowed));
    	Postparams.add(new BasicNameValuePair("LastInfoID", mstrLastInfoID));
    	Postparams.add(new BasicNameValuePair("BeginDate", GetFromDate()));
    	Postparams.add(new BasicNameValuePair("SortType", mstrSortType));
    	Postparams.add(new BasicNameValuePair("SortTime", mstrSortTime));
    	strContent = MiscNet.getContentbyPost(Postparams, "getinfo.asp");

    	if(null == strContent)
    	{
    		iRet = -1;
    	}
    	else
    	{
    		SaveXMLtoDatabase(strContent, iInsertMode);
    	}
    	
    	return iRet;
    }

    /**
     * pBar1 belongs to the header refresh and pBar2 to the footer load-more.
     */
    private ProgressBar pBar1;
    private ProgressBar pBar2;
    
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent intent) {
        super.onActivityResult(requestCode, resultCode, intent);

        // Acts only on result code 0 with a non-null intent, for the ACTIVITY_NEWPOSITION request.
        if (RESULT_OK == resultCode)
        {
        	if(null != intent)
        	{
	            Bundle extras = intent.getExtras();
	            
	            switch(requestCode)
	            {
	            	case ACTIVITY_NEWPOSITION:
	            	{
	            		// Converts the returned cursor index to a list position by adding one for
	            		// the header; a missing key reads as 0.
	            		mCurPostion = extras.getInt("position") + 1;
			            break;
	            	}
	            	default:
	            		break;
	            }
        	}
        }
    }

    public void BacktoTop()
    {
    	mHomeListView.setSelection(0);
    }
    
    /**
     * AutoGetMore rebinds and scrolls only when its mode equals this value.
     */
    private static final int GETMOREDATA_DISPLAY = 1;
    
    /**
     * Streams the XML through a pull parser inside one database transaction, clearing the table
     * first in REPLACE_MODE. A recognised start tag selects a column, a text event fills it, and
     * each closing row tag inserts the collected values. UserName maps to the Author column. The
     * returned value is always 0.
     */
    public static int SaveXMLtoDatabase(String strXMLFile, int iInsertMode)
    {
    	int iLastInfoID = 0;
    	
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
			xpp.setInput(new StringReader (strXMLFile));
		} catch (XmlPullParserException e1) {
			Log.e("" + R.string.app_name, e1.toString());
			e1.printStackTrace();
		}

		int iIsValidKey = 0;
		int eventType = 0;
		
		try {
			eventType = xpp.getEventType();
		} catch (XmlPullParserException e1) {
			e1.printStackTrace();
		}
        
		// The delete and the inserts share one transaction, so they are written together when it
		// ends.
		DbAdapter.beginTransaction();
        if(REPLACE_MODE == iInsertMode)
        {
        	DbAdapter.DeleteAll();
        }

        String key = null;
		// One ContentValues is reused for every row, so a row missing an element inserts the
		// previous row's value for that column.
		ContentValues initialValues = new ContentValues();

		while (eventType != XmlPullParser.END_DOCUMENT) {
			if(eventType == XmlPullParser.START_DOCUMENT) {
			      
			}
			else if(eventType == XmlPullParser.START_TAG) 
			{
			    String Tag = xpp.getName();
			    if(Tag != null)
			    {
			    	iIsValidKey = 1;
				    if(Tag.equalsIgnoreCase("InfoID"))
				    {
				    	key = "InfoID";
				   	}
				    else if(Tag.equalsIgnoreCase("Content"))
				    {
				    	key = "Content";
				    }
				    else if(Tag.equalsIgnoreCase("DatePosted"))
				    {
				    	key = "DatePosted";
				    }
				    else if(Tag.equalsIgnoreCase("Timestamp"))
				    {
				    	key = "Timestamp";
				    }
				    else if(Tag.equalsIgnoreCase("ViewCount"))
				    {
				    	key = "ViewCount";
				    }
				    else if(Tag.equalsIgnoreCase("UpCount"))
				    {
				    	key = "UpCount";
				    }
				    else if(Tag.equalsIgnoreCase("DownCount"))
				    {
				    	key = "DownCount";
				    }
				    else if(Tag.equalsIgnoreCase("FavoriteCount"))
				    {
				    	key = "FavoriteCount";
				    }
				    else if(Tag.equalsIgnoreCase("CommentCount"))
				    {
				    	key = "CommentCount";
				    }
				    else if(Tag.equalsIgnoreCase("UserName"))
				    {
				    	key = "Author";
				    }
				    else if(Tag.equalsIgnoreCase("Nickname"))
				    {
				    	key = "NickName";
				    }
				    else if(Tag.equalsIgnoreCase("TableName"))
				    {
				    	key = "TableName";
				    }
				    else
				    {
				    	iIsValidKey = 0;
				    }
				    
				    if(1 == iIsValidKey)
				    {
				    	// Presetting an empty string makes an empty element store "" because it
				    	// produces no text event.
				    	initialValues.put(key, "");
				    }
			    }
			}
			else if(eventType == XmlPullParser.END_TAG)
			{
			    String Tag = xpp.getName();
			    if(Tag != null)
			    {
			    	// Any end tag stops text capture, so whitespace between elements is not
			    	// written into the last column.
			    	iIsValidKey = 0;
			    	
				    if(Tag.equalsIgnoreCase("row"))
				    {		
				    	DbAdapter.InsertARow(initialValues);
				    }
			    }
			}
			else if(eventType == XmlPullParser.TEXT) 
			{
				String value = xpp.getText();
				
				if((null != value) && (1 == iIsValidKey))
				{
			    	// key is non-null here because iIsValidKey is 1 only after a recognised start
			    	// tag set it.
			    	if (key.equalsIgnoreCase("DatePosted"))
			    	{
			    		value = Misc.EraseYear(value);
			    	}		
			    	
			    	if (key.equalsIgnoreCase("Timestamp"))
			    	{
			    		value = Misc.EraseSecond(value);
			    	}
			    		    	
			    	initialValues.put(key, value);
			    }
		    }
			try {
				// A parse error is printed and ends the loop, keeping the rows parsed so far.
				eventType = xpp.next();
			} catch (XmlPullParserException e) {
				e.printStackTrace();
				eventType = XmlPullParser.END_DOCUMENT;
			} catch (IOException e) {
				e.printStackTrace();
				eventType = XmlPullParser.END_DOCUMENT;
			}
		}
        
        // The transaction is committed even after a parse error, so in REPLACE_MODE a truncated
        // reply still removes the old rows.
        DbAdapter.setTransactionSuccessful();
        DbAdapter.endTransaction();
        
    	return iLastInfoID;
    }    

    @Override
    protected void onRestart() {
    	// Marks the app as foreground while visible; onPause marks it background.
    	Misc.setAppStatus(true);
    	super.onRestart();
    }

    @Override
    protected void onStart()
    {
    	Misc.setAppStatus(true);
    	// Rebinds the list and restores the saved scroll position, defaulting to 0.
    	fillData();
    	mbIsAutoGetMore = IsAutoGetMore();
        mHomeListView.setSelection(Misc.ReadListIndex(0));
    	super.onStart();
    }

    @Override
    protected void onResume() {
    	Misc.setAppStatus(true);
    	super.onResume();
    }

    @Override
    protected void onPause()
    {
    	Misc.setAppStatus(false);
    	(new Thread(new SaveIndexThread())).start();
    	bHasSavedIndex = true;
    	super.onPause();
    }

    @Override
    protected void onStop() {
    	super.onStop();
    }

    @Override
    protected void onDestroy() {
    	// Saves only if onPause did not already start a save.
    	if(false == bHasSavedIndex)
    	{
    		(new Thread(new SaveIndexThread())).start();
    	}
    	super.onDestroy();
    }

    /**
     * Writes the last list index through Misc.WriteListIndex.
     */
    class SaveIndexThread implements Runnable{

        public void run() {
        	Misc.WriteListIndex();
        }
    }

    /**
     * Static so other screens can scroll this list to the top; it depends on mHomeListView set in
     * onCreate.
     */
    public static void GoTop()
    {
    	mHomeListView.setSelection(0);
    }    
}
