/*
 * Shows one of many server-backed lists in a single screen, chosen by the "listtype" extra: the
 * user's posts, rankings, coin and exchange records, referrals, daily check-in and two ranking
 * tasks. onCreate picks the header and title for the type, then GetData runs Do_GetData on a
 * background task, which posts to the type's endpoint and hands the reply to a matching parser.
 * Each parser either fills a DbAdapter table inside a transaction or rebuilds mList, and fillData
 * binds that source to a CommonListAdapter. Header clicks refresh (mode 0, replacing rows) and
 * footer clicks load more (mode 1, appending after mstrLastInfoID).
 */
package com.torvitec;

import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ListActivity;
import android.app.ProgressDialog;
import android.content.ComponentName;
import android.content.ContentValues;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.graphics.Color;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Environment;
import android.preference.PreferenceManager;
import android.text.ClipboardManager;
import android.util.Log;
import android.view.ContextMenu;
import android.view.LayoutInflater;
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

import java.io.BufferedWriter;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.io.OutputStreamWriter;
import java.io.StringReader;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;
import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;
import org.xmlpull.v1.XmlPullParserFactory;

/**
 * Instance fields are shared between the UI thread and the AsyncTask workers. Do_GetData, the
 * parsers and the stats requests write mList, the header strings and the local tables on a worker
 * thread. fillData reads them on the UI thread, and it is only called from onPostExecute, from
 * onCreate or from menu and dialog handlers.
 */
public class CommonList extends ListActivity {
    /**
     * Request codes checked in onActivityResult. A result for ACTIVITY_CREATE rebuilds the list
     * through fillData; a result for ACTIVITY_SHOWITEMDETAIL is accepted and ignored.
     */
    private static final int ACTIVITY_CREATE = 0;
    private static final int ACTIVITY_SHOWITEMDETAIL = 1;
    /**
     * Bundle key under which onSaveInstanceState stores the first visible position and
     * onRestoreInstanceState reads it back.
     */
    private static final String CURPOSTION = "CurPostion";
    /**
     * Database helper created and opened once in onCreate. It serves the favorites table used by
     * the export and carries the scroll position from onPause to onStart through its mCurPos
     * field. Every other table is reached through DbAdapter's static methods instead.
     */
    private DbAdapter mDbHelper;
    /**
     * Cursor behind the cursor-backed list types. Each fillData replaces it and hands it to
     * startManagingCursor. Row clicks for the two referral types read columns straight from it at
     * the clicked index.
     */
    private Cursor mListCursor;
    /**
     * Spinner dialog shared by the background tasks. Each task creates a new one in onPreExecute
     * and cancels the instance stored here when it finishes, so when two tasks overlap both end up
     * cancelling the later dialog.
     */
    ProgressDialog m_pDialog;
    /**
     * Spinners in the header (refresh) and footer (load more) rows. They stay hidden until a
     * header or footer click starts a fetch, and they are hidden again when that fetch ends.
     */
    private ProgressBar pBar1,pBar2;
    /**
     * Labels in the header and footer rows. Around each fetch their text switches between the
     * refreshing string and the idle string.
     */
    private TextView tvRefresh = null,tvGetmore = null;
    /**
     * List type taken from the launching intent's "listtype" extra. Nearly every method branches
     * on it with case-insensitive compares, so its value decides the endpoint, the parser, the
     * data source, the layout and the click behaviour.
     */
    private String mstrListType="";
    /**
     * Sent as LastInfoID with every Do_GetData request. It starts as "1". fillData sets it to the
     * local row count for the cursor-backed types; for example, 20 stored rows gives "20", so a
     * load-more asks for rows after those 20. The list-backed types leave it unchanged.
     */
    private String mstrLastInfoID="1";
    /**
     * Value of the optional "seperate" extra, empty when absent. Four types copy it into
     * mstrTargetUserName, and topgold uses an empty value to hide its title bar.
     */
    private String mstrSeperateUser="";
    /**
     * User name sent as TargetUserName by the mylebi, UserApplyExchange, mytuijian and
     * mytuijianwifi requests. onCreate sets it from the "seperate" extra for exactly those four
     * types; for the others it stays empty and is not sent.
     */
    private String mstrTargetUserName = "";
    /**
     * Adapter row id of the exchange row last chosen in the context menu. The confirm dialogs read
     * it later to mark that local row once the server answers "ok".
     */
    private long iCurRowID = 0;
    /**
     * Root list container plus the header and footer rows added to the ListView. DetectNightMode
     * recolours all three together.
     */
    private View mlistView=null;
    private View mheaderView=null;
    private View mfooterView=null;
	/**
	 * Static handle to the ListView. onCreate sets it, and callbacks and lifecycle methods use it
	 * to scroll to saved or computed positions.
	 */
	private static ListView mCommonListView = null;
    /**
     * First visible adapter position. The scroll listener updates it on every scroll; it is saved
     * in the state bundle and in mDbHelper.mCurPos on pause, then restored with setSelection. The
     * context menu also overwrites it with the picked row's index, so the list returns to that row
     * after an update.
     */
    private int mCurPostion = 0;
	/**
	 * Adapter item count including header and footer, taken from the scroll callback. A click at
	 * position mtotalItemCount - 1 is treated as a footer click. For example, header, 10 rows and
	 * footer give 12, so position 11 is the footer.
	 */
	private static int mtotalItemCount = 0;
	/**
	 * Rows for the list-backed types: the four rankings, the two weekly lists, the check-in trace
	 * and the two task lists. Each parser replaces it with a new list. Every map holds that
	 * parser's fields, and "User" is the key the row clicks use to open a profile.
	 */
	private List<Map<String, Object>> mList = null;
    /**
     * Check-in header values. SaveXMLtoDatabase_checkinstatus fills them and fillData shows them.
     * They stay empty strings until a status reply carries them.
     */
    private String mstrLastDays = "";
    private String mstrDatePosted= "";
    private String mstrTimestamp= "";
    /**
     * The user's own daily figures for the toplebitask header. They come from the first JSON
     * object returned by GetMyLebiToday and stay empty until that request succeeds.
     */
    private String mstrMyLebiToday= "";
    private String mstrMyLebiPosition= "";
    private String mstrMyLebiNeeded= "";
    /**
     * The same three header figures for the toptuiguang type, filled by GetMyTuiguangThisMonth
     * from its own JSON keys.
     */
    private String mstrMyTGThisWeek= "";
    private String mstrMyTGPosition= "";
    private String mstrMyTGNeeded= "";
    /**
     * InfoID of the exchange row chosen in the context menu. The finish-pay and refund confirm
     * handlers post it when OK is pressed.
     */
    private String mstrLeleRMBInfoID="";
	/**
	 * Re-entry guard for Checkin. It is set before the task starts and cleared only in its
	 * onPostExecute, so taps while a check-in is running are ignored.
	 */
	private boolean mbIsChecking=false;
    
    /**
     * Builds the screen for the requested type in a fixed order: window features, layout, extras,
     * header and footer, listeners, per-type titles and buttons, then the first load. Everything
     * runs inside one try block, so an exception logs its text, copies it into
     * Misc.mstrExceptionInfo and skips the remaining setup steps.
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
	    super.onCreate(savedInstanceState);
	    // Window features have to be requested before setContentView. Here the title bar is
	    // removed and the progress feature is enabled.
	    requestWindowFeature(Window.FEATURE_NO_TITLE); 
		requestWindowFeature(Window.FEATURE_PROGRESS); 
		setProgressBarVisibility(true);
	    try{  
		    setContentView(R.layout.commonlist);
		    Bundle extras = getIntent().getExtras();   
			if (extras != null) {   
				// "listtype" has no default, so a missing extra leaves it null. "seperate" falls
				// back to an empty string through the two-argument getString.
				mstrListType = extras.getString("listtype");
				mstrSeperateUser=extras.getString("seperate", "");
			}   
			// A missing list type finishes the activity. Admin users also get a toast naming the
			// condition.
			if(null == mstrListType)
			{
				if(Misc.IsAdminUser())
				{
					Toast.makeText(this,"(null == mstrListType)",Toast.LENGTH_SHORT).show();
				}
				finish();
			}
            mlistView=findViewById(R.id.mainlist_id);
            // The header layout depends on the type. checkin, toplebitask and toptuiguang each
            // have their own header with figures and a button; every other type uses the generic
            // refresh header, whose click triggers a mode-0 reload.
            if (mstrListType.equalsIgnoreCase("checkin")) {
	            mheaderView=((LayoutInflater)getSystemService(LAYOUT_INFLATER_SERVICE)).inflate(R.layout.checkin_head ,null ,false);
            }
            else if (mstrListType.equalsIgnoreCase("toplebitask")) {
	            mheaderView=((LayoutInflater)getSystemService(LAYOUT_INFLATER_SERVICE)).inflate(R.layout.toplebitask_head ,null ,false);
            }
            else if (mstrListType.equalsIgnoreCase("toptuiguang")) {
	            mheaderView=((LayoutInflater)getSystemService(LAYOUT_INFLATER_SERVICE)).inflate(R.layout.toptuiguang_head ,null ,false);
            }
            else
            {
	            mheaderView=((LayoutInflater)getSystemService(LAYOUT_INFLATER_SERVICE)).inflate(R.layout.headview ,null ,false);
            }
            // Every type shares the same footer row. Clicking it asks Do_GetData for the next
            // page.
            mfooterView=((LayoutInflater)getSystemService(LAYOUT_INFLATER_SERVICE)).inflate(R.layout.footerview ,null ,false);
    	    mCommonListView = getListView();
    	    // Because the header sits at adapter position 0, every data row's position is its
    	    // index plus one. The click and menu code undo this with position - 1, and the footer
    	    // follows the last row.
    	    mCommonListView.addFooterView(mfooterView);
        	mCommonListView.addHeaderView(mheaderView);
    	    setListAdapter(getListAdapter());
	        // The scroll listener only records numbers: the footer detection reads
	        // mtotalItemCount, and the position saves read mCurPostion.
	        getListView().setOnScrollListener(new AbsListView.OnScrollListener() {
	                public void onScrollStateChanged(AbsListView view,int scrollState){
	                	
	                }
	                public void onScroll(AbsListView view,int firstVisibleItem,int visibleItemCount,int totalItemCount){
	                	mtotalItemCount = totalItemCount;
						mCurPostion = firstVisibleItem;
	                } 
	        });
            // Opened once per activity instance. The same helper serves GetAllFavorite,
            // SaveXMLtoDatabase and the saved scroll position.
            if (mDbHelper == null) {
                mDbHelper = new DbAdapter(this);
                mDbHelper.open();
            }
            // Registers the list for long-press menus. onCreateContextMenu adds items only for the
            // exchange types and only for privileged users.
            registerForContextMenu(getListView());
            TextView t = (TextView) findViewById(R.id.CommonList_Title_text);
            t.setClickable(true);
            // Tapping the title text jumps back to the top of the list.
            t.setOnClickListener(new Button.OnClickListener(){
	        	@Override
				public void onClick(View v) {  
					mCommonListView.setSelection(0);
				}
	        });
            Button ButtonSave = (Button) findViewById(R.id.btn_save_favorite);
            // Exports every favorite as numbered plain text. A background task first pages all
            // favorites into the local table through GetAllFavorite; onPostExecute then writes
            // them to a GBK-encoded file in the external storage root and shows a dialog naming
            // the file.
            ButtonSave.setOnClickListener(new Button.OnClickListener(){
	        	@Override
				public void onClick(View v) {
	        		// The favorites are fetched in the background; the export follows on this thread.
	        		new AsyncTask<Void, Void, Cursor>() {
	        		@Override
	        		protected void onPreExecute() {
	        			m_pDialog = new ProgressDialog(CommonList.this);
	        			m_pDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
	        			m_pDialog.setMessage("正在获取所有收藏数据，请稍候……");
	        			m_pDialog.setIndeterminate(false);
	        			m_pDialog.show();
	        		}
	        		@Override
	        		protected Cursor doInBackground(Void... voids) {
	        			// GetAllFavorite blocks until a page adds no rows and returns the final
	        			// open cursor. It also cancels the spinner itself, so onPostExecute does
	        			// not.
	        			return GetAllFavorite();
	        		}
	        		@Override
	        		protected void onPostExecute(Cursor cFavorites) {
	        		// Each entry becomes a tab, its 1-based number in brackets, its Content and
	        		// four newlines. For example, the second row yields tab, "【2】", its text and
	        		// four line breaks. Zero favorites give an empty file.
	        		String strTemp="";
	        		int iCount=cFavorites.getCount();
	        		for(int i=0;i<iCount;i++)
	        		{
	        			cFavorites.moveToPosition(i);
	        			strTemp+=("\t【"+String.valueOf(i+1)+"】"+cFavorites.getString(cFavorites.getColumnIndexOrThrow("Content")))+"\n\n\n\n";
	        		}
	        		// The cursor is closed once the text is built, before any file work that might
	        		// return early.
	        		cFavorites.close();
	        		OutputStream os = null;
                    // The file sits directly in the external storage root. FileOutputStream
                    // truncates an existing file of the same name by default, so each export
                    // replaces the previous one.
                    File destDir = new File(Environment.getExternalStorageDirectory(),"乐乐园精品收藏.txt");
                    try {
						// If the file cannot be opened, a failure toast is shown and the method
						// returns before anything is written.
						os = new FileOutputStream(destDir); 
					} catch (FileNotFoundException e) {
						e.printStackTrace();
						Toast.makeText(CommonList.this, "导出失败", Toast.LENGTH_SHORT).show();
						return;
					}
                    try {
						// The text is encoded as GBK, so readers must decode the file with that
						// charset. Closing the writer flushes the buffer and closes the underlying
						// stream.
						BufferedWriter bw = new BufferedWriter(new OutputStreamWriter(os,"GBK"));
						bw.write(strTemp);
						bw.close();
					} catch (IOException e) {
						e.printStackTrace(); 
						Toast.makeText(CommonList.this, "导出失败", Toast.LENGTH_SHORT).show();
						return;
					}
		            Dialog dialog = new AlertDialog.Builder(CommonList.this).setTitle("提示").
	                setMessage("收藏夹笑话已导出到文件：/mnt/sdcard/乐乐园精品收藏.txt").
	                setPositiveButton("确定", null).create();
			        dialog.show();  
	        		}
	        		}.execute();
				}
	        });
            // Per-type title and visibility. The ranking types hide the title bar, header and
            // footer, so neither a refresh nor a load-more can be reached by clicking; their data
            // comes only from the initial GetData.
            if (mstrListType.equalsIgnoreCase("newpost")) {
                t.setText("我的新帖");
            }
            else if (mstrListType.equalsIgnoreCase("jifenbang") || mstrListType.equalsIgnoreCase("topgrade")) {
                findViewById(R.id.ItemDetail_TitleBar).setVisibility(View.GONE);
                mheaderView.setVisibility(View.GONE);
                mfooterView.setVisibility(View.GONE);
            }
            else if (mstrListType.equalsIgnoreCase("toprmb")) {              
                findViewById(R.id.ItemDetail_TitleBar).setVisibility(View.GONE);
                mheaderView.setVisibility(View.GONE);
                mfooterView.setVisibility(View.GONE);
            }
            else if (mstrListType.equalsIgnoreCase("topgold")) {
                // topgold always hides header and footer. It keeps its title bar only when a
                // "seperate" value was passed, and then shows the coin-ranking title.
                mheaderView.setVisibility(View.GONE);
                mfooterView.setVisibility(View.GONE);
                t.setText("乐币排行榜");
                if(mstrSeperateUser.equalsIgnoreCase(""))
                {
                    findViewById(R.id.ItemDetail_TitleBar).setVisibility(View.GONE);                		
                }
            }
            else if (mstrListType.equalsIgnoreCase("weektopgold") || mstrListType.equalsIgnoreCase("weektoptuijian")) {
                findViewById(R.id.ItemDetail_TitleBar).setVisibility(View.GONE);
                mheaderView.setVisibility(View.GONE);
                mfooterView.setVisibility(View.GONE);
            }                 
            else if (mstrListType.equalsIgnoreCase("mylebi")) {
            	// These types show another user's records when "seperate" holds a name, because
            	// Do_GetData sends that name as TargetUserName.
            	mstrTargetUserName=mstrSeperateUser;
                t.setText("乐币收支明细");
            }              
            else if (mstrListType.equalsIgnoreCase("myrmb")) {
                t.setText("兑换记录");
            }              
            else if (mstrListType.equalsIgnoreCase("lelermb")) {
                t.setText("话费兑换");
            }            
            else if (mstrListType.equalsIgnoreCase("lelermb2")) {
                t.setText("Q币兑换");
            }            
            else if (mstrListType.equalsIgnoreCase("lelermb3")) {
                t.setText("现金兑换");
            }            
            else if (mstrListType.equalsIgnoreCase("mytuijian")) {
            	mstrTargetUserName=mstrSeperateUser;
                t.setText("推荐列表");
            }            
            else if (mstrListType.equalsIgnoreCase("mytuijianwifi")) {
            	mstrTargetUserName=mstrSeperateUser;
                t.setText("我推荐的wifi");
            }            
            else if (mstrListType.equalsIgnoreCase("checkin")) {
                // The check-in header has its own button that calls Checkin. With the footer
                // hidden, only a header refresh reloads the trace list.
                t.setText("每日签到");     
                mfooterView.setVisibility(View.GONE);
                Button ButtonCheckin = (Button) findViewById(R.id.btn_checkin);
                ButtonCheckin.setOnClickListener(new Button.OnClickListener(){
    	        	@Override
    				public void onClick(View v) {  
    					Checkin();
    				}
    	        });
            }
            else if (mstrListType.equalsIgnoreCase("toplebitask")) {
                // The toplebitask header button shows yesterday's top five in a dialog; the footer
                // is hidden for this type.
                t.setText("争上游");
                mfooterView.setVisibility(View.GONE);
                Button ButtonToplebiLastday = (Button) findViewById(R.id.btn_toplebi_lastday);
                ButtonToplebiLastday.setOnClickListener(new Button.OnClickListener(){
    	        	@Override
    				public void onClick(View v) {  
    					GetTopLebiLastday();
    				}
    	        });
            }
            else if (mstrListType.equalsIgnoreCase("toptuiguang")) {
                // The toptuiguang header button shows last week's top five in a dialog; the footer
                // is hidden here as well.
                t.setText("推广达人");
                mfooterView.setVisibility(View.GONE);
                Button ButtonToptuiguangLastweek = (Button) findViewById(R.id.btn_toptuiguang_lastweek);
                ButtonToptuiguangLastweek.setOnClickListener(new Button.OnClickListener(){
    	        	@Override
    				public void onClick(View v) {  
    					GetTopTuiguangLastWeek();
    				}
    	        });
            }
            else if (mstrListType.equalsIgnoreCase("UserApplyExchange")) {
            	// The title puts the target user's name in front of a fixed suffix; for example,
            	// "u1" gives "u1的兑换申请".
            	mstrTargetUserName=mstrSeperateUser;
                t.setText(mstrTargetUserName+"的兑换申请");
            }            
                 
            // pBar1 is looked up in whichever header was inflated and is checked for null before
            // every use. pBar2 comes from the footer layout, which is the same for every type.
            tvRefresh = (TextView) findViewById(R.id.txt_refresh);
            pBar1 = (ProgressBar) findViewById(R.id.processbar_refresh);
            if (pBar1!=null) {
            	pBar1.setVisibility(View.GONE);
            	pBar1.setIndeterminate(false);
            }
            tvGetmore = (TextView) findViewById(R.id.txt_getmore);
            pBar2 = (ProgressBar) findViewById(R.id.processbar_getmore);
            pBar2.setVisibility(View.GONE);
            pBar2.setIndeterminate(false);
            if(mstrListType.equalsIgnoreCase("jifenbang"))
            {
            }

            // The back button goes through GoBack, so the caller always receives RESULT_OK.
            Button ButtonBack = (Button) findViewById(R.id.btn_back);
            ButtonBack.setOnClickListener(new Button.OnClickListener(){
	        	@Override
				public void onClick(View v) {  
					GoBack();
				}
	        });
            
            // GetData only starts the network load, so fillData here binds whatever is already
            // stored. For cursor types that is the table left by earlier visits; list types whose
            // mList is still null get no adapter yet. GetData's onPostExecute calls fillData again
            // with the fresh data.
            GetData();
            fillData();
            
		} catch(Exception e) {  
			Log.e(R.string.app_name + "commonlist",e.toString());
			Misc.mstrExceptionInfo=e.toString();
		} 
    }	
	
    /**
     * Returns RESULT_OK with an empty extras bundle to the caller, then closes the screen.
     */
    private void GoBack() {
        Intent mIntent = new Intent();
        Bundle bundle = new Bundle();
        mIntent.putExtras(bundle);
        setResult(RESULT_OK, mIntent);
       	finish(); 
    }
    
    /**
     * Posts an empty form to checkin.asp on a background task. The reply text decides the result:
     * "error" reports failure, "0" means already checked in today, and any other text is taken as
     * the number of coins gained, so "5" gives a success toast naming 5. Only a success reloads
     * the list through GetData.
     */
    private void Checkin() {
    	if(!mbIsChecking)
    	{
        	mbIsChecking=true;
    		new AsyncTask<Void, Void, Void>() {
    	        private int iIsOK=0;
    	    	protected void onPreExecute(){
    	            m_pDialog = new ProgressDialog(CommonList.this);
    	            m_pDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
    	            m_pDialog.setMessage("正在签到，请稍候……");
    	            m_pDialog.setIndeterminate(false);
    	            m_pDialog.show();  
    				super.onPreExecute();
    			}
    			protected Void doInBackground(Void... voids) {
    		    	List<NameValuePair> Postparams = new ArrayList<NameValuePair>();
    				String strXml = MiscNet.getContentbyPost(Postparams,"checkin.asp");
    		    	// A null reply sets no new message, and iIsOK stays 0, so no reload happens.
    		    	if(strXml != null)
    		    	{
    		    		if(strXml.equalsIgnoreCase("error"))
    		    		{
        		    		Misc.setToast("签到失败，"+strXml);
    		    		}
    		    		else if(strXml.equalsIgnoreCase("0"))
    		    		{
        		    		Misc.setToast("你今日已签到");
    		    		}
    		    		else
    		    		{
        		    		iIsOK=1;
        		    		Misc.setToast("签到成功，获得 "+strXml+" 个乐币");
    		    		}
    		    	}
    			    return null;
    			}
    			protected void onPostExecute(Void voids) {
    		        // The message built on the worker thread through Misc.setToast is shown here
    		        // on the UI thread.
    		        m_pDialog.cancel();
    		        Toast.makeText(getApplicationContext(),Misc.getToast(), Toast.LENGTH_SHORT).show();
    		        if(1 == iIsOK)
    		        {    
    		        	GetData();
    		            fillData();
    		        }
    	            // The guard is cleared after any reload has been started, so another check-in
    	            // tap is accepted from here on.
    	            mbIsChecking=false;
    				super.onPostExecute(voids);
    			}
    		}.execute();   	
    	}
    }
    
    /**
     * Fetches GetTopLebiLastDay.asp in the background, reads UserName1 to UserName5 from the first
     * element of the JSON array and joins them into one ranked line. A null reply, an empty array
     * or a parse error leaves the text empty, and Misc.ShowDialog is still called with it.
     */
    private void GetTopLebiLastday() {    	
    	new AsyncTask<Void, Void, Void>() {
    		private String strTopLebiUsers="";
    		protected void onPreExecute(){
    	        m_pDialog = new ProgressDialog(CommonList.this);
    	        m_pDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
    	        m_pDialog.setMessage("正在获取数据，请稍候……");
    	        m_pDialog.setIndeterminate(false);
    	        m_pDialog.show();  
    			super.onPreExecute();
    		}
    		protected Void doInBackground(Void... voids) {
    	    	List<NameValuePair> Postparams = new ArrayList<NameValuePair>();
    			String strXml = MiscNet.getContentbyPost(Postparams,"GetTopLebiLastDay.asp");
    	    	if(strXml != null)
    	    	{
    	    		try {
    	    			JSONObject jsonObject = null;
    	        		JSONArray ja = new JSONArray(strXml);
    	        		if(ja.length()>0)
    	        		{
    	                	jsonObject = ja.getJSONObject(0);
    	                	// All five getString calls are evaluated before the assignment. A
    	                	// missing key therefore throws and leaves the text empty rather than
    	                	// partly filled.
    	                	strTopLebiUsers = "第一名："+jsonObject.getString("UserName1")+
    	                					"  第二名："+jsonObject.getString("UserName2")+
    	                					"  第三名："+jsonObject.getString("UserName3")+
    	                					"  第四名："+jsonObject.getString("UserName4")+
    	                					"  第五名："+jsonObject.getString("UserName5");
    	        		}
    	    		}
    	    		catch(JSONException e){
    	    			Log.e(R.string.app_name + "maintab",e.toString());
    	    		}
    	    	}
    		    return null;
    		}
    		protected void onPostExecute(Void voids) {
    	        m_pDialog.cancel();
    	        Misc.ShowDialog(CommonList.this,strTopLebiUsers);
    			super.onPostExecute(voids);
    		}
    	}.execute();   	
    }
    
    /**
     * Same flow as GetTopLebiLastday against GetTopTuiguangLastWeek.asp. The dialog receives the
     * five names from the first array element, or an empty string on any failure.
     */
    private void GetTopTuiguangLastWeek() {    	
    	new AsyncTask<Void, Void, Void>() {
    		private String strTopTuiguangUsers="";
    		protected void onPreExecute(){
    	        m_pDialog = new ProgressDialog(CommonList.this);
    	        m_pDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
    	        m_pDialog.setMessage("正在获取数据，请稍候……");
    	        m_pDialog.setIndeterminate(false);
    	        m_pDialog.show();  
    			super.onPreExecute();
    		}
    		protected Void doInBackground(Void... voids) {
    	    	List<NameValuePair> Postparams = new ArrayList<NameValuePair>();
    			String strXml = MiscNet.getContentbyPost(Postparams,"GetTopTuiguangLastWeek.asp");
    	    	if(strXml != null)
    	    	{
    	    		try {
    	    			JSONObject jsonObject = null;
    	        		JSONArray ja = new JSONArray(strXml);
    	        		if(ja.length()>0)
    	        		{
    	                	jsonObject = ja.getJSONObject(0);
    	                	strTopTuiguangUsers = "第一名："+jsonObject.getString("UserName1")+
    	                					"  第二名："+jsonObject.getString("UserName2")+
    	                					"  第三名："+jsonObject.getString("UserName3")+
    	                					"  第四名："+jsonObject.getString("UserName4")+
    	                					"  第五名："+jsonObject.getString("UserName5");
    	        		}
    	    		}
    	    		catch(JSONException e){
    	    			Log.e(R.string.app_name + "maintab",e.toString());
    	    		}
    	    	}
    		    return null;
    		}
    		protected void onPostExecute(Void voids) {
    	        m_pDialog.cancel();
    	        Misc.ShowDialog(CommonList.this,strTopTuiguangUsers);
    			super.onPostExecute(voids);
    		}
    	}.execute();   	
    }
    
    /**
     * Runs on the export task's worker thread and makes blocking network calls. It returns an open
     * cursor over the complete local favorites table, and the caller must close that cursor.
     */
    @SuppressWarnings("static-access")
	private Cursor GetAllFavorite() {
        // Starting count taken from the favorites already stored.
        Cursor cFavorites = mDbHelper.FetchAllLocalFavorites();
        int iLastCount=cFavorites.getCount();
    	// Pages the favorites through "Getmore" until a request adds no new row. Each request
    	// sends the row count now stored as LastInfoID, so it continues after them. This runs
    	// synchronously on the calling thread; the list's own LastInfoID is left alone.
    	while(true)
    	{
        	List<NameValuePair> Postparams = new ArrayList<NameValuePair>();
        	Postparams.add(new BasicNameValuePair("Action", "Getmore"));
        	Postparams.add(new BasicNameValuePair("LastInfoID", String.valueOf(iLastCount)));
        	String strXml = MiscNet.getContentbyPost(Postparams, "getfavorite.asp");
        	// Mode 1 appends, so the rows already stored are kept. A null reply inserts nothing,
        	// which ends the loop at the count check below.
        	if (strXml != null) SaveXMLtoDatabase(strXml, 1);
            // The cursor is reopened after each page so that getCount sees the rows just inserted.
            cFavorites.close();
            cFavorites = mDbHelper.FetchAllLocalFavorites();
            int iCurCount=cFavorites.getCount();
            // Example: 40 rows are stored and a page adds 20, giving 60, so the next request sends
            // 60. When the following request adds none, 60 equals 60 and paging stops.
            if(iLastCount==iCurCount)
            {
                // The spinner created by the export task is cancelled here once paging stops. The
                // task's onPostExecute does not cancel it again.
                m_pDialog.cancel();
            	break;
            }
            iLastCount=iCurCount;
    	}
    	return cFavorites;
    }
    
    /**
     * Reads the night-mode switch from the default shared preferences, using the night_mode_key
     * string resource as the key. Returns false when the preference was never set.
     */
    private Boolean IsNightMode() {
        SharedPreferences settings = PreferenceManager.getDefaultSharedPreferences(this);
        return settings.getBoolean(getResources().getString(R.string.night_mode_key), false);   	
    }   
    
    /**
     * Recolours the list for the current night-mode setting. At night the list, header and footer
     * get black backgrounds and grey labels; otherwise the list is white, header and footer use
     * the selector drawable, and the labels turn black.
     */
    private void DetectNightMode() {
    	if(IsNightMode())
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
            if(tvRefresh != null)
            {
                tvRefresh.setTextColor(Color.BLACK);  
            }
            tvGetmore.setTextColor(Color.BLACK);      
    	}
    }
    
    /**
     * Builds the long-press menu only for the four exchange types, and only for admin or finance
     * users. A long-press on the header gives index -1 and adds no items. A press on the footer
     * points one row past the cursor's end, so moveToPosition fails and the method returns without
     * items.
     */
    @Override
    public void onCreateContextMenu(ContextMenu menu, View v, ContextMenu.ContextMenuInfo menuInfo) {
       	super.onCreateContextMenu(menu, v, menuInfo);
    	if(mstrListType.equalsIgnoreCase("lelermb") || mstrListType.equalsIgnoreCase("lelermb2") || mstrListType.equalsIgnoreCase("lelermb3") || mstrListType.equalsIgnoreCase("UserApplyExchange"))
    	{
    		if(Misc.IsAdminUser() || Misc.IsFinanceUser())
    		{
                AdapterView.AdapterContextMenuInfo info = (AdapterView.AdapterContextMenuInfo) menuInfo;
        	    // The row is read from a fresh query over the exchange table, at the same index as
        	    // the pressed list row.
        	    Cursor c = DbAdapter.FetchAllLeleyuanRMB();
                if(c != null)
                {
                	int iCurLoc=info.position - 1;
                    if(iCurLoc>=0)
                    {
                    	if(!c.moveToPosition(iCurLoc)) return;
                        // The row's payment account is shown in the title of the copy item.
                        String strAccount = c.getString(c.getColumnIndexOrThrow("LendAccount"));
                		menu.setHeaderTitle("功能菜单");
                		// Item ids: 12 copies the account and opens a payment app, 13 marks the
                		// row paid, 14 messages the user, 15 opens their profile, 16 refunds the
                		// coins. onContextItemSelected switches on these numbers, so the two
                		// methods must change together.
                		menu.add(0, 12, 0,"复制帐户: "+strAccount).setIcon(R.drawable.icon_copy);
                		menu.add(0, 14, 0,"发消息");
                		menu.add(0, 16, 0,"支付失败，退还乐币");
                		menu.add(0, 15, 0,"查看个人资料");
                		menu.add(0, 13, 0,"支付完毕").setIcon(R.drawable.icon_copy);
                    }
                }
    		}	
    	}
    }
    
    /**
     * Handles the exchange menu items. It re-queries the exchange table and moves to the chosen
     * row (the adapter position minus the header). It then stores the row's index, id and InfoID
     * in fields, because the confirm dialogs run later and need them to post and to update the
     * right local row.
     */
    @Override
    public boolean onContextItemSelected(final MenuItem item) {
        boolean result = super.onContextItemSelected(item);
        AdapterView.AdapterContextMenuInfo info = (AdapterView.AdapterContextMenuInfo) item.getMenuInfo();
        Cursor c = DbAdapter.FetchAllLeleyuanRMB();
        if(c != null)
        {
        	int iCurLoc=info.position - 1;
            if(iCurLoc>=0)
            {
            	mCurPostion = iCurLoc;
            	c.moveToPosition(iCurLoc);
            	iCurRowID = info.id;
            	final String strAccount = c.getString(c.getColumnIndexOrThrow("LendAccount"));
            	mstrLeleRMBInfoID = c.getString(c.getColumnIndexOrThrow("InfoID"));
            	final String strTargetUser = c.getString(c.getColumnIndexOrThrow("TargetUser"));
            	final String strLendToolType = c.getString(c.getColumnIndexOrThrow("LendToolType"));
                switch (item.getItemId()) {
	    			// Copies the account to the text clipboard and shows it in a toast, then opens
	    			// a payment app for the row's tool type.
	    			case 12:
			            if (strAccount != null) {
		                    ClipboardManager clipboardManager = (ClipboardManager) getSystemService(CLIPBOARD_SERVICE);
		                    clipboardManager.setText(strAccount);
		                    Toast.makeText(getApplicationContext(), this.getString(R.string.str_copy_already) + ":\n" + strAccount, Toast.LENGTH_SHORT).show();
		                    
		                    ComponentName comp;
		                    // Picks the app component by the row's LendToolType.
		                    if(strLendToolType.equalsIgnoreCase("支付宝"))
		                    {
		                    	// Rows whose LendToolType matches that tool string open one
		                    	// payment app's login activity. Any other value opens the other
		                    	// app's start activity.
		                    	comp=new ComponentName("com.eg.android.AlipayGphone", "com.eg.android.AlipayGphone.AlipayLogin");
		                    }
		                    else
		                    {
		                    	comp=new ComponentName("com.tenpay.android", "com.tenpay.android.StartActivity");
		                    }
		                    
		                    // The intent names an explicit component, so only that app can receive
		                    // it. The VIEW action carries no data.
		                    Intent intent=new Intent();
		                    intent.setComponent(comp);
		                    intent.setAction("android.intent.action.VIEW");
		                    startActivity(intent);
			            }  
                        break;
                    case 13:
						// Asks for confirmation, then posts InfoID to finishpay.asp. Only a reply
						// of "ok" (in any case) marks the local row, redraws the list and scrolls
						// back to it. Any other reply, including null, shows a failure toast and
						// stores the reply in Misc.mstrExceptionInfo.
						new AlertDialog.Builder(CommonList.this)
						.setMessage("确定支付完毕?\n\n"+strAccount)
						.setPositiveButton("确定", new DialogInterface.OnClickListener() {
							@Override
							public void onClick(DialogInterface dialog, int whichButton) {
						    	List<NameValuePair> Postparams = new ArrayList<NameValuePair>();
						    	// mstrLeleRMBInfoID is read when OK is pressed, not when the menu
						    	// opened, so it carries the most recently chosen row.
						    	Postparams.add(new BasicNameValuePair("InfoID", mstrLeleRMBInfoID));
								String strXml = MiscNet.getContentbyPost(Postparams,"finishpay.asp");
					    		if(strXml != null && strXml.equalsIgnoreCase("ok"))
					    		{
					    			Toast.makeText(getApplicationContext(),"支付完毕", Toast.LENGTH_SHORT).show();
					    			// iCurRowID, saved when the item was chosen, selects the local
					    			// row that UpdateALeleyuanRMB changes; fillData then
					    			// re-queries the table so the change shows.
					    			DbAdapter.UpdateALeleyuanRMB(iCurRowID);
									fillData();
									mCommonListView.setSelection(mCurPostion);
					    		}
					    		else
					    		{
					    			Toast.makeText(getApplicationContext(),"支付失败", Toast.LENGTH_SHORT).show();
					    			Misc.mstrExceptionInfo=strXml;
					    		}
							}
						})
						.setNegativeButton("放弃", new DialogInterface.OnClickListener() {
							@Override
							public void onClick(DialogInterface dialog, int whichButton) {
							}
						})
						.create().show();
                        break;		
                    case 15:
                        // Opens the profile of the row's TargetUser.
                        Intent j = new Intent(CommonList.this, PersonalInfo.class);
                        j.putExtra("UserName", strTargetUser);
                        startActivity(j);  
                        break;
                    case 14:{
                        // Sending a message needs a logged-in user. An empty name from
                        // Misc.getUserName means nobody is logged in, so only a toast is shown.
                        if(Misc.getUserName().equalsIgnoreCase(""))
                        {
                            Toast.makeText(getApplicationContext(),"您需要登录才能给其他用户发送消息", Toast.LENGTH_SHORT).show();
                        }
                        else
                        {
                            String strLend = c.getString(c.getColumnIndexOrThrow("Lend"));
                            final String strMemo = c.getString(c.getColumnIndexOrThrow("Memo"));
                            final String strDate = c.getString(c.getColumnIndexOrThrow("DatePosted"));
                            final String strTime = c.getString(c.getColumnIndexOrThrow("Timestamp"));    
                            final String strType = c.getString(c.getColumnIndexOrThrow("LendToolType"));   
                            final String stracount = c.getString(c.getColumnIndexOrThrow("LendAccount"));                    
                        	// Both nickname and username carry the target user's name, and the
                        	// row's date and time are passed as the source of the quoted text.
                        	Intent i = new Intent(this, UniSend.class);
                            i.putExtra("nickname", strTargetUser);
                            i.putExtra("username", strTargetUser);
                            // The quoted text joins memo, amount, tool type and account. For
                            // example, memo "M", Lend "10", type "T" and account "123" give "M10
                            // 元RMB; T : 123".
                            i.putExtra("srccontent", strMemo+strLend+" 元RMB; "+strType+" : "+stracount);
                            i.putExtra("srcdate", strDate);
                            i.putExtra("srctime", strTime);
                            i.putExtra("sendtype", "privatesms");                    
                            startActivity(i);
                        }
                    }
                    	break;	
                    case 16:
						// Same confirm-and-post flow as item 13, against returnlebi.asp. A reply
						// of "ok" marks the local row and redraws; anything else shows a failure
						// toast and keeps the reply in Misc.mstrExceptionInfo.
						new AlertDialog.Builder(CommonList.this)
						.setMessage("确定支付失败，把乐币退还给用户?\n\n"+strAccount)
						.setPositiveButton("确定", new DialogInterface.OnClickListener() {
							@Override
							public void onClick(DialogInterface dialog, int whichButton) {
						    	List<NameValuePair> Postparams = new ArrayList<NameValuePair>();
						    	Postparams.add(new BasicNameValuePair("InfoID", mstrLeleRMBInfoID));
								String strXml = MiscNet.getContentbyPost(Postparams,"returnlebi.asp");
					    		if(strXml != null && strXml.equalsIgnoreCase("ok"))
					    		{
					    			Toast.makeText(getApplicationContext(),"乐币已退还", Toast.LENGTH_SHORT).show();
					    			DbAdapter.UpdateALeleyuanRMB(iCurRowID);
									fillData();
									mCommonListView.setSelection(mCurPostion);
					    		}
					    		else
					    		{
					    			Toast.makeText(getApplicationContext(),"退还失败", Toast.LENGTH_SHORT).show();
					    			Misc.mstrExceptionInfo=strXml;
					    		}
							}
						})
						.setNegativeButton("放弃", new DialogInterface.OnClickListener() {
							@Override
							public void onClick(DialogInterface dialog, int whichButton) {
							}
						})
						.create().show();
                        break;
    			}
            }	
        }       
        return result;
    }
    
    /**
     * Rebinds the list adapter for the current type from its data source. Cursor types query their
     * local table, record its row count in mstrLastInfoID and hand the cursor to
     * startManagingCursor. List types wrap mList and bind nothing while it is null. checkin,
     * toplebitask and toptuiguang write their header figures first. In each from/to pair, keys and
     * view ids match by index.
     */
    private void fillData() { 	
    	if (mstrListType.equalsIgnoreCase("newpost")){
        	mListCursor = DbAdapter.FetchAllLocalPosts();
        	if (mListCursor!=null) {  
    			// The row count becomes the next LastInfoID; for example, 30 stored posts makes a
    			// load-more request send "30".
    			mstrLastInfoID=String.valueOf(mListCursor.getCount());
                // startManagingCursor ties the cursor to the activity lifecycle, so the activity
                // deactivates and requeries it with its own state changes.
                startManagingCursor(mListCursor);
        		String[] from = new String[]{"NickName","DatePosted","Timestamp","Content","UpCount","DownCount","CommentCount"};  
        		int[] to = new int[]{R.id.author,R.id.publish_date,R.id.publish_time,R.id.ItemContent,R.id.up_text,R.id.down_text,R.id.comment_text};
                try {
        			CommonListAdapter listAdapter = new CommonListAdapter(this, R.layout.homelist_item, mListCursor, from, to);
        			setListAdapter(listAdapter);
        		}catch(Exception e) {  
        			Log.e(R.string.app_name + "commonlist",e.toString());
        		} 	     
            }
    	} else if (mstrListType.equalsIgnoreCase("jifenbang")){
        	if(mList != null)
        	{
        		// jifenbang, topgrade, topgold and toprmb all reuse the jifenbang row layout. They
        		// differ in the value key (Credit, Grade, Gold or RMB), and jifenbang writes its
        		// value to Txt_Credit while the other three use Txt_Grade.
        		CommonListAdapter adapter = new CommonListAdapter(this
            			,  R.layout.jifenbang
            			, mList
            			, new String[] {"Nickname","Credit","PlaceState"}
            			, new int[] {R.id.Txt_User,R.id.Txt_Credit,R.id.upordown});
        		setListAdapter(adapter);	 	
        	}
    	} else if (mstrListType.equalsIgnoreCase("topgrade")){
        	if(mList != null)
        	{
        		CommonListAdapter adapter = new CommonListAdapter(this
            			,  R.layout.jifenbang
            			, mList
            			, new String[] {"Nickname","Grade","PlaceState"}
            			, new int[] {R.id.Txt_User,R.id.Txt_Grade,R.id.upordown});
        		setListAdapter(adapter);	 	
        	}
    	} else if (mstrListType.equalsIgnoreCase("topgold")){
        	if(mList != null)
        	{
        		CommonListAdapter adapter = new CommonListAdapter(this
            			,  R.layout.jifenbang
            			, mList
            			, new String[] {"Nickname","Gold","PlaceState"}
            			, new int[] {R.id.Txt_User,R.id.Txt_Grade,R.id.upordown});
        		setListAdapter(adapter);	 	
        	}    		
    	} else if (mstrListType.equalsIgnoreCase("toprmb")){
        	if(mList != null)
        	{
        		CommonListAdapter adapter = new CommonListAdapter(this
            			,  R.layout.jifenbang
            			, mList
            			, new String[] {"Nickname","RMB","PlaceState"}
            			, new int[] {R.id.Txt_User,R.id.Txt_Grade,R.id.upordown});
        		setListAdapter(adapter);	 	
        	}        		
    	} else if (mstrListType.equalsIgnoreCase("weektopgold")){
        	if(mList != null)
        	{
        		// The weekly lists have no PlaceState, so only the name and one value are bound.
        		CommonListAdapter adapter = new CommonListAdapter(this
            			,  R.layout.jifenbang
            			, mList
            			, new String[] {"Nickname","Lebis"}
            			, new int[] {R.id.Txt_User,R.id.Txt_Grade});
        		setListAdapter(adapter);	 	
        	}    		
    	} else if (mstrListType.equalsIgnoreCase("weektoptuijian")){
        	if(mList != null)
        	{
        		CommonListAdapter adapter = new CommonListAdapter(this
            			,  R.layout.jifenbang
            			, mList
            			, new String[] {"Nickname","Inviters"}
            			, new int[] {R.id.Txt_User,R.id.Txt_Grade});
        		setListAdapter(adapter);	 	
        	}    		
    	} else if (mstrListType.equalsIgnoreCase("mylebi")){
        	mListCursor = DbAdapter.FetchAllUserLebis();
        	if (mListCursor!=null) {  
    			mstrLastInfoID=String.valueOf(mListCursor.getCount());
                startManagingCursor(mListCursor);
        		String[] from = new String[]{"DatePosted","Timestamp","Borrow","Lend","Memo"};  
        		// Borrow, Lend and Memo are all bound to the same LendType view id.
        		int[] to = new int[]{R.id.publish_date,R.id.publish_time,R.id.LendType,R.id.LendType,R.id.LendType};
                try {
        			CommonListAdapter listAdapter = new CommonListAdapter(this, R.layout.userlebi_item, mListCursor, from, to);
        			setListAdapter(listAdapter);
        		}catch(Exception e) {  
        			Log.e(R.string.app_name + "commonlist",e.toString());
        		} 	     
            }
    	} else if (mstrListType.equalsIgnoreCase("myrmb")){
        	mListCursor = DbAdapter.FetchAllUserRMB();
        	if (mListCursor!=null) {  
    			mstrLastInfoID=String.valueOf(mListCursor.getCount());
                startManagingCursor(mListCursor);
        		String[] from = new String[]{"DatePosted","Timestamp","Borrow","Lend","Memo"};  
        		int[] to = new int[]{R.id.publish_date,R.id.publish_time,R.id.LendType,R.id.LendType,R.id.LendType};
                try {
        			CommonListAdapter listAdapter = new CommonListAdapter(this, R.layout.userrmb_item, mListCursor, from, to);
        			setListAdapter(listAdapter);
        		}catch(Exception e) {  
        			Log.e(R.string.app_name + "commonlist",e.toString());
        		} 	     
            }
    	} else if (mstrListType.equalsIgnoreCase("mytuijian")){
        	mListCursor = DbAdapter.FetchAllTuijian();
        	if (mListCursor!=null) {  
    			mstrLastInfoID=String.valueOf(mListCursor.getCount());
                startManagingCursor(mListCursor);
        		String[] from = new String[]{"DatePosted","Timestamp","InfoID","UserNickName","UserID"};  
        		int[] to = new int[]{R.id.publish_date,R.id.publish_time,R.id.InfoID,R.id.UserNickName,R.id.UserID};
                try {
        			CommonListAdapter listAdapter = new CommonListAdapter(this, R.layout.usertuijian_item, mListCursor, from, to);
        			setListAdapter(listAdapter);
        		}catch(Exception e) {  
        			Log.e(R.string.app_name + "commonlist",e.toString());
        		} 	     
            }
    	} else if (mstrListType.equalsIgnoreCase("mytuijianwifi")){
        	mListCursor = DbAdapter.FetchAllTuijianWifi();
        	if (mListCursor!=null) {  
    			mstrLastInfoID=String.valueOf(mListCursor.getCount());
                startManagingCursor(mListCursor);
        		String[] from = new String[]{"DatePosted","Timestamp","SSID","WifiOwner"};  
        		int[] to = new int[]{R.id.publish_date,R.id.publish_time,R.id.SSID,R.id.WifiOwner};
                try {
        			CommonListAdapter listAdapter = new CommonListAdapter(this, R.layout.wifituijian_item, mListCursor, from, to);
        			setListAdapter(listAdapter);
        		}catch(Exception e) {  
        			Log.e(R.string.app_name + "commonlist",e.toString());
        		} 	     
            }
    	} else if (mstrListType.equalsIgnoreCase("lelermb") || mstrListType.equalsIgnoreCase("lelermb2") || mstrListType.equalsIgnoreCase("lelermb3") || mstrListType.equalsIgnoreCase("UserApplyExchange")){
        	mListCursor = DbAdapter.FetchAllLeleyuanRMB();
        	if (mListCursor!=null) {  
    			mstrLastInfoID=String.valueOf(mListCursor.getCount());
                startManagingCursor(mListCursor);
        		// For exchange rows only DatePosted goes through from/to.
        		String[] from = new String[]{"DatePosted"};  
        		int[] to = new int[]{R.id.publish_date};
                try {
        			CommonListAdapter listAdapter = new CommonListAdapter(this, R.layout.lelermb_item, mListCursor, from, to);
        			setListAdapter(listAdapter);
        		}catch(Exception e) {  
        			Log.e(R.string.app_name + "commonlist",e.toString());
        		} 	     
            }
    	}
    	else if (mstrListType.equalsIgnoreCase("checkin")){
            // The check-in header shows the value from LastDays and the last check-in date and
            // time. Before a status reply arrives these are empty strings, so the header shows
            // blanks.
            TextView tvLastDays = (TextView) findViewById(R.id.text_lastdays);
            TextView tvLastCheckin = (TextView) findViewById(R.id.text_lastcheckin);
            tvLastDays.setText(mstrLastDays);
            tvLastCheckin.setText(mstrDatePosted+" "+mstrTimestamp);
            if(mList != null)
        	{
        		CommonListAdapter adapter = new CommonListAdapter(this
            			,  R.layout.checkin_item
            			, mList
            			, new String[] {"Nickname","Timestamp","Lebis"}
            			, new int[] {R.id.Txt_User,R.id.Txt_Time,R.id.Txt_Lebis});
        		setListAdapter(adapter);	 	
        	}
    	}    	
    	else if (mstrListType.equalsIgnoreCase("toplebitask")){
            TextView tvMyLebiToday = (TextView) findViewById(R.id.text_MyLebiToday);
            TextView tvMyLebiPosition = (TextView) findViewById(R.id.text_MyLebiPosition);
            TextView tvMyLebiNeeded = (TextView) findViewById(R.id.text_MyLebiNeeded);
            tvMyLebiToday.setText(mstrMyLebiToday);
            // With zero today the rank shows "无". Otherwise ranks above 50 are capped as ">50";
            // before the stats arrive (or when their request fails) the position stays empty.
            if(mstrMyLebiToday.equalsIgnoreCase("0")) mstrMyLebiPosition="无";
            else if (!mstrMyLebiPosition.equalsIgnoreCase("") && Integer.valueOf(mstrMyLebiPosition) > 50 ) mstrMyLebiPosition=">50";
            tvMyLebiPosition.setText(mstrMyLebiPosition);
            // Needed is raised from 0 to 1 unless the user is first. For example, today "0" makes
            // position "无" and needed "0" becomes "1"; position "3" with needed "0" shows 1.
            if (!mstrMyLebiPosition.equalsIgnoreCase("1") && mstrMyLebiNeeded.equalsIgnoreCase("0")) {mstrMyLebiNeeded = "1";}
            tvMyLebiNeeded.setText(mstrMyLebiNeeded);
            if(mList != null)
        	{
        		CommonListAdapter adapter = new CommonListAdapter(this
            			,  R.layout.toplebitask_item
            			, mList
            			, new String[] {"Nickname"}
            			, new int[] {R.id.Txt_NickName});
        		setListAdapter(adapter);	 	
        	}
    	}  
    	else if (mstrListType.equalsIgnoreCase("toptuiguang")){
            TextView tvMyLebiToday = (TextView) findViewById(R.id.text_MyLebiToday);
            TextView tvMyLebiPosition = (TextView) findViewById(R.id.text_MyLebiPosition);
            TextView tvMyLebiNeeded = (TextView) findViewById(R.id.text_MyLebiNeeded);
            tvMyLebiToday.setText(mstrMyTGThisWeek);
            // Same rules as toplebitask with a cap of 10. For example, position "12" shows ">10",
            // and zero this week shows "无".
            if(mstrMyTGThisWeek.equalsIgnoreCase("0")) mstrMyTGPosition="无";
            else if (!mstrMyTGPosition.equalsIgnoreCase("") && Integer.valueOf(mstrMyTGPosition) > 10 ) mstrMyTGPosition=">10";
            tvMyLebiPosition.setText(mstrMyTGPosition);
            if (!mstrMyTGPosition.equalsIgnoreCase("1") && mstrMyTGNeeded.equalsIgnoreCase("0")) {mstrMyTGNeeded  = "1";}
            tvMyLebiNeeded.setText(mstrMyTGNeeded);
            if(mList != null)
        	{
        		CommonListAdapter adapter = new CommonListAdapter(this
            			,  R.layout.toptuiguang_item
            			, mList
            			, new String[] {"Nickname"}
            			, new int[] {R.id.Txt_NickName});
        		setListAdapter(adapter);	 	
        	}
    	}   	
    }   
	/**
	 * Routes a click by type and position: position 0 is the header, mtotalItemCount - 1 the
	 * footer, and a data row maps to index position - 1. For the four ranking types, header and
	 * footer are ignored and a row opens that user's profile. Every other type refreshes on the
	 * header, loads more on the footer, and opens a profile or the detail screen for a row.
	 */
	@Override
	protected void onListItemClick(ListView l, View v, int position, long id) {
		super.onListItemClick(l, v, position, id);
		if(mstrListType.equalsIgnoreCase("jifenbang") || mstrListType.equalsIgnoreCase("topgrade") || mstrListType.equalsIgnoreCase("toprmb") || mstrListType.equalsIgnoreCase("topgold"))
		{
			// Example: 10 ranking rows plus header and footer give mtotalItemCount 12, so
			// positions 0 and 11 return, and position 5 reads mList index 4.
			if(position == 0 || mtotalItemCount == position + 1) 
			{
				return;
			}
			if (mList != null) {
	        	// "User" comes from the parsers' UserName or User tags. A row without it, or with
	        	// an empty value, has no profile to open.
	        	String strUserName=(String) mList.get(position-1).get("User");
	        	if((null == strUserName) || strUserName.equalsIgnoreCase(""))
	        	{
	        		return;
	        	}
		        Intent i = new Intent(this, PersonalInfo.class);
		        i.putExtra("UserName", strUserName);
		        startActivity(i);
			}
		}		
		else
		{
			// The refresh runs Do_GetData in mode 0, which replaces the stored rows. On success it
			// redraws and scrolls to the top; on failure it shows the pending Misc toast text.
			if (position == 0) {
				new AsyncTask<Void, Void, Void>() {
					private int iRet=0;
					protected void onPreExecute(){
						if (pBar1!=null) {
							tvRefresh.setText(R.string.str_item_refreshing);
							pBar1.setVisibility(View.VISIBLE);
							pBar1.setProgress(0);	
						}
						super.onPreExecute();
					}
					protected Void doInBackground(Void... voids) {
						iRet=Do_GetData(0);
					    return null;
					}
					protected void onPostExecute(Void voids) {
				        if (pBar1!=null) {
							tvRefresh.setText(R.string.str_item_refresh);
				            pBar1.setVisibility(View.GONE);
				        }
						if(iRet == 0)
						{
							fillData();
							mCommonListView.setSelection(0);
    		                Toast.makeText(getApplicationContext(),"刷新成功", Toast.LENGTH_SHORT).show();
						}						
						else
						{
			                Toast.makeText(getApplicationContext(),Misc.getToast(), Toast.LENGTH_SHORT).show();
						}
						super.onPostExecute(voids);
					}
				}.execute();
				return;
			}		
			if(mtotalItemCount == position + 1) //load more data
			{
				final int iCurposition=position; // item位置	
				// Mode 1 appends the next page after mstrLastInfoID. The list then scrolls to the
				// clicked footer position, which after the redraw is the first new row. For
				// example, with 20 rows the footer sits at 21, and after 10 more rows position 21
				// is the 21st row.
				new AsyncTask<Void, Void, Void>() {
					private int iRet=0;
			    	protected void onPreExecute(){
						tvGetmore.setText(R.string.str_item_refreshing);
						pBar2.setVisibility(View.VISIBLE);
						pBar2.setProgress(0);	
						super.onPreExecute();
					}
			    	protected Void doInBackground(Void... voids) {
						iRet=Do_GetData(1);
					    return null;
					}
					protected void onPostExecute(Void voids) {
						tvGetmore.setText(R.string.str_item_more);
			            pBar2.setVisibility(View.GONE);
						if(iRet == 0)
						{
							fillData();
							mCommonListView.setSelection(iCurposition);
                            Toast.makeText(getApplicationContext(),"刷新成功", Toast.LENGTH_SHORT).show();
						}				 			
						else
						{
                            Toast.makeText(getApplicationContext(),Misc.getToast(), Toast.LENGTH_SHORT).show();
						}
						super.onPostExecute(voids);
					}
				}.execute();
				return;
			}
			if(mstrListType.equalsIgnoreCase("jifenbang") || mstrListType.equalsIgnoreCase("topgrade") || mstrListType.equalsIgnoreCase("toprmb") || mstrListType.equalsIgnoreCase("topgold") 
					|| mstrListType.equalsIgnoreCase("weektopgold") || mstrListType.equalsIgnoreCase("checkin") || mstrListType.equalsIgnoreCase("toplebitask") || mstrListType.equalsIgnoreCase("toptuiguang") || mstrListType.equalsIgnoreCase("weektoptuijian"))
			{
				// weektopgold, weektoptuijian, checkin and the two task types open the profile
				// named by the row's "User" value in mList.
				if (mList != null) {
		        	String strUserName=(String) mList.get(position-1).get("User");
		        	if((null == strUserName) || strUserName.equalsIgnoreCase(""))
		        	{
		        		return;
		        	}
			        Intent i = new Intent(this, PersonalInfo.class);
			        i.putExtra("UserName", strUserName);
			        startActivity(i);
				}
			}  
			else if(mstrListType.equalsIgnoreCase("mytuijian")){
	            // Referral rows read the UserName column from the list's own cursor at the row
	            // index.
	            Cursor c = mListCursor;
	            c.moveToPosition(position - 1);
	            String strUser = c.getString(c.getColumnIndexOrThrow("UserName"));
		        Intent i = new Intent(this, PersonalInfo.class);
		        i.putExtra("UserName", strUser);
		        startActivity(i);
			}
			else if(mstrListType.equalsIgnoreCase("mytuijianwifi")){
	            // Wi-Fi referral rows open the profile of the row's WifiOwner column.
	            Cursor c = mListCursor;
	            c.moveToPosition(position - 1);
	            String strUser = c.getString(c.getColumnIndexOrThrow("WifiOwner"));
		        Intent i = new Intent(this, PersonalInfo.class);
		        i.putExtra("UserName", strUser);
		        startActivity(i);				
			}
			else // see item detail
			{
				// The detail screen is started only for newpost. It receives the zero-based row
				// index as a string and the local table name.
				Intent i = new Intent(this, ListItem.class);
				i.putExtra("CurPosition", String.valueOf(position - 1));
				if (mstrListType.equalsIgnoreCase("newpost")) 
				{					
					i.putExtra("TableName","newposttable");
					startActivity(i);
				}
			}		
		}	
	}
    
	/**
	 * Does the blocking network work for one load and is called only from background tasks. Builds
	 * a form with Action and LastInfoID, posts it to the type's endpoint and passes the reply to
	 * the matching parser with the same mode. Returns -1 as soon as any request yields null, and 0
	 * otherwise, including for a type with no branch, which sends nothing.
	 */
	private int Do_GetData(int iInsertMode) {
    	List<NameValuePair> Postparams = new ArrayList<NameValuePair>();
		if(iInsertMode==0) //refresh mode
		{
			Postparams.add(new BasicNameValuePair("Action", "Refresh"));
		}
		else	 //fetch more data
		{
			Postparams.add(new BasicNameValuePair("Action", "Getmore"));
		}
		// LastInfoID is sent for every type, including those whose parser ignores the mode and
		// replaces mList.
		Postparams.add(new BasicNameValuePair("LastInfoID", mstrLastInfoID));
    	String strXml;
    	if (mstrListType.equalsIgnoreCase("newpost"))
    	{
			strXml = MiscNet.getContentbyPost(Postparams,"getmynewpost.asp");
		    if(strXml == null)
		    {
				return -1;
		    }
	 		SaveXMLtoDatabase_Localpost(strXml,iInsertMode);
    	}
		else if (mstrListType.equalsIgnoreCase("jifenbang")) 
		{
			strXml = MiscNet.getContentbyPost(Postparams,"gettopcredits.asp");
	    	if(strXml == null)
	    	{
				return -1;
	    	}
	    	SaveXMLtoDatabase_TopCredits(strXml,iInsertMode);
		}
		else if (mstrListType.equalsIgnoreCase("topgrade")) 
		{
			strXml = MiscNet.getContentbyPost(Postparams,"gettopgrade.asp");
	    	if(strXml == null)
	    	{
				return -1;
	    	}
	    	SaveXMLtoDatabase_TopCredits(strXml,iInsertMode);
		}
		else if (mstrListType.equalsIgnoreCase("topgold")) 
		{
			strXml = MiscNet.getContentbyPost(Postparams,"gettoplebi.asp");
	    	if(strXml == null)
	    	{
				return -1;
	    	}
	    	SaveXMLtoDatabase_TopCredits(strXml,iInsertMode);
		}
		else if (mstrListType.equalsIgnoreCase("toprmb")) 
		{
			strXml = MiscNet.getContentbyPost(Postparams,"gettoprmb.asp");
	    	if(strXml == null)
	    	{
				return -1;
	    	}
	    	SaveXMLtoDatabase_TopCredits(strXml,iInsertMode);
		}
		else if (mstrListType.equalsIgnoreCase("mylebi")) 
		{
        	// Only the types that can show another user's records add TargetUserName; an empty
        	// name is sent as an empty value.
        	Postparams.add(new BasicNameValuePair("TargetUserName", mstrTargetUserName));
			strXml = MiscNet.getContentbyPost(Postparams,"getmylebi.asp");
	    	if(strXml == null)
	    	{
				return -1;
	    	}
	    	SaveXMLtoDatabase_UserLebi(strXml,iInsertMode);
		}
		else if (mstrListType.equalsIgnoreCase("myrmb")) 
		{
			strXml = MiscNet.getContentbyPost(Postparams,"getmyrmb.asp");
	    	if(strXml == null)
	    	{
				return -1;
	    	}
	    	SaveXMLtoDatabase_UserRMB(strXml,iInsertMode);
		}
		else if (mstrListType.equalsIgnoreCase("lelermb")) 
		{
			// The exchange lists use the call with an explicit timeout argument of 50000 and a
			// true flag instead of the default post.
			strXml = MiscNet.getContentbyPostWithTimeout(Postparams,"getexchange1.asp",50000,true);
	    	if(strXml == null)
	    	{
				return -1;
	    	}
	    	SaveXMLtoDatabase_LeleyuanRMB(strXml,iInsertMode);
		}		
		else if (mstrListType.equalsIgnoreCase("lelermb2")) 
		{
			strXml = MiscNet.getContentbyPostWithTimeout(Postparams,"getexchange2.asp",50000,true);
	    	if(strXml == null)
	    	{
				return -1;
	    	}
	    	SaveXMLtoDatabase_LeleyuanRMB(strXml,iInsertMode);
		}
		else if (mstrListType.equalsIgnoreCase("lelermb3")) 
		{
			strXml = MiscNet.getContentbyPostWithTimeout(Postparams,"getexchange3.asp",50000,true);
	    	if(strXml == null)
	    	{
				return -1;
	    	}
	    	SaveXMLtoDatabase_LeleyuanRMB(strXml,iInsertMode);
		}
		else if (mstrListType.equalsIgnoreCase("UserApplyExchange")) 
		{
        	Postparams.add(new BasicNameValuePair("TargetUserName", mstrTargetUserName));
			strXml = MiscNet.getContentbyPostWithTimeout(Postparams,"getleleyuanrmb3.asp",50000,true);
	    	if(strXml == null)
	    	{
				return -1;
	    	}
	    	SaveXMLtoDatabase_LeleyuanRMB(strXml,iInsertMode);
		}
		else if (mstrListType.equalsIgnoreCase("weektopgold")) 
		{
			strXml = MiscNet.getContentbyPost(Postparams,"getweektoplebi.asp");
	    	if(strXml == null)
	    	{
				return -1;
	    	}
	    	SaveXMLtoDatabase_WeekTop(strXml,iInsertMode);
		}
		else if (mstrListType.equalsIgnoreCase("weektoptuijian")) 
		{
			strXml = MiscNet.getContentbyPost(Postparams,"getweektoptuijian.asp");
	    	if(strXml == null)
	    	{
				return -1;
	    	}
	    	SaveXMLtoDatabase_WeekTop(strXml,iInsertMode);
		}
		else if (mstrListType.equalsIgnoreCase("mytuijian")) 
		{
        	Postparams.add(new BasicNameValuePair("TargetUserName", mstrTargetUserName));
			strXml = MiscNet.getContentbyPost(Postparams,"getmytuijian.asp");
	    	if(strXml == null)
	    	{
				return -1;
	    	}
	    	SaveXMLtoDatabase_UserTuijian(strXml,iInsertMode);
		}
		else if (mstrListType.equalsIgnoreCase("mytuijianwifi")) 
		{
        	Postparams.add(new BasicNameValuePair("TargetUserName", mstrTargetUserName));
			strXml = MiscNet.getContentbyPost(Postparams,"wifi/getmytuijianwifi.asp");
	    	if(strXml == null)
	    	{
				return -1;
	    	}
	    	SaveXMLtoDatabase_UserTuijianWifi(strXml,iInsertMode);
		}
		else if (mstrListType.equalsIgnoreCase("checkin")) 
		{
			// Two requests share one form. The status reply fills the header fields, then the
			// trace reply rebuilds mList. A null first reply returns before the trace is
			// requested.
			strXml = MiscNet.getContentbyPost(Postparams,"checkinstatus.asp");
	    	if(strXml == null)
	    	{
				return -1;
	    	}
	    	SaveXMLtoDatabase_checkinstatus(strXml,iInsertMode);
			strXml = MiscNet.getContentbyPost(Postparams,"checkintraceinfo.asp");
	    	if(strXml == null)
	    	{
				return -1;
	    	}
	    	SaveXMLtoDatabase_checkintraceinfo(strXml,iInsertMode);
		}	
		else if (mstrListType.equalsIgnoreCase("toplebitask")) 
		{
			// The user's own figures are fetched first. Their failure is only logged inside
			// GetMyLebiToday and does not stop the list request.
			GetMyLebiToday();
			strXml = MiscNet.getContentbyPost(Postparams,"gettoplebitoday.asp");
	    	if(strXml == null)
	    	{
				return -1;
	    	}
	    	SaveXMLtoDatabase_gettoplebitoday(strXml);
		}
		else if (mstrListType.equalsIgnoreCase("toptuiguang")) 
		{
			// Own figures first, then the ranking rows into mList. Again, only a null list reply
			// makes the load fail.
			GetMyTuiguangThisMonth();
			strXml = MiscNet.getContentbyPost(Postparams,"getTopTuiguangThisMonth.asp");
	    	if(strXml == null)
	    	{
				return -1;
	    	}
	    	SaveXMLtoDatabase_gettopTGThisWeek(strXml);
		}
		return 0;
    }
	
	/**
	 * Initial and post-check-in load. Shows a blocking spinner, runs a mode-0 refresh on a
	 * background thread and, on success, redraws and scrolls back to mCurPostion. A failure shows
	 * the pending Misc toast text instead.
	 */
	@SuppressWarnings("static-access")
	private void GetData() {
    	new AsyncTask<Void, Void, Void>() {
    		private int iRet=0;
    		protected void onPreExecute(){
    	        m_pDialog = new ProgressDialog(CommonList.this);
    	        m_pDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
    	        m_pDialog.setMessage("正在获取数据，请稍候……");
    	        m_pDialog.setIndeterminate(false);
    	        m_pDialog.show();  
    			super.onPreExecute();
    		}
    		protected Void doInBackground(Void... voids) {
    			iRet=Do_GetData(0);
    		    return null;
    		}
    		protected void onPostExecute(Void voids) {
    	        m_pDialog.cancel();
    			if(iRet == 0)
    			{
		            fillData();           
    		        mCommonListView.setSelection(mCurPostion);
                    Toast.makeText(getApplicationContext(),"刷新成功", Toast.LENGTH_SHORT).show();
    			}				 			
    			else
    			{
                    Toast.makeText(getApplicationContext(),Misc.getToast(), Toast.LENGTH_SHORT).show();
    			}
    			super.onPostExecute(voids);
    		}
    	}.execute();   	
    }
	
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent intent) {
        super.onActivityResult(requestCode, resultCode, intent);
        switch (requestCode)
        {
        case ACTIVITY_CREATE:
            fillData();
            break;
        case ACTIVITY_SHOWITEMDETAIL:
            break;
        }     
    }
    
    /**
     * Jumps to the header at position 0.
     */
    public void BacktoTop() {
    	mCommonListView.setSelection(0);
    }   
    
	/**
	 * Parses a favorites reply and inserts each row into the local favorites table in one
	 * transaction. Mode 0 clears the table first; any other mode appends. Known child tags become
	 * column keys (InfoID to SrcInfoID, TableName to SrcTableName). DatePosted loses its year and
	 * Timestamp its seconds through Misc. Returns 0 if at least one row closed, else -1.
	 */
	private int SaveXMLtoDatabase(String  strXMLFile,int iInsertMode) {
   	    XmlPullParserFactory factory = null;
   	    int iLastInfoID=-1;
   	    try {
   	        factory = XmlPullParserFactory.newInstance();
   	    }catch (XmlPullParserException e) {
   	    	Log.e("" + R.string.app_name,e.toString());
   	        e.printStackTrace();
   	    }
   	    factory.setNamespaceAware(true);
   	    XmlPullParser xpp = null;
   	    try {
   	        xpp = factory.newPullParser();
   	    }catch (XmlPullParserException e) {
   	    	Log.e("" + R.string.app_name,e.toString());
   	        e.printStackTrace();
   	    }
   	    try {
   	        xpp.setInput(new StringReader(strXMLFile));
   	    }catch (XmlPullParserException e) {
   	    	Log.e("" + R.string.app_name,e.toString());
   	        e.printStackTrace();
   	    }
   	   	// iIsValidKey marks whether text events belong to a recognised tag. It is set on a known
   	   	// start tag and cleared on every end tag, so whitespace between tags is never stored.
   	   	int eventType=0,iIsValidKey=0;
		try {
	   	    eventType = xpp.getEventType();
		} catch (XmlPullParserException e1) {
			e1.printStackTrace();
		}
   	    // Clearing inside the same transaction means a refresh's delete and its inserts are
   	    // committed together.
   	    DbAdapter.beginTransaction();
   	    if(iInsertMode==0)
   	    {
       	   	mDbHelper.DeleteLocalFavoriteTable();  	    		   	    	
   	    }
		ContentValues initialValues = new ContentValues();
		String key = null;
		while (eventType != XmlPullParser.END_DOCUMENT) {
	 		 if(eventType == XmlPullParser.START_DOCUMENT) {
	 		 } else if(eventType == XmlPullParser.START_TAG) {
	 		    String Tag = xpp.getName();
	 		    if (null != Tag) {
		 		    iIsValidKey=1;       	   	
		 		    if (Tag.equalsIgnoreCase("InfoID")) 
		 		    {
		 		    	key = "SrcInfoID";         	   	
		 		    }
		 		    else if (Tag.equalsIgnoreCase("Content"))
		 		    {
		 		    	key = "Content";
		 		    }
		 		    else if(Tag.equalsIgnoreCase("Author"))
		 		    {
			 		    key = "Author";  
		 		    }
		 		    else if(Tag.equalsIgnoreCase("Nickname"))
		 		    {
			 		    key = "NickName";  
		 		    }
		 		    else if(Tag.equalsIgnoreCase("DatePosted"))
		 		    {			 		
			 		    key = "DatePosted";   
		 		    }		
		 		    else if(Tag.equalsIgnoreCase("Timestamp"))
		 		    {			 		
			 		    key = "Timestamp"; 
		 		    }
		 		    else if(Tag.equalsIgnoreCase("UpCount"))
		 		    {			 		
			 		    key = "UpCount"; 
		 		    }
		 		    else if(Tag.equalsIgnoreCase("DownCount"))
		 		    {
			 		    key = "DownCount"; 
		 		    }
		 		    else if(Tag.equalsIgnoreCase("CommentCount"))
		 		    {			 		
			 		    key = "CommentCount"; 
		 		    }
		 		    else if(Tag.equalsIgnoreCase("TableName"))
		 		    {			 		
			 		    key = "SrcTableName"; 
		 		    }
		 		    else if(Tag.equalsIgnoreCase("PostPicsSize"))
		 		    {			 		
			 		    key = "PostPicsSize"; 
		 		    }   
		 		    else if(Tag.equalsIgnoreCase("PostPicID1"))
		 		    {			 		
			 		    key = "PostPicID1"; 
		 		    }
		 		    else if(Tag.equalsIgnoreCase("PostPicID2"))
		 		    {			 		
			 		    key = "PostPicID2"; 
		 		    }  
		 		    else if(Tag.equalsIgnoreCase("PostPicID3"))
		 		    {			 		
			 		    key = "PostPicID3"; 
		 		    }
		 		    else
		 		    {
		 		    	iIsValidKey=0;
		 		    }
		 		    // Each recognised start tag first stores an empty string for its key. An
		 		    // element with no text is then stored empty instead of keeping the text the
		 		    // shared ContentValues held from the previous row.
		 		    if(1 == iIsValidKey)
		 		    {
	   	                initialValues.put(key, "");
		 		    }
	     		}	
	 		 } else if(eventType == XmlPullParser.END_TAG) {
	 		    String Tag = xpp.getName();
	 		    if (null != Tag) {
	 		    	iIsValidKey=0;
	 		    	if (Tag.equalsIgnoreCase("row")) 
	 		    	{
	       	   			// A closing row tag inserts the values gathered since the previous row;
	       	   			// iLastInfoID becomes 0 to report that something was inserted.
	       	   			mDbHelper.InsertALocalFavorite(initialValues);
	       	   			iLastInfoID=0;
	 		    	}
	 		    }
	 		 } else if(eventType == XmlPullParser.TEXT) {
	 		    String value = xpp.getText();
	 		    if(null != value && 1 == iIsValidKey)
	 		    {
		 		    // key is always set when iIsValidKey is 1, because both are assigned at the
		 		    // same start tag.
		 		    if(key.equalsIgnoreCase("DatePosted"))
				    {
		 		    	value=Misc.EraseYear(value);
				    }
		 		    if(key.equalsIgnoreCase("Timestamp"))
				    {
		 		    	value=Misc.EraseSecond(value);
				    }
	 		    	initialValues.put(key, value);
	 		    }
	 		 }
			 // A parse or read error ends the loop as if the document had ended. Rows inserted so
			 // far stay, and the transaction is still marked successful.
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
		DbAdapter.setTransactionSuccessful();
		DbAdapter.endTransaction();
        return iLastInfoID;
    }
 
	/**
	 * Same parse-and-insert scheme for the newpost table, with extra columns for view and favorite
	 * counts and the deletion fields. Mode 0 empties the table through DbAdapter first. DatePosted
	 * and Timestamp are shortened exactly as in the favorites parser.
	 */
	private int SaveXMLtoDatabase_Localpost(String  strXMLFile,int iInsertMode) {
   	    XmlPullParserFactory factory = null;
   	    int iLastInfoID=-1;
   	    try {
   	        factory = XmlPullParserFactory.newInstance();
   	    }catch (XmlPullParserException e) {
   	    	Log.e("" + R.string.app_name,e.toString());
   	        e.printStackTrace();
   	    }
   	    factory.setNamespaceAware(true);
   	    XmlPullParser xpp = null;
   	    try {
   	        xpp = factory.newPullParser();
   	    }catch (XmlPullParserException e) {
   	    	Log.e("" + R.string.app_name,e.toString());
   	        e.printStackTrace();
   	    }
   	    try {
   	        xpp.setInput(new StringReader(strXMLFile));
   	    }catch (XmlPullParserException e) {
   	    	Log.e("" + R.string.app_name,e.toString());
   	        e.printStackTrace();
   	    }
   	   	int eventType=0,iIsValidKey=0;
		try {
	   	    eventType = xpp.getEventType();
		} catch (XmlPullParserException e1) {
			e1.printStackTrace();
		}
   	    DbAdapter.beginTransaction();
   	    if(iInsertMode==0)
   	    {
       	   	DbAdapter.DeleteLocalPostTable();  	    		   	    	
   	    }
		ContentValues initialValues = new ContentValues();
		String key = null;
		while (eventType != XmlPullParser.END_DOCUMENT) {
	 		 if(eventType == XmlPullParser.START_DOCUMENT) {
	 		 } else if(eventType == XmlPullParser.START_TAG) {
	 		    String Tag = xpp.getName();
	 		    if (null != Tag) {
		 		    iIsValidKey=1;       	   	
		 		    if (Tag.equalsIgnoreCase("InfoID")) 
		 		    {
		 		    	key = "SrcInfoID";         	   	
		 		    }
		 		    else if (Tag.equalsIgnoreCase("Content"))
		 		    {
		 		    	key = "Content";
		 		    }
		 		    else if(Tag.equalsIgnoreCase("Author"))
		 		    {
			 		    key = "Author";  
		 		    }
		 		    else if(Tag.equalsIgnoreCase("Nickname"))
		 		    {
			 		    key = "NickName";  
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
		 		    else if(Tag.equalsIgnoreCase("PostIsDeleted"))
		 		    {			 		
			 		    key = "PostIsDeleted"; 
		 		    }   
		 		    else if(Tag.equalsIgnoreCase("PostDelReason"))
		 		    {			 		
			 		    key = "PostDelReason"; 
		 		    }
		 		    else if(Tag.equalsIgnoreCase("PostDeleter"))
		 		    {			 		
			 		    key = "PostDeleter"; 
		 		    }  
		 		    else if(Tag.equalsIgnoreCase("PostDelDate"))
		 		    {			 		
			 		    key = "PostDelDate"; 
		 		    }
		 		    else if(Tag.equalsIgnoreCase("PostDelTime"))
		 		    {			 		
			 		    key = "PostDelTime"; 
		 		    }   
		 		    else if(Tag.equalsIgnoreCase("PostPicsSize"))
		 		    {			 		
			 		    key = "PostPicsSize"; 
		 		    }   
		 		    else if(Tag.equalsIgnoreCase("PostPicID1"))
		 		    {			 		
			 		    key = "PostPicID1"; 
		 		    }
		 		    else if(Tag.equalsIgnoreCase("PostPicID2"))
		 		    {			 		
			 		    key = "PostPicID2"; 
		 		    }  
		 		    else if(Tag.equalsIgnoreCase("PostPicID3"))
		 		    {			 		
			 		    key = "PostPicID3"; 
		 		    }
		 		    else if(Tag.equalsIgnoreCase("TableName"))
		 		    {			 		
			 		    key = "SrcTableName"; 
		 		    }
		 		    else
		 		    {
		 		    	iIsValidKey=0;
		 		    }
		 		    if(1 == iIsValidKey)
		 		    {
	   	                initialValues.put(key, "");
		 		    }
	     		}	
	 		 } else if(eventType == XmlPullParser.END_TAG) {
	 		    String Tag = xpp.getName();
	 		    if (null != Tag) {
	 		    	iIsValidKey=0;
	 		    	if (Tag.equalsIgnoreCase("row")) 
	 		    	{
	       	   			DbAdapter.InsertALocalPost(initialValues);
	       	   			iLastInfoID=0;
	 		    	}
	 		    }
	 		 } else if(eventType == XmlPullParser.TEXT) {
	 		    String value = xpp.getText();
	 		    if(null != value && 1 == iIsValidKey)
	 		    {
		 		    if(key.equalsIgnoreCase("DatePosted"))
				    {
		 		    	value=Misc.EraseYear(value);
				    }
		 		    if(key.equalsIgnoreCase("Timestamp"))
				    {
		 		    	value=Misc.EraseSecond(value);
				    }
	 		    	initialValues.put(key, value);
	 		    }
	 		 }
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
		DbAdapter.setTransactionSuccessful();
		DbAdapter.endTransaction();
        return iLastInfoID;
    }
	
    /**
     * Blocking request for the user's own daily figures, run from Do_GetData on the worker thread.
     * On a null reply, an empty array or a parse error, the three fields keep their previous
     * values.
     */
    private void GetMyLebiToday() {    	
    	List<NameValuePair> Postparams = new ArrayList<NameValuePair>();
		String strXml = MiscNet.getContentbyPost(Postparams,"getmylebitoday.asp");
    	if(strXml != null)
    	{
    		try {
    			JSONObject jsonObject = null;
        		JSONArray ja = new JSONArray(strXml);
        		if(ja.length()>0)
        		{
                	jsonObject = ja.getJSONObject(0);
                	// The three values are assigned one at a time, so a missing later key leaves
                	// the earlier ones already updated.
                	mstrMyLebiToday = jsonObject.getString("MyLebiToday");
                	mstrMyLebiPosition = jsonObject.getString("MyLebiPosition");
                	mstrMyLebiNeeded = jsonObject.getString("MyLebiNeeded");
        		}
    		}
    		catch(JSONException e){
    			Log.e(R.string.app_name + "maintab",e.toString());
    		}
    	}
    }
    
    /**
     * Blocking request for the toptuiguang header figures, read from the first element of a JSON
     * array. Failures are only logged and keep the previous values.
     */
    private void GetMyTuiguangThisMonth() {    	
    	List<NameValuePair> Postparams = new ArrayList<NameValuePair>();
		String strXml = MiscNet.getContentbyPost(Postparams,"getmytuiguangthismonth.asp");
    	if(strXml != null)
    	{
    		try {
    			JSONObject jsonObject = null;
        		JSONArray ja = new JSONArray(strXml);
        		if(ja.length()>0)
        		{
                	jsonObject = ja.getJSONObject(0);
                	mstrMyTGThisWeek = jsonObject.getString("MyTGThisWeek");
                	mstrMyTGPosition = jsonObject.getString("MyTGPosition");
                	mstrMyTGNeeded = jsonObject.getString("MyTGNeeded");
        		}
    		}
    		catch(JSONException e){
    			Log.e(R.string.app_name + "maintab",e.toString());
    		}
    	}
    }
    
	/**
	 * Rebuilds mList for the toplebitask list. Each row becomes a map with InfoId, "User" (from
	 * the UserName tag) and Nickname, and nothing is written to the database. Returns 0 when at
	 * least one row was read. An empty reply still replaces mList with an empty list, so the list
	 * is cleared.
	 */
	private int SaveXMLtoDatabase_gettoplebitoday(String strXMLFile) {
		int iLastInfoID=-1;
		mList = new ArrayList<Map<String, Object>>();
	    Map<String, Object> map = new HashMap<String, Object>();
   	    XmlPullParserFactory factory = null;
   	    try {
   	        factory = XmlPullParserFactory.newInstance();
   	    }catch (XmlPullParserException e) {
   	    	Log.e("" + R.string.app_name,e.toString());
   	        e.printStackTrace();
   	    }
   	    factory.setNamespaceAware(true);
   	    XmlPullParser xpp = null;
   	    try {
   	        xpp = factory.newPullParser();
   	    }catch (XmlPullParserException e) {
   	    	Log.e("" + R.string.app_name,e.toString());
   	        e.printStackTrace();
   	    }
   	    try {
   	        xpp.setInput(new StringReader(strXMLFile));
   	    }catch (XmlPullParserException e) {
   	    	Log.e("" + R.string.app_name,e.toString());
   	        e.printStackTrace();
   	    }
   	   	int eventType=0,iIsValidKey=0;
		try {
	   	    eventType = xpp.getEventType();
		} catch (XmlPullParserException e1) {
			e1.printStackTrace();
		}
		ContentValues initialValues = new ContentValues();
		String key = null;
		while (eventType != XmlPullParser.END_DOCUMENT) {
	 		 if(eventType == XmlPullParser.START_DOCUMENT) {
	 		 } else if(eventType == XmlPullParser.START_TAG) {
	 		    String Tag = xpp.getName();
	 		    if (null != Tag) {
		 		    iIsValidKey=1;       	   	
		 		    if (Tag.equalsIgnoreCase("InfoId")) 
		 		    {
		 		    	key = "InfoId";         	   	
		 		    }
		 		    else if (Tag.equalsIgnoreCase("UserName"))
		 		    {
		 		    	key = "User";
		 		    }
		 		    else if(Tag.equalsIgnoreCase("Nickname"))
		 		    {
			 		    key = "Nickname";  
		 		    }
		 		    else
		 		    {
		 		    	iIsValidKey=0;
		 		    }
		 		    if(1 == iIsValidKey)
		 		    {
	   	                initialValues.put(key, "");
		 		    }
	     		}	
	 		 } else if(eventType == XmlPullParser.END_TAG) {
	 		    String Tag = xpp.getName();
	 		    if (null != Tag) {
	 		    	iIsValidKey=0;
	 		    	if (Tag.equalsIgnoreCase("row")) 
	 		    	{
	 		    		// The finished map is added and a new one started, so rows never share a
	 		    		// map. A field missing from a row is simply absent from its map.
	 		    		mList.add(map);
	 		    		map = new HashMap<String, Object>();
	       	   			iLastInfoID=0;
	 		    	}
	 		    }
	 		 } else if(eventType == XmlPullParser.TEXT) {
	 		    String value = xpp.getText();
	 		    if(null != value && 1 == iIsValidKey)
	 		    {
	 		    	map.put(key, value);
	 		    }
	 		 }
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
        return iLastInfoID;
    }
	
	/**
	 * Same mapping as the toplebitask parser, applied to the toptuiguang reply. It replaces mList
	 * with InfoId, User and Nickname maps.
	 */
	private int SaveXMLtoDatabase_gettopTGThisWeek(String strXMLFile) {
		int iLastInfoID=-1;
		mList = new ArrayList<Map<String, Object>>();
	    Map<String, Object> map = new HashMap<String, Object>();
   	    XmlPullParserFactory factory = null;
   	    try {
   	        factory = XmlPullParserFactory.newInstance();
   	    }catch (XmlPullParserException e) {
   	    	Log.e("" + R.string.app_name,e.toString());
   	        e.printStackTrace();
   	    }
   	    factory.setNamespaceAware(true);
   	    XmlPullParser xpp = null;
   	    try {
   	        xpp = factory.newPullParser();
   	    }catch (XmlPullParserException e) {
   	    	Log.e("" + R.string.app_name,e.toString());
   	        e.printStackTrace();
   	    }
   	    try {
   	        xpp.setInput(new StringReader(strXMLFile));
   	    }catch (XmlPullParserException e) {
   	    	Log.e("" + R.string.app_name,e.toString());
   	        e.printStackTrace();
   	    }
   	   	int eventType=0,iIsValidKey=0;
		try {
	   	    eventType = xpp.getEventType();
		} catch (XmlPullParserException e1) {
			e1.printStackTrace();
		}
		ContentValues initialValues = new ContentValues();
		String key = null;
		while (eventType != XmlPullParser.END_DOCUMENT) {
	 		 if(eventType == XmlPullParser.START_DOCUMENT) {
	 		 } else if(eventType == XmlPullParser.START_TAG) {
	 		    String Tag = xpp.getName();
	 		    if (null != Tag) {
		 		    iIsValidKey=1;       	   	
		 		    if (Tag.equalsIgnoreCase("InfoId")) 
		 		    {
		 		    	key = "InfoId";         	   	
		 		    }
		 		    else if (Tag.equalsIgnoreCase("UserName"))
		 		    {
		 		    	key = "User";
		 		    }
		 		    else if(Tag.equalsIgnoreCase("Nickname"))
		 		    {
			 		    key = "Nickname";  
		 		    }
		 		    else
		 		    {
		 		    	iIsValidKey=0;
		 		    }
		 		    if(1 == iIsValidKey)
		 		    {
	   	                initialValues.put(key, "");
		 		    }
	     		}	
	 		 } else if(eventType == XmlPullParser.END_TAG) {
	 		    String Tag = xpp.getName();
	 		    if (null != Tag) {
	 		    	iIsValidKey=0;
	 		    	if (Tag.equalsIgnoreCase("row")) 
	 		    	{
	 		    		mList.add(map);
	 		    		map = new HashMap<String, Object>();
	       	   			iLastInfoID=0;
	 		    	}
	 		    }
	 		 } else if(eventType == XmlPullParser.TEXT) {
	 		    String value = xpp.getText();
	 		    if(null != value && 1 == iIsValidKey)
	 		    {
	 		    	map.put(key, value);
	 		    }
	 		 }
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
        return iLastInfoID;
    }
	
	/**
	 * Rebuilds mList for the check-in trace. Each row keeps InfoId, User, Nickname and DatePosted;
	 * Lebis is shown as a plus sign, the number and the coin word; Timestamp becomes an age
	 * relative to the device clock. The mode is ignored and the list is always replaced.
	 */
	private int SaveXMLtoDatabase_checkintraceinfo(String  strXMLFile,int iInsertMode) {
		int iLastInfoID=-1;
		mList = new ArrayList<Map<String, Object>>();
	    Map<String, Object> map = new HashMap<String, Object>();
   	    XmlPullParserFactory factory = null;
   	    try {
   	        factory = XmlPullParserFactory.newInstance();
   	    }catch (XmlPullParserException e) {
   	    	Log.e("" + R.string.app_name,e.toString());
   	        e.printStackTrace();
   	    }
   	    factory.setNamespaceAware(true);
   	    XmlPullParser xpp = null;
   	    try {
   	        xpp = factory.newPullParser();
   	    }catch (XmlPullParserException e) {
   	    	Log.e("" + R.string.app_name,e.toString());
   	        e.printStackTrace();
   	    }
   	    try {
   	        xpp.setInput(new StringReader(strXMLFile));
   	    }catch (XmlPullParserException e) {
   	    	Log.e("" + R.string.app_name,e.toString());
   	        e.printStackTrace();
   	    }
   	   	int eventType=0,iIsValidKey=0;
		try {
	   	    eventType = xpp.getEventType();
		} catch (XmlPullParserException e1) {
			e1.printStackTrace();
		}
		ContentValues initialValues = new ContentValues();
		String key = null;
		while (eventType != XmlPullParser.END_DOCUMENT) {
	 		 if(eventType == XmlPullParser.START_DOCUMENT) {
	 		 } else if(eventType == XmlPullParser.START_TAG) {
	 		    String Tag = xpp.getName();
	 		    if (null != Tag) {
		 		    iIsValidKey=1;       	   	
		 		    if (Tag.equalsIgnoreCase("InfoId")) 
		 		    {
		 		    	key = "InfoId";         	   	
		 		    }
		 		    else if (Tag.equalsIgnoreCase("UserName"))
		 		    {
		 		    	key = "User";
		 		    }
		 		    else if(Tag.equalsIgnoreCase("Nickname"))
		 		    {
			 		    key = "Nickname";  
		 		    }
		 		    else if(Tag.equalsIgnoreCase("Lebis"))
		 		    {
			 		    key = "Lebis";  
		 		    }
		 		    else if(Tag.equalsIgnoreCase("DatePosted"))
		 		    {			 		
			 		    key = "DatePosted";   
		 		    }		
		 		    else if(Tag.equalsIgnoreCase("Timestamp"))
		 		    {			 		
			 		    key = "Timestamp";	 
		 		    }
		 		    else
		 		    {
		 		    	iIsValidKey=0;
		 		    }
		 		    if(1 == iIsValidKey)
		 		    {
	   	                initialValues.put(key, "");
		 		    }
	     		}	
	 		 } else if(eventType == XmlPullParser.END_TAG) {
	 		    String Tag = xpp.getName();
	 		    if (null != Tag) {
	 		    	iIsValidKey=0;
	 		    	if (Tag.equalsIgnoreCase("row")) 
	 		    	{
	 		    		mList.add(map);
	 		    		map = new HashMap<String, Object>();
	       	   			iLastInfoID=0;
	 		    	}
	 		    }
	 		 } else if(eventType == XmlPullParser.TEXT) {
	 		    String value = xpp.getText();
	 		    if(null != value && 1 == iIsValidKey)
	 		    {
	 		    	// Example: Lebis "5" becomes "+5乐币".
	 		    	if(key.equalsIgnoreCase("Lebis"))
	 		    	{
	 		    		value="+"+value+"乐币";
	 		    	}
	 		    	// show the check-in time relative to the current time
	 		    	if(key.equalsIgnoreCase("Timestamp"))
	 		    	{ 		    		
	 		    		// The device's current local time is split into hour, minute and second as
	 		    		// integers.
	 		    		SimpleDateFormat sdfHour = new SimpleDateFormat("HH");
	 		    	    String strHour = sdfHour.format(new Date());
	 		    	    SimpleDateFormat sdfDate = new SimpleDateFormat("mm");
	 		    	    String strMinute = sdfDate.format(new Date());
	 		    	    SimpleDateFormat sdfSecond = new SimpleDateFormat("ss");
	 		    	    String strsdfSecond = sdfSecond.format(new Date());
	 		    	    int iCurHour=Integer.valueOf(strHour);
	 		    	    int iCurMinute=Integer.valueOf(strMinute);
	 		    	    int iCurSecond=Integer.valueOf(strsdfSecond);
	 		    	    
	 		    	    // The stored time must have three colon-separated parts. Only the time of
	 		    	    // day is compared; no date takes part.
	 		    	    String [] aLastTime=value.split(":");
	 		    	    int iLastHour=Integer.valueOf(aLastTime[0]);
	 		    	    int iLastMinute=Integer.valueOf(aLastTime[1]);
	 		    	    int iLastSecond=Integer.valueOf(aLastTime[2]);
	 		    	    int iLast=0;
	 		    	    // A current hour below the stored hour is counted across midnight. For
	 		    	    // example, now 01:10 against 23:30 gives 1 + 24 - 23 = 2, shown as "2小时前".
	 		    	    if(iCurHour < iLastHour)
	 		    	    {
	 		    	    	iLast=iCurHour+24-iLastHour;
	 		    	    	if(iLast >= 2)
	 		    	    	{
	 		    	    		value = String.valueOf(iLast)+"小时前";
	 		    	    	}
	 		    	    	else
	 		    	    	{
	 		    	    		// Under two hours the minutes decide. For example, now 00:10
	 		    	    		// against 23:30 gives iLast 1, and since 10 < 30 the result is 10
	 		    	    		// + 60 - 30 = 40 minutes.
	 		    	    		if(iCurMinute >= iLastMinute)
	 		    	    		{
	 		    	    			value = "1小时前";
	 		    	    		}
	 		    	    		else
	 		    	    		{
	 		    	    			value = String.valueOf(iCurMinute+60-iLastMinute)+"分钟前";
	 		    	    		}	
	 		    	    	}
	 		    	    }
	 		    	    else if(iCurHour == iLastHour)
	 		    	    {
	 		    	    	// Same hour and minute: the seconds difference is shown, and a
	 		    	    	// negative difference is shown as 1 second.
	 		    	    	if(iCurMinute == iLastMinute)
	 		    	    	{
	 		    	    		iLast=iCurSecond - iLastSecond;
	 		    	    		if(iLast<0)
	 		    	    		{
	 		    	    			iLast=1;
	 		    	    		}
	 		    	    		value = String.valueOf(iLast)+"秒前";
	 		    	    	}
	 		    	    	else if(iCurMinute > iLastMinute)
	 		    	    	{
	 		    	    		// Same hour, later minute: for example, 14:25 against 14:10 gives
	 		    	    		// 15 minutes.
	 		    	    		value = String.valueOf(iCurMinute - iLastMinute)+"分钟前";
	 		    	    	}
	 		    	    	else
	 		    	    	{
	 		    	    		// Same hour with a lower current minute adds 60; for example,
	 		    	    		// 14:05 against 14:50 gives 15 minutes.
	 		    	    		value = String.valueOf(iCurMinute +60 - iLastMinute)+"分钟前";
	 		    	    	}
	 		    	    }
	 		    	    else
	 		    	    {
	 		    	    	// Later hour: now 15:20 against 12:40 gives 3 hours. Now 13:20 against
	 		    	    	// 12:40 gives iLast 1, and since 20 < 40 the result is 40 minutes. Now
	 		    	    	// 13:50 against 12:40 gives "1小时前".
	 		    	    	iLast=(iCurHour)-iLastHour;
	 		    	    	if(iLast >= 2)
	 		    	    	{
	 		    	    		value = String.valueOf(iLast)+"小时前";
	 		    	    	}
	 		    	    	else
	 		    	    	{
	 		    	    		if(iCurMinute >= iLastMinute)
	 		    	    		{
	 		    	    			value = "1小时前";
	 		    	    		}
	 		    	    		else
	 		    	    		{
	 		    	    			value = String.valueOf(iCurMinute+60-iLastMinute)+"分钟前";
	 		    	    		}	
	 		    	    	}
	 		    	    }
	 		    	}
	 		    	map.put(key, value);
	 		    }
	 		 }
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
        return iLastInfoID;
	}
	
	/**
	 * Rebuilds mList for the four ranking types. Each row maps whichever of User, Nickname, Grade,
	 * Gold, Credit, RMB and PlaceState it carries, and fillData picks which value key each type
	 * shows. The mode is ignored.
	 */
	private int SaveXMLtoDatabase_TopCredits(String  strXMLFile,int iInsertMode) {
		int iLastInfoID=-1;
		mList = new ArrayList<Map<String, Object>>();
	    Map<String, Object> map = new HashMap<String, Object>();
   	    XmlPullParserFactory factory = null;
   	    try {
   	        factory = XmlPullParserFactory.newInstance();
   	    }catch (XmlPullParserException e) {
   	    	Log.e("" + R.string.app_name,e.toString());
   	        e.printStackTrace();
   	    }
   	    factory.setNamespaceAware(true);
   	    XmlPullParser xpp = null;
   	    try {
   	        xpp = factory.newPullParser();
   	    }catch (XmlPullParserException e) {
   	    	Log.e("" + R.string.app_name,e.toString());
   	        e.printStackTrace();
   	    }
   	    try {
   	        xpp.setInput(new StringReader(strXMLFile));
   	    }catch (XmlPullParserException e) {
   	    	Log.e("" + R.string.app_name,e.toString());
   	        e.printStackTrace();
   	    }
   	   	int eventType=0,iIsValidKey=0;
		try {
	   	    eventType = xpp.getEventType();
		} catch (XmlPullParserException e1) {
			e1.printStackTrace();
		}
		ContentValues initialValues = new ContentValues();
		String key = null;
		while (eventType != XmlPullParser.END_DOCUMENT) {
	 		 if(eventType == XmlPullParser.START_DOCUMENT) {
	 		 } else if(eventType == XmlPullParser.START_TAG) {
	 		    String Tag = xpp.getName();
	 		    if (null != Tag) {
		 		    iIsValidKey=1;       	   	
		 		    if (Tag.equalsIgnoreCase("User")) 
		 		    {
		 		    	key = "User";         	   	
		 		    }
		 		    else if (Tag.equalsIgnoreCase("Nickname"))
		 		    {
		 		    	key = "Nickname";
		 		    }
		 		    else if(Tag.equalsIgnoreCase("Grade"))
		 		    {
			 		    key = "Grade";  
		 		    }
		 		    else if(Tag.equalsIgnoreCase("Gold"))
		 		    {
			 		    key = "Gold";  
		 		    }
		 		    else if(Tag.equalsIgnoreCase("Credit"))
		 		    {
			 		    key = "Credit";  
		 		    }
		 		    else if(Tag.equalsIgnoreCase("RMB"))
		 		    {
			 		    key = "RMB";  
		 		    }
		 		    else if(Tag.equalsIgnoreCase("PlaceState"))
		 		    {
			 		    key = "PlaceState";  
		 		    }
		 		    else
		 		    {
		 		    	iIsValidKey=0;
		 		    }
		 		    if(1 == iIsValidKey)
		 		    {
	   	                initialValues.put(key, "");
		 		    }
	     		}	
	 		 } else if(eventType == XmlPullParser.END_TAG) {
	 		    String Tag = xpp.getName();
	 		    if (null != Tag) {
	 		    	iIsValidKey=0;
	 		    	if (Tag.equalsIgnoreCase("row")) 
	 		    	{
	 		    		mList.add(map);
	 		    		map = new HashMap<String, Object>();
	       	   			iLastInfoID=0;
	 		    	}
	 		    }
	 		 } else if(eventType == XmlPullParser.TEXT) {
	 		    String value = xpp.getText();
	 		    if(null != value && 1 == iIsValidKey)
	 		    {
	 		    	map.put(key, value);
	 		    }
	 		 }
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
        return iLastInfoID;
	}
	
	/**
	 * Rebuilds mList for the two weekly lists with User, Nickname, Lebis and Inviters; each type
	 * shows one of the last two. The mode is ignored.
	 */
	private int SaveXMLtoDatabase_WeekTop(String  strXMLFile,int iInsertMode) {
		int iLastInfoID=-1;
		mList = new ArrayList<Map<String, Object>>();
	    Map<String, Object> map = new HashMap<String, Object>();
   	    XmlPullParserFactory factory = null;
   	    try {
   	        factory = XmlPullParserFactory.newInstance();
   	    }catch (XmlPullParserException e) {
   	    	Log.e("" + R.string.app_name,e.toString());
   	        e.printStackTrace();
   	    }
   	    factory.setNamespaceAware(true);
   	    XmlPullParser xpp = null;
   	    try {
   	        xpp = factory.newPullParser();
   	    }catch (XmlPullParserException e) {
   	    	Log.e("" + R.string.app_name,e.toString());
   	        e.printStackTrace();
   	    }
   	    try {
   	        xpp.setInput(new StringReader(strXMLFile));
   	    }catch (XmlPullParserException e) {
   	    	Log.e("" + R.string.app_name,e.toString());
   	        e.printStackTrace();
   	    }
   	   	int eventType=0,iIsValidKey=0;
		try {
	   	    eventType = xpp.getEventType();
		} catch (XmlPullParserException e1) {
			e1.printStackTrace();
		}
		ContentValues initialValues = new ContentValues();
		String key = null;
		while (eventType != XmlPullParser.END_DOCUMENT) {
	 		 if(eventType == XmlPullParser.START_DOCUMENT) {
	 		 } else if(eventType == XmlPullParser.START_TAG) {
	 		    String Tag = xpp.getName();
	 		    if (null != Tag) {
		 		    iIsValidKey=1;       	   	
		 		    if (Tag.equalsIgnoreCase("User")) 
		 		    {
		 		    	key = "User";         	   	
		 		    }
		 		    else if (Tag.equalsIgnoreCase("Nickname"))
		 		    {
		 		    	key = "Nickname";
		 		    }
		 		    else if(Tag.equalsIgnoreCase("Lebis"))
		 		    {
			 		    key = "Lebis";  
		 		    }
		 		    else if(Tag.equalsIgnoreCase("Inviters"))
		 		    {
			 		    key = "Inviters";  
		 		    }
		 		    else
		 		    {
		 		    	iIsValidKey=0;
		 		    }
		 		    if(1 == iIsValidKey)
		 		    {
	   	                initialValues.put(key, "");
		 		    }
	     		}	
	 		 } else if(eventType == XmlPullParser.END_TAG) {
	 		    String Tag = xpp.getName();
	 		    if (null != Tag) {
	 		    	iIsValidKey=0;
	 		    	if (Tag.equalsIgnoreCase("row")) 
	 		    	{
	 		    		mList.add(map);
	 		    		map = new HashMap<String, Object>();
	       	   			iLastInfoID=0;
	 		    	}
	 		    }
	 		 } else if(eventType == XmlPullParser.TEXT) {
	 		    String value = xpp.getText();
	 		    if(null != value && 1 == iIsValidKey)
	 		    {
	 		    	map.put(key, value);
	 		    }
	 		 }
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
        return iLastInfoID;
	}
	
	/**
	 * Stores coin-record rows in the user coin table in one transaction; mode 0 clears the table
	 * first. Only DatePosted is shortened here, and Timestamp keeps its seconds.
	 */
	private int SaveXMLtoDatabase_UserLebi(String  strXMLFile,int iInsertMode) {
   	    XmlPullParserFactory factory = null;
   	    int iLastInfoID=-1;
   	    try {
   	        factory = XmlPullParserFactory.newInstance();
   	    }catch (XmlPullParserException e) {
   	    	Log.e("" + R.string.app_name,e.toString());
   	        e.printStackTrace();
   	    }
   	    factory.setNamespaceAware(true);
   	    XmlPullParser xpp = null;
   	    try {
   	        xpp = factory.newPullParser();
   	    }catch (XmlPullParserException e) {
   	    	Log.e("" + R.string.app_name,e.toString());
   	        e.printStackTrace();
   	    }
   	    try {
   	        xpp.setInput(new StringReader(strXMLFile));
   	    }catch (XmlPullParserException e) {
   	    	Log.e("" + R.string.app_name,e.toString());
   	        e.printStackTrace();
   	    }
   	   	int eventType=0,iIsValidKey=0;
		try {
	   	    eventType = xpp.getEventType();
		} catch (XmlPullParserException e1) {
			e1.printStackTrace();
		}
   	    DbAdapter.beginTransaction();
   	    if(iInsertMode==0)
   	    {
       	   	DbAdapter.DeleteUserLebiTable();  	    		   	    	
   	    }
		ContentValues initialValues = new ContentValues();
		String key = null;
		while (eventType != XmlPullParser.END_DOCUMENT) {
	 		 if(eventType == XmlPullParser.START_DOCUMENT) {
	 		 } else if(eventType == XmlPullParser.START_TAG) {
	 		    String Tag = xpp.getName();
	 		    if (null != Tag) {
		 		    iIsValidKey=1;       	   	
		 		    if (Tag.equalsIgnoreCase("InfoID")) 
		 		    {
		 		    	key = "InfoID";         	   	
		 		    }
		 		    else if(Tag.equalsIgnoreCase("DatePosted"))
		 		    {			 		
			 		    key = "DatePosted";   
		 		    }		
		 		    else if(Tag.equalsIgnoreCase("Timestamp"))
		 		    {			 		
			 		    key = "Timestamp"; 
		 		    }
		 		    else if(Tag.equalsIgnoreCase("Borrow"))
		 		    {			 		
			 		    key = "Borrow"; 
		 		    }
		 		    else if(Tag.equalsIgnoreCase("Lend"))
		 		    {			 		
			 		    key = "Lend"; 
		 		    }   
		 		    else if(Tag.equalsIgnoreCase("Memo"))
		 		    {			 		
			 		    key = "Memo"; 
		 		    }
		 		    else if(Tag.equalsIgnoreCase("TaskInfoID"))
		 		    {			 		
			 		    key = "TaskInfoID"; 
		 		    }
		 		    else if(Tag.equalsIgnoreCase("LotteryInfoID"))
		 		    {			 		
			 		    key = "LotteryInfoID"; 
		 		    }
		 		    else if(Tag.equalsIgnoreCase("AttenderID"))
		 		    {			 		
			 		    key = "AttenderID"; 
		 		    }
		 		    else
		 		    {
		 		    	iIsValidKey=0;
		 		    }
		 		    if(1 == iIsValidKey)
		 		    {
	   	                initialValues.put(key, "");
		 		    }
	     		}	
	 		 } else if(eventType == XmlPullParser.END_TAG) {
	 		    String Tag = xpp.getName();
	 		    if (null != Tag) {
	 		    	iIsValidKey=0;
	 		    	if (Tag.equalsIgnoreCase("row")) 
	 		    	{
	       	   			DbAdapter.InsertANewUserLebi(initialValues);
	       	   			iLastInfoID=0;
	 		    	}
	 		    }
	 		 } else if(eventType == XmlPullParser.TEXT) {
	 		    String value = xpp.getText();
	 		    if(null != value && 1 == iIsValidKey)
	 		    {
		 		    if(key.equalsIgnoreCase("DatePosted"))
				    {
		 		    	value=Misc.EraseYear(value);
				    }
	 		    	initialValues.put(key, value);
	 		    }
	 		 }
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
		DbAdapter.setTransactionSuccessful();
		DbAdapter.endTransaction();
        return iLastInfoID;
    }
	
	/**
	 * Stores exchange records for myrmb, including payment tool and account, in one transaction;
	 * mode 0 clears the table first. DatePosted loses its year and Timestamp its seconds.
	 */
	private int SaveXMLtoDatabase_UserRMB(String  strXMLFile,int iInsertMode) {
		XmlPullParserFactory factory = null;
		int iLastInfoID=-1;
		try {
			factory = XmlPullParserFactory.newInstance();
		}catch (XmlPullParserException e) {
			Log.e("" + R.string.app_name,e.toString());
			e.printStackTrace();
		}
		factory.setNamespaceAware(true);
		XmlPullParser xpp = null;
		try {
			xpp = factory.newPullParser();
		}catch (XmlPullParserException e) {
			Log.e("" + R.string.app_name,e.toString());
			e.printStackTrace();
		}
		try {
			xpp.setInput(new StringReader(strXMLFile));
		}catch (XmlPullParserException e) {
			Log.e("" + R.string.app_name,e.toString());
			e.printStackTrace();
		}
		int eventType=0,iIsValidKey=0;
		try {
			eventType = xpp.getEventType();
		} catch (XmlPullParserException e1) {
			e1.printStackTrace();
		}
		DbAdapter.beginTransaction();
		if(iInsertMode==0)
		{
			DbAdapter.DeleteUserRMBTable();  	    		   	    	
		}
		ContentValues initialValues = new ContentValues();
		String key = null;
		while (eventType != XmlPullParser.END_DOCUMENT) {
			if(eventType == XmlPullParser.START_DOCUMENT) {
			} else if(eventType == XmlPullParser.START_TAG) {
				String Tag = xpp.getName();
				if (null != Tag) {
					iIsValidKey=1;
					if (Tag.equalsIgnoreCase("InfoID"))
					{
						key = "InfoID";
					}
					else if(Tag.equalsIgnoreCase("DatePosted"))
					{
						key = "DatePosted";
					}
					else if(Tag.equalsIgnoreCase("Timestamp"))
					{
						key = "Timestamp";
					}
					else if(Tag.equalsIgnoreCase("Borrow"))
					{
						key = "Borrow";
					}
					else if(Tag.equalsIgnoreCase("Lend"))
					{
						key = "Lend";
					}
					else if(Tag.equalsIgnoreCase("Memo"))
					{
						key = "Memo";
					}
					else if(Tag.equalsIgnoreCase("LotteryInfoID"))
					{
						key = "LotteryInfoID";
					}
					else if(Tag.equalsIgnoreCase("LendToolType"))
					{
						key = "LendToolType";
					}
					else if(Tag.equalsIgnoreCase("LendAccount"))
					{
						key = "LendAccount";
					}
					else
					{
						iIsValidKey=0;
					}
					if(1 == iIsValidKey)
					{
						initialValues.put(key, "");
					}
				}
			} else if(eventType == XmlPullParser.END_TAG) {
				String Tag = xpp.getName();
				if (null != Tag) {
					iIsValidKey=0;
					if (Tag.equalsIgnoreCase("row"))
					{
						DbAdapter.InsertANewUserRMB(initialValues);
						iLastInfoID=0;
					}
				}
			} else if(eventType == XmlPullParser.TEXT) {
				String value = xpp.getText();
				if(null != value && 1 == iIsValidKey)
				{
					if(key.equalsIgnoreCase("DatePosted"))
					{
						value=Misc.EraseYear(value);
					}
					if(key.equalsIgnoreCase("Timestamp"))
					{
						value=Misc.EraseSecond(value);
					}
					initialValues.put(key, value);
				}
			}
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
		DbAdapter.setTransactionSuccessful();
		DbAdapter.endTransaction();
		return iLastInfoID;
	}
	
	/**
	 * Reads the check-in status reply into three header fields. Here every start tag's own name
	 * becomes the key, so text under LastDays, DatePosted or Timestamp is kept and all other text
	 * is dropped. If a tag repeats, the last value wins. The mode is ignored.
	 */
	private int SaveXMLtoDatabase_checkinstatus(String  strXMLFile,int iInsertMode) {
		XmlPullParserFactory factory = null;
		int iLastInfoID=-1;
		try {
			factory = XmlPullParserFactory.newInstance();
		}catch (XmlPullParserException e) {
			Log.e("" + R.string.app_name,e.toString());
			e.printStackTrace();
		}
		factory.setNamespaceAware(true);
		XmlPullParser xpp = null;
		try {
			xpp = factory.newPullParser();
		}catch (XmlPullParserException e) {
			Log.e("" + R.string.app_name,e.toString());
			e.printStackTrace();
		}
		try {
			xpp.setInput(new StringReader(strXMLFile));
		}catch (XmlPullParserException e) {
			Log.e("" + R.string.app_name,e.toString());
			e.printStackTrace();
		}
		int eventType=0,iIsValidKey=0;
		try {
			eventType = xpp.getEventType();
		} catch (XmlPullParserException e1) {
			e1.printStackTrace();
		}
		ContentValues initialValues = new ContentValues();
		String key = null;
		while (eventType != XmlPullParser.END_DOCUMENT) {
			if(eventType == XmlPullParser.START_DOCUMENT) {
			} else if(eventType == XmlPullParser.START_TAG) {
				// The key stays valid until the next end tag; the text events in between are
				// matched against it.
				key = xpp.getName();
				iIsValidKey=1;
			} else if(eventType == XmlPullParser.END_TAG) {
				String Tag = xpp.getName();
				if (null != Tag) {
					iIsValidKey=0;
					if (Tag.equalsIgnoreCase("row"))
					{
						iLastInfoID=0;
					}
				}
			} else if(eventType == XmlPullParser.TEXT) {
				String value = xpp.getText();
				if(null != value && 1 == iIsValidKey)
				{
					if(key.equalsIgnoreCase("LastDays"))
			 		{
						mstrLastDays=value;
			 		}
					else if(key.equalsIgnoreCase("DatePosted"))
			 		{
						mstrDatePosted=value;
			 		}
					else if(key.equalsIgnoreCase("Timestamp"))
			 		{
						mstrTimestamp=value;
			 		}
				}
			}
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
		return iLastInfoID;
	}
	
	/**
	 * Stores referral rows in one transaction; mode 0 clears the table first. The NickName tag
	 * goes into the UserNickName column, which is the name fillData binds, and only DatePosted is
	 * shortened.
	 */
	private int SaveXMLtoDatabase_UserTuijian(String  strXMLFile,int iInsertMode) {
   	    XmlPullParserFactory factory = null;
   	    int iLastInfoID=-1;
   	    try {
   	        factory = XmlPullParserFactory.newInstance();
   	    }catch (XmlPullParserException e) {
   	    	Log.e("" + R.string.app_name,e.toString());
   	        e.printStackTrace();
   	    }
   	    factory.setNamespaceAware(true);
   	    XmlPullParser xpp = null;
   	    try {
   	        xpp = factory.newPullParser();
   	    }catch (XmlPullParserException e) {
   	    	Log.e("" + R.string.app_name,e.toString());
   	        e.printStackTrace();
   	    }
   	    try {
   	        xpp.setInput(new StringReader(strXMLFile));
   	    }catch (XmlPullParserException e) {
   	    	Log.e("" + R.string.app_name,e.toString());
   	        e.printStackTrace();
   	    }
   	   	int eventType=0,iIsValidKey=0;
		try {
	   	    eventType = xpp.getEventType();
		} catch (XmlPullParserException e1) {
			e1.printStackTrace();
		}
   	    DbAdapter.beginTransaction();
   	    if(iInsertMode==0)
   	    {
       	   	DbAdapter.DeleteTuijianTable();  	    		   	    	
   	    }
		ContentValues initialValues = new ContentValues();
		String key = null;
		while (eventType != XmlPullParser.END_DOCUMENT) {
	 		 if(eventType == XmlPullParser.START_DOCUMENT) {
	 		 } else if(eventType == XmlPullParser.START_TAG) {
	 		    String Tag = xpp.getName();
	 		    if (null != Tag) {
		 		    iIsValidKey=1;       	   	
		 		    if (Tag.equalsIgnoreCase("InfoID")) 
		 		    {
		 		    	key = "InfoID";
		 		    }
		 		    else if(Tag.equalsIgnoreCase("UserName"))
		 		    {			 		
			 		    key = "UserName";   
		 		    }		
		 		    else if(Tag.equalsIgnoreCase("UserID"))
		 		    {			 		
			 		    key = "UserID"; 
		 		    }
		 		    else if(Tag.equalsIgnoreCase("NickName"))
		 		    {			 		
			 		    key = "UserNickName"; 
		 		    }
		 		    else if(Tag.equalsIgnoreCase("DatePosted"))
		 		    {			 		
			 		    key = "DatePosted"; 
		 		    }
		 		    else if(Tag.equalsIgnoreCase("Timestamp"))
		 		    {			 		
			 		    key = "Timestamp"; 
		 		    }
		 		    else
		 		    {
		 		    	iIsValidKey=0;
		 		    }
		 		    if(1 == iIsValidKey)
		 		    {
	   	                initialValues.put(key, "");
		 		    }
	     		}	
	 		 } else if(eventType == XmlPullParser.END_TAG) {
	 		    String Tag = xpp.getName();
	 		    if (null != Tag) {
	 		    	iIsValidKey=0;
	 		    	if (Tag.equalsIgnoreCase("row")) 
	 		    	{
	       	   			DbAdapter.InsertANewTuijian(initialValues);
	       	   			iLastInfoID=0;
	 		    	}
	 		    }
	 		 } else if(eventType == XmlPullParser.TEXT) {
	 		    String value = xpp.getText();
	 		    if(null != value && 1 == iIsValidKey)
	 		    {
		 		    if(key.equalsIgnoreCase("DatePosted"))
				    {
		 		    	value=Misc.EraseYear(value);
				    }
	 		    	initialValues.put(key, value);
	 		    }
	 		 }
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
		DbAdapter.setTransactionSuccessful();
		DbAdapter.endTransaction();
        return iLastInfoID;
    }
	
	/**
	 * Stores Wi-Fi referral rows. OpenedDate and OpenedTime are saved as DatePosted and Timestamp,
	 * so fillData binds the same column names as the other lists. Only the date is shortened.
	 */
	private int SaveXMLtoDatabase_UserTuijianWifi(String  strXMLFile,int iInsertMode) {
   	    XmlPullParserFactory factory = null;
   	    int iLastInfoID=-1;
   	    try {
   	        factory = XmlPullParserFactory.newInstance();
   	    }catch (XmlPullParserException e) {
   	    	Log.e("" + R.string.app_name,e.toString());
   	        e.printStackTrace();
   	    }
   	    factory.setNamespaceAware(true);
   	    XmlPullParser xpp = null;
   	    try {
   	        xpp = factory.newPullParser();
   	    }catch (XmlPullParserException e) {
   	    	Log.e("" + R.string.app_name,e.toString());
   	        e.printStackTrace();
   	    }
   	    try {
   	        xpp.setInput(new StringReader(strXMLFile));
   	    }catch (XmlPullParserException e) {
   	    	Log.e("" + R.string.app_name,e.toString());
   	        e.printStackTrace();
   	    }
   	   	int eventType=0,iIsValidKey=0;
		try {
	   	    eventType = xpp.getEventType();
		} catch (XmlPullParserException e1) {
			e1.printStackTrace();
		}
   	    DbAdapter.beginTransaction();
   	    if(iInsertMode==0)
   	    {
       	   	DbAdapter.DeleteTuijianWifiTable();  	    		   	    	
   	    }
		ContentValues initialValues = new ContentValues();
		String key = null;
		while (eventType != XmlPullParser.END_DOCUMENT) {
	 		 if(eventType == XmlPullParser.START_DOCUMENT) {
	 		 } else if(eventType == XmlPullParser.START_TAG) {
	 		    String Tag = xpp.getName();
	 		    if (null != Tag) {
		 		    iIsValidKey=1;       	   	
		 		    if (Tag.equalsIgnoreCase("InfoID")) 
		 		    {
		 		    	key = "InfoID";
		 		    }
		 		    else if(Tag.equalsIgnoreCase("WifiOwner"))
		 		    {			 		
			 		    key = "WifiOwner";   
		 		    }		
		 		    else if(Tag.equalsIgnoreCase("SSID"))
		 		    {			 		
			 		    key = "SSID"; 
		 		    }
		 		    else if(Tag.equalsIgnoreCase("OpenedDate"))
		 		    {			 		
			 		    key = "DatePosted"; 
		 		    }
		 		    else if(Tag.equalsIgnoreCase("OpenedTime"))
		 		    {			 		
			 		    key = "Timestamp"; 
		 		    }
		 		    else
		 		    {
		 		    	iIsValidKey=0;
		 		    }
		 		    if(1 == iIsValidKey)
		 		    {
	   	                initialValues.put(key, "");
		 		    }
	     		}	
	 		 } else if(eventType == XmlPullParser.END_TAG) {
	 		    String Tag = xpp.getName();
	 		    if (null != Tag) {
	 		    	iIsValidKey=0;
	 		    	if (Tag.equalsIgnoreCase("row")) 
	 		    	{
	       	   			DbAdapter.InsertANewTuijianWifi(initialValues);
	       	   			iLastInfoID=0;
	 		    	}
	 		    }
	 		 } else if(eventType == XmlPullParser.TEXT) {
	 		    String value = xpp.getText();
	 		    if(null != value && 1 == iIsValidKey)
	 		    {
		 		    if(key.equalsIgnoreCase("DatePosted"))
				    {
		 		    	value=Misc.EraseYear(value);
				    }
	 		    	initialValues.put(key, value);
	 		    }
	 		 }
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
		DbAdapter.setTransactionSuccessful();
		DbAdapter.endTransaction();
        return iLastInfoID;
    }
	
	/**
	 * Stores exchange rows for the four exchange types; mode 0 clears the table first. The context
	 * menu later reads InfoID, TargetUser, LendToolType, LendAccount, Lend, Memo, DatePosted and
	 * Timestamp from this table. RMB, NickName and AccountTotal are renamed to TotalRMB, Nickname
	 * and TotalAccount.
	 */
	private int SaveXMLtoDatabase_LeleyuanRMB(String  strXMLFile,int iInsertMode) {
   	    XmlPullParserFactory factory = null;
   	    int iLastInfoID=-1;
   	    try {
   	        factory = XmlPullParserFactory.newInstance();
   	    }catch (XmlPullParserException e) {
   	    	Log.e("" + R.string.app_name,e.toString());
   	        e.printStackTrace();
   	    }
   	    factory.setNamespaceAware(true);
   	    XmlPullParser xpp = null;
   	    try {
   	        xpp = factory.newPullParser();
   	    }catch (XmlPullParserException e) {
   	    	Log.e("" + R.string.app_name,e.toString());
   	        e.printStackTrace();
   	    }
   	    try {
   	        xpp.setInput(new StringReader(strXMLFile));
   	    }catch (XmlPullParserException e) {
   	    	Log.e("" + R.string.app_name,e.toString());
   	        e.printStackTrace();
   	    }
   	   	int eventType=0,iIsValidKey=0;
		try {
	   	    eventType = xpp.getEventType();
		} catch (XmlPullParserException e1) {
			e1.printStackTrace();
		}
   	    DbAdapter.beginTransaction();
   	    if(iInsertMode==0)
   	    {
       	   	DbAdapter.DeleteLeleyuanRMBTable();  	    		   	    	
   	    }
		ContentValues initialValues = new ContentValues();
		String key = null;
		while (eventType != XmlPullParser.END_DOCUMENT) {
	 		 if(eventType == XmlPullParser.START_DOCUMENT) {
	 		 } else if(eventType == XmlPullParser.START_TAG) {
	 		    String Tag = xpp.getName();
	 		    if (null != Tag) {
		 		    iIsValidKey=1;       	   	
		 		    if (Tag.equalsIgnoreCase("InfoID")) 
		 		    {
		 		    	key = "InfoID";         	   	
		 		    }
		 		    else if (Tag.equalsIgnoreCase("TargetUser"))
		 		    {
		 		    	key = "TargetUser";         	   	
		 		    }
		 		    else if(Tag.equalsIgnoreCase("DatePosted"))
		 		    {			 		
			 		    key = "DatePosted";   
		 		    }		
		 		    else if(Tag.equalsIgnoreCase("Timestamp"))
		 		    {			 		
			 		    key = "Timestamp"; 
		 		    }
		 		    else if(Tag.equalsIgnoreCase("Borrow"))
		 		    {			 		
			 		    key = "Borrow"; 
		 		    }        	   	
		 		    else if(Tag.equalsIgnoreCase("Lend"))
		 		    {			 		
			 		    key = "Lend"; 
		 		    }   
		 		    else if(Tag.equalsIgnoreCase("Memo"))
		 		    {			 		
			 		    key = "Memo"; 
		 		    }
		 		    else if(Tag.equalsIgnoreCase("LotteryInfoID"))
		 		    {			 		
			 		    key = "LotteryInfoID"; 
		 		    }
		 		    else if(Tag.equalsIgnoreCase("LendToolType"))
		 		    {			 		
			 		    key = "LendToolType"; 
		 		    }
		 		    else if(Tag.equalsIgnoreCase("LendAccount"))
		 		    {			 		
			 		    key = "LendAccount"; 
		 		    }
		 		    else if(Tag.equalsIgnoreCase("Status"))
		 		    {			 		
			 		    key = "Status"; 
		 		    }        	   	
		 		    else if(Tag.equalsIgnoreCase("RMB"))
		 		    {			 		
			 		    key = "TotalRMB"; 
		 		    }   
		 		    else if(Tag.equalsIgnoreCase("NickName"))
		 		    {			 		
			 		    key = "Nickname"; 
		 		    }   
		 		    else if(Tag.equalsIgnoreCase("AccountTotal"))
		 		    {			 		
			 		    key = "TotalAccount"; 
		 		    }
		 		    else
		 		    {
		 		    	iIsValidKey=0;
		 		    }
		 		    if(1 == iIsValidKey)
		 		    {
	   	                initialValues.put(key, "");
		 		    }
	     		}	
	 		 } else if(eventType == XmlPullParser.END_TAG) {
	 		    String Tag = xpp.getName();
	 		    if (null != Tag) {
	 		    	iIsValidKey=0;
	 		    	if (Tag.equalsIgnoreCase("row")) 
	 		    	{
	       	   			DbAdapter.InsertANewLeleyuanRMB(initialValues);
	       	   			iLastInfoID=0;
	 		    	}
	 		    }
	 		 } else if(eventType == XmlPullParser.TEXT) {
	 		    String value = xpp.getText();
	 		    if(null != value && 1 == iIsValidKey)
	 		    {
		 		    if(key.equalsIgnoreCase("DatePosted"))
				    {
		 		    	value=Misc.EraseYear(value);
				    }
		 		    if(key.equalsIgnoreCase("Timestamp"))
				    {
		 		    	value=Misc.EraseSecond(value);
				    }
	 		    	initialValues.put(key, value);
	 		    }
	 		 }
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
		DbAdapter.setTransactionSuccessful();
		DbAdapter.endTransaction();
        return iLastInfoID;
    }
	
    /**
     * Marks the app active through Misc and scrolls back to the last position held in mCurPostion.
     */
    @Override
    protected void onRestart() {
        Misc.setAppStatus(true); 
        mCommonListView.setSelection(mCurPostion);
        super.onRestart(); 
    }     
      
    /**
     * Marks the app active and scrolls to the position that onPause left in mDbHelper.mCurPos.
     */
    @Override
    protected void onStart() {
        Misc.setAppStatus(true); 
        mCommonListView.setSelection(mDbHelper.mCurPos);
        super.onStart(); 
    }   
    @Override
    protected void onResume() {
        Misc.setAppStatus(true); 
        super.onResume(); 
    }   
    /**
     * Marks the app inactive and stores the scroll position in the helper so that onStart can
     * restore it.
     */
    @Override
    protected void onPause() {
        Misc.setAppStatus(false); 
        mDbHelper.mCurPos=mCurPostion;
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
	 * Saves the first visible position under CURPOSTION.
	 */
	@Override  
    public void onSaveInstanceState(Bundle outState) {  
        outState.putInt(CURPOSTION, mCurPostion);  
		super.onSaveInstanceState(outState);  
    }  
	 /**
	  * Restores the saved position, falling back to 0 when the bundle is null or lacks the key.
	  */
	 @Override  
    public void onRestoreInstanceState(Bundle savedInstanceState) {  
        int pos=0;
        if(null != savedInstanceState && savedInstanceState.containsKey(CURPOSTION))
        {
            pos = savedInstanceState.getInt(CURPOSTION, 0);
        }
        mCommonListView.setSelection(pos);
     }    
}
