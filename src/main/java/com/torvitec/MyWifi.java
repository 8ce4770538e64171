/*
 * Shows the current user's Wi-Fi settings fetched from the server and offers buttons that open
 * WifiSetFreeuser, WifiOwnerLebi and EditMyWifiInfo. onCreate binds four text views and starts
 * GetMyWifiInfo, whose background step posts to wifi/getmywifiinfo.asp and parses the first JSON
 * record into task-local strings. Its onPostExecute then fills the views on the UI thread. The
 * back button returns RESULT_CANCELED to the caller and closes the screen.
 */
package com.torvitec;

import android.app.Activity;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.Window;
import android.widget.Button;
import android.widget.TextView;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class MyWifi extends Activity {
	
	/**
	 * Bound in onCreate: txtView1 shows the type, txtView2 the free hours, txtView3 the prices and
	 * txtView4 the speed limit; GetMyWifiInfo writes them.
	 */
	private TextView mtvWifiType = null;
	private TextView mtvWifiFreehour = null;
	private TextView mtvWifiPrice = null;
	private TextView mtvWifiSpeedLimit = null;
	
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        requestWindowFeature(Window.FEATURE_NO_TITLE);        
        setContentView(R.layout.mywifi);
        mtvWifiType = (TextView) findViewById(R.id.txtView1);
        mtvWifiFreehour = (TextView) findViewById(R.id.txtView2);
        mtvWifiPrice = (TextView) findViewById(R.id.txtView3);
        mtvWifiSpeedLimit = (TextView) findViewById(R.id.txtView4);
        Button ButtonBack = (Button) findViewById(R.id.btn_back);
        ButtonBack.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View view) {
				GoBack();
			}});
        Button ButtonSetFreeuser = (Button) findViewById(R.id.btn_setfreeuser);
        ButtonSetFreeuser.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View view) {
				Intent i=new Intent(MyWifi.this,WifiSetFreeuser.class);        		
				startActivity(i);
			}});
        Button ButtonTransLebi = (Button) findViewById(R.id.btn_translebi);
        ButtonTransLebi.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View view) {
				Intent i=new Intent(MyWifi.this,WifiOwnerLebi.class);        		
				startActivity(i);
			}});
        Button ButtonSetPara = (Button) findViewById(R.id.btn_setpara);
        ButtonSetPara.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View view) {
				Intent i=new Intent(MyWifi.this,EditMyWifiInfo.class);        		
				startActivity(i);
			}});
        GetMyWifiInfo();
    }
   
    private void GetMyWifiInfo()
    {
		AsyncTask<Void, Void, Void> getmessage = new AsyncTask<Void, Void, Void>()
		{
			// Empty until a record parses; an empty or null strWifiType after the task marks a
			// failed fetch.
			String strWifiType = "";
			String strSpeedLimit = "";
			String strFreehour = "";
			String strHourprice = "";
			String strDayprice = "";
			String strMonthprice = "";
			@Override
			protected void onPreExecute() 
			{
				super.onPreExecute();
			}
			@Override
			protected Void doInBackground(Void... params) 
			{
				String strXml = MiscNet.getContentbyPost(new ArrayList<>(),"wifi/getmywifiinfo.asp");
				if (strXml != null)
				{
					// The raw reply is kept in Misc.mstrExceptionInfo2 before parsing, whether or
					// not it turns out to be valid JSON.
					Misc.mstrExceptionInfo2 = strXml;
					try
					{      
						JSONArray resarray = new JSONArray(strXml);
					   	if (resarray.length() > 0) 
					   	{
							JSONObject obj = resarray.getJSONObject(0);
							// Only the first array element is read; getString throws JSONException
							// if a key is missing, so fields after the missing key stay empty.
							strWifiType= obj.getString("wifitype");
							strSpeedLimit= obj.getString("speedlimit");
							strFreehour= obj.getString("freehour");
							strHourprice= obj.getString("CostofHour");
							strDayprice= obj.getString("CostofDay");
							strMonthprice = obj.getString("CostofMonth");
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
				// Failure only changes the type text; the other three views keep their layout
				// text.
				if (null == strWifiType || strWifiType.equalsIgnoreCase(""))
				{
					mtvWifiType.setText("数据获取失败");
				}
				else
				{
					mtvWifiSpeedLimit.setText(strSpeedLimit);
					// Only the type "normal", compared case-insensitively, is treated as paid; any
					// other non-empty type is shown as free with unlimited hours and no price.
					if(strWifiType.equalsIgnoreCase("normal"))
					{
						mtvWifiType.setText("收费");
						mtvWifiFreehour.setText(strFreehour);
						// Prices are joined with full-width commas in hour, day, month order, e.g.
						// 1, 5 and 50 give "1，5，50".
						mtvWifiPrice.setText(strHourprice + "，" + strDayprice +"，" + strMonthprice);
					}
					else
					{
						mtvWifiType.setText("免费");
						mtvWifiFreehour.setText("无限");
						mtvWifiPrice.setText("无");						
					}
					super.onPostExecute(result);
				}
			}
		};
		getmessage.execute();
    }
	
	private void GoBack(){
	      // The result intent carries an empty bundle, so the caller receives RESULT_CANCELED with
	      // no extras.
	      Intent mIntent = new Intent();
	      Bundle bundle =new Bundle();
	      mIntent.putExtras(bundle);
	      //通过Intent对象返回结果，调用setResult方法
	      setResult(RESULT_CANCELED,mIntent);
	      finish();
   	}
}
