/*
 * Shows a screen where the user trades a lebi balance for an amount sent to one of three receiving
 * accounts: QQ, phone number or zhifubao. On creation and on each restart, GetExchangeInfo posts
 * to getexchangeinfo.asp in the background, and ParseUserInfoXML copies the gold, phone, zhifubao
 * and QQ text from the reply into fields that the labels then display. A receiving-type button
 * shows its group of amount buttons and records the type, and each amount button sets a lebi/RMB
 * pair. Submit checks the balance, the amount and the account, then opens a confirmation dialog
 * whose positive button runs Do_Exchange. Do_Exchange posts the choice to exchange.asp and reloads
 * the balance when the reply is "ok". The mbIsExchanging flag stops a second exchange from
 * starting while one is still running.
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
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.Window;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;
import android.widget.Toast;

import java.io.IOException;
import java.io.StringReader;
import java.util.ArrayList;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;
import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;
import org.xmlpull.v1.XmlPullParserFactory;

public class Exchange extends Activity {
	private TextView mtxtViewCurGold = null;
	private TextView mtxtExchangeRMB = null;
	/**
	 * Balance text exactly as the server sent it; it starts as "0" so the label and the submit
	 * checks have a number before the first reply arrives.
	 */
	private String mstrCurGold = "0";
	/**
	 * The three account strings are filled only by ParseUserInfoXML; an empty string means the
	 * user has not set that account yet.
	 */
	private String mstrPhone = "";
	private String mstrZhifubao = "";
	private String mstrQQ = "";
	private String mstrExchangeType = "";
	private String strLendToolType = "";//兑换工具类型(QQ,手机号码,支付宝)
    /**
     * The lebi cost and RMB amount of the selected amount button; both stay 0 until an amount
     * button is clicked, and submit rejects a lebi cost of 0.
     */
    private int miExchangeLebi = 0;
    private int miExchangeRMB = 0;
    /**
     * Set during submit from whichever account matches strLendToolType, then shown in the
     * confirmation text.
     */
    private String strLendAccount 		= "";
	private RadioGroup mrgrpQQ = null;
	private RadioGroup mrgrpMobile = null;
	private RadioGroup mrgrpZhifubao = null;
	private RadioButton mbtnRadioQQ = null;
	private RadioButton mbtnRadioZhifubao = null;
	private RadioButton mbtnRadioPhone = null;
	/**
	 * Shared by both background tasks: each onPreExecute replaces it with a new dialog and each
	 * onPostExecute cancels whichever dialog is current.
	 */
	ProgressDialog m_pDialog;
	/**
	 * True from the start of Do_Exchange until its reply is handled, so repeated confirmations
	 * cannot post twice at once.
	 */
	private boolean mbIsExchanging = false;
	@Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.exchange);
        mrgrpQQ = (RadioGroup)findViewById(R.id.radiogroup_btn_qq);//qq兑换组
        mrgrpMobile = (RadioGroup)findViewById(R.id.radiogroup_btn_mobile);//手机兑换组  
        mrgrpZhifubao = (RadioGroup)findViewById(R.id.radiogroup_btn_zhifubao);//支付宝兑换组
        mtxtViewCurGold = (TextView) findViewById(R.id.text_Curlebi);//显示剩余乐币
             
        mbtnRadioQQ = (RadioButton) findViewById(R.id.btn_qq);
		// Each of the three type buttons shows only its own amount group. The type is recorded
		// only when that account is already set; otherwise strLendToolType keeps its earlier
		// value, which may still be empty.
		mbtnRadioQQ.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				// 设置隐藏和显示
				mrgrpQQ.setVisibility(View.VISIBLE);//显示选项组
			   	mrgrpMobile.setVisibility(View.GONE);//隐藏选项组
			   	mrgrpZhifubao.setVisibility(View.GONE);//隐藏选项组
			   	// With no QQ account the user is offered the profile editor; onRestart reloads the
			   	// accounts when they come back.
			   	if( mstrQQ.equalsIgnoreCase("") ){//如果用户还未设置QQ号码，提醒
			   		Dialog dialog = new AlertDialog.Builder(Exchange.this)
			   		.setMessage("你尚未设置QQ号以接收Q币\n是否立即去设置？")
			   		.setPositiveButton("立即设置", new DialogInterface.OnClickListener() {
			   			public void onClick(DialogInterface dialog, int whichButton) {
			   				//跳转至资料设置页面
			   			  	Intent i = new Intent(Exchange.this, EditMyinfo.class);
						    i.putExtra("UserName", Misc.getUserName());//将当前用户名传过去
			   			  	startActivity(i);
			   			}})
			   		.setNegativeButton("放弃", new DialogInterface.OnClickListener() {
			   		    public void onClick(DialogInterface dialog, int whichButton) {
			   			    //do nothing
			   		    }})
			   		.create();
			   		dialog.show();
			   	}
			   	else{
			   		strLendToolType = "QQ";
			   	}
			}
	    });
		mbtnRadioPhone =  (RadioButton) findViewById(R.id.btn_phonenumber);
		mbtnRadioPhone.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				// 设置隐藏和显示
				mrgrpQQ.setVisibility(View.GONE);//隐藏选项组
			   	mrgrpMobile.setVisibility(View.VISIBLE);//显示选项组
			   	mrgrpZhifubao.setVisibility(View.GONE);//隐藏选项组
			   	// Same flow as the QQ button, checked against the phone string.
			   	if( mstrPhone.equalsIgnoreCase("") ){//如果用户还未设置手机号，提醒
			   		Dialog dialog = new AlertDialog.Builder(Exchange.this)
			   		.setMessage("你尚未设置手机号码以接收话费\n是否立即去设置？")
			   		.setPositiveButton("立即设置", new DialogInterface.OnClickListener() {
			   			public void onClick(DialogInterface dialog, int whichButton) {
			   				//跳转至资料设置页面
			   			  	Intent i = new Intent(Exchange.this, EditMyinfo.class);
						    i.putExtra("UserName", Misc.getUserName());//将当前用户名传过去
			   			  	startActivity(i);
			   			}})
			   		.setNegativeButton("放弃", new DialogInterface.OnClickListener() {
			   		    public void onClick(DialogInterface dialog, int whichButton) {
			   			    //do nothing
			   		    }})
			   		.create();
			   		dialog.show();
			   	}
			   	else{
			   		strLendToolType = "手机号码";
			   	}
			}
	    });
		mbtnRadioZhifubao =  (RadioButton) findViewById(R.id.btn_zhifubao);
		mbtnRadioZhifubao.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				// 设置隐藏和显示
				mrgrpQQ.setVisibility(View.GONE);//隐藏选项组
			   	mrgrpMobile.setVisibility(View.GONE);//隐藏选项组
			   	mrgrpZhifubao.setVisibility(View.VISIBLE);//显示选项组
			   	// Same flow again, checked against the zhifubao string.
			   	if( mstrZhifubao.equalsIgnoreCase("") ){//如果用户还未设置支付宝帐户，提醒
			   		Dialog dialog = new AlertDialog.Builder(Exchange.this)
			   		.setMessage("你尚未设置支付宝帐户以接收话费\n是否立即去设置？")
			   		.setPositiveButton("立即设置", new DialogInterface.OnClickListener() {
			   			public void onClick(DialogInterface dialog, int whichButton) {
			   				//跳转至资料设置页面
			   			  	Intent i = new Intent(Exchange.this, EditMyinfo.class);
						    i.putExtra("UserName", Misc.getUserName());//将当前用户名传过去
			   			  	startActivity(i);
			   			}})
			   		.setNegativeButton("放弃", new DialogInterface.OnClickListener() {
			   		    public void onClick(DialogInterface dialog, int whichButton) {
			   			    //do nothing
			   		    }})
			   		.create();
			   		dialog.show();
			   	}
			   	else{
			   		strLendToolType = "支付宝";
			   	}
			}
	    });
		
        // The type1 to type4 buttons in the QQ group give a better rate at larger amounts: 100 per
        // unit for 1, 98 for 5 (490), 96 for 10 (960) and 95 for 20 (1900).
        RadioButton btnRadioType1 = (RadioButton)findViewById(R.id.btn_type1);
        btnRadioType1.setOnClickListener(new OnClickListener() {
 			
 			@Override
 			public void onClick(View v) {
 				// 设置兑换乐币金额与人民币金额	
 				miExchangeLebi = 100;
 				miExchangeRMB = 1;
 			}
         });
        RadioButton btnRadioType2 = (RadioButton)findViewById(R.id.btn_type2);
        btnRadioType2.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				miExchangeLebi = 490;
 				miExchangeRMB = 5;				
			}
        });
        RadioButton btnRadioType3 = (RadioButton)findViewById(R.id.btn_type3);
        btnRadioType3.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				miExchangeLebi = 960;
 				miExchangeRMB = 10;			
			}
        });
        RadioButton btnRadioType4 = (RadioButton)findViewById(R.id.btn_type4);
        btnRadioType4.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				miExchangeLebi = 1900;
 				miExchangeRMB = 20;
			}
        });
        
        // The phone group charges a flat 100 lebi per unit, from 10 (1000 lebi) up to 50 (5000
        // lebi); 1000 is also the phone minimum enforced on submit.
        RadioButton btnRadioMobileType1 = (RadioButton)findViewById(R.id.btn_type1_mobile);
        btnRadioMobileType1.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				miExchangeLebi = 1000;
 				miExchangeRMB = 10;
			}
        });
        RadioButton btnRadioMobileType2 = (RadioButton)findViewById(R.id.btn_type2_mobile);
        btnRadioMobileType2.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				miExchangeLebi = 2000;
 				miExchangeRMB = 20;
			}
        });
        RadioButton btnRadioMobileType3 = (RadioButton)findViewById(R.id.btn_type3_mobile);
        btnRadioMobileType3.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				miExchangeLebi = 3000;
 				miExchangeRMB = 30;
			}
        });
        RadioButton btnRadioMobileType4 = (RadioButton)findViewById(R.id.btn_type4_mobile);
        btnRadioMobileType4.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				miExchangeLebi = 5000;
 				miExchangeRMB = 50;
			}
        });

        // The zhifubao group also charges 100 lebi per unit, ranging from 1 (100 lebi) to 100
        // (10000 lebi).
        RadioButton btnRadioZhifubaoType6 = (RadioButton)findViewById(R.id.btn_type6_zhifubao);
        btnRadioZhifubaoType6.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				miExchangeLebi = 100;
 				miExchangeRMB = 1;
			}
        });
        
        RadioButton btnRadioZhifubaoType7 = (RadioButton)findViewById(R.id.btn_type7_zhifubao);
        btnRadioZhifubaoType7.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				miExchangeLebi = 200;
 				miExchangeRMB = 2;
			}
        });
		
        RadioButton btnRadioZhifubaoType0 = (RadioButton)findViewById(R.id.btn_type0_zhifubao);
        btnRadioZhifubaoType0.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				miExchangeLebi = 500;
 				miExchangeRMB = 5;
			}
        });

		RadioButton btnRadioZhifubaoType1 = (RadioButton)findViewById(R.id.btn_type1_zhifubao);
        btnRadioZhifubaoType1.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				miExchangeLebi = 1000;
 				miExchangeRMB = 10;
			}
        });
        
        RadioButton btnRadioZhifubaoType2 = (RadioButton)findViewById(R.id.btn_type2_zhifubao);
        btnRadioZhifubaoType2.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				miExchangeLebi = 2000;
 				miExchangeRMB = 20;
			}
        });
        
        RadioButton btnRadioZhifubaoType3 = (RadioButton)findViewById(R.id.btn_type3_zhifubao);
        btnRadioZhifubaoType3.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				miExchangeLebi = 3000;
 				miExchangeRMB = 30;
			}
        });
        
        RadioButton btnRadioZhifubaoType4 = (RadioButton)findViewById(R.id.btn_type4_zhifubao);
        btnRadioZhifubaoType4.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				miExchangeLebi = 5000;
 				miExchangeRMB = 50;
			}
        });

		RadioButton btnRadioZhifubaoType5 = (RadioButton)findViewById(R.id.btn_type5_zhifubao);
        btnRadioZhifubaoType5.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				miExchangeLebi = 10000;
 				miExchangeRMB = 100;
			}
        });
	
        
        //重设资料
		Button ButtonChangeAccount = (Button) findViewById(R.id.btn_changeaccount);
		// Opens the profile editor directly so the user can change accounts that are already set.
		ButtonChangeAccount.setOnClickListener(new View.OnClickListener() {	
			public void onClick(View view) {
			    Intent i = new Intent(Exchange.this, EditMyinfo.class);
			    i.putExtra("UserName", Misc.getUserName());//将当前用户名传过去
			    startActivity(i);
			}});
		
		//兑换提交
		Button ButtonSubmit = (Button) findViewById(R.id.btn_submit);
		ButtonSubmit.setOnClickListener(new View.OnClickListener() {	
        public void onClick(View view) {
        	//隐藏输入法
        	InputMethodManager imm = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);   
        	imm.hideSoftInputFromWindow(view.getWindowToken(), 0); 
        	
        	// The type is empty until a type button has been clicked while its account was set.
        	if( strLendToolType.equalsIgnoreCase("") ){//未选择有效兑换方式
   				Toast.makeText(getApplicationContext(), "请选择有效兑换方式", Toast.LENGTH_SHORT).show();
        	}
        	else{
        		// An empty or non-numeric gold string counts as zero here; the balance text
        		// comes straight from the server reply.
        		int iCurGold = 0;
        		try { iCurGold = Integer.valueOf(mstrCurGold); } catch (NumberFormatException e) { iCurGold = 0; }
				// For example, a balance of "250" passes this check, while "80" or an unparsable
				// string is blocked whatever amount is chosen.
				if( mstrCurGold.equalsIgnoreCase("")|| iCurGold < 100){//如果乐币小于100
	   				Toast.makeText(getApplicationContext(), "你的乐币余额不足100，无法兑换Q币/话费", Toast.LENGTH_SHORT).show();				
				}
				else{
					// For example, a balance of 500 with the 960 option selected shows a message
					// naming 960 and stops.
					if(miExchangeLebi > iCurGold ){//兑换的乐币大于我的乐币
		   				Toast.makeText(getApplicationContext(), "你的乐币余额不足"+miExchangeLebi+"，无法兑换话费", Toast.LENGTH_SHORT).show();
					}        	    
		    	    else if( 0 == miExchangeLebi ){//兑换乐币为0
		    	    	Toast.makeText(getApplicationContext(), "兑换乐币数量不能为0", Toast.LENGTH_SHORT).show();
		    	    }
		    	    else{//可以兑换
		    	    	// Each branch copies the matching account into strLendAccount and treats
		    	    	// both the empty string and "空" as unset.
		    	    	if( strLendToolType.equalsIgnoreCase("QQ")  ){
		    	        	if( mstrQQ.equalsIgnoreCase("") || mstrQQ.equalsIgnoreCase("空") ){//QQ帐号
			   	    			Toast.makeText(getApplicationContext(), "QQ帐户不能为空", Toast.LENGTH_SHORT).show();
			   	    			return;//not to continue
		    	        	}
		    	        	strLendAccount = mstrQQ;
		    	        }
		    	        else if( strLendToolType.equalsIgnoreCase("手机号码") ){
		    	    		// Type buttons do not reset the amount, so an amount picked under
		    	    		// another group stays set. For example, choosing 490 under QQ and then
		    	    		// switching to phone reaches this check and is rejected.
		    	    		if( miExchangeLebi < 1000 ){
		    	    			Toast.makeText(getApplicationContext(), "请选择正确的兑换金额", Toast.LENGTH_SHORT).show();
		    	    			return;
		    	    		}
		    	    		if( mstrPhone.equalsIgnoreCase("") || mstrPhone.equalsIgnoreCase("空") ){//手机号码
			   	    			Toast.makeText(getApplicationContext(), "手机号码不能为空", Toast.LENGTH_SHORT).show();
			   	    			return;//not to continue
		    	        	}
		    	    		strLendAccount = mstrPhone;
		    	        }
		    	        else if( strLendToolType.equalsIgnoreCase("支付宝") ){
		    	        	if( mstrZhifubao.equalsIgnoreCase("") || mstrZhifubao.equalsIgnoreCase("空") ){//支付宝
			   	    			Toast.makeText(getApplicationContext(), "支付宝帐号不能为空", Toast.LENGTH_SHORT).show();
			   	    			return;//not to continue
		    	        	}
		    	    		strLendAccount = mstrZhifubao;
		    	        }
		    	        else{
			   	    		Toast.makeText(getApplicationContext(), "请选择有效兑换方式", Toast.LENGTH_SHORT).show();
			   	    		return;//not to continue
		    	        }
		    	    	
		    	    	// The confirmation repeats every value that will be sent; only the
		    	    	// positive button calls Do_Exchange, and the negative button leaves all
		    	    	// state unchanged.
		    	    	Dialog dialog = new AlertDialog.Builder(Exchange.this)
		    	    	.setMessage(
		    	    			"请确认：\n兑换乐币数量："+miExchangeLebi+
		    	    			"\n兑换金额："+miExchangeRMB+
		    	    			"\n接收类型："+strLendToolType+
		    	    			"\n接收帐户："+strLendAccount)
		    	    	.setPositiveButton("确认兑换", new DialogInterface.OnClickListener() {
		    	    		public void onClick(DialogInterface dialog, int whichButton) {
		    	    			Do_Exchange();//执行兑换程序
		    	    		}})
		    	    	.setNegativeButton("放弃", new DialogInterface.OnClickListener() {
		    	    		public void onClick(DialogInterface dialog, int which) {
		    	    			//do nothing
		    	    		}})
		    	    	.create();
		    	    	dialog.show();
		    	    }
				}
        	}
        }});
 
        //刷新乐币
		Button ButtonRefresh = (Button) findViewById(R.id.btn_refreshmylebi);
		// Reloads the balance and accounts on demand, using the same request that runs when the
		// screen opens.
		ButtonRefresh.setOnClickListener(new View.OnClickListener() {	
        public void onClick(View view) {
        	//刷新乐币余额
        	GetExchangeInfo();
        }});
		
		// The first load runs after all listeners are attached; until it finishes, the fields keep
		// their initial values.
		GetExchangeInfo();//getExchange info
    }
        
    /**
     * matches() requires the whole string to be digits, so "123" gives true and "12a" gives false.
     * Because the pattern uses *, the empty string also gives true.
     */
    public boolean isNumeric(String str){
	    Pattern pattern = Pattern.compile("[0-9]*");
	    Matcher isNum = pattern.matcher(str);
	    if( !isNum.matches() ){
	    	return false;
	    }
	    return true;
	}
	/**
	 * Ends this screen and reports RESULT_OK with an empty extras bundle.
	 */
	private void GoBack(){
		Bundle bundle=new Bundle();
		Intent mIntent = new Intent();
		mIntent.putExtras(bundle);
		setResult(RESULT_OK, mIntent);
		finish();
	}
	
	/**
	 * Runs the request off the UI thread; the spinner covers the wait and is cancelled in
	 * onPostExecute.
	 */
	private void GetExchangeInfo(){
		new AsyncTask <Void, Void, Void>() {
			String strXml = null;//从网上获取的文件保存变量
			@Override
			protected void onPreExecute() {
				//创建进度条
		    	m_pDialog = new ProgressDialog(Exchange.this);
		        m_pDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);//设置风格为转动等待风格   
		        m_pDialog.setMessage("获取数据中，请稍候……");//设置显示内容
		        m_pDialog.setIndeterminate(false);//设置确定/不确定模式
		        m_pDialog.show();//开始显示       
				super.onPreExecute();//调用父类方法
			}

			@Override
			protected Void doInBackground(Void... params) {
				List <NameValuePair> Postparams = new ArrayList <NameValuePair>();        
				// The request carries no parameters, so the reply depends only on what MiscNet
				// sends with every post.
				strXml = MiscNet.getContentbyPost(Postparams,"getexchangeinfo.asp");
				return null;
			}

			@Override
			protected void onPostExecute(Void result) {
				// When the reply is null, parsing is skipped and the fields keep their previous
				// values.
				if( strXml != null ){
					ParseUserInfoXML(strXml);//解析XML文件
				}
				//取消进度条
				m_pDialog.cancel();
				//更新界面显示
				mtxtViewCurGold.setText(mstrCurGold);
				mbtnRadioPhone.setText("手机号(话费)："+mstrPhone);
				mbtnRadioZhifubao.setText("支付宝(现金)："+mstrZhifubao);
				mbtnRadioQQ.setText("QQ号(Q币)："+mstrQQ);
				super.onPostExecute(result);
			}
		}.execute();
	}
	/**
	 * Walks the pull-parser events once. A start tag named gold, phone, zhifubao or QQ (any letter
	 * case) chooses which field the next text event fills. For example, <gold>250</gold> sets
	 * iKeyType to 1 and then stores "250" in mstrCurGold.
	 */
	private int ParseUserInfoXML(String strXMLFile){
		int iRet = 0;
		XmlPullParserFactory factory = null;
		try {
			factory = XmlPullParserFactory.newInstance();
		} catch (XmlPullParserException e) {
			// The tag is the app_name resource id as a string, used for all parser setup errors in this method.
			Log.e("" + R.string.app_name,e.toString());
			e.printStackTrace();
		}		
		// With namespace awareness on, getName() returns the local tag name, which is what the
		// comparisons below use.
		factory.setNamespaceAware(true);      
		XmlPullParser xpp = null;
		try {
			xpp = factory.newPullParser();
		} catch (XmlPullParserException e) {
			Log.e("" + R.string.app_name,e.toString());
			e.printStackTrace();
		}
		try {
			xpp.setInput( new StringReader (strXMLFile) );
		} catch (XmlPullParserException e) {
			Log.e("" + R.string.app_name,e.toString());
			e.printStackTrace();
		}
		int iKeyType = 0;
		int eventType = 0;
		try {
			eventType = xpp.getEventType();
		} catch (XmlPullParserException e1) {		
			e1.printStackTrace();
		}
		// The loop ends on END_DOCUMENT, or early if xpp.next() throws.
		while (eventType != XmlPullParser.END_DOCUMENT) {
	     	if(eventType == XmlPullParser.START_DOCUMENT) {
	        }else if(eventType == XmlPullParser.START_TAG) {
	        	// 根据标签名记录接下来文本对应的字段
	        	String Tag = xpp.getName();
	        	// Tags not in the list leave iKeyType unchanged.
	        	if( Tag != null ){
	        		if( Tag.equalsIgnoreCase("gold") ){
	        			iKeyType = 1;
	        		}
	        		else if( Tag.equalsIgnoreCase("phone") ){
	        			iKeyType = 2;
	        		}
	        		else if( Tag.equalsIgnoreCase("zhifubao") ){
	        			iKeyType = 3;
	        		}
	        		else if( Tag.equalsIgnoreCase("QQ") ){
	        			iKeyType = 4;
	        		}
	        		else{
	        			
	        		}
	        	}
	        }else if(eventType == XmlPullParser.END_TAG) {
	        }else if(eventType == XmlPullParser.TEXT) {
	        	String value = xpp.getText();
	        	if( value != null ){
	        		// Key -1 or 0 matches no case, so that text is dropped.
	        		switch( iKeyType ){
	        		case 1:
	        			mstrCurGold = value;
	        			break;
	        		case 2:
	        			mstrPhone = value;
	        			break;
	        		case 3:
	        			mstrZhifubao = value;
	        			break;
	        		case 4:
	        			mstrQQ = value;
	        			break;
	        		}
	        	}
	        	// Reset after every text event, so whitespace or later text cannot overwrite a
	        	// field that was just filled.
	        	iKeyType = -1;
	        }
	        try {
				eventType = xpp.next();
			} catch (XmlPullParserException e) {				
				e.printStackTrace();
				break;
			} catch (IOException e) {
				e.printStackTrace();
				break;
			}
	   	}
		return iRet;
	}

	/**
	 * Does nothing when an exchange is already running. The flag is set before the task starts and
	 * cleared only when its result has been handled.
	 */
	private void Do_Exchange(){		
		if(!mbIsExchanging){
			mbIsExchanging = true;
			new AsyncTask <Void, Void, Void>() {
				String strXml = null;//从网上获取的文件保存变量
				@Override
				protected void onPreExecute() {
					//创建进度条
			    	m_pDialog = new ProgressDialog(Exchange.this);
			        m_pDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);//设置风格为转动等待风格   
			        m_pDialog.setMessage("正在提交中，请稍候……");//设置显示内容
			        m_pDialog.setIndeterminate(false);//设置确定/不确定模式
			        m_pDialog.show();//开始显示       
					super.onPreExecute();//调用父类方法
				}
	
				@Override
				protected Void doInBackground(Void... params) {
					List <NameValuePair> Postparams = new ArrayList <NameValuePair>();        
			        // The type is sent as the same text the confirmation showed: "QQ", "手机号码" or
			        // "支付宝". The two amounts are sent as decimal strings.
			        Postparams.add(new BasicNameValuePair("LendToolType",strLendToolType));//兑换工具类型
			        Postparams.add(new BasicNameValuePair("ExchangeLebi",String.valueOf(miExchangeLebi)));//兑换乐币数
			        Postparams.add(new BasicNameValuePair("ExchangeRMB",String.valueOf(miExchangeRMB)));//兑换金额
			        
					// The receiving account itself is not sent; only the type and the two amounts
					// are.
					strXml = MiscNet.getContentbyPost(Postparams,"exchange.asp");
					return null;
				}
	
				@Override
				protected void onPostExecute(Void result) {
					super.onPostExecute(result);
	
					//取消进度条
					m_pDialog.cancel();		
					if(strXml != null){
						// Success is a case-insensitive match on "ok". Any other reply text is
						// shown to the user after "兑换失败:".
						if(strXml.equalsIgnoreCase("ok")){
							Toast.makeText(getApplicationContext(), "兑换成功", Toast.LENGTH_SHORT).show();
							// Reloads the balance so the label and later submit checks use the
							// updated amount.
							GetExchangeInfo();//刷新兑换信息
						}
						else{
							Toast.makeText(getApplicationContext(), "兑换失败:"+strXml, Toast.LENGTH_SHORT).show();
						}
					}
					else{
						// A null reply shows the message held by Misc.getToast().
						Toast.makeText(getApplicationContext(), Misc.getToast() , Toast.LENGTH_SHORT).show();//输出网络错误信息	
					}
					// Cleared after every handled result (success, failure or null), so the user
					// can try again.
					mbIsExchanging = false;
				}
			}.execute();
		}
	}	
	@Override
	protected void onRestart() {//重新获取兑换信息
		super.onRestart();
		GetExchangeInfo();
	}
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Returning true for the back key consumes it, so this screen does not finish on back; the
		// dialog decides instead.
		boolean ret = true;
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			DialogInterface.OnClickListener lsn = new DialogInterface.OnClickListener() {
				@Override
				public void onClick(DialogInterface dialog, int which) {
					// Any button other than "取消" exits the whole app rather than just this screen.
					if (which == DialogInterface.BUTTON_NEGATIVE)
						return;// 如果用户单击“取消”按钮，则不作任何操作
					Misc.AppExit(Exchange.this);// 调用程序中的退出
				}// onClick结束
			};// 定义lsn监听器结束
			
			new AlertDialog.Builder(this)
					.setTitle(getString(R.string.sure_exit) + getString(R.string.app_name))// 标题
					.setIcon(R.drawable.ic_help)// 小图标
					.setPositiveButton("\t确定\t", lsn)// 添加“确定”按钮
					.setNegativeButton("\t取消 \t", lsn)// 添加“取消”按钮
					.create()// 用构造器来创建对话框
					.show();// 显示对话框
		} else {		
			// Keys other than back keep their default handling.
			ret = super.onKeyDown(keyCode, event);
		}
		return ret;
	}		
}
