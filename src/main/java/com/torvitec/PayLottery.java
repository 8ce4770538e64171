/*
 * Shows a menu screen whose buttons each open another activity, some passing a "listtype" or
 * "type" extra that selects what the target shows. On creation it also starts a background fetch
 * of gettaskcast.asp, whose JSON entries fill two static strings. If a title comes back, the
 * broadcast button is relabelled and made visible. The back key is intercepted to ask before
 * exiting.
 */
package com.torvitec;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.Window;
import android.widget.Button;

import java.util.ArrayList;

import org.apache.http.NameValuePair;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class PayLottery extends Activity{
	private Button mButtonTaskcast = null;
	/**
	 * Being static, these two strings are shared by every instance and keep their last values
	 * after the activity finishes; a later failed fetch does not clear them.
	 */
	public static String mstrTaskcast_title = "";
	public static String mstrTaskcast_content = "";
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.paylottery);
		
		Button BtnPinAday = (Button)findViewById(R.id.btn_btn_pinaday);
		BtnPinAday.setOnClickListener(new OnClickListener(){
			public void onClick(View v){
				Intent i = new Intent(PayLottery.this, CommonList.class);
				 i.putExtra("listtype", "checkin");
				 startActivity(i);
			}
		});
		
		Button BtnInvite = (Button)findViewById(R.id.btn_btn_invite);
		BtnInvite.setOnClickListener(new OnClickListener(){
			public void onClick(View v){
				Intent i = new Intent(PayLottery.this, Invite.class);
				startActivity(i);
			}
		});
		
		Button ButtonTopTuiguang = (Button)findViewById(R.id.btn_toptuiguang);
		ButtonTopTuiguang.setOnClickListener(new OnClickListener(){
			public void onClick(View v){
				Intent i = new Intent(PayLottery.this, CommonList.class);
				 i.putExtra("listtype", "toptuiguang");
				 startActivity(i);
			}
		});		
		
		Button ButtonHighLottery = (Button)findViewById(R.id.btn_high_lottery);
		ButtonHighLottery.setOnClickListener(new OnClickListener(){
			public void onClick(View v){
				Intent i = new Intent(PayLottery.this, LotteryZone.class);
				 startActivity(i);
			}
		});
		
		Button ButtonFastLottery = (Button)findViewById(R.id.btn_fast_lottery);
		ButtonFastLottery.setOnClickListener(new OnClickListener(){
			public void onClick(View v){
				Intent i = new Intent(PayLottery.this, FastLottery.class);
				startActivity(i);
			}
		});		
		
		// Kept in a field because the background task's onPostExecute relabels and shows this
		// button.
		mButtonTaskcast = (Button)findViewById(R.id.btn_broadcast);
		mButtonTaskcast.setOnClickListener(new OnClickListener(){
			public void onClick(View v){
				Intent i = new Intent(PayLottery.this, Weibo.class);
				i.putExtra("type", "taskcast");
				startActivity(i);
			}
		});
		// Runs after every listener is set, so the fetch starts once the screen is fully wired.
		CheckNewBtnInfo();
	}
	
	private void CheckNewBtnInfo()
	{
		AsyncTask<Void, Void, Void> task = new AsyncTask<Void, Void, Void>()
		{
			@Override
			protected void onPreExecute() 
			{
				super.onPreExecute();
			}
			
			@Override
			protected Void doInBackground(Void... arg0) 
			{
				// The post carries no parameters; a null reply skips parsing and leaves the
				// statics as they were.
				final String strXml = MiscNet.getContentbyPost(new ArrayList<NameValuePair>(), "gettaskcast.asp");
				if(strXml != null)
				{
					try
					{
						JSONArray jsonArray = new JSONArray(strXml);
						// An empty array changes nothing, so the button keeps its layout state.
						if(jsonArray.length() > 0)
						{
							JSONObject jsonobject = jsonArray.getJSONObject(0);
							mstrTaskcast_title = jsonobject.getString("title");
							// Entries are joined with a blank line and a tab, e.g. contents "a"
							// and "b" give "\ta\n\n\tb"; only the first entry's title is used.
							mstrTaskcast_content = "\t" + jsonobject.getString("content");
							for(int i=1; i < jsonArray.length(); ++i)
							{
								jsonobject = jsonArray.getJSONObject(i);
								final String strContent = jsonobject.getString("content");
								mstrTaskcast_content += ("\n\n\t"+strContent);
							}
						}
					}
					catch (JSONException e)
					{
						// A parse error partway through keeps the title and whatever content was
						// already built; the tag is the app_name resource id number followed by
						// text.
						Log.e(R.string.app_name + "mytask", e.toString());
					}
				}			
				return null;
			}
				
			@Override
			protected void onPostExecute(Void result) 
			{
				// Runs on the UI thread, so the button can be changed directly.
				if(!mstrTaskcast_title.equalsIgnoreCase(""))
				{
					mButtonTaskcast.setText(mstrTaskcast_title);
					mButtonTaskcast.setVisibility(View.VISIBLE);
				}
				super.onPostExecute(result);
			}
		};
		task.execute();		
		
	}

	public boolean onKeyDown(int keyCode, KeyEvent event) 
	 {
		 if(keyCode == KeyEvent.KEYCODE_BACK)
		 {
			// The negative button does nothing beyond closing the dialog; any other button calls
			// Misc.AppExit.
			final DialogInterface.OnClickListener listener = new DialogInterface.OnClickListener() 
			{
				public void onClick(DialogInterface dialog, int which)
				{
					switch (which) 
					{
						case DialogInterface.BUTTON_NEGATIVE:
							break;
						default:
							Misc.AppExit(PayLottery.this);
							break;
					}
				}
			};
			try
			{
				// The dialog is built on getParent(), the activity that embeds this one, not on
				// this activity.
				Dialog dlgExit = new AlertDialog.Builder(getParent()).setTitle(getString(R.string.sure_exit)+getString(R.string.app_name)).setIcon(R.drawable.ic_help)
									.setPositiveButton("\t\u786e\u5b9a\t", listener).setNegativeButton("\t\u53d6\u6d88 \t", listener).create();
				dlgExit.show();
					return true;
			}
			catch(Exception e)
			{
				Log.e(R.string.app_name + "lotterylist", e.toString());
			}
			// Back is consumed whether or not the dialog could be shown, so the default back
			// handling never runs here.
			return true;
		 }
		 return super.onKeyDown(keyCode, event);
	 }

}
