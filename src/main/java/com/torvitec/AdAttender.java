/*
 * Lists the attenders of one ad test, chosen by the adinfoid extra, and lets the reviewer act on
 * each one. Data flows from a POST to admangetattender.asp, through SaveXMLtoDatabase into a local
 * table via DbAdapter, and back out through fillData as a cursor bound to the list; GetData runs
 * the network part on an AsyncTask and redraws on the UI thread. The list has a header row that
 * refreshes and a footer row that loads more, so each list position is one ahead of its cursor
 * row. A long-press menu opens related screens or, for approval, posts to the server on a plain
 * thread and hands the result back through mHandler.
 */
package com.torvitec;

import android.app.AlertDialog;
import android.app.ListActivity;
import android.app.ProgressDialog;
import android.content.ContentValues;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.database.Cursor;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.util.Log;
import android.view.ContextMenu;
import android.view.KeyEvent;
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

import java.io.IOException;
import java.io.StringReader;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;
import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;
import org.xmlpull.v1.XmlPullParserFactory;

public class AdAttender  extends ListActivity
{
	
	/**
	 * Shared by every GetData call: each onPreExecute replaces it and each onPostExecute cancels
	 * whatever it points to at that moment.
	 */
	ProgressDialog m_pDialog;
	
	/**
	 * Insert modes for GetData: replace clears the local table and sends Action=Refresh, append
	 * keeps the table and sends Action=Getmore.
	 */
	private static final int APPEND_MODE=1;
	
	private static final int REPLACE_MODE=0;
	

     private ProgressBar pBar1; 
     
     private ProgressBar pBar2; 
     
    /**
     * Ad whose attenders are shown; sent as adinfoid with every request and passed on to the
     * screens opened from here.
     */
    private String mstrAdInfoid="";
	
    /**
     * Menu item IDs must stay distinct because onContextItemSelected switches on them; the
     * CONTEXTMENU_ID_BEGIN group runs from 12 to 15, apart from 7 and 16.
     */
    private static final int PERSONALINFO_ID = 7;
    
    private static final int POST_SMS_ID = 16;
    
    private static final int CONTEXTMENU_ID_BEGIN = 11;
    
    
    private static final int PASSCHECK_CONTEXTMENU_ID = CONTEXTMENU_ID_BEGIN +1;
    
    private static final int CHECKCAPTURE_CONTEXTMENU_ID = CONTEXTMENU_ID_BEGIN +2;
    
    private static final int CHECKANSWERS_CONTEXTMENU_ID = CONTEXTMENU_ID_BEGIN +3;
    
    private static final int OPENANSWERS_CONTEXTMENU_ID = CONTEXTMENU_ID_BEGIN +4;
	
    /**
     * Created on the UI thread while the activity is built, so runnables posted to it from worker
     * threads run on the UI thread.
     */
    final Handler mHandler = new Handler(); 
	private View mheaderView = null;
	private View mfooterView = null;
	private TextView tvRefresh = null;
	private TextView tvGetmore = null;
	/**
	 * Sent as LastInfoID; fillData overwrites it with the local row count, so after 20 rows are
	 * loaded a Getmore request sends 20.
	 */
	private String mstrLastInfoID="1";
	
	private DbAdapter mDbHelper;
    /**
     * Row id of the last long-pressed item, read when the approval dialog is confirmed.
     */
    private long iCurRowID=0;
    /**
     * First visible position, kept current by the scroll listener and restored after each reload
     * so the list does not jump back to the top.
     */
    private int mCurPostion=0;
    /**
     * These two are static, so every instance of this activity shares them and the latest onCreate
     * or scroll event wins.
     */
    private static ListView mCommonListView = null;
    private static int mtotalItemCount=0;
    private List<Map<String, Object>> mList = null;
    public static List<PackageInfo> pLastAppsInfo=new ArrayList<PackageInfo>();
    /**
     * Chooses the context menu: 1 shows the message item, any other value shows the answer-sheet
     * and screenshot-list items.
     */
    private String mstrJustGameRegisted="0";
    private Cursor mNotesCursor;
    
    @Override
    public void onCreate(Bundle savedInstanceState) 
	{     
        super.onCreate(savedInstanceState);
        // Window features must be requested before setContentView, or the call throws.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        requestWindowFeature(Window.FEATURE_PROGRESS);
        setProgressBarVisibility(true);   
    	setContentView(R.layout.adlist);

    	Bundle extras = getIntent().getExtras();
		
		if (null != extras) 
		{
    		mstrAdInfoid = extras.getString("adinfoid");
    		mstrJustGameRegisted = extras.getString("xtestType");
		}
		
	 	mheaderView = ((LayoutInflater)getSystemService(LAYOUT_INFLATER_SERVICE)).inflate(R.layout.headview, null, false); 
		mfooterView = ((LayoutInflater)getSystemService(LAYOUT_INFLATER_SERVICE)).inflate(R.layout.footerview, null, false); 
    	mCommonListView = getListView();   
		// Header and footer are added before any adapter is set, which older list views require;
		// they make position 0 the refresh row and the last position the load-more row.
		mCommonListView.addFooterView(mfooterView); 
        mCommonListView.addHeaderView(mheaderView); 
        
        setListAdapter(getListAdapter()); 
        
        getListView().setOnScrollListener( new AbsListView.OnScrollListener() 
        {  
            public void onScrollStateChanged(AbsListView view, int scrollState){} 
            public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) 
            {
               // totalItemCount includes the header and footer, which onListItemClick relies on to
               // recognise the footer.
               mtotalItemCount = totalItemCount;  
               mCurPostion=firstVisibleItem;
            }  
         });  
        
		tvRefresh = (TextView)findViewById(R.id.txt_refresh);
		tvGetmore = (TextView)findViewById(R.id.txt_getmore);
		pBar1=(ProgressBar) findViewById(R.id.processbar_refresh);   
		pBar2=(ProgressBar) findViewById(R.id.processbar_getmore);  
		pBar1.setVisibility(View.GONE);
		pBar2.setVisibility(View.GONE);
		pBar1.setIndeterminate(false);
		pBar2.setIndeterminate(false);
        if(mDbHelper == null)
        {
        	 mDbHelper = new DbAdapter(this);
	         mDbHelper.open();
        }
         registerForContextMenu(getListView()); 
         
         TextView title_text = (TextView) this.findViewById(R.id.ADList_Title_text);
		 title_text.setText("审核测试报告");
		 
 		 final Button ButtonBack = (Button) findViewById(R.id.btn_back);
  		 ButtonBack.setOnClickListener(new Button.OnClickListener() 
  		 {                   
  			public void onClick(View v) 
  			{
  				GoBack();
  	    	}
  	     });
         // The first load replaces whatever the local table held from an earlier visit.
         GetData(REPLACE_MODE); 
    }
    
    /**
     * Returns RESULT_OK with an empty bundle, so the caller learns only that the screen closed.
     */
    private void GoBack()
    {
    	Bundle bundle = new Bundle();
		Intent mIntent = new Intent();
		mIntent.putExtras(bundle);
		setResult(RESULT_OK, mIntent);
		finish();
    }
    
    public boolean onKeyDown(int keyCode,KeyEvent event) 
	{
		// Back goes through GoBack so the result is set; the key event is still passed to the
		// superclass afterwards.
		if(keyCode==KeyEvent.KEYCODE_BACK){
			GoBack();
		}	
		return super.onKeyDown(keyCode, event);
	}
  
    public void onCreateContextMenu(ContextMenu menu, View v, ContextMenu.ContextMenuInfo menuInfo) 
    {
    	super.onCreateContextMenu(menu, v, menuInfo);
    	menu.setHeaderTitle("功能菜单");
    	
    	if(!mstrJustGameRegisted.equalsIgnoreCase("1"))
    	{
    	   menu.add(0, CHECKANSWERS_CONTEXTMENU_ID, 0, "查看答卷");
    	   menu.add(0, OPENANSWERS_CONTEXTMENU_ID, 0, "查看截图列表");
    	}
    	else 
    		menu.add(0, POST_SMS_ID, 0, "发消息");
    	
    	menu.add(0, CHECKCAPTURE_CONTEXTMENU_ID, 0, "查看规定截图");
    	menu.add(0, PERSONALINFO_ID, 0, "查看个人资料");
    	menu.add(0, PASSCHECK_CONTEXTMENU_ID, 0, "审核通过");
    } 
    
  
    public boolean onContextItemSelected(MenuItem item) 
    {
    	// The superclass result is what this method returns in every case, whatever the switch
    	// does.
    	boolean result = super.onContextItemSelected(item);
    	AdapterView.AdapterContextMenuInfo info = (AdapterView.AdapterContextMenuInfo) item.getMenuInfo();
    
        // Subtract 1 because of the header row. A long-press on the header or footer has no row.
        if(mNotesCursor == null || !mNotesCursor.moveToPosition(info.position-1))
            return result;
	    // Adapter row id of the pressed item, later used to mark that row in the local table.
	    iCurRowID =info.id;
		final String strAttender = mNotesCursor.getString(mNotesCursor.getColumnIndexOrThrow("UserName"));
		mNotesCursor.getString(mNotesCursor.getColumnIndexOrThrow("XTestedStatus"));
		String strPostedAnswersStatus = mNotesCursor.getString(mNotesCursor.getColumnIndexOrThrow("PostedAnswersStatus"));
		mNotesCursor.getString(mNotesCursor.getColumnIndexOrThrow("PostedRepoterStatus"));
		String strPassedReporterStatus = mNotesCursor.getString(mNotesCursor.getColumnIndexOrThrow("PassedReporterStatus"));
			
		switch(item.getItemId()) 
		{
	        case PERSONALINFO_ID: 
	        {
		  		 Intent i = new Intent(this, PersonalInfo.class);
				 i.putExtra("UserName", strAttender);
			     startActivity(i); 
			}
	         break;
	         
	        case PASSCHECK_CONTEXTMENU_ID:
	        {  
	        	// PassedReporterStatus 1 means the user is already approved, so no request is
	        	// sent.
	        	if(strPassedReporterStatus.equalsIgnoreCase("1"))
	        	{
	        		Toast.makeText(getApplicationContext(), "该用户已通过审核", Toast.LENGTH_SHORT).show();
	        	}
	        	else
	        	{
	        		 new AlertDialog.Builder(AdAttender.this)
	                .setMessage("确定审核通过?"+"\n\n用户："+strAttender)
		        	 .setPositiveButton("确定", new DialogInterface.OnClickListener() 
	                 {
		                public void onClick(DialogInterface dialog, int whichButton)  
		                {
		                	// Parameters and row id are captured in finals so the thread and the
		                	// UI callback use the values from this confirmation even if another
		                	// item is long-pressed meanwhile.
		                	final List<NameValuePair> Postparams = new ArrayList<NameValuePair>();
		                    Postparams.add(new BasicNameValuePair("adinfoid", mstrAdInfoid));
		                    Postparams.add(new BasicNameValuePair("attender",strAttender));
		                    final long lRowID = iCurRowID;
		                    new Thread(new Runnable()
		                    {
		                     public void run()
		                     {
		                    // A blocking network call, so it runs on a new thread; its result goes
		                    // through mHandler because toasts and list updates must run on the UI
		                    // thread.
		                    final String strXml=MiscNet.getContentbyPost(Postparams,"admanpassreporter.asp");
		                    mHandler.post(new Runnable()
		                    {
		                     public void run()
		                     {
  	                        if(strXml != null)
		   	                {	
		   	           			 // Only the reply ok, in any letter case, counts as success; any
		   	           			 // other text is shown to the user as the error message.
		   	           			 if(strXml.equalsIgnoreCase("ok"))
		   	           			 {
		   	           				// Updates the local copy instead of fetching again, then
		   	           				// rebinds the list and restores the scroll position.
		   	           				DbAdapter.UpdateXtestAttenderTable(lRowID);
		   	           				fillData();
	 	   	           			    mCommonListView.setSelection(mCurPostion);
		   	           				Toast.makeText(getApplicationContext(), "操作成功", Toast.LENGTH_SHORT).show();
		   	           			 }
		   	           			 else
		   	           				Toast.makeText(getApplicationContext(), strXml, Toast.LENGTH_SHORT).show();
		   	           			 
		   	                 }
		   	           		else
		   	           			Toast.makeText(getApplicationContext(), Misc.getToast(), Toast.LENGTH_SHORT).show();
		                     }
		                    });
		                     }
		                    }).start();
		                } 
		           })
	               .setNegativeButton("放弃", new DialogInterface.OnClickListener() 
	               {      
	                   public void onClick(DialogInterface dialog, int whichButton)
	                   {
	                   }
		       }).create().show();  	
	        	}
	        }
	        break;
	        case CHECKCAPTURE_CONTEXTMENU_ID: 
	        {
	        	String strPicName= mNotesCursor.getString(mNotesCursor.getColumnIndexOrThrow("CapturePicName"));
                // An empty CapturePicName means no screenshot was submitted; otherwise the file is
                // looked up by that name under the ad directory.
                if(strPicName.equalsIgnoreCase(""))
                   Toast.makeText(getApplicationContext(), "该用户尚未提交规定截图", Toast.LENGTH_SHORT).show();
                else 
                {
	   		      	Intent i = new Intent(this, FullScreenView.class);
       	            i.putExtra("picname", FileManager.getADDir()+"/"+strPicName);
       	            startActivity(i);
                }
	        }
		    break;
		    
	        case CHECKANSWERS_CONTEXTMENU_ID: 
	        {
                // PostedAnswersStatus 0 means no answer sheet has been submitted yet.
                if(strPostedAnswersStatus.equalsIgnoreCase("0"))
                   Toast.makeText(getApplicationContext(), "该用户尚未提交答卷", Toast.LENGTH_SHORT).show();
                else 
                {
                		Intent i = new Intent(this, Weibo.class);
                		i.putExtra("type", "adanswer");
                		i.putExtra("adinfoid", mstrAdInfoid);
                		i.putExtra("targetuser", strAttender);
     	                startActivity(i);
                }
	        }
		    break;
		    
	        case OPENANSWERS_CONTEXTMENU_ID:
	        {
		       	 	Intent i = new Intent(this, AdXTestBugs.class);
  	                i.putExtra("adinfoid", mstrAdInfoid);
  	                i.putExtra("targetuser", strAttender);
		            startActivity(i);
	        }
	             break;
	             
	        case POST_SMS_ID: 
	        {
		       	 // An empty user name means the current user is not logged in.
		       	 if(Misc.getUserName().equalsIgnoreCase(""))
		       		  Toast.makeText(getApplicationContext(), "您需要登录才能给其他用户发送消息", Toast.LENGTH_SHORT).show();
		       	 else
		       	 {
		       		Intent i = new Intent(this, UniSend.class);
	  			    i.putExtra("nickname", strAttender);
	  			    i.putExtra("username", strAttender);
	   			    i.putExtra("sendtype", "privatesms");
		            startActivity(i);
		       	 }
		    }
		    break;
		}
        return result;
    }
    
    private void fillData() 
    {
        // Reads every stored attender row; the new adapter replaces the previous one, so the list
        // always shows the whole table.
        mNotesCursor=DbAdapter.FetchAllXtestAttender() ;
        if(mNotesCursor != null) 
        {
        	// The row count, not an id, becomes the next LastInfoID.
        	mstrLastInfoID=String.valueOf(mNotesCursor.getCount());
            // Lets the activity deactivate and close the cursor along with its own lifecycle.
            startManagingCursor(mNotesCursor);
        	// from and to are parallel arrays: each column is shown in the view at the same index,
        	// for example CapturePicName in ItemContent.
        	String[] from = new String[] { "UserName",  "DatePosted", 
        			                       "Timestamp",  "CapturePicPath", 
        			                       "CapturePicName"};
			int[] to = new int[] {R.id.UserName,R.id.publish_date,R.id.publish_time,R.id.MiniPic,R.id.ItemContent};
			BlockListAdapter listAdapter = new BlockListAdapter(this,R.layout.xtestattender_item,mNotesCursor,from,to);
			setListAdapter(listAdapter);
            
        }
    }
    
    protected void onListItemClick(ListView l, View v, int position, long id) 
	{
		super.onListItemClick(l, v, position, id);
		
		// Position 0 is the header. With 10 rows the list holds 12 items, so the footer sits at 11
		// and 11+1 equals mtotalItemCount.
		if(position==0)
     		 GetData(REPLACE_MODE);
		else if(mtotalItemCount==position+1)
			 GetData(APPEND_MODE);
	    else
	    {
	     	 String strAttender="";
	         // Subtract 1 for the header to reach the matching cursor row.
	         mNotesCursor.moveToPosition(position-1);
	         strAttender = mNotesCursor.getString(mNotesCursor.getColumnIndexOrThrow("UserName"));
	         Intent i = new Intent(this, AdXTestBugs.class);
             i.putExtra("adinfoid", mstrAdInfoid);
             i.putExtra("targetuser", strAttender);
	         startActivity(i);
	    }
    }
    
    /**
     * Runs on the AsyncTask worker thread. Returns -1 only when the request yields no reply,
     * otherwise 0, even if the XML held no rows.
     */
    private int Do_GetData(int iInsertMode) 
    {
    	int iRet=0;
    	List<NameValuePair> Postparams = new ArrayList<NameValuePair>();
        Postparams.add(new BasicNameValuePair("adinfoid", mstrAdInfoid));
        
        if(iInsertMode==REPLACE_MODE)
          Postparams.add(new BasicNameValuePair("Action", "Refresh"));
        else
          Postparams.add(new BasicNameValuePair("Action", "Getmore"));
        
        Postparams.add(new BasicNameValuePair("LastInfoID", mstrLastInfoID));
        String strXml=MiscNet.getContentbyPost(Postparams,"admangetattender.asp");
  	    
        if(strXml == null)
   	    {	
   	           iRet=-1;
   	    }
   	   else
   	  {
   		   // The number of rows saved is not used here.
   		   SaveXMLtoDatabase(strXml,iInsertMode);
   	  }
        return iRet;
    }
    
    private void GetData(final int iInsertMode) 
    {
    	new AsyncTask<Void, Void, Void>()
    	{ 
			private int iRet;
			 
			@Override
			protected void onPreExecute() 
			{
				// onPreExecute runs on the UI thread, so the dialog can be shown here.
				iRet=0;
				
				m_pDialog = new ProgressDialog(AdAttender.this);
    	   		m_pDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);  
    	   		m_pDialog.setMessage("获取数据中，请稍候……");  
    	   		m_pDialog.setIndeterminate(false);  
    	   		m_pDialog.show();
				
				super.onPreExecute();
			}

			@Override
			protected Void doInBackground(Void... params) 
			{
				// Network and database work happen off the UI thread; iRet carries the outcome to
				// onPostExecute.
				iRet=Do_GetData(iInsertMode);
				return null;
			}

			@Override
			protected void onPostExecute(Void result) 
			{
				m_pDialog.cancel();
				if(iRet==0)
				{
	    			   fillData();
	    			   // Restores the position recorded by the scroll listener before the adapter
	    			   // was swapped.
	    			   mCommonListView.setSelection(mCurPostion);
				}
	    		else
	                  	Toast.makeText(getApplicationContext(), Misc.getToast(), Toast.LENGTH_SHORT).show();
				super.onPostExecute(result);
			}			
		}.execute();		
	}     
    
    protected void onActivityResult(int requestCode, int resultCode, Intent intent) 
	{
		super.onActivityResult(requestCode, resultCode, intent);
	}
    
   // Parses the attender list XML into the local table; in replace mode the table is cleared first.
   private int SaveXMLtoDatabase(String strXMLFile,int iInsertMode)
   {
	   // Counts inserted rows, one per closing row tag.
	   int iCount=0;
	   int eventType=0;
	   XmlPullParserFactory factory = null;
       try 
	   {
		   factory = XmlPullParserFactory.newInstance();
	   } 
       catch (XmlPullParserException e) 
       {
		  Log.e("" + R.string.app_name, e.toString());
		  e.printStackTrace();
	   }
	
	   factory.setNamespaceAware(true);
	   XmlPullParser xpp = null;
	   try 
	   {
		  xpp = factory.newPullParser();
	   } 
	   catch (XmlPullParserException e) 
	   {
		Log.e("" + R.string.app_name, e.toString());
			e.printStackTrace();
	   }
	   try 
	   {
		  xpp.setInput(new StringReader(strXMLFile));
	   } 
	   catch (XmlPullParserException e) 
	   {
		   Log.e("" + R.string.app_name, e.toString());
			e.printStackTrace();
	   }	
	    int iIsValidKey=0;
	    String key="";
	    
	    try 
	    {
			eventType = xpp.getEventType();
		} 
	    catch (XmlPullParserException e1) 
	    {
			e1.printStackTrace();
		}
		
	    // All inserts, and the delete in replace mode, share one transaction, so rows inserted
	    // before a parse error are still committed.
	    DbAdapter.beginTransaction();
	    if(iInsertMode==REPLACE_MODE)
	       DbAdapter.DeleteXtestAttenderTable();
		
	    // One ContentValues is reused for every row and never cleared; keys are only overwritten
	    // as tags arrive.
	    ContentValues initialValues = new ContentValues();
       
	    while (eventType != XmlPullParser.END_DOCUMENT) 
	    {
	    	if(eventType == XmlPullParser.START_DOCUMENT) 
	    	{
			
			} 
		    else if(eventType == XmlPullParser.START_TAG) 
		    {
			     String Tag=xpp.getName();
			     if(Tag != null)
			     {
			    	 // Tag names match in any letter case and map to column names, for example
			    	 // Username to UserName and model to Model; any other tag, including row
			    	 // itself, clears iIsValidKey.
			    	 iIsValidKey=1;
			    	 if(Tag.equalsIgnoreCase("InfoID"))
			    	     key="InfoID";
				     else if(Tag.equalsIgnoreCase("Username"))
				    	 key="UserName";
			    	 else if(Tag.equalsIgnoreCase("UserIP"))
			    		 key="UserIp";
			    	 else if(Tag.equalsIgnoreCase("IMEI"))
			    		 key="IMEI";
			    	 else if(Tag.equalsIgnoreCase("IMSI"))
			    		 key="IMSI";
			    	 else if(Tag.equalsIgnoreCase("IMSICount"))
			    		 key="IMSICount";
			    	 else if(Tag.equalsIgnoreCase("XTestedStatus"))
			    		 key="XTestedStatus";
			    	 else if(Tag.equalsIgnoreCase("PostedAnswersStatus"))
			    		 key="PostedAnswersStatus";
			    	 else if(Tag.equalsIgnoreCase("PostedRepoterStatus"))
			    		 key="PostedRepoterStatus";
			    	 else if(Tag.equalsIgnoreCase("PassedReporterStatus"))
			    		 key="PassedReporterStatus";
			    	 else if(Tag.equalsIgnoreCase("CapturePicPath"))
			    		 key="CapturePicPath";
			    	 else if(Tag.equalsIgnoreCase("CapturePicName"))
			    		 key="CapturePicName";
			    	 else if(Tag.equalsIgnoreCase("DatePosted"))
			    		 key="DatePosted";
			    	 else if(Tag.equalsIgnoreCase("Timestamp"))
			    		 key="Timestamp";
			    	 else if(Tag.equalsIgnoreCase("model"))
			    		 key="Model";
			    	 else if(Tag.equalsIgnoreCase("brand"))
			    		 key="brand";
				     else
					     iIsValidKey=0;
			    	 
			    	// Stores an empty string first, so an element with no text, such as an empty
			    	// CapturePicName, still replaces the previous row's value.
			    	if(1 == iIsValidKey)
			    		initialValues.put(key, "");
				
			     }
		   }
	       else if(eventType == XmlPullParser.END_TAG) 
	       {
			    String Tag=xpp.getName();
			    if(Tag != null)
			    {
			    	// Clearing the flag keeps whitespace between elements from being written into
			    	// the last key.
			    	iIsValidKey=0;
	                if(Tag.equalsIgnoreCase("row"))
	                {
		               // A row is inserted at each closing row tag with whatever the ContentValues
		               // hold at that moment.
		               DbAdapter.InsertANewXtestAttender(initialValues);
	                   iCount++;
	                }
	           } 
	       } 
           else if(eventType == XmlPullParser.TEXT) 
	       {
			    String value=xpp.getText();
			    if(value != null)
			    {
				    if(iIsValidKey==1)
				    {
				    	// Dates and timestamps go through Misc.EraseYear and Misc.EraseSecond
				    	// before they are stored.
				    	if(key.equalsIgnoreCase("DatePosted"))
				    	   value=Misc.EraseYear(value);
				    	
				    	if(key.equalsIgnoreCase("Timestamp"))
				    	   value=Misc.EraseSecond(value);
				    	
				    	initialValues.put(key, value);
				    }
			    }
			} 
			 try 
			 {
			  	// Parse errors are printed but not rethrown, and they end parsing as END_DOCUMENT
			  	// does.
			  	eventType = xpp.next();
			  } 
			  catch (XmlPullParserException e) 
			  {
			    	e.printStackTrace();
			    	eventType = XmlPullParser.END_DOCUMENT;
			  }
			  catch (IOException e) 
			  {
			   e.printStackTrace();
			   eventType = XmlPullParser.END_DOCUMENT;
			   }
	   }
	
	  DbAdapter.setTransactionSuccessful();
	  DbAdapter.endTransaction();
	  return iCount;
   }
   
	private void showToast(final String msg)
	{
		// Posts through mHandler, so a background thread can call this and the toast still shows
		// on the UI thread.
		mHandler.post(new Runnable() 
		{
	          public void run() 
	          {
	               Toast.makeText(getApplicationContext(), msg, Toast.LENGTH_SHORT).show();
	          }
	     });
	}

    @Override
	protected void onRestart() {
		super.onRestart();
	}
	
	@Override
	protected void onStart() {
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
