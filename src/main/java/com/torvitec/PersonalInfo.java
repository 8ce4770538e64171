/*
 * Shows one user's profile, named by the "UserName" intent extra. onCreate wires buttons that open
 * messaging, list and payment screens using that name or the server id, reveals admin buttons for
 * admin users, and starts GetPersonalInfo. That task posts the name to getpersonalinfo.asp behind
 * a progress dialog. On the UI thread ParseUserInfoXML then walks the XML reply and fills text
 * views plus mstrUserNickName and mstrUserID, which later clicks read. SetGradeImage turns the
 * grade number into sun, moon and star icons.
 */
package com.torvitec;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.Window;
import android.widget.Button;
import android.widget.ImageView;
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

public class PersonalInfo extends Activity {
	private String mstrUserName = "";
	/**
	 * Filled from the Nickname tag once the fetch completes; empty until then.
	 */
	private String mstrUserNickName = "";
	/**
	 * Server id from the id tag, passed to DirectPay; empty until the reply is parsed.
	 */
	private String mstrUserID = "";
	private TextView mtxtUserID = null;
	private TextView mtxtNickName = null;
	private TextView mtxtSex = null;
	private TextView mtxtRMB = null;
	private TextView mtxtGold = null;
	private TextView mtxtCredit = null;
	private TextView mtxtGrade = null;
	private TextView mtxtProvince = null;
	private TextView mtxtCity = null;
	private TextView mtxtBriefIntro = null;
	/**
	 * Shared between GetPersonalInfo, which creates and shows it, and onDestroy, which dismisses
	 * it if still showing.
	 */
	ProgressDialog m_pDialog;
    @Override
    public void onCreate(Bundle savedInstanceState) 
    {
        super.onCreate(savedInstanceState);
 		requestWindowFeature(Window.FEATURE_NO_TITLE);
 		// Window features must be requested before setContentView, so both calls come first.
 		requestWindowFeature(Window.FEATURE_PROGRESS);
        setContentView(R.layout.personalinfo);
        Bundle extras = getIntent().getExtras();
        if (extras != null) 
 		{
        	mstrUserName = extras.getString("UserName");
 		} 
        // finish() only schedules closing; the setup below still runs in this call.
        if(mstrUserName.equalsIgnoreCase(""))
        {   
        	finish();
        }
        mtxtUserID = (TextView)findViewById(R.id.text_userid); 
		mtxtNickName = (TextView)findViewById(R.id.text_nickname);
		mtxtSex = (TextView)findViewById(R.id.text_sex);
		mtxtRMB = (TextView)findViewById(R.id.text_realRMB);
		mtxtGold = (TextView)findViewById(R.id.text_realgold);
		mtxtGrade = (TextView)findViewById(R.id.text_realgrade);
		mtxtProvince = (TextView)findViewById(R.id.text_province);
		mtxtCity = (TextView)findViewById(R.id.text_city);
		mtxtBriefIntro = (TextView)findViewById(R.id.briefintro);
		Button ButtonBack = (Button)findViewById(R.id.btn_back);
		ButtonBack.setOnClickListener(new OnClickListener(){
			public void onClick(View v){
				 GoBack();
			}
		});
		
		Button ButtonSendSMS = (Button)findViewById(R.id.btn_sendsms);
		ButtonSendSMS.setOnClickListener(new OnClickListener(){
			public void onClick(View v){
				// Comparison ignores case, so the current user's own name in any case is refused.
				if(mstrUserName.equalsIgnoreCase(Misc.getUserName()))
		 		{
		 			Toast.makeText(getApplicationContext(), "\u4e0d\u80fd\u7ed9\u81ea\u5df1\u53d1\u9001\u6d88\u606f", Toast.LENGTH_SHORT ).show();
		 		}
		 		else
		 		{
		 			Intent uniintent = new Intent(PersonalInfo.this, UniSend.class);
		 			// Blank source fields start a new private message with no quoted text; the
		 			// nickname is whatever has been parsed by the time of the click.
		 			uniintent.putExtra("nickname", mstrUserNickName);
		 			uniintent.putExtra("username", mstrUserName);
		 			uniintent.putExtra("srccontent", "");
		 			uniintent.putExtra("srcdate", "");
		 			uniintent.putExtra("srctime", "");
		 			uniintent.putExtra("sendtype", "privatesms");
		 			startActivity(uniintent);
		 		}

			}
		});
		
		Button ButtonApplyExchange = (Button)findViewById(R.id.btn_apply_exchange);
		ButtonApplyExchange.setOnClickListener(new OnClickListener(){
			public void onClick(View v){
				 Intent i = new Intent(PersonalInfo.this, CommonList.class);
				 i.putExtra("listtype", "UserApplyExchange");
				 // The "seperate" extra carries the viewed user's name to the list screen, which
				 // uses it together with listtype.
				 i.putExtra("seperate", mstrUserName);
				 startActivity(i);
			}
		});
		
		Button ButtonPayLebi = (Button)findViewById(R.id.btn_pay_lebi);
		ButtonPayLebi.setOnClickListener(new OnClickListener(){
			public void onClick(View v){
				Intent i = new Intent(PersonalInfo.this, DirectPay.class);
				// Uses the id parsed from the reply, so a click before the fetch completes sends
				// an empty id.
				i.putExtra("UserID", mstrUserID);
				startActivity(i);
			}
		});			

		Button ButtonTuiguangList = (Button)findViewById(R.id.btn_tuiguanglist);
		ButtonTuiguangList.setOnClickListener(new OnClickListener(){
			public void onClick(View v){
				Intent i = new Intent(PersonalInfo.this, CommonList.class);
				i.putExtra("listtype", "mytuijian");
				i.putExtra("seperate", mstrUserName);
				startActivity(i);
			}
		});
		
		Button ButtonUserLebi = (Button)findViewById(R.id.btn_user_lebi);
		ButtonUserLebi.setOnClickListener(new OnClickListener(){
			public void onClick(View v){
				Intent i = new Intent(PersonalInfo.this, CommonList.class);
				i.putExtra("listtype", "mylebi");
				i.putExtra("seperate", mstrUserName);
				startActivity(i);
			}
		});
		
		Button ButtonUnlockLebi = (Button)findViewById(R.id.btn_unlocklebi);
		ButtonUnlockLebi.setOnClickListener(new OnClickListener(){
			public void onClick(View v){
				final List<NameValuePair> Postparams = new ArrayList<NameValuePair>();
				Postparams.add(new BasicNameValuePair("targetuser", mstrUserName));
				// This admin post runs in the background; the other admin posts run on the click
				// thread and wait for the reply. A null reply shows the shared toast; otherwise the
				// raw server text is shown.
				new AsyncTask<Void, Void, String>()
				{
				@Override
				protected String doInBackground(Void... arg0)
				{
					return MiscNet.getContentbyPost(Postparams, "unlocklebi.asp");
				}
				@Override
				protected void onPostExecute(String strXml)
				{
				if(strXml == null)
				{
					Toast.makeText(getApplicationContext(), Misc.getToast(), Toast.LENGTH_SHORT ).show();  
				}				
				else
				{
					Toast.makeText(getApplicationContext(), strXml, Toast.LENGTH_SHORT ).show();
				}
				}
				}.execute();
			}
		});		
		
		Button ButtonlockCheatingUser = (Button)findViewById(R.id.btn_lockcheatinguser);
		ButtonlockCheatingUser.setOnClickListener(new OnClickListener(){
			public void onClick(View v){
				// Posts targetuser to setcheatinguser.asp and shows the shared toast on a null
				// reply, the raw reply otherwise.
				List<NameValuePair> Postparams = new ArrayList<NameValuePair>();
				Postparams.add(new BasicNameValuePair("targetuser", mstrUserName));
				final String strXml = MiscNet.getContentbyPost(Postparams, "setcheatinguser.asp");
				if(strXml == null)
				{
					Toast.makeText(getApplicationContext(), Misc.getToast(), Toast.LENGTH_SHORT ).show();
				}				
				else
				{
					Toast.makeText(getApplicationContext(), strXml, Toast.LENGTH_SHORT ).show();
				}

			}
		});
		
		Button ButtonUnlockCheatingUser = (Button)findViewById(R.id.btn_unlockcheatinguser);
		ButtonUnlockCheatingUser.setOnClickListener(new OnClickListener(){
			public void onClick(View v){
				List<NameValuePair> Postparams = new ArrayList<NameValuePair>();
				Postparams.add(new BasicNameValuePair("targetuser", mstrUserName));
				// Same handling as above, posting to unlockcheatinguser.asp.
				final String strXml = MiscNet.getContentbyPost(Postparams, "unlockcheatinguser.asp");
				if(strXml == null)
				{
					Toast.makeText(getApplicationContext(), Misc.getToast(), Toast.LENGTH_SHORT ).show();
				}				
				else
				{
					Toast.makeText(getApplicationContext(), strXml, Toast.LENGTH_SHORT ).show();
				}

			}
		});		
		
		// Only admin users get these seven buttons made visible; for others they keep their layout
		// visibility.
		if(Misc.IsAdminUser())
		{
			ButtonApplyExchange.setVisibility(View.VISIBLE);
			ButtonPayLebi.setVisibility(View.VISIBLE);
			ButtonTuiguangList.setVisibility(View.VISIBLE);
			ButtonUserLebi.setVisibility(View.VISIBLE);
			ButtonUnlockLebi.setVisibility(View.VISIBLE);
			ButtonlockCheatingUser.setVisibility(View.VISIBLE);
			ButtonUnlockCheatingUser.setVisibility(View.VISIBLE);
		}
		// Started last, so every view field is found before the reply is parsed into them.
		GetPersonalInfo(mstrUserName);	

     }
    
	 @Override
	 protected void onDestroy()
	 {
		if(m_pDialog != null && m_pDialog.isShowing())
		{
			// Dismissing a still-showing dialog before the activity is destroyed avoids leaking
			// its window if the fetch has not returned.
			m_pDialog.dismiss();
		}
		super.onDestroy();
	 }

	 private void GoBack()
	 {
		Intent mIntent = new Intent();
		Bundle bundle = new Bundle();
		mIntent.putExtras(bundle);
		// Reports a cancelled result with an empty extras bundle to any caller that started this
		// screen for a result.
		setResult(RESULT_CANCELED, mIntent);
		finish();
	 }
	
	 private void GetPersonalInfo(final String strUserName) 
	 {
			AsyncTask<Void, Void, Void> task = new AsyncTask<Void, Void, Void>()
			{
				// Written in doInBackground and read in onPostExecute; AsyncTask makes the
				// background write visible on the UI thread.
				String strXml = null;
				protected void onPreExecute() 
				{
					// Runs on the UI thread before the request, storing the dialog in the shared
					// field so onDestroy can reach it.
					m_pDialog = new ProgressDialog(PersonalInfo.this);
					m_pDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
			        m_pDialog.setMessage("\u83b7\u53d6\u6570\u636e\u4e2d\uff0c\u8bf7\u7a0d\u5019\u2026\u2026");
			        m_pDialog.setIndeterminate(false);
					m_pDialog.show();
					super.onPreExecute();
				}
				
				@Override
				protected Void doInBackground(Void... arg0) 
				{
					List<NameValuePair> Postparams = new ArrayList<NameValuePair>();
					Postparams.add(new BasicNameValuePair("targetusername", strUserName));
					strXml = MiscNet.getContentbyPost(Postparams, "getpersonalinfo.asp");
					return null;
				}
					
				@Override
				protected void onPostExecute(Void result) 
				{
					// A null reply leaves every view as in the layout; the dialog is cancelled
					// either way.
					if(strXml != null)
					{
						ParseUserInfoXML(strXml);
					}
					m_pDialog.cancel();
					super.onPostExecute(result);
				}
			};
			task.execute();
	 }
	 
	 private void SetGradeImage(final String strGrade)
	 {		 
		 int iRemain = 0;
		 int iStar = 0;
		 int iMoon = 0;
		 int iSun = 0;
		 // A value that is not an integer throws here; the caller's catch logs and saves it.
		 final int iGrade = Integer.valueOf(strGrade);
		 if(iGrade != 0)
		 {
			 // The grade is read as base-4 digits: stars are the lowest, moons the next, suns the
			 // third. E.g. grade 23 gives stars 23%4=3, remainder 5, moons 5%4=1, remainder 1,
			 // suns 1; so one sun, one moon and three stars. Only these three digits are drawn, so
			 // 64 shows no icons, and 0 skips everything.
			 iStar = iGrade % 4;
			 iRemain = iGrade / 4;
			 if(iRemain != 0)
			 {
				 iMoon = iRemain % 4;
				 iRemain = iRemain / 4;
				 if(iRemain != 0)
				 {
					 iSun = iRemain % 4;
					 iRemain = iRemain / 4;
				 }
			 }
			 ImageView image;
			 // Cases fall through on purpose: a count of n sets the last n of grade_image_2..4,
			 // e.g. 2 sets images 3 and 4. Icons are only set, never cleared.
			 switch(iSun)
			 {
			 case 3:
				 image = (ImageView)findViewById(R.id.grade_image_2);
				 image.setImageResource(R.drawable.sun);
			 case 2:
				 image = (ImageView)findViewById(R.id.grade_image_3);
				 image.setImageResource(R.drawable.sun);
			 case 1:
				 image = (ImageView)findViewById(R.id.grade_image_4);
				 image.setImageResource(R.drawable.sun);
			 case 0:
			 default:
				 break;
			 }

			 switch(iMoon)
			 {
			 case 3:
				 image = (ImageView)findViewById(R.id.grade_image_5);
				 image.setImageResource(R.drawable.moon);
			 case 2:
				 image = (ImageView)findViewById(R.id.grade_image_6);
				 image.setImageResource(R.drawable.moon);
			 case 1:
				 image = (ImageView)findViewById(R.id.grade_image_7);
				 image.setImageResource(R.drawable.moon);
			 case 0:
			 default:
				 break;
			 }
			 
			 switch(iStar)
			 {
			 case 3:
				 image = (ImageView)findViewById(R.id.grade_image_8);
				 image.setImageResource(R.drawable.star);
			 case 2:
				 image = (ImageView)findViewById(R.id.grade_image_9);
				 image.setImageResource(R.drawable.star);
			 case 1:
				 image = (ImageView)findViewById(R.id.grade_image_10);
				 image.setImageResource(R.drawable.star);
			 case 0:
			 default:
				 break;
			 }
		 }
	 }
	 
	 /**
	  * Called from onPostExecute on the UI thread, so it writes views directly. Each START_TAG
	  * sets iKeyType from its name, and the next TEXT event uses that code to choose which view to
	  * fill.
	  */
	 private int ParseUserInfoXML(final String strXMLFile)
	 	{
		 	int iRet = 0;
		 	XmlPullParserFactory factory = null;
			try {
				factory = XmlPullParserFactory.newInstance();
			} catch (XmlPullParserException e1) {
				String strMessage = e1.toString();
				Log.e("" + R.string.app_name, strMessage);
				e1.printStackTrace();
			}
			factory.setNamespaceAware(true);        
	        XmlPullParser xpp = null;
			try {
				xpp = factory.newPullParser();
			} catch (XmlPullParserException e1) {
				String strMessage = e1.toString();
				Log.e("" + R.string.app_name, strMessage);
				e1.printStackTrace();
			}
			try {
				xpp.setInput( new StringReader( strXMLFile ) );
			} catch (XmlPullParserException e1) {
				String strMessage = e1.toString();
				Log.e("" + R.string.app_name, strMessage);
				e1.printStackTrace();
			}
			int iKeyType = 0;
			int eventType = 0;
			try {
				eventType = xpp.getEventType();
			} catch (XmlPullParserException e1) {
				e1.printStackTrace();
			}
			while (eventType != XmlPullParser.END_DOCUMENT)
			{
				switch(eventType) 
				{
					case XmlPullParser.START_DOCUMENT:
						break;
					case XmlPullParser.START_TAG:
						// Tag names match ignoring case; an unlisted tag leaves the previous code
						// in place.
						final String Tag = xpp.getName();
			            if(Tag != null)
			            {
				            if(Tag.equalsIgnoreCase("Nickname"))
				            {
				            	iKeyType = 1;
				            }
				            else if(Tag.equalsIgnoreCase("Sex"))
				           	{
				            	iKeyType = 2;
				            }
				            else if(Tag.equalsIgnoreCase("Gold"))
				            {
				            	iKeyType = 3;
				            }
				            else if(Tag.equalsIgnoreCase("Credit"))
				            {
				            	iKeyType = 4;
				            }	
				            else if(Tag.equalsIgnoreCase("Grade"))
				            {
				            	iKeyType = 5;
				            }	
				            else if(Tag.equalsIgnoreCase("Briefintro"))
				            {
				            	iKeyType = 6;
				            }	
				            else if(Tag.equalsIgnoreCase("Province"))
			 	            {
			 	            	iKeyType = 7;
			 	            }	
			 	            else if(Tag.equalsIgnoreCase("City"))
			 	            {
			 	            	iKeyType = 8;
			 	            }	
			 	            else if(Tag.equalsIgnoreCase("MyComments"))
			 	            {
			 	            	iKeyType = 9;
			 	            }	
			 	            else if(Tag.equalsIgnoreCase("MyNewpost"))
			 	            {
			 	            	iKeyType = 10;
			 	            }
			 	            else if(Tag.equalsIgnoreCase("id"))
			 	            {
			 	            	iKeyType = 11;
			 	            }
			 	            else if(Tag.equalsIgnoreCase("RMB"))
			 	            {
			 	            	iKeyType = 12;
			 	            }
			            }
						break;
					case XmlPullParser.TEXT: 
						try
						{
							String value = xpp.getText();
					    	if(value != null )
					    	{
						            switch(iKeyType)
						            {
						           		case 1:
						           		{
						           			if(value.equalsIgnoreCase(""))
						           			{
							           			// An empty nickname falls back to the user name, so
							           			// the message screen always receives a name to show.
							           			mstrUserNickName = mstrUserName;
						           			}
						           			else
						           			{
							           			mstrUserNickName = value;
						           			}
						           			mtxtNickName.setText(mstrUserNickName);
						       	           	break;
						           		}
					           		    case 2: 
					           			{
					           				if(!value.equalsIgnoreCase(""))
					           				{
						       	           		// "1" and "2" map to fixed labels, any other value
						       	           		// is shown as sent; every form is prefixed with ",
						       	           		// ", and an empty value leaves the view as it was.
						       	           		if(value.equalsIgnoreCase("1"))
						       	           		{
						       	           			mtxtSex.setText(", \u7537");
						       	           		}
						       	           		else if(value.equalsIgnoreCase("2"))
						       	           		{
						       	           			mtxtSex.setText(", \u5973");
						       	           		}						       	           						       	           		
						       	           		else
						       	           		{
						       	           			mtxtSex.setText(", " + value);
						       	           		}
					           			}
					           				break;
					           			}   
					           			case 3:
					           			{
					           				mtxtGold.setText(value);
					           				break;
					           			}
					           			case 5:
					           			{
					           				mtxtGrade.setText(value);
					           				// Sets the number text first, so it still appears if
					           				// the icon step throws.
					           				SetGradeImage(value);
					           				break;
					           			}
					           			case 6:
					           			{	
					           				if(value.equalsIgnoreCase(""))
					           				{
					           					mtxtBriefIntro.setText("\u672a\u586b\u5199");
					           				}
					           				else
					           				{
					           					mtxtBriefIntro.setText(value);
					           				}

					           				break;
					           			}  
					           			case 7:
					           			{
					           				mtxtProvince.setText(value);
					           				break;
					           			}     
					           			case 8:
					           			{
					           				if(!value.equalsIgnoreCase(""))
					           				{
						           				// Prefixed with two spaces to sit after the
						           				// province; an empty city leaves the view untouched.
						           				mtxtCity.setText("  " + value);
					           				}
					           				break;
					           			}
				       		            case 11://id
				       		            {
				       		            	mtxtUserID.setText("\u4e50ID: " + value);
				       		            	mstrUserID = value;
				       		            	break;
				       		            }
				       		            case 12:
				       		            {
				       		            	mtxtRMB.setText(value);
				       		            	break;
				       		            }				       		            	
				       		            default:
				       		            	break;
						            }
					        }
							// Clearing the code after each text event means only the first text
							// after a matched tag is used, e.g. the whitespace between </Gold> and
							// the next tag hits the default case.
							iKeyType = -1;
						}
						catch(Exception e)
						{
							// The exception is logged under the app_name resource id number plus
							// text, and also handed to Misc.SaveExceptionInfo; parsing then
							// continues with the next event.
							Log.e(R.string.app_name + "myinfo", e.toString());
							Misc.SaveExceptionInfo(e);
						}
						break;
					case XmlPullParser.END_TAG:
						break;
				}
				// Parse errors print a stack trace and end the loop.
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
			return iRet;
	 	}
}
