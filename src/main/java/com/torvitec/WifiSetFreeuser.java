/*
 * Sets a number of free wifi hours for a user given by ID. SetFreeHours checks that both fields
 * are non-empty and asks for confirmation. Only the dialog's positive button calls
 * Do_SetFreeHours, which posts the ID and the hours to wifi/wifisetfreeuser.asp on a background
 * task while a spinner is shown. A reply of "ok" in any case closes the screen, any other reply is
 * shown as failure text, and a null reply shows Misc.getToast().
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

public class WifiSetFreeuser extends Activity {
	ProgressDialog m_pDialog;
	private EditText meditUserID = null;
	private EditText meditFreeHour = null;
	private TextView mtxtViewAddress = null;

	private String mstrGatewayID = "";
	private boolean mbIsSubmitting = false;

	/** Called when the activity is first created. */
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		requestWindowFeature(Window.FEATURE_NO_TITLE);
		requestWindowFeature(Window.FEATURE_PROGRESS);

		setContentView(R.layout.wifisetfreeuser);

		meditUserID = (EditText) findViewById(R.id.edittext_UserID);
		meditFreeHour = (EditText) findViewById(R.id.edittext_freehour);

		Button ButtonSubmit = (Button) findViewById(R.id.btn_submit);
		ButtonSubmit.setOnClickListener(new View.OnClickListener() {
			public void onClick(View view) {
				SetFreeHours();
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

	private void SetFreeHours() {
		final String strUserName = meditUserID.getText().toString();
		// The empty check does not trim, so a value made only of spaces is accepted.
		if (strUserName.equalsIgnoreCase("")) {
			Toast.makeText(this, "请输入用户ID", Toast.LENGTH_SHORT).show();
			meditUserID.setSelection(0);
		} else {
			final String strFreehour = meditFreeHour.getText().toString();
			if (strFreehour.equalsIgnoreCase("")) {
				Toast.makeText(this, "请输入免费WIFI时长", Toast.LENGTH_SHORT).show();
				// Puts the cursor at the start of the empty hours field.
				meditFreeHour.setSelection(0);
			} else {
				// Final copies of both values reach the confirm handler, so the request matches
				// the text shown in the dialog.
				final Dialog dialog = new AlertDialog.Builder(this).setMessage(
						"请确认：\n给用户：" + strUserName + "\n的免费WIFI时长为：" + strFreehour)
						.setPositiveButton("确认",
								new DialogInterface.OnClickListener() {
									public void onClick(DialogInterface dialog,
											int whichButton) {
										// The negative button below has an empty handler.
										// Dismissing the dialog sends nothing.
										Do_SetFreeHours(strUserName, strFreehour);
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

	/**
	 * mbIsSubmitting guards against a double submit while the request runs, and is reset after every
	 * outcome, including a network failure.
	 */
	private void Do_SetFreeHours(final String strUsername, final String strFreehour) {
		if(!mbIsSubmitting){
			mbIsSubmitting = true;
			new AsyncTask<Void, Void, Void>() {
				String strXml = null;

				// Async
				@Override
				protected void onPreExecute() {
					m_pDialog = new ProgressDialog(WifiSetFreeuser.this);
					m_pDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
					m_pDialog.setMessage("正在提交中，请稍候……");
					m_pDialog.setIndeterminate(false);
					m_pDialog.show();

					super.onPreExecute();
				}

				@Override
				protected Void doInBackground(Void... params) {
					List<NameValuePair> Postparams = new ArrayList<NameValuePair>();
					Postparams.add(new BasicNameValuePair("targetusername", strUsername));
					// The hours are posted as typed, without a numeric check on the client.
					Postparams.add(new BasicNameValuePair("freehour", strFreehour));

					strXml = MiscNet.getContentbyPost(Postparams,
							"wifi/wifisetfreeuser.asp");
					return null;
				}

				@Override
				protected void onPostExecute(final Void result) {
					super.onPostExecute(result);
					// The spinner is cancelled before the reply is examined, so it closes on every
					// outcome.
					m_pDialog.cancel();
					if (strXml != null) {
						if (strXml.equalsIgnoreCase("ok")) {
							Toast.makeText(getApplicationContext(), "设置成功",Toast.LENGTH_SHORT).show();
							// Closing here happens only on an "ok" reply. On failure the form
							// stays filled so the user can retry.
							finish();
						} else {
							Toast.makeText(getApplicationContext(),
									"设置失败：" + strXml, Toast.LENGTH_SHORT).show();
						}
					} else {
						Toast.makeText(getApplicationContext(), Misc.getToast(),
								Toast.LENGTH_SHORT).show();
					}
					mbIsSubmitting = false;
				}
			}.execute();
		}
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
