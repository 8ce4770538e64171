/*
 * Shows a screen of info and buttons that open other activities, confirms and then clears the
 * cached picture directory, and shows a server broadcast title on a button. On creation it starts
 * two background tasks. One fetches broadcast entries into the static title and content fields.
 * The other compares the server's version record with Misc.getVerCode() and either opens update
 * with the new version's details or shows a toast. Cache cleaning and update checking each create
 * a spinner in the shared m_pDialog field, which onDestroy dismisses if it is still showing.
 */
package com.torvitec;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.util.Log;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.Window;
import android.widget.Button;
import android.widget.TextView;
import android.widget.Toast;

import java.io.File;
import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class More extends Activity {
	
	private static final int EXIT_ID = Menu.FIRST;
	ProgressDialog m_pDialog;
	/**
	 * Set from the first verCheck.json record by Do_CheckUpdate on the background thread; -1 and
	 * the empty strings stay until a record parses.
	 */
	private int miNewVerCode = -1;
	private String mstrNewVerName = "";
	private String mstrapkName = "";
	private String mstrVerInfo = "";
	/**
	 * Static, so the broadcast text outlives this activity and keeps an earlier fetch's value when
	 * a later fetch fails or returns no entries; filled by CheckNewBroadcast.
	 */
	public static String mstrBroadcast_title = "";
	public static String mstrBroadcast_content = "";
	private Button mButtonBroadcast = null;
	
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Window features must be requested before setContentView, which is why these calls come
        // first.
        requestWindowFeature(Window.FEATURE_NO_TITLE);   
        requestWindowFeature(Window.FEATURE_PROGRESS);
		setContentView(R.layout.more);
		TextView TxtVwAppVersion = (TextView) findViewById(R.id.app_version);
		TextView TxtVwQQInfo = (TextView) findViewById(R.id.qqinfo);
		TxtVwQQInfo.setText(Misc.mstrQQInfo);
		TxtVwAppVersion.setText("版本：" + Misc.getVerName());
		
		findViewById(R.id.sina_weibo).setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View view) {
				Intent i=new Intent(More.this,Weibobonus.class);
				i.putExtra("weibotype","sina");
				startActivity(i);
			}});
		// Weibobonus builds its screen only for these users.
		if (!(Misc.IsAdminUser() || Misc.IsFinanceUser() || Misc.IsPartnerUser()))
			findViewById(R.id.sina_weibo).setVisibility(View.GONE);
		
		Button ButtonFeedBack = (Button) findViewById(R.id.btn_feedback);
		ButtonFeedBack.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View view) {
				Intent i=new Intent(More.this,UniSend.class);
				i.putExtra("sendtype","feedback");
				startActivity(i);
			}});
		
		mButtonBroadcast= (Button) findViewById(R.id.btn_broadcast);
		mButtonBroadcast.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View view) {
					Intent i=new Intent(More.this,Weibo.class);
					i.putExtra("type", "broadcast");
					startActivity(i);
				}});
		
		Button ButtonSetting = (Button) findViewById(R.id.more_setting);
		ButtonSetting.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View view) {
				startActivity(new Intent(More.this,Preference.class));
			}});
		
		Button ButtonCleanCache = (Button) findViewById(R.id.btn_cleancache);
		ButtonCleanCache.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View view) {
				// The cache is cleared only from the positive button; the negative button's
				// listener does nothing, so the dialog just closes.
				Dialog dialog =new AlertDialog.Builder(More.this).setMessage("是否确定清空缓存图片文件？").setNegativeButton("放弃", 
						new DialogInterface.OnClickListener(){
							@Override
							public void onClick(DialogInterface dialog, int which) {
							}
				}).setPositiveButton("确定", new DialogInterface.OnClickListener(){
					@Override
					public void onClick(DialogInterface dialog, int whichButton) {
						CleanCachePic();
					}
				}).create();
		    	dialog.show();
			}});
		
		Button ButtonHelp = (Button) findViewById(R.id.btn_help);
		ButtonHelp.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View view) {
				Intent i=new Intent(More.this,Help.class);
				i.putExtra("type", "help");
				startActivity(i);
			}});
		
		Button Buttonupgradefail = (Button) findViewById(R.id.upgradefail);
		Buttonupgradefail.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View view) {
		        Misc.ShowDialog(More.this,"下载乐赚新版本后，如果安装失败，需要先卸载当前版本，然后到/leleyuan/upgrade/目录下安装刚下载的乐赚版本。");
			}});
		// Both tasks start on every onCreate, so the version check and its toast or update screen
		// happen each time this activity is created.
		CheckNewBroadcast();
		CheckUpdate();
    }
    
    private void CheckNewBroadcast()
    {
		AsyncTask<Void, Void, Void> CheckNewBroadcast = new AsyncTask<Void, Void, Void>(){
			@Override
			protected void onPreExecute() 
			{
				super.onPreExecute();
			}
			@Override
			protected Void doInBackground(Void... params) 
			{
				// Posts an empty parameter list; a null reply skips parsing and leaves the static
				// fields as they were.
				String strXml = MiscNet.getContentbyPost(new ArrayList<>(),"getbroadcast.asp");
				if (strXml != null)
				{
					try
					{      
						JSONArray resarray = new JSONArray(strXml);
					   	if (resarray.length() > 0) 
					   	{
							JSONObject obj = resarray.getJSONObject(0);
							// The title comes only from the first entry, while the content joins
							// every entry's content, each prefixed by a tab and separated by a
							// blank line, e.g. contents "a" and "b" give "\ta\n\n\tb".
							mstrBroadcast_title = obj.getString("title");
							mstrBroadcast_content = "\t" + obj.getString("content");
							for(int i = 1;i<resarray.length();i++)
							{
								obj = resarray.getJSONObject(i);
								String strContent = obj.getString("content");
								mstrBroadcast_content += "\n\n\t" + strContent;
							}
					   	}
					}
			        catch(JSONException e)
					{
						Log.e(R.string.app_name + "maintab",e.toString());
					}
				}
				return null;
			}
			@Override
			protected void onPostExecute(Void result) 
			{
				View v = findViewById(R.id.btn_broadcast_view); 
				// An empty title hides the broadcast button and its companion view
				// btn_broadcast_view together.
				if (!mstrBroadcast_title.equalsIgnoreCase(""))
				{
					mButtonBroadcast.setText(mstrBroadcast_title);
				}
				else
				{
					v.setVisibility(View.GONE);
					mButtonBroadcast.setVisibility(View.GONE);
				}
				super.onPostExecute(result);
			}
		};
		CheckNewBroadcast.execute();
    }
    
    private int Do_CheckUpdate()
    {
    	// Result codes: -1 for no reply, a JSON error or an empty array; 0 when the server's
    	// verCode is greater than Misc.getVerCode(); 1 otherwise.
    	int iRet = -1;// 网络连接错误
		String verjson = MiscNet.getContent("verCheck.json");
		if (verjson != null)
		{
			try
			{      
				JSONArray resarray = new JSONArray(verjson);
			   	if (resarray.length() > 0) 
			   	{
					JSONObject obj = resarray.getJSONObject(0);
					// verCode arrives as a string and is parsed; e.g. "12" against a current code
					// of 10 yields 0, while "10" against 10 yields 1, since equal codes count as
					// up to date.
					miNewVerCode = Integer.parseInt(obj.getString("verCode"));
					mstrNewVerName = obj.getString("verName");
					mstrapkName = obj.getString("apkName");
					mstrVerInfo = obj.getString("verInfo"); 	
				    int iCurVerCode = Misc.getVerCode();		
				    iRet = miNewVerCode > iCurVerCode ? 0 : 1;			    
			   	}
			}
	        catch(JSONException e)
			{
				Log.e(R.string.app_name + "maintab",e.toString());
			}
		}
		return iRet;
    }
    
    private void CheckUpdate()
    {
		AsyncTask<Void, Void, Void> checkUpdate = new AsyncTask<Void, Void, Void>(){
			// Written in doInBackground and read in onPostExecute, which AsyncTask runs on the UI
			// thread after the background work finishes.
			private int iRet =-1;
			@Override
			protected void onPreExecute() 
			{
				m_pDialog = new ProgressDialog(More.this);
				m_pDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
		        m_pDialog.setMessage("正在检查更新，请稍候……");
		        m_pDialog.setIndeterminate(false);	
		        m_pDialog.show();
				super.onPreExecute();
			}
			@Override
			protected Void doInBackground(Void... params) 
			{
				iRet = Do_CheckUpdate();
				return null;
			}
			@Override
			protected void onPostExecute(Void result) 
			{
				if (0 == iRet)
				{
					// The update details come from the fields Do_CheckUpdate filled, so they are
					// only valid when iRet is 0.
					final Intent i = new Intent(More.this,update.class);
					i.putExtra("verCode", miNewVerCode);
					i.putExtra("verName", mstrNewVerName);
					i.putExtra("apkName", mstrapkName);
					i.putExtra("verInfo", mstrVerInfo);
					startActivity(i);
				}
				else if (1 == iRet)
				{
					Toast.makeText(More.this, "当前版本已为最新版本", Toast.LENGTH_SHORT).show();
				}
				else
				{
					// For -1 the message text comes from Misc.getToast().
					Toast.makeText(getApplicationContext(), Misc.getToast(), Toast.LENGTH_SHORT).show();
				}
				// The spinner is cancelled after whichever outcome is shown.
				m_pDialog.cancel();
				super.onPostExecute(result);
			}
		};
		checkUpdate.execute();
    }
    
    private void CleanCachePic()
    {
		AsyncTask<Void, Void, Void> CleanCachePic = new AsyncTask<Void, Void, Void>(){
			private int iRet =-1;  
			@Override
			protected void onPreExecute() 
			{
				// Overwrites m_pDialog, so the field holds the spinner of the most recently
				// started task.
				m_pDialog = new ProgressDialog(More.this);
				m_pDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
		        m_pDialog.setMessage("正在清空缓存图片，请稍候……");
		        m_pDialog.setIndeterminate(false);	
		        m_pDialog.show();
				super.onPreExecute();
			}
			@Override
			protected Void doInBackground(Void... params) 
			{
	        	try
	        	{            	        	
		        	File PicCacheDir = new File(FileManager.getPicDir());
		        	if (PicCacheDir.exists())
		        	{
		        		// listFiles returns null if the path is not a directory or cannot be read,
		        		// hence the check.
		        		File[] filesArr = PicCacheDir.listFiles();
		        		if(filesArr!=null)
		        		{
				        	File file = null;
				        	for (int i = 0, nCount = filesArr.length; i < nCount; i++) 
				        	{
				        		file = filesArr[i];
				        		if (file.exists()) 
				        		{
				        			// Only direct entries are deleted; File.delete fails on a
				        			// non-empty subdirectory and its result is ignored, so such
				        			// entries remain.
				        			file.delete();
				        		}
				        	}			        	      		        			
		        		}
		        	}
	        	} 
	        	catch (Exception ex)
	        	{ 
	        		// Any exception is only printed; onPostExecute still reports completion.
	        		ex.printStackTrace(); 
	        	} 
				return null;
			}
			@Override
			protected void onPostExecute(Void result) 
			{
				Toast.makeText(getApplicationContext(), "缓存图片清空完毕", Toast.LENGTH_SHORT).show();
				m_pDialog.cancel();
				super.onPostExecute(result);
			}
		};
		CleanCachePic.execute();
    }
    
    
    @Override
	public boolean onCreateOptionsMenu(Menu menu) 
	{
    	super.onCreateOptionsMenu(menu);
		return true;
	}
    
    @Override 
    public boolean onMenuItemSelected(int featureId,MenuItem item)
    {
    	// Only the item with EXIT_ID is handled here, through Misc.AppExit; every other id goes to
    	// the superclass and its result is returned.
    	boolean bRet = true;    	
    	switch(item.getItemId())
    	{	
    		case EXIT_ID:
    			Misc.AppExit(More.this);
    			break;
	        default:
	        	bRet = super.onMenuItemSelected(featureId, item);
	        	break;
    	}
    	return bRet;
    }
    
    @Override
    protected void onRestart()
    {
		// Rewrites both texts when the activity comes back from being stopped, so changes made
		// meanwhile to Misc.mstrQQInfo or the version name appear.
		TextView TxtVwQQInfo = (TextView) findViewById(R.id.qqinfo);
		TxtVwQQInfo.setText(Misc.mstrQQInfo);	
    	TextView TxtVwAppVersion = (TextView) findViewById(R.id.app_version);
		TxtVwAppVersion.setText("版本：" + Misc.getVerName());	
    	super.onRestart();
    }
    
    @Override
    protected void onStart()
    {
    	super.onStart();
    }
    
    @Override
    protected void onResume()
    {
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
    	// m_pDialog is null when neither spinner task has run, and only a dialog that is still
    	// showing is dismissed.
    	if (m_pDialog != null && m_pDialog.isShowing())
    	{
    		m_pDialog.dismiss();
    	}
    	super.onDestroy();
    }    
    
}
