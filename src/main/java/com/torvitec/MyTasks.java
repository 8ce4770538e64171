/*
 * Runs the app's task screen. It wires buttons to task zones, starts several offer-wall SDKs, and
 * talks to the app's server through MiscNet posts. On launch it clears the last-zone marker,
 * fetches task status, and checks Wi-Fi eligibility; the status fetch can trigger a referral post,
 * a version check and an ad-list check. Opening a zone goes through Do_NewTask, which asks the
 * server whether the zone is open and caches the answer per zone. ShowTask then writes the zone
 * and the current APK count to a file, snapshots installed apps and opens the wall. On return,
 * onRestart reads that file, and UniGetMoney or the SDK callbacks post earnings to the server and
 * then spend the same amount from the SDK balance.
 */
package com.torvitec;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.ContentValues;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.database.Cursor;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.util.Log;
import android.view.KeyEvent;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.TextView;
import android.widget.Toast;

import cn.waps.UpdatePointsNotifier;

import com.sydedor.AdPublisher.AppConfig;
import com.sydedor.AdPublisher.AppConnect;
import com.sydedor.AdPublisher.GetAmountNotifier;
import com.sydedor.AdPublisher.ReceiveNotifier;
import com.sydedor.AdPublisher.SpendNotifier;

import java.io.BufferedReader;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileWriter;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.StringReader;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import net.pelmevel.bzkkay.offers.parameter.ShowEntranceListener;
import net.pelmevel.bzkkay.offers.parameter.SpendScoreListener;
import net.youmi.android.AdManager;
import net.youmi.android.offers.OffersManager;
import net.youmi.android.offers.PointsChangeNotify;
import net.youmi.android.offers.PointsManager;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;
import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;
import org.xmlpull.v1.XmlPullParserFactory;

/**
 * Implements the point and spend callbacks of several offer SDKs, so this one activity receives
 * every balance report and earns through them.
 */
public class MyTasks extends Activity implements UpdatePointsNotifier,GetAmountNotifier,SpendNotifier,PointsChangeNotify,ShowEntranceListener,SpendScoreListener
{
	/**
	 * Created in onCreate; CheckWifiUser reads its support flag and WifiAuth reads its SSID.
	 */
	private WifiManageClass mWifiManager = null;
	
	/**
	 * Count of apps installed since the last zone was entered. GetLastAdplat sets it from the
	 * APK-count difference, getAppsJustInstalled sets it to 1 when it finds a new package, and
	 * PostJustInstalledInfo sends it as JustInstalledCount.
	 */
	public static int miJustInstalledCount = 0;
	public static List<PackageInfo> pLastAppsInfo = new ArrayList<PackageInfo>();
	/**
	 * Package detected by UniGetMoney before it asks an SDK for points. PostJustInstalledInfo
	 * falls back to it and clears it after every post.
	 */
	public static PackageInfo mpPakInfoJustInstalled = null;
	
	Button mButtonHelp = null;
	private boolean bIsGettingNewTask = false;
	private Button mBtnWifi = null;	
	ProgressDialog m_pDialog;
	
	private String mstrTaskSrc = null;
	/**
	 * Overwritten with the text of NewUserTaskStatus by ParseTaskInfoXML.
	 */
	private String mstrNewUserTaskStatus = "done";
	/**
	 * Starts empty, so TaskInit and CheckTuijian treat the referral as not done. It becomes "done"
	 * from the server's TuijianTaskStatus or from an "ok" reply to PostTuijian.
	 */
	private String mstrTuijianTaskStatus = "";
	
	private TextView mstxtUserName = null;
	private TextView mstxtDatetime = null;
	private TextView mstxtCurLebi = null;	//用户当前的乐币数目
	
	private String mstrMarqueeInfo = "";
	
	/**
	 * Created on the UI thread. showToast and showToastL post through it, so background threads
	 * and SDK callbacks can call them.
	 */
	final Handler mHandler=new Handler();
	
	private Button mBtnLeyuanAD = null;
	
	private Button mBtnGuojing = null;
	private Button mBtnHuangrong = null;
	
	private Button mBtnYangkang = null;
	private Button mBtnYangguo = null;
	
	/**
	 * Filled from the first entry of ver.json by CheckNewVersion and passed to the update screen.
	 */
	private int miNewVerCode = -1;
	private String mstrNewVerName = "";
	private String mstrapkName = "";
	
	/**
	 * Lets only one balance fetch run at a time; onPostExecute clears it.
	 */
	private boolean bIsGetCurLebiInfo = false;

	private boolean bIsWiyunInit = false;
	private boolean bIsMiidiInit = false;
	private boolean bIsSydedorInit = false;
	private boolean bIsDianjinInit = false;
	
	private boolean bIsFirstTime = true;
	private boolean bIsLegalUser = true;
	private boolean bIsTaskLimit = false;
	
	/**
	 * Per zone name: "visited" once the first server check has finished. No entry means the zone
	 * has not been visited yet.
	 */
	Map<String,Object> TaskSrcTipsMap = new HashMap<String,Object>();
	/**
	 * Per zone name: "ok" or "fail" from the latest task_checktasksrc reply.
	 */
	Map<String,Object> TaskSrcLegalUserMap = new HashMap<String,Object>();
	/**
	 * Per zone name: the message shown when the server refuses the zone.
	 */
	Map<String,Object> TaskSrcErrorInfoMap = new HashMap<String,Object>();
	
	private String mstrTaskErrorInfo = "";
	
	private static String strTest = "";
	
	/**
	 * Server reply for a report that came too early; every caller then leaves the SDK balance as
	 * it is.
	 */
	private static final String TOOFAST = "tofast";

	//sydedor
	private AppConnect appConnectInstance = null;
	
	/**
	 * Stops UniGetMoney from running again while it is still running.
	 */
	private boolean mbJustInGetMoney = false;
	
	private static long mlLastPostTime = System.currentTimeMillis();
	
	/**
	 * Guards PostTuijian, which can run from the TaskInit worker and from PostTuijianThread.
	 */
	private boolean mbIsPostingTuijian = false;
	
	private Button mButtonNewUserTask = null;
	
	/**
	 * Suffix appended to the labels of the four quick zone buttons.
	 */
	private static String mstrTaskTips = "下载安装试用，即赚5+元";
	
	/**
	 * True while WifiAuth is running; during that time the Wi-Fi button only shows a wait toast.
	 */
	private boolean mbIsAuthing = false;
	
	/**
	 * Last balance read from the "winads" SDK in UniGetMoney; reset to 0 after an "ok" report.
	 */
	private int iMoneyCounts = 0;
	
	
	
	@Override
	public void onCreate(Bundle savedInstanceState) 
	{
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		
		// A layout failure is only written to Misc.mstrExceptionInfo2, and creation goes on.
		try
		{
			setContentView(R.layout.mytask);
		}
		catch (Exception e)
		{
			Misc.mstrExceptionInfo2 = "mytask onCreate():" + e.toString();
		}
		
		mWifiManager = new WifiManageClass(this);
		mWifiManager.startScan();
		
		mstxtUserName = (TextView)findViewById(R.id.Title_text);
		
		mstxtDatetime = (TextView)findViewById(R.id.text_datetime);
		
		mstxtCurLebi = (TextView)findViewById(R.id.text_curLebi);
		
		
		mBtnWifi = (Button)findViewById(R.id.btn_wifi);
		
		// Despite its variable name, this button opens the weekly top list.
		Button BtnRefreshTask = (Button)findViewById(R.id.btn_topten);
		BtnRefreshTask.setOnClickListener(new View.OnClickListener()
		{
		  public void onClick(View v) 
		  {
			  Intent i = new Intent(MyTasks.this, TopTen.class); 
			  i.putExtra("type", "weektop");
			  startActivity(i);
		  }
		});
		
		mBtnWifi.setOnClickListener(new View.OnClickListener()
		{
		  public void onClick(View v) 
		  {
			  // The Wi-Fi centre does not open while WifiAuth is still running.
			  if (mbIsAuthing)
			  {
				  Toast.makeText(getApplicationContext(), "认证中，请稍候……", Toast.LENGTH_SHORT).show();
			  }
			  else
			  {
				  Intent i = new Intent(MyTasks.this, WifiCenter.class); 
				  startActivity(i);
			  }
		  }
		});
		
		Button ButtonTopLebiTask = (Button)findViewById(R.id.btn_toplebitask);
		ButtonTopLebiTask.setOnClickListener(new View.OnClickListener()
		{
		  public void onClick(View v) 
		  {
			  Intent i = new Intent(MyTasks.this, CommonList.class);
			  i.putExtra("listtype", "toplebitask");
			  startActivity(i);
		  }
		});

	
		mButtonHelp = (Button)findViewById(R.id.btn_help);
		
		mButtonHelp.setOnClickListener(new View.OnClickListener()
		{
		  public void onClick(View v) 
		  {
			  Intent i;
			  i = new Intent(MyTasks.this, Help.class); 
			  i.putExtra("type", "howplay");

			  startActivity(i);
		  }
		});

		mButtonHelp.setText("\t秘笈\t");
		 
		//button: 体验特区
		mBtnLeyuanAD = (Button)findViewById(R.id.btn_leyuanad_gettask);
		mBtnLeyuanAD.setOnClickListener(new View.OnClickListener()
		{
		  public void onClick(View v) 
		  {
			  Intent i = new Intent(MyTasks.this, AdList.class); 
			  
			  startActivity(i);
			  
			  // Replaces the compound drawables with only the right arrow, which removes the
			  // new-ad badge that CheckNewAd places on the left.
			  mBtnLeyuanAD.setCompoundDrawablesWithIntrinsicBounds(0, 0, R.drawable.more_ico_arrow_normal, 0);
		  }
		});
		
		mBtnLeyuanAD.setText("体验特区①(赚取10+元) 需注册并上传截图");
		
		
		
		mBtnGuojing = (Button)findViewById(R.id.btn_guojing_gettask);
		mBtnGuojing.setOnClickListener(new View.OnClickListener()
		{
		  public void onClick(View v) 
		  {
			  // Zone 2 first shows its instructions; the task starts only from the dialog's
			  // positive button.
			  Dialog dialog = new AlertDialog.Builder(MyTasks.this)
                  .setMessage("本区操作说明：\n1.下载安装完毕后会自动打开；\n2. 在运行过程中可以获得乐币")
                  .setPositiveButton("知道了", new DialogInterface.OnClickListener(){
                      public void onClick(DialogInterface dialog, int whichButton){
                    	  // The name returned by Config.getAdPlatByName becomes the zone key for
                    	  // the three caches and for ShowTask.
                    	  Do_NewTask(Config.getAdPlatByName("guojing"));
                      }})
                  
                  .create();
          dialog.show();
		  }
		});
		
		mBtnGuojing.setText("快速赚钱区② " + mstrTaskTips);
		
		
		
		mBtnHuangrong = (Button)findViewById(R.id.btn_huangrong_gettask);
		mBtnHuangrong.setOnClickListener(new View.OnClickListener()
		{
		  public void onClick(View v) 
		  {
			  
			  Do_NewTask(Config.getAdPlatByName("huangrong"));
		  }
		});
		
		mBtnHuangrong.setText("快速赚钱区③ " + mstrTaskTips);
		
		
		
		mBtnYangguo = (Button)findViewById(R.id.btn_yangguo_gettask);
		mBtnYangguo.setOnClickListener(new View.OnClickListener()
		{
		  public void onClick(View v) 
		  {
			  
			  Do_NewTask(Config.getAdPlatByName("yangguo"));
		  }
		});
		
		mBtnYangguo.setText("快速赚钱区④ " + mstrTaskTips);
		
		
		
		mBtnYangkang = (Button)findViewById(R.id.btn_yangkang_gettask);
		mBtnYangkang.setOnClickListener(new View.OnClickListener()
		{
		  public void onClick(View v) 
		  {
			  // Zone 5 also goes through a notice dialog before its task starts.
			  Dialog dialog = new AlertDialog.Builder(MyTasks.this)
              .setMessage("“连我”和“Phone+”应用无法获取乐币，请勿下载")
              .setPositiveButton("知道了", new DialogInterface.OnClickListener(){
                  public void onClick(DialogInterface dialog, int whichButton){
                	  Do_NewTask(Config.getAdPlatByName("yangkang"));
                  }})
              
              .create();
			  dialog.show();
		  }
		});
		mBtnYangkang.setText("快速赚钱区⑤ " + mstrTaskTips);
		
		
		// Must run before any zone is shown, because ShowTask and spendSydedorPoints call
		// appConnectInstance.
		SydedorOfferInit();	//sydedor
		
		//youmi
		AdManager.getInstance(this).init("YOUMI_APP_ID" ,"YOUMI_APP_SECRET", false);
		OffersManager.getInstance(this).onAppLaunch();
		
    	// Makes onPointBalanceChange receive balance changes; onDestroy undoes the registration.
    	PointsManager.getInstance(this).registerNotify(this);
		
		cn.waps.AppConnect.getInstance(this);
		
		net.pelmevel.bzkkay.offers.AdManager.init(this);
		net.pelmevel.bzkkay.offers.AdManager.setPointUnit(this, "乐币");
		// Passes this activity as the entrance listener; its EntranceHide and Entrancedisplay
		// callbacks do nothing.
		net.pelmevel.bzkkay.offers.AdManager.setShowEntranceListener(this, this);
		
		// Resets the last-zone file, so a restart before any zone is opened reads "noadplat";
		// UniGetMoney matches no platform to that name.
		WriteLastAdplat("noadplat");
		
		// TaskInit loads the platform names through Config.InitAdPlatName before its background
		// fetch.
		TaskInit();
		
		CheckWifiUser();
	}
	
	/**
	 * Fetches the ad list on a worker thread and badges the zone 1 button when ParseAdCheckList
	 * finds a row that needs the user.
	 */
	private void CheckNewAd()
	{
		new AsyncTask<Void, Void, Void>() 
		{    
			private boolean bHasNewAd = false;
			
			@Override    
			protected void onPreExecute() 
			{       
				super.onPreExecute();
			}    
	    
			@Override   
			protected Void doInBackground(Void... params) 
			{    
				ConnectivityManager connService = (ConnectivityManager) getSystemService(Context.CONNECTIVITY_SERVICE);
				// Only the Wi-Fi network is checked: IsWifi is "1" when its state name is
				// CONNECTED and "0" otherwise.
				NetworkInfo.State wifi = connService.getNetworkInfo(ConnectivityManager.TYPE_WIFI).getState();
				String strWifi = "0";
				if (wifi.toString().equalsIgnoreCase("CONNECTED")) strWifi = "1";
				
				List<NameValuePair> Postparams = new ArrayList<NameValuePair>();
		    	Postparams.add(new BasicNameValuePair("IsWifi", strWifi));
		    	Postparams.add(new BasicNameValuePair("IMSI", Misc.getIMSI()));
		    	
				String strXml = MiscNet.getContentbyPost(Postparams, "adgetlist.asp");
				// A null reply leaves bHasNewAd false, so the badge stays off.
				if ( null != strXml )
				{
					bHasNewAd = ParseAdCheckList(strXml);
				}
		       	
		    	return null;    
			}    
	    
			protected void onPostExecute(Void result) 
			{
				if (bHasNewAd)
				{
					Toast.makeText(getApplicationContext(), "特区中有新任务", Toast.LENGTH_SHORT).show();
					mBtnLeyuanAD.setCompoundDrawablesWithIntrinsicBounds(R.drawable.n_e_w, 0, R.drawable.more_ico_arrow_normal, 0);
				}
			      super.onPostExecute(result);
			}   
		}.execute();
	}
	
	/**
	 * Walks the ad-list XML and keeps the text of six known tags in map. At each closing row tag
	 * it decides whether that row needs the user, and returns true if any row does. Along the way
	 * it collects installed xtest packages whose status is not yet "1" and reports them
	 * afterwards.
	 */
	private boolean ParseAdCheckList(String strXMLFile)
	{
		boolean bRet = false;
		
		Map<String, Object> map = new HashMap<String, Object>();
		String strPackageNamesInstalled = "";
		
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
        int iIsValidKey = 0;
        
        int eventType = 0;
        try 
        {
            eventType = xpp.getEventType();
        } 
        catch (XmlPullParserException e) 
        {
			e.printStackTrace();
		}
        
        String key = null;
        ContentValues initialValues = new ContentValues();        
        while (eventType != XmlPullParser.END_DOCUMENT) 
        {
            if (eventType == XmlPullParser.START_TAG) 
            {
                String Tag = xpp.getName();
                if ( null != Tag )
                {
                	// Marks a known tag so that the next text event is stored under key; an
                	// unknown tag clears the mark and its text is ignored.
                	iIsValidKey = 1;
                	if (Tag.equalsIgnoreCase("AppPackageName"))
                	{
                		key = "AppPackageName";
                	}
                	else if (Tag.equalsIgnoreCase("UserNextOperation"))
                	{
                		key = "UserNextOperation";
                	}
                	else if (Tag.equalsIgnoreCase("DateWaiting"))
                	{
                		key = "DateWaiting";
                	}
                	else if (Tag.equalsIgnoreCase("AdType"))
                	{
                		key = "AdType";
                	}
                	else if (Tag.equalsIgnoreCase("XTestedStatus"))
                	{
                		key = "XTestedStatus";
                	}
                	else if (Tag.equalsIgnoreCase("PassedReporterStatus"))
                	{
                		key = "PassedReporterStatus";
                	}
                	else
                	{
                		iIsValidKey = 0;
                	}
                    
                    if (1 == iIsValidKey)
                    {
                    	initialValues.put(key, "");
                    }
                }
             } 
            
            else if (eventType == XmlPullParser.END_TAG) 
            {
                String Tag = xpp.getName();
                if (Tag != null) 
                {
            	  // Every end tag clears the mark, so whitespace between elements is not stored
            	  // over the value just read.
            	  iIsValidKey = 0;
            	  if (Tag.equalsIgnoreCase("row")) 
            	  {
            	    // An xtest row counts only when PassedReporterStatus is not "1" and either the
            	    // app is installed with XTestedStatus "1" or not installed with XTestedStatus
            	    // "0". Installed apps with any other status are collected for reporting
            	    // instead.
            	    String strAdType = (String)map.get("AdType");
            	    if ( strAdType.equalsIgnoreCase("xtest") )
            	    {
            	    	String strIsPassed = (String)map.get("PassedReporterStatus");
            	    	if (!strIsPassed.equalsIgnoreCase("1"))
            	    	{
	            	    	String strXTestedStatus = (String)map.get("XTestedStatus");
	            	    	if (Misc.IsInstalled(this, (String) map.get("AppPackageName")))
	            	    	{
	            	    		if (strXTestedStatus.equalsIgnoreCase("1"))
	            	    		{
	            	    			bRet = true;
	            	    		}
	            	    		else
	            	    		{
	            	    			// Builds a semicolon-separated list: "a.b" first, then
	            	    			// "a.b;c.d".
	            	    			if (strPackageNamesInstalled.equalsIgnoreCase("")) strPackageNamesInstalled = (String) map.get("AppPackageName");
	            	    			else strPackageNamesInstalled = strPackageNamesInstalled + ";" + (String) map.get("AppPackageName");
	            	    		}
	            	    	}
	            	    	else
	            	    	{
	            	    		if (strXTestedStatus.equalsIgnoreCase("0")) 
	            	    		{
	            	    			bRet = true;
	            	    		}
	            	    	}
            	    	}
            	    }
            	    else	//exclude AdType.xtest, that is, include doadx, adx and some other default value
            	    {
            	    	// Any other ad type counts when the app is installed, UserNextOperation is
            	    	// 2, 3 or 4 and DateWaiting is "0", or when the app is not installed and
            	    	// UserNextOperation is "1".
            	    	String strUserNextOpt = (String)map.get("UserNextOperation");
        	    		String strDateWaiting = (String)map.get("DateWaiting");
        	    		if (Misc.IsInstalled(this, (String) map.get("AppPackageName")))
        	    		{
        	    			if (strUserNextOpt.equalsIgnoreCase("2") 
        	    				|| strUserNextOpt.equalsIgnoreCase("3") 
        	    				|| strUserNextOpt.equalsIgnoreCase("4"))
        	    			{
        	    				if (strDateWaiting.equalsIgnoreCase("0"))
        	    				{
	        	    				bRet = true;
        	    				}
        	    			}
        	    		}
        	    		else
        	    		{
        	    			if (strUserNextOpt.equalsIgnoreCase("1"))
        	    			{
        	    				bRet = true;
        	    			}
        	    		}
            	    }
            	    
            	    // A new map for each row, so a field missing from one row is not taken from
            	    // the row before.
            	    map = new HashMap<String, Object>();
                } 
            	  
                }
            } 
            
            else if(eventType == XmlPullParser.TEXT)
            {
            	String value = xpp.getText(); 
            	if ( null != value )
            	{
            		if ( 1 == iIsValidKey )
            		{
            			map.put(key, value);
            		}
            	}
            	
            }    
            try 
            {
                eventType = xpp.next();
            } 
            catch (XmlPullParserException e) 
            {
                e.printStackTrace();
                // Any parser or read error ends the loop; bRet keeps whatever the rows so far
                // produced.
                eventType = XmlPullParser.END_DOCUMENT;
            } 
            catch (IOException e) 
            {
                e.printStackTrace();
                eventType = XmlPullParser.END_DOCUMENT;
            }
        }
        
        // Reports the collected packages with from=4 and ignores the reply.
        if (!strPackageNamesInstalled.equalsIgnoreCase(""))
        {
        	List<NameValuePair> Postparams = new ArrayList<NameValuePair>();
        	Postparams.add(new BasicNameValuePair("packagelist", strPackageNamesInstalled));
    		Postparams.add(new BasicNameValuePair("from", "4"));
    		Postparams.add(new BasicNameValuePair("IMSI", Misc.getIMSI()));
    		MiscNet.getContentbyPost(Postparams, "adrecordinstalled.asp");
        }
		return bRet;
	}

	@Override
    public boolean onCreateOptionsMenu(Menu menu) 
    {
    	super.onCreateOptionsMenu(menu);
    	
    	// Item id 1 is the case handled in onMenuItemSelected.
    	menu.add(0, 1, 0, "帮助").setIcon(R.drawable.icon_help);
    	return true;
    }
	

    @Override
    public boolean onMenuItemSelected(int featureId, MenuItem item)
    {
    	switch (item.getItemId()) {
        case 1:
        	Intent i = new Intent(MyTasks.this, Help.class); 
            i.putExtra("type", "help");
            startActivity(i);
            break;
    	}
    	return super.onMenuItemSelected(featureId, item);
    }
	
	/**
	 * Called from Do_NewTask's onPreExecute on the UI thread, so the network post runs on a
	 * separate thread. Nothing happens once the referral is done or when no referral ID is set.
	 */
	private void CheckTuijian()
	{
		if (!mstrTuijianTaskStatus.equalsIgnoreCase("done"))
		{
			if (!Misc.TUIJIAN_ID.equalsIgnoreCase(""))
			{
				Thread t = new Thread(new PostTuijianThread());
				t.start();
			}
		}
	}
	
	/**
	 * Posts a hardware description and the referral ID. The status becomes "done" only on an "ok"
	 * reply, so any other reply or a failure lets a later call try again.
	 */
	private void PostTuijian()
	{
		if (mbIsPostingTuijian) return;
		mbIsPostingTuijian = true;
		
		List<NameValuePair> Postparams = new ArrayList<NameValuePair>();
		
		// The CPU info array holds the type at index 0 and the clock rate at index 1.
		String[] strCPUInfo = Deamon.getCpuInfo();
		Postparams.add(new BasicNameValuePair("BOARD", Build.BOARD));
		Postparams.add(new BasicNameValuePair("CPUType", strCPUInfo[0]));
		Postparams.add(new BasicNameValuePair("CPUNo", ""));
		Postparams.add(new BasicNameValuePair("CPUHZ", strCPUInfo[1]));
		Postparams.add(new BasicNameValuePair("RAMSize", Deamon.getTotalMemory()));
		Postparams.add(new BasicNameValuePair("BRAND", Build.BRAND));
		Postparams.add(new BasicNameValuePair("DEVICE", Build.DEVICE));
		Postparams.add(new BasicNameValuePair("HARDWARE", Build.HARDWARE));
		Postparams.add(new BasicNameValuePair("MANUFACTURER", Build.MANUFACTURER));
		Postparams.add(new BasicNameValuePair("MODEL", Build.MODEL));
		Postparams.add(new BasicNameValuePair("PRODUCT", Build.PRODUCT));
		Postparams.add(new BasicNameValuePair("OSRELEASE", Build.VERSION.RELEASE));
		Postparams.add(new BasicNameValuePair("ScreenWidth", String.valueOf(Misc.getScreenWidth())));
		Postparams.add(new BasicNameValuePair("ScreenHeight", String.valueOf(Misc.getScreenHeight())));		
		Postparams.add(new BasicNameValuePair("IMSI", Misc.getIMSI()));
		// TUIJIAN_ID "10001" minus 10000 gives a tuijianID of 1.
		Postparams.add(new BasicNameValuePair("tuijianID", String.valueOf(Integer.valueOf(Misc.TUIJIAN_ID)-10000)));
		
		String strXmlRet = MiscNet.getContentbyPost(Postparams, "posttuijian.asp");
		
		// The guard is released on both paths; without that, no later retry could post.
		if (null == strXmlRet)
		{    			   
			mbIsPostingTuijian = false;
		}
		else
		{
			if (strXmlRet.equalsIgnoreCase("ok"))
			{
				mstrTuijianTaskStatus = "done";
			}
			
			mbIsPostingTuijian = false;
		}
	}
	

	private void TaskInit()
	{
		Config.InitAdPlatName();
		
		new AsyncTask<Void, Void, Void>() 
	    {
			private int iRet = 0;
			@Override
	    	protected void onPreExecute() 
	    	{
	    	    super.onPreExecute();
	    	 }
	    	 
	    	@Override
	    	protected Void doInBackground(Void... params) 
	    	{
	    		String strUserName = Misc.getUserName(); 
	    		while ( "" == strUserName)
	    		{
	    			Misc.MySleep(1000);
	    			strUserName = Misc.getUserName(); 
	    		}
	    		  
	    		List<NameValuePair> Postparams = new ArrayList<NameValuePair>();
	    		Postparams.add(new BasicNameValuePair("IMSI", Misc.getIMSI()));
	    		// Asks for task status, which ParseTaskInfoXML writes into the two status fields.
	    		String strXml = MiscNet.getContentbyPost(Postparams, "task_getnewtask.asp");
	    		if (null == strXml)
	    		{
	    			// -1 makes onPostExecute show Misc.getToast() instead of going on to
	    			// CheckNewAd.
	    			iRet = -1;
	    		}
	    		else
	    		{
	    			ParseTaskInfoXML(strXml);
	    			// The referral is posted on this worker thread, and only when an IMSI is
	    			// available. An "ok" reply sets the status to "done" in time for the version
	    			// check below.
	    			if (!mstrTuijianTaskStatus.equalsIgnoreCase("done"))
	    			{
	    				if (!Misc.TUIJIAN_ID.equalsIgnoreCase(""))
	    				{
	    					String strIMSI = Misc.getIMSI();
	    					if (null != strIMSI)
	    					{
	    						if (!strIMSI.equalsIgnoreCase(""))
	    						{
					    			PostTuijian();
	    						}
	    					}
	    				}
	    			}
	    			
	    			// The version check runs only once the referral is done, whether the server
	    			// said so or the post just succeeded.
	    			if (mstrTuijianTaskStatus.equalsIgnoreCase("done"))
	    			{
						CheckNewVersion();
	    			}
    			}
	    		
	    		return null;    
	    	}
	    	
	    	protected void onPostExecute(Void result) 
	    	{  
	    		if ( -1 == iRet)
	    		{
	    			showToast(Misc.getToast());
	    		}
	    		else	//check whether there are new ads in leyuan
    			{
    				CheckNewAd();
	    	      super.onPostExecute(result);
    			}
	    	}  
	       
	       // It waits for a login, so it runs beside the serial queue, as AsyncTasks did on the API levels the app targets.
	     }.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
	}
	
	  /**
	   * Each start tag NewUserTaskStatus or TuijianTaskStatus selects the field that the next text
	   * event fills. The method returns 0 on every path.
	   */
	  public int ParseTaskInfoXML(String strXMLFile)
	  {
	    int iRet = 0;
	    	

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
	    int iKeyType = 0;
	    
	    int eventType = 0;
	    try 
	    {
	        eventType = xpp.getEventType();
	    } 
	    catch (XmlPullParserException e) 
	    {
			e.printStackTrace();
		}
	    
	    while (eventType != XmlPullParser.END_DOCUMENT) 
	    {
		    if (eventType == XmlPullParser.START_TAG) 
		    {
		        String Tag = xpp.getName();
		        if ( null != Tag )
		        {
		        	if ( Tag.equalsIgnoreCase("NewUserTaskStatus") )
		        	{
		        		iKeyType = 1;
		        	}
		        	else if ( Tag.equalsIgnoreCase("TuijianTaskStatus") )
		        	{
		        		iKeyType = 2;
		        	}
		         } 
		    
		    } 
		    else if(eventType == XmlPullParser.TEXT)
		    {
		    	String value = xpp.getText(); 
		    	if ( null != value )
		    	{
		    		switch (iKeyType)
			    	{
			    	   case 1:
			    		   mstrNewUserTaskStatus = value;
			    		   break;
			    	   case 2:
			    		   mstrTuijianTaskStatus = value;
			    		   break;
			    		default:
			    			break;
			    	}
		    	}
		    	
		    	// Cleared after any text event, so only the first text after the tag is used and
		    	// later text is ignored until another status tag appears.
		    	iKeyType = -1;
		    }    

		    try 
		    {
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

		
	    return iRet;
	  }

	/**
	 * Runs on TaskInit's worker thread and reads only the first element of the ver.json array.
	 * With verCode "12" and a current version code of 11, the update screen opens with the four
	 * fields; an equal or lower code does nothing.
	 */
	private void CheckNewVersion()
	{
		String verjson = MiscNet.getContent( "ver.json");
    	if(verjson!=null)
    	{
    		try 
    		{
    			JSONArray array = new JSONArray(verjson);
    			if(array.length()>0)
    			{
    				JSONObject obj = array.getJSONObject(0);
    				miNewVerCode = Integer.parseInt(obj.getString("verCode")) ;
    				mstrNewVerName = obj.getString("verName");
    				mstrapkName = obj.getString("apkName");
    				int iCurVerCode = Misc.getVerCode();
    				if (miNewVerCode > iCurVerCode)
    				{
    					Intent i = new Intent(this, update.class);
    					i.putExtra("verCode", miNewVerCode);
    					i.putExtra("verName", mstrNewVerName);
    					i.putExtra("apkName", mstrapkName);
    					i.putExtra("verInfo", obj.getString("verInfo"));
    					startActivity(i);
    				}
    			}
    		}
    		catch (JSONException e){ Log.e(R.string.app_name + "maintab", e.toString()); }
    	}
	}
	
	private void GetCurLebiInfo()
	{
		if (bIsGetCurLebiInfo) return;
		bIsGetCurLebiInfo = true;
		new AsyncTask<Void, Void, Void>() 
	    {
			// Stays "0" when the fetch or the JSON fails, so the screen then shows 0.
			private String strCurLebi = "0";
			private int iRet = 0;
			@Override
	    	protected void onPreExecute() 
	    	{
	    	    super.onPreExecute();
	    	 }
	    	 
	    	@Override
	    	protected Void doInBackground(Void... params) 
	    	{
	    		String strUserName = Misc.getUserName(); 
	    		while ( "" == strUserName)
	    		{
	    			Misc.MySleep(1000);
	    			strUserName = Misc.getUserName(); 
	    		}
	    		
	    		// The post carries no parameters.
	    		String strXml = MiscNet.getContentbyPost(new ArrayList<NameValuePair>(), "getcurlebiinfo.asp");
	    		if (null == strXml)
	    		{
	    			iRet = -1;
	    		}
	    		else
	    		{
	    			JSONArray array;
					try {
						array = new JSONArray(strXml);
				        if(array.length()>0)
		    			{
		    				strCurLebi = array.getJSONObject(0).getString("CurLebi");
		    			}
					} catch (JSONException e) {
						Log.e(R.string.app_name + "mytask", e.toString());
					}   		
	    		}

	    		return null;    
	    	}
	 	    	  	
	    	protected void onPostExecute(Void result) 
	    	{
	    		bIsGetCurLebiInfo = false;
    			// The Integer round trip normalises the text; for example, "007" is shown as "7".
    			int iCurLebi = Integer.valueOf(strCurLebi);
    			strCurLebi = String.valueOf(iCurLebi);
    			mstxtCurLebi.setText(strCurLebi);
	    		super.onPostExecute(result);
	    	}  
	       
	     }.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
		
	}

	/**
	 * Replaces the stored snapshot with the names of all non-system packages installed now;
	 * getAppsJustInstalled later compares the device against this snapshot.
	 */
	public static void UpdateAllApps(Context context)
	{
		DbAdapter.DeletePackageInstalledTable();
		// One ContentValues is reused; each put overwrites Packagename before the next insert.
		ContentValues initialValues = new ContentValues();
		List<PackageInfo> paklist = context.getPackageManager().getInstalledPackages(0);
	
		for (int i=0; i < paklist.size(); i++) 
		{
			PackageInfo pak = paklist.get(i);
	               
	        // if it is not a system application, we need to list it  
	        if ((pak.applicationInfo.flags & ApplicationInfo.FLAG_SYSTEM) <= 0 )  
	        {

	        	initialValues.put("Packagename", pak.packageName);
	        	DbAdapter.InsertANewPackageInstalled(initialValues);
	        }  
		}
		Misc.DbLog("paklist.size() in UpdateAllApps: " + paklist.size());
	}
	
	
	/**
	 * Returns the first non-system package that is missing from the snapshot, or null. For each
	 * non-system package it scans the whole snapshot cursor; if no row matches, j ends equal to
	 * the row count and that package becomes the result. The next non-system package then sees a
	 * result and stops the loop. With a snapshot of {a, b} and installed a, b, c, it returns c.
	 */
	public static PackageInfo getAppsJustInstalled(Context context)
	{
		PackageInfo pNewPak = null, pak;
		List<PackageInfo> paklist = context.getPackageManager().getInstalledPackages(0);
		Misc.DbLog("paklist.size() in getAppsJustInstalled: " + paklist.size());
		int i, j;
		for (i=0; i < paklist.size(); i++) 
		{
			pak = paklist.get(i);
	               
	        // if it is not a system application, we need to list it  
	        if ((pak.applicationInfo.flags & ApplicationInfo.FLAG_SYSTEM) <= 0 )  
	        {
	        	Cursor packageCursor = DbAdapter.FetchAllPackageInstalled();
	        	if ( null == pNewPak  )
	        	{
	        		// An empty snapshot ends the search at once with null, so nothing counts as
	        		// new.
	        		if (0 == packageCursor.getCount())
	        		{
	        			Misc.DbLog("packageCursor.getCount(): " + packageCursor.getCount());
	        			packageCursor.close();
	        			break;
	        		}
	        		else
	        		{
	        			packageCursor.moveToFirst();
	        			for(j = 0; j < packageCursor.getCount(); j++)
		        		{
		        			if (pak.packageName.equalsIgnoreCase(packageCursor.getString(packageCursor
			        				.getColumnIndexOrThrow("Packagename"))))
		        			{
		        				break;
		        			}
		        			else
		        			{
		        				packageCursor.moveToNext();
		        			}

		        		}
	        			if (j == packageCursor.getCount()) pNewPak = pak;
	        			packageCursor.close();
					} // end else
	        	} // end if
	        	else	//means: we can find the app which is new.
	        	{
	        		Misc.DbLog("packageCursor.getCount(): " + packageCursor.getCount());
	        		packageCursor.close();
	        		break;
	        	}
	        }  
		}
        if ( null != pNewPak  )
        {
        	// Sets the count to 1 only when a package was found; otherwise the value set by
        	// GetLastAdplat stays.
        	miJustInstalledCount = 1;
        	Misc.DbLog(pNewPak.packageName);
        }

		Misc.DbLog("i: " + i);
		return pNewPak;
	}
	
	
	/**
	 * True only when the zone has no entry. Any stored text makes it false, because bIsFirst
	 * starts false.
	 */
	private boolean IsFirstVisit( String strTaskSrc )
	{
		boolean bIsFirst = false;
		
		String strTaskInfo = (String)TaskSrcTipsMap.get(strTaskSrc);
		if (null == strTaskInfo)	//means: doesn't find it 
		{
			bIsFirst = true;
		}
		else
		{
			if (strTaskInfo.equalsIgnoreCase("visited"))
			{
				bIsFirst = false;
			}
		}
		return bIsFirst;
	}

	/**
	 * A zone never checked, or with a reply other than "ok", counts as refused.
	 */
	private boolean IsLegalUser( String strTaskSrc )
	{
		boolean bIsLegalUser = false;		//false as default
		
		String strTaskInfo = (String)TaskSrcLegalUserMap.get(strTaskSrc);
		if (null != strTaskInfo)	//means: a check result was found
		{
			if (strTaskInfo.equalsIgnoreCase("ok"))
			{
				bIsLegalUser = true;
			}
		}
		
		return bIsLegalUser;
	}
	
	/**
	 * On a repeat visit it acts at once on the cached result and still checks again in the
	 * background, which refreshes the caches for the next tap. On the first visit it shows a
	 * spinner and acts only when the check finishes.
	 */
	private void Do_NewTask( final String strTaskSrc )
	{
		if ( !IsFirstVisit(strTaskSrc) )
		{
			if (IsLegalUser(strTaskSrc))
			{
				ShowTask(strTaskSrc);
			}
			else
			{
				showToast((String)TaskSrcErrorInfoMap.get(strTaskSrc));
			}
		}
		
		new AsyncTask<Void, Void, Void>() 
	    {
			private int iRet = 0;
			
			@Override
	    	protected void onPreExecute() 
	    	{
				// The spinner appears only on the first visit, which is exactly when onPostExecute
				// will cancel it.
				if ( IsFirstVisit(strTaskSrc) )
				{
		    	    m_pDialog = new ProgressDialog(MyTasks.this);
		    	    m_pDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
		    	    m_pDialog.setMessage("首次进入，正在初始化，请稍候……");
		    	    m_pDialog.setIndeterminate(false);
		    	    
		    	    m_pDialog.show();
				}
				
				// Each zone tap also retries the referral post if it is still pending.
				CheckTuijian();
				
	    	    super.onPreExecute();
	    	 }
	    	 
	    	@Override
	    	protected Void doInBackground(Void... params) 
	    	{
	    		List<NameValuePair> Postparams = new ArrayList<NameValuePair>();
	    		Postparams.add(new BasicNameValuePair("tasksrc", strTaskSrc));
	    		Postparams.add(new BasicNameValuePair("IMSI", Misc.getIMSI()));
	    		String strXml = MiscNet.getContentbyPost(Postparams, "task_checktasksrc.asp");
	    		// A null reply stores Misc.getToast() as the message. The words error, taskslimit,
	    		// lowversion and close map to fixed messages, and any other reply text is shown as
	    		// the message itself.
	    		if (null == strXml)
	    		{
	    			TaskSrcErrorInfoMap.put(strTaskSrc, Misc.getToast());
	    			TaskSrcLegalUserMap.put(strTaskSrc, "fail");
	    		}
	    		else
	    		{
	    			if (strXml.equalsIgnoreCase("ok"))
	    			{
	    				TaskSrcLegalUserMap.put(strTaskSrc, "ok");
	    			}
	    			else if ( strXml.equalsIgnoreCase("error") )
	    			{
	    				TaskSrcErrorInfoMap.put(strTaskSrc, "服务器错误error");
	    				TaskSrcLegalUserMap.put(strTaskSrc, "fail");
	    			}
	    			else if (strXml.equalsIgnoreCase("taskslimit"))
	    			{
	    				TaskSrcErrorInfoMap.put(strTaskSrc, "今天任务已被抢完，明天零点派发新任务");
	    				TaskSrcLegalUserMap.put(strTaskSrc, "fail");
	    			}
	    			else if (strXml.equalsIgnoreCase("lowversion"))
	    			{
	    				TaskSrcErrorInfoMap.put(strTaskSrc, "版本过低，请升级至最新版本");
	    				TaskSrcLegalUserMap.put(strTaskSrc, "fail");
	    			}
	    			else if (strXml.equalsIgnoreCase("close"))
	    			{
	    				TaskSrcErrorInfoMap.put(strTaskSrc, "暂停开放，请稍后再尝试");
	    				TaskSrcLegalUserMap.put(strTaskSrc, "fail");
	    			}
	    			else
	    			{
	    				TaskSrcErrorInfoMap.put(strTaskSrc, strXml);
	    				TaskSrcLegalUserMap.put(strTaskSrc, "fail");
	    			}
	    		}
	    		return null;    
	    	}
	 	    	  	
	    	protected void onPostExecute(Void result) 
	    	{
	    		// Still true here on the first run, because the zone is marked visited only on the
	    		// next line, after the background check has filled the caches.
	    		if ( IsFirstVisit(strTaskSrc) )
	    		{
	    			TaskSrcTipsMap.put(strTaskSrc, "visited");
		    		if (IsLegalUser(strTaskSrc))
					{
						ShowTask(strTaskSrc);
					}
					else
					{
						showToast((String)TaskSrcErrorInfoMap.get(strTaskSrc));
					}

					m_pDialog.cancel(); 

	    		}
	    		super.onPostExecute(result);
	    	}  
 
	    }.execute();
		
	}
	
	/**
	 * Writes the zone name and APK count first, so onRestart can credit later installs to this
	 * zone. It then refreshes the snapshot, so getAppsJustInstalled finds only apps installed
	 * after this point. A name other than the five handled shows an error toast.
	 */
	private void ShowTask( String strTaskName )
	{
		WriteLastAdplat(strTaskName);
		UpdateAllApps(this);
		
		if ( strTaskName.equalsIgnoreCase("leyuanad") )
		{
			Intent i = new Intent(this, AdList.class); 
			startActivity(i);
		}
	    else if ( strTaskName.equalsIgnoreCase("waps") )
		{
	    	cn.waps.AppConnect.getInstance(this).showOffers(this);
	    	showToastL("此区下载运行完毕务必返回乐赚，确保乐币正常入帐");
		}
	    else if ( strTaskName.equalsIgnoreCase("sydedor") )
		{
	    	appConnectInstance.ShowAdsOffers();
	    	showToastL("此区在下载应用的运行过程中可以获得乐币");
		}
	    else if ( strTaskName.equalsIgnoreCase("youmi") )
		{
	    	OffersManager.getInstance(this).showOffersWall();
		}
	    else if ( strTaskName.equalsIgnoreCase("winads"))
	    {
	    	net.pelmevel.bzkkay.offers.AdManager.showAdOffers(this);
	 	   	showToastL("此区下载运行完毕务必返回乐赚，确保乐币正常入帐");
  		}
	    else
	    {
	    	Toast.makeText(getApplicationContext(), "启动任务异常", Toast.LENGTH_SHORT).show();
	    }
	}

	@Override 
	public boolean onKeyDown(int keyCode, KeyEvent event) 
	{
		boolean bHandled;
		// Back asks for confirmation. Returning true consumes the key, so the activity is not
		// closed by default.
		if (keyCode == KeyEvent.KEYCODE_BACK) 
		{
			DialogInterface.OnClickListener lsn = new DialogInterface.OnClickListener() 
			{
				public void onClick(DialogInterface dialog, int which) 
				{
					// Any button other than the negative one exits through Misc.AppExit.
					if (which != Dialog.BUTTON_NEGATIVE)
					{
						Misc.AppExit(MyTasks.this);
					}
				}
			};
			new AlertDialog.Builder(this)
			.setTitle(getString(R.string.sure_exit) + getString(R.string.app_name))
			.setIcon(R.drawable.ic_help)   
			// Add spaces to keep button long enough
			.setPositiveButton("\t确定\t", lsn)
			.setNegativeButton("\t取消 \t", lsn)
			.create()
			.show();
			bHandled = true;
		}
		else 
			bHandled = super.onKeyDown(keyCode, event);
		return bHandled;
	 }

	
	
	/**
	 * Balance callback for the "youmi" zone. A positive balance is reported with tasksrc youmi.
	 * Both "ok" and "exist" spend the points from the SDK, but only "ok" shows a toast; TOOFAST,
	 * any other reply or a failure keep the balance. For example, points 3 are sent as taskincomes
	 * "3".
	 */
	@Override
	public void onPointBalanceChange(int points) 
	{
		if (points > 0)
		{
			List<NameValuePair> Postparams = new ArrayList<NameValuePair>();
			Postparams.add(new BasicNameValuePair("tasksrc", "youmi"));
			
			Postparams.add(new BasicNameValuePair("taskincomes", String.valueOf(points)));
			
    		String strXml = PostJustInstalledInfo(Postparams, this);
    		
    		if ( null != strXml )
			{
				if ( strXml.equalsIgnoreCase("ok") )
				{
					PointsManager.getInstance(this).spendPoints(points);
					showToast("获得 " + points + " 个乐币");
				}
				else if ( strXml.equalsIgnoreCase("exist") )
				{
					PointsManager.getInstance(this).spendPoints(points);
				}
				else if ( strXml.equalsIgnoreCase(TOOFAST) )
				{
					// posted too soon after install, nothing to do
				}
			}
		}
	}
	
	/**
	 * Same report-then-spend pattern for the "sydedor" zone. SpendAmount's notifier is this
	 * activity, whose spend callbacks do nothing.
	 */
	private void spendSydedorPoints( int iMoneyCounts )
	{
		if ( iMoneyCounts > 0 )
		{
			List<NameValuePair> Postparams = new ArrayList<NameValuePair>();
			Postparams.add(new BasicNameValuePair("tasksrc", "sydedor"));
			
			Postparams.add(new BasicNameValuePair("taskincomes", String.valueOf(iMoneyCounts)));
			
    		String strXml = PostJustInstalledInfo(Postparams, this);
    		
			if ( null != strXml )
			{
				if ( strXml.equalsIgnoreCase("ok") )
				{
					appConnectInstance.SpendAmount(iMoneyCounts, this);
					showToast("获得 " + iMoneyCounts + " 个乐币");
				}
				else if ( strXml.equalsIgnoreCase("exist") )
				{
					appConnectInstance.SpendAmount(iMoneyCounts, this);
				}
				else if ( strXml.equalsIgnoreCase(TOOFAST) )
				{
					// posted too soon after install, nothing to do
				}
			}
		}
	}
	
	
	/**
	 * Spend results from the sydedor SDK are not acted on.
	 */
	@Override
	public void GetSpendResponse(String currency_name, float amount) {
		
	}

	@Override
	public void GetSpendResponseFailed(String error) {
		
	}

	/**
	 * The float amount is truncated for reporting; for example, 2.9 becomes 2.
	 */
	@Override
	public void GetAmountResponse(String currencyName, float amount) 
	{
		showToastDbg("GetAmountResponse：" + amount + currencyName);
		if ( amount > 0 )
		{
			spendSydedorPoints((int)amount);
		}
	}
	
	@Override
	public void GetAmountResponseFailed(String error) 
	{
		showToastDbg("GetAmountResponseFailed：" + error);
	}

	
	/**
	 * The receive notifier forwards only the amount just received, truncated to an int, not the
	 * total balance.
	 */
	private void SydedorOfferInit()
	{
		AppConfig config = new AppConfig();
		
		config.setCtx(this);
		config.setReceiveNotifier(new ReceiveNotifier()
		{
			@Override
			public void GetReceiveResponse(String _currencyName, float receiveAmount, float totalAmount, String serverOrderID) {
				spendSydedorPoints((int)receiveAmount);
				showToastDbg("GetReceiveResponse:" + receiveAmount + ";目前总余额：" + totalAmount + " " + _currencyName + "。服务器订单号：" + serverOrderID);
			}
			
		});
		
		appConnectInstance = AppConnect.getInstance(config);
	}
	
	/**
	 * Unlike the other report methods, this one does not check for a positive amount;
	 * getUpdatePoints limits the values it passes.
	 */
	private void spendWapsMoney( int iMoneyCounts )
	{
		List<NameValuePair> Postparams = new ArrayList<NameValuePair>();
		
		Postparams.add(new BasicNameValuePair("tasksrc", "waps"));
		
		Postparams.add(new BasicNameValuePair("taskincomes", String.valueOf(iMoneyCounts)));
		
		String strXml = PostJustInstalledInfo(Postparams, this);
		
		if ( null != strXml )
		{
			if ( strXml.equalsIgnoreCase("ok") )
			{
				cn.waps.AppConnect.getInstance(this).spendPoints(iMoneyCounts, this);
				showToast("获得 " + iMoneyCounts + " 个乐币");
			}
			else if ( strXml.equalsIgnoreCase("exist") )
			{
				cn.waps.AppConnect.getInstance(this).spendPoints(iMoneyCounts, this);
			}
			else if ( strXml.equalsIgnoreCase(TOOFAST) )
			{
				// posted too soon after install, nothing to do
			}
		}
	}

	/**
	 * Answer to the getPoints request made in UniGetMoney. Only totals from 1 to 99 are reported;
	 * 0 or 100 and above leave the balance untouched.
	 */
	@Override
	public void getUpdatePoints(String currencyName, int pointTotal) 
	{
		showToastDbg("★获得乐币数量为：" + pointTotal);
		if (pointTotal > 0 && pointTotal < 100) 
		{
			spendWapsMoney(pointTotal);
		}
	}
	
	/**
	 * The error text is posted to the server and the reply is ignored.
	 */
	@Override
	public void getUpdatePointsFailed(String error) 
	{
		List<NameValuePair> Postparams = new ArrayList<NameValuePair>();
		Postparams.add(new BasicNameValuePair("tasksrc", "waps"));
		Postparams.add(new BasicNameValuePair("errorinfo", error));
		MiscNet.getContentbyPost(Postparams, "task_posterrorinfo.asp");
		showToastDbg("返回了错误信息:" + error);
	}

	private void showToast( final String msg )
	{
		mHandler.post(new Runnable(){
		   @Override
		   public void run() {
		       Toast.makeText(getApplicationContext(),msg,Toast.LENGTH_SHORT).show();
		   }
		});
	}
	
	private void showToastL( final String msg )
	{
		mHandler.post(new Runnable(){
		   @Override
		   public void run() {
		       Toast.makeText(getApplicationContext(),msg,
		    		   Toast.LENGTH_LONG).show();
		   }
		});
	}
	
	// debug toast, shows nothing in this build
	private void showToastDbg( final String msg )
	{
	}
	
	/**
	 * Lets CheckTuijian run the blocking PostTuijian away from the UI thread.
	 */
	class PostTuijianThread implements Runnable 
	{   	
	    public void run() 
	    {
	    	PostTuijian();
	    }
	    
	}
	
	/**
	 * Adds details of a newly installed app when one is known, preferring a fresh detection over
	 * the one UniGetMoney saved. It then adds the IMSI and posts to task_finishtask.asp, returning
	 * the reply.
	 */
	private String PostJustInstalledInfo( List<NameValuePair> Postparams, Context context )
	{
		PackageInfo pPakInfo = getAppsJustInstalled(context);
    	if (null == pPakInfo) pPakInfo = mpPakInfoJustInstalled;
    	if ( null != pPakInfo )
    	{
    		Postparams.add(new BasicNameValuePair("JustInstalledCount", String.valueOf(miJustInstalledCount)));
    		Postparams.add(new BasicNameValuePair("AppVersionCode", String.valueOf(pPakInfo.versionCode)));
    		Postparams.add(new BasicNameValuePair("AppVersionName", pPakInfo.versionName));
    		Postparams.add(new BasicNameValuePair("AppPackageName", pPakInfo.packageName));
    		// The app label is read through the package manager, which turns its resource into
    		// display text.
    		Postparams.add(new BasicNameValuePair("AppName", pPakInfo.applicationInfo.loadLabel(context.getPackageManager()).toString()));
    		
    		// After a detection, refreshing the snapshot stops the same app from being found again
    		// on the next report.
    		UpdateAllApps(context);
    	}
    	else
    	{
    		Misc.DbLog("(null == mpPakInfo)");
    	}

		Postparams.add(new BasicNameValuePair("IMSI", Misc.getIMSI()));
		String strRet = MiscNet.getContentbyPost(Postparams, "task_finishtask.asp");
		//clear mpPakInfoJustInstalled object
		mpPakInfoJustInstalled = null;
		
		return strRet;
	}

	/**
	 * The entrance and consumption callbacks are required by the implemented listeners and do
	 * nothing.
	 */
	@Override
	public void EntranceHide() {
		
	}

	@Override
	public void Entrancedisplay() {
		
	}

	@Override
	public void ConsumptionSuccess(int amount) {
		
	}

	@Override
	public void ConsumptionLose(String reason) {
		
	}
	
	/**
	 * Called from onRestart with the zone read from the last-zone file. The package detected now
	 * is stored, so a report made later from an SDK callback can fall back to it. Other names,
	 * including "noadplat", only reset the marker; the youmi and sydedor zones report through
	 * their own callbacks.
	 */
	private void UniGetMoney( final String strLastAdplat )
	{	
		if ( !mbJustInGetMoney )
		{
			mbJustInGetMoney = true;
			
			showToastDbg(strLastAdplat + ":" + String.valueOf(miJustInstalledCount));
			Misc.DbLog(strLastAdplat + ":" + String.valueOf(miJustInstalledCount));	//DbLog
			mpPakInfoJustInstalled = MyTasks.getAppsJustInstalled(MyTasks.this);
			
			if ( strLastAdplat.equalsIgnoreCase("waps") )
			{
		    	// Only requests the balance; reporting happens in getUpdatePoints.
		    	cn.waps.AppConnect.getInstance(this).getPoints(this);
			}
			else if ( strLastAdplat.equalsIgnoreCase("winads") )
			{
				// Reads the balance synchronously, reports a non-zero amount, then spends it. If
				// the spend fails, it reads the balance again and spends whatever is there.
				iMoneyCounts = net.pelmevel.bzkkay.offers.AdManager.getPoints(this);
				if (0 != iMoneyCounts)
		    	{
					List<NameValuePair> Postparams = new ArrayList<NameValuePair>();
					Postparams.add(new BasicNameValuePair("tasksrc", "winads"));
					Postparams.add(new BasicNameValuePair("taskincomes", String.valueOf(iMoneyCounts)));
		    		String strXml = PostJustInstalledInfo(Postparams, this);
		    		if ( null != strXml )
					{
						if ( strXml.equalsIgnoreCase("ok") )
						{
							if ( !net.pelmevel.bzkkay.offers.AdManager.spendPoints(this, this, iMoneyCounts))
							{
								showToastDbg("消费失败");
								iMoneyCounts = net.pelmevel.bzkkay.offers.AdManager.getPoints(this);
								if ( 0 != iMoneyCounts )
						    	{
									net.pelmevel.bzkkay.offers.AdManager.spendPoints(this, this, iMoneyCounts);
						    	}
							}
							iMoneyCounts = 0;
						}
						else if ( strXml.equalsIgnoreCase("exist") )
						{
							// "exist" spends the balance without a toast and keeps iMoneyCounts as
							// it is.
							net.pelmevel.bzkkay.offers.AdManager.spendPoints(this, this, iMoneyCounts);
						}
						else if ( strXml.equalsIgnoreCase(TOOFAST) )
						{
							// posted too soon after install, nothing to do
						}
					}
		    	}		
			}
			
			// Resets the marker, so a later restart with no zone visit does not report again.
			WriteLastAdplat("noadplat");
			
			mbJustInGetMoney = false;
		}
	}


	
    @Override
    protected void onRestart() 
    {
    	super.onRestart();

    	// Re-creates the sydedor connection if it is missing.
    	if (null == appConnectInstance)
    	{
    		showToastDbg("onRestart() : (null == appConnectInstance)");
    		SydedorOfferInit();
    	}
    	
    	// Reading the file also sets miJustInstalledCount, which UniGetMoney then logs and
    	// PostJustInstalledInfo sends, so this read must come first.
    	String strLastAdplat = GetLastAdplat();
    	UniGetMoney(strLastAdplat);
		GetCurLebiInfo();
    }

    @Override
    protected void onStart() 
    {
    	// On a return, onRestart is followed by onStart, so the balance fetch is requested twice;
    	// the guard in GetCurLebiInfo drops the second request while the first is still running.
    	GetCurLebiInfo();
        super.onStart();
    }
	
    @Override
    protected void onResume() 
    {
        super.onResume();
    }

	@Override
	protected void onDestroy() 
	{
		super.onDestroy();
		
		// Releases the sydedor connection and clears the field, so onRestart would build a new
		// one.
		if (null != appConnectInstance)
		{
			appConnectInstance.finalize();
			appConnectInstance = null;
		}
		
		//youmi
		OffersManager.getInstance(this).onAppExit();
	    PointsManager.getInstance(this).unRegisterNotify(this);
		
	    cn.waps.AppConnect.getInstance(this).finalize();
	}
	
	private void WriteLastAdplat(String strAdplat)
	{
		// The file is overwritten each time with "<zone>-<APK count>", for example "waps-42".
		String strFilename = Misc.GetAppPath() + "/adplat.log";
		String strFileContent = strAdplat + "-" + String.valueOf(Misc.GetCurApkCounts(this));
		FileWriter fw;
		try {
			fw = new FileWriter(strFilename);
			fw.write(strFileContent, 0, strFileContent.length());
			fw.flush();
		    fw.close();
		} catch (IOException e) {
			e.printStackTrace();
		}
	}
	
	// 读取上次进入的广告平台，并计算此后新安装的应用数目
	private String GetLastAdplat()
	{
		// Returns "" when the file is missing. A line without "-" is returned as it stands.
		String strAdplat = "";
        String strFilename = Misc.GetAppPath() + "/adplat.log";
        
        try 
        {
        	BufferedReader br = new BufferedReader(new InputStreamReader(
                    new FileInputStream(strFilename)));
        	try {
				strAdplat = br.readLine();

				if ( null != strAdplat )
				{
					if ( -1 != strAdplat.indexOf("-") )
					{
						String[] strParts;
						strParts = strAdplat.split("-");
						// With the file holding "waps-42" and a current count of 44, the count
						// becomes 2 and the method returns "waps".
						miJustInstalledCount = Misc.GetCurApkCounts(this) - Integer.valueOf(strParts[1]);
						// Rewrites the file with the same zone and the current count, so the next
						// restart counts only installs made after this one.
						WriteLastAdplat(strParts[0]);
						strAdplat =  strParts[0];
					}
				}
				
				
			} catch (IOException e1) {
				e1.printStackTrace();
			}
        } 
        catch (FileNotFoundException e) 
        {
                e.printStackTrace();
        }
        return strAdplat;
        
	}


	/**
	 * On supported Wi-Fi it shows the button and starts authentication at once. Otherwise it asks
	 * the server, and the button appears with a management label only on an "iswifiuser" reply.
	 */
	private void CheckWifiUser()
	{
		if (mWifiManager.IsSupportedWifi())
		{
			mBtnWifi.setVisibility(View.VISIBLE);
			WifiAuth();
		}
		else
		{
			new AsyncTask<Void, Void, Void>()
			{
				private int iRet = 0;

				@Override  
				protected void onPreExecute() 
				{
				    super.onPreExecute();
				}

				@Override 
				protected Void doInBackground(final Void... args) 
				{
					String strUserName = Misc.getUserName(); 
					
		    		while ( "" == strUserName)
		    		{
		    			Misc.MySleep(1000);
			    		strUserName = Misc.getUserName(); 
		    		}
		    		List<NameValuePair> Postparams = new ArrayList<NameValuePair>();
		    		String strXml = MiscNet.getContentbyPost(Postparams, "wifi/checkwifiuser.asp");
		    		if (null != strXml)
		    		{
		    			if (strXml.equalsIgnoreCase("iswifiuser"))
		    			{
		    				iRet = 1;
		    			}
		    		}
					return null;
		    	}

	            protected void onPostExecute(final Void unused) 
	            {
	            	if ( 1 == iRet )
					{
						mBtnWifi.setVisibility(View.VISIBLE);
						mBtnWifi.setText("wifi管理");
					}
	            	super.onPostExecute(unused);
				}
			}.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
		}
	}
	
	
	
	/**
	 * First fetches a fixed page; if the content lacks the portal marker, the network counts as
	 * already open and the code stays 0. Otherwise the content must be a URL. The user name and
	 * SSID are appended, its query part goes to the server's wifivalidate page with the IMEI, and
	 * any URL returned is fetched last. Codes 1 to 12 name the step that failed.
	 */
	private void WifiAuth()
	{
		if ( mbIsAuthing ) return;
		mbIsAuthing = true;
		
		mBtnWifi.setText("WIFI连接&认证中……");
		
		new AsyncTask<Void, Void, Void>()
		{
			private int iRetCode = 0;
			private String mstrAuthStatus = "";

			@Override  
			protected void onPreExecute() 
			{
			    super.onPreExecute();
			}

			@Override 
			protected Void doInBackground(final Void... args) 
			{
				// Misc.mstrExceptionInfo2 collects step markers and the texts received, as a trace
				// of how far the flow got.
				Misc.mstrExceptionInfo2 += "1, ";
				String strUserName = Misc.getUserName(); 
    		
				while ( "" == strUserName)
				{
					Misc.MySleep(1000);
		    		strUserName = Misc.getUserName(); 
				}
				Misc.mstrExceptionInfo2 += "2, ";
				try
				{
		    		String strRequestAuthURL = MiscNet.getContentByDirectURL("http://www.baidu.com");
		    		if (null == strRequestAuthURL) 
		    		{
		    			mstrAuthStatus = "认证失败。原因：未知1";
		    			iRetCode = 1;
		    		}
		    		else
		    		{
		    			if (!strRequestAuthURL.contains("portal.example")){
		    				mstrAuthStatus = "认证成功"; 
		    			}
		    			else 
		    			{
		    				Misc.mstrExceptionInfo2 += strRequestAuthURL + ",3 ";
		    				if (-1 == strRequestAuthURL.indexOf("http://"))
		    				{
		    					mstrAuthStatus = "认证失败。原因：未知2";
		    					iRetCode = 2;
		    				}
		    				else
		    				{
		    					strRequestAuthURL += "&from=" + strUserName;
		    					strRequestAuthURL += "&ssid=" + mWifiManager.getSSID();
		    					int iParaIndex = strRequestAuthURL.indexOf("?");
		    					String strParas = strRequestAuthURL.substring(iParaIndex);
		    					
		    					Misc.mstrExceptionInfo2 += strRequestAuthURL + ",4 ";
			    				String strAuthPages = MiscNet.getContentByDirectURL(strRequestAuthURL);
			    				if (null == strAuthPages)
			    				{
			    					
			    					mstrAuthStatus = "认证失败。原因：未知3";
			    					iRetCode = 3;
			    				}
			    				else
			    				{
			    					Misc.mstrExceptionInfo2 += strAuthPages + ",5 ";
			    					// The gateway page can answer with a plain word: "expired" and
			    					// "nogateway" stop the flow here.
			    					if ( strAuthPages.equalsIgnoreCase("expired") )
			    					{
			    						mstrAuthStatus = "认证失败。原因：已过期4";
			    						iRetCode = 4;
			    					}
			    					else if ( strAuthPages.equalsIgnoreCase("nogateway") )
			    					{
			    						mstrAuthStatus = "认证失败。原因：不支持的Wifi";
			    						iRetCode = 5;
			    					}
			    					else
			    					{
			    						strParas += "&imei=" + Misc.getIMEI();
			    						String strGWAuthPages = MiscNet.getContentByDirectURL(MiscNet.getWebsite() + "wifi/wifivalidate.asp" + strParas);
				    					if (null == strGWAuthPages)
				    					{
				    						mstrAuthStatus = "认证失败。原因：未知6";
				    						iRetCode = 6;
				    					}
				    					else
				    					{
				    						Misc.mstrExceptionInfo2 += strGWAuthPages + ",6 ";
				    						if ( -1 == strGWAuthPages.indexOf("http://"))
				    						{
				    							if ( strGWAuthPages.equalsIgnoreCase("error") )
							    				{
							    					mstrAuthStatus = "认证失败。原因：用户不存在";
							    					iRetCode = 7;
							    				}
							    				else if ( strGWAuthPages.equalsIgnoreCase("expired") )
							    				{
							    					mstrAuthStatus = "认证失败。原因：已过期8";
							    					iRetCode = 8;
							    				}
							    				else if ( strGWAuthPages.equalsIgnoreCase("nogateway") )
							    				{
							    					mstrAuthStatus = "认证失败。原因：不支持的Wifi";
							    					iRetCode = 9;
							    				}
				    						}
				    						else
				    						{
				    							String strAuthResult = MiscNet.getContentByDirectURL(strGWAuthPages);
				    							Misc.mstrExceptionInfo2 += strAuthResult + ",7 ";
							    				if (-1 == strAuthResult.indexOf("http://"))
							    				{
							    					iRetCode = 10;
							    				}
							    				else
							    				{
							    					// The last page counts as success when it contains
							    					// gw_id, and as failure 11 when it contains message;
							    					// anything else is failure 12.
							    					if (strAuthResult.contains("gw_id"))
							    					{
							    						iRetCode = 0;
							    					}
							    					else if (strAuthResult.contains("message"))
							    					{
							    						mstrAuthStatus = "认证失败。原因：未知11";
							    						iRetCode = 11;
							    					}
							    					else
							    					{
							    						mstrAuthStatus = "认证失败。原因：未知12";
							    						iRetCode = 12;
							    					}
							    				}
				    						}
				    					}
				    				}
			    				}
		    				}
		    			}
		    		}
				}
				catch (Exception e) 
	    	    {
					Log.e(R.string.app_name + "mytask", e.toString());
					Misc.mstrExceptionInfo2 = e.toString();
					mstrAuthStatus = "认证失败。原因：未知";
					iRetCode = -1;
	    		}
				return null;
	    	}

	    	protected void onPostExecute(Void result) 
	    	{  
	    		mbIsAuthing = false;
	    		// Code 0 also covers the early marker check, so an already open network ends with
	    		// the same success text on the button.
	    		if (0 == iRetCode)
	    		{
	    			mstrAuthStatus = "WIFI认证成功";
	    		}
	    		mBtnWifi.setText(mstrAuthStatus);
	    		Misc.mstrExceptionInfo2 += "iRetcode:" + String.valueOf(iRetCode);
	    	
	    	    super.onPostExecute(result);
	    	}
	    }.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
	
	}

	
}
