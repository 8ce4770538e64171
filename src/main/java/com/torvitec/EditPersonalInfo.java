/*
 * Walks the user through the rows of a local personal-info table one field at a time. Each row is
 * shown as a text box, or, when its Type is "0", as a single-choice list built by QuestionAdapter.
 * Next and Prev check the visible field with CheckInput, store it with SaveCurFieldValue, then
 * move miPosition and redraw through ShowInfo. On the last field the save button appears. Saving
 * posts the values and a fill count to the server off the UI thread; on success it copies sex and
 * nickname into the account record and closes.
 */
package com.torvitec;

import android.app.AlertDialog;
import android.app.ListActivity;
import android.app.ProgressDialog;
import android.content.ContentValues;
import android.content.DialogInterface;
import android.database.Cursor;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.RadioButton;
import android.widget.TextView;
import android.widget.Toast;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;

public class EditPersonalInfo extends ListActivity {
	private List<Map<String, Object>> mList = null;
	/**
	 * Rows of the control table in display order. Every ShowInfo call replaces it with a fresh
	 * query, so later moveToPosition reads see values just written.
	 */
	private Cursor mListCursor;
	private DbAdapter mDbHelper;
	
	private Button mbtnSave = null;
	private TextView mtvTitle = null;
	private TextView mtvLabel = null;
	private TextView mtvIsPrivate = null;
	private EditText meditText = null;
	
	//当前显示的字段所在的行数position
	private int miPosition = 0;
	//Personal Info的字段中Type为0的（即多选项字段），当前选择的哪一个被选中的行
	private int miRow = -1;
	
	//多选项前面的“点”有单选功能，上一次选中的“点”需取消选中
	private View mvLastRadioView = null;
	/**
	 * Shared by Do_Save's onPreExecute, which creates and shows it, and onPostExecute, which
	 * cancels it.
	 */
	ProgressDialog m_pDialog;
	
	@Override  
	public void onCreate(Bundle savedInstanceState) {  
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.editpersonalinfo);  
		setListAdapter(getListAdapter());
		// One DbAdapter is opened here, and every later read and write in the activity goes
		// through it.
		if (mDbHelper == null) {
			mDbHelper = new DbAdapter(this);
			mDbHelper.open();
		}
		mtvTitle = (TextView)findViewById(R.id.Title_text);
		mtvLabel = (TextView)findViewById(R.id.text_label);
		mtvIsPrivate = (TextView)findViewById(R.id.text_isprivate);
		meditText = (EditText)findViewById(R.id.edittext);
		mListCursor=mDbHelper.FetchAllPersonalInfoCtrl();
		// If the query returns null, no button listeners are set and ShowInfo never runs.
		if (mListCursor != null) {
			startManagingCursor(mListCursor);
		    Button ButtonBack = (Button) findViewById(R.id.btn_back);
		    ButtonBack.setOnClickListener(new View.OnClickListener() {
		      public void onClick(View view) {
		    	  GoBack();
		      }
		    });
		    Button ButtonNext = (Button) findViewById(R.id.btn_next);
		    ButtonNext.setOnClickListener(new View.OnClickListener() {
		      public void onClick(View view) {
		    	  // The field must pass validation and be stored before miPosition moves;
		    	  // otherwise ShowInfo would reload the cursor and drop the typed text.
		    	  if (CheckInput()) {
		    		  SaveCurFieldValue();
		    		  miPosition++;
		    		  //如果移动过头，则就停留在最后一个字段
		    		  if (miPosition >= mListCursor.getCount()) {
		    			  miPosition = mListCursor.getCount() - 1;
		    			  mbtnSave.setVisibility(View.VISIBLE);
		    		  } else {
			    		  ShowInfo();
			    		  // The choice is cleared after the redraw so an option picked on one list
			    		  // field is not written into the next field.
			    		  miRow = -1;
		    		  }
		    	  }
		      }
		    });
		    Button ButtonPrev = (Button) findViewById(R.id.btn_prev);
		    ButtonPrev.setOnClickListener(new View.OnClickListener() {
		      public void onClick(View view) {
		    	  if (CheckInput()) {
		    		  SaveCurFieldValue();
		    		  miPosition--;
		    		  // Prev on the first field clamps to 0 without a redraw. Any real step back
		    		  // leaves the last field, so the save button is hidden.
		    		  if (miPosition < 0) {
		    			  miPosition = 0;
		    		  } else {
			    		  mbtnSave.setVisibility(View.GONE);
			    		  ShowInfo();
			    		  miRow = -1;
		    		  }
		    	  }
		      }
		    });
		    // Found after the Next and Prev listeners refer to it, which works because those
		    // listeners only run on later clicks.
		    mbtnSave = (Button) findViewById(R.id.btn_savemyinfo);
		    mbtnSave.setOnClickListener(new View.OnClickListener() {
		      public void onClick(View view) {
		    	  if (CheckInput()) {
		    		  SaveCurFieldValue();
		    		  Do_Save();
		    	  }
		      }
		    });
		    
		    // Must come after mbtnSave is found, since ShowInfo may set its visibility.
		    ShowInfo();
		}
	}
	
	/**
	 * Runs the upload as an AsyncTask: a spinner is shown first, the count and the post run in the
	 * background, and the result is handled on the UI thread. iStatus carries the result across
	 * threads and stays -1 unless the server replies "ok".
	 */
	private void Do_Save() {
		new AsyncTask<Void,Void,Void>(){
			private String strToast;
			private int iStatus = -1;

			@Override
			protected void onPreExecute() {
				m_pDialog = new ProgressDialog(EditPersonalInfo.this);
				m_pDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
				m_pDialog.setMessage("保存中，请稍候……");
				m_pDialog.setIndeterminate(false);
				m_pDialog.show();
				super.onPreExecute();
			}

			@Override
			protected Void doInBackground(Void... params) {
				//个人资料打勾的数目

				List<NameValuePair> Postparams = new ArrayList<NameValuePair>();
				String strValue;
				// Starts at 2 and adds one for each of ten further fields whose value passes its
				// check, so the result lies between 2 and 12. Example: a 20-character intro and an
				// 11-character phone, with every other field blank or 空 and every choice at "0",
				// gives 4.
				int iFillCount = 2;//至少填写了性别和昵称，这点是肯定的。

				strValue = mDbHelper.GetPersonalInfoCtrlValue("briefintro");
				if (strValue != null && !strValue.equalsIgnoreCase("") && strValue.length()>6){
					iFillCount++;
				}
				strValue = mDbHelper.GetPersonalInfoCtrlValue("province");
				if (strValue != null && !strValue.equalsIgnoreCase("") && !strValue.equalsIgnoreCase("空") && strValue.length()>1 && strValue.length()<7){
					iFillCount++;
				}
				strValue = mDbHelper.GetPersonalInfoCtrlValue("city");
				if (strValue != null && !strValue.equalsIgnoreCase("") && !strValue.equalsIgnoreCase("空") && strValue.length()>1 && strValue.length()<9){
					iFillCount++;
				}
				strValue = mDbHelper.GetPersonalInfoCtrlValue("zhifubao");
				if (strValue != null && !strValue.equalsIgnoreCase("") && !strValue.equalsIgnoreCase("空") && strValue.length()>6){
					iFillCount++;
				}
				strValue = mDbHelper.GetPersonalInfoCtrlValue("phone");
				if (strValue != null && !strValue.equalsIgnoreCase("") && !strValue.equalsIgnoreCase("空") && strValue.length()==11){
					iFillCount++;
				}
				strValue = mDbHelper.GetPersonalInfoCtrlValue("qq");
				if (strValue != null && !strValue.equalsIgnoreCase("") && !strValue.equalsIgnoreCase("空") && strValue.length()>4){
					iFillCount++;
				}
				// Choice fields hold 1-based option numbers (SaveCurFieldValue stores miRow+1), so
				// "0" means no option was chosen.
				strValue = mDbHelper.GetPersonalInfoCtrlValue("age");
				if (strValue != null && !strValue.equalsIgnoreCase("0")){
					iFillCount++;
				}
				strValue = mDbHelper.GetPersonalInfoCtrlValue("education");
				if (strValue != null && !strValue.equalsIgnoreCase("0")){
					iFillCount++;
				}
				strValue = mDbHelper.GetPersonalInfoCtrlValue("salary");
				if (strValue != null && !strValue.equalsIgnoreCase("0")){
					iFillCount++;
				}
				strValue = mDbHelper.GetPersonalInfoCtrlValue("workstatus");
				if (strValue != null && !strValue.equalsIgnoreCase("0")){
					iFillCount++;
				}
				// Province and the four choice fields affect FillCount but are not sent as their
				// own parameters.
				Postparams.add(new BasicNameValuePair("nickname", mDbHelper.GetPersonalInfoCtrlValue("nickname")));
				Postparams.add(new BasicNameValuePair("sex", mDbHelper.GetPersonalInfoCtrlValue("sex")));
				Postparams.add(new BasicNameValuePair("briefintro", mDbHelper.GetPersonalInfoCtrlValue("briefintro")));
				Postparams.add(new BasicNameValuePair("city", mDbHelper.GetPersonalInfoCtrlValue("city")));
				Postparams.add(new BasicNameValuePair("zhifubao", mDbHelper.GetPersonalInfoCtrlValue("zhifubao")));
				Postparams.add(new BasicNameValuePair("phone", mDbHelper.GetPersonalInfoCtrlValue("phone")));
				Postparams.add(new BasicNameValuePair("qq", mDbHelper.GetPersonalInfoCtrlValue("qq")));
				Postparams.add(new BasicNameValuePair("FillCount", String.valueOf(iFillCount)));
				Postparams.add(new BasicNameValuePair("AccountPwd", mDbHelper.GetPersonalInfoCtrlValue("pwd")));
				Postparams.add(new BasicNameValuePair("IMSI", Misc.getIMSI()));
				
				// The reply is compared, ignoring case, with three known words. A null or any
				// other reply leaves iStatus at -1 and does not call Misc.setToast.
				String strXml = MiscNet.getContentbyPost(Postparams,"postpersonalinfo.asp");
				if (strXml != null) {
					if (strXml.equalsIgnoreCase("ok")) {
						iStatus = 0;
						Misc.setToast("个人信息保存成功");
					} else if (strXml.equalsIgnoreCase("exist")) {
						iStatus = -1;
						Misc.setToast("昵称已存在，请换一个昵称");
					} else if (strXml.equalsIgnoreCase("pwderror")) {
						iStatus = -1;
						Misc.setToast("个人信息无法修改，原因：密码错误");
					}
				}
				return null;
			}

			@Override
			protected void onPostExecute(Void result) {
				m_pDialog.cancel();
				Toast.makeText(getApplicationContext(),Misc.getToast(),Toast.LENGTH_SHORT).show();
				// On success, the local account's Sex and NickName are updated from the stored
				// field values before the screen closes.
				if (0 == iStatus) {
					//修改用户昵称和性别
					ContentValues initialValues = new ContentValues();
					initialValues.put("Sex", mDbHelper.GetPersonalInfoCtrlValue("sex"));
					initialValues.put("NickName", mDbHelper.GetPersonalInfoCtrlValue("nickname"));
					mDbHelper.UpdateAccount(initialValues);
					EditPersonalInfo.this.finish();
				} else if (-1 == iStatus) {
					//保存失败，需返回第1个字段
					miPosition = 0;
					ShowInfo();
				}
				super.onPostExecute(result);
			}
		}.execute();
	}
	
	/**
	 * The check depends on the Interface column of the current row. On failure it shows a toast,
	 * puts the cursor at the end of the text and returns false. Rows with an unlisted Interface
	 * always pass.
	 */
	private boolean CheckInput() {
		boolean bRet = false;
		
		String strValue = meditText.getText().toString();
		mListCursor.moveToPosition(miPosition);
		String strInterface = mListCursor.getString(mListCursor.getColumnIndexOrThrow("Interface"));
		
		int iStrLen = strValue.length();
		// Nickname example: "ab c" fails on the space, "abc" fails the 4-10 length rule, and
		// "abcd" passes.
		if (strInterface.equalsIgnoreCase("Nickname")) {
			if (-1 != strValue.indexOf(" ")) {
				Toast.makeText(this,"昵称不能含有空格符号", Toast.LENGTH_SHORT).show();
				meditText.setSelection(iStrLen);
			} else if (-1 != strValue.indexOf("\\")) {
				Toast.makeText(this,"昵称不能含有\\符号", Toast.LENGTH_SHORT).show();
				meditText.setSelection(iStrLen);
			} else if (-1 != strValue.indexOf("'")) {
				Toast.makeText(this,"昵称不能含有'符号", Toast.LENGTH_SHORT).show();
				meditText.setSelection(iStrLen);
			} else if (-1 != strValue.indexOf("&")) {
				Toast.makeText(this,"昵称不能含有&符号", Toast.LENGTH_SHORT).show();
				meditText.setSelection(iStrLen);
			} else if (iStrLen<4 || iStrLen>10) {
				Toast.makeText(this,"昵称的长度必须为：4-10位字符", Toast.LENGTH_SHORT).show();
				meditText.setSelection(iStrLen);
			} else {
				bRet = true;
			}
		} else if (strInterface.equalsIgnoreCase("phone")) {
			// The placeholder 空 is accepted; any other text must be exactly 11 characters, so an
			// empty box fails.
			if (!strValue.equalsIgnoreCase("空") && (iStrLen != 11)){
				Toast.makeText(this,"手机号码长度必须等于11位", Toast.LENGTH_SHORT).show();
				meditText.setSelection(iStrLen);
			} else {
				bRet = true;
			}
		} else if (strInterface.equalsIgnoreCase("qq")) {
			// An empty box or 空 is accepted; otherwise the length must be 5 to 12.
			if (!strValue.equalsIgnoreCase("") && !strValue.equalsIgnoreCase("空") && (5>iStrLen || iStrLen>12)){
				Toast.makeText(this,"QQ号码长度不对", Toast.LENGTH_SHORT).show();
				meditText.setSelection(iStrLen);
			} else {
				bRet = true;
			}
		} else if (strInterface.equalsIgnoreCase("Briefintro")) {
			if (iStrLen > 150) {
				Toast.makeText(this,"简介的长度必须小于150个字符", Toast.LENGTH_SHORT).show();
				meditText.setSelection(iStrLen);
			} else {
				bRet = true;
				//替换掉特殊字符
				strValue = strValue.replace("\\", "").replace("'", "").replace("&", "");
			}
		} else if (strInterface.equalsIgnoreCase("Province") || strInterface.equalsIgnoreCase("City")) {
			if (iStrLen > 10) {
				Toast.makeText(this,"省/市字数必须小于10", Toast.LENGTH_SHORT).show();
				meditText.setSelection(iStrLen);
			} else {
				bRet = true;
				//替换掉特殊字符
				strValue = strValue.replace("\\", "").replace("'", "").replace("&", "");
			}
		} else if (strInterface.equalsIgnoreCase("Sex")) {
			// Sex is judged by the stored Value column rather than the text box, and it passes
			// whenever that value is not null.
			mListCursor.moveToPosition(miPosition);
			strValue = mListCursor.getString(mListCursor.getColumnIndexOrThrow("Value"));
			if (null==strValue) {
				Toast.makeText(this,"无法获取个人信息，请联系客服", Toast.LENGTH_SHORT).show();
			} else {
				bRet = true;
			}
		} else if (strInterface.equalsIgnoreCase("pwd")) {
			// The password must be exactly 6 characters; for example, "12345" fails and "123456"
			// passes.
			if (iStrLen != 6) {
				Toast.makeText(this,"密码必须为6个字符", Toast.LENGTH_SHORT).show();
				meditText.setSelection(iStrLen);
			} else {
				bRet = true;
			}
		} else {
			//所有其他的字段全部设置为可用
			bRet = true;
		}
		return bRet;
	}
	
	/**
	 * Writes the current field into the table row found by its _id. For choice rows, a value is
	 * stored only when an option was clicked, so Next without a click keeps the old value. Text
	 * rows always store the box text, even when it is empty.
	 */
	private void  SaveCurFieldValue() {
		ContentValues initialValues = new ContentValues();
		//计算需要更新个人信息控制表的哪一行
		mListCursor.moveToPosition(miPosition);
		String strId = mListCursor.getString(mListCursor.getColumnIndexOrThrow("_id"));
		if (mListCursor.getString(mListCursor.getColumnIndexOrThrow("Type")).equalsIgnoreCase("0")) {
			if (miRow != -1) {
				// Example: clicking the third option gives miRow 2, which is stored as "3".
				initialValues.put("Value", String.valueOf(miRow+1));
				mDbHelper.UpdatePersonalInfoCtrl(Long.valueOf(strId), initialValues);
			}
		} else {
			String strValue = meditText.getText().toString();
			initialValues.put("Value", strValue);
			mDbHelper.UpdatePersonalInfoCtrl(Long.valueOf(strId), initialValues);
		}
	}
	
	/**
	 * Re-queries the table so that values written by SaveCurFieldValue show up. The title shows
	 * the 1-based position, for example "3/8" for position 2 of 8 rows.
	 */
	private void ShowInfo() {
		mListCursor=mDbHelper.FetchAllPersonalInfoCtrl();
		mtvTitle.setText(String.valueOf(miPosition+1) + "/" + String.valueOf(mListCursor.getCount()));
		// This only ever shows the button; hiding it is left to the Prev handler.
		if (miPosition == mListCursor.getCount()-1) {
			mbtnSave.setVisibility(View.VISIBLE);
		}
		mListCursor.moveToPosition(miPosition);
		String strValue = mListCursor.getString(mListCursor.getColumnIndexOrThrow("Label"));
		mtvLabel.setText(strValue);
		strValue = mListCursor.getString(mListCursor.getColumnIndexOrThrow("IsPrivate"));
		//1代表此问题不公开
		if (strValue.equalsIgnoreCase("1")) {
			mtvIsPrivate.setText("(不公开)");
		} else {
			mtvIsPrivate.setText("");
		}
		// A choice row hides the text box and shows the list. QuestionAdapter gets the cursor and
		// position so it can build the options from this row.
		if (mListCursor.getString(mListCursor.getColumnIndexOrThrow("Type")).equalsIgnoreCase("0")) {
			QuestionAdapter adapter;
			
			meditText.setVisibility(View.GONE);
			this.getListView().setVisibility(View.VISIBLE);
			adapter = new QuestionAdapter(this, mListCursor, miPosition, "personalinfo");
			this.setListAdapter(adapter);
		} else {
			this.getListView().setVisibility(View.GONE);
			strValue = mListCursor.getString(mListCursor.getColumnIndexOrThrow("Value"));
			meditText.setText(strValue);
			//如果此文本框的值时“空”，光标自动定位在开头“空”字上，这样用户一输入就可以取代了“空”字
			if (strValue.equals("空") || strValue.equals("未填写")) {
				meditText.setSelection(0, strValue.length());
			}
			meditText.setVisibility(View.VISIBLE);
		}
	}
	
    /**
     * Records the clicked option and stores it at once, so the choice is saved even without
     * pressing Next. It then unchecks every visible radio button and the previously clicked row's
     * button, and checks only the clicked one.
     */
    @Override
    protected void onListItemClick(ListView l, View v, int position, long id) {
        super.onListItemClick(l, v, position, id);
        miRow = position;
        SaveCurFieldValue();
        
        // 重置，确保只有一个选项
        ListView listView = this.getListView();
        for (int i=0; i <listView.getChildCount(); i++){
        	// 当前View
            View v1 = listView.getChildAt(i);
            RadioButton rdBtn = (RadioButton) v1.findViewById(R.id.radioBtn);
            rdBtn.setChecked(false); 
        }
        //取消上一次选中的Item的“点”
        if (mvLastRadioView != null) {
        	QuestionAdapter.ViewHolder vLastHollder = (QuestionAdapter.ViewHolder)mvLastRadioView.getTag();
        	vLastHollder.rBtn.setChecked(false);
        }
        
        //保存本次选中的Item的View对象
        mvLastRadioView = v;
        //改变CheckBox的状态
        QuestionAdapter.ViewHolder vHollder = (QuestionAdapter.ViewHolder)v.getTag();
        if(vHollder == null){
        	Toast.makeText(getApplicationContext(),"(null == vHollder)",Toast.LENGTH_SHORT).show();
        }
        // This line runs even when the null toast above has just been shown.
        vHollder.cBox.toggle();
        vHollder.rBtn.setChecked(true);
        // 将CheckBox的选中状况记录下来，让外部直接调用 
        QuestionAdapter.isSelected.put(position, vHollder.cBox.isChecked());
    }
    
    /**
     * Asks before leaving without saving. Only the negative button keeps the screen open; any
     * other button finishes the activity.
     */
    private void GoBack() {
    	DialogInterface.OnClickListener lsn = new DialogInterface.OnClickListener() {
    	    public void onClick(DialogInterface dialog, int which) {
    	        switch (which){
    		    	case DialogInterface.BUTTON_NEGATIVE:
    		    		break;
    		    	default:
    		    		EditPersonalInfo.this.finish();//关闭Activity
    		    		break;
    		    }
    		  }
    		};
    		new AlertDialog.Builder(this).setTitle("确定不保存个人信息？").setPositiveButton("\t确定\t", lsn).setNegativeButton("\t取消 \t",lsn).create().show();
    }
    
    /**
     * Sends the back key through the same confirmation. Returning true consumes the key, so the
     * system does not close the activity itself.
     */
    public boolean onKeyDown(int keyCode, KeyEvent event) {
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			GoBack();
			return true;
		} else
			return super.onKeyDown(keyCode, event);
    }
}
