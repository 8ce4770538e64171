/*
 * Renews access to the wifi named by the "ssid" extra by paying lebi. onCreate wires the views and
 * calls GetWifiPayInfo. That task posts the ssid to wifi/getwifipayinfo.asp and takes the balance,
 * phone, address and four period prices from the first object of the returned JSON array. It then
 * makes a button visible for each non-empty price. Each button parses its price and passes it to
 * Pay, which checks it against the stored balance before asking for confirmation. Do_Pay then
 * posts the amount and ssid to wifi/paywifi.asp. The price and balance fields are shared state:
 * the fetch writes them and the buttons read them. Both tasks reuse m_pDialog, and mbIsPaying
 * keeps a single payment in flight.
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
import android.text.ClipboardManager;
import android.util.Log;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.TextView;
import android.widget.Toast;

import java.util.ArrayList;
import java.util.List;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class WifiPay extends Activity {
	ProgressDialog m_pDialog;
	/**
	 * The balance is kept as the server's string. Until a fetch sets it, "0" makes Pay reject any
	 * positive price.
	 */
	private String mstrCurGold = "0";
	private String mstrPhone = "";
	/**
	 * The prices are the server's strings. An empty string means that period got no label and was
	 * not made visible.
	 */
	private String mstrCostofHour = "";
	private String mstrCostofDay = "";
	private String mstrCostofMonth = "";
	private String mstrCosftofHalfYear = "";

	private TextView mtxtViewCurGold = null;
	private TextView mtxtViewPhone = null;
	private TextView mtxtViewAddress = null;

	private String mstrSSID = "";
	private boolean mbIsPaying = false;
	private Button mButtonSubmit0 = null;
	private Button mButtonSubmit1 = null;
	private Button mButtonSubmit2 = null;
	private Button mButtonSubmit3 = null;

	/** Called when the activity is first created. */
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		requestWindowFeature(Window.FEATURE_NO_TITLE);
		requestWindowFeature(Window.FEATURE_PROGRESS);

		setContentView(R.layout.wifipay);

		// Get Params
		Bundle extras = getIntent().getExtras();
		if (extras != null) {
			mstrSSID = extras.getString("ssid");
		}

		mtxtViewCurGold = (TextView) findViewById(R.id.text_Curlebi);
		mtxtViewPhone = (TextView) findViewById(R.id.text_phone);
		mtxtViewAddress = (TextView) findViewById(R.id.text_address);

		// 设置电话文本为可点击，点击时复制到粘贴板
		mtxtViewPhone.setClickable(true);

		// Copies the phone number currently displayed to the clipboard and confirms it with a
		// toast.
		mtxtViewPhone.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				ClipboardManager clipboardManager = (ClipboardManager) getSystemService(CLIPBOARD_SERVICE);  
				clipboardManager.setText(mtxtViewPhone.getText());  
				Toast.makeText(getApplicationContext(), 
						mtxtViewPhone.getText() + "已复制到粘贴板", 
						Toast.LENGTH_SHORT).show();
			}
		});

		mButtonSubmit0 = (Button) findViewById(R.id.btn_submit0);
		mButtonSubmit0.setOnClickListener(new View.OnClickListener() {
			public void onClick(View view) {
				// The price is parsed at click time, so it reflects the latest fetched string, not
				// a value fixed in onCreate.
				Pay(Integer.valueOf(mstrCostofHour));
			}
		});

		mButtonSubmit1 = (Button) findViewById(R.id.btn_submit1);
		mButtonSubmit1.setOnClickListener(new View.OnClickListener() {
			public void onClick(View view) {
				Pay(Integer.valueOf(mstrCostofDay));
			}
		});

		mButtonSubmit2 = (Button) findViewById(R.id.btn_submit2);
		mButtonSubmit2.setOnClickListener(new View.OnClickListener() {
			public void onClick(View view) {
				Pay(Integer.valueOf(mstrCostofMonth));
			}
		});

		mButtonSubmit3 = (Button) findViewById(R.id.btn_submit3);
		mButtonSubmit3.setOnClickListener(new View.OnClickListener() {
			public void onClick(View view) {
				Pay(Integer.valueOf(mstrCosftofHalfYear));
			}
		});

		// Back
		Button ButtonBack = (Button) findViewById(R.id.btn_back);
		ButtonBack.setOnClickListener(new View.OnClickListener() {
			public void onClick(View view) {
				GoBack();
			}
		});

		GetWifiPayInfo();
	}

	private void Pay(final int iLebiPayed) {
		// if have enough money
		int iCurGold = Integer.valueOf(mstrCurGold);
		// This check runs only on the client. With a balance of "50", a price of 60 gives 60 > 50,
		// shows a toast and opens no dialog. A price of 50 passes, because an equal balance is
		// allowed.
		if (iLebiPayed > iCurGold) {
			Toast.makeText(getApplicationContext(),
					"您的乐币余额不足" + iLebiPayed + "，无法续期", Toast.LENGTH_SHORT).show();
		} else {
			final Dialog dialog = new AlertDialog.Builder(this).setMessage(
					"请确认：\n支付乐币数量：" + iLebiPayed).setPositiveButton("确认续期",
					new DialogInterface.OnClickListener() {
						public void onClick(DialogInterface dialog,
								int whichButton) {
							// iLebiPayed is final, so the confirmed amount is the one that gets
							// posted.
							Do_Pay(iLebiPayed);
						}
					}).setNegativeButton("放弃",
					new DialogInterface.OnClickListener() {
						public void onClick(DialogInterface dialog, int which) {

						}
					}).create();
			dialog.show();
		}
	}

	private void Do_Pay(final int iLebiPayed) {
		// The guard is only read and written on the UI thread, so a second confirmation while a
		// payment runs does nothing.
		if (!mbIsPaying) {
			mbIsPaying = true;
			new AsyncTask<Void, Void, Void>() {
				String strXml = null;

				// Async
				@Override
				protected void onPreExecute() {
					m_pDialog = new ProgressDialog(WifiPay.this);
					m_pDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
					m_pDialog.setMessage("正在提交中，请稍候……");
					m_pDialog.setIndeterminate(false);
					m_pDialog.show();

					super.onPreExecute();
				}

				@Override
				protected Void doInBackground(Void... params) {
					List<NameValuePair> Postparams = new ArrayList<NameValuePair>();
					// The int is posted as its decimal string; for example, 30 is sent as "30".
					Postparams.add(new BasicNameValuePair("lebipayed",
							String.valueOf(iLebiPayed)));
					Postparams.add(new BasicNameValuePair("ssid", mstrSSID));

					strXml = MiscNet.getContentbyPost(Postparams,
							"wifi/paywifi.asp");
					return null;
				}

				@Override
				protected void onPostExecute(final Void result) {
					super.onPostExecute(result);
					m_pDialog.cancel();
					// An "ok" reply in any case closes the screen. Other text is shown after the
					// failure prefix, and a null reply shows Misc.getToast().
					if (strXml != null) {
						if (strXml.equalsIgnoreCase("ok")) {
							Toast.makeText(getApplicationContext(), "支付成功",
									Toast.LENGTH_SHORT).show();
							finish();
						} else {
							Toast.makeText(getApplicationContext(),
									"支付失败：" + strXml, Toast.LENGTH_SHORT).show();
						}
					} else {
						Toast.makeText(getApplicationContext(), Misc.getToast(),
								Toast.LENGTH_SHORT).show();
					}
					// Cleared on every path, so the user can retry after a failure.
					mbIsPaying = false;
				}
			}.execute();
		}
	}

	private void GetWifiPayInfo() {
		new AsyncTask<Void, Void, Void>() {
			String strXml = null;

			// Async
			@Override
			protected void onPreExecute() {
				m_pDialog = new ProgressDialog(WifiPay.this);
				m_pDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
				m_pDialog.setMessage("获取数据中，请稍候……");
				m_pDialog.setIndeterminate(false);
				m_pDialog.show();

				super.onPreExecute();
			}

			@Override
			protected Void doInBackground(Void... params) {
				List<NameValuePair> Postparams = new ArrayList<NameValuePair>();
				// Only the ssid is sent. The reply is expected to be a JSON array whose first
				// object holds the fields read below.
				Postparams.add(new BasicNameValuePair("ssid", mstrSSID));
				strXml = MiscNet.getContentbyPost(Postparams,
						"wifi/getwifipayinfo.asp");
				return null;
			}

			@Override
			protected void onPostExecute(final Void result) {

				String strRetInfo = "";
				String strPhone = "";
				String strAddr = "";

				// If the reply is null, not a JSON array, or an empty array, the locals stay ""
				// and the fields keep their earlier values.
				if (strXml != null) {
					try {
						JSONArray jsonArray = new JSONArray(strXml);
						if (jsonArray.length() > 0) {
							JSONObject obj = jsonArray.getJSONObject(0);
							// getString throws on a missing key. Keys read before the missing one
							// keep their new values and later ones keep their old values. For
							// example, if "address" is missing, info, gold and phone are updated,
							// the address stays "", and all four prices stay as before.
							strRetInfo = obj.getString("info");
							mstrCurGold = obj.getString("gold");
							strPhone = obj.getString("phone");
							strAddr = obj.getString("address");
							mstrCostofHour = obj.getString("CostofHour");
							mstrCostofDay = obj.getString("CostofDay");
							mstrCostofMonth = obj.getString("CostofMonth");
							mstrCosftofHalfYear = obj
									.getString("CosftofHalfYear");
						}
					} catch (JSONException e) {
						// R.string.app_name is an int, so the tag is the resource id's number
						// followed by "maintab".
						Log.e(R.string.app_name + "maintab", e.toString());
					}
				}

				// The spinner closes before any info dialog, so the two never overlap.
				m_pDialog.cancel();
				// "free" must match the whole string in any letter case, while "error" is a
				// case-sensitive substring test. Neither one stops the view updates below.
				if (strRetInfo.equalsIgnoreCase("free")) {
					Misc.ShowDialog(WifiPay.this, "免费使用，无需续期");
				} else if (strRetInfo.contains("error")) {
					Misc.ShowDialog(WifiPay.this, "获取数据错误，原因：" + strRetInfo);
				}

				// The views are filled even after a failed fetch, showing whatever the fields and
				// locals hold.
				mtxtViewCurGold.setText(mstrCurGold);
				mtxtViewPhone.setText(strPhone);
				mtxtViewAddress.setText(strAddr);

				if (!mstrCostofHour.equalsIgnoreCase("")) {
					// The label is the price followed by two tabs and the period text. The button
					// is made visible only when a price arrived.
					mButtonSubmit0.setText(mstrCostofHour + "乐币\t\t续一小时");
					mButtonSubmit0.setVisibility(View.VISIBLE);
				}

				if (!mstrCostofDay.equalsIgnoreCase("")) {
					mButtonSubmit1.setText(mstrCostofDay + "乐币\t\t续一天(24小时)");
					mButtonSubmit1.setVisibility(View.VISIBLE);
				}

				if (!mstrCostofMonth.equalsIgnoreCase("")) {
					mButtonSubmit2.setText(mstrCostofMonth + "乐币\t\t续一个月");
					mButtonSubmit2.setVisibility(View.VISIBLE);
				}

				if (!mstrCosftofHalfYear.equalsIgnoreCase("")) {
					mButtonSubmit3.setText(mstrCosftofHalfYear + "乐币\t\t续半年");
					mButtonSubmit3.setVisibility(View.VISIBLE);
				}

				super.onPostExecute(result);
			}
		}.execute();
	}

	/**
	 * Sets RESULT_CANCELED with an empty extras bundle before closing.
	 */
	private void GoBack() {
		Intent mIntent = new Intent();

		// Returns Data
		Bundle bundle = new Bundle();
		mIntent.putExtras(bundle);

		setResult(RESULT_CANCELED, mIntent);
		finish();
	}
}
