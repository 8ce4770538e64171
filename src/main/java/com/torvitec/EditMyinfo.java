/*
 * Shows the signed-in user's personal profile as a list and how much of it is filled in.
 * GetPersonalInfo posts the user name to the server on a background task. ParseUserInfoXML then
 * clears the local profile table and turns the XML reply's recognized tags into rows of column
 * values through DbAdapter. It also stores the server's fill count in miFillCount. After parsing,
 * a password row is added and ShowInfo reads the table back into the list and turns miFillCount
 * into a percentage. onRestart repeats this load, so the list is refreshed on return from the edit
 * screen.
 */
package com.torvitec;

import android.app.ListActivity;
import android.app.ProgressDialog;
import android.content.ContentValues;
import android.content.Intent;
import android.database.Cursor;
import android.os.AsyncTask;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.CompoundButton;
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

public class EditMyinfo extends ListActivity implements CompoundButton.OnCheckedChangeListener {

	private DbAdapter mDbHelper;
	private Cursor mListCursor;
	private TextView mtvFillRate = null;//完成率
	/**
	 * Denominator for the fill rate; miFillCount is compared against these 12 fields.
	 */
	private final int miTotalFieldCount = 12;	
	/**
	 * Set only from the FillCount tag during parsing, so it must be parsed before ShowInfo runs.
	 */
	private int miFillCount = 0;
	/**
	 * Created by each load task and dismissed in onDestroy if still showing when the activity goes
	 * away.
	 */
	ProgressDialog m_pDialog;
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.editmyinfo);
		setListAdapter(getListAdapter());
		if (mDbHelper == null) {
			mDbHelper = new DbAdapter(this);
			mDbHelper.open();
		}
		
		mtvFillRate = (TextView)findViewById(R.id.tv_FillRate);
		
		Button ButtonBack = (Button)findViewById(R.id.btn_back);
		ButtonBack.setOnClickListener(new Button.OnClickListener(){
			public void onClick(View v) {
				GoBack();
			}
		});		
		
		// The edit button opens EditPersonalInfo; when it closes and this activity restarts,
		// onRestart reloads the profile.
		Button ButtonSave = (Button)findViewById(R.id.btn_editmyinfo);
		ButtonSave.setOnClickListener(new Button.OnClickListener(){
			public void onClick(View v) {
				Intent i = new Intent(EditMyinfo.this, EditPersonalInfo.class);
				startActivity(i);
			}
		});	
		
		// Loading is asynchronous, so the list and fill rate stay empty until the task's
		// onPostExecute calls ShowInfo.
		GetPersonalInfo();
	}
	
	/**
	 * 显示信息
	 */
	private void ShowInfo(){
        //设置完成率
		int iRate = (int)(100.0 * ((double)miFillCount / (double)miTotalFieldCount));		        	
		mtvFillRate.setText(String.valueOf(iRate));
		
		// The cursor holds whatever rows the last parse plus the password row left in the table;
		// startManagingCursor ties its lifetime to this activity.
		mListCursor = DbAdapter.FetchAllPersonalInfoCtrl();
		startManagingCursor(mListCursor);					
		// Column names map by position onto the view ids below, so Label fills text_myinfo_label
		// and Value fills text_myinfo_value in each myinfo_item row.
		String[] from = new String[] { 			
				          "Label",	
				          "Value"
				          };
		int[] to = new int[] { 
				     R.id.text_myinfo_label,
				     R.id.text_myinfo_value
				     };
		// now create the list adapter and set it to display using our row
		CommonListAdapter listAdapter = 
		    new CommonListAdapter(
		            this, 
		            R.layout.myinfo_item,
		            mListCursor, 
		            from,
		            to);
		setListAdapter(listAdapter);
	}	
	
	/**
	 * 活动结束
	 */
	private void GoBack(){
        Intent mIntent = new Intent();
        Bundle bundle=new Bundle();  		
        mIntent.putExtras(bundle); 
        // Reports RESULT_CANCELED with an empty extras bundle to whichever activity started this
        // one.
        setResult(RESULT_CANCELED,mIntent); 	
		finish();
	}
	
	/**
	 * 获取所有的人员信息开关
	 */
	private void GetPersonalInfo(){
		//加载个人资料
		if(!Misc.getUserName().equalsIgnoreCase("")){			
			new AsyncTask<Void, Void, Void>() {
				// Written on the background thread and read in onPostExecute on the UI thread
				// after doInBackground returns.
				String strXml=null;//与服务器端交换获得的数据
				@Override
				protected void onPreExecute() {
					m_pDialog = new ProgressDialog(
							EditMyinfo.this);
					m_pDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
					m_pDialog.setMessage("获取数据中，请稍候……");
					m_pDialog.setIndeterminate(false);
					m_pDialog.show();
					super.onPreExecute();
				}
				@Override
				protected Void doInBackground(Void... params) {
					List<NameValuePair> Postparams = new ArrayList<NameValuePair>();
					Postparams.add(new BasicNameValuePair("targetusername", Misc.getUserName())); //目标用户名，对方
 					// Only the target user name is posted; the reply is expected to be the
 					// PersonalInfoList XML parsed below.
 					strXml = MiscNet.getContentbyPost(Postparams,"getpersonalinfoedited.asp");		//从服务器上获得数据
					return null;
					
				}
				@Override
				protected void onPostExecute(Void result) {
					// A null reply skips parsing and display, so the table and list keep their
					// previous contents.
					if (strXml != null){	
						ParseUserInfoXML(strXml);					//解析文件后入数据库
						//初始化密码项
						ContentValues initialValues = new ContentValues();
						initialValues.put("IsPrivate", "1");
						initialValues.put("IsSkipped", "0");
						initialValues.put("Interface", "pwd");
						initialValues.put("Label", "帐户密码(下次修改需提交首次填写的密码)：");
						initialValues.put("Type", "1");
						initialValues.put("Value", "");					
						DbAdapter.InsertANewPersonalInfoCtrl(initialValues);						
						ShowInfo();										//显示	
						Misc.setToast("个人信息获取成功");
					}

					// Shows whatever text Misc currently holds; only the success branch sets that
					// text here.
					Toast.makeText(getApplicationContext(), Misc.getToast(),
							Toast.LENGTH_SHORT).show();
					m_pDialog.cancel();
					super.onPostExecute(result);
				}
			}.execute();
		} 
	}
	
	/**
	 * 单选多选框选择监听
	 */
	@Override
	public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
		if (isChecked)
		{
			switch(buttonView.getId()){
			default:
				break;
			}
		}
	}
	

	/**
	 * 对xml字符串进行解释
	 * @param strXMLFile
	 * @return 返回0
	 */
	private int ParseUserInfoXML(String strXMLFile){
		// Always 0; GetPersonalInfo ignores the return value.
		int iRet = 0;
		/*
		 <PersonalInfoList>			<!--个人资料开始标签-->
		 	<Nickname>xxx</Nickname>	
			<Sex>女</Sex>
			<Briefintro>acfs</Briefintro>
			<Province>11</Province>
			<City>22</City>			
			<zhifubao>33</zhifubao>	
			<Mobile>44</Mobile>
			<QQ>55</QQ>
			<age>66</age>
			<Education>77</Education>
			<Salary>88</Salary>
			<workstatus>99</workstatus>
			<FillCount>13</FillCount>
		 </PersonalInfoList>
		 */
		XmlPullParserFactory factory = null;
		try {
			factory = XmlPullParserFactory.newInstance();
		} catch (XmlPullParserException e) {
			Log.e(""+R.string.OBTAIN_XML_ERROR,e.toString());	 
			e.printStackTrace();
		}
		// With namespace awareness on, getName returns the tag's local name, which is what the
		// comparisons below match.
		factory.setNamespaceAware(true);
		XmlPullParser xpp = null;
		try {
			xpp = factory.newPullParser();
		} catch (XmlPullParserException e) {
			Log.e(""+R.string.OBTAIN_XML_ERROR,e.toString());//获得解析PULL错误记入LOG	 
			e.printStackTrace();
		} //获得xmlpull解析器实例
		try {
			xpp.setInput(new StringReader(strXMLFile));//把字符串装入对象文件中
		} catch (XmlPullParserException e) {
			Log.e(""+R.string.OBTAIN_XML_ERROR,e.toString());	//获得文件发生错误 
			e.printStackTrace();
		}
		int eventType = 0;
		try {
			eventType = xpp.getEventType();
		} catch (XmlPullParserException e) {
			e.printStackTrace();
		}
		// Remembers which field the most recent start tag named, so the next TEXT event knows
		// where its value belongs; 0 and -1 mean no field.
		int iKeyType = 0;
		//清表
		DbAdapter.DeletePersonalInfoCtrlTable();		
		while(eventType != XmlPullParser.END_DOCUMENT){
			switch(eventType){
			case XmlPullParser.START_DOCUMENT: 
				break; 
			case XmlPullParser.START_TAG:
				String Tag = null;
				Tag = xpp.getName();		//获取name值 
				if(Tag!=null){	
					// Tag names are matched ignoring case, so Mobile and mobile, or QQ and qq,
					// select the same field.
					if (Tag.equalsIgnoreCase("Nickname")){
						iKeyType = 1;			
					}else if (Tag.equalsIgnoreCase("Sex")){
						iKeyType = 2;			
					}else if (Tag.equalsIgnoreCase("Briefintro")){
						iKeyType = 3;			
					}else if (Tag.equalsIgnoreCase("Province")){
						iKeyType = 4;			
					}else if (Tag.equalsIgnoreCase("City")){
						iKeyType = 5;			
					}else if (Tag.equalsIgnoreCase("zhifubao")){
						iKeyType = 6;			
					}else if (Tag.equalsIgnoreCase("mobile")){
						iKeyType = 7;			
					}else if (Tag.equalsIgnoreCase("qq")){
						iKeyType = 8;			
					}else if (Tag.equalsIgnoreCase("age")){
						iKeyType = 9;			
					}else if (Tag.equalsIgnoreCase("education")){
						iKeyType = 10;			
					}else if (Tag.equalsIgnoreCase("salary")){
						iKeyType = 11;			
					}else if (Tag.equalsIgnoreCase("workstatus")){
						iKeyType = 12;			
					}else if (Tag.equalsIgnoreCase("FillCount")){
						iKeyType = 13;			
					}
				} 
				break;   
			case XmlPullParser.END_TAG:
				break;
			// An element with no content, such as an empty City tag, produces no TEXT event, so no
			// value is handled for it.
			case XmlPullParser.TEXT: 
				String value = null;
				value = xpp.getText();		//获取文本值 
				if(value!=null){
					switch(iKeyType){
					case 1:
						{
							ContentValues initialValues = new ContentValues();
							initialValues.put("IsPrivate", "0");
							initialValues.put("IsSkipped", "0");
							initialValues.put("Interface", "nickname");
							initialValues.put("Label", "昵称：");
							initialValues.put("Type", "1");
							initialValues.put("Value", value);		
							initialValues.put("IsSingleSel", "0");
							DbAdapter.InsertANewPersonalInfoCtrl(initialValues);
						}
						break;
					case 2:
						{
							ContentValues initialValues = new ContentValues();
							initialValues.put("IsPrivate", "0");
							initialValues.put("IsSkipped", "0");
							initialValues.put("Interface", "sex");
							initialValues.put("Label", "性别：");
							// Rows built with Type 0 here are the ones that also carry SelCount
							// and Selection entries; Type 1 rows carry none.
							initialValues.put("Type", "0");
							// The stored value is the 1-based index into Selection1 and
							// Selection2: 男 becomes 1 and 女 becomes 2, and any other text is kept
							// as sent.
							if (value.equalsIgnoreCase("男")){
								initialValues.put("Value", "1");	
							}else if(value.equalsIgnoreCase("女")){
								initialValues.put("Value", "2");	
							}else{
								initialValues.put("Value", value);	
							}
							initialValues.put("IsSingleSel", "1");	
							initialValues.put("SelCount", "2");
							initialValues.put("Selection1", "男");
							initialValues.put("Selection2", "女");
							DbAdapter.InsertANewPersonalInfoCtrl(initialValues);
						}
						break;
					case 3:
						{
							ContentValues initialValues = new ContentValues();
							initialValues.put("IsPrivate", "0");
							// From this field on, IsSkipped is 1, while nickname and sex use 0.
							initialValues.put("IsSkipped", "1");
							initialValues.put("Interface", "briefintro");
							initialValues.put("Label", "简介：");
							initialValues.put("Type", "1");
							initialValues.put("Value", value);					
							DbAdapter.InsertANewPersonalInfoCtrl(initialValues);
						}
						break;
					case 4:
						{
							ContentValues initialValues = new ContentValues();
							initialValues.put("IsPrivate", "0");
							initialValues.put("IsSkipped", "1");
							initialValues.put("Interface", "province");
							initialValues.put("Label", "省份：");
							initialValues.put("Type", "1");
							initialValues.put("Value", value);		
						}
						break;
					case 5:
						{
							ContentValues initialValues = new ContentValues();
							initialValues.put("IsPrivate", "0");
							initialValues.put("IsSkipped", "1");
							initialValues.put("Interface", "city");
							initialValues.put("Label", "城市：");
							initialValues.put("Type", "1");
							initialValues.put("Value", value);					
							DbAdapter.InsertANewPersonalInfoCtrl(initialValues);
						}
						break;
					case 6:
						{
							ContentValues initialValues = new ContentValues();
							// From here on, IsPrivate is 1, while nickname, sex, intro, province
							// and city use 0.
							initialValues.put("IsPrivate", "1");
							initialValues.put("IsSkipped", "1");							
							initialValues.put("Interface", "zhifubao");
							initialValues.put("Label", "支付宝：");
							initialValues.put("Type", "1");
							initialValues.put("Value", value);					
							DbAdapter.InsertANewPersonalInfoCtrl(initialValues);
						}
						break;
					case 7:
						{
							ContentValues initialValues = new ContentValues();
							initialValues.put("IsPrivate", "1");
							initialValues.put("IsSkipped", "1");
							initialValues.put("Interface", "phone");
							initialValues.put("Label", "手机：");
							initialValues.put("Type", "1");
							initialValues.put("Value", value);					
							DbAdapter.InsertANewPersonalInfoCtrl(initialValues);
						}
						break;
					case 8:
						{
							ContentValues initialValues = new ContentValues();
							initialValues.put("IsPrivate", "1");
							initialValues.put("IsSkipped", "1");
							initialValues.put("Interface", "qq");
							initialValues.put("Label", "QQ：");
							initialValues.put("Type", "1");
							initialValues.put("Value", value);					
							DbAdapter.InsertANewPersonalInfoCtrl(initialValues);
						}
						break;
					case 9:
						{
							ContentValues initialValues = new ContentValues();
							initialValues.put("IsPrivate", "1");
							initialValues.put("IsSkipped", "1");	
							initialValues.put("Interface", "age");
							initialValues.put("Label", "年龄：");
							initialValues.put("Type", "0");
							initialValues.put("Value", value);		
							initialValues.put("IsSingleSel", "1");
							// SelCount matches the number of SelectionN entries that follow, five
							// age ranges here.
							initialValues.put("SelCount", "5");
							initialValues.put("Selection1", "20岁以下");
							initialValues.put("Selection2", "20～25岁");
							initialValues.put("Selection3", "26～30岁");
							initialValues.put("Selection4", "31～40岁");
							initialValues.put("Selection5", "40以上");
						}
						break;
					case 10:
						{
							ContentValues initialValues = new ContentValues();
							initialValues.put("IsPrivate", "1");
							initialValues.put("IsSkipped", "1");	
							initialValues.put("Interface", "education");
							initialValues.put("Label", "学历：");
							initialValues.put("Type", "0");
							initialValues.put("Value", value);
							initialValues.put("IsSingleSel", "1");
							initialValues.put("SelCount", "5");
							initialValues.put("Selection1", "初中");
							initialValues.put("Selection2", "高中/中专");
							initialValues.put("Selection3", "大专/本科");
							initialValues.put("Selection4", "硕士");
							initialValues.put("Selection5", "博士");
						}
						break;
					case 11:
						{
							ContentValues initialValues = new ContentValues();
							initialValues.put("IsPrivate", "1");
							initialValues.put("IsSkipped", "1");	
							initialValues.put("Interface", "salary");
							initialValues.put("Label", "月收入：");
							initialValues.put("Type", "0");
							initialValues.put("Value", value);
							initialValues.put("IsSingleSel", "1");
							// Six income brackets follow, so SelCount is 6 rather than the 5 used
							// for age and education.
							initialValues.put("SelCount", "6");
							initialValues.put("Selection1", "1千以下");
							initialValues.put("Selection2", "1～3千");
							initialValues.put("Selection3", "3～5千");
							initialValues.put("Selection4", "5～7千");
							initialValues.put("Selection5", "7千～1万");
							initialValues.put("Selection6", "1万以上");		
						}
						break;	
					case 12:
						{
							ContentValues initialValues = new ContentValues();
							initialValues.put("IsPrivate", "1");
							initialValues.put("IsSkipped", "1");
							initialValues.put("Interface", "workstatus");
							initialValues.put("Label", "工作状态：");
							initialValues.put("Type", "0");
							initialValues.put("Value", value);		
							initialValues.put("IsSingleSel", "1");	
							initialValues.put("SelCount", "4");
							initialValues.put("Selection1", "学生");
							initialValues.put("Selection2", "全职");
							initialValues.put("Selection3", "兼职");
							initialValues.put("Selection4", "失业");				
						}
						break;	
					case 13:	//完成率
						{
							// Feeds the fill rate; for example FillCount 9 later shows as 9/12 =
							// 75.
							miFillCount = Integer.valueOf(value);
						}
						break;	
					default:
						break;
					}
				}
				// Resetting after every text event stops the whitespace between tags from being
				// written into the last field. For example, after the Nickname end tag, the line
				// break before the Sex tag arrives as TEXT with iKeyType -1 and falls into the
				// default branch.
				iKeyType = -1;
				break;
			default:
				break;
			}
			// A parser or read error ends the loop by forcing END_DOCUMENT. Rows inserted before
			// the error stay in the table, and the caller still adds the password row and shows
			// the list.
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

	
	@Override
	protected void onRestart() {
		// Runs on each return to this activity, for example after EditPersonalInfo finishes, so
		// edits made there are fetched and shown again.
		GetPersonalInfo();
		super.onRestart();
	}

	@Override
	protected void onStart() {
		super.onStart();
	}

	@Override
	protected void onResume() {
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
		// A load task may still be running when the activity is destroyed; dismissing its dialog
		// here stops the dialog's window from outliving the activity.
		if (m_pDialog != null && m_pDialog.isShowing()) {
			m_pDialog.dismiss();
		}
		super.onDestroy();
	}
}
