/*
 * Shows one of several detail screens, chosen by the "type" extra of the starting intent: a
 * promotion page with a button to Fanli, an ad's targeting rules, a user's answers for an ad, or a
 * broadcast or task notice whose text comes from static fields of More and PayLottery. The two
 * data screens fetch JSON with an HTTP POST inside an AsyncTask and then fill TextView fields that
 * onCreate bound beforehand, so binding must happen before the task starts. Coded server values
 * become display text through the lookup arrays. A back button returns RESULT_CANCELED, and the
 * lifecycle hooks report foreground state to Misc.
 */
package com.torvitec;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.List;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class Weibo extends  Activity{
	/**
	 * Spinner shown while either fetch runs; onPreExecute creates it and onPostExecute cancels it,
	 * and both tasks write to this one field.
	 */
	ProgressDialog m_pDialog;
	
	private String  mstrMyID="";
	private TextView mtxtWeibo=null;
	
	/**
	 * Chooses the layout and branch in onCreate; it stays empty when the intent has no extras,
	 * which matches no branch, so the screen closes.
	 */
	private String mstrType="";
	
	/**
	 * Value views mtxt1 to mtxt23 are rebound per screen: adtargetinfo uses 1 to 13, adanswer uses
	 * all 23, and the broadcast screens use mtxt1 and mtxt2 for title and content.
	 */
	private TextView mtxt1=null;
	private TextView mtxt2=null;
	private TextView mtxt3=null;
	private TextView mtxt4=null;
	private TextView mtxt5=null;
	private TextView mtxt6=null;
	private TextView mtxt7=null;
	private TextView mtxt8=null;
	private TextView mtxt9=null;
	private TextView mtxt10=null;
	private TextView mtxt11=null;
	private TextView mtxt12=null;
	private TextView mtxt13=null;
	private TextView mtxt14=null;
	private TextView mtxt15=null;
	private TextView mtxt16=null;
	private TextView mtxt17=null;
	private TextView mtxt18=null;
	private TextView mtxt19=null;
	private TextView mtxt20=null;
	private TextView mtxt21=null;
	private TextView mtxt22=null;
	private TextView mtxt23=null;
	
	/**
	 * Question labels for the adanswer screen, bound to text_51 through text_73 so that mtxtLabelN
	 * pairs with mtxtN.
	 */
	private TextView mtxtLabel1=null;
	private TextView mtxtLabel2=null;
	private TextView mtxtLabel3=null;
	private TextView mtxtLabel4=null;
	private TextView mtxtLabel5=null;
	private TextView mtxtLabel6=null;
	private TextView mtxtLabel7=null;
	private TextView mtxtLabel8=null;
	private TextView mtxtLabel9=null;
	private TextView mtxtLabel10=null;
	private TextView mtxtLabel11=null;
	private TextView mtxtLabel12=null;
	private TextView mtxtLabel13=null;
	private TextView mtxtLabel14=null;
	private TextView mtxtLabel15=null;
	private TextView mtxtLabel16=null;
	private TextView mtxtLabel17=null;
	private TextView mtxtLabel18=null;
	private TextView mtxtLabel19=null;
	private TextView mtxtLabel20=null;
	private TextView mtxtLabel21=null;
	private TextView mtxtLabel22=null;
	private TextView mtxtLabel23=null;
	
	
	/**
	 * Both come from the intent extras and are sent as POST parameters; they stay null when the
	 * intent has no extras.
	 */
	private String mAdInfoID=null;
	private String mstrTargetUser=null;

	/**
	 * Lookup tables for the coded targeting fields, where a server code n selects entry n-1.
	 */
	private  String[] strAge = {"20岁以下","20～25岁","26～30岁","31～40岁","40以上"};
	private  String[] strEdu = {"初中","高中/中专","大专/本科","硕士","博士"};
	private  String[] strSalary = {"1千以下","1～3千","3～5千","5～7千","7千～1万","1万以上"};
	private  String[] strWorkStatus = {"学生","全职","兼职","失业"};
	
	
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Window features must be requested before setContentView, which every handled branch
        // below calls.
        requestWindowFeature(android.view.Window.FEATURE_NO_TITLE);
        requestWindowFeature(android.view.Window.FEATURE_PROGRESS);
		
		this.setProgressBarVisibility(true);
		
		Bundle extras = getIntent().getExtras();
		if(extras !=null)
		{
			mstrType=extras.getString("type");
			mAdInfoID=extras.getString("adinfoid");
			mstrTargetUser=extras.getString("targetuser");
		}

		// Matching ignores case, so "TuiGuang" picks the same screen as "tuiguang".
		if(mstrType.equalsIgnoreCase("tuiguang"))
		{
		    setContentView(R.layout.tuiguan);
		    
		    Button btnFanli = (Button) findViewById(R.id.btn_fanli);
		    btnFanli.setOnClickListener(new View.OnClickListener() 
	        {
	            public void onClick(View v)
	            {
	            	// Opens Fanli without finishing this activity.
	            	Intent i = new Intent(Weibo.this,Fanli.class);
	 				startActivity(i);
	            }
			});
		    
		}
		else if(mstrType.equalsIgnoreCase("adtargetinfo"))
		{
			setContentView(R.layout.adtargetinfo);
			
			// The 13 value views are bound before GetAdTargetInfo starts, because its
			// onPostExecute writes to them.
			mtxt1 = (TextView) findViewById(R.id.text_1);
		    mtxt2 = (TextView) findViewById(R.id.text_2);
		    mtxt3 = (TextView) findViewById(R.id.text_3);
		    mtxt4 = (TextView) findViewById(R.id.text_4);
		    mtxt5 = (TextView) findViewById(R.id.text_5);
		    mtxt6 = (TextView) findViewById(R.id.text_6);
		    mtxt7 = (TextView) findViewById(R.id.text_7);
		    mtxt8 = (TextView) findViewById(R.id.text_8);
		    mtxt9 = (TextView) findViewById(R.id.text_9);
		    mtxt10 = (TextView) findViewById(R.id.text_10);
		    mtxt11 = (TextView) findViewById(R.id.text_11);
		    mtxt12 = (TextView) findViewById(R.id.text_12);
		    mtxt13 = (TextView) findViewById(R.id.text_13);
		    
		    
		    // Returns at once; the request runs on a worker thread and the views fill later on the
		    // UI thread.
		    GetAdTargetInfo();
		}
		else if(mstrType.equalsIgnoreCase("adanswer"))
		{
			setContentView(R.layout.adanswer);
			
			mtxtLabel1 = (TextView) findViewById(R.id.text_51);
		    mtxtLabel2= (TextView) findViewById(R.id.text_52);
		    mtxtLabel3= (TextView) findViewById(R.id.text_53);
		    mtxtLabel4= (TextView) findViewById(R.id.text_54);
		    mtxtLabel5= (TextView) findViewById(R.id.text_55);
		    mtxtLabel6= (TextView) findViewById(R.id.text_56);
		    mtxtLabel7= (TextView) findViewById(R.id.text_57);
		    mtxtLabel8= (TextView) findViewById(R.id.text_58);
		    mtxtLabel9= (TextView) findViewById(R.id.text_59);
		    mtxtLabel10= (TextView) findViewById(R.id.text_60);
		    mtxtLabel11= (TextView) findViewById(R.id.text_61);
		    mtxtLabel12= (TextView) findViewById(R.id.text_62);
		    mtxtLabel13= (TextView) findViewById(R.id.text_63);
		    mtxtLabel14= (TextView) findViewById(R.id.text_64);
		    mtxtLabel15= (TextView) findViewById(R.id.text_65);
		    mtxtLabel16= (TextView) findViewById(R.id.text_66);
		    mtxtLabel17= (TextView) findViewById(R.id.text_67);
		    mtxtLabel18= (TextView) findViewById(R.id.text_68);
		    mtxtLabel19= (TextView) findViewById(R.id.text_69);
		    mtxtLabel20= (TextView) findViewById(R.id.text_70);
		    mtxtLabel21= (TextView) findViewById(R.id.text_71);
		    mtxtLabel22= (TextView) findViewById(R.id.text_72);
		    mtxtLabel23= (TextView) findViewById(R.id.text_73);
		    
		    
		    mtxt1 = (TextView) findViewById(R.id.text_1);
		    mtxt2 = (TextView) findViewById(R.id.text_2);
		    mtxt3 = (TextView) findViewById(R.id.text_3);
		    mtxt4 = (TextView) findViewById(R.id.text_4);
		    mtxt5 = (TextView) findViewById(R.id.text_5);
		    mtxt6 = (TextView) findViewById(R.id.text_6);
		    mtxt7 = (TextView) findViewById(R.id.text_7);
		    mtxt8 = (TextView) findViewById(R.id.text_8);
		    mtxt9 = (TextView) findViewById(R.id.text_9);
		    mtxt10 = (TextView) findViewById(R.id.text_10);
		    mtxt11 = (TextView) findViewById(R.id.text_11);
		    mtxt12 = (TextView) findViewById(R.id.text_12);
		    mtxt13 = (TextView) findViewById(R.id.text_13);
		    mtxt14 = (TextView) findViewById(R.id.text_14);
		    mtxt15= (TextView) findViewById(R.id.text_15);
		    mtxt16 = (TextView) findViewById(R.id.text_16);
		    mtxt17= (TextView) findViewById(R.id.text_17);
		    mtxt18= (TextView) findViewById(R.id.text_18);
		    mtxt19= (TextView) findViewById(R.id.text_19);
		    mtxt20= (TextView) findViewById(R.id.text_20);
		    mtxt21= (TextView) findViewById(R.id.text_21);
		    mtxt22= (TextView) findViewById(R.id.text_22);
		    mtxt23= (TextView) findViewById(R.id.text_23);
		    
		    // As with GetAdTargetInfo, the fetch starts only after every view it writes has been
		    // bound.
		    GetAdAnswerInfo();
		}
		else if(mstrType.equalsIgnoreCase("broadcast"))
		{
			setContentView(R.layout.broadcast);
			
			mtxt1 = (TextView) findViewById(R.id.text_broadcast_title);
			mtxt2 = (TextView) findViewById(R.id.text_broadcast_content);
			
			// Shows the static title and content as they stand when this screen is created; later
			// changes to those fields do not update it.
			mtxt1.setText(More.mstrBroadcast_title);
			mtxt2.setText(More.mstrBroadcast_content);
		}
		else if(mstrType.equalsIgnoreCase("taskcast"))
		{
			// Reuses the broadcast layout; only the source of the text differs.
			setContentView(R.layout.broadcast);
			
			mtxt1 = (TextView) findViewById(R.id.text_broadcast_title);
			mtxt2 = (TextView) findViewById(R.id.text_broadcast_content);
			
			mtxt1.setText(PayLottery.mstrTaskcast_title);
			mtxt2.setText(PayLottery.mstrTaskcast_content);
		}
		else
		{
			// Unknown types close the screen and return before the back-button lookup below.
			finish();
			return;
		}
		
	    
        // Runs for all four handled types, so each of the layouts tuiguan, adtargetinfo, adanswer
        // and broadcast must contain btn_back.
        Button ButtonBack =(Button) findViewById(R.id.btn_back);
        ButtonBack.setOnClickListener(new View.OnClickListener() {

                    public void onClick(View v) {
                        GoBack();
                    }
        });

    }

    
    /**
     * Ends the screen with RESULT_CANCELED and an intent carrying an empty Bundle, so a caller
     * waiting for a result gets no data.
     */
    private void GoBack()
    {
        Intent mIntent = new Intent();
        Bundle bundle = new Bundle();
        mIntent.putExtras(bundle);
        setResult(RESULT_CANCELED, mIntent);
        finish();
    }
    
    
   /**
    * Fetches the targeting rules of ad mAdInfoID and fills mtxt1 to mtxt13 from the first element
    * of the returned JSON array. onPreExecute and onPostExecute run on the UI thread and
    * doInBackground on a worker thread, with iIsOK and strXml carrying the outcome between them. A
    * null reply, the text "error" in any letter case, or an empty array leaves the views
    * unchanged.
    */
   private void GetAdTargetInfo()
    {
		new AsyncTask<Void, Void, Void>() 
		{
			// Set to 1 only by doInBackground when a usable reply arrives; onPostExecute parses
			// only in that case.
			private int iIsOK = 0;
			private String strXml="";
			
			@Override
			protected void onPreExecute() 
			{
				// Runs on the UI thread before doInBackground and places a fresh spinner in the
				// shared field.
				m_pDialog = new ProgressDialog(Weibo.this);
				m_pDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
				
				
				m_pDialog.setMessage("正在 获取数据，请稍候……");
				m_pDialog.setIndeterminate(false);
				m_pDialog.show();
				
				super.onPreExecute();
			}
			@Override
		    protected Void doInBackground(Void... params)
		    {
		    	List<NameValuePair> Postparams = new ArrayList<NameValuePair>();
	            
		    	Postparams.add(new BasicNameValuePair("adinfoid", mAdInfoID)); 
		    	
		    	// Posts the single adinfoid parameter to adgettargetinfo.asp and keeps the raw
		    	// reply for onPostExecute.
		    	strXml = MiscNet.getContentbyPost(Postparams,"adgettargetinfo.asp");
	            
				// Any non-null reply other than "error" counts as success, even text that is not a
				// JSON array; such text then throws JSONException during parsing.
				if(strXml != null && !(strXml.equalsIgnoreCase("error")))
				{
					iIsOK=1;
				}
	            
		    	return null;
		    }

			@Override
			protected void onPostExecute(Void result) 
			{
				// The spinner is cancelled first, so it closes even when the reply was unusable or
				// parsing fails.
				m_pDialog.cancel();
		
				
				if(1 == iIsOK)
				{
					try 
				    {
						JSONArray data = new JSONArray(strXml);
						// Only element 0 is read; any further elements are ignored.
						if(data.length() > 0)
						{
							JSONObject jObj = data.getJSONObject(0);
							
							// An IsWifiUser value of "0" shows no restriction; any other value,
							// not only "1", shows yes. A missing key throws JSONException.
							if(jObj.getString("IsWifiUser").equalsIgnoreCase("0"))
							{
								mtxt1.setText("不限");
							}
							else
							{
								mtxt1.setText("是的");
							}
							
							
							// These four counts are shown exactly as the server sends them, with
							// no conversion.
							mtxt2.setText(jObj.getString("TestCountPlaned"));
							mtxt3.setText(jObj.getString("PerDeviceModelMaxCount"));
							mtxt4.setText(jObj.getString("PerOsVersionMaxCount"));
							mtxt5.setText(jObj.getString("PerScreenMaxCount"));
							
							// The server sends "NA", in any letter case, for an unrestricted
							// device model, OS version or screen; other text is shown as it is.
							String strMobileModel = jObj.getString("TargetDeviceModel");
							if (strMobileModel.equalsIgnoreCase("NA"))
							{
								mtxt6.setText("不限");
							} 
							else
							{
								mtxt6.setText(strMobileModel);
							}
							
							String strOsVersion = jObj.getString("TargetOsVersion");
							if (strOsVersion.equalsIgnoreCase("NA"))
							{
								mtxt7.setText("不限");
							} 
							else
							{
								mtxt7.setText(strOsVersion);
							}
							
							String strScreen = jObj.getString("TargetScreen");
							if (strScreen.equalsIgnoreCase("NA"))
							{
								mtxt8.setText("不限");
							} 
							else
							{
								mtxt8.setText(strScreen);
							}
							
							// Sex code "0" means unrestricted and "1" shows male; every other
							// value shows female.
							String strSex = jObj.getString("TargetSex");
							if (strSex.equalsIgnoreCase("0"))
							{
								mtxt9.setText("不限");
							} 
							else if(strSex.equalsIgnoreCase("1"))
							{
								mtxt9.setText("男");
							} 
							else
							{
								mtxt9.setText("女");
							}
							
							
							// For the four coded fields below, "0" means no restriction. Any other
							// value is parsed as an integer n and shows array entry n-1, so it
							// must lie between 1 and the array length. For example, age "2" shows
							// strAge[1], "20～25岁".
							String strAge1 = jObj.getString("TargetAge");
							if (strAge1.equalsIgnoreCase("0"))
							{
								mtxt10.setText("不限");
							} 
							else 
							{
								// Integer.valueOf throws NumberFormatException for text that is
								// not a decimal integer, and the catch below handles it like a
								// JSONException.
								mtxt10.setText(strAge[Integer.valueOf(strAge1) - 1]);
							}
							
							
							
							String strEdu1 = jObj.getString("TargetEdu");
							if (strEdu1.equalsIgnoreCase("0"))
							{
								mtxt11.setText("不限");
							} 
							else 
							{
								mtxt11.setText(strEdu[Integer.valueOf(strEdu1) - 1]);
							}
							
							
							
							String strSalary1 = jObj.getString("TargetSalary");
							if (strSalary1.equalsIgnoreCase("0"))
							{
								mtxt12.setText("不限");
							} 
							else 
							{
								// strSalary has 6 entries, so valid salary codes are 1 to 6.
								// strEdu and strAge have 5 entries (codes 1 to 5), and
								// strWorkStatus has 4 (codes 1 to 4).
								mtxt12.setText(strSalary[Integer.valueOf(strSalary1) - 1]);
							}
							
							
							String strWorkStatus1 = jObj.getString("TargetWorkStatus");
							if (strWorkStatus1.equalsIgnoreCase("0"))
							{
								mtxt13.setText("不限");
							} 
							else 
							{
								mtxt13.setText(strWorkStatus[Integer.valueOf(strWorkStatus1) - 1]);
							}
						}
				    } 
					catch (JSONException e)
				    {
				        // The tag is the integer resource ID followed by "mytask", because int
				        // plus String concatenates. Views filled before the failing field keep
				        // their new text.
				        Log.e(R.string.app_name + "mytask", e.toString());
						// Appends the error text to the shared Misc.mstrExceptionInfo2.
						Misc.mstrExceptionInfo2 += e.toString();
				    }
					catch (NumberFormatException e)
				    {
				        Log.e(R.string.app_name + "mytask", e.toString());
						Misc.mstrExceptionInfo2 += e.toString();
				    }
				}
				super.onPostExecute(result);
			}
		}.execute();
    
    }
    /**
     * Fetches the answers that user mstrTargetUser gave for ad mAdInfoID and shows element i of
     * the returned JSON array in label/value pair i+1, for at most 23 pairs. The task flow matches
     * GetAdTargetInfo: the spinner appears in onPreExecute, the POST runs in doInBackground, and
     * parsing happens on the UI thread only when iIsOK is 1.
     */
    private void GetAdAnswerInfo()
    {
		new AsyncTask<Void, Void, Void>() 
		{
			private int iIsOK = 0;
			private String strXml="";
			
			@Override
			protected void onPreExecute() 
			{
				m_pDialog = new ProgressDialog(Weibo.this);
				m_pDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
				
				
				m_pDialog.setMessage("正在 获取数据，请稍候……");
				m_pDialog.setIndeterminate(false);
				m_pDialog.show();
				
				super.onPreExecute();
			}
			@Override
		    protected Void doInBackground(Void... params)
		    {
		    	List<NameValuePair> Postparams = new ArrayList<NameValuePair>();
	            
		    	Postparams.add(new BasicNameValuePair("adinfoid", mAdInfoID)); 
		    	Postparams.add(new BasicNameValuePair("targetuser", mstrTargetUser)); 
		    	
		    	// Posts both adinfoid and targetuser to admangetanswer.asp.
		    	strXml = MiscNet.getContentbyPost(Postparams,"admangetanswer.asp");
	            
				if(strXml == null)
				{
					// A null reply replaces the contents of Misc.mstrExceptionInfo2 with "null"
					// followed by Misc.getToast(), instead of appending to them. This write
					// happens on the worker thread.
					Misc.mstrExceptionInfo2 = "null"+ Misc.getToast();
				}
				else if(strXml.equalsIgnoreCase("error"))
				{
				}
				else
				{
					// Only a non-null reply other than "error" marks success; an "error" reply
					// leaves iIsOK at 0 and records nothing.
					iIsOK=1;
				}

		    	return null;
		    }

			@Override
			protected void onPostExecute(Void result) 
			{
				m_pDialog.cancel();
		
				int  i;
				if(1 == iIsOK)
				{
					try 
				    {
						JSONArray data = new JSONArray(strXml);
						
						// Each element needs "Label" and "value" keys. A missing key throws
						// JSONException, which ends the loop and leaves the earlier pairs filled
						// and visible.
						for (i = 0; i < data.length(); i++) 
						{
							JSONObject jObj = data.getJSONObject(i);

							// Index i maps to pair i+1, so a three-element array fills pairs 1 to
							// 3, starting with "1. " plus the first Label. Index 23 and beyond
							// match no case and are skipped.
							switch(i+1)
				            {
							case 1:
								mtxtLabel1.setText("1. "+jObj.getString("Label"));
								mtxt1.setText(jObj.getString("value"));
                                
                                // A pair is made visible only when an element fills it, so
                                // unfilled pairs keep whatever visibility the layout gives them.
                                mtxtLabel1.setVisibility(View.VISIBLE);
								mtxt1.setVisibility(View.VISIBLE);
								break;
				                
				            case 2:
				            	mtxtLabel2.setText("2. "+jObj.getString("Label"));
				            	mtxt2.setText(jObj.getString("value"));
                                
                                mtxtLabel2.setVisibility(View.VISIBLE);
				            	mtxt2.setVisibility(View.VISIBLE);
				                break;
				            case 3:
				            	mtxtLabel3.setText("3. "+jObj.getString("Label"));
				            	mtxt3.setText(jObj.getString("value"));
                                
                                mtxtLabel3.setVisibility(View.VISIBLE);
				                mtxt3.setVisibility(View.VISIBLE);
				                break;
				            case 4:
				            	mtxtLabel4.setText("4. "+jObj.getString("Label"));
				            	mtxt4.setText(jObj.getString("value"));
				            	
				            	mtxtLabel4.setVisibility(View.VISIBLE);
				            	mtxt4.setVisibility(View.VISIBLE);
				                break;
				            case 5:
				            	mtxtLabel5.setText("5. "+jObj.getString("Label"));
				            	mtxt5.setText(jObj.getString("value"));
				            	
				            	mtxtLabel5.setVisibility(View.VISIBLE);
				            	mtxt5.setVisibility(View.VISIBLE);
				                break;
				            case 6:
				            	mtxtLabel6.setText("6. "+jObj.getString("Label"));
				            	mtxt6.setText(jObj.getString("value"));
				            	
				            	mtxtLabel6.setVisibility(View.VISIBLE);
				            	mtxt6.setVisibility(View.VISIBLE);
				                break;
				            case 7:
				            	mtxtLabel7.setText("7. "+jObj.getString("Label"));
				            	mtxt7.setText(jObj.getString("value"));
				            	
				            	mtxtLabel7.setVisibility(View.VISIBLE);
				            	mtxt7.setVisibility(View.VISIBLE);
				                break;
				            case 8:
				            	mtxtLabel8.setText("8. "+jObj.getString("Label"));
				            	mtxt8.setText(jObj.getString("value"));
				            	
				            	mtxtLabel8.setVisibility(View.VISIBLE);
				            	mtxt8.setVisibility(View.VISIBLE);
				                break;
				            case 9:
				            	mtxtLabel9.setText("9. "+jObj.getString("Label"));
				            	mtxt9.setText(jObj.getString("value"));
				            	
				            	mtxtLabel9.setVisibility(View.VISIBLE);
				            	mtxt9.setVisibility(View.VISIBLE);
				                break;
				            case 10:
				            	mtxtLabel10.setText("10. "+jObj.getString("Label"));
				            	mtxt10.setText(jObj.getString("value"));
				            	
				            	mtxtLabel10.setVisibility(View.VISIBLE);
				            	mtxt10.setVisibility(View.VISIBLE);
				                break; 
				            case 11:
				            	mtxtLabel11.setText("11. "+jObj.getString("Label"));
				            	mtxt11.setText(jObj.getString("value"));
				            	
				            	mtxtLabel11.setVisibility(View.VISIBLE);
				            	mtxt11.setVisibility(View.VISIBLE);
				                break; 
				            case 12:
				            	mtxtLabel12.setText("12. "+jObj.getString("Label"));
				            	mtxt12.setText(jObj.getString("value"));
				            	
				            	mtxtLabel12.setVisibility(View.VISIBLE);
				            	mtxt12.setVisibility(View.VISIBLE);
				                break; 
				            case 13:
				            	mtxtLabel13.setText("13. "+jObj.getString("Label"));
				            	mtxt13.setText(jObj.getString("value"));
				            	
				            	mtxtLabel13.setVisibility(View.VISIBLE);
				            	mtxt13.setVisibility(View.VISIBLE);
				                break;  
				            case 14:
				            	mtxtLabel14.setText("14. "+jObj.getString("Label"));
				            	mtxt14.setText(jObj.getString("value"));
				            	
				            	mtxtLabel14.setVisibility(View.VISIBLE);
				            	mtxt14.setVisibility(View.VISIBLE);
				                break;
				            case 15:
				            	mtxtLabel15.setText("15. "+jObj.getString("Label"));
				            	mtxt15.setText(jObj.getString("value"));
				            	
				            	mtxtLabel15.setVisibility(View.VISIBLE);
				            	mtxt15.setVisibility(View.VISIBLE);
				                break; 
				            case 16:
				            	mtxtLabel16.setText("16. "+jObj.getString("Label"));
				            	mtxt16.setText(jObj.getString("value"));
				            	
				            	mtxtLabel16.setVisibility(View.VISIBLE);
				            	mtxt16.setVisibility(View.VISIBLE);
				                break;  
				            case 17:
				            	mtxtLabel17.setText("17. "+jObj.getString("Label"));
				            	mtxt17.setText(jObj.getString("value"));
				            	
				            	mtxtLabel17.setVisibility(View.VISIBLE);
				            	mtxt17.setVisibility(View.VISIBLE);
				                break; 
				            case 18:
				            	mtxtLabel18.setText("18. "+jObj.getString("Label"));
				            	mtxt18.setText(jObj.getString("value"));
				            	
				            	mtxtLabel18.setVisibility(View.VISIBLE);
				            	mtxt18.setVisibility(View.VISIBLE);
				                break;  
				            case 19:
				            	mtxtLabel19.setText("19. "+jObj.getString("Label"));
				            	mtxt19.setText(jObj.getString("value"));
				            	
				            	mtxtLabel19.setVisibility(View.VISIBLE);
				            	mtxt19.setVisibility(View.VISIBLE);
				                break; 
				            case 20:
				            	mtxtLabel20.setText("20. "+jObj.getString("Label"));
				            	mtxt20.setText(jObj.getString("value"));
				            	
				            	mtxtLabel20.setVisibility(View.VISIBLE);
				            	mtxt20.setVisibility(View.VISIBLE);
				                break; 
				            case 21:
				            	mtxtLabel21.setText("21. "+jObj.getString("Label"));
				            	mtxt21.setText(jObj.getString("value"));
				            	
				            	mtxtLabel21.setVisibility(View.VISIBLE);
				            	mtxt21.setVisibility(View.VISIBLE);
				                break;  
				            case 22:
				            	mtxtLabel22.setText("22. "+jObj.getString("Label"));
				            	mtxt22.setText(jObj.getString("value"));
				            	
				            	mtxtLabel22.setVisibility(View.VISIBLE);
				            	mtxt22.setVisibility(View.VISIBLE);
				                break;   
				            case 23:
				            	mtxtLabel23.setText("23. "+jObj.getString("Label"));
				            	mtxt23.setText(jObj.getString("value"));
				            	
				            	mtxtLabel23.setVisibility(View.VISIBLE);
				            	mtxt23.setVisibility(View.VISIBLE);
				                break;
				            }
				        }
				    } 
					catch (JSONException e)
				    {
				        // Logged and recorded the same way as in GetAdTargetInfo; there is no
				        // NumberFormatException catch here because no value is parsed as a number.
				        Log.e(R.string.app_name + "mytask", e.toString());
						Misc.mstrExceptionInfo2 += e.toString();
				    }
				}
				super.onPostExecute(result);
			}
		}.execute();
    
    }
    /**
     * onRestart, onStart and onResume each mark the app as active through Misc.setAppStatus(true)
     * before calling the superclass.
     */
    @Override
	protected void onRestart() 
	{
		Misc.setAppStatus(true);
		
		super.onRestart();
	}
	@Override
	protected void onStart() 
	{
		Misc.setAppStatus(true);
		
		super.onStart();
	}
	@Override
	protected void onResume() 
	{		
		Misc.setAppStatus(true);
		
		super.onResume();
	}
	@Override
	protected void onPause()
	{
		// The app is marked inactive as soon as this screen leaves the foreground; the next
		// onResume here sets it back to active.
		Misc.setAppStatus(false);
		super.onPause();
	}
	@Override
	protected void onStop()
	{
		// Only delegates; the status was already cleared in onPause.
		super.onStop();
	}
	@Override
	protected void onDestroy()
	{
		super.onDestroy();
	}
}
