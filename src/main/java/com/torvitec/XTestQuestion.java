/*
 * Runs a questionnaire for one ad. Questions are kept in a local table, which is downloaded and
 * parsed from XML when empty, and are shown one at a time. A question with Type "0" is shown as a
 * list through QuestionAdapter; any other type is shown as an edit box. Each answer goes into the
 * row's Value column when a list item is clicked or when Next, Save or Back is used. miPosition
 * marks the current row and miRow the list item clicked since it was shown, and SaveCurFieldValue
 * reads both, so it must run before miPosition moves. Save posts every Value and, on an "ok"
 * reply, clears the table and returns RESULT_OK.
 */
package com.torvitec;

import android.app.AlertDialog;
import android.app.ListActivity;
import android.app.ProgressDialog;
import android.content.ContentValues;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.Cursor;
import android.os.AsyncTask;
import android.os.Bundle;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.Window;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.RadioButton;
import android.widget.TextView;
import android.widget.Toast;

import com.torvitec.QuestionAdapter.ViewHolder;

import java.io.IOException;
import java.io.StringReader;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;
import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;
import org.xmlpull.v1.XmlPullParserFactory;

public class XTestQuestion extends ListActivity {
	/**
	 * Opened in onCreate; the queries and updates in this class go through DbAdapter's static
	 * methods.
	 */
	private DbAdapter mDbHelper;

	/**
	 * Spinner for whichever background task runs, download or submit; each task makes its own and
	 * cancels it in onPostExecute.
	 */
	ProgressDialog m_pDialog;
	/**
	 * Taken from the "adinfoid" extra and sent with both the download and the submit request;
	 * stays "" when the intent has no extras.
	 */
	private String mAdInfoID = "";
	private List<Map<String, Object>> mList = null;
	private Button mbtnSave = null;
	private Button mButtonNext = null;
	private TextView mtvTitle = null;
	private TextView mtvLabel = null;
	private EditText meditText = null;
	private Cursor mListCursor;
	/**
	 * Index of the question row on screen; ShowInfo may move it past answered choice questions,
	 * and every increment is clamped to the last row.
	 */
	private int miPosition = 0;
	/**
	 * List position clicked for the current choice question, or -1 when none has been clicked
	 * since it was shown; SaveCurFieldValue uses -1 to keep a stored answer.
	 */
	private int miRow = -1;
	
	/**
	 * Row view whose radio button was checked last, so the next click can clear it even when it is
	 * no longer a visible child.
	 */
	private View mvLastRadioView = null;
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.xtestquestion);
		setListAdapter(getListAdapter());
		
		if (null == mDbHelper) {
			mDbHelper = new DbAdapter(this);
			mDbHelper.open();
		}
		
		mtvTitle = (TextView)this.findViewById(R.id.Title_text);	
		mtvLabel = (TextView)this.findViewById(R.id.text_label);
		meditText = (EditText)this.findViewById(R.id.edittext);
		Bundle extras = getIntent().getExtras();
		if (null != extras) {
			mAdInfoID = extras.getString("adinfoid");
		}
		
		Button ButtonBack = (Button) this.findViewById(R.id.btn_back);
		ButtonBack.setOnClickListener(new OnClickListener() {
			public void onClick(View v) {
				ConfirmGoBack();
			}
		});
		
		mButtonNext = (Button) this.findViewById(R.id.btn_next);
		mButtonNext.setOnClickListener(new OnClickListener() {
			public void onClick(View v) {
				// Saving before the increment matters, since SaveCurFieldValue writes the row at
				// miPosition.
				if(CheckInput()) {
					SaveCurFieldValue();
					miPosition++;
					// On the last row the index stays put and nothing is redrawn; miRow is reset
					// only after ShowInfo, so the new question starts with no click recorded.
					if (miPosition >= mListCursor.getCount()) {
						miPosition = mListCursor.getCount() - 1;
					} else {
						ShowInfo();
						miRow = -1;
					}
				}
			}
		});
		
		mbtnSave = (Button) this.findViewById(R.id.btn_saveanswer);
		mbtnSave.setOnClickListener(new OnClickListener() {
			public void onClick(View v) {
				 if(CheckInput()) {
		                SaveCurFieldValue();
		            	Do_Save();
		        }
			}
		});
		
		// An empty table means the questions have not been fetched, so they are downloaded; rows
		// left from an earlier visit are shown and resumed instead.
		mListCursor = DbAdapter.FetchAllAdQuestion();
		if (null == mListCursor) {
			Toast.makeText(getApplicationContext(), "未知错误", Toast.LENGTH_SHORT).show();
			finish();
		}
		else if (0 == mListCursor.getCount()) {
			GetQuestion();
		}
		else {
			startManagingCursor(mListCursor);			
			ShowInfo();
		}

 	}

    private void GetQuestion() 
    {    	
		AsyncTask<Void, Void, Void> task = new AsyncTask<Void, Void, Void>() 
		{
			private int iRet = 0;
			@Override
			protected void onPreExecute()
			{
       		    m_pDialog = new ProgressDialog(XTestQuestion.this);
       		    m_pDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
       		    m_pDialog.setMessage("正在获取问卷，请稍候……");
       		    m_pDialog.setIndeterminate(false);
       		    m_pDialog.show();
				super.onPreExecute();
			}

			@Override
			protected Void doInBackground(Void... params) 
			{
				List<NameValuePair> Postparams = new ArrayList<NameValuePair>();
				Postparams.add(new BasicNameValuePair("adinfoid",mAdInfoID));
				// Runs on the worker thread; a null reply counts as failure and leaves the table
				// as it was, otherwise the reply replaces the table's rows.
				String strXml = MiscNet.getContentbyPost(Postparams,"adgetxtestquestion.asp");
				if (null != strXml) {
					SaveXMLtoDatabase(strXml);
				}
				else {
					iRet = -1;
				}
				return null;
			}

			@Override
			protected void onPostExecute(Void result) 
			{
				m_pDialog.cancel();
				if (-1 == iRet) {
					// The failure text comes from Misc.getToast(), not from this class.
					Toast.makeText(getApplicationContext(), Misc.getToast(), Toast.LENGTH_SHORT).show();
				}
				else {				
					// Queried again because the parse replaced every row.
					mListCursor = DbAdapter.FetchAllAdQuestion();
					if (null == mListCursor) {
						Toast.makeText(getApplicationContext(), "获取问卷失败", Toast.LENGTH_SHORT).show();
					}
					else {
						Toast.makeText(getApplicationContext(), "成功获取问卷，请开始答题", Toast.LENGTH_SHORT).show();
						startManagingCursor(mListCursor);							
						ShowInfo();
					}
				}
				super.onPostExecute(result);
			}
		};
		task.execute();    	
    }
       
    /**
     * Parses the question XML into the question table. Recognised element names become columns,
     * and each closing row tag inserts the values gathered so far with an empty Value. Example:
     * <row><InfoID>5</InfoID><Label>Q1</Label></row> sets InfoID to "" then "5", Label to "" then
     * "Q1", and the closing row adds Value "" and inserts.
     */
    public static int SaveXMLtoDatabase(String strXMLFile) 
    {
        int iLastInfoID = 0;
    	XmlPullParserFactory factory = null;
        try {
            factory = XmlPullParserFactory.newInstance();
        } catch (XmlPullParserException e) {
        	Log.e("" + R.string.app_name, e.toString());
            e.printStackTrace();
         }
         factory.setNamespaceAware(true);            
        XmlPullParser xpp = null;
        try {
        	xpp = factory.newPullParser();
        } catch (XmlPullParserException e) {           
        	Log.e("" + R.string.app_name, e.toString());
            e.printStackTrace();
        }
        try {
			xpp.setInput(new StringReader(strXMLFile));
		} catch (XmlPullParserException e) {
       	    Log.e("" + R.string.app_name, e.toString());
     		e.printStackTrace();
		}
		int iEventType = 0;
        try {
        	iEventType = xpp.getEventType();
        } catch (XmlPullParserException e) {
			e.printStackTrace();
        } 
        
        int iDirty = 0;
		String strCol = null;
        // Old rows are removed before the first event is read, so the table holds only rows from
        // this reply.
        DbAdapter.DeleteAdQuestionTable();
        ContentValues initialValues = new ContentValues();        
        // If xpp.next() throws, parsing stops and the rows already inserted are kept.
        while (iEventType != XmlPullParser.END_DOCUMENT) {
        	if (iEventType == XmlPullParser.START_DOCUMENT) {
	     	}
	     	else if (iEventType == XmlPullParser.START_TAG) { 
	     	    String Tag = xpp.getName();
	     	    if (null != Tag) {
	     	    	// iDirty marks that the next text event belongs to strCol; an unrecognised tag
	     	    	// such as row clears it, so that element's text is dropped.
	     	    	iDirty = 1;
			     	if (Tag.equalsIgnoreCase("InfoID")) {
			     		strCol = "InfoID";		
			     	} else if (Tag.equalsIgnoreCase("Label")) {
			     		strCol = "Label";	
			     	} else if (Tag.equalsIgnoreCase("Type")) {
			     		strCol = "Type";		
			     	}  else if (Tag.equalsIgnoreCase("IsSingleOption")) {
			     		strCol = "IsSingleOption";		
			     	} else if (Tag.equalsIgnoreCase("OptionCount")) {
			     		strCol = "OptionCount";	
			     	} else if (Tag.equalsIgnoreCase("Option1")) {
			     		strCol = "Option1";	
			     	} else if (Tag.equalsIgnoreCase("Option2")) {
			     		strCol = "Option2";	
			     	} else if (Tag.equalsIgnoreCase("Option3")) {
			     		strCol = "Option3";	
			     	} else if (Tag.equalsIgnoreCase("Option4")) {
			     		strCol = "Option4";		
			     	} else if (Tag.equalsIgnoreCase("Option5")) {
			     		strCol = "Option5";	
			     	} else if (Tag.equalsIgnoreCase("Option6")) {
			     		strCol = "Option6";	
			     	} else if (Tag.equalsIgnoreCase("Option7")) {
			     		strCol = "Option7";			     				     				     		
				     } else {
				     	iDirty = 0;
				     }	
					 if (1 == iDirty) {
					 	// Seeding the column with "" means an empty element such as <Option5/>
					 	// still stores a value.
					 	initialValues.put(strCol, "");
					 }
	     	    }
	     	} else if (iEventType == XmlPullParser.END_TAG) {
	     		String Tag = xpp.getName();
	     		if (null != Tag) {
	     			// Any closing tag clears iDirty, so whitespace between elements is not written
	     			// into the last column.
	     			iDirty = 0;
	     			if (Tag.equalsIgnoreCase("row")) {
	     				// Value holds the user's answer and starts empty for every downloaded
	     				// question.
	     				initialValues.put("Value", "");
						DbAdapter.InsertANewAdQuestion(initialValues);
		     		}
	     		}
	     	} else if (iEventType == XmlPullParser.TEXT) {
	     		String value = xpp.getText();
	     		if (null != value && iDirty == 1) {	     			
	     			initialValues.put(strCol, value);
	     		}
	     	}
        	try {
				iEventType = xpp.next();
			} catch (XmlPullParserException e) {
				e.printStackTrace();
				iEventType = XmlPullParser.END_DOCUMENT;
			} catch (IOException e) {
				e.printStackTrace();
				iEventType = XmlPullParser.END_DOCUMENT;
			}
		}
        return iLastInfoID;
    }
	private void Do_Save() 
	{
        AsyncTask<Void, Void, Void> task = new AsyncTask<Void, Void, Void>()
        {
        	private int iStatus = -1;
        	private String strToast;

			@Override
			protected void onPreExecute() 
			{
       		    m_pDialog = new ProgressDialog(XTestQuestion.this);
       		    m_pDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
       		    m_pDialog.setMessage("问卷提交中，请稍候……");
       		    m_pDialog.setIndeterminate(false);
       		    m_pDialog.show();
				super.onPreExecute();
			}

			@Override
			protected Void doInBackground(Void... params) 
			{
				// Each answer is followed by ";", so three rows answered "2", "1,3" and "hi" post
				// "2;1,3;hi;" with AnswerCount 3.
				String strAllAnswers = "";
				mListCursor = DbAdapter.FetchAllAdQuestion();
				for (int i = 0; i < mListCursor.getCount(); i++) {
					mListCursor.moveToPosition(i);
					strAllAnswers += mListCursor.getString(mListCursor.getColumnIndexOrThrow("Value")) + ";";	
				}					
				List<NameValuePair> Postparams = new ArrayList<NameValuePair>();
				Postparams.add(new BasicNameValuePair("adinfoid",mAdInfoID));
				Postparams.add(new BasicNameValuePair("AnswerCount",String.valueOf(mListCursor.getCount())));
				Postparams.add(new BasicNameValuePair("answers",strAllAnswers));
				String strXml = MiscNet.getContentbyPost(Postparams,"adpostanswers.asp");
				// Only a reply of "ok", in any letter case, counts as success; anything else
				// leaves iStatus at -1.
				if (null != strXml && strXml.equalsIgnoreCase("ok")) {
					iStatus = 0;
					Misc.setToast("问卷提交成功");
				}
				return null;
			}

			@Override
			protected void onPostExecute(Void result) 
			{
				m_pDialog.cancel();
				Toast.makeText(getApplicationContext(), Misc.getToast(), Toast.LENGTH_SHORT).show();
				// On failure the questions are shown again from row 0, and ShowInfo then skips
				// answered choice questions.
				if (0 == iStatus) {
					// After a successful submit the local rows are dropped, so the next visit
					// downloads the questions again.
					DbAdapter.DeleteAdQuestionTable();
					GoBack();
				} else if (-1 == iStatus) {
					miPosition = 0;
					ShowInfo();
					miRow = -1;
				}				
				super.onPostExecute(result);
			}
        };
        task.execute();
	}
	
    private boolean CheckInput()
    {    
    	String strValue = meditText.getText().toString();
    	
    	// Queried again so the stored Value includes what SaveCurFieldValue wrote on the latest
    	// list click.
    	mListCursor = DbAdapter.FetchAllAdQuestion();
		if (!mListCursor.moveToPosition(miPosition)) {
			return false;
		}
      	String strType = mListCursor.getString(mListCursor.getColumnIndexOrThrow("Type"));
      	// A choice question passes only if an answer is already stored, which onListItemClick
      	// writes; the edit box text is ignored here.
      	if (strType.equalsIgnoreCase("0")) {
      		strValue = mListCursor.getString(mListCursor.getColumnIndexOrThrow("Value"));
      		if (null == strValue) {
      			Toast.makeText(this, "未知错误2，请联系客服", Toast.LENGTH_SHORT).show();
      			return false;
      		}
      		else if (strValue.equalsIgnoreCase("")) {
      			Toast.makeText(this, "请选择答案" + strValue, Toast.LENGTH_SHORT).show();
      			return false;
      		}
      	}
      	else {
      		// Text answers need 1 to 150 characters: 150 passes, while 0 and 151 fail. The length
      		// is taken before SaveCurFieldValue strips characters.
      		int iStrLen = strValue.length();
    	    if (0 == iStrLen) {
    	    	Toast.makeText(this, "请输入答案", Toast.LENGTH_SHORT).show();
    	    	// Puts the cursor at the end of the text so the user can edit it.
    	    	meditText.setSelection(iStrLen);
    	    	return false;	    
    	    }
    	    else if (iStrLen > 150) {
    	    	Toast.makeText(this, "字数必须小于150", Toast.LENGTH_SHORT).show();
    	    	meditText.setSelection(iStrLen);
    	    	return false;
    	    }
      	}
    	return true;
    }  
 
    private void SaveCurFieldValue()
    {
    	String strValue = "";
    	ContentValues initialValues = new ContentValues();
 
    	// Uses mListCursor as it stands, so the caller must have a cursor that still holds the row
    	// at miPosition.
    	if (!mListCursor.moveToPosition(miPosition)) {
    		return;
    	}
    	String strId = mListCursor.getString(mListCursor.getColumnIndexOrThrow("_id"));
 
      	String strType = mListCursor.getString(mListCursor.getColumnIndexOrThrow("Type"));
      	if (strType.equalsIgnoreCase("0")) {
      	    // With miRow at -1, strValue stays "", and the check below writes it only when nothing
      	    // is stored, so a saved choice survives Next or Back without a new click.
      	    if (miRow != -1) {
     		String strIsSingleOption = mListCursor.getString(mListCursor.getColumnIndexOrThrow("IsSingleOption"));
    		String strOptionCount = mListCursor.getString(mListCursor.getColumnIndexOrThrow("OptionCount"));
    		if (strIsSingleOption.equalsIgnoreCase("0")) {
    			// Joins the 1-based numbers of the options checked in QuestionAdapter.isSelected,
    			// which onListItemClick fills; options 0 and 2 checked give "1,3".
    			for (int i = 0; i < Integer.valueOf(strOptionCount); i++) {
    				if (QuestionAdapter.isSelected.get(i)) {
    					if (strValue.equals("")) {
    						strValue = String.valueOf(i + 1);
    					}
    			    	else {
    			    		strValue += ","+String.valueOf(i + 1);
    			    	}
    				}
    			}
    		}
      		else {
      			// A single choice stores the clicked position plus one, so position 0 gives "1".
      			strValue = String.valueOf(miRow + 1);
      		}
      	    }
      		String strOldValue = mListCursor.getString(mListCursor.getColumnIndexOrThrow("Value"));
      		// A single-choice answer is written only when none is stored yet, so a later click on
      		// an answered question does not change it; a multi-choice answer is rewritten on each click.
      		if (null == strOldValue || strOldValue.equalsIgnoreCase("")
      				|| (miRow != -1 && mListCursor.getString(mListCursor.getColumnIndexOrThrow("IsSingleOption")).equalsIgnoreCase("0"))) {
      			initialValues.put("Value", strValue);
      			DbAdapter.UpdateAdQuestion(Long.valueOf(strId), initialValues);			
      		}
      	}
      	else {
            // Text answers are always overwritten, even with an empty string.
            strValue = meditText.getText().toString();
        	strValue = strValue.replace("\\", "");
        	strValue = strValue.replace("&", "");
        	strValue = strValue.replace("'", "\u201c");
        	// A semicolon becomes the full-width form because Do_Save uses ";" to separate
        	// answers.
        	strValue = strValue.replace(";", "；");
        	        	
        	initialValues.put("Value", strValue);
        	DbAdapter.UpdateAdQuestion(Long.valueOf(strId), initialValues);   		
      	}   	
    }
    
    private void ShowInfo()
    {    		
        // Counted on the cursor before it is queried again; the title uses this count.
        int iCount = mListCursor.getCount();
    	if (0 == iCount) {
        	return;
        }
      mListCursor = DbAdapter.FetchAllAdQuestion();
        boolean bHasAnswer = true;
        // Skip choice questions that already have an answer; stop at the first text question
    	while(true) {
    		mListCursor.moveToPosition(miPosition);
          	String strType = mListCursor.getString(mListCursor.getColumnIndexOrThrow("Type"));
          	
          	if (strType.equalsIgnoreCase("0")) {
          		String strOldValue = mListCursor.getString(mListCursor.getColumnIndexOrThrow("Value"));
          		if (null == strOldValue || strOldValue.equalsIgnoreCase("")) {
          			bHasAnswer = false;
          		}
		    }
          	else {
          		break;
          	}
          	if (false == bHasAnswer) {
   	          	break;
          	}
          	miPosition++;
			// When every remaining question is an answered choice question, the loop stops on the
			// last row.
			if (miPosition >= mListCursor.getCount()) {
				miPosition = mListCursor.getCount() - 1;
				break;
			}
    	}
    	
      	
    	// Shows the 1-based position over the total, so index 2 of 5 rows gives "3/5".
    	mtvTitle.setText(String.valueOf(miPosition + 1) + "/" + String.valueOf(iCount));   	
		// On the last row Save takes the place of Next.
		if (miPosition == mListCursor.getCount() - 1) {
			mbtnSave.setVisibility(View.VISIBLE);
			mButtonNext.setVisibility(View.GONE);
		}
    	mListCursor.moveToPosition(miPosition);
        String strValue = mListCursor.getString(mListCursor.getColumnIndexOrThrow("Label"));  
        mtvLabel.setText(strValue);
        
        String strType = mListCursor.getString(mListCursor.getColumnIndexOrThrow("Type"));                
        if (strType.equalsIgnoreCase("0")) {
     	   meditText.setVisibility(View.GONE);
     	   getListView().setVisibility(View.VISIBLE);
	       // The adapter gets the whole cursor plus the row index to build the options of this
	       // question.
	       QuestionAdapter adapter = new QuestionAdapter(this, mListCursor, miPosition,"adQuestion");
     	   setListAdapter(adapter);
     	} 
        else {
           getListView().setVisibility(View.GONE);
           // Refills the edit box with any answer already stored for this row.
           strValue =  mListCursor.getString(mListCursor.getColumnIndexOrThrow("Value"));
           meditText.setText(strValue);
           meditText.setVisibility(View.VISIBLE);
     	}
    			
    }

	@Override
	protected void onListItemClick(ListView l, View v, int position, long id) {
		super.onListItemClick(l, v, position, id);	
		ListView listView = getListView();
		// Clears the radio button in every visible row and then in the view clicked before, so
		// only the new click stays checked.
		for(int j=0;j<listView.getChildCount();j++){
			RadioButton rb =(RadioButton) listView.getChildAt(j).findViewById(R.id.radioBtn);
			rb.setChecked(false);
		}
		if(mvLastRadioView!=null){
			ViewHolder vLastHollder = (ViewHolder) mvLastRadioView.getTag();
			vLastHollder.rBtn.setChecked(false);
		}
		mvLastRadioView = v;
      ViewHolder vHollder = (ViewHolder) v.getTag();
      if(vHollder==null){
         Toast.makeText(getApplicationContext(), "(null == vHollder)", Toast.LENGTH_SHORT).show();
       }

      // The checkbox toggles, so a second click on a multi-choice option clears it; its new state
      // is what isSelected records.
      vHollder.cBox.toggle();
      vHollder.rBtn.setChecked(true);
      QuestionAdapter.isSelected.put(position,vHollder.cBox.isChecked());
   
		// Recording the position before saving makes SaveCurFieldValue treat this as a new choice.
		miRow = position;
		
	    SaveCurFieldValue();
		
	    // The cursor is still on the current row because SaveCurFieldValue moved it to miPosition.
	    String strType = mListCursor.getString(mListCursor.getColumnIndexOrThrow("Type"));
	    String strIsSingleOption = mListCursor.getString(mListCursor.getColumnIndexOrThrow("IsSingleOption"));
	    // Only a single-choice question advances on click, and it skips CheckInput; on the last
	    // row nothing moves.
	    if (strType.equalsIgnoreCase("0") && strIsSingleOption.equalsIgnoreCase("1")) {
	    	miPosition++;
			if (miPosition >= mListCursor.getCount()) {
				miPosition = mListCursor.getCount() - 1;
			} else {
				ShowInfo();
				miRow = -1;
			}
	    }	    
	    
	}   
	
    /**
     * Returns RESULT_OK with an empty bundle; called only after a successful submit.
     */
    private void GoBack() {
 	    Intent mIntent = new Intent();
	    Bundle bundle = new Bundle();
	    mIntent.putExtras(bundle);
	    XTestQuestion.this.setResult(RESULT_OK, mIntent);			
	    finish();	
    }
    
    private void ConfirmGoBack() {
        String strMsg = "\t确定不提交问卷而返回？";
 	    DialogInterface.OnClickListener lsn = new DialogInterface.OnClickListener() {   
		    public void onClick(DialogInterface dialog, int which) {   
		        // BUTTON2 is the negative button, so only confirming saves the current field,
		        // without CheckInput, and closes without setting a result.
		        if(which != DialogInterface.BUTTON2) {
		        	
		        	SaveCurFieldValue();        	
		        	finish();		        	
		        } 
		    }
		};
		new AlertDialog.Builder(XTestQuestion.this)   
        .setTitle("乐赚")   
        .setMessage(strMsg) 
        .setPositiveButton("\t确定\t", lsn)   
        .setNegativeButton("\t取消 \t", lsn)   
        .create()   
        .show();		
    }
	
    @Override 
    public boolean onKeyDown(int keyCode, KeyEvent event) { 
    	 boolean bSuccess = true; 
    	 // Back is consumed and returns true, so the activity stays open until the dialog is
    	 // confirmed.
    	 if (keyCode == KeyEvent.KEYCODE_BACK) { 
    	     ConfirmGoBack();
    	 }
    	 else {
    		 bSuccess = super.onKeyDown(keyCode,event);
    	 }
    	 return bSuccess; 
    }	 
		
}
