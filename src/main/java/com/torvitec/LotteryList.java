/*
 * Shows lottery entries kept in a local database table, whose name comes from the "TableName"
 * intent extra, and keeps that table in step with a server. Network work runs in AsyncTasks.
 * Do_GetData posts the table name and the number of rows already shown, and SaveXMLtoDatabase
 * parses the XML reply into rows inside a database transaction, either replacing or appending.
 * Back on the UI thread, fillData queries the table again and rebinds the adapter, and it also
 * records the row count that the next append request sends. Position 0 is a refresh header and the
 * last position is a load-more footer, so each data row sits one position after its cursor index.
 */
package com.torvitec;

import android.app.ListActivity;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.os.AsyncTask;
import android.os.Bundle;
import android.util.Log;
import android.view.ContextMenu;
import android.view.KeyEvent;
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

public class LotteryList extends ListActivity {
	/**
	 * Insert modes for Do_GetData and SaveXMLtoDatabase. REPLACE resets the shown count and clears
	 * the table before inserting, while APPEND keeps the existing rows.
	 */
	private static final int REPLACE_MODE = 0;
	private static final int APPEND_MODE = 1;
	/**
	 * Status codes that Do_GetData returns and both AsyncTasks check. GoBack also passes RESULT_OK
	 * to setResult, so the caller receives 0.
	 */
	static final int RESULT_OK = 0;
	static final int RESULT_FAIL = -1;
	private static final int GETMOREDATA_DISPLAY = 1;
	/**
	 * Option-menu ids. LISTTOP_ID is the item added in onCreateOptionsMenu, and selecting it shows
	 * the help dialog.
	 */
	private static final int LISTTOP_ID = Menu.FIRST + 2;
	private static final int HISTORYLOTTERY_ID = Menu.FIRST + 1;
	private static final int SMS_CONTEXTMENU_ID = Menu.FIRST + 16;
	/**
	 * Context-menu id for correcting an entry's attender count. The item is added only for admin
	 * users.
	 */
	private static final int ALTERATTENDERCOUNT_CONTEXTMENU_ID = Menu.FIRST + 15;
	private static final int CONTEXTMENU_ID_BEGIN = Menu.FIRST + 10;
	public static String strDebug = "";
	private TextView tvRefresh = null;
	private TextView tvGetmore = null;
	private ProgressBar pBar1;
	private ProgressBar pBar2;
	/**
	 * Static, so each new instance overwrites it. The history button starts a second LotteryList,
	 * after which GoTop acts on that newer list.
	 */
	private static ListView mHomeListView = null;
	/**
	 * Latest totalItemCount from the scroll listener. It counts the header and footer as well as
	 * the data rows, and onListItemClick compares against it to detect a footer click.
	 */
	private static int mtotalItemCount = 0;
	private String mstrBlockName = "";
	/**
	 * Table that is both queried locally and requested from the server. It stays empty unless the
	 * launching intent carries TableName.
	 */
	private String mstrTableName = "";
	private String mstrLastInfoID = "1";
	/**
	 * Row count last bound by fillData, kept as a string because it is posted as CountViewed. A
	 * value of "0" means nothing is loaded, and it makes AutoGetMore do a full replace.
	 */
	private String mstrShowedCount = "1";
	private View mheaderView = null;
	private View mlistView = null;
	private View mfooterView = null;
	/**
	 * Cursor behind the adapter. The context-menu and click handlers also reassign it with a fresh
	 * query.
	 */
	private Cursor mNotesCursor;
	/**
	 * Application context, used for the debug messages shown from AutoGetMore.
	 */
	private Context CurContext = null;
	
    /** Called when the activity is first created. */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Window features have to be requested before setContentView, or the framework throws.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        requestWindowFeature(Window.FEATURE_PROGRESS);
        setProgressBarVisibility(true);
        setContentView(R.layout.lotterylist);
        CurContext = getApplicationContext();
        mlistView = findViewById(R.id.mainlist_id);
 
        mheaderView = ((LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE))
		        .inflate(R.layout.headview, null, false);
        mfooterView = ((LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE))
        .inflate(R.layout.footerview, null, false);
        
        mHomeListView = getListView();
        {
        	// Header and footer are added before any adapter is set. Header views always take the
        	// first positions whatever the add order, so position 0 is the header and the footer
        	// is last.
        	mHomeListView.addFooterView(mfooterView);
		    mHomeListView.addHeaderView(mheaderView);

		    setListAdapter(getListAdapter());
        }
	       // The TableName extra picks the table. Without extras, mstrTableName stays empty.
	       Bundle extras = getIntent().getExtras();
      	
	      if (extras != null) 
	      {
	     	  mstrTableName = extras.getString("TableName");
	      }
        
        getListView().setOnScrollListener(new AbsListView.OnScrollListener() {  
            @Override  
            public void onScrollStateChanged(AbsListView view,int scrollState) {  
                  
            }  
          
            @Override  
            public void onScroll(AbsListView view, int firstVisibleItem,  
                    int visibleItemCount, int totalItemCount) {     
                // Only the total item count is kept. It is read later in onListItemClick.
                mtotalItemCount = totalItemCount;
           }});
        
        tvRefresh = (TextView) findViewById(R.id.txt_refresh);
        tvGetmore = (TextView) findViewById(R.id.txt_getmore);
        
        pBar1 = (ProgressBar) findViewById(R.id.processbar_refresh);
        pBar2 = (ProgressBar) findViewById(R.id.processbar_getmore);
        
        //先把进度条隐藏起来
        pBar1.setVisibility(View.GONE);
        pBar2.setVisibility(View.GONE);
        pBar1.setIndeterminate(false);
        pBar2.setIndeterminate(false);

        Button Button_HistoryLottery = (Button) findViewById(R.id.btn_historylottery);
        Button_HistoryLottery.setOnClickListener(new Button.OnClickListener() {
           public void onClick(View v) {
               // Opens another instance of this activity on the history table.
               Intent i = new Intent(LotteryList.this, LotteryList.class);
               i.putExtra("TableName","all_lotterytable");
               startActivity(i);
           }
        });
        Button ButtonBack = (Button) findViewById(R.id.btn_back);
        ButtonBack.setOnClickListener(new Button.OnClickListener() {
           public void onClick(View v) {
        	   GoBack();
           }
        });
        TextView txtviewTitleBar = (TextView) findViewById(R.id.Title_text);
        {
            // The case-insensitive match on the history table name chooses the mode. History hides
            // the history button and shows the history title, and any other table shows the button
            // with the current-lottery title.
            if(mstrTableName.equalsIgnoreCase("all_lotterytable"))
            {
            	Button_HistoryLottery.setVisibility(View.GONE);
            	txtviewTitleBar.setText("历史抽奖");
            }
            else
            {
            	Button_HistoryLottery.setVisibility(View.VISIBLE);
            	txtviewTitleBar.setText("当前抽奖");
            }
        }
        // Starts a server refresh at once. onStart shows the cached rows through fillData first,
        // and a successful refresh rebinds them.
        AutoGetNewer();
        registerForContextMenu(getListView());
    }
    
	/**
	 * Closes the activity with an empty extras bundle and RESULT_OK. The back button and the Back
	 * key both use it.
	 */
	private void GoBack()
	{
		Bundle bundle = new Bundle();
		Intent mIntent = new Intent();
    	mIntent.putExtras(bundle);
    	setResult(RESULT_OK, mIntent);
    	finish();
	}
    private void fillData() {
        // Queries the whole local table again. A null cursor leaves the current adapter and shown
        // count unchanged.
        mNotesCursor = DbAdapter.FetchAllLottery(mstrTableName);
        if(mNotesCursor != null)
        {
            // Example: 20 cached rows set this to "20", which the next append request posts as
            // CountViewed.
            mstrShowedCount = String.valueOf(mNotesCursor.getCount());
            // Ties the cursor to the activity lifecycle, so the framework deactivates and
            // requeries it along with the activity.
            startManagingCursor(mNotesCursor);

            // Columns pair by position with the seven view ids below, and the last five ids all
            // read BonusRMB.
            String[] from = 
            	{"Status",  
            	 "InfoID",
            	 "BonusRMB",
            	 "BonusRMB",
            	 "BonusRMB",
            	 "BonusRMB",
            	 "BonusRMB"};
  
            try {
            	BlockListAdapter listAdapter = 
        		   new BlockListAdapter(this, R.layout.lotterylist_item, mNotesCursor, from, new int[] { 
        				  R.id.LotteryStatus, R.id.LotteryInfoID, R.id.Bonus,
        				  R.id.BonusType, R.id.WinnerCount, R.id.Datetime,
        				  R.id.AttenderCount});
                setListAdapter(listAdapter);
            } catch (Exception e) {
            	// An adapter construction failure is recorded through Misc and leaves the previous
            	// adapter in place.
            	Misc.SaveExceptionInfo(e);
    	    }
        }
    }
    @Override  
    public void onCreateContextMenu(ContextMenu menu,View v,ContextMenu.ContextMenuInfo menuInfo){  
        super.onCreateContextMenu(menu, v, menuInfo);
        AdapterView.AdapterContextMenuInfo info = (AdapterView.AdapterContextMenuInfo ) menuInfo;
        // Positions count the header, so subtracting 1 gives the cursor row. The header itself
        // maps to -1 and gets no menu.
        int iCurLoc = info.position - 1;
	    if(iCurLoc < 0)
	    	return;
	    
        // Non-admin users get an empty context menu for data rows.
        if(Misc.IsAdminUser())
        {
	        menu.setHeaderTitle("功能菜单");
	        menu.add(Menu.NONE, ALTERATTENDERCOUNT_CONTEXTMENU_ID, 0, "修正参与人数").setIcon(R.drawable.icon_copy);
        }
    }
    
    @Override
    public boolean onContextItemSelected(MenuItem item) {
    	boolean result = super.onContextItemSelected(item);
    	
	    AdapterView.AdapterContextMenuInfo info = (AdapterView.AdapterContextMenuInfo) item.getMenuInfo();
	    int iCurLoc = info.position - 1;
	    if(iCurLoc < 0)
	    	return result;
	    
        // Queries a fresh cursor instead of using the adapter's, then moves to the pressed row. If
        // that row no longer exists, the action is dropped and the superclass result is returned.
        mNotesCursor = DbAdapter.FetchAllLottery(mstrTableName);
        if(mNotesCursor != null)
        {
            Cursor c = mNotesCursor;
        	if(!c.moveToPosition(iCurLoc))
        		return result;
        	String strValue = c.getString(c.getColumnIndexOrThrow("InfoID"));
        	if(strValue != null)
        	{
		    	switch (item.getItemId()) {
			    	case ALTERATTENDERCOUNT_CONTEXTMENU_ID:
		                // The row's InfoID is copied into a final local so the anonymous task can
		                // read it.
		                final String strInfoID = strValue;
		                // This network call runs in the background, and the result is shown on the
		                // UI thread once the server answers.
		                new AsyncTask<Void, Void, String>() {
		                    @Override
		                    protected String doInBackground(Void... params) {
		                        List<NameValuePair> Postparams = new ArrayList<NameValuePair>(); 
		                        Postparams.add(new BasicNameValuePair("lotteryinfoid",strInfoID));
		                        return MiscNet.getContentbyPost(Postparams,"lottery_alterattenders.asp");
		                    }

		                    @Override
		                    protected void onPostExecute(String strXml) {
		                        // Only a reply of "ok", in any letter case, counts as success. A
		                        // null reply shows the failure toast with "null" appended by
		                        // string concatenation.
		                        if((strXml != null) && strXml.equalsIgnoreCase("ok"))
		                        {
		                            Toast.makeText(getApplicationContext(), "修订成功", Toast.LENGTH_SHORT).show();
		                        }
		                        else 
		                        {
		                            Toast.makeText(getApplicationContext(), "修订失败"+strXml, Toast.LENGTH_SHORT).show();
		                        }  
		                    }
		                }.execute();
			    	    break;
			    	default:
			    		break;
		    	}
        	}
        }
	    return result;
    	
    }
    
    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        super.onCreateOptionsMenu(menu);
        // Only the help item is added, under LISTTOP_ID.
        menu.add(0, LISTTOP_ID, 0, "帮助").setIcon(R.drawable.icon_help);
        return true;
    }
    
    @Override
    public boolean onMenuItemSelected(int featureId, MenuItem item) {
        Intent i ;
        switch(item.getItemId()) {
            // Opens the history list the same way as the history button.
            case HISTORYLOTTERY_ID:
                i = new Intent(this, LotteryList.class);
                i.putExtra("TableName","all_lotterytable");
                startActivity(i);
                break;
            case LISTTOP_ID:
            	
            	Misc.ShowDialog(this, 
            			"\t如何参加抽奖：\n" +
            			"\t1. 进入某期正在进行的抽奖，点击我要参与按钮，获得抽奖号；\n" +
            			"\t2. 抽奖活动结束时根据中奖规则进行抽奖；\n" +
            			"\t3. 可在历史抽奖中进入该期抽奖，查看中奖名单；\n"  
            	);
            	break;
            default:
                break;
        }
        // Every item, handled or not, is also passed to the superclass.
        return super.onMenuItemSelected(featureId, item);
    }
    
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        boolean handled = false;
    	// The Back key goes through GoBack, so the activity result is set before finishing. Other
    	// keys get the default handling.
    	if (keyCode == KeyEvent.KEYCODE_BACK) {
        	GoBack();
        	handled = true;
        }
    	else
        {
            // 等同于Activity原有的处理
        	handled = super.onKeyDown(keyCode,event);
        }
        return handled;
    }
 
 //刷新数据列表
    public void AutoGetNewer ()  {
        // In the refresh task, the UI-thread callbacks show and hide the header progress bar while
        // the worker thread runs a REPLACE fetch. The task's iRet field carries the status from
        // doInBackground to onPostExecute.
        new AsyncTask<Void, Void, Void>() {
            private int iRet = 0;
            
            @Override
            /**
             * 这一步是在主UI线程中，所以可以在这个方法内部操作UI 
             */
            protected void onPreExecute() {
                //修改文本，并显示进度条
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
                //操作完成，恢复ui界面
                tvRefresh.setText(R.string.str_item_refresh);
                pBar1.setVisibility(View.GONE);
                
                // On success the list is rebound from the database and scrolled to the top.
                // Otherwise the toast shows the message that Misc.getToast returns.
                if(iRet == RESULT_OK )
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
        }.execute();
    }
  //加载更多数据
    private void AutoGetMore (final int  iCurposition, final int  iActionMode)  {
        // Load-more task. iCurposition is the clicked footer position, and iActionMode decides
        // whether the new rows are bound to the list afterwards.
        new AsyncTask<Void, Void, Void>() {
            private int iRet = 0;
            
            @Override
            /**
             * 这一步是在主UI线程中，所以可以在这个方法内部操作UI 
             */
            protected void onPreExecute() {
                //修改文本，并显示进度条
                tvGetmore.setText(R.string.str_item_refreshing);
                pBar2.setVisibility(View.VISIBLE);
                pBar2.setProgress(0);
                
                super.onPreExecute();
            }
            
            @Override
            protected Void doInBackground(Void... params) {
                // A shown count of "0" is treated as nothing loaded yet, so the whole table is
                // replaced instead of appended; otherwise the new rows are appended.
                if(mstrShowedCount.equalsIgnoreCase("0"))
 		        	iRet = Do_GetData(REPLACE_MODE);
 		        else
 		        	iRet = Do_GetData(APPEND_MODE);
                return null;
            }

            @Override
            protected void onPostExecute(Void result) {
                //操作完成，恢复ui界面
            	tvGetmore.setText(R.string.str_item_more);
            	pBar2.setVisibility(View.GONE);

                if(iRet == RESULT_OK )
                {
                	// Only APPEND_MODE rebinds the list. Any other mode leaves the downloaded rows
                	// in the database and only shows a debug message.
                	if(APPEND_MODE == iActionMode)
                	{
		                    fillData();
		                    // Example: 10 rows plus header and footer put the footer at 11, so the
		                    // selection goes to 10. That is the last row already shown, with the
		                    // new rows following it.
		                    mHomeListView.setSelection(iCurposition-1);
	                		Misc.DebugInfo(CurContext, "已下载更多数据且显示");
        			}
                    else
                	{
                		Misc.DebugInfo(CurContext, "已下载更多数据但未显示");
                	}
                }
                else 
                {
                	Toast.makeText(getApplicationContext(), Misc.getToast(), Toast.LENGTH_SHORT).show();
                }  
            	cancel(true);
                super.onPostExecute(result);
            }
        }.execute();
    }
    
    @Override
    protected void onListItemClick(ListView l, View v, int position, long id) {
        super.onListItemClick(l, v, position, id);
        // Position 0 is the header, and clicking it refreshes the whole table.
        if(position == 0)
		{
        	AutoGetNewer();
		}
        else
        {
			// Example: 10 rows plus header and footer give a total of 12, so a click at position
			// 11 is the footer and loads more.
			if(mtotalItemCount == position + 1)
			{
			    AutoGetMore(position,APPEND_MODE);
			}
			else
			{
			    // Any other position is a data row. Subtracting 1 for the header gives its cursor
			    // index.
			    int iCurLoc = position-1;
			          
		        mNotesCursor = DbAdapter.FetchAllLottery(mstrTableName);
		        if(mNotesCursor != null)
		        {
		            Cursor c = mNotesCursor;
		        	c.moveToPosition(iCurLoc);

	                Intent i = new Intent(this, LotteryListItem.class);
	                // The detail screen receives the row index as a string together with the table
	                // name.
	                i.putExtra("CurPosition", String.valueOf(iCurLoc));
	                i.putExtra("TableName",mstrTableName);
	                startActivity(i);
				}
			}
        }
    }

    /**
     * 下载晒图抽奖列表
     */
    private int Do_GetData(int iInsertMode)
    {
        // Called from the doInBackground of both tasks, so it runs off the UI thread. It writes
        // mstrShowedCount, which fillData later sets again on the UI thread.
        List<NameValuePair> Postparams = new ArrayList<NameValuePair>();
        Postparams.add(new BasicNameValuePair("Tablename",mstrTableName)); 
        if(iInsertMode == REPLACE_MODE)
        {
        	// REPLACE posts CountViewed "0", so the server is asked for the list from the start.
        	mstrShowedCount = "0";
        }
        Postparams.add(new BasicNameValuePair("CountViewed",mstrShowedCount)); 
        String strXml = MiscNet.getContentbyPost(Postparams,"lottery_getinfo.asp");
        // Only a null reply fails. Any other reply returns RESULT_OK, and the row count from
        // SaveXMLtoDatabase is not used here.
        if(strXml == null)
        	return RESULT_FAIL;
        else
        {
	        SaveXMLtoDatabase(strXml, iInsertMode, mstrTableName);
	        return RESULT_OK;
        }
    }
    
    /**
     * Scrolls the list back to position 0, the refresh header.
     */
    public void BacktoTop()
    {
     	mHomeListView.setSelection(0);
    }
    
    /**
     * Parses the XML with a pull parser and inserts one database row per closing "row" tag.
     * Returns the number inserted, or 0 if parsing stops with an error. Example: a reply with
     * three row elements returns 3.
     */
    static public int SaveXMLtoDatabase(String strXMLFile, int iInsertMode,String strTableName)
    {
    	int iCount = 0;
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
			xpp.setInput( new StringReader(strXMLFile)); 
		} catch (XmlPullParserException e1) {
			Log.e("" + R.string.app_name, e1.toString());
			e1.printStackTrace();
		}
    	
    	int iIsValidKey = 0;
    	int eventType = 0;
    	try {
			eventType = xpp.getEventType();
		} catch (XmlPullParserException e) {
			e.printStackTrace();
		}
    	String key = null;
    	String value = null;
    	
    	// The delete and all the inserts share one transaction. It is marked successful only after
    	// the whole document has been read.
    	DbAdapter.beginTransaction();
    	
        if(iInsertMode == REPLACE_MODE)
        {
        	// In REPLACE mode the table is emptied inside the same transaction before any new row
        	// is inserted.
        	DbAdapter.DeleteLotteryBlockTable(strTableName);
        }
    	
    	// A single ContentValues collects the fields of the current row until its closing row tag.
    	ContentValues initialValues = new ContentValues();
        while (eventType != XmlPullParser.END_DOCUMENT) {
         if(eventType == XmlPullParser.START_DOCUMENT) {
         } else if(eventType == XmlPullParser.START_TAG) {
        	String Tag = xpp.getName();
        	if(Tag != null)
        	{
        		// A recognised tag sets key and first stores an empty string, so an element with
        		// no text still gets a value. Any other tag clears iIsValidKey, so its text is
        		// ignored.
        		iIsValidKey = 1;
    			if(Tag.equalsIgnoreCase("InfoID")) 
   					key = "InfoID";
            	else if(Tag.equalsIgnoreCase("Status")) 
   					key = "Status";
            	else if(Tag.equalsIgnoreCase("Author")) 
            		key = "Author";
				else if(Tag.equalsIgnoreCase("DatePosted")) 
					key = "DatePosted";
				else if(Tag.equalsIgnoreCase("Timestamp")) 
					key = "Timestamp";
				else if(Tag.equalsIgnoreCase("ViewCount")) 
					key = "ViewCount";
				else if(Tag.equalsIgnoreCase("AttenderCount")) 
					key = "AttenderCount";
				else if(Tag.equalsIgnoreCase("WinnerCount")) 
					key = "WinnerCount";
				else if(Tag.equalsIgnoreCase("AttendCountPermitted")) 
					key = "AttendCountPermitted";
				else if(Tag.equalsIgnoreCase("PostPicsSize")) 
					key = "PostPicsSize";
				else if(Tag.equalsIgnoreCase("PostPicID1")) 
					key = "PostPicID1";
				else if(Tag.equalsIgnoreCase("PostPicID2")) 
					key = "PostPicID2";
				else if(Tag.equalsIgnoreCase("PostPicID3")) 
					key = "PostPicID3";
				else if(Tag.equalsIgnoreCase("BaseVerCode")) 
					key = "BaseVerCode";
				else if(Tag.equalsIgnoreCase("BaseVersion")) 
					key = "BaseVersion";
				else if(Tag.equalsIgnoreCase("BaseUserGrade")) 
					key = "BaseUserGrade";
				else if(Tag.equalsIgnoreCase("BaseUserJifen")) 
					key = "BaseUserJifen";
				else if(Tag.equalsIgnoreCase("BaseUserGold")) 
					key = "BaseUserGold";
				else if(Tag.equalsIgnoreCase("BaseUserRMB")) 
					key = "BaseUserRMB";
				else if(Tag.equalsIgnoreCase("BonusRMB")) 
					key = "BonusRMB";
				else if(Tag.equalsIgnoreCase("BonusGold")) 
					key = "BonusGold";
				else if(Tag.equalsIgnoreCase("BonusThings")) 
					key = "BonusThings";
				else if(Tag.equalsIgnoreCase("DateBigin")) 
					key = "DateBigin";
				else if(Tag.equalsIgnoreCase("TimeBegin")) 
					key = "TimeBegin";
				else if(Tag.equalsIgnoreCase("DateEnd")) 
					key = "DateEnd";
				else if(Tag.equalsIgnoreCase("TimeEnd")) 
					key = "TimeEnd";
				else if(Tag.equalsIgnoreCase("NeedGold")) 
					key = "NeedGold";
				else if(Tag.equalsIgnoreCase("NeedJifen")) 
					key = "NeedJifen";
				else if(Tag.equalsIgnoreCase("ReturnGold")) 
					key = "ReturnGold";
				else if(Tag.equalsIgnoreCase("ReturnJifen")) 
					key = "ReturnJifen";
				else if(Tag.equalsIgnoreCase("ExtNeedGoldBegin")) 
					key = "ExtNeedGoldBegin";
				else if(Tag.equalsIgnoreCase("ExtNeedGoldEnd")) 
					key = "ExtNeedGoldEnd";
				else if(Tag.equalsIgnoreCase("ExtStepGold")) 
					key = "ExtStepGold";
				else if(Tag.equalsIgnoreCase("ExtCurNeedGold")) 
					key = "ExtCurNeedGold";
				else if(Tag.equalsIgnoreCase("ExtReturnPercent")) 
					key = "ExtReturnPercent";
				else if(Tag.equalsIgnoreCase("WinRule")) 
					key = "WinRule";
				else if(Tag.equalsIgnoreCase("AttendRule")) 
					key = "AttendRule";
				else if(Tag.equalsIgnoreCase("WinInfo")) 
					key = "WinInfo";
				else
					iIsValidKey = 0;
    			
				if(1 == iIsValidKey)
				{
					initialValues.put(key,"");
				}
        	}
         } else if(eventType == XmlPullParser.END_TAG) {
        	 String Tag = xpp.getName();
        	 if(Tag != null)
        	 {
        		// Clearing the flag on every end tag keeps whitespace text between elements from
        		// overwriting the value of the last key.
        		iIsValidKey = 0;
    			if(Tag.equalsIgnoreCase("row"))
    			{
					// A closing row tag inserts the collected values and counts the row. Other end
					// tags insert nothing.
					DbAdapter.InsertANewLottery(initialValues, strTableName);
    				iCount = iCount + 1;
    			}
        	 }
        } else if(eventType == XmlPullParser.TEXT) {
        	value = xpp.getText();
        	if(value != null)
          	{
	          	if(1 == iIsValidKey)
	          	{
	          		// DatePosted and Timestamp texts are passed through Misc.EraseYear and
	          		// Misc.EraseSecond before being stored.
	          		if(key.equalsIgnoreCase("DatePosted") )
	          		{
	          			value = Misc.EraseYear(value);
	          		}
	          		if(key.equalsIgnoreCase("Timestamp"))
	          		{
	          			value = Misc.EraseSecond(value);
	          		}
	          		initialValues.put(key,value);
	          	}
          	}
        }
        // On a parse or read error, the transaction is ended without being marked successful and 0
        // is returned, even if rows were already inserted in it.
        try {
			eventType = xpp.next();
		} catch (XmlPullParserException e) {
			e.printStackTrace();
			DbAdapter.endTransaction();
			return 0;
		} catch (IOException e) {
			e.printStackTrace();
			DbAdapter.endTransaction();
			return 0;
		}
        }
        
        DbAdapter.setTransactionSuccessful();
        
        DbAdapter.endTransaction();
        
    	return iCount;
    }
    
    /**
     * These lifecycle overrides only forward to the superclass. onStart is the one exception.
     */
    @Override
    protected void onRestart() 
    { 
		super.onRestart();
    } 
    @Override
    protected void onStart() {
		super.onStart();
	    // Rebinding on every start shows the rows stored locally, for example on coming back from
	    // an item screen.
	    fillData();
    }
    @Override
    protected void onResume() { 
		super.onResume();
    } 
    @Override
    protected void onPause() 
    {
    	super.onPause();
    } 
    @Override
    protected void onStop() 
    {
    	super.onStop();
    }
    @Override
    protected void onDestroy() 
    {
    	super.onDestroy();
    }
    
    /**
     * Runnable that calls Misc.WriteListIndex when run, so the call can be handed to a separate
     * thread.
     */
    class SaveIndexThread implements Runnable {
        @Override
        public void run() {
			Misc.WriteListIndex();
		}
	}

	
   /**
    * Static way to scroll the list last stored in mHomeListView back to its first position.
    */
   public static void GoTop() 
    {
       	mHomeListView.setSelection(0);
    }
	
}
