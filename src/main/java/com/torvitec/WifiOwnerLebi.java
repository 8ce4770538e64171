/*
 * Transfers lebi to another user. Pay checks that the target user ID and the amount fields are not
 * empty and asks for confirmation in a dialog. Only the dialog's positive button calls Do_Pay,
 * which posts both values to wifi/wifiownerpaylebi.asp on a background task while a spinner is
 * shown. A reply of "ok" in any letter case closes the screen, any other reply is shown as failure
 * text, and a null reply shows Misc.getToast(). The mbIsPaying flag keeps a single transfer
 * request in flight at a time.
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
import android.widget.TextView;
import android.widget.Toast;

import java.util.ArrayList;
import java.util.List;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;

public class WifiOwnerLebi extends Activity {
	ProgressDialog m_pDialog;
	private String mstrCurGold = "0";
	private String mstrPhone = "";
	private String mstrCostofDay = "";
	private String mstrCostofMonth = "";
	private String mstrCosftofHalfYear = "";

	private EditText meditUserID = null;
	private EditText meditLebis = null;
	private TextView mtxtViewAddress = null;

	private String mstrGatewayID = "";
	private boolean mbIsPaying = false;
	private Button mButtonSubmit = null;

	/** Called when the activity is first created. */
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		requestWindowFeature(Window.FEATURE_NO_TITLE);
		requestWindowFeature(Window.FEATURE_PROGRESS);

		setContentView(R.layout.wifiownerlebi);

		// Get Params
		Bundle extras = getIntent().getExtras();
		if (extras != null) {
			// Stores the "cur" extra in mstrGatewayID. If there are no extras, the field keeps its
			// empty default.
			mstrGatewayID = extras.getString("cur");
		}

		meditUserID = (EditText) findViewById(R.id.edittext_UserID);
		meditLebis = (EditText) findViewById(R.id.edittext_LebiPayedCount);

		mButtonSubmit = (Button) findViewById(R.id.btn_submit);
		mButtonSubmit.setOnClickListener(new View.OnClickListener() {
			public void onClick(View view) {
				Pay();
			}
		});

		// Back
		Button ButtonBack = (Button) findViewById(R.id.btn_back);
		ButtonBack.setOnClickListener(new View.OnClickListener() {
			public void onClick(View view) {
				GoBack();
			}
		});
	}

	private void Pay() {
		final String strUserName = meditUserID.getText().toString();
		// An equalsIgnoreCase("") test is the same as an empty-string test, so input made only of
		// spaces passes.
		if (strUserName.equalsIgnoreCase("")) {
			Toast.makeText(this, "请输入用户ID", Toast.LENGTH_SHORT).show();
			// Moves the cursor to the start of the field so the user can type at once.
			meditUserID.setSelection(0);
		} else {
			final String strLebis = meditLebis.getText().toString();
			if (strLebis.equalsIgnoreCase("")) {
				Toast.makeText(this, "请输入转移乐币数量", Toast.LENGTH_SHORT).show();
				meditLebis.setSelection(0);
			} else {
				// The name and amount are captured as final locals, so the confirm button sends
				// exactly what the dialog showed, even if the fields change while the dialog is
				// open.
				final Dialog dialog = new AlertDialog.Builder(this).setMessage(
						"请确认：\n转移乐币数量：" + strLebis + "\n给用户：" + strUserName)
						.setPositiveButton("确认转移",
								new DialogInterface.OnClickListener() {
									public void onClick(DialogInterface dialog,
											int whichButton) {
										// The negative button below has an empty handler. The
										// dialog dismisses itself, and nothing is sent.
										Do_Pay(strUserName, strLebis);
									}
								}).setNegativeButton("放弃",
								new DialogInterface.OnClickListener() {
									public void onClick(DialogInterface dialog,
											int which) {

									}
								}).create();
				dialog.show();
			}
		}
	}

	private void Do_Pay(final String strUsername, final String strLebiPayed) {
		// The flag is set and cleared only on the UI thread: in the dialog's click handler and in
		// onPostExecute. Taps while a request runs are therefore dropped.
		if(!mbIsPaying){
			mbIsPaying = true;
			new AsyncTask<Void, Void, Void>() {
				// Written by doInBackground and read by onPostExecute. AsyncTask runs these in
				// that order.
				String strXml = null;

				// Async
				@Override
				protected void onPreExecute() {
					m_pDialog = new ProgressDialog(WifiOwnerLebi.this);
					m_pDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
					m_pDialog.setMessage("正在提交中，请稍候……");
					m_pDialog.setIndeterminate(false);
					m_pDialog.show();

					super.onPreExecute();
				}

				@Override
				protected Void doInBackground(Void... params) {
					List<NameValuePair> Postparams = new ArrayList<NameValuePair>();
					Postparams.add(new BasicNameValuePair("targetusername",
							strUsername));
					Postparams
							.add(new BasicNameValuePair("lebipayed", strLebiPayed));

					// A blocking network call, kept off the UI thread. The amount is posted as
					// typed, without parsing.
					strXml = MiscNet.getContentbyPost(Postparams,
							"wifi/wifiownerpaylebi.asp");
					return null;
				}

				@Override
				protected void onPostExecute(final Void result) {
					super.onPostExecute(result);
					// The spinner is cancelled before branching, so it closes on every outcome.
					m_pDialog.cancel();
					if (strXml != null) {
						if (strXml.equalsIgnoreCase("ok")) {
							Toast.makeText(getApplicationContext(), "转移成功",Toast.LENGTH_SHORT).show();
							finish();
						} else {
							Toast.makeText(getApplicationContext(),
									"转移失败：" + strXml, Toast.LENGTH_SHORT)
									.show();
						}
					} else {
						Toast.makeText(getApplicationContext(), Misc.getToast(),
								Toast.LENGTH_SHORT).show();
					}
					// Reset after success, failure and null replies alike, so a later transfer can
					// start.
					mbIsPaying = false;
				}
			}.execute();
		}
	}

	/**
	 * Sets RESULT_CANCELED with an empty extras bundle, so a caller that started this screen for a
	 * result gets no data.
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
