/*
 * Shows one board's posts as a list bound to the local table named by the launching intent's
 * "TableName" extra, and keeps that table in step with the server. A refresh (header tap, empty
 * table at start, date change, or a child result of 2) posts to getcommonblock.asp in
 * REPLACE_MODE; reaching or tapping the footer posts a "Getmore" request in APPEND_MODE, keyed by
 * mstrLastInfoID and mstrShowedCount, which fillData recomputes from the table. SaveXMLtoDatabase
 * turns the returned XML into rows inside one DbAdapter transaction, and fillData then rebinds the
 * cursor to the list. The two picture boards swap the new-post button for a date picker whose date
 * is sent as BeginDate, and they get no context menu. The first visible position is kept per board
 * in Misc fields, written out on a background thread when the activity pauses or is destroyed, and
 * restored in onStart.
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
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.Window;
import android.widget.AbsListView;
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

// 公共版块
public class CommonBlock extends ListActivity {   
	/**
	 * Opened in onCreate before the table is first queried; the queries in this class go through
	 * static DbAdapter methods.
	 */
	private DbAdapter mHomelistDbHelper;//数据库
	/**
	 * Set by fillData and handed to the list adapter; startManagingCursor ties its lifetime to the
	 * activity.
	 */
	private Cursor mNotesCursor;//数据库
	
    /**
     * Hides the inherited Activity.RESULT_OK inside this class, so Do_GetData's return value and
     * GoBack's setResult both use 0.
     */
    static final int RESULT_OK = 0;    //标志：返回成功               
    static final int RESULT_FAIL = -1; //标志：返回失败
    
    /**
     * Header and footer labels that AutoGetNewer and AutoGetMore switch between their busy text
     * and their idle text; pBar1 belongs to refresh and pBar2 to get-more.
     */
    private TextView tvRefresh=null;  //刷新时改变文字内容
    private TextView tvGetmore=null; //下载更多时改变文字内容
    private ProgressBar pBar1;
    private ProgressBar pBar2;
    
    /**
     * Request code for UniSend; onActivityResult does not branch on request codes.
     */
    private static final int ACTIVITY_NEWPOSITION = 0;  //打开快速发表
    private static final int ACTIVITY_SHOWITEMDETAIL = 1;//打开项目详情

    /**
     * The IDs run from 12 to 22; onCreateContextMenu adds only copy, SMS, personal info, view
     * comments and, for admin users, touch.
     */
    private static final int CONTEXTMENU_ID_BEGIN = 11;  //手机自带快捷菜单
    private static final int UP_CONTEXTMENU_ID = CONTEXTMENU_ID_BEGIN + 1;  //顶帖
    private static final int DOWN_CONTEXTMENU_ID = CONTEXTMENU_ID_BEGIN + 2;  //踩
    private static final int VIEWCOMMENT_CONTEXTMENU_ID = CONTEXTMENU_ID_BEGIN + 3;  //查看评论
    private static final int POSTCOMMENT_CONTEXTMENU_ID = CONTEXTMENU_ID_BEGIN + 4; //发表评论
    private static final int COPY_CONTEXTMENU_ID = CONTEXTMENU_ID_BEGIN + 5;  //复制
    private static final int SMS_CONTEXTMENU_ID = CONTEXTMENU_ID_BEGIN + 6;  //短信
    private static final int FAVORITE_CONTEXTMENU_ID = CONTEXTMENU_ID_BEGIN + 7;  //把此贴加入喜欢
    private static final int PERSONALINFO_CONTEXTMENU_ID = CONTEXTMENU_ID_BEGIN + 8;  //查看个人资料
    private static final int TOUCH_CONTEXTMENU_ID = CONTEXTMENU_ID_BEGIN + 9;  //[管理员]顶标
    private static final int DELETE_CONTEXTMENU_ID = CONTEXTMENU_ID_BEGIN + 10;  //[管理员]删除
    private static final int BLACKLIST_CONTEXTMENU_ID = CONTEXTMENU_ID_BEGIN + 11;  //[管理员]加入黑名单
         
    /**
     * Menu.FIRST is 1, so these are 2 and 3; the download item is added only for the JokePic
     * board.
     */
    private static final int OFFLINEDOWNLOAD_ID = Menu.FIRST + 1; //开始下载
    private static final int LISTTOP_ID = Menu.FIRST + 2; //回到顶部
    
    /**
     * onActivityResult compares this against the result code, not the request code, so any child
     * that finishes with result 2 triggers a refresh.
     */
    private static final int REQ_SYSTEM_SETTINGS = 2;  //打开设置  
    
    /**
     * Static so that the static GoTop can reach it; it holds the list of the most recently created
     * instance.
     */
    private static ListView mHomeListView=null;   //列表对象
    
    private String mstrBlockName = "";  //版块名称
    private String mstrTableName = "";  //数据库表名
 	/**
 	 * "1" means no anchor has been taken from the table yet, and AutoGetMore then downloads in
 	 * REPLACE_MODE. fillData replaces it with the last row's InfoID only when the table has rows,
 	 * so an empty table keeps the earlier value.
 	 */
 	private String mstrLastInfoID="1";  //数据库中上次下载的最后InfoID
 	/**
 	 * Row count of the table at the last fillData, kept as a string because it is sent as a POST
 	 * field.
 	 */
 	private String mstrShowedCount="1"; //当前已显示过的数据库条数
 	/**
 	 * Both are filled from the long-pressed row in onContextItemSelected before the menu action
 	 * runs.
 	 */
 	private String mstrCurInfoID=""; //当前选择的infoid
 	private String mstrTargerUser=""; //操作目标用户
    
    private static final int DATE_DIALOG_ID = 0;
    private TextView mvTitleText = null;
    private View mvTitleBar = null;
    private View mlistView = null;
    private View mheaderView = null;
    private View mfooterView = null;
    private Context CurContext=null;
    /**
     * Set in onPause so that onDestroy does not start a second save; it is never reset.
     */
    private boolean bHasSavedIndex=false;
    
    /**
     * Stays 1 for any table name that is not matched in onCreate. It picks which Misc field
     * onScroll writes and which saved index onStart restores.
     */
    private int iBlockIndex=1;  //版块序号，用作列表位置的下标
    /**
     * Gate for automatic get-more. onScroll sets it to 0 when it starts a download, and
     * AutoGetMore's onPostExecute sets it back to 1. Because it is static, all instances share it.
     */
    private static int iGetMoreOK=1; //避免在同一个scroll事件里重复刷新
    /**
     * Cached copy of the auto-get-more preference, re-read in onCreate and onStart.
     */
    private static Boolean mbIsAutoGetMore = false;
    /**
     * Item total from the last onScroll, header and footer included. onListItemClick treats a
     * position one below it as the footer.
     */
    private static int mtotalItemCount=0;
    
    /**
     * Passed through Do_GetData to SaveXMLtoDatabase; only REPLACE_MODE deletes the table before
     * inserting.
     */
    private static final int REPLACE_MODE = 0;    // 替换模式——下载XML后替换原数据库内容
    private static final int APPEND_MODE  = 1;    // 追加模式——下载XML后不清除原数据库内容
    
    
    private Button mButtonSelectDate;
    
    /**
     * With this value AutoGetMore rebinds and repositions the list after a download; with any
     * other value it only downloads. Both callers pass it.
     */
    private static final int GETMOREDATA_DISPLAY = 1;
    //===========Date Dialog Begin======================================
	private static int miYearSelected = 0;
	private static int miMonthSelected = 0;
	private static int miDaySelected = 0;
    private static int miCurYear = 0;
	private static int miCurMonth = 0;
	private static int miCurDay = 0;
	
	/**
	 * Takes the month zero-based, exactly as DatePicker delivers it.
	 */
	public static void SetDateSelected(int year,int monthOfYear,int dayOfMonth){
		miYearSelected = year;
		miMonthSelected = monthOfYear;
		miDaySelected = dayOfMonth;
	}
	/**
	 * Builds an unpadded year-month-day string and adds one to the month; for example 2011, 9, 7
	 * gives "2011-10-7". Do_GetData sends it as BeginDate.
	 */
	private String GetFromDate(){
		String str = String.valueOf(miYearSelected);
		str += "-";
		str += String.valueOf(miMonthSelected+1);
		str += "-";
		str += String.valueOf(miDaySelected);
		return str;
	}
	/**
	 *设置日期
	 */
	private DatePickerDialog.OnDateSetListener mDateSetListener =
	        new DatePickerDialog.OnDateSetListener() {
	        // Checks the picked date against a per-board lower bound. A date that passes updates
	        // the button text, is stored, and starts a refresh from the top.
	        @Override
	        public void onDateSet(DatePicker view, int year, 
	                              int monthOfYear, int dayOfMonth) {
	        	String strTitle="日期不能小于2011年10月7日";
	        	// Zero-based months, so 9 is October and the PurePic value 10 is November, which
	        	// matches the dialog titles.
	        	int iMonthLimited = 9;
	        	int iDayLimited = 7;
	        	if(mstrTableName.equalsIgnoreCase("PurePic_BlockTable")){
					strTitle="日期不能小于2011年11月2日";
					iMonthLimited = 10;
					iDayLimited = 2;
	        	}
	        	
	        	//日期下限
	        	if((year<2011)
	        		||(2011==year&&monthOfYear<iMonthLimited)
	        		||(2011==year&&monthOfYear==iMonthLimited&&dayOfMonth<iDayLimited)){
	        		// Reached for any date before the bound; for example 2011, 9, 6 fails the
	        		// third test on the default board. The dialog's button only closes it, and the
	        		// early return keeps the previous selection and list.
	        		DialogInterface.OnClickListener lsn = new DialogInterface.OnClickListener() {
	                   @Override
	                   public void onClick(DialogInterface dialog, int which) {	                  
	                   }
	        		};
	        		AlertDialog.Builder diag = new AlertDialog.Builder(CommonBlock.this)
	        		.setTitle(strTitle)
	        		.setPositiveButton("\t确定\t", lsn);
	        		Dialog dialog=diag.create();
	        		dialog.show();
	        		return;
	        	}
	        	// A date in the current year and month that is today or later shows the default
	        	// label instead of a date string. Dates in any other month always show as text.
	        	if((year==miCurYear)&&(monthOfYear==miCurMonth)&&(dayOfMonth>=Calendar.getInstance().get(Calendar.DATE))){
	        		mButtonSelectDate.setText(getString(R.string.str_btn_setjokelocation));
	        	}else{
	        		// For example 2011, 10, 2 is shown as "2011-11-2".
	        		String str = String.valueOf(year);
		        	str += "-";
		        	str += String.valueOf(monthOfYear+1);
		        	str += "-";
		        	str += String.valueOf(dayOfMonth);
		        	mButtonSelectDate.setText(str); 
	        	}	        
	        	// The selection must be stored before ChangeDateOfDisplay, because the REPLACE
	        	// download it starts reads GetFromDate.
	        	SetDateSelected(year,monthOfYear,dayOfMonth);
	        	ChangeDateOfDisplay();
	        }
	 };
	 
	/**
	 * Android calls this only the first time an id is shown; later showDialog calls reuse that
	 * same picker.
	 */
	@Override
	protected Dialog onCreateDialog(int id) {   
	    switch (id) {
	    case DATE_DIALOG_ID:
	        return new DatePickerDialog(this, 
	                    mDateSetListener,
	                    miYearSelected, 
	                    miMonthSelected,
	                    miDaySelected);
	    }
	    // Any other id gets no dialog.
	    return null;
	}  	 
	    
	//===========Date Dialog End======================================
    private void DetectNightMode(){
    	// Uses dark colours when the night mode preference is on and light drawables otherwise.
    	// Every view referenced here must already be bound, which onCreate does, including the
    	// date button.
    	if(IsNightMode()){
    		mvTitleText.setTextColor(Color.LTGRAY);
    		mvTitleBar.setBackgroundColor(Color.DKGRAY);
    		mlistView.setBackgroundColor(Color.BLACK);
    		mheaderView.setBackgroundColor(Color.BLACK);
    		mfooterView.setBackgroundColor(Color.BLACK);
    		tvRefresh.setTextColor(Color.GRAY);
    		tvGetmore.setTextColor(Color.GRAY);
    		mButtonSelectDate.setBackgroundDrawable(getResources().getDrawable(R.drawable.nightmode_btn_bg));
    	}    	
    	else{
    		mvTitleText.setTextColor(Color.BLACK);
    		mvTitleBar.setBackgroundDrawable(getResources().getDrawable(R.drawable.titlebar_lightgray_bg));
    		mlistView.setBackgroundColor(Color.WHITE);
    		mheaderView.setBackgroundDrawable(getResources().getDrawable(R.drawable.list_selector));
    		mfooterView.setBackgroundDrawable(getResources().getDrawable(R.drawable.list_selector));
    		tvRefresh.setTextColor(Color.BLACK);
    		tvGetmore.setTextColor(Color.BLACK);
    		mButtonSelectDate.setBackgroundDrawable(getResources().getDrawable(R.drawable.profile_action_button_bg));  
    	}
    
    }
    
    /**
     * Reads the auto-get-more preference from the default shared preferences; it counts as true
     * when it has never been set.
     */
    private Boolean IsAutoGetMore() {
    	Boolean bAutoGetMore = false;
    	SharedPreferences settings = PreferenceManager.getDefaultSharedPreferences(this);
    	bAutoGetMore = settings.getBoolean(getResources().getString(R.string.auto_get_more_key),true);
    	return bAutoGetMore;
    }
    /**
     * Finishes with an empty extras bundle and this class's result code 0.
     */
    private void GoBack(){
    	Intent mIntent = new Intent();
    	Bundle bundle = new Bundle();
    	mIntent.putExtras(bundle);
    	this.setResult(RESULT_OK, mIntent); 
		finish();
    }
	/**
	 * Re-queries the whole table, records the last row's InfoID as the next get-more anchor and
	 * the row count, then binds a new adapter. If the cursor is null, the anchors and the current
	 * adapter stay as they were.
	 */
	private void fillData() {
		mNotesCursor = DbAdapter.FetchAllPosts(mstrTableName);
		//记录 第一次下载的是哪一条，或者下载更多后最后条目的信息
		if(mNotesCursor != null){
			if(mNotesCursor.getCount() != 0){
				// Moving back to the first row after reading the last one leaves the cursor at the
				// start for the adapter.
				mNotesCursor.moveToLast();
				mstrLastInfoID = mNotesCursor.getString(mNotesCursor.getColumnIndexOrThrow("InfoID"));
				mNotesCursor.moveToFirst();
			}
			mstrShowedCount = String.valueOf(mNotesCursor.getCount());
			// Each call adds another managed cursor, because fillData runs after every download
			// and in every onStart.
			startManagingCursor(mNotesCursor);
		}
		if(mNotesCursor == null){
			return;
		}
		//数据库表字段名的string list，和下面的R中的 item 一一对应
		String[] from = new String[] {
				"NickName",		
				"DatePosted",
				"Timestamp",		
				"PostPicsSize",		
				"Content",
				"PostPicsSize",		
				"PostPicsSize",		
				"UpCount",
				"DownCount",
				"CommentCount"
				}; 
		// The column names above pair by index with the ten view IDs. PostPicsSize is listed three
		// times, so it feeds MiniPic, filesize and filetype, and BlockListAdapter receives each
		// pairing.
		try{
			BlockListAdapter listAdapter = new BlockListAdapter(this, R.layout.commonblock_item, mNotesCursor,
					from,
					new int[] {R.id.UserName, R.id.publish_date,R.id.publish_time,R.id.MiniPic,R.id.ItemContent
					,R.id.filesize,R.id.filetype,R.id.up_text,R.id.down_text,R.id.comment_text});//view中的R
		
			setListAdapter(listAdapter);
		} catch(Exception e){
			// The tag joins the numeric resource id with "homelist".
			Log.e(R.string.app_name + "homelist",e.toString());
		}
	}
	
	/**
	 * Night mode counts as off when the preference has never been set.
	 */
	private Boolean IsNightMode() {
		Boolean bNightMode = false;
		SharedPreferences settings = PreferenceManager.getDefaultSharedPreferences(this);
		bNightMode = settings.getBoolean(getResources().getString(R.string.night_mode_key),false);
		return bNightMode;
	}
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
        // Window features must be requested before setContentView, or Android throws.
        requestWindowFeature(Window.FEATURE_NO_TITLE); 
        requestWindowFeature(Window.FEATURE_PROGRESS);
		setProgressBarVisibility(true);
		setContentView(R.layout.commonblock);
		
		// The application context is kept for Misc.DebugInfo calls from the task callbacks.
		CurContext=this.getApplicationContext();
		
		mvTitleBar = this.findViewById(R.id.ItemDetail_TitleBar);
		mvTitleText = (TextView) findViewById(R.id.Title_text);
		mlistView = this.findViewById(R.id.mainlist_id);
		mheaderView = ((LayoutInflater)getSystemService(Context.LAYOUT_INFLATER_SERVICE)).inflate(R.layout.headview, null, false);
		mfooterView = ((LayoutInflater)getSystemService(Context.LAYOUT_INFLATER_SERVICE)).inflate(R.layout.footerview, null, false);
		mHomeListView = getListView();
		// With header and footer in place, position 0 is the header, rows start at 1 and the
		// footer is last. This is why position-1 maps a list position to a cursor row throughout
		// the class.
		mHomeListView.addFooterView(mfooterView);
		mHomeListView.addHeaderView(mheaderView);		
		setListAdapter(getListAdapter());
		mbIsAutoGetMore=IsAutoGetMore();
		
		Intent i = getIntent();
		Bundle extras = i.getExtras();
		
		if (extras != null) {			
			mstrTableName = extras.getString("TableName");
			mstrBlockName = extras.getString("BlockName");
		}
		
		
		//==========根据版块不同改内容BEGIN======================
		if(mstrTableName.equalsIgnoreCase("FreeShare_BlockTable")){
			// Board table names map to indexes 1 to 4, matched case-insensitively; Misc keeps one
			// saved list position per index.
			iBlockIndex=1;
		}
		if(mstrTableName.equalsIgnoreCase("PurePic_BlockTable")){
			iBlockIndex=2;   //Misc.java中要注意添加此版块
		}
		
		if(mstrTableName.equalsIgnoreCase("JokePic_BlockTable")){
			iBlockIndex=3;   //Misc.java中要注意添加此版块
		}
		if(mstrTableName.equalsIgnoreCase("feedback_blocktable")){
			iBlockIndex=4;   //Misc.java中要注意添加此版块
		}
		//=============================================
	    //监听滑动事件
        getListView().setOnScrollListener(new AbsListView.OnScrollListener() {
			
			@Override
			public void onScrollStateChanged(AbsListView view, int scrollState) {
			}
			/**
			 * firstVisibleItem 当前屏幕显示的第一个listitem在整个listview的位置（下标从0开始）
			 * visibleItemCount 当前屏幕可见的item总数
			 * totalItemCount （算上头和尾）
			 */
			@Override
			public void onScroll(AbsListView view, int firstVisibleItem,
					int visibleItemCount, int totalItemCount) {
	
				// Kept so onListItemClick can recognise the footer by its position.
				mtotalItemCount=totalItemCount;
				
				// Only the value in memory changes here; SaveIndexThread writes it out later.
				switch(iBlockIndex){
				case 1:Misc.miShareBlockListIndexLast=firstVisibleItem;
				break;
				case 2:Misc.miPurePicListIndexLast=firstVisibleItem;
				break;
				case 3:Misc.miJokePicListIndexLast=firstVisibleItem;
				break;
				case 4:Misc.miFeedbackListIndexLast=firstVisibleItem;
				break;
				}				
				
				// This equals totalItemCount only when the footer is on screen; for example first
				// 8, visible 5 and total 13 gives 13.
				int lastInScreen = firstVisibleItem + visibleItemCount; 
	            if(mbIsAutoGetMore&&(1==iGetMoreOK))
	            {
	            	//避免在没有scroll事件时显示刷新信息
	            	if(totalItemCount>2 &&(lastInScreen == totalItemCount)){	            		
	            		// totalItemCount>2 requires at least one row besides header and footer.
	            		// The gate is cleared before the task starts, so the later scroll events
	            		// of the same fling do not start another download. totalItemCount-1 is the
	            		// footer's position.
	            		iGetMoreOK=0;
	            		AutoGetMore(totalItemCount-1,GETMOREDATA_DISPLAY);
	            	}				    
	            }	
	             				 
			}
		});
	        
        
		mHomelistDbHelper=new DbAdapter(this);
		mHomelistDbHelper.open();
        // A long press on the list opens the menu built in onCreateContextMenu.
        registerForContextMenu(getListView());//长按菜单
        this.tvRefresh = (TextView)findViewById(R.id.txt_refresh);
        this.tvGetmore = (TextView)findViewById(R.id.txt_getmore);
        this.pBar1 = (ProgressBar)findViewById(R.id.processbar_refresh); //reference to the Progress bar
        this.pBar2 = (ProgressBar)findViewById(R.id.processbar_getmore); //reference to the Progress bar	        
        // Both bars stay hidden until a load starts; they are determinate and set to 0, so they
        // show as empty bars while visible.
        this.pBar1.setVisibility(View.GONE);
        this.pBar2.setVisibility(View.GONE); 
        this.pBar1.setIndeterminate(false);
        this.pBar2.setIndeterminate(false);
        
        Button ButtonBack = (Button)findViewById(R.id.btn_back);
        ButtonBack.setOnClickListener(new View.OnClickListener() {
			 
				@Override
				public void onClick(View view) {
					GoBack();			
				}
        });
        
        Button ButtonNewpost = (Button)findViewById(R.id.btn_newpost);
        ButtonNewpost.setOnClickListener(new View.OnClickListener() {
			 
				@Override
				public void onClick(View view) {					
					 // UniSend receives the table under the lower-case key "tablename".
					 Intent i = new Intent(CommonBlock.this, UniSend.class);
					 i.putExtra("tablename", mstrTableName);    //版块名称			
					 i.putExtra("sendtype","newpost");
		    		 startActivityForResult(i, ACTIVITY_NEWPOSITION);					
				}
        });
		
	    // This is the same view as mvTitleText; tapping the title scrolls to the header through
	    // the static GoTop.
	    TextView tv = (TextView)findViewById(R.id.Title_text);
	    tv.setText(mstrBlockName);
	    tv.setClickable(true);
	    tv.setOnClickListener(new View.OnClickListener() {
			 
			@Override
			public void onClick(View v) {
				GoTop();
			}
	    });
	    
	    // Today's date becomes the first selection, and onDateSet uses the year and month to
	    // decide when to show the default label.
	    miCurYear = Calendar.getInstance().get(Calendar.YEAR);
		miCurMonth = Calendar.getInstance().get(Calendar.MONTH);
		miCurDay = Calendar.getInstance().get(Calendar.DATE);
		SetDateSelected(miCurYear,miCurMonth,miCurDay);
	    mButtonSelectDate = (Button)findViewById(R.id.btn_selectdate);
	    mButtonSelectDate.setOnClickListener(new View.OnClickListener() {
			 
        @Override
        public void onClick(View view) {
			showDialog(DATE_DIALOG_ID);
            }
        });
	    //图片版块隐藏发表按钮，显示日期选择按钮
	    if(mstrTableName.equalsIgnoreCase("JokePic_BlockTable")
	    		||mstrTableName.equalsIgnoreCase("PurePic_BlockTable")
	    		){
	    	// Only the two picture boards change these two buttons; every other board keeps the
	    	// visibility set by the layout.
	    	ButtonNewpost.setVisibility(View.GONE);
	    	mButtonSelectDate.setVisibility(View.VISIBLE);
    	}
		 	       
		//数据库读取数据
		mNotesCursor = DbAdapter.FetchAllPosts(mstrTableName);
		if(null!=mNotesCursor&&0==mNotesCursor.getCount()){
			//自动刷新
			AutoGetNewer();
		}
	}

    //右键手机自带
	@Override
	public void onCreateContextMenu(ContextMenu menu, View v,
			ContextMenu.ContextMenuInfo menuInfo) {
		// Picture boards return before any item is added, so they get no menu.
		super.onCreateContextMenu(menu, v, menuInfo);
		if(mstrTableName.equalsIgnoreCase("JokePic_BlockTable")
				||mstrTableName.equalsIgnoreCase("PurePic_BlockTable")
				){
			return;
		}
		AdapterView.AdapterContextMenuInfo info = (AdapterView.AdapterContextMenuInfo) menuInfo;
		// A long press on the header gives -1 and no menu.
		int iCurLoc = info.position-1;//防止header出现
		if(iCurLoc<0) return;
		menu.setHeaderTitle("功能菜单");
		menu.add(0, COPY_CONTEXTMENU_ID, 0, R.string.menu_copy).setIcon(R.drawable.icon_copy);
		menu.add(0, SMS_CONTEXTMENU_ID, 0, R.string.menu_sms).setIcon(R.drawable.share_button);
		menu.add(0, PERSONALINFO_CONTEXTMENU_ID, 0, "查看个人资料").setIcon(R.drawable.icon_myinfo);
		menu.add(0, VIEWCOMMENT_CONTEXTMENU_ID, 0, R.string.menu_view);
		// The touch action is added only for admin users.
		if(Misc.IsAdminUser()){
			menu.add(0, TOUCH_CONTEXTMENU_ID, 0, "touch");	
		}
	}
	//手机自带的菜单响应
	@Override
	public boolean onContextItemSelected(MenuItem item) {
		// Re-queries the table and moves to position-1, which relies on the table order being the
		// same as when the list was bound. The row's content, author and InfoID are read before
		// the switch, so every action sees the long-pressed row.
		boolean result = super.onContextItemSelected(item);		
		AdapterView.AdapterContextMenuInfo info = (AdapterView.AdapterContextMenuInfo) item.getMenuInfo();

		Cursor c = DbAdapter.FetchAllPosts(mstrTableName);
		if (c != null) {
			int iCurLoc = info.position-1;//防止header出现
			if(iCurLoc<0) return result;
			// Fails when the index is past the last row, for example after a long press on the
			// footer, and nothing is done.
			if(!c.moveToPosition(iCurLoc)) return result;
			String strContent = c.getString(c.getColumnIndexOrThrow("Content"));
			mstrTargerUser = c.getString(c.getColumnIndexOrThrow("Author"));
			mstrCurInfoID = c.getString(c.getColumnIndexOrThrow("InfoID"));			
			switch (item.getItemId()) {			
			case COPY_CONTEXTMENU_ID: {		
				// The older android.text clipboard API, which holds plain text only.
				ClipboardManager clipboardManager = (ClipboardManager) getSystemService(Context.CLIPBOARD_SERVICE);
				clipboardManager.setText(strContent);
	            Toast.makeText(getApplicationContext(),this.getString(R.string.str_copy_already), Toast.LENGTH_SHORT).show();
				break;
			}
			case SMS_CONTEXTMENU_ID: {	
				//分享
				Intent intent=new Intent(Intent.ACTION_SEND); 
				// The content is shared as plain text with the app's tail string appended, through
				// a chooser titled with the activity title.
				intent.setType("text/plain"); 
				intent.putExtra(Intent.EXTRA_SUBJECT, "分享"); 	
				intent.putExtra(Intent.EXTRA_TEXT, strContent+this.getString(R.string.str_share_tail)); 
				startActivity(Intent.createChooser(intent, getTitle()));	
				break;
			}
            case VIEWCOMMENT_CONTEXTMENU_ID: {
            	// ViewComment receives the table and the row's InfoID.
            	Intent i = new Intent(this, ViewComment.class);
            	i.putExtra("tablename", mstrTableName);
            	i.putExtra("InfoID", mstrCurInfoID);
        		startActivity(i);
        		break;
            }
            case PERSONALINFO_CONTEXTMENU_ID: {
            	// Passes the Author column, not the NickName that the list shows.
            	Intent i = new Intent(this, PersonalInfo.class);
            	i.putExtra("UserName", mstrTargerUser);  
        		startActivity(i);	
        		break;
            }
            //========管理员置顶===========
          case TOUCH_CONTEXTMENU_ID: {
        	  
        	  // Declared final so the anonymous task can read it; the table and InfoID are posted
        	  // to touch.asp.
        	  final List<NameValuePair> Postparams = new ArrayList<NameValuePair>();
        	  Postparams.add(new BasicNameValuePair("tablename", mstrTableName));     
        	  Postparams.add(new BasicNameValuePair("infoid", mstrCurInfoID));     
        	  
			  // This network call runs in the background, and the toast reports success only when
			  // the body equals "ok", case-insensitively.
        	  new AsyncTask<Void, Void, String>() {
        		  @Override
        		  protected String doInBackground(Void... params) {
        			  return MiscNet.getContentbyPost(Postparams,"touch.asp");
        		  }
        		  @Override
        		  protected void onPostExecute(String strXml) {
        			  if(strXml!=null&&strXml.equalsIgnoreCase("ok")){
        				  Toast.makeText(getApplicationContext(),"置顶成功", Toast.LENGTH_SHORT).show();
        			  }else{
        				  Toast.makeText(getApplicationContext(),"置顶失败", Toast.LENGTH_SHORT).show();
        			  }
        		  }
        	  }.execute();
        	  break;
          }
		// Any other ID only returns super's result.
		default:
			break;
		}
	}
		return result;
	}


    //菜单
	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		// The offline download item is added for JokePic only, and the list-top item for every
		// board; returning true shows the menu.
		super.onCreateOptionsMenu(menu);
		if(mstrTableName.equalsIgnoreCase("JokePic_BlockTable")){
			menu.add(0, OFFLINEDOWNLOAD_ID, 0, R.string.menu_offlinedownload).setIcon(R.drawable.icon_download);	
		}
		menu.add(0, LISTTOP_ID, 0, R.string.menu_listtop).setIcon(R.drawable.list_top);
		return true;		
	}

	//菜单响应
	@Override
	public boolean onMenuItemSelected(int featureId, MenuItem item) {
		// List-top moves to position 0, the header. Every item is still passed on to super.
		switch(item.getItemId()) {
		case LISTTOP_ID:
        	mHomeListView.setSelection(0);
			break;
		}
		return super.onMenuItemSelected(featureId, item);
	}
	
	
	/**主要实现下拉刷新功能**/
	//下拉刷新，清除数据库重新填入数据
	public void ChangeDateOfDisplay(){
		// Scrolling to the top first keeps the header progress in view while the refresh runs.
		mHomeListView.setSelection(0);
		AutoGetNewer();
	}
    /**
     * Runs a REPLACE_MODE download. onPreExecute shows header progress on the UI thread,
     * doInBackground does the network and database work, and onPostExecute rebinds with fillData
     * and returns to the top on success or shows Misc.getToast() on failure.
     */
    public void AutoGetNewer(){
    	AsyncTask<Void, Void, Void> LoadData=new AsyncTask<Void, Void, Void>() {
    		private int iRet=0;
    		
    		@Override
    		protected void onPreExecute() {
    			tvRefresh.setText(R.string.str_item_refreshing);
    			pBar1.setVisibility(View.VISIBLE);
    			pBar1.setProgress(0);			
    			super.onPreExecute();
    		}
    		
    		//doInBackground方法内部执行后台任务,不可在此方法内修改UI
    		@Override
    		protected Void doInBackground(Void... params) {
    			// REPLACE_MODE clears the table first, so a refresh drops the pages fetched
    			// earlier.
    			iRet=Do_GetData(REPLACE_MODE);  //替换模式
    				
    			return null;
    		}
    		
    		//onPostExecute方法用于在执行完后台任务后更新UI,显示结果
    		@Override
    		protected void onPostExecute(Void result) {
    			tvRefresh.setText(R.string.str_item_refresh);

    			pBar1.setVisibility(View.GONE); 
    			// Success means only that the server returned some text. A reply with no rows
    			// still empties the table and leaves the list empty.
    			if(iRet==RESULT_OK){
    				fillData();
    				mHomeListView.setSelection(0);
    				
    				Toast.makeText(getApplicationContext(),"刷新成功", Toast.LENGTH_SHORT).show();
    			}else{
    				Toast.makeText(getApplicationContext(),Misc.getToast(), Toast.LENGTH_SHORT).show();
    			}
    			super.onPostExecute(result);
    		}
    	};
    	LoadData.execute();
	}
	
    //不刷新数据库，下拉加载更多显示
    private void AutoGetMore(final int iCurposition,final int iActionMode){
    	// Downloads the next page. iCurposition is the footer position at the time of the trigger,
    	// and selecting iCurposition-1 after the rebind puts the last old row at the top. For
    	// example, header, 20 rows and footer give a total of 22 and a footer position of 21, so
    	// selection 20 is the 20th row.
    	AsyncTask<Void, Void, Void> LoadData=new AsyncTask<Void, Void, Void>() {
    		private int iRet=0;

			@Override
			protected void onPreExecute() {
				tvGetmore.setText(R.string.str_item_refreshing);
				pBar2.setVisibility(View.VISIBLE);
				pBar2.setProgress(0);			
				super.onPreExecute();
			}
			
			@Override
			protected Void doInBackground(Void... params) {
				//如果是第一个节点，则重新读取数据库，替换
				if(mstrLastInfoID.equalsIgnoreCase("1")){
					// Happens while no anchor has been read from the table, for example when the
					// table was empty at the first start.
					iRet=Do_GetData(REPLACE_MODE);
				}else{//否则，追加				
					iRet=Do_GetData(APPEND_MODE);
				}
				return null;
			}
			
			@Override
			protected void onPostExecute(Void result) {
				tvGetmore.setText(R.string.str_item_more);
        		pBar2.setVisibility(View.GONE);
    			if(iRet==RESULT_OK){
    				if(GETMOREDATA_DISPLAY==iActionMode){
    					fillData();
        				mHomeListView.setSelection(iCurposition-1);
        				
        				// Uses the application context stored in onCreate.
        				Misc.DebugInfo(CurContext, "已下载更多数据且显示");
    				}else{
        				Misc.DebugInfo(CurContext, "已下载更多数据但未显示");
    				}
    			}else{
    				Toast.makeText(getApplicationContext(),Misc.getToast(), Toast.LENGTH_SHORT).show();
    			}
    			iGetMoreOK=1;//不论iRet成功还是失败，仍置为1
    			this.cancel(true);
				super.onPostExecute(result);
			}
    	};
    	LoadData.execute();  	
    }

    
	/**当点击listview里面的某项时的动作**/
	@Override
	protected void onListItemClick(ListView l, View v, int position, long id) {
		// Position 0 is the header and refreshes. A position one below mtotalItemCount is the
		// footer and loads more; for a total of 22 that is position 21. Any other position opens
		// that row's detail.
		super.onListItemClick(l, v, position, id);
		if(position==0){
			//自动刷新
			AutoGetNewer();
		}
		else if(mtotalItemCount==position+1){
			//加载更多
		    AutoGetMore(position,GETMOREDATA_DISPLAY);
		}else{
			Cursor c = DbAdapter.FetchAllPosts(mstrTableName);
			if (c == null) return;
			c.moveToPosition(position-1);//防止header出现
	
			Intent i = new Intent(this, ListItem.class);	
	        // ListItem receives the zero-based row index as a string, together with the table
	        // name.
	        i.putExtra("CurPosition", String.valueOf(position-1));
	        i.putExtra("TableName", mstrTableName);  
	        try {
	        	startActivityForResult(i, 0);  
	        } catch (Exception e) {
	        	Log.e(R.string.app_name + "commonblock",e.toString());      	
	        }
		}
	}
 
    /**
     * Called on the background thread of both tasks. It returns RESULT_FAIL only when MiscNet
     * returns null; otherwise it stores whatever parses and returns RESULT_OK, whatever the number
     * of rows.
     */
    private int Do_GetData(int iInsertMode){
    	List<NameValuePair> Postparams = new ArrayList<NameValuePair>();
        Postparams.add(new BasicNameValuePair("Tablename", mstrTableName));   		
        // Any mode other than REPLACE_MODE is sent to the server as Getmore.
        if(iInsertMode==REPLACE_MODE){  
        	Postparams.add(new BasicNameValuePair("Action", "Refresh"));  
        }else{
        	Postparams.add(new BasicNameValuePair("Action", "Getmore"));     
        } 
        //第一次下载没数据的话，默认为1
        Postparams.add(new BasicNameValuePair("LastInfoID",mstrLastInfoID));
        Postparams.add(new BasicNameValuePair("ShowedCount",mstrShowedCount)); 
        
        // Only the picture boards send BeginDate; with the selection 2011, 10, 2 it is
        // "2011-11-2".
        if(mstrTableName.equalsIgnoreCase("JokePic_BlockTable")||
        		mstrTableName.equalsIgnoreCase("PurePic_BlockTable")){
        	Postparams.add(new BasicNameValuePair("BeginDate",GetFromDate()));
    	}
        
        String strXml = null;
        
		strXml = MiscNet.getContentbyPost(Postparams,"getcommonblock.asp");
		
		if(strXml==null) return RESULT_FAIL;

		// The inserted row count is not used here.
		SaveXMLtoDatabase(strXml, iInsertMode, mstrTableName);
		
		return RESULT_OK;
    }
   
	@Override
	protected void onActivityResult(int requestCode, int resultCode,
			Intent intent) {
		super.onActivityResult(requestCode, resultCode, intent);

		// This branches on resultCode, so it runs no matter which child returned it.
		if (resultCode == REQ_SYSTEM_SETTINGS) {
			AutoGetNewer();
		} else if (resultCode == RESULT_OK && intent != null) {
			switch(requestCode) {
				default:
					break;
			}
		}
	}

	/**
	 * Does the same as the static GoTop.
	 */
	public void BacktoTop(){
		mHomeListView.setSelection(0);
	}
	
	/**
	 * Pull-parses the reply. A start tag with a known name chooses the column and stores "", so an
	 * empty element still yields "". Text is stored under that column while the tag is open, and
	 * each closing "row" tag inserts the collected values. Returns the number of rows inserted.
	 */
	public static int SaveXMLtoDatabase(String strXMLFile,int iInsertMode,String strTableName){
		int iCount=0;	  
		XmlPullParserFactory factory = null;
	    try {
			factory = XmlPullParserFactory.newInstance();
		} catch (XmlPullParserException e1) {
			Log.e("" + R.string.app_name,e1.toString());
			e1.printStackTrace();
		}
		// The factory and parser are used as created; the catch blocks above only log.
		factory.setNamespaceAware(true);
		XmlPullParser xpp = null;
		try {
			xpp = factory.newPullParser();
		} catch (XmlPullParserException e1) {
			Log.e("" + R.string.app_name,e1.toString());
			e1.printStackTrace();
		}
		try {
			xpp.setInput(new StringReader ( strXMLFile ));
		} catch (XmlPullParserException e1) {
			Log.e("" + R.string.app_name,e1.toString());
			e1.printStackTrace();
		}
	    int eventType = 0;
		try {
			eventType = xpp.getEventType();
		} catch (XmlPullParserException e1) {
			e1.printStackTrace();
		}
	    // Equals 1 only between a known start tag and the next end tag, so whitespace between
	    // elements is never stored.
	    int iIsValidKey=0;
	    // The delete in REPLACE_MODE and all inserts run in one transaction, so they are committed
	    // together.
	    DbAdapter.beginTransaction();
	    if(iInsertMode==REPLACE_MODE){ // 替换模式
	    	DbAdapter.DeleteBlockTable(strTableName);
	    }
	    
		// One ContentValues serves every row and is never cleared, so a column missing from a row
		// keeps the value put by an earlier row.
		ContentValues initialValues = new ContentValues();
		String key="";
		String value;
	    while (eventType != XmlPullParser.END_DOCUMENT) {
	    	if (eventType == XmlPullParser.START_DOCUMENT) {
	        } else {
	            if(eventType == XmlPullParser.START_TAG) {
	        		String tag=xpp.getName();
	        		if(tag!=null){
		        		iIsValidKey=1;//默认id,title等为有效

		        		// Tags are matched case-insensitively; "Nickname" is stored under the
		        		// column NickName, and any other tag, including "row", marks the key
		        		// invalid.
		        		if(tag.equalsIgnoreCase("InfoID")){
		        			key="InfoID";
		        		}else if(tag.equalsIgnoreCase("Content")){
		        			key="Content";
		        		}else if(tag.equalsIgnoreCase("Author")){
		        			key="Author";
		        		}else if(tag.equalsIgnoreCase("Nickname")){
		        			key="NickName";
		        		}else if(tag.equalsIgnoreCase("DatePosted")){
		        			key="DatePosted";
		        		}else if(tag.equalsIgnoreCase("Timestamp")){
		        			key="Timestamp";
		        		}else if(tag.equalsIgnoreCase("ViewCount")){
		        			key="ViewCount";
		        		}else if(tag.equalsIgnoreCase("UpCount")){
		        			key="UpCount";
		        		}else if(tag.equalsIgnoreCase("DownCount")){
		        			key="DownCount";
		        		}else if(tag.equalsIgnoreCase("FavoriteCount")){
		        			key="FavoriteCount";
		        		}else if(tag.equalsIgnoreCase("CommentCount")){
		        			key="CommentCount";
		        		}else if(tag.equalsIgnoreCase("PostIsDeleted")){
		        			key="PostIsDeleted";
		        		}else if(tag.equalsIgnoreCase("PostDelReason")){
		        			key="PostDelReason";
		        		}else if(tag.equalsIgnoreCase("PostDeleter")){
		        			key="PostDeleter";
		        		}else if(tag.equalsIgnoreCase("PostDelDate")){
		        			key="PostDelDate";
		        		}else if(tag.equalsIgnoreCase("PostDelTime")){
		        			key="PostDelTime";
		        		}else if(tag.equalsIgnoreCase("PostPicsSize")){
		        			key="PostPicsSize";
		        		}else if(tag.equalsIgnoreCase("PostPicID1")){
		        			key="PostPicID1";
		        		}else if(tag.equalsIgnoreCase("PostPicID2")){
		        			key="PostPicID2";
		        		}else if(tag.equalsIgnoreCase("PostPicID3")){
		        			key="PostPicID3";
		        		}else{
		        			iIsValidKey=0;	        		
		        		}		        		
		            	if(1==iIsValidKey){
		            		initialValues.put(key, "");
		            	}
	        		}

	            } else if(eventType == XmlPullParser.TEXT) {
	            	value=xpp.getText();
	            	//检测 key合法性
	            	if(iIsValidKey==1&&value!=null){
	            		// DatePosted and Timestamp are trimmed by the Misc helpers before they are
	            		// stored.
	            		if(key.equalsIgnoreCase("DatePosted")){
	            			//把年份去掉
	            			value = Misc.EraseYear(value);
	            		}
	            		if(key.equalsIgnoreCase("Timestamp")){
	            			//把秒数去掉
	            			value = Misc.EraseSecond(value);
	            		}	            		
	            		initialValues.put(key, value);
	            	}
		        }else if(eventType == XmlPullParser.END_TAG) {
	        		String tag=xpp.getName();
	        		if(tag!=null){
		        		// Any end tag closes the current key.
		        		iIsValidKey=0;
		            	// Every closing "row" tag inserts one row and adds one to iCount.
		            	if (tag.equalsIgnoreCase("row")){	        			
		            		DbAdapter.InsertAPost(initialValues,strTableName);
		            		iCount++;
		            	}
	        		}
	            }
	       }
	       // A parse error from next() is printed and ends the loop, keeping the rows parsed so far.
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

	    // The transaction is marked successful even when parsing stopped early, so the rows parsed
	    // before an error are committed.
	    DbAdapter.setTransactionSuccessful();
	    DbAdapter.endTransaction();

		return iCount;
	}
	

	@Override
	protected void onRestart() {
		// The app status is set to true on restart, start and resume and to false on pause.
		Misc.setAppStatus(true);
		super.onRestart();
	}

	@Override
	protected void onStart() {						
		Misc.setAppStatus(true);
		
		// Rebinding here refreshes the list and the get-more anchors after returning from a detail
		// screen or a new post.
		fillData();//重新更新mstrLastInfoID
		mbIsAutoGetMore=IsAutoGetMore();
		// Restores the first visible position saved for this board.
		mHomeListView.setSelection(Misc.ReadListIndex(iBlockIndex));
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
        
        // The write runs off the UI thread; the flag stops onDestroy from starting a second one.
        Thread thread1 = new Thread(new SaveIndexThread());
        thread1.start();  
        bHasSavedIndex=true;
        super.onPause();
    }
	
	@Override
	protected void onStop() {
		super.onStop();
	}

	@Override
	protected void onDestroy() {
	    // Saves from here only if onPause has never run for this instance.
	    if(!bHasSavedIndex){
	        Thread thread1 = new Thread(new SaveIndexThread());
	        thread1.start();  
	    }
		super.onDestroy();
	}
	
	/**
	 * Acts on the static list, which belongs to the most recently created instance.
	 */
	public static void GoTop(){
		mHomeListView.setSelection(0);
	}

	/**
	 * Writes the saved list positions out through Misc; WriteListIndex takes no board argument, so
	 * each board's field is passed to it in the same call.
	 */
	class SaveIndexThread implements Runnable {       
	      @Override
	      public void run() {  			
	    	 Misc.WriteListIndex();
	      }
    }

	
}
