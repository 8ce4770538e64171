/*
 * Activity for one test task. onCreate wires four buttons and then fetches the ad list in the
 * background, keeping the row whose InfoID equals the intent's id in mAd. The header and status
 * are filled only once the reply has been parsed. Until then mAd is empty, so the open-game button
 * shows the install prompt and the capture button reports no screenshot. All reads and writes of
 * mAd happen on the UI thread, in click handlers and onPostExecute.
 */
package com.torvitec;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.AsyncTask;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.TextView;
import android.widget.Toast;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;
import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserFactory;

import java.io.StringReader;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * The tester's centre for one experience test (extra "adinfoid"): the ad's row of adgetlist.asp
 * gives the game to open, its state and its prescribed screenshot (CaptureDir); the
 * questionnaire is XTestQuestion and bugs go through the feedback of UniSend.
 */
public class XTestCenter extends Activity {
	/**
	 * Stays empty when the intent carries no extras, and then no row can match.
	 */
	private String mstrAdInfoID = "";
	/**
	 * Replaced by ParseAdRow with the matching row's map; every other method only reads it.
	 */
	private Map<String, String> mAd = new HashMap<String, String>();
	private TextView mtvHeadDesc = null;
	private TextView mtvStatus = null;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.xtestcenter);
		Bundle extras = getIntent().getExtras();
		if (extras != null)
			mstrAdInfoID = extras.getString("adinfoid");
		mtvHeadDesc = (TextView) findViewById(R.id.text_headDesc);
		mtvStatus = (TextView) findViewById(R.id.text_status);

		Button ButtonOpenGame = (Button) findViewById(R.id.btn_opengame);
		ButtonOpenGame.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				String strPackageName = mAd.get("AppPackageName");
				String strMainActivity = mAd.get("AppMainActivity");
				// The row data and the install are checked before building the intent, so a
				// missing game shows the install prompt instead of failing.
				if (strPackageName == null || strMainActivity == null || !Misc.IsInstalled(XTestCenter.this, strPackageName)) {
					Toast.makeText(XTestCenter.this, "请先在体验特区下载安装", Toast.LENGTH_SHORT).show();
					return;
				}
				Intent intent = new Intent();
				// An explicit component taken from the row opens exactly that game's activity.
				intent.setComponent(new ComponentName(strPackageName, strMainActivity));
				intent.setAction(Intent.ACTION_VIEW);
				try {
					startActivity(intent);
				} catch (ActivityNotFoundException e) {
					Toast.makeText(XTestCenter.this, "请先在体验特区下载安装", Toast.LENGTH_SHORT).show();
				} catch (SecurityException e) {
					Toast.makeText(XTestCenter.this, "请先在体验特区下载安装", Toast.LENGTH_SHORT).show();
				}
			}
		});

		Button ButtonQuestion = (Button) findViewById(R.id.btn_xtestquestion);
		ButtonQuestion.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				Intent i = new Intent(XTestCenter.this, XTestQuestion.class);
				// The same ad id is passed on, so the questionnaire belongs to this ad.
				i.putExtra("adinfoid", mstrAdInfoID);
				startActivity(i);
			}
		});

		Button ButtonShowCapture = (Button) findViewById(R.id.btn_showcapture);
		ButtonShowCapture.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				ShowCapture();
			}
		});

		Button ButtonNewBug = (Button) findViewById(R.id.btn_newbug);
		ButtonNewBug.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				Intent i = new Intent(XTestCenter.this, UniSend.class);
				i.putExtra("sendtype", "feedback");
				startActivity(i);
			}
		});

		// Started only after the views are found, because onPostExecute writes to them.
		GetAdInfo();
	}

	private void GetAdInfo() {
		new AsyncTask<Void, Void, String>() {
			@Override
			protected String doInBackground(Void... params) {
				// getNetworkInfo can return null, which is reported as not connected (IsWifi 0).
				NetworkInfo wifi = ((ConnectivityManager) getSystemService(Context.CONNECTIVITY_SERVICE))
						.getNetworkInfo(ConnectivityManager.TYPE_WIFI);
				List<NameValuePair> Postparams = new ArrayList<NameValuePair>();
				Postparams.add(new BasicNameValuePair("IsWifi", (wifi != null && wifi.isConnected()) ? "1" : "0"));
				Postparams.add(new BasicNameValuePair("IMSI", Misc.getIMSI()));
				return MiscNet.getContentbyPost(Postparams, "adgetlist.asp");
			}

			@Override
			protected void onPostExecute(String strXml) {
				if (strXml == null) {
					// A null reply means the request failed; the shared failure message replaces
					// the status text.
					mtvStatus.setText(Misc.getToast());
					return;
				}
				ParseAdRow(strXml);
				ShowAdInfo();
			}
		}.execute();
	}

	/** Keeps the fields of the row whose InfoID is this ad's. */
	private void ParseAdRow(String strXml) {
		try {
			XmlPullParser xpp = XmlPullParserFactory.newInstance().newPullParser();
			xpp.setInput(new StringReader(strXml));
			Map<String, String> row = new HashMap<String, String>();
			String key = null;
			// A start tag sets the current key, text under it goes into the current row, and an
			// end tag clears the key so whitespace between tags is not stored.
			for (int eventType = xpp.getEventType(); eventType != XmlPullParser.END_DOCUMENT; eventType = xpp.next()) {
				if (eventType == XmlPullParser.START_TAG) {
					key = xpp.getName();
					// Each InfoID tag starts a new row, so the fields that follow it belong to
					// that ad.
					if (key.equalsIgnoreCase("InfoID"))
						row = new HashMap<String, String>();
				} else if (eventType == XmlPullParser.TEXT && key != null) {
					row.put(key, xpp.getText());
					// The map itself is assigned, not a copy, so fields after the match are still
					// added to mAd until the next InfoID. For example, with id 7,
					// "<InfoID>7</InfoID><AppName>X</AppName>" leaves AppName X in mAd.
					if (key.equalsIgnoreCase("InfoID") && xpp.getText().equals(mstrAdInfoID))
						mAd = row;
				} else if (eventType == XmlPullParser.END_TAG) {
					key = null;
				}
			}
		} catch (Exception e) {
			// A parse error is only logged, and mAd keeps whatever fields were read before it.
			Log.e(R.string.app_name + "xtestcenter", e.toString());
		}
	}

	private void ShowAdInfo() {
		// An empty map means no row carried this ad's InfoID.
		if (mAd.isEmpty()) {
			mtvStatus.setText("该体验任务已结束");
			return;
		}
		mtvHeadDesc.setText(mAd.get("AppName") + "\n" + mAd.get("AppDescLong"));
		// The review status is checked before the tested status; the third message is shown when
		// neither is "1".
		if ("1".equals(mAd.get("PostedRepoterStatus")))
			mtvStatus.setText("审核中...");
		else if ("1".equals(mAd.get("XTestedStatus")))
			mtvStatus.setText("已下载运行体验，请回答问卷");
		else
			mtvStatus.setText("请先在体验特区下载安装并运行体验");
	}

	private void ShowCapture() {
		// Declared final so the background task can read it.
		final String strCaptureUrl = mAd.get("CaptureDir");
		if (strCaptureUrl == null || strCaptureUrl.equals("")) {
			Toast.makeText(this, "暂无规定截图", Toast.LENGTH_SHORT).show();
			return;
		}
		new AsyncTask<Void, Void, Integer>() {
			@Override
			protected Integer doInBackground(Void... params) {
				return MiscNet.getAdIcon(strCaptureUrl);
			}

			@Override
			protected void onPostExecute(Integer iRet) {
				// -1 from getAdIcon signals failure; any other value opens the viewer.
				if (iRet == -1) {
					Toast.makeText(XTestCenter.this, Misc.getToast(), Toast.LENGTH_SHORT).show();
					return;
				}
				Intent i = new Intent(XTestCenter.this, FullScreenView.class);
				// The viewer gets the ad directory joined with the file name taken from the
				// capture URL.
				i.putExtra("picname", FileManager.getADDir() + "/" + Misc.GetFileNameFromURL(strCaptureUrl));
				startActivity(i);
			}
		}.execute();
	}
}
