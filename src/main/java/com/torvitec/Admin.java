/*
 * Back-office screen for staff roles reported by Misc: onCreate checks those roles, inflates the
 * admin layout, wires every button, then hides controls according to role. Buttons come in three
 * kinds. Some post the typed user ID (and ad ID) to a server script through
 * MiscNet.getContentbyPost and toast the reply. Some fetch a report and show it in a dialog. The
 * rest open another activity with extras. Hiding is done by four role blocks run one after
 * another, so their effects add up; GoBack closes the screen with RESULT_CANCELED.
 */
package com.torvitec;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Toast;

import java.util.ArrayList;
import java.util.List;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;

public class Admin extends Activity {
	/**
	 * User ID typed by the operator; read by the three posting buttons and the user-info button,
	 * and sent as "targetuser" or passed as "UserName".
	 */
	private EditText meditUserID = null;
	/**
	 * Ad ID typed by the operator; only the ad-owner button reads it, sending it as "adid"
	 * together with the user ID.
	 */
	private EditText meditAdId = null;

	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Admin, partner, finance, sale and customer-service roles are let in; anyone else gets
		// finish(), which only schedules the close, so the rest of onCreate still runs.
		if(false==Misc.IsAdminUser() && false==Misc.IsPartnerUser() && false==Misc.IsFinanceUser()&&false==Misc.IsSaleUser()&&false==Misc.IsCustomerServicer())
			finish();

		// The no-title feature has to be requested before setContentView, since Android rejects
		// window features requested after content has been added.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.admin);

		meditUserID = (EditText)findViewById(R.id.edittext_UserID);
		meditAdId = (EditText)findViewById(R.id.edittext_AdID);
		
		Button ButtonBack = (Button) findViewById(R.id.btn_back);
		ButtonBack.setOnClickListener(new Button.OnClickListener() {
			public void onClick(View v) {
				GoBack();
			}
		});
		
		Button ButtonSetCheating = (Button) findViewById(R.id.btn_cheating);
		ButtonSetCheating.setOnClickListener(new Button.OnClickListener() {
			public void onClick(View v) {
				// The post is made synchronously inside the click handler, and the reply body is
				// toasted as-is; when getContentbyPost returns null, Misc.getToast() supplies the
				// text instead.
				String strUserID = meditUserID.getText().toString();
				if (strUserID != null) {
					List<NameValuePair> Postparams = new ArrayList<NameValuePair>();
					Postparams.add(new BasicNameValuePair("targetuser", strUserID));
					String strXml = MiscNet.getContentbyPost(Postparams, "setcheatinguser.asp");
					if (strXml != null) {
						Toast.makeText(getApplicationContext(), strXml, Toast.LENGTH_SHORT) .show();
					} else {
						Toast.makeText(getApplicationContext(), Misc.getToast(), Toast.LENGTH_SHORT) .show();
					}
				}
			}
		});
		
		Button ButtonXtestVIP = (Button) findViewById(R.id.btn_xtestvip);
		ButtonXtestVIP.setOnClickListener(new Button.OnClickListener() {
			public void onClick(View v) {
				// Same flow as the cheating button, against admansetxtestvip.asp.
				String strUserID = meditUserID.getText().toString();
				if (strUserID != null) {
					List<NameValuePair> Postparams = new ArrayList<NameValuePair>();
					Postparams.add(new BasicNameValuePair("targetuser", strUserID));
					String strXml = MiscNet.getContentbyPost(Postparams, "admansetxtestvip.asp");
					if (strXml != null) {
						Toast.makeText(getApplicationContext(), strXml, Toast.LENGTH_SHORT) .show();
					} else {
						Toast.makeText(getApplicationContext(), Misc.getToast(), Toast.LENGTH_SHORT) .show();
					}
				}
			}
		});
		
		Button ButtonAdowner = (Button) findViewById(R.id.btn_adowner);
		ButtonAdowner.setOnClickListener(new Button.OnClickListener() {
			public void onClick(View v) {
				String strUserID = meditUserID.getText().toString();
				// Both fields go out in one post: "targetuser" from the user ID field and "adid"
				// from the ad ID field.
				String strAdID = meditAdId.getText().toString();
				if (strUserID != null && strAdID != null) {
					List<NameValuePair> Postparams = new ArrayList<NameValuePair>();
					Postparams.add(new BasicNameValuePair("targetuser", strUserID));
					Postparams.add(new BasicNameValuePair("adid", strAdID));
					String strXml = MiscNet.getContentbyPost(Postparams, "admansetadowner.asp");
					if (strXml != null) {
						Toast.makeText(getApplicationContext(), strXml, Toast.LENGTH_SHORT) .show();
					} else {
						Toast.makeText(getApplicationContext(), Misc.getToast(), Toast.LENGTH_SHORT) .show();
					}
				}
				
			}
		});
		
		Button ButtonPrivateMsg = (Button) findViewById(R.id.btn_myPrivateMsg);
		ButtonPrivateMsg.setOnClickListener(new Button.OnClickListener() {
			public void onClick(View v) {
				// Opens with no extras, unlike the post box below, which is given posttype
				// "public".
				Intent i = new Intent(Admin.this, PrivateMsg.class);	
		    	startActivity(i);
			}
		});
		
		Button ButtonPostBox = (Button) findViewById(R.id.btn_postbox);
		ButtonPostBox.setOnClickListener(new Button.OnClickListener() {
			public void onClick(View v) {
				Intent i = new Intent(Admin.this, PostBox.class);
				i.putExtra("posttype", "public");
		    	startActivity(i);
			}
		});
		
		Button Buttonbtn_UserInfo = (Button) findViewById(R.id.btn_userinfo);
		Buttonbtn_UserInfo.setOnClickListener(new Button.OnClickListener() {
			public void onClick(View v) {
				String strUserID = meditUserID.getText().toString();
				if(strUserID!=null){
					// No request is made here; the typed ID is only handed over as the "UserName"
					// extra.
					Intent i = new Intent(Admin.this, PersonalInfo.class);
					i.putExtra("UserName", strUserID);
					startActivity(i);
				}
			}
		});
		
		Button Buttonbtn_NewLottery = (Button) findViewById(R.id.btn_newlottery);
		Buttonbtn_NewLottery.setOnClickListener(new Button.OnClickListener() {
			public void onClick(View v) {
				Intent i = new Intent(Admin.this, NewLottery.class);  
		    	startActivity(i);
			}
		});
		
		Button Buttonbtn_Exception = (Button) findViewById(R.id.btn_exceptioninfo);
		Buttonbtn_Exception.setOnClickListener(new Button.OnClickListener() {
			public void onClick(View v) {
				// Shows whatever text Misc holds in mstrExceptionInfo at click time; the
				// local-exception button does the same with mstrExceptionInfo2.
				Misc.ShowDialog(Admin.this, Misc.mstrExceptionInfo);
			}
		});
		
		Button Buttonbtn_VisitInfo = (Button) findViewById(R.id.btn_visitinfo);
		Buttonbtn_VisitInfo.setOnClickListener(new Button.OnClickListener() {
			public void onClick(View v) {
				List<NameValuePair> Postparams = new ArrayList<NameValuePair>();
				// Posts an empty parameter list and shows the reply in a dialog rather than a
				// toast; a null reply falls back to the Misc.getToast() toast.
				String strXml = MiscNet.getContentbyPost(Postparams, "getvisitinfo.asp");
				if (strXml != null) {
					Misc.ShowDialog(Admin.this, strXml);
				} else {
					Toast.makeText(getApplicationContext(), Misc.getToast(), Toast.LENGTH_SHORT) .show();
				}
			}
		});
		
		Button Buttonbtn_RMBTotal = (Button) findViewById(R.id.btn_rmbtotal);
		Buttonbtn_RMBTotal.setOnClickListener(new Button.OnClickListener() {
			public void onClick(View v) {
				List<NameValuePair> Postparams = new ArrayList<NameValuePair>();
				// Same empty-parameter post and dialog as the visit-info button, against
				// getleleyuanrmb_total.asp.
				String strXml = MiscNet.getContentbyPost(Postparams, "getleleyuanrmb_total.asp");
				if (strXml != null) {
					Misc.ShowDialog(Admin.this, strXml);
				} else {
					Toast.makeText(getApplicationContext(), Misc.getToast(), Toast.LENGTH_SHORT) .show();
				}
			}
		});

		Button Buttonbtn_LocalException = (Button) findViewById(R.id.btn_localexceptioninfo);
		Buttonbtn_LocalException.setOnClickListener(new Button.OnClickListener() {
			public void onClick(View v) {
				Misc.ShowDialog(Admin.this, Misc.mstrExceptionInfo2);
			}
		});
		
		// The three list buttons all open CommonList and differ only in the listtype extra:
		// btn_lelermbpro sends "lelermb2", btn_lelermb sends "lelermb" and btn_delaypay sends
		// "lelermb3".
		Button ButtonQbiExchange = (Button) findViewById(R.id.btn_lelermbpro);
		ButtonQbiExchange.setOnClickListener(new Button.OnClickListener() {
			public void onClick(View v) {
				Intent i = new Intent(Admin.this, CommonList.class);
				i.putExtra("listtype", "lelermb2");
				startActivity(i);
			}
		});

		Button ButtonHuafeiExchange = (Button) findViewById(R.id.btn_lelermb);
		ButtonHuafeiExchange.setOnClickListener(new Button.OnClickListener() {
			public void onClick(View v) {
				Intent i = new Intent(Admin.this, CommonList.class);
				i.putExtra("listtype", "lelermb");
				startActivity(i);
			}
		});

		Button ButtonXianjinExchange = (Button) findViewById(R.id.btn_delaypay);
		ButtonXianjinExchange.setOnClickListener(new Button.OnClickListener() {
			public void onClick(View v) {
				Intent i = new Intent(Admin.this, CommonList.class);
				i.putExtra("listtype", "lelermb3");
				startActivity(i);
			}
		});
		
		Button Buttonbtn_DirectPay = (Button) findViewById(R.id.btn_directpay);
		Buttonbtn_DirectPay.setOnClickListener(new Button.OnClickListener() {
			public void onClick(View v) {
				Intent i = new Intent(Admin.this, DirectPay.class);
				startActivity(i);
			}
		});
		
		// Both router buttons open WifiNewone and differ only in the "type" extra, "initroute" or
		// "wifinewone".
		Button Buttonbtn_initroute = (Button) findViewById(R.id.btn_initrouter);
		Buttonbtn_initroute.setOnClickListener(new Button.OnClickListener() {
			public void onClick(View v) {
				Intent i = new Intent(Admin.this, WifiNewone.class);
				i.putExtra("type", "initroute");
				startActivity(i);
			}
		});
		
		Button Buttonbtn_wifinewone = (Button) findViewById(R.id.btn_wifinewone);
		Buttonbtn_wifinewone.setOnClickListener(new Button.OnClickListener() {
			public void onClick(View v) {
				Intent i = new Intent(Admin.this, WifiNewone.class);
				i.putExtra("type", "wifinewone");
				startActivity(i);
			}
		});
		
		Button Buttonbtn_MytuijianWifi = (Button) findViewById(R.id.btn_mytuijianwifi);
		Buttonbtn_MytuijianWifi.setOnClickListener(new Button.OnClickListener() {
			public void onClick(View v) {
				Intent i = new Intent(Admin.this, CommonList.class);
				i.putExtra("listtype", "mytuijianwifi");
				// Besides listtype "mytuijianwifi", the name from Misc.getUserName() goes along as
				// the "seperate" extra.
				i.putExtra("seperate", Misc.getUserName());
				startActivity(i);
			}
		});
		
		Button Buttonbtn_GetSerial = (Button) findViewById(R.id.btn_getserial);
		Buttonbtn_GetSerial.setOnClickListener(new Button.OnClickListener() {
			public void onClick(View v) {
				// Builds a WifiManageClass for this activity, sends its current SSID as "ssid" to
				// wifi/getserial.asp and shows the reply in a dialog.
				WifiManageClass mWifiManager = new WifiManageClass(Admin.this);
				List<NameValuePair> Postparams = new ArrayList<NameValuePair>();
				Postparams.add(new BasicNameValuePair("ssid", mWifiManager.getSSID()));
				String strXml = MiscNet.getContentbyPost(Postparams, "wifi/getserial.asp");
				if (strXml != null) {
					Misc.ShowDialog(Admin.this, strXml);
				} else {
					Toast.makeText(getApplicationContext(), Misc.getToast(), Toast.LENGTH_SHORT) .show();
				}
			}
		});
		
		Button Buttonbtn_ApkTest = (Button) findViewById(R.id.btn_apktest);
		Buttonbtn_ApkTest.setOnClickListener(new Button.OnClickListener() {
			public void onClick(View v) {
				Intent i = new Intent(Admin.this, TestApk.class);
				startActivity(i);
			}
		});
		
		// Partners keep only the visit-info and back buttons; every field and other button is
		// hidden.
		if(Misc.IsPartnerUser()){
			meditUserID.setVisibility(View.GONE);
			meditAdId.setVisibility(View.GONE);
			ButtonXtestVIP.setVisibility(View.GONE);
			ButtonAdowner.setVisibility(View.GONE);
			ButtonSetCheating.setVisibility(View.GONE);
			ButtonPrivateMsg.setVisibility(View.GONE);
			ButtonPostBox.setVisibility(View.GONE);
			Buttonbtn_UserInfo.setVisibility(View.GONE);
			Buttonbtn_NewLottery.setVisibility(View.GONE);
			Buttonbtn_Exception.setVisibility(View.GONE);
			ButtonHuafeiExchange.setVisibility(View.GONE);
			Buttonbtn_LocalException.setVisibility(View.GONE);
			ButtonQbiExchange.setVisibility(View.GONE);
			Buttonbtn_RMBTotal.setVisibility(View.GONE);
			ButtonXianjinExchange.setVisibility(View.GONE);	
			Buttonbtn_DirectPay.setVisibility(View.GONE);
			Buttonbtn_wifinewone.setVisibility(View.GONE);
			Buttonbtn_initroute.setVisibility(View.GONE);
			Buttonbtn_MytuijianWifi.setVisibility(View.GONE);
			Buttonbtn_GetSerial.setVisibility(View.GONE);
			Buttonbtn_ApkTest.setVisibility(View.GONE);
		}
		
		// Finance users keep the three CommonList buttons (lelermb, lelermb2, lelermb3) and back.
		if(Misc.IsFinanceUser()){
			meditUserID.setVisibility(View.GONE);
			meditAdId.setVisibility(View.GONE);
			Buttonbtn_VisitInfo.setVisibility(View.GONE);
			ButtonXtestVIP.setVisibility(View.GONE);
			ButtonAdowner.setVisibility(View.GONE);
			ButtonSetCheating.setVisibility(View.GONE);
			ButtonPrivateMsg.setVisibility(View.GONE);
			ButtonPostBox.setVisibility(View.GONE);
			Buttonbtn_UserInfo.setVisibility(View.GONE);
			Buttonbtn_NewLottery.setVisibility(View.GONE);
			Buttonbtn_Exception.setVisibility(View.GONE);
			Buttonbtn_LocalException.setVisibility(View.GONE);
			Buttonbtn_RMBTotal.setVisibility(View.GONE);
			Buttonbtn_DirectPay.setVisibility(View.GONE);
			Buttonbtn_initroute.setVisibility(View.GONE);
			Buttonbtn_wifinewone.setVisibility(View.GONE);
			Buttonbtn_MytuijianWifi.setVisibility(View.GONE);
			Buttonbtn_GetSerial.setVisibility(View.GONE);
			Buttonbtn_ApkTest.setVisibility(View.GONE);
		}
		
		// Sale users keep btn_wifinewone, btn_mytuijianwifi, btn_getserial and back.
		if(Misc.IsSaleUser()){
			meditUserID.setVisibility(View.GONE);
			meditAdId.setVisibility(View.GONE);
			Buttonbtn_VisitInfo.setVisibility(View.GONE);
			ButtonXtestVIP.setVisibility(View.GONE);
			ButtonAdowner.setVisibility(View.GONE);
			ButtonSetCheating.setVisibility(View.GONE);
			ButtonPrivateMsg.setVisibility(View.GONE);
			ButtonPostBox.setVisibility(View.GONE);
			Buttonbtn_UserInfo.setVisibility(View.GONE);
			Buttonbtn_NewLottery.setVisibility(View.GONE);
			Buttonbtn_Exception.setVisibility(View.GONE);
			ButtonHuafeiExchange.setVisibility(View.GONE);
			Buttonbtn_LocalException.setVisibility(View.GONE);
			ButtonQbiExchange.setVisibility(View.GONE);
			Buttonbtn_RMBTotal.setVisibility(View.GONE);
			ButtonXianjinExchange.setVisibility(View.GONE);	
			Buttonbtn_DirectPay.setVisibility(View.GONE);
			Buttonbtn_initroute.setVisibility(View.GONE);
			Buttonbtn_ApkTest.setVisibility(View.GONE);
		}
		
		// Customer service keeps only btn_directpay and back. The blocks only ever hide, so a user
		// holding two of these roles sees just the controls both roles keep, while an admin
		// holding none of the other four roles sees everything.
		if(Misc.IsCustomerServicer()){
			meditUserID.setVisibility(View.GONE);
			meditAdId.setVisibility(View.GONE);
			Buttonbtn_VisitInfo.setVisibility(View.GONE);
			ButtonXtestVIP.setVisibility(View.GONE);
			ButtonAdowner.setVisibility(View.GONE);
			ButtonSetCheating.setVisibility(View.GONE);
			ButtonPrivateMsg.setVisibility(View.GONE);
			ButtonPostBox.setVisibility(View.GONE);
			Buttonbtn_UserInfo.setVisibility(View.GONE);
			Buttonbtn_NewLottery.setVisibility(View.GONE);
			Buttonbtn_Exception.setVisibility(View.GONE);
			ButtonHuafeiExchange.setVisibility(View.GONE);
			Buttonbtn_LocalException.setVisibility(View.GONE);
			ButtonQbiExchange.setVisibility(View.GONE);
			Buttonbtn_RMBTotal.setVisibility(View.GONE);
			ButtonXianjinExchange.setVisibility(View.GONE);	
			Buttonbtn_initroute.setVisibility(View.GONE);
			Buttonbtn_wifinewone.setVisibility(View.GONE);
			Buttonbtn_MytuijianWifi.setVisibility(View.GONE);
			Buttonbtn_GetSerial.setVisibility(View.GONE);
			Buttonbtn_ApkTest.setVisibility(View.GONE);
			
		}
	}
	
	/**
	 * The result intent carries an empty bundle, so a caller reading extras from it finds no
	 * values; finish() then closes the screen.
	 */
	private void GoBack() {
		Intent mIntent = new Intent();
		Bundle bundle = new Bundle();
		mIntent.putExtras(bundle);
		setResult(RESULT_CANCELED, mIntent);
		finish();
	}
}
