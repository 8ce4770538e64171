/*
 * Shows the signed-in user's profile page, built from the single account row that
 * DbAdapter.FetchAccount returns, and keeps that row in step with the server. When no row exists,
 * Do_init starts Do_Login(0). Its background post is parsed by ParseUserInfoXML into the static
 * mstr fields, which are then inserted as the account row; the refresh button runs the same path
 * but updates the row instead. The static fields and iIsinit are shared with the static
 * RefreshMyInfo and InsertNewAccount, so a background refresh changes what the next Do_init shows.
 * Do_init runs from onCreate, onStart, onRestart and onResume only while iIsinit is 0, and sets it
 * to 1 when it finishes.
 */
package com.torvitec;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.ContentValues;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.Cursor;
import android.os.AsyncTask;
import android.os.Bundle;
import android.util.Log;
import android.view.KeyEvent;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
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

public class MyInfo extends Activity{
	/**
	 * Equals Menu.FIRST; onMenuItemSelected exits the app when an item with this id is chosen.
	 */
	private static final int EXIT_ID = Menu.FIRST;
	
	/**
	 * Profile values are static so the static parser and refresh methods can fill them, and every
	 * instance of this screen shows the same data; they hold server text, not numbers.
	 */
	private static String mstrRole = "";
	private static String mstrGrade = "";
	private static String mstrActivityDays = "";
	/**
	 * mstrAdays receives the parsed AdaysData and is what gets saved to the Adays column, while
	 * Do_init reads that column back into mstrActivityDays for the level calculation.
	 */
	private static String mstrAdays = "";
	private static String mstrGold = "";
	private static String mstrCredit = "";
	
	/**
	 * Text of the StatusInfo element; InsertNewAccount skips its insert when this equals "exist",
	 * ignoring case.
	 */
	private static String mstrLoginInfo = "";
	private static String mstrMyComments = "";
	private static String mstrMyNewpost = "0";
	private static String mstrMySMS = "0";
	/**
	 * Inbox count at the time the inbox was last opened, used as the baseline for the "+N" badge;
	 * RefreshMyInfo seeds it from the stored count only while it is still "0".
	 */
	private static String mstrOldMysms = "0";
	private static String mstrMySendedSMS = "0";
	private static String mstrMyPrivatepost = "0";
	private static String mstrSex = "";
	private static String mstrNickname = "";
	private static String mstrBriefintro = "";
	private static String mstrProvince = "";
	private static String mstrCity = "";
	private static String mstrPhone = "";
	private static String mstrRMB = "0";
	private static String mstrUserID = "";
	
	/**
	 * The four weekly values are read by Do_init but not assigned in this class; mstrMyAllTuijian
	 * is filled from the AllTuijian element.
	 */
	private static String mstrCurWeekGold = "0";
	private static String mstrCurWeekGoldPlace = "0";
	private static String mstrCurWeekTuijian = "0";
	private static String mstrCurWeekTuijianPlace = "0";
	private static String mstrMyAllTuijian = "0";
		
	/**
	 * Gate shared by all lifecycle callbacks: 0 means the next one rebuilds the page with Do_init,
	 * and 1 means the page is current. Opening the inbox, a successful edit result, and
	 * RefreshMyInfo finding new messages all set it back to 0.
	 */
	public static int iIsinit=0;
	
	/**
	 * Result code from the edit screen that makes the next lifecycle callback rebuild the page;
	 * REQUESTCODE_EDITINFO tags that request.
	 */
	private static final int RESULT_REGIEST_OK = 1;
	private static final int REQUESTCODE_EDITINFO = 2;
	
	private EditText mEditTex_Username = null;
	private EditText mEditTex_Password = null;	
	
	private DbAdapter	mMyinfoDbHelper = null;	
	private TextView mTxtVwUser = null;
	private TextView mTxtVwGrade = null;
	private TextView mTxtVwGold = null;
	private TextView mTxtVwCredit = null;
	private Button ButtonFavorite = null;
	private Button ButtonComment = null;
	private Button ButtonNewpost = null;
	private Button ButtonSMS = null;
	private Button ButtonPrivatePost = null;
	private Button mButtonMyWifi = null;
	
	private TextView mtxtCurWeek_text = null;
	
	/**
	 * Progress spinner created fresh for each Do_Login and cancelled in that task's onPostExecute.
	 */
	ProgressDialog m_pDialog;
	private MyProgressBar pGradeBar  = null;
	
	/**
	 * Set from the background thread by CheckWifiOwner and read in its onPostExecute; once true it
	 * stays true for this instance.
	 */
	private boolean bIsWifiOwner = false;
	
	@Override 
	public void onCreate(Bundle savedInstanceState) { 
		super.onCreate(savedInstanceState); 
		// The page is built only while iIsinit is 0; the same check repeats in onStart, onRestart
		// and onResume, so whichever of them runs first does the work.
		if(iIsinit == 0) 
			Do_init(); 
	} 
	
	/**
	 * Fills every view from the static fields and wires the buttons; when an account row exists,
	 * its values overwrite those fields first. Any exception stops the rest of the setup, is
	 * logged and saved through Misc.SaveExceptionInfo, and iIsinit still ends at 1.
	 */
	private void Do_init(){
		try{
			setContentView(R.layout.profile); 

			Cursor cAccountCursor = DbAdapter.FetchAccount();
			// No stored account, so this starts the login/registration; it runs in the background
			// and calls Do_init again on success, while this pass continues with the current
			// static values.
			if(cAccountCursor == null || cAccountCursor.getCount() == 0){
				Do_Login(0);
			}
			else{
				// Only the first row is read; each column must exist, or getColumnIndexOrThrow
				// throws and the catch below ends the setup.
				cAccountCursor.moveToPosition(0);
				mstrRole = cAccountCursor.getString(cAccountCursor.getColumnIndexOrThrow("Role"));
				mstrGrade = cAccountCursor.getString(cAccountCursor.getColumnIndexOrThrow("Grade"));
				mstrActivityDays = cAccountCursor.getString(cAccountCursor.getColumnIndexOrThrow("Adays"));
				mstrCredit = cAccountCursor.getString(cAccountCursor.getColumnIndexOrThrow("Credit"));
				mstrGold = cAccountCursor.getString(cAccountCursor.getColumnIndexOrThrow("Gold"));
				mstrMyComments = cAccountCursor.getString(cAccountCursor.getColumnIndexOrThrow("MyComments"));
				mstrMySMS = cAccountCursor.getString(cAccountCursor.getColumnIndexOrThrow("MySMS"));
				mstrMyNewpost = cAccountCursor.getString(cAccountCursor.getColumnIndexOrThrow("MyNewpost"));
				mstrMySendedSMS = cAccountCursor.getString(cAccountCursor.getColumnIndexOrThrow("SendedSMS"));
				
				mstrMyPrivatepost = cAccountCursor.getString(cAccountCursor.getColumnIndexOrThrow("MyPrivatepost"));
				mstrSex = cAccountCursor.getString(cAccountCursor.getColumnIndexOrThrow("Sex"));
				mstrNickname = cAccountCursor.getString(cAccountCursor.getColumnIndexOrThrow("NickName"));
				mstrBriefintro = cAccountCursor.getString(cAccountCursor.getColumnIndexOrThrow("Briefintro"));
				mstrProvince = cAccountCursor.getString(cAccountCursor.getColumnIndexOrThrow("Province"));
				mstrCity = cAccountCursor.getString(cAccountCursor.getColumnIndexOrThrow("City"));
				mstrPhone = cAccountCursor.getString(cAccountCursor.getColumnIndexOrThrow("Phone"));
				mstrRMB = cAccountCursor.getString(cAccountCursor.getColumnIndexOrThrow("RMB"));
				mstrUserID = cAccountCursor.getString(cAccountCursor.getColumnIndexOrThrow("UserID"));
				// The wifi check's request sets the shared toast text: after a login or refresh it starts once their toast shows.
				if(iIsinit == 0)
					CheckWifiOwner();
			}

			mButtonMyWifi = (Button)findViewById(R.id.btn_mywifi);
			mButtonMyWifi.setOnClickListener(new View.OnClickListener(){
				public void onClick(View v){
					Intent i = new Intent(MyInfo.this, MyWifi.class);
					MyInfo.this.startActivity(i);
				}
			});
			
		    Button ButtonEditMyinfo = (Button) findViewById(R.id.btn_editmyinfo);
		    ButtonEditMyinfo.setOnClickListener(new View.OnClickListener(){
				public void onClick(View v){
					Intent i = new Intent(MyInfo.this, EditMyinfo.class);
					i.putExtra("UserName", Misc.getUserName());
					// The result comes back to onActivityResult under REQUESTCODE_EDITINFO.
					MyInfo.this.startActivityForResult(i, REQUESTCODE_EDITINFO);
				}
			});
		    
		    Button ButtonRefresh = (Button) findViewById(R.id.btn_refreshmyinfo);
		    ButtonRefresh.setOnClickListener(new View.OnClickListener(){
				public void onClick(View v){
					// Refresh mode posts with the stored account and updates the row instead of
					// inserting one.
					Do_Login(1);
				}
			});		    
		    
	    	TextView txtLeID = (TextView) findViewById(R.id.text_realleid);	
		    // The shown ID is UserID plus 10000, so "25" shows 10025. An empty UserID shows the
		    // placeholder text, and non-numeric text throws into the outer catch.
		    if(mstrUserID.equalsIgnoreCase(""))
		    	txtLeID.setText("空");
		    else
		    	txtLeID.setText(String.valueOf((Long.valueOf(mstrUserID)+10000)));	    	
		    
	    	TextView txtSex = (TextView) findViewById(R.id.text_sex);		    
		    txtSex.setText(mstrSex);
		    
		    TextView txtNickName = (TextView) findViewById(R.id.text_nickname);		    	    
		    txtNickName.setText(mstrNickname);
		    
		    TextView txtBriefintro = (TextView) findViewById(R.id.briefintro);		    	    
		    txtBriefintro.setText(mstrBriefintro);
		    
		    mtxtCurWeek_text = (TextView) findViewById(R.id.CurWeek_text);
		    String strTemp1;
		    // Places above 100 show as ">100"; place 37 shows as 37.
		    if(Integer.valueOf(mstrCurWeekGoldPlace)>100)
		    	strTemp1=">100";
		    else
		    	strTemp1=mstrCurWeekGoldPlace;
		    
		    String strTemp2;
		    if(Integer.valueOf(mstrCurWeekTuijianPlace)>100)
		    	strTemp2=">100";
		    else
		    	strTemp2=mstrCurWeekTuijianPlace;		    
		    mtxtCurWeek_text.setText("本周乐币："+mstrCurWeekGold+", 排名："+(strTemp1)+"\n"+"本周推荐："+mstrCurWeekTuijian+"，排名："+(strTemp2));
		    // The weekly summary is built but kept hidden.
		    mtxtCurWeek_text.setVisibility(View.GONE);
		    
	    	mTxtVwUser = (TextView) findViewById(R.id.text_realusername);		    
		    mTxtVwUser.setText(mstrNickname);

		    mTxtVwGrade = (TextView) findViewById(R.id.text_realgrade1);		    
		    mTxtVwGrade.setText(mstrGrade); 
		    //计算升级剩余天数		    
		    int iCurDays = Integer.parseInt(mstrActivityDays);
		    // Reaching grade g+1 needs (g+1)^2 + 4(g+1) active days. For grade 2 with 15 days,
		    // iCurGrade is 3 and the threshold is 9+12 = 21, so 6 days remain. Non-integer grade
		    // or day text throws into the outer catch, and the buttons below are then left
		    // unwired.
		    int iCurGrade = Integer.parseInt(mstrGrade)+1;
		    int iCurGradeDays = (iCurGrade*iCurGrade + iCurGrade*4);
		    int iNeedDays = iCurGradeDays - iCurDays;
		    String strTempGrade = String.format("升级需 %d天", iNeedDays);
		    pGradeBar = (MyProgressBar) findViewById(R.id.GradeBar);				
			
			pGradeBar.setIndeterminate(false);
			pGradeBar.SetGradeText(strTempGrade);
			//计算进度条
			iCurGradeDays -= ((iCurGrade-1)*(iCurGrade-1) + (iCurGrade-1)*4);
			// Subtracting the previous threshold leaves the width of the current level, and
			// progress is the share of it already done. Grade 2 with 15 days gives 21-(4+8) = 9
			// days wide and (9-6)/9*100 = 33 percent; grade 0 with 2 days gives a width of 5, 3
			// days needed, and 40 percent.
			pGradeBar.setProgress((int) ((double)(iCurGradeDays-iNeedDays)/iCurGradeDays*100));
		    
		    ButtonSMS = (Button) findViewById(R.id.btn_sms);
		    // A null count from the row is shown as 0.
		    if(mstrMySMS == null)
		    	mstrMySMS = "0";
		    ButtonSMS.setText("收件箱  " + mstrMySMS);
		    
		    TextView TxtVwSMS = (TextView) findViewById(R.id.sms_add_num);
		    int iAddnum = 0;
		    try {
		    	// The badge counts new messages since the inbox was last opened: a count of "7"
		    	// against a baseline of "5" shows "+2". Non-numeric text leaves the value at 0 and
		    	// an empty badge.
		    	iAddnum = Integer.valueOf(mstrMySMS) - Integer.valueOf(mstrOldMysms);
		    } catch (NumberFormatException e) {
		    	Log.e(R.string.app_name + "myinfo", e.toString());
		    }
		    if(iAddnum > 0 && !mstrMySMS.equalsIgnoreCase(mstrOldMysms))
		    	TxtVwSMS.setText("+"+ String.valueOf(iAddnum));
		    else
		    	TxtVwSMS.setText("");		    
			
			ButtonSMS.setOnClickListener(new View.OnClickListener(){
				public void onClick(View v){
					// Opening the inbox makes the current count the new baseline and clears
					// iIsinit, so the badge is gone when this screen returns.
					mstrOldMysms = mstrMySMS ;
					iIsinit = 0;
					Intent i = new Intent(MyInfo.this, UserSMS.class);
					i.putExtra("SMSTableName", "SMSTable");
					MyInfo.this.startActivity(i);
				}
			});	
			
		    Button btnAbount = (Button) findViewById(R.id.btn_about);
		    btnAbount.setOnClickListener(new View.OnClickListener(){
				public void onClick(View v){
					
					Intent i = new Intent(MyInfo.this, More.class);
					MyInfo.this.startActivity(i);
				}
				});
		    
		    Button btnMyLebi = (Button) findViewById(R.id.btn_my_lebi);
		    btnMyLebi.setText(mstrGold);
		    btnMyLebi.setOnClickListener(new View.OnClickListener(){
				public void onClick(View v){
					
					Intent i = new Intent(MyInfo.this, CommonList.class);
					i.putExtra("listtype", "mylebi");
					i.putExtra("seperate", Misc.getUserName());
					MyInfo.this.startActivity(i);
				}
				});
		    
		    Button btnMyTuijian = (Button) findViewById(R.id.btn_my_tuijian);
		    btnMyTuijian.setText(mstrMyAllTuijian);
		    btnMyTuijian.setOnClickListener(new View.OnClickListener(){
				public void onClick(View v){
					
					Intent i = new Intent(MyInfo.this, CommonList.class);
					i.putExtra("listtype", "mytuijian");
					i.putExtra("seperate", Misc.getUserName());
					MyInfo.this.startActivity(i);
				}
				});    
		    
		    Button btnMyRMB = (Button) findViewById(R.id.btn_my_RMB);
		    btnMyRMB.setText(mstrRMB);
		    btnMyRMB.setOnClickListener(new View.OnClickListener(){
				public void onClick(View v){
					
					Intent i = new Intent(MyInfo.this, CommonList.class);
					i.putExtra("listtype", "myrmb");
					MyInfo.this.startActivity(i);
				}
				});
		    
		    ButtonNewpost = (Button) findViewById(R.id.btn_my_newpost);
		    ButtonNewpost.setOnClickListener(new View.OnClickListener(){
				public void onClick(View v){
					Intent i = new Intent(MyInfo.this, CommonList.class);
					i.putExtra("listtype", "newpost");
					MyInfo.this.startActivity(i);
				}
				});
		    
		    ButtonComment = (Button) findViewById(R.id.btn_my_comments);
		    ButtonComment.setOnClickListener(new View.OnClickListener(){
				public void onClick(View v){
					MyInfo.this.startActivity(new Intent(MyInfo.this, UserPrivateComments.class));
				}
				});
		    
		    Button ButtonAdmin = (Button) findViewById(R.id.btn_admin);
		    ButtonAdmin.setOnClickListener(new View.OnClickListener(){
				public void onClick(View v){
					Intent i = new Intent(MyInfo.this, Admin.class);
					MyInfo.this.startActivity(i);
				}
			});
		    
		    Button ButtonAdman = (Button) findViewById(R.id.btn_admanage);
		    ButtonAdman.setOnClickListener(new View.OnClickListener(){
				public void onClick(View v){
					Intent i = new Intent(MyInfo.this, AdXtestManage.class);
					MyInfo.this.startActivity(i);
				}
			});
		    
		    // The ad-management button is made visible here but not hidden by this code.
		    if(Misc.mbIsAdMan || Misc.IsAdminUser())
		    {
		    	ButtonAdman.setVisibility(View.VISIBLE);
		    }
		    
		    // The admin entry shows for any of the five staff roles Misc reports, and is hidden
		    // otherwise.
		    if(Misc.IsAdminUser() || Misc.IsPartnerUser() || Misc.IsFinanceUser() || Misc.IsSaleUser() || Misc.IsCustomerServicer())
		    	ButtonAdmin.setVisibility(View.VISIBLE);
		    else
		    	ButtonAdmin.setVisibility(View.GONE);


		} catch (Exception e) {
			Log.e(R.string.app_name + "myinfo", e.toString());
			Misc.SaveExceptionInfo(e);
		}
		// Reached even after a failure, so a failed build is not retried until something resets
		// iIsinit.
		iIsinit = 1;
	}

	/**
	 * Asks the server whether this account owns a wifi spot and reveals the My Wifi button if so.
	 * The background thread sleeps in one-second steps until it passes the user-name check, then
	 * posts with no parameters. Only a reply equal to "iswifiowner", ignoring case, counts; a null
	 * reply leaves the flag unchanged.
	 */
	private void CheckWifiOwner() {
		new AsyncTask<Void, Void, Void>() {
			private int iRet = 0;

			@Override
			protected void onPreExecute() {
				super.onPreExecute();
			}

			@Override
			protected Void doInBackground(Void... params) {
				while ("" == Misc.getUserName()) {
					Misc.MySleep(1000);
				}
				
				List<NameValuePair> Postparams = new ArrayList<NameValuePair>();
				String strURL = "wifi/checkwifiowner.asp";
				String strXml = MiscNet.getContentbyPost(Postparams, strURL);
				if (strXml != null)
				{
					if(strXml.equalsIgnoreCase("iswifiowner"))
					{
						bIsWifiOwner = true;
					}
				}
				return null;
			}

			@Override
			protected void onPostExecute(Void result) {
				if (bIsWifiOwner) {
					// Runs on the UI thread, so touching the button here is allowed; this task
					// does not hide it again.
					MyInfo.this.mButtonMyWifi.setVisibility(View.VISIBLE);
				}
				super.onPostExecute(result);
			}
		}.execute();
	}

	/**
	 * Runs the registration post in the background behind a spinner. iIsRefresh 1 updates the
	 * stored account and 0 inserts a new one. Either way success sets the Misc toast text, and
	 * onPostExecute rebuilds the page before showing that toast and starting CheckWifiOwner.
	 */
	private void Do_Login(final int iIsRefresh){
		new AsyncTask<Void, Void, Void>() {
			private int iIsOK = 0;
			private String strRet = "";

			@Override
			protected void onPreExecute() {
				m_pDialog = new ProgressDialog(MyInfo.this);
				m_pDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
				if(1 == iIsRefresh)
					m_pDialog.setMessage("正在刷新，请稍候……");
				else
					m_pDialog.setMessage("正在登录，请稍候……");
				m_pDialog.setIndeterminate(false);
				m_pDialog.show();
				super.onPreExecute();
			}

			@Override
			protected Void doInBackground(Void... params) {
				List<NameValuePair> Postparams = new ArrayList<NameValuePair>();
				String strURL = "directregist.asp";
				Postparams.add(new BasicNameValuePair("verName", Misc.getVerName()));
				// A new install has no account yet, so its registration is sent without one.
				String strXml = (0 == iIsRefresh) ? MiscNet.SendWithoutUsername(Postparams, strURL) : MiscNet.getContentbyPost(Postparams, strURL);
				if (strXml != null){
    				// ParseUserInfoXML returns 0 for success, after filling the static fields and
    				// the Misc user name and password that are copied into the row below.
    				int iRet = ParseUserInfoXML(strXml); 					
					if(iRet == 0){
						ContentValues initialValues = new ContentValues();
						initialValues.put("UserName", Misc.getUserName());
						initialValues.put("Password", Misc.getPassword());
						initialValues.put("Role", mstrRole);
						initialValues.put("Grade", mstrGrade);
						// The parsed AdaysData held in mstrAdays is what lands in the Adays
						// column.
						initialValues.put("Adays", mstrAdays);
						initialValues.put("Credit", mstrCredit);
						initialValues.put("Gold", mstrGold);
						initialValues.put("RMB", mstrRMB);
						initialValues.put("MyComments", mstrMyComments);
						initialValues.put("MySMS", mstrMySMS);
						initialValues.put("MyNewpost", mstrMyNewpost);
						initialValues.put("SendedSMS", mstrMySendedSMS);
						initialValues.put("MyPrivatepost", mstrMyPrivatepost);
						initialValues.put("Sex", mstrSex);
						initialValues.put("NickName", mstrNickname);
						initialValues.put("Briefintro", mstrBriefintro);
						initialValues.put("Province", mstrProvince);
						initialValues.put("City", mstrCity);
						initialValues.put("Phone", mstrPhone);
						initialValues.put("UserID", mstrUserID);
						
						if(1 == iIsRefresh){
							if(DbAdapter.UpdateAccount(initialValues)) 
								strRet = "更新数据成功";
						    else
						    	strRet = "更新数据失败";
							Misc.setToast("个人信息刷新成功");
						}
					    else{
					    	// A first login inserts the row that later Do_init calls read.
					    	strRet = String.valueOf(DbAdapter.InsertAccount(initialValues));
					    	Misc.setToast("登录成功");
					    }
						iIsOK = 1;
					}
					else
						Misc.setToast("登录失败");			
				}
				return null;
			}

			@Override
			protected void onPostExecute(Void result) {
				// If the post returned null, this task set no toast text, so whatever
				// Misc.getToast() already held is shown.
				m_pDialog.cancel();
				// Do_init runs before the toast so the rebuilt page is in place; iIsinit is
				// normally already 1 here, so the check inside Do_init starts no second wifi
				// request.
				if(1 == iIsOK)
					Do_init();
				Toast.makeText(getApplicationContext(), Misc.getToast(), Toast.LENGTH_SHORT).show();
				if(1 == iIsOK)
					CheckWifiOwner();
				super.onPostExecute(result);
			}			
		}.execute();
	}
	
    /**
     * Stores the current static values as a new account row, but only when a user name is set and
     * the last StatusInfo was not "exist" (case ignored); unlike Do_Login it does no network work.
     */
    public static void InsertNewAccount()
    {
		if(!Misc.getUserName().equalsIgnoreCase("")){
			ContentValues initialValues = new ContentValues();
			initialValues.put("UserName", Misc.getUserName());
			initialValues.put("Password", Misc.getPassword());
			initialValues.put("Role", mstrRole);
			initialValues.put("Grade", mstrGrade);
			initialValues.put("Adays", mstrAdays);
			initialValues.put("Credit", mstrCredit);
			initialValues.put("Gold", mstrGold);
			initialValues.put("RMB", mstrRMB);
			initialValues.put("MyComments", mstrMyComments);
			initialValues.put("MySMS", mstrMySMS);
			initialValues.put("MyNewpost", mstrMyNewpost);
			initialValues.put("SendedSMS", mstrMySendedSMS);
			initialValues.put("MyPrivatepost", mstrMyPrivatepost);
			initialValues.put("Sex", mstrSex);
			initialValues.put("NickName", mstrNickname);
			initialValues.put("Briefintro", mstrBriefintro);
			initialValues.put("Province", mstrProvince);
			initialValues.put("City", mstrCity);
			initialValues.put("Phone", mstrPhone);
			initialValues.put("UserID", mstrUserID);
    		if(!mstrLoginInfo.equalsIgnoreCase("exist"))
	    		DbAdapter.InsertAccount(initialValues);
		}    	
    }

    /**
     * Opens the private message screen; a failure to launch is logged and then ignored.
     */
    private void DealPrivateMsg(){
    	try {
    		Intent i = new Intent(this, PrivateMsg.class);
    		startActivity(i);

    	} catch (Exception e) {
    		Log.e(R.string.app_name + "myinfo", e.toString());
    	}
    }
    
    /**
     * Opens the post box screen with strType passed as the "posttype" extra; launch failures are
     * only logged.
     */
    private void DealPostbox(String strType){
    	try {
    		Intent i = new Intent(this, PostBox.class);
    		i.putExtra("posttype", strType);    		
    		startActivity(i);

    	} catch (Exception e) {
    		Log.e(R.string.app_name + "myinfo", e.toString());
    	}
    }
    
    @Override 
    protected void onActivityResult(int requestCode, int resultCode, Intent data) { 
    	
    	// A successful edit clears iIsinit, so onStart or onResume rebuilds the page from the
    	// stored row. Any other result, cancel included, reloads only the six editable profile
    	// fields into the statics and leaves the views as they are.
    	if(REQUESTCODE_EDITINFO == requestCode && RESULT_REGIEST_OK == resultCode){
    		iIsinit = 0;
    	}
    	else{
			Cursor cAccountCursor = DbAdapter.FetchAccount();
			mstrSex = cAccountCursor.getString(cAccountCursor.getColumnIndexOrThrow("Sex"));
			mstrNickname = cAccountCursor.getString(cAccountCursor.getColumnIndexOrThrow("NickName"));
			mstrBriefintro = cAccountCursor.getString(cAccountCursor.getColumnIndexOrThrow("Briefintro"));
			mstrProvince = cAccountCursor.getString(cAccountCursor.getColumnIndexOrThrow("Province"));
			mstrCity = cAccountCursor.getString(cAccountCursor.getColumnIndexOrThrow("City"));
			mstrPhone = cAccountCursor.getString(cAccountCursor.getColumnIndexOrThrow("Phone"));
    	}
    }
    
	@Override 	
	public boolean onCreateOptionsMenu(Menu menu) { 		
		super.onCreateOptionsMenu(menu); 		
		// Adds no items of its own; returning true still lets the menu be shown.
		return true; 	
	} 	
	
	@Override 	
	public boolean onMenuItemSelected(int featureId, MenuItem item) { 	
		switch (item.getItemId()) { 	
			// Choosing EXIT_ID exits through Misc.AppExit; other items fall through to the default
			// handling.
			case EXIT_ID: 		
				Misc.AppExit(this);
				return true; 		
		} 			
		return super.onMenuItemSelected(featureId, item); 	
	} 
	
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Back is consumed and replaced by an exit confirmation. BUTTON2 is the negative button
		// and only closes the dialog; any other button exits the app.
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			DialogInterface.OnClickListener lsn = new DialogInterface.OnClickListener() {
				public void onClick(DialogInterface dialog, int which) {
					switch (which) {
					case DialogInterface.BUTTON2:
						break;
					default:
						Misc.AppExit(MyInfo.this);
						break;
					}
				}
			};
			new AlertDialog.Builder(this).setTitle(getString(R.string.sure_exit)+getString(R.string.app_name))
					.setIcon(R.drawable.ic_help).setPositiveButton("\t确定\t", lsn)
					.setNegativeButton("\t取消 \t", lsn).create().show();
			return true;
		}
		return super.onKeyDown(keyCode, event);
	}

	/**
	 * Static refresh that works without this screen: it posts to login.asp, parses the reply,
	 * refreshes favourites and updates the stored row, without writing the profile text fields.
	 * Returns -1 when there is no reply or IsOK was not "Yes", 1 when the inbox count grew, and 0
	 * otherwise.
	 */
	public static int RefreshMyInfo() {
		int iReturn = -1;
		List<NameValuePair> Postparams = new ArrayList<NameValuePair>();
		String strURL = "login.asp";
		String strXml = MiscNet.getContentbyPost(Postparams, strURL);
		if (strXml != null) {
			int iRet = ParseUserInfoXML(strXml); 					
			if (iRet == 0) {
				Cursor cAccountCursor = DbAdapter.FetchAccount();
				String strOldSMS="";
				// The stored count is read before UpdateAccount overwrites it, so growth can be
				// measured; a null or empty count is treated as "0".
				if(cAccountCursor.getCount() != 0){
					cAccountCursor.moveToPosition(0);
					strOldSMS = cAccountCursor.getString(cAccountCursor.getColumnIndexOrThrow("MySMS"));
					if(strOldSMS == null || strOldSMS.equalsIgnoreCase(""))
						strOldSMS = "0";
					
					if(mstrOldMysms.equalsIgnoreCase("0"))
						mstrOldMysms = strOldSMS;
				}
				
				profile.Do_GetFavorite(); //在这里刷新用户信息的同时，同时刷新用户的收藏信息

				ContentValues initialValues = new ContentValues();
				initialValues.put("UserName", Misc.getUserName());
				initialValues.put("Password", Misc.getPassword());
				initialValues.put("Role", mstrRole);
				initialValues.put("Grade", mstrGrade);
				initialValues.put("Adays", mstrAdays);
				initialValues.put("Credit", mstrCredit);
				initialValues.put("Gold", mstrGold);
				initialValues.put("RMB", mstrRMB);
				initialValues.put("MyComments", mstrMyComments);
				initialValues.put("MySMS",  mstrMySMS);
				initialValues.put("MyNewpost", mstrMyNewpost);
				initialValues.put("SendedSMS", mstrMySendedSMS);
				initialValues.put("MyPrivatepost", mstrMyPrivatepost);
				initialValues.put("UserID", mstrUserID);
				
				DbAdapter.UpdateAccount(initialValues);

				int iAddnum = 0;
				try {
					// A stored "5" and a new "8" give 3, which clears iIsinit so the next visible
					// callback redraws the badge. With no stored row strOldSMS stays empty,
					// Integer.valueOf throws, and the result is 0.
					iAddnum = Integer.valueOf(mstrMySMS) - Integer.valueOf(strOldSMS);
				} catch (NumberFormatException e) {
					Log.e(R.string.app_name + "myinfo", e.toString());
				}
				if(iAddnum > 0){ //有新消息
					iIsinit = 0; //重新做init
					iReturn = 1; //有新消息
				}
				else
					iReturn = 0; //没有新消息
			}
		}
		
		return iReturn;
	}
	
	//解析用户登录信息
	public static int ParseUserInfoXML(String strXMLFile){
		// Stays 0 unless an IsOK element is present with text other than exactly "Yes", so a reply
		// without IsOK counts as success.
		int iRet = 0;

		XmlPullParserFactory factory = null;
		try {
			factory = XmlPullParserFactory.newInstance();
		} catch (XmlPullParserException e2) {
			Log.e("" + R.string.app_name, e2.toString()); 
			e2.printStackTrace();
		}
		factory.setNamespaceAware(true);
		XmlPullParser xpp = null;
		try {
			xpp = factory.newPullParser();
		} catch (XmlPullParserException e1) {
			Log.e("" + R.string.app_name, e1.toString()); 
			e1.printStackTrace();
		}

		try {
			xpp.setInput( new StringReader ( strXMLFile ) );
		} catch (XmlPullParserException e) {
			Log.e("" + R.string.app_name, e.toString()); 
			e.printStackTrace();
		}
		int iKeyType = 0;
		int eventType = 0;
		try {
			eventType = xpp.getEventType();
		} catch (XmlPullParserException e1) {
			e1.printStackTrace();
		}
		// Each listed start tag picks a slot in iKeyType, and the next text event stores its text
		// into the matching field. Tag names match ignoring case.
		while (eventType != XmlPullParser.END_DOCUMENT) {
			if(eventType == XmlPullParser.START_TAG) {
				String Tag = xpp.getName();
				if(Tag != null){
					// A tag outside this list leaves iKeyType as it was.
					if(Tag.equalsIgnoreCase("IsOK"))
						iKeyType = 1;
					else if(Tag.equalsIgnoreCase("StatusInfo"))
						iKeyType = 2;
					else if(Tag.equalsIgnoreCase("GradeData"))
						iKeyType = 3;
					else if(Tag.equalsIgnoreCase("AdaysData"))
						iKeyType = 4;
					else if(Tag.equalsIgnoreCase("GoldData"))
						iKeyType = 5;
					else if(Tag.equalsIgnoreCase("CreditData"))
						iKeyType = 6;
					else if(Tag.equalsIgnoreCase("RoleData"))
						iKeyType = 7;
					else if(Tag.equalsIgnoreCase("Password"))
						iKeyType = 8;
					else if(Tag.equalsIgnoreCase("MyComments"))
						iKeyType = 9;
					else if(Tag.equalsIgnoreCase("MySMS"))
						iKeyType = 10;
					else if(Tag.equalsIgnoreCase("MyNewpost"))
						iKeyType = 11;
					else if(Tag.equalsIgnoreCase("MyPrivatepost"))
						iKeyType = 12;
					else if(Tag.equalsIgnoreCase("Sex"))
						iKeyType = 13;
					else if(Tag.equalsIgnoreCase("Nickname"))
						iKeyType = 14;
					else if(Tag.equalsIgnoreCase("Briefintro"))
						iKeyType = 15;
					else if(Tag.equalsIgnoreCase("Province"))
						iKeyType = 16;
					else if(Tag.equalsIgnoreCase("City"))
						iKeyType = 17;
					else if(Tag.equalsIgnoreCase("UserId"))
						iKeyType = 18;	
					else if(Tag.equalsIgnoreCase("Username"))
						iKeyType = 19;							
					else if(Tag.equalsIgnoreCase("Phone"))
						iKeyType = 20;	
					else if(Tag.equalsIgnoreCase("RMB"))
						iKeyType = 21;	
					else if(Tag.equalsIgnoreCase("SendedSMS"))
						iKeyType = 22;	
					else if(Tag.equalsIgnoreCase("AllTuijian"))
						iKeyType = 23;							
				}
			} else if(eventType == XmlPullParser.TEXT) {
				String value = xpp.getText();
				if(value != null){
					switch(iKeyType){
					case 1:
						// The match is exact and case-sensitive, so "yes" gives 1.
						if(value.equals("Yes"))
							iRet = 0;
						else
							iRet = 1;
						break;
					case 2:
						mstrLoginInfo = value;
						break;
					case 3:
						mstrGrade = value;
						break;
					case 4:
						mstrAdays = value;
						break;
					case 5:
						mstrGold = value;
						break;
					case 6:
						mstrCredit = value;
						break;
					case 7:
						mstrRole = value;
						break;
					case 8:
						// Password and Username go to Misc, and the callers that save the account
						// read them back from there.
						Misc.setPassword(value);
						break;
					case 9:
						mstrMyComments = value;
						break;
					case 10: //!<MySMS
						mstrMySMS = value;
						break;	
					case 11: //!<MyNewPost
						mstrMyNewpost = value;
						break;
					case 12: //!<MyPrivatePost
						mstrMyPrivatepost = value;
						break;
					case 13: //!<Sex
						mstrSex = value;
						break;
					case 14: //!<Nickname
						mstrNickname = value;
						break;
					case 15: //!<Briefintro
						mstrBriefintro = value;
						break;						
					case 16: //!<Province
						mstrProvince = value;
						break;
					case 17: //!<City
						mstrCity = value;
						break;
					case 18: //!<UserId
						mstrUserID = value;
						break;
					case 19: //!<Username
						Misc.setUserName(value);
						break;							
					case 20: //!<Phone
						mstrPhone = value;
						break;
					case 21: //!<RMB
						mstrRMB = value;
						break;
					case 22: //!<MySendedSMS
						mstrMySendedSMS = value;
						break;
					case 23: //!<mstrAllTuijian
						mstrMyAllTuijian = value;
						break;							
					}
				}

				// Cleared after every text event, matched or not, so only the text right after a
				// listed start tag is stored and later whitespace is ignored.
				iKeyType = -1;
			}
			try {
				// A parse or read error ends the walk; fields already set keep their values and
				// iRet is returned as it stands.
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
	
	@Override
	protected void onRestart() {		
		// Do_init runs before super here, as in onStart and onResume, so the views are filled
		// before the activity is shown again.
		if(iIsinit==0)
			Do_init();
		super.onRestart();
	}
	
	@Override
	protected void onStart() {
		if(iIsinit==0)
			Do_init();
		super.onStart();
	}
	
	@Override
	protected void onResume() {
		// Picks up resets made while the screen was away, such as RefreshMyInfo finding new
		// messages or the inbox being opened.
		if(iIsinit==0)
			Do_init();			
		super.onResume();
	}
	
	@Override
	protected void onPause() {
		super.onPause();
	}
	
	@Override
	protected void onStop() {
		super.onStop();
	}
	
	@Override
	protected void onDestroy() {
		super.onDestroy();
	}	
}
