/*
 * Runs a compose screen whose layout, title, hint and target server script are all chosen by the
 * "sendtype" extra. Text is prefilled from a quoted source or from a draft kept in the static
 * strLastContent, and the user can insert smiley text from a grid or type on the soft keyboard.
 * Send removes some characters and then posts the text in an AsyncTask. An "ok" reply closes the
 * screen with NEEDREFRESH_GOBACK, while Back closes it with JUST_GOBACK and saves the draft so the
 * next instance restores it. The lifecycle hooks report foreground state through
 * Misc.setAppStatus.
 */
package com.torvitec;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.text.Editable;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.View.OnFocusChangeListener;
import android.view.Window;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.Button;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.TextView;
import android.widget.Toast;

import java.util.ArrayList;
import java.util.List;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;

public class UniSend extends Activity {
	/**
	 * Passed to setResult as the result code, so the caller can tell a plain exit (1) from a
	 * successful send that needs a refresh (2).
	 */
	public static final int  JUST_GOBACK = 1;
	public static final int  NEEDREFRESH_GOBACK = 2;


	/**
	 * Static, so the draft survives this activity instance; it is set on Back and reset to empty
	 * after any successful send.
	 */
	private static String strLastContent ="";

	//保存用户的昵称，用于显示
	private String mstrTargetUserName = null;
	private String mstrTargetUserNickName = null;
	private String mstrSendType = null;

	private String mstrSrcContent = null;
	private String mstrSrcDate = null;
	private String mstrSrcTime = null;
	private String mstrTableName = null;
	private String mstrInfoID = null;

	private EditText mEditUniSend  = null;

	private GridView mGridview = null;
	/**
	 * 0 means the smiley grid is hidden and the keyboard is in use; 1 means the grid is shown.
	 */
	private int iGridViewShowed = 0;
	private InputMethodManager imm = null;
	private SmileyParser parser = null;
	private Button mButtonEmotion = null;
	private EditText mEditGradeLimit = null;

	/**
	 * Read from mEditGradeLimit only for "sendgroupsms".
	 */
	private String mstrGradeLimit = "0";

	/**
	 * Indexed by grid position in onItemClick.
	 */
	private String[] mSmileyTexts;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);

		Bundle extras = getIntent().getExtras();
		if (extras != null)
		{
			mstrTargetUserNickName = extras.getString("nickname");
			mstrTargetUserName = extras.getString("username");
			mstrSendType = extras.getString("sendtype");

			mstrSrcContent = extras.getString("srccontent");
			mstrSrcDate = extras.getString("srcdate");
			mstrSrcTime = extras.getString("srctime");
			mstrTableName = extras.getString("tablename");
			mstrInfoID = extras.getString("infoid");
		}
		// With no send type no layout or request can be chosen, so the activity closes at once.
		if(mstrSendType==null){
			if(Misc.IsAdminUser())
				Toast.makeText(UniSend.this, "(null == mstrSendType)", Toast.LENGTH_SHORT).show();
			finish();
			return;
		}
		if(mstrSendType.equalsIgnoreCase("sendgroupsms")==true){
			//相对其他的输入界面，多一个用户等级输入
			setContentView(R.layout.sendgroupsms);
			mEditGradeLimit = (EditText) findViewById(R.id.edittext_gradelimit);
		}
		else
			setContentView(R.layout.unisend);
		// Both layouts must contain unisend_content, because every later step uses it.
		mEditUniSend = ((EditText) findViewById(R.id.unisend_content));

		TextView tvTitle = (TextView) findViewById(R.id.Title_text);
		// Types without a branch here, such as "commercial", keep the title from the layout.
		if(mstrSendType.equalsIgnoreCase("writecomments")==true)
			tvTitle.setText("发表评论");
		else if(mstrSendType.equalsIgnoreCase("newpost")==true)
			tvTitle.setText("发表新帖");
		else if(mstrSendType.equalsIgnoreCase("privatesms")==true
				||mstrSendType.equalsIgnoreCase("resendSMS")==true)
			tvTitle.setText("给 " + mstrTargetUserNickName + " 发送消息");
		else if(mstrSendType.equalsIgnoreCase("feedback")==true){
			tvTitle.setText("反馈意见和建议");
			mEditUniSend.setHint("反馈合理化建议和提交bug，将有可能获得100及以上乐币奖励");
		}
		else if(mstrSendType.equalsIgnoreCase("postbox")==true){
			tvTitle.setText("投稿");
			mEditUniSend.setHint("欢迎投稿最新最有趣的笑话，分享更多快乐\n审核发表有惊喜\n");
		}
		else if(mstrSendType.equalsIgnoreCase("sendgroupsms")==true)
			tvTitle.setText("群发消息");
		else if(mstrSendType.equalsIgnoreCase("delaypay")==true){
			tvTitle.setText("兑换超时反馈");
			mEditUniSend.setHint("兑换申请超过24小时后仍处于审核状态，可在此反馈。" +
					"其它事宜请通过“投诉和建议”反馈，谢谢！");
		}

		//如果之前有错误的输入，则在这里恢复。
		if(strLastContent.equalsIgnoreCase("")==false){
			mEditUniSend.setText(strLastContent);
			mEditUniSend.setSelection(strLastContent.length());
		}

		parser = new SmileyParser(this);
		imm  = (InputMethodManager)getSystemService(Context.INPUT_METHOD_SERVICE);
		//点击输入文字部分，隐藏显示表情的gridview
		mEditUniSend.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				iGridViewShowed = 0;
				mGridview.setVisibility(View.GONE);
				mButtonEmotion.setText("表情");
				mButtonEmotion.setCompoundDrawablesWithIntrinsicBounds(R.drawable.btn_insert_face, 0, 0, 0);
			}
		});
		mEditUniSend.setOnFocusChangeListener(new OnFocusChangeListener() {
			@Override
			public void onFocusChange(View v, boolean hasFocus) {
				if(hasFocus==true)
				{
					imm.showSoftInput(mEditUniSend, 0);
					imm.toggleSoftInput(InputMethodManager.SHOW_FORCED, 1);
					mGridview.setVisibility(View.GONE);
				}
			}
		});



		// Source text replaces any restored draft. For "resendSMS" the text is one newline plus
		// the source; for other types a quote header with nickname, date and time comes first. The
		// cursor goes to 0 so the reply is typed above the quote.
		if(mstrSrcContent!=null && mstrSrcContent.equalsIgnoreCase("")==false){
			if(mstrSendType.equalsIgnoreCase("resendSMS")==true)
				mEditUniSend.setText(parser.replace("\n"+mstrSrcContent));
			else
				mEditUniSend.setText(parser.replace("\n\n-----------\n回复引用：\n"+mstrTargetUserNickName + "	" +mstrSrcDate + "	" +mstrSrcTime+ "\n"+ mstrSrcContent));
			mEditUniSend.setSelection(0);
		}


		mSmileyTexts = getResources().getStringArray(R.array.default_smiley_texts);
		mGridview = (GridView) findViewById(R.id.gridview);
		mGridview.setAdapter(new EmotionAdapter(this));
		mGridview.setOnItemClickListener(new OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View v, int position, long id) {
				 /*点击表情的时候插入到文本框的当前位置  */
				 int index = mEditUniSend.getSelectionStart();
	             Editable edit=mEditUniSend.getEditableText();//获取EditText的文字
	             if (index < 0 || index >= edit.length()){
	                 edit.append(mSmileyTexts[position]);//在末尾追加文字
	             }
	             else{
	                 edit.insert(index, mSmileyTexts[position]);//光标所在位置插入文字
	             }

	             // parser.replace runs over the whole text again so the new smiley code is
	             // rendered; setText resets the cursor, which is why the next line sets it back.
	             mEditUniSend.setText(parser.replace(mEditUniSend.getText()));
	             mEditUniSend.setSelection(index+mSmileyTexts[position].length());
			}
		});

		mButtonEmotion = (Button)findViewById(R.id.btn_emotion);
	    mButtonEmotion.setOnClickListener(new OnClickListener() {
	    	@Override
	        	public void onClick(View v) {
	            	// Toggles between grid and keyboard; the button text and icon always show the
	            	// mode the next tap switches to.
	            	if(iGridViewShowed == 0){
	            		//打开
	            		imm.hideSoftInputFromWindow(v.getWindowToken(),0);
	            		iGridViewShowed = 1;

	            		mGridview.setVisibility(View.VISIBLE);
	            		mButtonEmotion.setText("键盘");
	            		mButtonEmotion.setCompoundDrawablesWithIntrinsicBounds(R.drawable.btn_insert_keyboard, 0, 0, 0);
	            	}else{
	            		//关闭
	            		iGridViewShowed = 0;
	            		mGridview.setVisibility(View.GONE);
	            		imm.showSoftInput(mEditUniSend,0);
	            		mButtonEmotion.setText("表情");
	            		mButtonEmotion.setCompoundDrawablesWithIntrinsicBounds(R.drawable.btn_insert_face, 0, 0, 0);
	            	}
	        	}
	        });


		Button ButtonBack = (Button) findViewById(R.id.btn_back);
		ButtonBack.setOnClickListener(new OnClickListener() {
			public void onClick(View v) {
	            //隐藏输入法键盘
				imm.hideSoftInputFromWindow(v.getWindowToken(),0);
				goBack(JUST_GOBACK);
			}
		});

		final Button ButtonUniSend = (Button) findViewById(R.id.title_bar_btn_left);
		ButtonUniSend.setOnClickListener(new OnClickListener() {
			public void onClick(View v) {
				String strUniSend = mEditUniSend.getText().toString();
				// Empty input is refused with a toast and nothing is sent.
				if(strUniSend.length()==0){
					Toast.makeText(UniSend.this, "您还没输入内容呢", Toast.LENGTH_SHORT).show();
					mEditUniSend.setSelection(0);
				}
				else{
					// Backslash, apostrophe, ampersand and "</" are removed from the text before
					// it is posted.
					strUniSend =strUniSend.replace("\\", "");
					strUniSend =strUniSend.replace("'", "");
					strUniSend =strUniSend.replace("&", "");
					strUniSend =strUniSend.replace("</", "");
					// Group messages also need a grade limit; an empty limit stops the send, and 0
					// means all registered users.
					if(mstrSendType.equalsIgnoreCase("sendgroupsms")==true){
						mstrGradeLimit = mEditGradeLimit.getText().toString();
						if(mstrGradeLimit.length()==0){
							Toast.makeText(UniSend.this, "请输入群发用户的等级门限，0为所有注册用户", Toast.LENGTH_SHORT).show();
							mEditGradeLimit.setSelection(0);
							return;
						}
					}

		            //隐藏输入法键盘
					imm.hideSoftInputFromWindow(v.getWindowToken(),0);
					PostUniSend(strUniSend);
				}
			}
		});

	}

	/**
	 * Only JUST_GOBACK saves the current text as the draft. The result Intent always carries an
	 * empty Bundle.
	 */
	private void goBack(int iRetCode){
		Bundle bundle = new Bundle();
		if(JUST_GOBACK==iRetCode)
			strLastContent = mEditUniSend.getText().toString();
		Intent mIntent = new Intent();
		mIntent.putExtras(bundle);
		setResult(iRetCode, mIntent);
		finish();
	}


	private void PostUniSend (final String strUniSend){
		new AsyncTask<Void, Void, Void>() {
			private ProgressDialog m_pDialog;
			// Stays -1 unless the server replies "ok"; only 0 closes the screen after the task.
			private int iRet = -1;

			@Override
			protected void onPreExecute() {
				m_pDialog = new ProgressDialog(UniSend.this);
				m_pDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
				m_pDialog.setMessage("正在发送，请稍候……");
				m_pDialog.setIndeterminate(false);
				m_pDialog.show();

				super.onPreExecute();
			}

			@Override
			protected Void doInBackground(Void... arg) {
				List<NameValuePair> Postparams = new ArrayList<NameValuePair>();
				String strXml = null;

				//1. 按照类型发出请求
				if(mstrSendType.equalsIgnoreCase("privatesms")==true
						||mstrSendType.equalsIgnoreCase("resendSMS")==true){
					Postparams.add(new BasicNameValuePair("target", mstrTargetUserName));
					Postparams.add(new BasicNameValuePair("content", strUniSend));
					strXml =MiscNet.getContentbyPost(Postparams, "postunisend.asp");
					if(strXml!=null){
						// The reply is compared without regard to case: "ok" means success and
						// "limit" means the daily message cap. A null reply sets no message.
						if(strXml.equalsIgnoreCase("ok")){
							iRet = 0;
							Misc.setToast("消息发送成功");
							strLastContent="";
						}
						else if(strXml.equalsIgnoreCase("limit"))
							Misc.setToast("系统限制：每天只能发送10条消息");
						else
							Misc.setToast("服务器错误");
					}
				}
				else if(mstrSendType.equalsIgnoreCase("sendgroupsms")==true){
					// 群发消息不在此发送请求
				}
				else if(mstrSendType.equalsIgnoreCase("writecomments")==true
						||mstrSendType.equalsIgnoreCase("newpost")==true){
					Postparams.add(new BasicNameValuePair("Tablename", mstrTableName));
					Postparams.add(new BasicNameValuePair("InfoID", mstrInfoID));
					Postparams.add(new BasicNameValuePair("content", strUniSend));
					// The script name comes from the send type, giving "writecomments.asp" or
					// "newpost.asp".
					strXml = MiscNet.getContentbyPost(Postparams, mstrSendType + ".asp");
					if(strXml!=null){
						if(strXml.equalsIgnoreCase("ok")){
							iRet = 0;
							Misc.setToast("发表成功");
							strLastContent="";
						}
						else
							Misc.setToast("服务器错误");
					}
				}
				else if(mstrSendType.equalsIgnoreCase("delaypay")==true){
					Postparams.add(new BasicNameValuePair("content", strUniSend));
					strXml = MiscNet.SendWithoutUsername(Postparams,"delaypay.asp");
					if(strXml!=null){
						if(strXml.equalsIgnoreCase("ok")){
							iRet = 0;
							Misc.setToast("发送成功！");
							strLastContent="";
						}
						else
							Misc.setToast("服务器错误. 111");
					}
				}
				else if(mstrSendType.equalsIgnoreCase("commercial")==true){
					Postparams.add(new BasicNameValuePair("content", strUniSend));
					strXml = MiscNet.SendWithoutUsername(Postparams,"commercial.asp");
					if(strXml!=null){
						if(strXml.equalsIgnoreCase("ok")){
							iRet = 0;
							Misc.setToast("发送成功！");
							strLastContent="";
						}
						else
							Misc.setToast("服务器错误. 109");
					}
				}
				else if(mstrSendType.equalsIgnoreCase("feedback")==true){
					// Both feedback and postbox check for duplicates first; a duplicate skips the
					// post and leaves iRet at -1.
					if(checkDuplicated(strUniSend)==true)
						Misc.setToast("笑话重复了");
					else{
						Postparams.add(new BasicNameValuePair("content", strUniSend));
						strXml = MiscNet.SendWithoutUsername(Postparams,"feedback.asp");
						if(strXml!=null){
							if(strXml.equalsIgnoreCase("ok")){
								iRet = 0;
								Misc.setToast("发送成功，感谢您的热心参与！");
								strLastContent="";
							}
							else
								Misc.setToast("服务器错误. 101");
						}
					}
				}
				else if(mstrSendType.equalsIgnoreCase("postbox")==true){
					if(checkDuplicated(strUniSend)==true)
						Misc.setToast("笑话重复了");
					else{
						Postparams.add(new BasicNameValuePair("content", strUniSend));
						strXml = MiscNet.getContentbyPost(Postparams, "postboxbyapp.asp");
						if(strXml!=null){
							if(strXml.equalsIgnoreCase("ok")){
								iRet = 0;
								Misc.setToast("发送成功，感谢您的热心参与！");
								strLastContent="";
							}
							else
								Misc.setToast("服务器错误. 101");
						}
					}
				}

				return null;
			}

			@Override
			protected void onPostExecute(Void v) {
				// Runs on the UI thread after doInBackground, so it can dismiss the dialog and
				// show the message set in the background.
				m_pDialog.cancel();
				Toast.makeText(getApplicationContext(), Misc.getToast(), Toast.LENGTH_SHORT).show();
				if(iRet==0){
					goBack(NEEDREFRESH_GOBACK);
				}
				super.onPostExecute(v);
			}
		}.execute();
	}

	/**
	 * Runs inside doInBackground, because it can make a blocking network call.
	 */
	boolean checkDuplicated(String strContent){
		boolean bDuplicated = false;
		int iLen = strContent.length();
		// Only the "admin" user with text longer than 30 characters is checked; every other case
		// returns false with no request.
		if(Misc.getUserName().equalsIgnoreCase("admin")==true
				&& iLen > 30){
			String str1 =strContent.substring(0, 6);
			// Samples five 6-character slices at 0, 1/5, 1/2, 3/5 and 4/5 of the length; for 40
			// characters they start at 0, 8, 20, 24 and 32, and the last ends at 38.
			String str2 =strContent.substring(iLen/5, iLen/5+6);
			String str3 =strContent.substring(iLen/2, iLen/2+6);
			String str4 =strContent.substring(iLen*3/5, iLen*3/5+6);
			String str5 =strContent.substring(iLen*4/5, iLen*4/5+6);

			List<NameValuePair> Postparams = new ArrayList<NameValuePair>();
			Postparams.add(new BasicNameValuePair("str1", str1));
			Postparams.add(new BasicNameValuePair("str2", str2));
			Postparams.add(new BasicNameValuePair("str3", str3));
			Postparams.add(new BasicNameValuePair("str4", str4));
			Postparams.add(new BasicNameValuePair("str5", str5));
			String strXml =MiscNet.getContentbyPost(Postparams, "checkduplicated.asp");
			if(strXml!=null){
				// Only a reply of "true", in any case, marks the text as a duplicate; null or any
				// other reply counts as new.
				if(strXml.equalsIgnoreCase("true"))
					bDuplicated = true;
			}
		}
		return bDuplicated;
	}

	@Override
	protected void onRestart() {
		// onRestart, onStart and onResume all mark the app as in the foreground, and onPause
		// clears it.
		Misc.setAppStatus(true);
		super.onRestart();
	}

	@Override
	protected void onStart() {
		Misc.setAppStatus(true);
		super.onStart();
	}

	@Override
	protected void onResume() {
		Misc.setAppStatus(true);
		super.onResume();
	}

	@Override
	protected void onPause() {
		Misc.setAppStatus(false);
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
