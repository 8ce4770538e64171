/*
 * Provides a screen, open only to admin or sales users, that either creates a Wi-Fi gateway on
 * site (type "wifinewone") or adds a router (any other type). onCreate reads the type from the
 * intent, shows the fields and buttons for that mode, and fills longitude and latitude from the
 * last known location. Saving runs CheckInput, asks the user to confirm, and then Do_Save posts
 * every field to wifi/newwifigateway.asp in the background. In on-site mode, a successful reply of
 * the form owner:gatewayid goes to CopyScript, which puts a shell script on the clipboard. The
 * SSID and script buttons post only the serial number to the same page.
 */
package com.torvitec;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.location.Criteria;
import android.location.Location;
import android.location.LocationManager;
import android.os.AsyncTask;
import android.os.Bundle;
import android.text.ClipboardManager;
import android.view.View;
import android.view.Window;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.RadioGroup;
import android.widget.TextView;
import android.widget.Toast;

import java.util.ArrayList;
import java.util.List;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;

public class WifiNewone extends Activity  {
	/**
	 * Created in Do_Save's onPreExecute and cancelled in its onPostExecute; it is a field so that
	 * both callbacks reach the same dialog.
	 */
	ProgressDialog m_pDialog;
	private EditText meditLongitude=null;
	private EditText meditLatitude=null;	
	private EditText meditwifiserialcode=null;
	private EditText meditwifiowner=null;
	private EditText medittuijian=null;
	private EditText meditgatewayname=null;
	private EditText meditrouterbrand=null;
	private EditText meditroutertype=null;
	private EditText meditaddress=null;
	private EditText meditmemo=null;
	
	/**
	 * Picks every mode branch in this class and is also sent as actiontype by the script button
	 * and by Do_Save.
	 */
	private String mstrType=""; //wifinewone:现场创建wifi;  其它:添加路由器
	/**
	 * Only the radio group listener changes this, and that listener is registered only in on-site
	 * mode; otherwise it stays "normal" but is still posted.
	 */
	private String mstrWifiType="normal"; //normal或free，由单选按钮选择
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		if (Misc.IsAdminUser()==false && Misc.IsSaleUser()==false)
		{
			finish();		
		}
		
		//获取传进来的参数
        Bundle bunde = this.getIntent().getExtras();
        // Without extras, mstrType stays "" and the screen opens in add-router mode.
        if (bunde != null)
        {
        	mstrType = bunde.getString("type"); 
        }		
		
		//去掉标题
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		//设置layout
		setContentView(R.layout.wifinewone);
		
		//编辑框
		meditLongitude = (EditText) findViewById(R.id.edittext_Longitude);
		meditLatitude = (EditText) findViewById(R.id.edittext_Latitude);
		meditwifiserialcode = (EditText) findViewById(R.id.edittext_wifiserialcode);
		meditwifiowner = (EditText) findViewById(R.id.edittext_wifiowner);
		medittuijian = (EditText) findViewById(R.id.edittext_tuijian);
		meditgatewayname = (EditText) findViewById(R.id.edittext_gatewayname);
		meditrouterbrand = (EditText) findViewById(R.id.edittext_routerbrand);
		meditroutertype = (EditText) findViewById(R.id.edittext_routertype);
		meditaddress = (EditText) findViewById(R.id.edittext_address);
		meditmemo = (EditText) findViewById(R.id.edittext_memo);
		
		TextView tvTitle =(TextView)findViewById(R.id.Title_text);
		
		// These rows are only ever set VISIBLE below, never hidden, so the rows of the mode not
		// chosen keep whatever visibility the layout gives them.
		View tv0 =findViewById(R.id.view_0); //wifi的拥有者
		View tv1 =findViewById(R.id.view_1);
		View tv2 =findViewById(R.id.view_2); //推荐者
		View tv3 =findViewById(R.id.view_3); //网关名称
		
		View tv4 =findViewById(R.id.view_4); //路由器品牌
		View tv5 =findViewById(R.id.view_5); //路由器型号		
		View tv6 =findViewById(R.id.view_6);
		View tv7 =findViewById(R.id.view_7);
		
		//常规按钮
		Button ButtonBack =(Button)findViewById(R.id.btn_back);
		ButtonBack.setOnClickListener(new Button.OnClickListener() {
			@Override
			public void onClick(View v) {
				GoBack();
			}
		});	
	
		//获得SSID按钮
		Button ButtonGetSSID =(Button)findViewById(R.id.btn_getssid);
		ButtonGetSSID.setOnClickListener(new Button.OnClickListener() {
			@Override
			public void onClick(View v) {
				String strwifiserialcode=meditwifiserialcode.getText().toString();
				// An empty serial stops the request; the toast and cursor move are the only
				// feedback.
				if (strwifiserialcode.equalsIgnoreCase(""))
				{
					Toast.makeText(WifiNewone.this, "路由器的序列号不能为空", Toast.LENGTH_SHORT).show();	
					meditwifiserialcode.setSelection(0);
				}
				else
				{
					//提交的参数
					final List<NameValuePair> Postparams = new ArrayList<NameValuePair>();		
					// The SSID lookup sends a fixed GatewayOwner and only the serial; no other
					// field is read.
					Postparams.add(new BasicNameValuePair("actiontype",  "getssid")); 
					Postparams.add(new BasicNameValuePair("GatewayOwner",  "00000")); 
					Postparams.add(new BasicNameValuePair("RouterSerial",  strwifiserialcode));
					
					//去请求数据
					new AsyncTask<Void, Void, String>()
					{
						protected String doInBackground(Void... param)
						{
							// Runs off the UI thread; a null result is handled in onPostExecute as
							// a network failure.
							return MiscNet.getContentbyPost(Postparams, "wifi/newwifigateway.asp");
						}
						protected void onPostExecute(String strXml)
						{
					
					if (strXml!=null)
					{
						// Any reply that contains "error" anywhere counts as "not created"; any
						// other reply is taken as the SSID and copied unchanged.
						if (strXml.contains("error")==true)
						{
							Toast.makeText(WifiNewone.this, "此wifi未创建", Toast.LENGTH_SHORT).show();		
						}
						else
						{
							//复制的到粘贴板
							ClipboardManager clipboardManager = (ClipboardManager)getSystemService(WifiNewone.this.CLIPBOARD_SERVICE); 
							clipboardManager.setText(strXml);
						 	
							Misc.ShowDialog(WifiNewone.this, "SSID已复制到粘贴板");
						}
					}
					else
				    {
				 	    // Shows whatever message Misc last stored, because this request sets none
				 	    // itself.
				 	    Toast.makeText(getApplicationContext(), Misc.getToast(), Toast.LENGTH_SHORT).show();	
				    }
						}
					}.execute();
				}
			}
		});	
		
		//获得路由命令脚本
		Button ButtonGetScript =(Button)findViewById(R.id.btn_getscript);
		ButtonGetScript.setOnClickListener(new Button.OnClickListener() {
			@Override
			public void onClick(View v) {
				String strwifiserialcode=meditwifiserialcode.getText().toString();
				if (strwifiserialcode.equalsIgnoreCase(""))
				{
					Toast.makeText(WifiNewone.this, "路由器的序列号不能为空", Toast.LENGTH_SHORT).show();	
					meditwifiserialcode.setSelection(0);
				}
				else
				{
					//提交的参数
					final List<NameValuePair> Postparams = new ArrayList<NameValuePair>();		
					// This button is visible only in on-site mode, so whenever it can be clicked,
					// actiontype is "wifinewone".
					Postparams.add(new BasicNameValuePair("actiontype",  mstrType)); 
					Postparams.add(new BasicNameValuePair("GatewayOwner",  "00000")); 
					Postparams.add(new BasicNameValuePair("RouterSerial",  strwifiserialcode));
					
					//去请求数据
					new AsyncTask<Void, Void, String>()
					{
						protected String doInBackground(Void... param)
						{
							return MiscNet.getContentbyPost(Postparams, "wifi/newwifigateway.asp");
						}
						protected void onPostExecute(String strXml)
						{
					
					if (strXml!=null)
					{
						if (strXml.contains("error")==true)
						{
							Toast.makeText(WifiNewone.this, "此wifi未创建", Toast.LENGTH_SHORT).show();		
						}
						else
						{
							//复制脚本到粘贴版
							CopyScript(strXml);	
						}
					}
					else
				    {
				 	    Toast.makeText(getApplicationContext(), Misc.getToast(), Toast.LENGTH_SHORT).show();	
				    }
						}
					}.execute();
				}
			}
		});			
		
		//保存新wifi
		Button ButtonNewWifi =(Button)findViewById(R.id.btn_newwifi);
		ButtonNewWifi.setOnClickListener(new Button.OnClickListener() {
			@Override
			public void onClick(View v) {
				// CheckInput shows its own toast on failure, so nothing more happens here when it
				// returns false.
				if (CheckInput())
				{
					//隐藏软键盘
					InputMethodManager imm = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE); 
		        	imm.hideSoftInputFromWindow(v.getWindowToken(), 0); 	
		        	
		        	// The summary shows the serial plus the two fields of the current mode; for
		        	// example, in add-router mode it lists serial, brand and model.
		        	String strMsg="";
		        	strMsg = strMsg+"\n路由器序列号："+meditwifiserialcode.getText().toString();
		        	if (mstrType.equalsIgnoreCase("wifinewone"))
		        	{
		        		strMsg = strMsg+"\nwifi拥有者："+meditwifiowner.getText().toString();
			        	strMsg = strMsg+"\n推荐者："+medittuijian.getText().toString();			        		
		        	}
		        	else
		        	{
		        		strMsg = strMsg+"\n路由器品牌："+meditrouterbrand.getText().toString();
		        		strMsg = strMsg+"\n路由器型号："+meditroutertype.getText().toString();        			
		        	}
		        	
		        	Dialog dialog = new AlertDialog.Builder(WifiNewone.this)
		            .setMessage("请确认："+strMsg)
		            .setPositiveButton("确认",new DialogInterface.OnClickListener() {
		                public void onClick(DialogInterface dialog, int whichButton) {
		                	// Only the positive button saves; the negative one just closes the
		                	// dialog, and the fields keep their text.
		                	Do_Save();
		                }
		               })
		           .setNegativeButton("放弃",new DialogInterface.OnClickListener() {
		                public void onClick(DialogInterface dialog, int which) {
		                	//do nothing
		                }
		               })        
		           .create();
		        	
		        	dialog.show();				

				}
			}
		});			
		
		//设置窗口标题
		if (mstrType.equalsIgnoreCase("wifinewone"))
		{
			tvTitle.setText("现场创建wifi");	
			
			tv0.setVisibility(View.VISIBLE);
			tv1.setVisibility(View.VISIBLE);
			tv2.setVisibility(View.VISIBLE);
			tv3.setVisibility(View.VISIBLE);
			
			tv6.setVisibility(View.VISIBLE);
			tv7.setVisibility(View.VISIBLE);
            //选择free和normal
			RadioGroup Wifitype_group=(RadioGroup)findViewById(R.id.radiogroup_btn);
			Wifitype_group.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
				@Override
				public void onCheckedChanged(RadioGroup group, int checkedId) {
					// Ids other than the two buttons leave mstrWifiType unchanged.
					switch(checkedId)
					{
						case R.id.btn_normal:
							mstrWifiType="normal";
							break;
						case R.id.btn_free:
							mstrWifiType="free";
							break;
						default:
							break;
					}
				}
			});	
				
		}
		else
		{
			tvTitle.setText("添加无线路由器");		
			
			tv4.setVisibility(View.VISIBLE);
			tv5.setVisibility(View.VISIBLE);   
			
			// In add-router mode the SSID and script buttons are removed, because both only apply
			// to a gateway created on site.
			ButtonGetScript.setVisibility(View.GONE);
			ButtonGetSSID.setVisibility(View.GONE);
		}
		
		//获取经纬度
		GetLocation();
		
		// Moves the cursor to the start of the serial field once the layout and location are set.
		meditwifiserialcode.setSelection(0);
    }
	
	/**
	 * Splits at the first colon: for "u1:gw9" the owner is "u1" and the gateway id is "gw9"; any
	 * later colons stay in the gateway id.
	 */
	private void CopyScript(String strOwnerAndWifiID)
	{
		//找到分隔符的位置，冒号
		int iParaIndex=strOwnerAndWifiID.indexOf(":");
		String strOwner=strOwnerAndWifiID.substring(0, iParaIndex);
		String strGatewayID=strOwnerAndWifiID.substring(iParaIndex+1);

		String strGatewayLine="gatewayid=" + '"' + strGatewayID + '"';
		String strOwnerLine="wifiowner=" + '"' + strOwner + '"';
		
		//复制的到粘贴板
		ClipboardManager clipboardManager = (ClipboardManager)getSystemService(WifiNewone.this.CLIPBOARD_SERVICE); 
		// The script uses CRLF line ends. It sets iret=1 so the loop runs at least once, then
		// repeats wget (3 tries, 20-second timeout) until its exit status is no longer 1. After
		// that it marks the downloaded file executable and runs it.
		clipboardManager.setText(strGatewayLine+"\r\n"+strOwnerLine+"\r\n"+
								"iret=1\r\n"+
								"while [ $iret = 1 ]\r\n"+
								"do\r\n"+ 
								"/usr/bin/wget -t 3 -T 20 \"http://wifi.example/wifi/getgwcmd.asp?gwid=$gatewayid&u=$wifiowner\" -O /tmp/etc/wifiscript.sh\r\n"+
								"iret=$?\r\n"+
								"done\r\n"+
								"/bin/chmod +x /tmp/etc/wifiscript.sh\r\n"+
								"/tmp/etc/wifiscript.sh\r\n");   
	 	
		Misc.ShowDialog(WifiNewone.this, "脚本已复制到粘贴板");
	}
	
	//取得经纬度
	private void GetLocation()
	{
    	// Any exception is only stored in Misc.mstrExceptionInfo2 with no toast, and the
    	// coordinate fields keep their current text.
    	try
		{
    		// 获取定位服务
	        String contextService = Context.LOCATION_SERVICE;
	        LocationManager loctionManager = (LocationManager) this.getSystemService(contextService);
	        if (null ==loctionManager)
	        {
				Toast.makeText(this, "(null ==loctionManager)", Toast.LENGTH_SHORT).show();	        	
	        }
	        else
	        {
	        	//定位精度
	        	Criteria criteria = new Criteria();
		        // Asks for fine accuracy at low power with cost allowed and no altitude or
		        // bearing; getBestProvider with true considers only enabled providers.
		        criteria.setAccuracy(Criteria.ACCURACY_FINE);
		        criteria.setAltitudeRequired(false);
		        criteria.setBearingRequired(false);
		        criteria.setCostAllowed(true);
		        criteria.setPowerRequirement(Criteria.POWER_LOW);
		        
		        String provider =loctionManager.getBestProvider(criteria, true);
		        if (null ==provider)
		        {
					Toast.makeText(this, "(null ==provider)", Toast.LENGTH_SHORT).show();	        	
		        }
		        else
		        {
			        // Uses the cached last fix without asking for a new one; String.valueOf writes
			        // the degrees as plain decimal text.
			        Location location = loctionManager.getLastKnownLocation(provider);
			        meditLongitude.setText(String.valueOf(location.getLongitude()));
			        meditLatitude.setText(String.valueOf(location.getLatitude()));		        	
		        }
	        }
		}
		catch(Exception e)
		{
			Misc.mstrExceptionInfo2 = e.toString();
		}
	}
	
	
	//检查输入是否完整正确
	private boolean CheckInput()
	{
		// Checks run in a fixed order, and the first empty field shows its message, moves the
		// cursor there and returns false. Text that is only spaces counts as filled.
		boolean bRet=false;
		
		String strwifiowner="",strtuijian="";
		
		if (meditwifiserialcode.getText().toString().equalsIgnoreCase(""))
		{
			Toast.makeText(this, "路由器的序列号不能为空", Toast.LENGTH_SHORT).show();	
			meditwifiserialcode.setSelection(0);
			return bRet;
		}		
		
		// On-site mode requires owner, recommender, gateway name and address; memo and coordinates
		// are never checked in either mode.
		if (mstrType.equalsIgnoreCase("wifinewone"))
		{
			strwifiowner=meditwifiowner.getText().toString();
			strtuijian=medittuijian.getText().toString();    			     	   							
		    if (strwifiowner.equalsIgnoreCase("") || strtuijian.equalsIgnoreCase(""))
		    {
		    	Toast.makeText(this, "wifi所有者和推荐者不能为空", Toast.LENGTH_SHORT).show();
		    	meditwifiowner.setSelection(0);
		    	return bRet;
		    }
		    if (meditgatewayname.getText().toString().equalsIgnoreCase(""))
		    {
		    	Toast.makeText(this, "wifi名称不能为空", Toast.LENGTH_SHORT).show();
		    	meditgatewayname.setSelection(0);
		    	return bRet;
		    }				    				    				    
		    if (meditaddress.getText().toString().equalsIgnoreCase(""))
		    {
		    	Toast.makeText(this, "地址不能为空", Toast.LENGTH_SHORT).show();
		    	meditaddress.setSelection(0);
		    	return bRet;
		    }		
		}
		else
		{
			// Add-router mode requires only brand and model besides the serial.
			if (meditrouterbrand.getText().toString().equalsIgnoreCase(""))
		    {
		    	Toast.makeText(this, "路由器品牌不能为空", Toast.LENGTH_SHORT).show();
		    	meditrouterbrand.setSelection(0);
		    	return bRet;
		    }		
		    if (meditroutertype.getText().toString().equalsIgnoreCase(""))
		    {
		    	Toast.makeText(this, "路由器型号不能为空", Toast.LENGTH_SHORT).show();
		    	meditroutertype.setSelection(0);
		    	return bRet;
		    }					    
		}


		bRet =true;
		return bRet;
	}	
	
	//点击了保存新wifi
	private void Do_Save()
	{
		// The task reads the EditTexts when it runs, so it posts the values present after the user
		// confirms.
		new AsyncTask<Void, Void, Void>()
		{
			//处理流程时的状态值，0:成功
			int iStatus=-1;
			private String strRet;
			
			//执行前
			protected void onPreExecute()
			{  
				// 创建进度对话框  
				m_pDialog = new ProgressDialog(WifiNewone.this);   
				// 设置进度条的形式为圆形转动的进度条  
				m_pDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);   
				// 设置提示信息   
				m_pDialog.setMessage("保存中，请稍候……"); 
				// 设置进度条为确定模式   
				m_pDialog.setIndeterminate(false);   				
				m_pDialog.show(); 
				
				
				super.onPreExecute();  
			}
			
			//执行
			protected Void doInBackground(Void... param)
			{
				//提交
				List<NameValuePair> Postparams = new ArrayList<NameValuePair>();
				//---wifi相关信息
				Postparams.add(new BasicNameValuePair("actiontype",  mstrType)); 
				
				Postparams.add(new BasicNameValuePair("GatewayOwner",  meditwifiowner.getText().toString())); 
				Postparams.add(new BasicNameValuePair("TuijianUser",  medittuijian.getText().toString())); 
				Postparams.add(new BasicNameValuePair("GatewayName",  meditgatewayname.getText().toString()));
				Postparams.add(new BasicNameValuePair("WifiType",  mstrWifiType));
				
				//---路由器相关信息
				Postparams.add(new BasicNameValuePair("RouterSerial",  meditwifiserialcode.getText().toString()));
				Postparams.add(new BasicNameValuePair("RouterBrand",  meditrouterbrand.getText().toString()));
				Postparams.add(new BasicNameValuePair("RouterType",  meditroutertype.getText().toString()));
				
				//---位置相关信息
				Postparams.add(new BasicNameValuePair("Longitude",  meditLongitude.getText().toString())); 
				Postparams.add(new BasicNameValuePair("Latitude",  meditLatitude.getText().toString())); 
				Postparams.add(new BasicNameValuePair("Address", meditaddress.getText().toString()));
				
				//---其它信息
				Postparams.add(new BasicNameValuePair("Memo",  meditmemo.getText().toString())); 
				
				//去请求数据
				String strXml= MiscNet.getContentbyPost(Postparams, "wifi/newwifigateway.asp");
				
				// A null reply leaves iStatus at -1 and sets no message here, so onPostExecute
				// shows the message Misc already holds.
				if (strXml!=null)
				{
					if (strXml.contains("error")==true)
					{
						// Known error codes are matched exactly, ignoring case, and turned into
						// messages through Misc.setToast. Any other reply containing "error"
						// leaves the earlier Misc message in place.
						if (strXml.equalsIgnoreCase("error_user"))
						{
							Misc.setToast("用户不存在");
						}
						else if (strXml.equalsIgnoreCase("error_permission"))
						{
							Misc.setToast("无权限");
						}
						else if (strXml.equalsIgnoreCase("error_owner"))
						{
							Misc.setToast("wifi拥有者的乐赚ID错误");
						}						
						else if (strXml.equalsIgnoreCase("error_tuijian"))
						{
							Misc.setToast("推荐者的乐赚ID错误");
						}
						else if (strXml.equalsIgnoreCase("error_norouter"))
						{
							Misc.setToast("路由器不存在");
						}
						else if (strXml.equalsIgnoreCase("error_exist"))
						{
							Misc.setToast("路由器已添加");
						}																		
					}
					else
					{
						// Stores the reply for onPostExecute, which runs on the UI thread where
						// the clipboard and toasts are used.
						iStatus=0;
						strRet=strXml;
					}
				}
				
				return null;
			}
			
			//完成后
			protected void onPostExecute(Void result)
			{
				//关闭
				m_pDialog.cancel();
				
				if (iStatus==0)
				{
					// Only on-site success expects the owner:gatewayid reply; add-router success
					// ignores the reply text and shows a fixed toast.
					if (mstrType.equalsIgnoreCase("wifinewone"))
					{
						//复制脚本到粘贴版
						CopyScript(strRet);
					}
					else
					{
						Toast.makeText(getApplicationContext(), "添加成功", Toast.LENGTH_SHORT).show();
					}
				}
				else
				{
					// Shows the message set by doInBackground, or the one Misc held before if none
					// matched.
					Toast.makeText(getApplicationContext(), Misc.getToast(), Toast.LENGTH_SHORT).show();
				}
				
				super.onPostExecute(result);
			}
			
		}.execute();		
	}
	
	//返回前一窗口
	private void GoBack()
    {
     	// Always returns RESULT_CANCELED with an empty bundle, so the calling screen gets no data
     	// back from this page.
     	Intent mIntent = new Intent();
        Bundle bundle = new Bundle();
        mIntent.putExtras(bundle);
        WifiNewone.this.setResult(RESULT_CANCELED, mIntent);
        WifiNewone.this.finish();
    }

}
