/*
 * Start-up runs in a fixed order: open the database, create the main parameters row on first run,
 * set up folders, the app path, the date, the network flag and the ad platform, then start Deamon.
 * Only after that is the tab UI built. A background thread refreshes user info for an existing
 * account. onResume and onPause keep Misc.mbIsMainTabOnTop in step with visibility, and onDestroy
 * cancels the Deamon timer.
 */
package com.torvitec;

import android.app.TabActivity;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.telephony.TelephonyManager;
import android.util.Log;
import android.view.Display;
import android.view.View;
import android.view.Window;
import android.widget.RadioGroup;
import android.widget.TabHost;

/**
 * The launcher: hosts the five tab roots, switched by the bottom radio group, and does the start-up
 * work that they all rest on (database, main parameters row, folders, date, network, login).
 */
public class MainTab extends TabActivity implements RadioGroup.OnCheckedChangeListener {
	private TabHost mTabHost;
	private Deamon mDeamon = null;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);

		// Opened before any static DbAdapter call below, which all rely on it.
		new DbAdapter(this).open();
		// An empty table means first run; the row is written once and kept afterwards.
		if (DbAdapter.FetchAllMainParameters().getCount() == 0)
			InsertMainParameters();
		FileManager.Init();
		Misc.SetAppPath(getFilesDir().getPath());
		Misc.setCurDate();
		MiscNet.mbIsNetAvailabe = MiscNet.isNetworkAvailable(this);
		Misc.AdPlatInit(this);
		// Kept so onDestroy can cancel its timer.
		mDeamon = new Deamon(this);

		// The layout must contain the TabHost before getTabHost is called.
		setContentView(R.layout.main);
		mTabHost = getTabHost();
		// These tags are the ones onCheckedChanged switches to.
		mTabHost.addTab(mTabHost.newTabSpec("home").setIndicator("home").setContent(new Intent(this, MainList.class)));
		mTabHost.addTab(mTabHost.newTabSpec("task").setIndicator("task").setContent(new Intent(this, MyTasks.class)));
		mTabHost.addTab(mTabHost.newTabSpec("misc").setIndicator("misc").setContent(new Intent(this, PayLottery.class)));
		mTabHost.addTab(mTabHost.newTabSpec("exchange").setIndicator("exchange").setContent(new Intent(this, Exchange.class)));
		mTabHost.addTab(mTabHost.newTabSpec("myinfo").setIndicator("myinfo").setContent(new Intent(this, MyInfo.class)));
		((RadioGroup) findViewById(R.id.main_radio)).setOnCheckedChangeListener(this);
		findViewById(R.id.btn_jifenbang).setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				startActivity(new Intent(MainTab.this, TopTen.class));
			}
		});

		// An account from an earlier start logs in again; a new install registers in MyInfo.
		new Thread() {
			public void run() {
				// Runs off the main thread because RefreshMyInfo is called here. It is called only
				// when an account row exists, and a result of 1 raises the new-message flag.
				if (DbAdapter.FetchAccount().getCount() != 0 && MyInfo.RefreshMyInfo() == 1)
					Misc.mbHasNewSMS = true;
			}
		}.start();
	}

	/**
	 * Gathers device ids, app version and screen size into one row. If package info is not found,
	 * the version columns are left out but the row is still inserted.
	 */
	private void InsertMainParameters() {
		ContentValues initialValues = new ContentValues();
		TelephonyManager tm = (TelephonyManager) getSystemService(Context.TELEPHONY_SERVICE);
		initialValues.put("IMEI", tm.getDeviceId());
		initialValues.put("IMSI", tm.getSubscriberId());
		try {
			PackageInfo pak = getPackageManager().getPackageInfo(getPackageName(), 0);
			initialValues.put("VersionCode", String.valueOf(pak.versionCode));
			initialValues.put("VersionName", pak.versionName);
		} catch (PackageManager.NameNotFoundException e) {
			Log.e(R.string.app_name + "maintab", e.toString());
		}
		Display display = getWindowManager().getDefaultDisplay();
		initialValues.put("ScreenWidth", String.valueOf(display.getWidth()));
		initialValues.put("ScreenHeight", String.valueOf(display.getHeight()));
		DbAdapter.InsertANewMainParameter(initialValues);
	}

	/**
	 * Any id not listed, including the home button, falls back to the home tab.
	 */
	public void onCheckedChanged(RadioGroup group, int checkedId) {
		switch (checkedId) {
		case R.id.radio_btn_task:
			mTabHost.setCurrentTabByTag("task");
			break;
		case R.id.radio_btn_misc:
			mTabHost.setCurrentTabByTag("misc");
			break;
		case R.id.radio_btn_exchange:
			mTabHost.setCurrentTabByTag("exchange");
			break;
		case R.id.radio_btn_myinfo:
			mTabHost.setCurrentTabByTag("myinfo");
			break;
		default:
			mTabHost.setCurrentTabByTag("home");
			break;
		}
	}

	@Override
	protected void onResume() {
		super.onResume();
		// Lets other code know whether the tab screen is in front.
		Misc.mbIsMainTabOnTop = true;
	}

	@Override
	protected void onPause() {
		super.onPause();
		Misc.mbIsMainTabOnTop = false;
	}

	@Override
	protected void onDestroy() {
		// Without this the timer would keep firing after the activity is gone.
		mDeamon.timerGetUserInfo.cancel();
		super.onDestroy();
	}
}
