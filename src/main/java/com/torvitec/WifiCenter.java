/*
 * Shows an Android screen that watches Wi-Fi and mobile connectivity, lists nearby networks whose
 * SSID contains "freewifi_", connects to them and runs a multi-step portal authentication. A
 * background thread posts one message per second to a main-thread handler. Each time, the handler
 * refreshes the Wi-Fi manager, rebuilds the network list and updates the status labels. When Wi-Fi
 * is connected it also fills the list, which may start authentication on its own. Authentication
 * and the expiry check run in AsyncTasks that share state with the handler through the fields
 * mstrAuthStatus, mbIsAuthing and mbIsAuthed. Setting mbIsFinished ends the polling thread.
 */
package com.torvitec;

import android.app.ListActivity;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo.State;
import android.net.wifi.ScanResult;
import android.net.wifi.WifiConfiguration;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;

public class WifiCenter extends ListActivity  
{
 	/**
 	 * Inflated in onCreate and added as the ListView header, so list positions are one higher than
 	 * indexes into mList.
 	 */
 	private View mheaderView = null;;
 	private TextView mstxtNetworkStatus = null;
 	private TextView mstxtWifiStatus = null;
 	private TextView mstxtMobileStatus = null;
 	private TextView mstxtAuthCode = null;
 	private TextView mstxtExpired = null;
 	/**
 	 * Stops the myThread loop once true; set by GoBack, onStop and onDestroy. The thread is
 	 * started only in onCreate, so polling does not resume for this instance after it ends.
 	 */
 	private boolean mbIsFinished = false;
 	/**
 	 * Holds one map per "freewifi_" network, with keys "ssid", "connect" and "signal". getdata
 	 * replaces it on each tick, and filldata and onListItemClick read it.
 	 */
 	private List<Map<String, Object>> mList = null;
 	private WifiManageClass mWifiManager = null;
 	private boolean mbIsWifiConnected = false;
 	private String  mstrGatewayID = "";
 	/**
 	 * Copied into tv_authcode on every handler tick, so any change made by WifiAuth or its task
 	 * shows within about a second.
 	 */
 	private String  mstrAuthStatus = "未认证";
 	/**
 	 * Set after every finished authentication attempt, whatever the result. onRestart clears it,
 	 * which lets filldata authenticate the connected network again.
 	 */
 	private boolean mbIsAuthed = false;
 	/**
 	 * Keeps a second authentication task from starting while one runs; set before execute and
 	 * cleared in onPostExecute.
 	 */
 	private boolean mbIsAuthing = false;
 	@Override
 	public void onCreate(Bundle savedInstanceState) 
 	{
 		super.onCreate(savedInstanceState);
 		// Window features must be requested before setContentView, so these two calls come first.
 		requestWindowFeature(Window.FEATURE_NO_TITLE);
		requestWindowFeature(Window.FEATURE_PROGRESS);	
		setContentView(R.layout.wificenter);
		LayoutInflater inflater = (LayoutInflater)this.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		mheaderView = inflater.inflate(R.layout.wifihead, null,false); 
		// The header is added before the adapter is set, because older ListView versions accept
		// header views only in that order.
		getListView().addHeaderView(mheaderView);
		setListAdapter(getListAdapter());
        registerForContextMenu(getListView());
        
		Button ButtonBack = (Button)findViewById(R.id.btn_back);
        ButtonBack.setOnClickListener(new View.OnClickListener() 
        { 
        	public void onClick(View v) 
        	{ 
        		GoBack();
            } 
        });
        mstxtNetworkStatus = (TextView)findViewById(R.id.tv_networkstatus);
        mstxtMobileStatus = (TextView)findViewById(R.id.tv_mobilestatus);
        mstxtWifiStatus = (TextView)findViewById(R.id.tv_wifistatus);
        mstxtAuthCode =  (TextView)findViewById(R.id.tv_authcode);
        mstxtExpired =  (TextView)findViewById(R.id.tv_expireddatetime);
        Button ButtonDisConnect = (Button)findViewById(R.id.btn_disconnect);
        ButtonDisConnect.setOnClickListener(new View.OnClickListener() 
        { 
        	public void onClick(View v) 
        	{ 
        		// Removes the saved configuration of the current network through the manager; the
        		// dialog reports the numeric network id either way.
        		int iNetID = mWifiManager.getCurrentNetId();
        		if(mWifiManager.removeNetworkLink(iNetID))
        		{
        			Misc.ShowDialog(WifiCenter.this, "成功断开" + iNetID);
        		}
        		else
        		{
        			Misc.ShowDialog(WifiCenter.this, "无法断开" + iNetID);
        		}
            } 
        });
        
        Button ButtonAuth = (Button)findViewById(R.id.btn_auth);
        ButtonAuth.setOnClickListener(new View.OnClickListener() 
        { 
        	public void onClick(View v) 
        	{ 
        		WifiAuth();
            } 
        });
        
        Button ButtonPayWifi = (Button)findViewById(R.id.btn_paywifi);
        ButtonPayWifi.setOnClickListener(new View.OnClickListener() 
        { 
        	public void onClick(View v) 
        	{ 
        		String strSSID =  mWifiManager.getSSID();
        		// Renewal opens WifiPay only for a "freewifi_" SSID, passing it under the extra
        		// key "ssid".
        		if(strSSID != null && strSSID.contains("freewifi_"))
        		{
        			Intent i = new Intent(WifiCenter.this, WifiPay.class);
    				i.putExtra("ssid", strSSID);
    				startActivity(i);
        		}
        		else
        		{
        			Toast.makeText(getApplicationContext(), "无法获取畅联支持的wifi信息，不能续期",Toast.LENGTH_SHORT).show();
        		}
            } 
        });
        
        // Created before the polling thread starts, because the handler calls Refresh on it at the
        // first tick.
        mWifiManager = new WifiManageClass(this);
        // The loop sends its first message before sleeping, so the screen updates almost at once.
        new Thread(new myThread()).start();
 	}
 	
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) 
	{
		// Back is routed to GoBack so a result is set before finishing; other keys fall through to
		// the default handling.
		boolean res=false;
		switch (keyCode) 
		{
			case KeyEvent.KEYCODE_BACK:
			{
				GoBack();
				res = true;
			}
		}

		return res==true? res:super.onKeyDown(keyCode, event);
	}
	
	/**
	 * Posts the current SSID to wifi/checkexpireddate.asp and shows the reply text in
	 * tv_expireddatetime; it runs after every authentication attempt.
	 */
	private void CheckExpiredDate()
 	{
 		new AsyncTask<Void, Void, Void>()
    	{
    		private String strExpiredstatus = "";
    		@Override
    		protected void onPreExecute() 
    		{
    			super.onPreExecute();
    		};
    		
    		@Override
    		protected Void doInBackground(Void... params) 
    		{
    			// wait until a user name is available
    			while("" == Misc.getUserName()) 
    			{
    				// The loop sleeps one second per pass, and the task never finishes if no user
    				// name ever appears.
    				Misc.MySleep(1000);
    			}
    			String strSSID = mWifiManager.getSSID();
    			if(strSSID == null)
    			{
    				// A null SSID records the unknown status, but the post is still sent, and any
    				// non-null reply overwrites this value.
    				strExpiredstatus = "未知";
    			}
    			List<NameValuePair> Postparams = new ArrayList<NameValuePair>();
		        Postparams.add(new BasicNameValuePair("ssid", strSSID));	        
				String strXml = MiscNet.getContentbyPost(Postparams, "wifi/checkexpireddate.asp");
				if(strXml != null)
				{
					strExpiredstatus = strXml;
				}
    			return null;
    		}

    		@Override
    		protected void onPostExecute(Void result) 
    		{
    			// An empty status, meaning no reply arrived, falls back to the text from
    			// Misc.getToast.
    			if(strExpiredstatus.equalsIgnoreCase(""))
    			{
    				mstxtExpired.setText(Misc.getToast());
    			}
    			else
    			{
    				mstxtExpired.setText(strExpiredstatus);
    			}
    			
    			super.onPostExecute(result);
			};
    		
    	}.execute();
 	}
 	
 	/**
 	 * Checks that the current connection is a "freewifi_" network and refuses a second concurrent
 	 * run. It then walks the portal redirect chain in a background task, setting mstrAuthStatus
 	 * and a numeric iRetCode at each failure point.
 	 */
 	private void WifiAuth()
 	{
 		// Tests the whole connection-info string from the manager, not just the SSID.
 		if(!mWifiManager.getwifiInfo().contains("freewifi_"))
		{
			Toast.makeText(getApplicationContext(), "非畅联支持的Wifi，无法进行认证", Toast.LENGTH_SHORT).show();
			return;
		}		
 		if(mbIsAuthing)
 		{
 			Toast.makeText(getApplicationContext(), "认证中，请稍候……", Toast.LENGTH_SHORT).show();
 		}
		else
		{
			mbIsAuthing = true;
			// This text is shown by the handler on its next tick, while the task runs.
			mstrAuthStatus = "认证中……";
			new AsyncTask<Void, Void, Void>()
	    	{
	    		private int iRetCode = 0;    		
	    		@Override
	    		protected void onPreExecute() 
	    		{
	    			super.onPreExecute();
	    		};
	    		
	    		@Override
	    		protected Void doInBackground(Void... params) 
	    		{
	    			// Misc.mstrExceptionInfo2 builds a trace of step markers and server replies.
	    			// The exception branch replaces the whole trace with the exception text.
	    			Misc.mstrExceptionInfo2 += "1, ";
	    			while("" == Misc.getUserName()) 
	    			{
	    				Misc.MySleep(1000);
	    			}
	    			Misc.mstrExceptionInfo2 += "2, ";
	    			try
	    			{
		    				// a request to a public site is redirected to the portal while not yet authenticated
		    				String strRequestAuthURL = MiscNet.getContentByDirectURL("http://www.baidu.com");
		    				// A null reply means the probe request failed, giving code 1.
		    				if(strRequestAuthURL == null)
		    				{
		    					mstrAuthStatus = "认证失败。原因：未知1";
		    					iRetCode = 1;
		    				}
		    				else if(!strRequestAuthURL.contains("auth-portal.example"))
		    				{
		    					// No portal host in the reply means traffic already gets through,
		    					// so it counts as success with iRetCode left at 0.
		    					mstrAuthStatus = "认证成功";
		    				}
		    				else
		    				{
		    					Misc.mstrExceptionInfo2 += strRequestAuthURL + ",3 ";
					    		if(-1 == strRequestAuthURL.indexOf("http://"))
								{
									mstrAuthStatus = "认证失败。原因：未知2";
									iRetCode = 2;
								}
					    		else
					    		{
							    		strRequestAuthURL += "&from=" + Misc.getUserName();  
								    	strRequestAuthURL += "&ssid=" + mWifiManager.getSSID();  
								    	int iParaIndex = strRequestAuthURL.indexOf("?");
								    	// Takes everything from the first '?' on, which gives
								    	// "?gw_id=7&from=u1&ssid=freewifi_a" in the example. With
								    	// no '?', indexOf returns -1, and substring throws into
								    	// the catch below, giving code -1.
								    	String strParas = strRequestAuthURL.substring(iParaIndex);
								    	Misc.mstrExceptionInfo2 += strRequestAuthURL + ",4 ";
										String strAuthPages = MiscNet.getContentByDirectURL(strRequestAuthURL);
										if(strAuthPages == null)
										{
											mstrAuthStatus = "认证失败。原因：未知3";
											iRetCode = 3;
										}
										else
										{
											Misc.mstrExceptionInfo2 += strAuthPages + ",5 ";
											// The reply words "expired" and "nogateway" end the
											// attempt with codes 4 and 5. Any other reply goes on
											// to the server's validation step.
											if(strAuthPages.equalsIgnoreCase("expired"))
											{
												mstrAuthStatus = "认证失败。原因：已过期4";
												iRetCode = 4;
											}	
											else if(strAuthPages.equalsIgnoreCase("nogateway"))
											{
												mstrAuthStatus = "认证失败。原因：不支持的Wifi";
												iRetCode = 5;
											}
																				
											else 
											{
												strParas += "&imei=" + Misc.getIMEI();
												// Sends the portal parameters plus the IMEI to
												// wifivalidate.asp on the site from
												// MiscNet.getWebsite.
												String strGWAuthPages = MiscNet.getContentByDirectURL(MiscNet.getWebsite() + "wifi/wifivalidate.asp" + strParas);
							    				if(strGWAuthPages == null)
							    				{
							    					mstrAuthStatus = "认证失败。原因：未知6";
							    					iRetCode = 6;
							    				}
							    				else
							    				{
								    				Misc.mstrExceptionInfo2 += strGWAuthPages + ",6 ";
									    	    	if(-1 == strGWAuthPages.indexOf("http://"))
									    	    	{
									    	    		if(strGWAuthPages.equalsIgnoreCase("error"))
									    	    		{
									    	    			mstrAuthStatus = "认证失败。原因：用户不存在";
									    	    			iRetCode = 7;												    				
									    	    		}	
									    	    		else if(strGWAuthPages.equalsIgnoreCase("expired"))
									    	    		{
									    	    			mstrAuthStatus = "认证失败。原因：已过期8";
									    	    			iRetCode = 8;												    				
									    	    		}	
									    	    		else if(strGWAuthPages.equalsIgnoreCase("nogateway"))
									    	    		{
									    	    			mstrAuthStatus = "认证失败。原因：不支持的Wifi";
									    	    			iRetCode = 9;												    				
									    	    		}
									    	    	}
									    	    	else
									    	    	{
									    	    		String strAuthResult = MiscNet.getContentByDirectURL(strGWAuthPages);
									    	    		Misc.mstrExceptionInfo2 += strAuthResult + ",7 ";
									    	    		if(-1 == strAuthResult.indexOf("http://"))
									    	    		{
									    	    			iRetCode = 10; 
									    	    		}
									    	    		else if(strAuthResult.contains("gw_id"))
									    	    		{
									    	    			iRetCode = 0; 								    	    			
									    	    		}
									    	    		else if(strAuthResult.contains("message"))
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
	    			catch(Exception e)
	    			{
	    				// Any exception, runtime ones from the string handling included, ends the
	    				// attempt with code -1.
	    				Log.e(R.string.app_name + "mytask", e.toString());
	    				Misc.mstrExceptionInfo2 = e.toString();
	    				mstrAuthStatus = "认证失败。原因：未知";
	    				iRetCode = -1;
	    			}
	    			return null;
	    		}

	    		@Override
	    		protected void onPostExecute(Void result) 
	    		{
	    			// Runs on the main thread. The busy flag clears and mbIsAuthed is set even on
	    			// failure, so filldata does not retry until onRestart.
	    			mbIsAuthing = false;
	    			mbIsAuthed = true;
	    			// Code 0 overrides the interim "authenticating" text with success, including
	    			// the unrecognised-word case above.
	    			if(iRetCode == 0)
    				{
    					mstrAuthStatus = "认证成功";
    				}
	    			CheckExpiredDate();
	    			Misc.mstrExceptionInfo2 += "iRetcode:"+String.valueOf(iRetCode);
	    			
					super.onPostExecute(result);
				}; 		
	    	}.execute();
		}    
 	}
 	
 	/**
 	 * Scans and rebuilds mList from visible "freewifi_" networks. If the manager is null or Wi-Fi
 	 * is off, mList keeps its previous contents.
 	 */
 	private void getdata()
 	{
 		if(mWifiManager != null && mWifiManager.getWifiStatus())
		{
	    	mList = new ArrayList<Map<String, Object>>();
	    	Map<String, Object> map = new HashMap<String, Object>();	    	
	    	mWifiManager.startScan();
			List<ScanResult> scanResultList =  mWifiManager.getWifiList();
			if(scanResultList != null)
			{
		    	for(int i = 0;i < scanResultList.size();i ++)
			    {
		    		if(!scanResultList.get(i).SSID.contains("freewifi_"))
		    		{
		    			continue;
		    		}
			    	// A network is marked connected when the connection-info string contains its
			    	// SSID.
			    	if(mWifiManager.getwifiInfo().contains(scanResultList.get(i).SSID))
			    	{
			    		map.put("connect", "已连接");
			    	}
			    	else
			    	{
			    		map.put("connect", "");
			    	}
			    	map.put("ssid", scanResultList.get(i).SSID);
			    	// The signal level from ScanResult is stored as a string for display.
			    	map.put("signal", String.valueOf(scanResultList.get(i).level));
			    	
			    	mList.add(map);
			    	// A fresh map after each add keeps the list entries from sharing one map.
			    	map = new HashMap<String, Object>();
			    }
			}
		}
	}
 	/**
 	 * Runs only when Wi-Fi is connected. It shows the list, and when exactly one "freewifi_"
 	 * network is visible it connects to it and authenticates on its own.
 	 */
 	private void filldata()
 	{
 		if(mList != null)
		{
	    	if(mList.size() == 0)
	    	{
	    		mstxtNetworkStatus.setText("没有发现畅联支持的wifi");
	    	}
	    	else
	    	{
	    		if(1 == mList.size())
	    		{
	    			String strSSID = (String)mList.get(0).get("ssid");
	    			// With no connection info, a config is created, added and connected, and
	    			// authentication starts only if DirectConnect succeeds.
	    			if(mWifiManager.getwifiInfo() == null)
	    			{		    				
	    				WifiConfiguration config = mWifiManager.CreateFreeWifiInfo(strSSID);
	        			int NetId = mWifiManager.AddNetWork(config);
			    		if(mWifiManager.DirectConnect(NetId))
			    		{
			    			//认证
			    			WifiAuth();
			    		}
	    			}
	    			else if(mWifiManager.getwifiInfo().contains(strSSID))
	    			{
	    				// Already on this network: authenticate once, until onRestart clears
	    				// mbIsAuthed.
	    				if(!mbIsAuthed)
	    				{
	    					//认证
	    					WifiAuth();
	    				}
	    			}
	    			
	    			mstxtNetworkStatus.setText("畅联支持的wifi:");
	    		}
	    		else
	    		{
	    			// With several networks the user must tap one; nothing connects on its own.
	    			mstxtNetworkStatus.setText("点击连接下列畅联支持的wifi:");
	    		}
	    		
	    		// A new adapter is built on each tick, binding ssid, connect and signal to the
	    		// three item text views.
	    		CommonListAdapter adapter = new CommonListAdapter(this, R.layout.wifiitem, mList, 
	    				new String[] {"ssid", "connect", "signal"}, new int[] {R.id.Txt_SSID,R.id.Txt_Status, R.id.Txt_signal});
	    		setListAdapter(adapter);
	    	}
		}
 	}
 	
	@Override
	protected void onListItemClick(ListView l, View v, int position, long id) 
	{
		super.onListItemClick(l, v, position, id);		
		// position 0 is the header view
		if(position == 0)
    	{
    		return;
    	}
		if(mList != null)
		{
			// The header takes position 0, so a tap at position 1 reads mList.get(0).
			Map<String, Object> map = mList.get(position-1);
	    	String strSSID = (String)map.get("ssid");
	    	WifiConfiguration config = mWifiManager.CreateFreeWifiInfo(strSSID);
	    	//分别进行连接
			int NetId = mWifiManager.AddNetWork(config);//添加到wifi配置
			if(mWifiManager.DirectConnect(NetId))
			{
				Toast.makeText(getApplicationContext(), "成功连接",Toast.LENGTH_SHORT).show();
			}
			else
			{
				Toast.makeText(getApplicationContext(), "无法连接",Toast.LENGTH_SHORT).show();
			}
		}			
	}
	
	/**
	 * Stops polling, then finishes with RESULT_CANCELED and an empty extras bundle.
	 */
	private void GoBack()
	{
		mbIsFinished = true;
		Intent mIntent = new Intent();

		Bundle bundle = new Bundle();
		mIntent.putExtras(bundle);				
		setResult(RESULT_CANCELED, mIntent);
		finish();
	}
	
	@Override
	protected void onRestart() 
	{
	    super.onRestart();
	    // Clearing the flag lets the next filldata pass authenticate again after the activity
	    // comes back.
	    mbIsAuthed = false;
	}
	
	@Override
	protected void onStart() 
	{
	    super.onStart();
 	    
	}
	
	@Override
	protected void onStop() 
	{
		// Ends the polling loop; because only onCreate starts the thread, a restarted activity
		// shows no live updates.
		mbIsFinished = true;
	    super.onStop();
	}
	
	@Override
	protected void onDestroy() 
	{
		mbIsFinished = true;
	    super.onDestroy();
	}
	
	/**
	 * Posts a message every second until mbIsFinished is set, driving all screen updates through
	 * myHandler.
	 */
	class myThread implements Runnable //利用实现Runnable的方法创建线程
    {
            public void run() //重载run方法
            {
            	int i = 0;
            	while(!mbIsFinished)
        		{
        			Message message = new Message();//提交message给handler
        			// arg1 carries a running tick count: 0, 1, 2 and so on.
        			message.arg1 = i;
        			i++;
        			myHandler.sendMessage(message); 
        			Misc.MySleep(1000);
        		}
            }
	}  
	
	/**
	 * Created while the activity is built on the main thread, so handleMessage runs on the UI
	 * thread and may touch views.
	 */
	final Handler myHandler = new Handler()
    {
            public void handleMessage(Message msg)// 处理消息函数,msg是在子线程中提交的 
            {       
            	// Refresh comes before getdata so the scan and connection info read current
            	// manager state.
            	mWifiManager.Refresh();
        		getdata();
        		mstxtAuthCode.setText(mstrAuthStatus);
        	    ConnectivityManager conMan =  (ConnectivityManager)getSystemService(Context.CONNECTIVITY_SERVICE); 
        	     
        	    // Maps the four NetworkInfo states to labels, with a fallback label for any other
        	    // state.
        	    State mobile = conMan.getNetworkInfo(ConnectivityManager.TYPE_MOBILE).getState();//保存移动网络状态信息 
        	    if (mobile == State.CONNECTED) //如果已连接 
        	    { 
        	    	mstxtMobileStatus.setText("已连接");
        	    } 
        	    else if (mobile==State.CONNECTING) 
        	    { 
        	    	mstxtMobileStatus.setText("连接中"); 
        	    } 
        	    else if (mobile==State.DISCONNECTED) 
        	    { 
        	    	mstxtMobileStatus.setText("已断开"); 
        	    } 
        	    else if (mobile==State.DISCONNECTING) 
        	    { 
        	    	mstxtMobileStatus.setText("断开中"); 
        	    }
        	    else 
        	    {
        	    	mstxtMobileStatus.setText("未知错误");
        	    }
        	    
        	    State wifi = conMan.getNetworkInfo(ConnectivityManager.TYPE_WIFI).getState();//保存wifi网络状态信息 
        	     
        	    if (wifi == State.CONNECTED) //如果已连接 
        	    { 
        	    	mstxtWifiStatus.setText("已连接");
        	    	// filldata runs only here, so automatic connect and authentication happen only
        	    	// while Wi-Fi reports CONNECTED.
        	    	filldata();
        	    } 
        	    else if (wifi==State.CONNECTING) 
        	    { 
        	    	mstxtWifiStatus.setText("连接中"); 
        	    } 
        	    else if (wifi==State.DISCONNECTED) 
        	    { 
        	    	mstxtWifiStatus.setText("已断开"); 
        	    } 
        	    else if (wifi==State.DISCONNECTING) 
        	    { 
        	    	mstxtWifiStatus.setText("断开中"); 
        	    } 
        	    else
        	    {
        	    	mstxtWifiStatus.setText("未知错误");
        	    }
            } 
    };   
}
