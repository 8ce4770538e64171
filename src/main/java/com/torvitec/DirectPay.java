/*
 * Lets an admin or customer-service user credit a user with Lebi: onCreate restricts access,
 * prefills the form from the "UserID" extra and validates input on the pay button. Do_Save then
 * posts the user ID, amount and memo to "directpay.asp" on a background thread. Result text
 * travels through Misc.setToast and Misc.getToast between the background step and the UI step, and
 * the activity finishes when the server answers "ok".
 */
package com.torvitec;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Toast;

import java.util.ArrayList;
import java.util.List;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;

public class DirectPay extends Activity 
{
	/**
	 * Progress spinner shared by Do_Save's task: created and shown in onPreExecute, cancelled in
	 * onPostExecute.
	 */
	ProgressDialog m_pDialog;
	/**
	 * Taken from the launching intent's "UserID" extra and copied into the user ID field; stays ""
	 * when the intent has no extras.
	 */
	private String   mstrUserID="";
	private EditText meditUserID =null;
	private EditText meditLebiPayedCount=null;
	private EditText meditMemo=null;
	@Override
	public void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		// Only admin or customer-service users may stay; for anyone else finish() closes the
		// activity.
		if (!(Misc.IsAdminUser())&&(!(Misc.IsCustomerServicer())))
			finish();
		Bundle bundle=this.getIntent().getExtras();
		if(bundle!=null)//获取UserID
		{
			mstrUserID=bundle.getString("UserID");
		}
		this.requestWindowFeature(Window.FEATURE_NO_TITLE);
		this.setContentView(R.layout.directpay);
		meditUserID =(EditText)findViewById(R.id.edittext_UserID);
		meditLebiPayedCount =(EditText)findViewById(R.id.edittext_LebiPayedCount);
		meditMemo =(EditText)findViewById(R.id.edittext_Memo);
		meditUserID.setText(mstrUserID);
		// Default memo, replaced by the visible preset buttons or by the user.
		meditMemo.setText("乐币补偿");
		

		Button ButtonLebiWeek1 = (Button)this.findViewById(R.id.btn_LebiWeek1);
		ButtonLebiWeek1.setOnClickListener(new android.view.View.OnClickListener()
        {
        	public void onClick(View view) 
        	{
        	}
        });
		// Each preset button is hidden with GONE right after its listener is set.
		ButtonLebiWeek1.setVisibility(View.GONE);
		Button ButtonLebiWeek2 = (Button)this.findViewById(R.id.btn_LebiWeek2);
		ButtonLebiWeek2.setOnClickListener(new android.view.View.OnClickListener()
        {
        	public void onClick(View view) 
        	{
        	}
        });
		ButtonLebiWeek2.setVisibility(View.GONE);
		Button ButtonLebiWeek3 = (Button)this.findViewById(R.id.btn_LebiWeek3);
		ButtonLebiWeek3.setOnClickListener(new android.view.View.OnClickListener()
        {
        	public void onClick(View view) 
        	{
        		// A preset overwrites both amount and memo; the user can still edit them before
        		// paying.
        		meditLebiPayedCount.setText("1000");
        		meditMemo.setText("荣登乐币周排行榜探花奖励");
        	}
        });
		ButtonLebiWeek3.setVisibility(View.GONE);
		
		Button ButtonTuijianWeek1 = (Button)this.findViewById(R.id.btn_TuijianWeek1);
		ButtonTuijianWeek1.setOnClickListener(new android.view.View.OnClickListener()
        {
        	public void onClick(View view) 
        	{
        		meditLebiPayedCount.setText("5000");
        		meditMemo.setText("荣登推荐周排行榜状元奖励");
        	}
        });
		ButtonTuijianWeek1.setVisibility(View.GONE);
		
		Button ButtonTuijianWeek2 = (Button)this.findViewById(R.id.btn_TuijianWeek2);
		ButtonTuijianWeek2.setOnClickListener(new android.view.View.OnClickListener()
        {
        	public void onClick(View view) 
        	{
        		meditLebiPayedCount.setText("3000");
        		meditMemo.setText("荣登推荐周排行榜榜眼奖励");
        	}
        });
		ButtonTuijianWeek2.setVisibility(View.GONE);
		
		Button ButtonTuijianWeek3 = (Button)this.findViewById(R.id.btn_TuijianWeek3);
		ButtonTuijianWeek3.setOnClickListener(new android.view.View.OnClickListener()
        {
        	public void onClick(View view) 
        	{
        		meditLebiPayedCount.setText("1000");
        		meditMemo.setText("荣登推荐周排行榜探花奖励");
        	}
        });
		ButtonTuijianWeek3.setVisibility(View.GONE);

		Button ButtonBack = (Button)this.findViewById(R.id.btn_back);
		ButtonBack.setOnClickListener(new android.view.View.OnClickListener()
        {
        	public void onClick(View view) 
        	{
        		GoBack();
        	}
        });
		Button ButtonDirectPay = (Button)this.findViewById(R.id.btn_directpay);
		ButtonDirectPay.setOnClickListener(new android.view.View.OnClickListener()
        {
        	public void onClick(View view) 
        	{
        		String UserID =meditUserID.getText().toString();
        		String LebiPayedCount =meditLebiPayedCount.getText().toString();
        		String Memo =meditMemo.getText().toString();
        		// Short-circuit order keeps Integer.valueOf away from empty or non-digit text, and
        		// the 1–9 digit limit keeps the value within int range. Example: "12345" passes,
        		// "9999" fails as below 10000, "1234567890" fails the regex.
        		if(UserID.equalsIgnoreCase("")||!UserID.matches("[0-9]{1,9}")||(Integer.valueOf(UserID)<10000))
        		{
        		    Toast.makeText(DirectPay.this,"用户ID错误",Toast.LENGTH_SHORT).show();
        			meditUserID.setSelection(0);
        		}
            	else if(LebiPayedCount.equalsIgnoreCase("")||!LebiPayedCount.matches("[0-9]{1,9}")||(Integer.valueOf(LebiPayedCount)<1))
            	{
        		    Toast.makeText(DirectPay.this,"支付乐币输入错误",Toast.LENGTH_SHORT).show();
        		    meditLebiPayedCount.setSelection(0);            		
            	}
        		else if(Memo.equalsIgnoreCase(""))
            	{
        		    Toast.makeText(DirectPay.this,"备注不能为空",Toast.LENGTH_SHORT).show();
        		    meditMemo.setSelection(0);            		
            	}
        		else
        		{
    				InputMethodManager imm = (InputMethodManager) getSystemService(
    				Context.INPUT_METHOD_SERVICE);
    				// The keyboard is hidden before the progress dialog appears.
    				imm.hideSoftInputFromWindow(view.getWindowToken(), 0);
        			Do_Save();
        		}
        	}
        });
	}
	/**
	 * Runs the save as an AsyncTask; the fields are read again on the background thread, so they
	 * hold whatever text is there when it runs.
	 */
	private void Do_Save()
	{
		new AsyncTask<Void, Void, Void>() 
		{
			// Stays -1 unless the server replies "ok"; 0 tells onPostExecute to clear the fields.
			private int iStatus = -1;
			private String strToast;
	
			protected void onPreExecute() 
			{
				m_pDialog = new ProgressDialog(DirectPay.this);
				m_pDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
				m_pDialog.setMessage("保存中，请稍候……");
				m_pDialog.setIndeterminate(false);
				m_pDialog.show();
				super.onPreExecute();
			}
			@Override
			protected Void doInBackground(Void... params) 
			{
		   		String strXml;
		   		List<NameValuePair> Postparams = new ArrayList<NameValuePair>();
		   		Postparams.add(new BasicNameValuePair("UserID", meditUserID.getText().toString()));
     			Postparams.add(new BasicNameValuePair("LebiPayed", meditLebiPayedCount.getText().toString()));
     			Postparams.add(new BasicNameValuePair("Memo", meditMemo.getText().toString()));
			    // A null response leaves iStatus at -1 and sets no toast text here; any other
			    // non-"ok" reply is shown to the user as the message.
			    strXml = MiscNet.getContentbyPost(Postparams,"directpay.asp");
 			    if (strXml!=null)
 			    {
 			    	if (strXml.equalsIgnoreCase("ok"))
 			    	{
 			    		iStatus = 0;
 			    		Misc.setToast("支付成功");
						// On success the activity is finished, so it closes once this task's
						// result has been shown.
						finish();
 			    	}
 			    	else
 			    	{
 			    		Misc.setToast(strXml);
 			    	}
 			    }
				return null;
			}
	
			protected void onPostExecute(Void result)
	        {
				m_pDialog.cancel();
				// The text comes from Misc.getToast, set by doInBackground through Misc.setToast.
				Toast.makeText(getApplicationContext(), Misc.getToast(), Toast.LENGTH_SHORT).show();
				if (iStatus == 0)
				{
					// Only the ID and amount are cleared; the memo is kept.
					meditUserID.setText("");
					meditLebiPayedCount.setText("");
				}
	            super.onPostExecute(result);
	        }
		}.execute();
	}
	/**
	 * Leaves with RESULT_CANCELED and an empty extras bundle, so the caller receives no data.
	 */
	private void GoBack()
	{
		Intent mIntent = new Intent();
	    Bundle bundle=new Bundle();
		mIntent.putExtras(bundle);
		this.setResult(RESULT_CANCELED, mIntent);
		finish();
	}
}
