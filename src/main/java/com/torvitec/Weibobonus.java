/*
 * Android screen where an admin, finance or partner user awards a bonus to a user ID, either 20,
 * 30, 40 or 50, for a Weibo post. In onCreate the radio buttons store the chosen amount and the
 * submit button validates the ID. Do_Save then runs a background task that posts the ID and amount
 * to a server page. The reply goes into a shared message through Misc.setToast, and onPostExecute
 * reads it back with Misc.getToast to show as a toast.
 */
package com.torvitec;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.Window;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.RadioButton;
import android.widget.TextView;
import android.widget.Toast;

import java.util.ArrayList;
import java.util.List;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;

public class Weibobonus extends Activity
{
	private EditText meditUserID = null;
	/**
	 * Set by the last radio button clicked and empty until one is clicked; the submit handler
	 * refuses an empty value.
	 */
	private String mstrLebiBonus = "";
	/**
	 * Read from the "weibotype" intent extra; only "sina" (any case) sets the title and picks the
	 * server page.
	 */
	private String mstrWeiboType = "";
	private TextView mtxtTitle = null;
	
	@Override
	public void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		// Other users get no layout and no listeners, so the activity shows no content of its own.
		if (Misc.IsAdminUser() || Misc.IsFinanceUser() || Misc.IsPartnerUser())
		{
			requestWindowFeature(Window.FEATURE_NO_TITLE);
            setContentView(R.layout.weibobonus);			
			
            Bundle extras = getIntent().getExtras();
            if(extras != null)
            {       	
            	mstrWeiboType = extras.getString("weibotype");   
            }
            
            meditUserID = (EditText) findViewById(R.id.edittext_UserID);
            mtxtTitle = (TextView) findViewById(R.id.Title_text);
            
            if(mstrWeiboType.equalsIgnoreCase("sina"))
            {
            	mtxtTitle.setText("新浪微博晒单奖励");
            }
            
			Button ButtonBack;
			ButtonBack = (Button) findViewById(R.id.btn_back);
			ButtonBack.setOnClickListener(new Button.OnClickListener(){
				public void onClick(View v) {
					GoBack();								
				}
			});
			
			Button ButtonSubmit;
			ButtonSubmit = (Button) findViewById(R.id.btn_submit);
			ButtonSubmit.setOnClickListener(new Button.OnClickListener(){
				public void onClick(View v) {
					String strUserID = meditUserID.getText().toString();
					// An empty field is rejected before parsing. Non-numeric text or a value
					// beyond int range is rejected as well. IDs below 10000 are refused.
					boolean bBadID;
					try
					{
						// For example "9999" parses to 9999, which is below 10000 and refused,
						// while "10000" passes.
						bBadID = (strUserID.equalsIgnoreCase("")) || (Integer.valueOf(strUserID) < 10000);
					}
					catch (NumberFormatException e)
					{
						bBadID = true;
					}
					if( bBadID )
					{
						Toast.makeText(Weibobonus.this, "用户ID错误" , Toast.LENGTH_SHORT).show();
						// Moves the cursor to the start of the rejected ID.
						meditUserID.setSelection(0);
						return;
					}							
					
					if( mstrLebiBonus.equalsIgnoreCase("") )
					{
						Toast.makeText(Weibobonus.this, "请选择奖励乐币数" , Toast.LENGTH_SHORT).show();
						return;
					}		
					
					// Hides the soft keyboard before the progress dialog appears.
					InputMethodManager imm = (InputMethodManager)getSystemService(Context.INPUT_METHOD_SERVICE);
					imm.hideSoftInputFromWindow(v.getWindowToken(), 0);
					Do_Save();
				}
			});	
			
            // Each radio button writes its amount as text, and that text is sent unchanged as
            // LebiBonus.
            RadioButton btnRadioType1= (RadioButton) findViewById(R.id.btn_20);
            btnRadioType1.setOnClickListener(new OnClickListener(){
    			public void onClick(View v) {
    				mstrLebiBonus = "20";		
    			}
    		});	
            
            RadioButton btnRadioType2= (RadioButton) findViewById(R.id.btn_30);
            btnRadioType2.setOnClickListener(new OnClickListener(){
    			public void onClick(View v) {
    				mstrLebiBonus = "30";		
    			}
    		});
            
            RadioButton btnRadioType3= (RadioButton) findViewById(R.id.btn_40);
            btnRadioType3.setOnClickListener(new OnClickListener(){
    			public void onClick(View v) {
    				mstrLebiBonus = "40";		
    			}
    		});
            
            RadioButton btnRadioType4= (RadioButton) findViewById(R.id.btn_50);
            btnRadioType4.setOnClickListener(new OnClickListener(){
    			public void onClick(View v) {
    				mstrLebiBonus = "50";		
    			}
    		});
		}		
	}
	

	
	/**
	 * Created in each save task's onPreExecute and cancelled in its onPostExecute.
	 */
	ProgressDialog m_pDialog;
	private void Do_Save()
	{		
        new AsyncTask<Void, Void, Void>() 
        {
            private String strToast;
            // Stays -1 unless the server answers "ok"; onPostExecute uses it to decide whether to
            // clear the ID field.
            private int iStatus = -1;
            @Override
            protected void onPreExecute()
			{
            	m_pDialog = new ProgressDialog(Weibobonus.this);
            	m_pDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
            	m_pDialog.setMessage("提交中，请稍候……");		
            	
            	m_pDialog.setIndeterminate(false);
            	m_pDialog.show();
				super.onPreExecute();
			}
            @Override
            protected Void doInBackground(Void... params) 
            {     
            	List<NameValuePair> Postparams=new ArrayList<NameValuePair>();    
            	// The ID is read again from the field here, so it is the text present when the
            	// task runs.
            	Postparams.add(new BasicNameValuePair("UserID", meditUserID.getText().toString()));
            	Postparams.add(new BasicNameValuePair("LebiBonus", mstrLebiBonus));    	
            	
            	String strURL = "";
            	if(mstrWeiboType.equalsIgnoreCase("sina"))
                {
                	strURL = "sinaweibbonus.asp";
                }
            	            	
            	// MiscNet.getContentbyPost sends the pairs to the page name; on a null reply this
            	// method sets no message.
            	String strXml = MiscNet.getContentbyPost(Postparams, strURL);
            	
            	if(strXml != null)
            	{
            		// The reply "ok" means success and "exist" means the user already got this
            		// reward; any other text is shown as the server sent it.
            		if(strXml.equalsIgnoreCase("ok"))
            		{
            			iStatus = 0;
            			// The message is stored through Misc and read back in onPostExecute on the
            			// UI thread.
            			Misc.setToast("提交成功");
            		}
            		else if(strXml.equalsIgnoreCase("exist"))
            		{
            			Misc.setToast("此用户已得到一次微博晒单奖励" );
            		}
            		else
            		{
            			Misc.setToast(strXml);
            		}
            	}
                return null;
            }
            @Override
            protected void onPostExecute(Void result)
            {
            	m_pDialog.cancel();
            	Toast.makeText(getApplicationContext(), Misc.getToast(), Toast.LENGTH_SHORT).show();
            	
            	// The ID is cleared only on success, so a refused entry stays in the field to be
            	// corrected.
            	if(iStatus == 0)
            	{
            		meditUserID.setText("");
            	}
            	
				super.onPostExecute(result);
			}
        }.execute();
	}

	
	/**
	 * Returns RESULT_CANCELED with an empty extras bundle to the caller and closes the screen.
	 */
	private void GoBack()
	{
		Intent mIntent = new Intent();
		Bundle bundle = new Bundle();
		mIntent.putExtras(bundle);
		setResult(RESULT_CANCELED, mIntent);
		finish();
	}
}
