/*
 * Shows a form for editing the user's WIFI parameters (type, speed limit, free hours and hourly,
 * daily and monthly costs), checks it, asks for confirmation and posts it to the server. The
 * submit button runs submit(), which validates the fields and opens a confirmation dialog;
 * confirming calls Do_Submit(), which sends the fields from an AsyncTask and closes the screen
 * when the reply is "ok". The radio-group listener keeps mstrWifiType current, and mbIsSubmitting
 * stops a second post while one is pending. The back button ends the screen with RESULT_CANCELED.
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
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.EditText;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.Toast;

import java.util.ArrayList;
import java.util.List;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;

public class EditMyWifiInfo extends Activity {

	/**
	 * Created again in onPreExecute for each submission and cancelled in onPostExecute.
	 */
	ProgressDialog m_pDialog;
	
	private EditText meditWifiType = null;
	private EditText meditSpeedlimit = null;
	private EditText meditFreeHour = null;
	private EditText meditCostofHour = null;
	private EditText meditCostofDay = null;
	private EditText meditCostofMonth = null;
	/**
	 * Starts as "normal" and changes only when the radio group fires a change. It decides whether
	 * submit() checks the cost fields, and it is sent as the wifitype field.
	 */
	private String mstrWifiType = "normal";
	/**
	 * Set before the AsyncTask starts and cleared only at the end of onPostExecute, so only one
	 * post runs at a time.
	 */
	private boolean mbIsSubmitting = false;
	
	private RadioGroup mWifitype_group = null;
	private RadioButton mrbFree = null;
	private RadioButton mrbNormal = null;
	
    @Override
	public void onCreate(Bundle savedInstanceState) {
    	super.onCreate(savedInstanceState);
    	// Window features must be requested before setContentView, or the call throws.
    	requestWindowFeature(Window.FEATURE_NO_TITLE);//不显示程序的标题栏
    	requestWindowFeature(Window.FEATURE_PROGRESS);
    	setContentView(R.layout.editwifipara);

		mWifitype_group = (RadioGroup)findViewById(R.id.radiogroup_btn);
		mrbNormal = (RadioButton)findViewById(R.id.btn_normal);
		mrbFree = (RadioButton)findViewById(R.id.btn_free);
		meditSpeedlimit = (EditText)findViewById(R.id.edittext_speedlimit);
		meditFreeHour = (EditText)findViewById(R.id.edittext_freehour);
		meditCostofHour = (EditText)findViewById(R.id.edittext_costofhour);
		meditCostofDay = (EditText)findViewById(R.id.edittext_costofday);
		meditCostofMonth = (EditText)findViewById(R.id.edittext_costofmonth);
		
		Button ButtonSubmit = (Button) findViewById(R.id.btn_submit);
		ButtonSubmit.setOnClickListener(new Button.OnClickListener()
		{
			public void onClick(View v)
			{
				submit();
			}
		});
		Button ButtonBack = (Button) findViewById(R.id.btn_back);
		ButtonBack.setOnClickListener(new Button.OnClickListener()
		{
			public void onClick(View v)
			{
				GoBack();
			}
		});

		// Fires only on a change of selection, so mstrWifiType keeps its "normal" default until
		// the user picks a button.
		mWifitype_group.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener(){
    		@Override
    		public void onCheckedChanged(RadioGroup group, int checkedId) {
    			switch(checkedId){
                case R.id.btn_normal:
                	mstrWifiType = "normal";
                    break;
                case R.id.btn_free:
                	mstrWifiType = "free";
                    break;
                }
    		}
    	});
    }
    
    private void submit()
    {
        // Only emptiness is checked here, and the speed limit is required for both WIFI types.
        if( meditSpeedlimit.getText().toString().equalsIgnoreCase("") )
        {
            Toast.makeText( this, "请输入速度限制", Toast.LENGTH_SHORT ).show();
            meditSpeedlimit.setSelection(0);
            return;
        }
        
        
        String strFreehour = meditFreeHour.getText().toString();
        String strCostofHour = meditCostofHour.getText().toString();
        String strCostofDay = meditCostofDay.getText().toString();
        String strCostofMonth = meditCostofMonth.getText().toString();
        // For "free" the remaining fields are not checked, but they are still posted as typed,
        // empty or not.
        if( mstrWifiType.equalsIgnoreCase("normal") )
        {
            if( strFreehour.equalsIgnoreCase("") )
            {
                Toast.makeText( this, "请输入首次免费WIFI时长", Toast.LENGTH_SHORT ).show();
                meditFreeHour.setSelection(0);
                return;
            }
            // Accepts whole hours from 1 to 23 inclusive. For example "0" and "24" show the range
            // toast, and "12" passes.
            if( (Integer.valueOf(strFreehour).intValue()<1)
                  ||(Integer.valueOf(strFreehour).intValue()>23) )
            {
                Toast.makeText( this, "首次免费WIFI时长范围：1～23", Toast.LENGTH_SHORT ).show();
                meditFreeHour.setSelection(0);
                return;
            }
            if( strCostofHour.equalsIgnoreCase("") )
            {
                Toast.makeText( this, "请输入每小时收取乐币数", Toast.LENGTH_SHORT ).show();
                meditCostofHour.setSelection(0);
                return;
            }
            if( strCostofDay.equalsIgnoreCase("") )
            {
                Toast.makeText( this, "请输入每天收取乐币数", Toast.LENGTH_SHORT ).show();
                meditCostofDay.setSelection(0);
                return;
            }
            if( strCostofMonth.equalsIgnoreCase("") )
            {
                Toast.makeText( this, "请输入每月收取乐币数", Toast.LENGTH_SHORT ).show();
                meditCostofMonth.setSelection(0);
                return;
            }
        }
        
        // Only the positive button goes on to Do_Submit. The negative button's empty handler just
        // lets the dialog close, and nothing is sent.
        Dialog dialog = new AlertDialog.Builder(this)
		.setMessage("确认提交WIFI参数")
		.setPositiveButton("确认", new DialogInterface.OnClickListener()
		{
			public void onClick(DialogInterface dialog, int whichButton)
			{
				Do_Submit();
			}
		})
		.setNegativeButton("放弃", new DialogInterface.OnClickListener()
		{
			public void onClick(DialogInterface dialog, int which)
			{
			}
		})
		.create();
		dialog.show();
    }
    
    private void Do_Submit()
    {
        // A repeated confirmation while a post is still pending is ignored.
        if(!mbIsSubmitting)
        {
             mbIsSubmitting = true;
             new AsyncTask<Void, Void, Void>()
             {
                 // Written by doInBackground and read by onPostExecute, which AsyncTask runs on
                 // the UI thread after the background step returns.
                 String strXml = null;
                 @Override
                 protected void onPreExecute()
                 {
                     m_pDialog = new ProgressDialog(EditMyWifiInfo.this);
                     // 设置进度条风格，风格为圆形，旋转的
                     m_pDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
                     // 设置ProgressDialog 提示信息
                     m_pDialog.setMessage("正在提交中，请稍候……");

                     // 设置ProgressDialog 的进度条是否不明确
                     m_pDialog.setIndeterminate(false);
                     /* 让ProgressDialog显示 */
                     m_pDialog.show();
                     super.onPreExecute();
                 }

                 @Override
                 protected Void doInBackground(Void... params)
                 {
                     // Each pair becomes one form field of the POST. The keys are the names the
                     // wifi/postmywifipara.asp endpoint receives.
                     List<NameValuePair> Postparams = new ArrayList<NameValuePair>();  
                     Postparams.add(new BasicNameValuePair("wifitype", mstrWifiType));
                     Postparams.add(new BasicNameValuePair("speedlimit", meditSpeedlimit.getText().toString()));
                     Postparams.add(new BasicNameValuePair("freehour", meditFreeHour.getText().toString()));
                     Postparams.add(new BasicNameValuePair("costofhour", meditCostofHour.getText().toString()));
                     Postparams.add(new BasicNameValuePair("costofday", meditCostofDay.getText().toString()));
                     Postparams.add(new BasicNameValuePair("costofmonth", meditCostofMonth.getText().toString()));
                     // A null result leads to the generic message in onPostExecute. Any non-null
                     // text is taken as the server's reply.
                     strXml = MiscNet.getContentbyPost(Postparams, "wifi/postmywifipara.asp");
                     return null;
                 }

                 @Override
                 protected void onPostExecute(Void result)
                 {
                     super.onPostExecute(result);
                     // The spinner is cancelled before any result is shown, in every outcome.
                     m_pDialog.cancel();
                     if( strXml != null )
                     {
                         // Only a reply of "ok", in any letter case, closes the screen. Any other
                         // reply is appended to the failure toast, and the form stays open for
                         // another try.
                         if( strXml.equalsIgnoreCase("ok") )
                         {
                             Toast.makeText(getApplicationContext(), "转移成功", Toast.LENGTH_SHORT).show();
                             EditMyWifiInfo.this.finish();
                         }
                         else
                         {
                             Toast.makeText(getApplicationContext(), "转移失败："+strXml, Toast.LENGTH_SHORT).show();
                         }
                     }
                     else
                     {
                         // A null reply shows whatever message Misc.getToast() returns.
                         Toast.makeText(getApplicationContext(), Misc.getToast(), Toast.LENGTH_SHORT).show();
                     }
                     // Clearing the flag last lets the user submit again after a failure.
                     mbIsSubmitting = false;
                 }
             }.execute();
        }
    }

	private void GoBack()
	{
		// The result Intent carries an empty bundle, so the caller sees only RESULT_CANCELED and
		// no data.
		Intent mIntent = new Intent();
		Bundle bundle = new Bundle();
		mIntent.putExtras(bundle);
		this.setResult(RESULT_CANCELED, mIntent);
		finish();
	}
}
