/*
 * Administrator form for creating a new lottery. onCreate fills the form with defaults, and a
 * focus listener on the end-date field rewrites the win rule and the gold fields to match the
 * winner count. The publish button runs CheckInput, which reports the first failed check in a
 * toast; only if every check passes does Do_Save post all fields on a background task. The
 * m_pDialog field is created in onPreExecute and cancelled in onPostExecute, and the activity
 * finishes only when the server replies "ok". The back button finishes with a cancelled result.
 */
package com.torvitec;

import android.app.Activity;
import android.app.ProgressDialog;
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

public class NewLottery extends Activity 
{
	private EditText	meditWinnerCount 				= null;
	private EditText	meditAttendCountPermitted		= null;
	private EditText	meditBonusRMB					= null;
	private EditText	meditBonusGold					= null;
	private EditText	meditBonusThings				= null;
	private EditText	meditDateBigin					= null;
	private EditText	meditTimeBegin					= null;
	private EditText	meditDateEnd					= null;
	private EditText	meditTimeEnd					= null;
	private EditText	meditBaseVerCode				= null;
	private EditText	meditBaseVersion				= null;
	private EditText	meditBaseUserGrade				= null;
	private EditText	meditBaseUserJifen				= null;
	private EditText	meditBaseUserGold				= null;
	private EditText	meditBaseUserRMB				= null;
	private EditText	meditNeedGold					= null;
	private EditText	meditNeedJifen					= null;
	private EditText	meditReturnGold					= null;
	private EditText	meditReturnJifen				= null;
	private EditText	meditAttendRule					= null;
	private EditText	meditWinRule					= null;
	/**
	 * Spinner shown while saving. It is created in onPreExecute and cancelled in onPostExecute, so
	 * it is only valid between those two callbacks.
	 */
	ProgressDialog		m_pDialog;
	@Override
	public void onCreate(Bundle savedInstanceState) 
	{
		  super.onCreate(savedInstanceState);
	      // For a non-admin user no layout is set, no fields are bound and no listeners are
	      // attached, so the screen stays blank and the other methods, which read the fields, are
	      // never reached through the buttons.
	      if(Misc.IsAdminUser())
	      {
		      requestWindowFeature(Window.FEATURE_NO_TITLE);
	    	  setContentView(R.layout.lotterymakenewone);
	    	  
	    	  meditWinnerCount	 			= (EditText)findViewById(R.id.edittext_WinnerCount);
	    	  meditAttendCountPermitted 	= (EditText)findViewById(R.id.edittext_AttendCountPermitted);
	    	  meditBonusRMB					= (EditText)findViewById(R.id.edittext_BonusRMB);
	    	  meditBonusGold				= (EditText)findViewById(R.id.edittext_BonusGold);
	    	  meditBonusThings				= (EditText)findViewById(R.id.edittext_BonusThings);
	    	  meditDateBigin				= (EditText)findViewById(R.id.edittext_DateBigin);
	    	  meditTimeBegin				= (EditText)findViewById(R.id.edittext_TimeBegin);
	    	  meditDateEnd					= (EditText)findViewById(R.id.edittext_DateEnd);
	    	  meditTimeEnd					= (EditText)findViewById(R.id.edittext_TimeEnd);
	    	  meditBaseVerCode				= (EditText)findViewById(R.id.edittext_BaseVerCode);
	    	  meditBaseVersion				= (EditText)findViewById(R.id.edittext_BaseVersion);
	    	  meditBaseUserGrade			= (EditText)findViewById(R.id.edittext_BaseUserGrade);
	    	  meditBaseUserJifen			= (EditText)findViewById(R.id.edittext_BaseUserJifen);
	    	  meditBaseUserGold				= (EditText)findViewById(R.id.edittext_BaseUserGold);
	    	  meditBaseUserRMB				= (EditText)findViewById(R.id.edittext_BaseUserRMB);
	    	  meditNeedGold					= (EditText)findViewById(R.id.edittext_NeedGold);
	    	  meditNeedJifen				= (EditText)findViewById(R.id.edittext_NeedJifen);
	    	  meditReturnGold				= (EditText)findViewById(R.id.edittext_ReturnGold);
	    	  meditReturnJifen				= (EditText)findViewById(R.id.edittext_ReturnJifen);
	    	  meditAttendRule				= (EditText)findViewById(R.id.edittext_AttendRule);
	    	  meditWinRule					= (EditText)findViewById(R.id.edittext_WinRule);
	    	  
	    	  meditBonusRMB.setText("10");
	    	  meditBonusGold.setText("0");
	    	  meditDateBigin.setText(Misc.mstrCurYear+"-"+Misc.mstrCurDate);
	    	  meditTimeBegin.setText("0:0:0");
	    	  // The default end date has only one dash (year plus "-"), so until a month and day
	    	  // are typed the focus listener leaves year, month and day as "?" in the win rule.
	    	  meditDateEnd.setText(Misc.mstrCurYear+"-");
	    	  meditTimeEnd.setText("12:0:0");
	    	  meditNeedGold.setText("100");
	    	  meditNeedJifen.setText("0");
	    	  meditReturnGold.setText("99");
	    	  meditReturnJifen.setText("0");
	    	  meditBaseVerCode.setText(String.valueOf(Misc.getVerCode()));
	    	  meditBaseVersion.setText(String.valueOf(Misc.getVerName()));
	    	  meditBaseUserRMB.setText("0");
	    	  meditBaseUserGrade.setText("0");
	    	  meditBaseUserJifen.setText("0");
	    	  // Base gold starts equal to the required gold ("100"), and the default return gold
	    	  // of "99" is below it. The defaults therefore pass the gold-ordering checks in
	    	  // CheckInput.
	    	  meditBaseUserGold.setText(meditNeedGold.getText().toString());
	    	  meditAttendRule.setText("点击“我要参与抽奖”按钮，确认后即可参与本期抽奖。\n参与成功后系统以跟贴的方式显示你的本期抽奖号。");

	    	  meditDateEnd.setOnFocusChangeListener(new View.OnFocusChangeListener() 
	    	  {
				// hasFocus is not tested, so the rule and gold fields are rewritten both when the
				// end-date field gains focus and when it loses focus.
				public void onFocusChange(View v, boolean hasFocus) 
				{
					String strWinnerCount 	= meditWinnerCount.getText().toString();
					String strDateEnd 	  	= meditDateEnd.getText().toString();
					String strBonusRMB		= meditBonusRMB.getText().toString();
					// An empty bonus counts as 0; any other non-numeric text makes Integer.valueOf
					// throw inside the listener.
					int iBonusRMB			= strBonusRMB.equalsIgnoreCase("") ? 0 : Integer.valueOf(strBonusRMB);

					// Only the exact text "0" takes this branch. For example, BonusRMB "10" sets
					// NeedGold to "1000", BaseUserGold to "1000" and ReturnGold to "0". These
					// values satisfy the 1000/1000/0 check that CheckInput applies when the winner
					// count is 0 and BonusRMB is at least 10.
					if(strWinnerCount.equalsIgnoreCase("0"))
					{
						meditWinRule.setText("全部中奖");
						meditNeedGold.setText(String.valueOf(iBonusRMB*100));
						meditNeedJifen.setText("10");
						meditReturnGold.setText("0");
						meditBaseUserGold.setText(meditNeedGold.getText().toString());
					}
					else
					{
						String strYear 	= "?";
						String strMonth	= "?";
						String strDate 	= "?";
						// The date is split only when it contains at least two dashes, so strArr
						// below always has at least three elements and indexes 0 to 2 are in
						// range.
						if((-1!=strDateEnd.indexOf("-")) && (strDateEnd.indexOf("-")!=strDateEnd.lastIndexOf("-")))
						{
							// A limit of -1 keeps trailing empty parts. "2012-1-" yields
							// ["2012","1",""], so the day shows as empty text rather than "?".
							String[] strArr = strDateEnd.split("-", -1);
							strYear		= strArr[0];
							strMonth	= strArr[1];
							strDate		= strArr[2];
						}
						meditWinRule.setText(
								"中奖号码计算办法\n【"+strYear+"年"+strMonth+"月"+strDate+"日】收盘时的上证指数×100=6位数(记为A)(指数以证交所公布数字为准)；"+
								"将A除以参加本次活动的人数(记为B)(每个抽奖号为一个人数)，得到的余数即为本次活动的第一个获奖号码。"+
								"第二个获奖号码为A除以(B-1)得到的余数；" +
								"第三个获奖号码为A除以(B-2)得到的余数；" +
								"第N个获奖号码为A除以(B-(N-1))得到的余数；\n" +
								"如果有相同的中奖号码，则把相同的中奖号码加1得到的数除以B得到的余数作为新的中奖号码；\n"+
								"如果中奖号码为0，则把B替换0作为新中奖号码；\n"+
								"若你的抽奖号与获奖号码中的某一个完全一致，就可以获得本次活动的一个中奖名额啦！"+
								"例如2012年1月12日收盘时的上证指数是 2527.08，乘以100得到的6位数A为252708；"+
								"参加本次活动人数B为76，252708除以76，商为3325，余数为8，那么第一个获奖号码为8；" +
								"252708除以75(即76-1)，商为3369，余数为33，第二个获奖号码为33；" +
								"252708除以67(即76-9)，商为3771，余数为51，第十个获奖号码为51.");
					}
				}
			  });
	    	  
		  	Button ButtonBack = (Button) findViewById(R.id.btn_back);  
		  	ButtonBack.setOnClickListener(new View.OnClickListener() 
		  	{
		  		public void onClick(View view) 
		  		{   
		  			GoBack();
		  		} 
		  	});
		  	
		  	Button ButtonNewLottery = (Button) findViewById(R.id.btn_newlottery);  
		  	ButtonNewLottery.setOnClickListener(new View.OnClickListener() 
		  	{
		  		public void onClick(View view) 
		  		{ 
		  			// The keyboard is hidden and the save starts only after every check in
		  			// CheckInput has passed; a failed check leaves the form as it is.
		  			if(CheckInput())
		  			{
		  				//隐藏键盘
		  				InputMethodManager imm = (InputMethodManager)getSystemService(INPUT_METHOD_SERVICE);  
		  				imm.hideSoftInputFromWindow(view.getWindowToken(), 0); 
		  				
		  				Do_Save();
		  			}
		  		} 
		  	});
		}
	}
	/**
	 * Checks run in order and stop at the first failure with a toast. Numeric parses throw on
	 * non-numeric text.
	 */
	private boolean CheckInput()
	{
		String strWinnerCount = meditWinnerCount.getText().toString();
		if(strWinnerCount.equalsIgnoreCase(""))
		{
			Toast.makeText(this, "中奖名额有误，请重新填写", Toast.LENGTH_SHORT).show();
			meditWinnerCount.setSelection(0); 
			return false;
		}
		
		String strBonusRMB 	= meditBonusRMB.getText().toString();
		String strBonusGold	= meditBonusGold.getText().toString();
		// The check fails only when both bonuses are empty or zero. A non-zero value in either
		// field is enough to pass.
		if((strBonusRMB.equalsIgnoreCase("") || Integer.valueOf(strBonusRMB)==0) && 
		   (strBonusGold.equalsIgnoreCase("") || Integer.valueOf(strBonusGold)==0))
		{
			Toast.makeText(this, "中奖话费和乐币不能同时为空", Toast.LENGTH_SHORT).show();
			meditWinnerCount.setSelection(0); 
			return false;
		}
		
		String strBaseUserGold 	= meditBaseUserGold.getText().toString();
		String strNeedGold 		= meditNeedGold.getText().toString();
		// An empty BaseUserGold or NeedGold fails this check before the parse.
		if(strBaseUserGold.equalsIgnoreCase("") || strNeedGold.equalsIgnoreCase("") || 
		   (Integer.valueOf(strBaseUserGold) < Integer.valueOf(strNeedGold)))
		{
			Toast.makeText(this, "基本乐币值不能小于需要的乐币值", Toast.LENGTH_SHORT).show();
			meditBaseUserGold.setSelection(0); 
			return false;
		}
		
		String strReturnGold= meditReturnGold.getText().toString();
		// NeedGold was already found non-empty by the previous check, so only ReturnGold needs an
		// emptiness test before both are parsed. The check requires ReturnGold ≤ NeedGold; for
		// example, 99 ≤ 100 passes.
		if(strReturnGold.equalsIgnoreCase("") || (Integer.valueOf(strNeedGold) < Integer.valueOf(strReturnGold)))
		{
			Toast.makeText(this, "需要乐币值不能小于返还的乐币值", Toast.LENGTH_SHORT).show();
			meditReturnGold.setSelection(0); 
			return false;
		}

		int iBonusRMB = strBonusRMB.equalsIgnoreCase("") ? 0 : Integer.valueOf(strBonusRMB);
		// This is an exact string comparison. Text such as "1000" passes, but "01000" fails even
		// though it is numerically equal.
		if(strWinnerCount.equalsIgnoreCase("0") && iBonusRMB >= 10)
		{
			if(!strNeedGold.equalsIgnoreCase("1000") || !strBaseUserGold.equalsIgnoreCase("1000") || !strReturnGold.equalsIgnoreCase("0"))
			{
				Toast.makeText(this, "1:1兑换话费，要求：需要乐币必须为1000，返回乐币为0，用户基本乐币值为1000 ", Toast.LENGTH_SHORT).show();
				meditNeedGold.setSelection(0); 
				return false;
			}
		}

		String strBaseUserRMB = meditBaseUserRMB.getText().toString();
		if(strBaseUserRMB.equalsIgnoreCase(""))
		{
			Toast.makeText(this, "用户话费值不能为空", Toast.LENGTH_SHORT).show();
			meditBaseUserRMB.setSelection(0); 
			return false;
		}
		
		strBonusRMB.equalsIgnoreCase("0");
		
		return true;
	}
	
    private void Do_Save()
	{
		new AsyncTask<Void, Void, Void>()
		{
			// Stays -1 unless the server replies "ok". onPostExecute reads it on the UI thread to
			// decide whether to finish the activity.
			private int 	iStatus 	= -1;
			private String strToast;
				
			@Override
			protected void  onPreExecute()
			{
				m_pDialog = new ProgressDialog(NewLottery.this);
				m_pDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
				m_pDialog.setMessage("保存中，请稍候……");
				m_pDialog.setIndeterminate(false);
				m_pDialog.show();
				super.onPreExecute();
			}
		    @Override
		    protected Void doInBackground(Void...strings)
		    {
		    	// Every field is sent as text, in this fixed order, with Status always set to
		    	// "running". The server receives the values exactly as typed.
		    	List<NameValuePair> Postparams = new ArrayList<NameValuePair>();
		    	Postparams.add(new BasicNameValuePair("Status", 					"running"));
		    	Postparams.add(new BasicNameValuePair("WinnerCount", 				meditWinnerCount.getText().toString()));
		    	Postparams.add(new BasicNameValuePair("AttendCountPermitted", 		meditAttendCountPermitted.getText().toString()));
		    	Postparams.add(new BasicNameValuePair("BaseVerCode", 				meditBaseVerCode.getText().toString()));
		    	Postparams.add(new BasicNameValuePair("BaseVersion", 				meditBaseVersion.getText().toString()));
		    	Postparams.add(new BasicNameValuePair("BaseUserGrade", 				meditBaseUserGrade.getText().toString()));
		    	Postparams.add(new BasicNameValuePair("BaseUserJifen", 				meditBaseUserJifen.getText().toString()));
		    	Postparams.add(new BasicNameValuePair("BaseUserGold", 				meditBaseUserGold.getText().toString()));
		    	Postparams.add(new BasicNameValuePair("BaseUserRMB",				meditBaseUserRMB.getText().toString()));
		    	Postparams.add(new BasicNameValuePair("BonusRMB",					meditBonusRMB.getText().toString()));
		    	Postparams.add(new BasicNameValuePair("BonusGold",					meditBonusGold.getText().toString()));
		    	Postparams.add(new BasicNameValuePair("BonusThings",				meditBonusThings.getText().toString()));
		    	Postparams.add(new BasicNameValuePair("DateBigin",					meditDateBigin.getText().toString()));
		    	Postparams.add(new BasicNameValuePair("TimeBegin",					meditTimeBegin.getText().toString()));
		    	Postparams.add(new BasicNameValuePair("DateEnd",					meditDateEnd.getText().toString()));
		    	Postparams.add(new BasicNameValuePair("TimeEnd",					meditTimeEnd.getText().toString()));
		    	Postparams.add(new BasicNameValuePair("NeedGold",					meditNeedGold.getText().toString()));
		    	Postparams.add(new BasicNameValuePair("NeedJifen",					meditNeedJifen.getText().toString()));
		    	Postparams.add(new BasicNameValuePair("ReturnGold",					meditReturnGold.getText().toString()));
		    	Postparams.add(new BasicNameValuePair("ReturnJifen",				meditReturnJifen.getText().toString()));
		    	Postparams.add(new BasicNameValuePair("AttendRule",					meditAttendRule.getText().toString()));
		    	Postparams.add(new BasicNameValuePair("WinRule",					meditWinRule.getText().toString()));
		    	
		    	// Success requires the response body to equal "ok" ignoring case. A null body or
		    	// any other text leaves iStatus at -1 and the toast message untouched.
		    	String strXml = MiscNet.getContentbyPost(Postparams, "lottery_makenewone.asp");
		    	if(strXml!=null && strXml.equalsIgnoreCase("ok"))
		    	{
		    		iStatus = 0;
		    		Misc.setToast("抽奖发布成功");
		    	}
				return null;
		    }
		    @Override
		    protected void onPostExecute(Void result) 
		    {
		    	m_pDialog.cancel(); 
				// The toast shows whatever text Misc holds. doInBackground sets it only on
				// success, so after a failure the message comes from elsewhere.
				Toast.makeText(getApplicationContext(), Misc.getToast(), Toast.LENGTH_SHORT).show();
				if(iStatus == 0)
				{
					// On failure the activity stays open with the form intact, so the user can
					// correct it and publish again.
					NewLottery.this.finish(); //成功就该退出了
				}
		    	super.onPostExecute(result);
		    }
		}.execute();
	}
	private void GoBack()
	{
		Intent mIntent = new Intent();  
        Bundle bundle = new Bundle();  
        mIntent.putExtras(bundle);  
        // The extras bundle is empty; the caller only learns that the screen was cancelled.
        setResult(RESULT_CANCELED, mIntent);  
        finish(); 
	}
}
