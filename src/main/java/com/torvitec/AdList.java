/*
 * Shows a server-supplied list of app-install and check-in tasks, and runs each task's download,
 * install and timed foreground checks, reporting each step to server scripts. onCreate builds the
 * screen and calls GetData, whose background step posts to adgetlist.asp and passes the reply to
 * ParseXMLtoList, which filters rows into mList; fillData then binds mList to the list view. A
 * click reads that row's map and either confirms a download (DownloadAd, Do_DownloadAd, the
 * installer and CheckADRunningThread), opens XTestCenter, or starts a check-in (AdTask_Checkin,
 * which launches the app and ADCheckinThread). Both watcher threads poll the front task once a
 * second and post results to the server, and ADCheckinThread drives a floating countdown through
 * myHandler. mList, the current row positions, the download flags and the destroyed flag are
 * shared between the UI thread and these worker threads.
 */
package com.torvitec;

import android.app.ActivityManager;
import android.app.ActivityManager.RunningTaskInfo;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ListActivity;
import android.app.ProgressDialog;
import android.content.ComponentName;
import android.content.ContentValues;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.database.Cursor;
import android.graphics.Color;
import android.graphics.PixelFormat;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.ContextMenu;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.MenuItem;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.StringReader;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.HttpStatus;
import org.apache.http.NameValuePair;
import org.apache.http.client.ClientProtocolException;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.conn.ConnectTimeoutException;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.message.BasicNameValuePair;
import org.apache.http.params.BasicHttpParams;
import org.apache.http.params.HttpConnectionParams;
import org.apache.http.params.HttpParams;
import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;
import org.xmlpull.v1.XmlPullParserFactory;

public class AdList extends ListActivity {
	/**
	 * Request code checked in onActivityResult, where a result with this code rebinds the list
	 * from mList through fillData.
	 */
	private static final int ACTIVITY_CREATE = 0;
	private static final int ACTIVITY_SHOWITEMDETAIL = 1;
	private static final int CONTEXTMENU_ID_BEGIN = 11;
	private static final int GETZHIFU_CONTEXTMENU_ID = 12;

	private static final String CURPOSTION = "CurPostion";
	/**
	 * Static reference to this activity's ListView, set in onCreate; DownloadAd scrolls it back to
	 * the top when it refuses a second download.
	 */
	private static ListView mCommonListView = null;
	private static int mtotalItemCount = 0;
	/**
	 * Created with the activity on the UI thread; showToast posts through it so that worker
	 * threads can show toasts.
	 */
	final Handler mHandler = new Handler();
	public static List<PackageInfo> pLastAppsInfo = new ArrayList<PackageInfo>();

	private DbAdapter mDbHelper;
	private Cursor mListCursor;
	/**
	 * Row index of the task being checked in. AdTask_Checkin sets it and FinishCheckinAd reads it
	 * on the check-in thread.
	 */
	private int miCurPostion = 0;
	/**
	 * Rows kept by ParseXMLtoList, each a map from tag name to text plus a computed AppCostTotal.
	 * It stays null until the first parse, and fillData and onListItemClick do nothing while it is
	 * null.
	 */
	private List<Map<String, Object>> mList = null;
	/**
	 * Position of the last clicked row. CheckADRunningThread reads it once, when it starts, to
	 * find the task it watches.
	 */
	private int miCurListPos = 0;

	/**
	 * Set by the cancel dialogs and read after each chunk in Do_DownloadAd, which clears it again
	 * when it aborts.
	 */
	private boolean mbNeedCancelDownloading = false;
	/**
	 * True from the start of DownloadAd until its onPostExecute. While it is set, a second
	 * download is refused and GoBack asks before leaving.
	 */
	private boolean mbIsDownloading = false;

	private View mViewDownloaded = null;
	private TextView mtxtAppDownloaded = null;
	/**
	 * Receives a percentage from Do_DownloadAd after each chunk written.
	 */
	private AdProgressBar mDownloadingBar = null;

	/**
	 * Seconds the check-in app must stay in front. Each clicked row's RunningTimeNeeded resets it,
	 * and it falls back to 30 when that value is missing or 0.
	 */
	private int miRunningTimeAppNeeded = 30;
	/**
	 * APK written by the last successful download. CheckADRunningThread deletes it the first time
	 * the app is seen in front.
	 */
	private File mJustInstalledFile = null;

	/**
	 * Message payload that tells myHandler to remove the floating countdown window instead of
	 * updating its text.
	 */
	private final String MSG_FINISH = "finish";
	/**
	 * Floating countdown view. SuspensionWindowInit creates it on the first message, and it is set
	 * back to null when removed.
	 */
	private TextView mtvWin = null;

	/**
	 * Spinner shown while GetData fetches the task list.
	 */
	ProgressDialog m_pDialog;

	/** Called when the activity is first created. */
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// The platform requires window features to be requested before setContentView, so these
		// calls come first.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		requestWindowFeature(Window.FEATURE_PROGRESS);
		setProgressBarVisibility(true);
		setContentView(R.layout.adlist);
		Bundle extras = getIntent().getExtras();
		mCommonListView = getListView();
		// Re-sets whatever adapter is present, which is none on first creation; fillData binds the
		// real adapter later.
		setListAdapter(getListAdapter());

		// Created and opened only when absent, so a single helper serves this activity.
		if (mDbHelper == null) {
			mDbHelper = new DbAdapter(this);
			mDbHelper.open();
		}

		registerForContextMenu(getListView());
		// Download banner, its text and its progress bar. DownloadAd shows the banner and its
		// onPostExecute hides it.
		mViewDownloaded = findViewById(R.id.ViewDownloaded);
		mtxtAppDownloaded = (TextView) findViewById(R.id.AppDownloaded);
		mDownloadingBar = (AdProgressBar) findViewById(R.id.AppProgressBar);

		Button ButtonCancel = (Button) findViewById(R.id.btn_cancel);
		// Confirming hides the banner and clears mbIsDownloading at once. The transfer itself
		// stops only when Do_DownloadAd next reads mbNeedCancelDownloading.
		ButtonCancel.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				Dialog dialog = new AlertDialog.Builder(AdList.this)
						.setMessage("确定取消下载？")
						.setPositiveButton("确定",
								new DialogInterface.OnClickListener() {
									@Override
									public void onClick(
											DialogInterface dialog,
											int whichButton) {
										mViewDownloaded
												.setVisibility(View.GONE);
										mbIsDownloading = false;
										mbNeedCancelDownloading = true;
									}

								})
						.setNegativeButton("放弃",
								new DialogInterface.OnClickListener() {
									@Override
									public void onClick(
											DialogInterface dialog,
											int whichButton) {
									}
								}).create();

				dialog.show();

			}

		});

		Button ButtonBack = (Button) findViewById(R.id.btn_back);
		// Same path as the hardware back key, so the download prompt in GoBack applies to both.
		ButtonBack.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				GoBack();
			}

		});

		Button ButtonAdHelp = (Button) findViewById(R.id.btn_adhelp);
		// Shows a fixed FAQ text in a dialog through Misc.ShowDialog.
		ButtonAdHelp.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				String strTips = "常见问题：\n";
				strTips += "\t一、为何任务消失？\n";
				strTips += "\t答：未审核完毕请勿卸载，否则任务消失。\n\n";

				strTips += "\t二、如何提交截图？\n";
				strTips += "\t答：正常获得激活乐币后，该任务条目会有红字提醒“点击提交审核……”，点击该任务，就可以进入新界面提交截图了\n\n";
				strTips += "\t三、如何截图？\n";
				strTips += "\t答：安卓4.0及以上系统截图方法：按开关机键加下音量键。如果你的手机没有自带截图快捷键，可以下载第三方应用如：截图大师、截图助手、手机QQ等";
				Misc.ShowDialog(AdList.this, strTips);
			}
		});

		// Starts the asynchronous fetch; the list is filled only when that task's onPostExecute
		// runs.
		GetData();
	}

	/**
	 * Rebuilds the installed-package table. It clears the table, then inserts the name of each
	 * installed package whose FLAG_SYSTEM bit is clear. The one ContentValues is reused, and each
	 * put replaces the previous Packagename before the insert.
	 */
	private void UpdateAllApps(Context context) {
		DbAdapter.DeletePackageInstalledTable();
		ContentValues initialValues = new ContentValues();
		List<PackageInfo> paklist = context.getPackageManager()
				.getInstalledPackages(0);
		for (int i = 0; i < paklist.size(); i++) {
			PackageInfo pak = paklist.get(i);
			// The masked value is either 0 or the flag bit, so 0 >= value holds only for packages
			// without FLAG_SYSTEM.
			if (0 >= (pak.applicationInfo.flags & ApplicationInfo.FLAG_SYSTEM)) {
				initialValues.put("Packagename",
						pak.packageName);
				DbAdapter.InsertANewPackageInstalled(initialValues);
			}
		}
	}

	/**
	 * Scans non-system installed packages against the stored table and returns the first one whose
	 * name, ignoring case, is not stored, or null. The stored cursor is fetched again for each
	 * package.
	 */
	private PackageInfo getAppsJustInstalled(Context context) {
		PackageInfo pNewPak = null;
		List<PackageInfo> paklist = context.getPackageManager()
				.getInstalledPackages(0);
		for (int i = 0; i < paklist.size(); i++) {
			PackageInfo pak = paklist.get(i);
			if (0 >= (pak.applicationInfo.flags & ApplicationInfo.FLAG_SYSTEM)) {

				Cursor packageCursor = DbAdapter.FetchAllPackageInstalled();

				// Once a new package has been found, or when the table is empty, the next
				// non-system package makes the method return at once. With an empty table that
				// return is null.
				if ((pNewPak == null) && (packageCursor.getCount() != 0)) {
					int j;

					packageCursor.moveToFirst();
					for (j = 0; j < packageCursor.getCount(); j++) {
						if (pak.packageName.equalsIgnoreCase(packageCursor
								.getString(packageCursor
										.getColumnIndexOrThrow("Packagename")))) {
							break;
						}
						packageCursor.moveToNext();
					}
					// The loop ran to the end without a break, so no stored row matched this
					// package.
					if (j == packageCursor.getCount()) {
						pNewPak = pak;
					}
				} else {
					return pNewPak;
				}
			}
		}
		return pNewPak;
	}

	/**
	 * Check-in watcher. Once a second it compares the front task's package with
	 * strCheckinPackagename and waits for that app to come to the front, then counts seconds.
	 * Leaving early posts MSG_FINISH and a failure toast. Staying longer than
	 * miRunningTimeAppNeeded calls FinishCheckinAd and posts MSG_FINISH. Each counted second posts
	 * the remaining time to myHandler.
	 */
	class ADCheckinThread implements Runnable {
		@Override
		public void run() {
			boolean bIsInCheckingAPP = false;
			iCheckADRunningTime = 0;
			// Ends when another check-in starts or the screen is destroyed.
			while (Thread.currentThread() == mCheckinThread) {

				Misc.MySleep(1000);
				// A fresh message is obtained on each pass, and each pass sends it at most once.
				Message message = myHandler.obtainMessage();

				RunningTaskInfo info = null;
				List<RunningTaskInfo> list = null;
				ActivityManager am = (ActivityManager) getSystemService(Context.ACTIVITY_SERVICE);
				// Only the first entry, the task currently in front, is used.
				list = am.getRunningTasks(2);
				info = list.get(0);
				String strPackage = info.topActivity.getPackageName();
				if (strPackage.equalsIgnoreCase(strCheckinPackagename)) {
					// Toasts only on the first pass that finds the app in front, not on every
					// poll.
					if (!bIsInCheckingAPP) {
						showToast("欢迎签到，运行"
								+ String.valueOf(miRunningTimeAppNeeded)
								+ "秒获得乐币后返回");
						bIsInCheckingAPP = true;
					}
				} else {
					// Before the app has been seen, other packages in front are ignored and the
					// thread keeps waiting. After it has been seen, any other app in front ends
					// the check-in as failed and clears the package name.
					if (bIsInCheckingAPP) {
						message.obj = MSG_FINISH;
						myHandler.sendMessage(message);
						showToast("未到"
								+ String.valueOf(miRunningTimeAppNeeded)
								+ "秒退出，签到失败");
						strCheckinPackagename = "";
						return;
					}
				}

				if (true == bIsInCheckingAPP) {

					// With the default 30, the counted passes post 30 down to 0, and the pass
					// after the count reaches 31 finishes. That is about 32 polls in front.
					if (iCheckADRunningTime > miRunningTimeAppNeeded) {
						FinishCheckinAd();
						message.obj = MSG_FINISH;
						myHandler.sendMessage(message);
						return;
					} else {
						iCheckADRunningTime++;
						// Remaining time is miRunningTimeAppNeeded + 1 minus the count. For
						// example 30 + 1 - 1 = 30 on the first counted pass, down to 0, which
						// myHandler shows as fixed text.
						message.obj = String
								.valueOf(miRunningTimeAppNeeded + 1
										- iCheckADRunningTime);
						myHandler.sendMessage(message);
					}
				}
			}
		}
	}

	/**
	 * Install watcher started after a download. It reads the row at miCurListPos, then polls the
	 * front task once a second until the activity is destroyed. The first time the row's package
	 * is in front, it reports installation through FinishADInstalling, keeps the returned income
	 * and deletes the downloaded APK. After the package has been in front on more than 30 polls,
	 * which need not be consecutive, it calls FinishADTask and stops.
	 */
	class CheckADRunningThread implements Runnable {
		@Override
		public void run() {
			boolean bIsInstalled = false;

			Map<String, Object> map = mList.get(miCurListPos);
			// If the list holds no map at this position, the thread only shows a toast and does
			// not watch.
			if (map != null) {
				String strAdInfoID = (String) map
						.get("InfoID");
				String strPackageName = (String) map
						.get("AppPackageName");
				String strTaskIncomes = "";
				int iRunningSeconds = 0;
				int iCount = 0;
				while (!mbIsDestroyed) {
					iCount++;
					// 如果当前显示的正是刚下载完的游戏，则开始计时
					RunningTaskInfo info = null;
					List<RunningTaskInfo> list = null;
					ActivityManager am = (ActivityManager) getSystemService(Context.ACTIVITY_SERVICE);
					list = am.getRunningTasks(2);
					info = list.get(0);
					String strPackage = info.topActivity.getPackageName();

					// The package comparison ignores case; passes with another app in front do not
					// reset the count.
					if (strPackageName.equalsIgnoreCase(strPackage)) {
						iRunningSeconds++;

						if (!bIsInstalled) {
							strTaskIncomes = FinishADInstalling(strAdInfoID);
							bIsInstalled = true;
							// 删除刚下载安装的包文件
							if (mJustInstalledFile != null) {
								mJustInstalledFile.delete();
								mJustInstalledFile = null;
							}

						}

						// A fixed 30 polls, independent of miRunningTimeAppNeeded.
						if (iRunningSeconds > 30) {
							FinishADTask(strAdInfoID, strTaskIncomes);
							return;
						}
					}
					Misc.MySleep(1000);
				}

			} else {
				showToast("内存不足，将无法获得乐币.请先清理内存再打开乐赚");
				return;
			}
		}
	}

	@Override
	protected void onDestroy() {
		// Stops both watchers. CheckADRunningThread loops while mbIsDestroyed is false, and
		// ADCheckinThread loops only while it is still the thread stored in mCheckinThread.
		mbIsDestroyed = true;
		mCheckinThread = null;
		super.onDestroy();
	}

	/**
	 * Leaves with RESULT_OK and an empty extras bundle. While a download runs it first asks, and
	 * confirming sets mbNeedCancelDownloading before finishing so Do_DownloadAd stops at its next
	 * chunk.
	 */
	private void GoBack() {
		if (mbIsDownloading) {
			Dialog dialog = new AlertDialog.Builder(AdList.this)
					.setMessage("正在下载应用，是否取消下载？")
					.setPositiveButton("确定",
							new DialogInterface.OnClickListener() {
								@Override
								public void onClick(DialogInterface dialog,
										int whichButton) {
									mbNeedCancelDownloading = true;
									Bundle bundle = new Bundle();
									Intent mIntent = new Intent();
									mIntent.putExtras(bundle);
									AdList.this.setResult(RESULT_OK, mIntent);
									AdList.this.finish();
								}

							})
					.setNegativeButton("放弃",
							new DialogInterface.OnClickListener() {
								@Override
								public void onClick(DialogInterface dialog,
										int whichButton) {
								}
							}).create();

			dialog.show();

		} else {
			Bundle bundle = new Bundle();

			Intent mIntent = new Intent();
			mIntent.putExtras(bundle);
			AdList.this.setResult(RESULT_OK, mIntent);
			AdList.this.finish();
		}

	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Back is consumed here so that GoBack's prompt runs instead of the default finish.
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			GoBack();
			return true;
		}

		return super.onKeyDown(keyCode, event);
	}

	@Override
	public void onCreateContextMenu(ContextMenu menu, View v,
			ContextMenu.ContextMenuInfo menuInfo) {
		super.onCreateContextMenu(menu, v, menuInfo);
	}

	@Override
	public boolean onContextItemSelected(MenuItem item) {
		boolean result = super.onContextItemSelected(item);
		return result;
	}

	/**
	 * Binds mList to a BlockListAdapter that maps six row keys, in order, to six views of
	 * adlist_item. It does nothing while mList is null.
	 */
	private void fillData() {
		if (mList != null) {
			BlockListAdapter adapter = new BlockListAdapter(this,
					R.layout.adlist_item, mList,
					new String[] { "AppName",
							"AppSize",
							"AppDescShort",
							"AppIcon",
							"AppCostTotal",
							"AppCostToday" },
					new int[] { R.id.AppName, R.id.AppSize, R.id.AppDescShort,
							R.id.AppIcon, R.id.AppCostTotal, R.id.AppCostToday });
			setListAdapter(adapter);
		}
	}

	/**
	 * Runs one download at a time. It shows the banner and starts an AsyncTask that asks
	 * adstartdownloading.asp for permission, downloads the file and reports the speed to
	 * adstartinstaling.asp. It then opens the package installer on the saved file and starts
	 * CheckADRunningThread. onPostExecute hides the banner, shows the message left by
	 * Misc.setToast and clears mbIsDownloading.
	 */
	private void DownloadAd(String strAdInfoID, String strAppName,
			String strAppURL, String strAppSize) {

		if (mbIsDownloading) {
			Toast.makeText(this.getApplicationContext(), "已有应用正在下载，请稍候……",
					Toast.LENGTH_SHORT).show();
			// While a download runs, a click only gets a toast and the list jumps to the top.
			mCommonListView.setSelection(0);
		} else {
			mbIsDownloading = true;

			mViewDownloaded.setVisibility(View.VISIBLE);
			mtxtAppDownloaded.setText("正在下载 " + strAppName + " …… 请勿关闭当前界面！");

			new AsyncTask<Void, Void, Void>() {
				private long iRet = 0;

				@Override
				protected void onPreExecute() {
					super.onPreExecute();
				}

				@Override
				protected Void doInBackground(Void... params) {
					List<NameValuePair> Postparams = new ArrayList<NameValuePair>();
					Postparams.add(new BasicNameValuePair(
							"adinfoid", strAdInfoID));
					String strXml;

					strXml = MiscNet.getContentbyPost(Postparams,
							"adstartdownloading.asp");
					if (strXml == null) {
						// A null reply and any reply other than ok both end with the same message
						// and iRet of -1.
						iRet = -1;
						Misc.setToast("无法下载，请联系客服或投诉");
						return null;
					}
					if (strXml.equalsIgnoreCase("ok")) {
						long lBeginDownloadTime = System.currentTimeMillis();
						iRet = Do_DownloadAd(strAppURL);
						if (iRet != -1) {
							// AppSize must parse as a long. Speed is AppSize divided by elapsed
							// milliseconds, so 2000000 over 4000 ms gives 500, in whatever unit
							// AppSize uses.
							long lAppSize = Long.valueOf(strAppSize);
							int iSpeed = (int) (lAppSize / (System
									.currentTimeMillis() - lBeginDownloadTime));

							List<NameValuePair> Postparams1 = new ArrayList<NameValuePair>();
							Postparams1.add(new BasicNameValuePair(
									"adinfoid", strAdInfoID));
							Postparams1.add(new BasicNameValuePair("speed",
									String.valueOf(iSpeed)));
							MiscNet.getContentbyPost(Postparams1,
									"adstartinstaling.asp");
							Misc.setToast("下载成功，请安装并运行体验");
							Intent intent = new Intent(Intent.ACTION_VIEW);
							// Same directory and file name that Do_DownloadAd writes to, so this
							// points at the file just downloaded.
							mJustInstalledFile = new File(
									FileManager.getADDir(),
									Misc.GetFileNameFromURL(strAppURL));
							intent.setDataAndType(
									Uri.fromFile(mJustInstalledFile),
									"application/vnd.android.package-archive");
							startActivity(intent);
							// The watcher finds its task through miCurListPos, which was set by
							// the click that led here.
							Thread checkADRunningThread = new Thread(
									new CheckADRunningThread());
							checkADRunningThread.start();
						}
					} else {
						iRet = -1;
						Misc.setToast("无法下载，请联系客服或投诉");
						return null;
					}
					return null;

				}

				@Override
				protected void onPostExecute(Void result) {

					// Runs on the UI thread after doInBackground, so the views can be changed
					// here.
					mViewDownloaded.setVisibility(View.GONE);
					Toast.makeText(AdList.this.getApplicationContext(),
							Misc.getToast(), Toast.LENGTH_SHORT).show();
					mbIsDownloading = false;

					super.onPostExecute(result);
				}

			}.execute();

		}

	}

	/**
	 * Chooses the action for a row. An xtest row with XTestedStatus 0, or another row with
	 * UserNextOperation 1, asks to download. Other xtest rows open XTestCenter with the adinfoid,
	 * and all remaining rows go to AdTask_Checkin. It also sets miCurListPos and
	 * miRunningTimeAppNeeded for the watchers.
	 */
	@Override
	protected void onListItemClick(ListView l, View v, int position, long id) {
		super.onListItemClick(l, v, position, id);

		if (mList != null) {
			miCurListPos = position;
			Map<String, Object> map = mList.get(miCurListPos);
			final String strAdInfoID = (String) map
					.get("InfoID");

			String strAppDescLong = (String) map
					.get("AppDescLong");
			final String strAppName = (String) map
					.get("AppName");
			final String strAppDownloadDir = (String) map
					.get("AppDownloadDir");
			final String strAppSize = (String) map
					.get("AppSize");
			final String strAppPackageName = (String) map
					.get("AppPackageName");
			final String strAppMainActivity = (String) map
					.get("AppMainActivity");
			Misc.DbLog("**" + strAppPackageName + "****"
					+ strAppMainActivity);

			String strRunningTimeNeeded = (String) map
					.get("RunningTimeNeeded");
			// A missing value or 0 falls back to 30 seconds; any other value must parse as an int.
			if (strRunningTimeNeeded == null) {
				miRunningTimeAppNeeded = 30;
			} else {
				miRunningTimeAppNeeded = Integer.valueOf(strRunningTimeNeeded);
			}
			if (miRunningTimeAppNeeded == 0) {
				miRunningTimeAppNeeded = 30;
			}
			String strAdType = (String) map.get("AdType");
			boolean bIsNeedDownload = false;

			if (strAdType.equalsIgnoreCase("xtest")) {
				// 检查状态
				String strXTestedStatus = (String) map
						.get("XTestedStatus");

				if (strXTestedStatus.equalsIgnoreCase("0")) {
					bIsNeedDownload = true;
				}
			} else {
				String strUserNextOperation = (String) map
						.get("UserNextOperation");
				if (strUserNextOperation.equalsIgnoreCase("1")) {
					bIsNeedDownload = true;
				}
			}

			if (bIsNeedDownload) {
				Dialog dialog = new AlertDialog.Builder(AdList.this)
						.setTitle("确定下载 " + strAppName + "？")
						.setMessage(strAppDescLong)
						.setPositiveButton("确定",
								new DialogInterface.OnClickListener() {
									@Override
									public void onClick(DialogInterface dialog,
											int whichButton) {
										// The row's AppDownloadDir value is passed as the download
										// URL.
										DownloadAd(strAdInfoID, strAppName,
												strAppDownloadDir, strAppSize);
									}

								})
						.setNegativeButton("放弃",
								new DialogInterface.OnClickListener() {
									@Override
									public void onClick(DialogInterface dialog,
											int whichButton) {
									}
								}).create();

				dialog.show();

			} else if (strAdType.equalsIgnoreCase("xtest")) {
				Intent i = new Intent(this,
						XTestCenter.class);
				i.putExtra("adinfoid", strAdInfoID);
				startActivity(i);
			} else {
				AdTask_Checkin(position);
			}
		}
	}

	/**
	 * Chooses the reward shown in the prompt by UserNextOperation: 2 uses AppCostNextday, 3 uses
	 * AppCostNextweek, and anything else uses AppCostNextMonth.
	 */
	private void AdTask_Checkin(int iPosition) {
		miCurPostion = iPosition;
		Map<String, Object> map = mList.get(iPosition);
		String strAppName = (String) map.get("AppName");
		final String strAppPackageName = (String) map
				.get("AppPackageName");
		final String strAppMainActivity = (String) map
				.get("AppMainActivity");
		final String strUserNextOperation = (String) map
				.get("UserNextOperation");
		final String strDateWaiting = (String) map
				.get("DateWaiting");

		String strAppCostCheckin;
		if (strUserNextOperation.equalsIgnoreCase("2")) {
			strAppCostCheckin = (String) map
					.get("AppCostNextday");
		} else if (strUserNextOperation.equalsIgnoreCase("3")) {
			strAppCostCheckin = (String) map
					.get("AppCostNextweek");
		} else {
			strAppCostCheckin = (String) map
					.get("AppCostNextMonth");
		}
		// Only a DateWaiting of 0 offers to launch the app; any other value is shown as the number
		// of days left to wait.
		if (strDateWaiting.equalsIgnoreCase("0")) {
			Dialog dialog = new AlertDialog.Builder(AdList.this)
					.setTitle("确定打开 " + strAppName + "？")
					.setMessage(
							"进入" + strAppName + "，体验"
									+ String.valueOf(miRunningTimeAppNeeded)
									+ "秒后完成签到任务，获得"
									+ strAppCostCheckin + "乐币")
					.setPositiveButton("确定",
							new DialogInterface.OnClickListener() {
								@Override
								public void onClick(DialogInterface dialog,
										int whichButton) {
									// Launches the explicit component, then records its package
									// and a new thread. Assigning mCheckinThread also makes any
									// earlier check-in thread stop at its next loop test.
									ComponentName comp = new ComponentName(
											strAppPackageName,
											strAppMainActivity);
									Intent intent = new Intent();
									intent.setComponent(comp);
									intent.setAction(Intent.ACTION_VIEW);
									AdList.this.startActivity(intent);
									strCheckinPackagename = strAppPackageName;
									mCheckinThread = new Thread(
											new ADCheckinThread());
									mCheckinThread.start();

								}

							})
					.setNegativeButton("放弃",
							new DialogInterface.OnClickListener() {
								@Override
								public void onClick(DialogInterface dialog,
										int whichButton) {
								}
							}).create();

			dialog.show();

		} else {
			Misc.ShowDialog(AdList.this, "还没到签到时间，请在" + strDateWaiting
					+ "日后再签到吧");
		}

	}

	/**
	 * Posts the Wi-Fi flag and the IMSI to adgetlist.asp and parses the reply into mList. Returns
	 * 0 when a reply was parsed and -1 otherwise. A lowversion reply leaves an upgrade message for
	 * the caller's toast.
	 */
	private int Do_GetData() {
		int iRet = -1;

		ConnectivityManager connectMgr = (ConnectivityManager) getSystemService(Context.CONNECTIVITY_SERVICE);
		NetworkInfo wifi = connectMgr.getNetworkInfo(ConnectivityManager.TYPE_WIFI);

		String strWifi = "0";
		// Wi-Fi is reported as 1 only when its state's name is CONNECTED.
		if (wifi.getState().toString().equalsIgnoreCase("CONNECTED"))
			strWifi = "1";

		List<NameValuePair> Postparams = new ArrayList<NameValuePair>();
		Postparams.add(new BasicNameValuePair("IsWifi", strWifi));
		Postparams
				.add(new BasicNameValuePair("IMSI", Misc.getIMSI()));

		String strXml = MiscNet.getContentbyPost(Postparams,
				"adgetlist.asp");

		if (strXml != null) {
			if (strXml.equalsIgnoreCase("lowversion")) {
				Misc.setToast("版本过低，请到“更多”→“检查更新”升级最新版本");
			} else {
				Misc.DbLog(strXml);
				ParseXMLtoList(strXml);
				iRet = 0;

			}
		}

		return iRet;
	}

	/**
	 * Deletes the direct children of the offlinepackage directory on external storage, then the
	 * directory itself, then an offlinepackage.lz file. An exception in the directory part is
	 * appended to Misc.mstrExceptionInfo2.
	 */
	private void cleanoffline() {
		File dest = new File(Environment.getExternalStorageDirectory()
				+ "/offlinepackage");
		if (dest.exists()) {
			try {
				File[] files = dest.listFiles();
				if (files != null) {
					int nfiles = files.length;
					for (int i = 0; i < nfiles; i += 1) {
						File f = files[i];
						f.delete();
					}
				}
				dest.delete();
			} catch (Exception e) {
				Misc.mstrExceptionInfo2 += "cleanoffline()" + e.toString();
			}
		}
		File destlz = new File(Environment.getExternalStorageDirectory()
				+ "/offlinepackage.lz");
		if (destlz.exists()) {
			destlz.delete();
		}

	}

	/**
	 * Fetches the list off the UI thread behind a spinner. doInBackground runs Do_GetData and then
	 * cleanoffline. onPostExecute closes the spinner; on 0 it binds the list and toasts whether
	 * any tasks came back, and otherwise it shows Misc's stored message.
	 */
	private void GetData() {

		new AsyncTask<Void, Void, Void>() {
			private int iRet = 0;

			@Override
			protected void onPreExecute() {
				m_pDialog = new ProgressDialog(AdList.this);
				m_pDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
				m_pDialog.setMessage("正在领取任务，请稍候……");
				m_pDialog.setIndeterminate(false);
				m_pDialog.show();

				super.onPreExecute();
			}

			@Override
			protected Void doInBackground(Void... params) {
				iRet = Do_GetData();
				cleanoffline();
				return null;

			}

			@Override
			protected void onPostExecute(Void result) {
				m_pDialog.cancel();
				if (iRet == 0) {
					fillData();
					if ((mList != null) && (mList.size() != 0)) {
						Toast.makeText(AdList.this.getApplicationContext(),
								"任务领取成功", Toast.LENGTH_SHORT).show();
					} else {
						Toast.makeText(AdList.this.getApplicationContext(),
								"暂时无任务", Toast.LENGTH_SHORT).show();
					}
				} else {
					Toast.makeText(AdList.this.getApplicationContext(),
							Misc.getToast(), Toast.LENGTH_LONG).show();
				}

				super.onPostExecute(result);
			}

		}.execute();
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode,
			Intent intent) {
		super.onActivityResult(requestCode, resultCode, intent);

		// Only ACTIVITY_CREATE rebinds the adapter, and it uses the current mList without fetching
		// again; other request codes are ignored.
		switch (requestCode) {
		case ACTIVITY_CREATE:
			fillData();
			break;
		}
	}

	/**
	 * Walks the reply with a pull parser, collecting the text of recognised tags into one map per
	 * row and deciding at each row end tag whether to keep that row. Returns -1 if no row closed
	 * and 0 otherwise.
	 */
	private int ParseXMLtoList(String strXMLFile) {
		int iLastInfoID = -1;
		int iIsValidKey = 0;
		String strPackageNamesInstalled = "";

		// mList is replaced at the start, so rows from an earlier fetch are dropped even if
		// parsing stops early.
		mList = new ArrayList<Map<String, Object>>();
		Map<String, Object> map = new HashMap<String, Object>();

		// 生成PULL解析器
		XmlPullParserFactory factory = null;

		try {
			factory = XmlPullParserFactory.newInstance();
		} catch (XmlPullParserException e) {
			Log.e("" + R.string.app_name, e.toString());
			e.printStackTrace();
		}
		factory.setNamespaceAware(true);

		// 解析Xml文件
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

		// 逐个事件读取XML
		int eventType = 0;
		try {
			eventType = xpp.getEventType();
		} catch (XmlPullParserException e) {
			e.printStackTrace();
		}

		String key = null;
		ContentValues initialValues = new ContentValues();

		while (eventType != XmlPullParser.END_DOCUMENT) {
			switch (eventType) {
			case XmlPullParser.START_DOCUMENT:
				break;
			case XmlPullParser.START_TAG:
				String Tag = xpp.getName();
				if (Tag != null) {
					// A recognised tag arms iIsValidKey so the next text is stored under key; an
					// unrecognised tag disarms it, so its text is not kept.
					iIsValidKey = 1;
					if (Tag.equalsIgnoreCase("InfoID")) { // 内部编号ID
						key = "InfoID";
					} else if (Tag
							.equalsIgnoreCase("AppName")) { // 应用名
						key = "AppName";
					} else if (Tag
							.equalsIgnoreCase("AppPackageName")) { // 包名
						key = "AppPackageName";
					} else if (Tag
							.equalsIgnoreCase("AppMainActivity")) { // 入口Activity
						key = "AppMainActivity";
					} else if (Tag
							.equalsIgnoreCase("AppVersionName")) { // 应用版本名
						key = "AppVersionName";
					} else if (Tag
							.equalsIgnoreCase("AppVersionCode")) { // 版本号
						key = "AppVersionCode";
					} else if (Tag
							.equalsIgnoreCase("AppSize")) { // 应用大小
						key = "AppSize";
					} else if (Tag
							.equalsIgnoreCase("AppDescShort")) { // 应用简要描述
						key = "AppDescShort";
					} else if (Tag
							.equalsIgnoreCase("AppDescLong")) { // 应用详细描述
						key = "AppDescLong";
					} else if (Tag
							.equalsIgnoreCase("AppIcon")) { // 应用图标
						key = "AppIcon";
					} else if (Tag
							.equalsIgnoreCase("AppDownloadDir")) {// 应用下载地址
						key = "AppDownloadDir";
					} else if (Tag
							.equalsIgnoreCase("AppCostToday")) { // 今天的费用
						key = "AppCostToday";
					} else if (Tag
							.equalsIgnoreCase("AppCostNextday")) { // 次日的费用
						key = "AppCostNextday";
					} else if (Tag
							.equalsIgnoreCase("AppCostNextweek")) { // 一周内费用
						key = "AppCostNextweek";
					} else if (Tag
							.equalsIgnoreCase("AppCostNextMonth")) { // 一月内费用
						key = "AppCostNextMonth";
					} else if (Tag
							.equalsIgnoreCase("UserNextOperation")) { // 用户下一步操作
						key = "UserNextOperation";
					} else if (Tag
							.equalsIgnoreCase("DateWaiting")) { // 等待天数
						key = "DateWaiting";
					} else if (Tag
							.equalsIgnoreCase("RunningTimeNeeded")) { // 运行时间
						key = "RunningTimeNeeded";
					} else if (Tag
							.equalsIgnoreCase("AdType")) { // 任务分类，xtest 为试玩任务
						key = "AdType";
					} else if (Tag
							.equalsIgnoreCase("XTestedStatus")) { // 试玩任务审核状态
						key = "XTestedStatus";
					} else if (Tag
							.equalsIgnoreCase("PostedRepoterStatus")) { // 提交审查报告状态
						key = "PostedRepoterStatus";
					} else if (Tag
							.equalsIgnoreCase("PassedReporterStatus")) { // 审查报告审查状态，1 为已通过
						key = "PassedReporterStatus";
					} else if (Tag
							.equalsIgnoreCase("CaptureDir")) { // 截图下载地址
						key = "CaptureDir";
					} else if (Tag
							.equalsIgnoreCase("Status")) { // 状态
						key = "Status";
					} else {
						iIsValidKey = 0;
					}
					if (1 == iIsValidKey) {
						initialValues.put(key, "");
					}
				}
				break;

			case XmlPullParser.END_TAG:
				Tag = xpp.getName();
				if (Tag != null) {
					// Any end tag disarms the key, so whitespace between elements is not written
					// into the map.
					iIsValidKey = 0;
					if (Tag.equalsIgnoreCase("row")) {
						// 填写总收入
						map.put("AppCostTotal", String
								.valueOf(AdXtestManage.parseCost((String) map
										.get("AppCostToday"))
										+ AdXtestManage.parseCost((String) map
												.get("AppCostNextday"))
										+ AdXtestManage.parseCost((String) map
												.get("AppCostNextweek"))));

						String strAdType = (String) map
								.get("AdType");
						// 如果为试玩任务
						if (strAdType.equalsIgnoreCase("xtest")) {
							// 如果已审查通过，不显示
							String strIsPassed = (String) map
									.get("PassedReporterStatus");
							// Rows already passed are skipped. Installed xtest apps are kept only
							// when XTestedStatus is 1; otherwise their package names are joined
							// with semicolons, such as a;b, for the report after parsing. Apps
							// that are not installed are kept only with status 0.
							if (!strIsPassed.equalsIgnoreCase("1")) {

								String strXTestedStatus = (String) map
										.get("XTestedStatus");
								boolean bIsInstalled = Misc.IsInstalled(this,
										(String) map.get("AppPackageName"));
								// 如果已安装且当前试用成功则添加到列表，否则记下包名上报
								// 如果未安装该应用且尚未试用成功，添加到列表中以便于下载

								if (bIsInstalled) {
									if (strXTestedStatus.equalsIgnoreCase("1"))
										mList.add(map);
									else if (strPackageNamesInstalled
											.equalsIgnoreCase(""))
										strPackageNamesInstalled = (String) map
												.get("AppPackageName");
									else
										strPackageNamesInstalled += ";"
												+ (String) map
														.get("AppPackageName");
								} else if (strXTestedStatus
										.equalsIgnoreCase("0"))
									mList.add(map);

							}
						} else {
							// 如果已安装且当前状态为签到，则添加到列表中以便于用户签到
							String strUserNextOpt = (String) map
									.get("UserNextOperation");
							// For other tasks, an installed app is kept for check-in when
							// UserNextOperation is 2, 3 or 4. An app that is not installed is kept
							// only when it is 1, meaning download.
							if (Misc.IsInstalled(this, (String) map.get("AppPackageName"))) {
								if (strUserNextOpt.equalsIgnoreCase("2")
										|| strUserNextOpt.equalsIgnoreCase("3")
										|| strUserNextOpt.equalsIgnoreCase("4"))
									mList.add(map);
							} else {
								// 如果未安装该应用，并且当前为未下载状态，则添加到列表
								if (strUserNextOpt.equalsIgnoreCase("1")) {
									mList.add(map);
								}
							}
						}
						// A new map for the next row, because the finished one may now be
						// referenced from mList.
						map = new HashMap<String, Object>();
						iLastInfoID = 0;
					}
				}
				break;
			case XmlPullParser.TEXT:
				// Text is stored only while a recognised tag is open, and a later text event for
				// the same key overwrites it.
				String value = xpp.getText();
				if (value != null) {
					if (iIsValidKey == 1) {
						map.put(key, value);
					}
				}
				break;
			default:
				break;
			}
			try {
				// A parse or read error ends the loop as if the document had ended, keeping the
				// rows gathered so far.
				eventType = xpp.next();
			} catch (XmlPullParserException e) {
				e.printStackTrace();
				eventType = XmlPullParser.END_DOCUMENT;
			} catch (IOException e) {
				e.printStackTrace();
				eventType = XmlPullParser.END_DOCUMENT;
			}
		}

		// Reports the collected installed packages to adrecordinstalled.asp with from=2 and the
		// IMSI. This network call runs on the caller's thread, here GetData's background task.
		if (!strPackageNamesInstalled.equalsIgnoreCase("")) {
			List<NameValuePair> Postparams = new ArrayList<NameValuePair>();
			Postparams.add(new BasicNameValuePair("packagelist",
					strPackageNamesInstalled));
			Postparams.add(new BasicNameValuePair("from", "2"));
			Postparams.add(new BasicNameValuePair("IMSI", Misc
					.getIMSI()));
			MiscNet.getContentbyPost(Postparams,
					"adrecordinstalled.asp");
		}

		return iLastInfoID;
	}

	/**
	 * Lets worker threads show a toast by posting to mHandler, which belongs to the UI thread.
	 */
	private void showToast(final String msg) {
		mHandler.post(new Runnable() {
			@Override
			public void run() {
				Toast.makeText(AdList.this.getApplicationContext(), msg,
						Toast.LENGTH_SHORT).show();
			}
		});
	}

	/**
	 * Runs on the UI thread and drives the floating countdown from ADCheckinThread's messages. It
	 * creates the window if it is absent, so a finish message always has a window to remove.
	 */
	final Handler myHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			if (mtvWin == null) {
				SuspensionWindowInit();
			}

			// MSG_FINISH removes the window. A text of 0 shows the fixed applying message, and any
			// other text is shown as the remaining seconds.
			if (((String) msg.obj).equalsIgnoreCase(MSG_FINISH)) {
				WindowManager wManager = (WindowManager) getApplicationContext()
						.getSystemService(Context.WINDOW_SERVICE);
				wManager.removeView(mtvWin);
				mtvWin = null;
			} else {
				if (((String) msg.obj).equalsIgnoreCase("0"))
					mtvWin.setText("申请乐币中…");
				else
					mtvWin.setText((String) msg.obj);
			}
		}
	};

	/**
	 * Adds a centred text view as a TYPE_SYSTEM_ALERT window so that the countdown stays visible
	 * over the launched app. The platform allows this window type only with the system alert
	 * window permission.
	 */
	private void SuspensionWindowInit() {
		WindowManager wManager = (WindowManager) getApplicationContext()
				.getSystemService(Context.WINDOW_SERVICE);

		// 窗口的布局参数 LayoutParams

		WindowManager.LayoutParams wmParams = new WindowManager.LayoutParams();
		wmParams.type = WindowManager.LayoutParams.TYPE_SYSTEM_ALERT;
		wmParams.format = PixelFormat.RGBA_8888;

		// These flags let touches and key input pass through to the app underneath.
		wmParams.flags = WindowManager.LayoutParams.FLAG_NOT_TOUCHABLE
				| WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE
				| WindowManager.LayoutParams.FLAG_NOT_TOUCH_MODAL;

		wmParams.gravity = Gravity.CENTER;

		// 显示位置的更新(x,y),这里没有用到。
		wmParams.x = 0;
		wmParams.y = 0;

		// 悬浮窗口的宽度，WRAP_CONTENT（自适应尺寸）
		wmParams.width = WindowManager.LayoutParams.WRAP_CONTENT;

		// 悬浮窗口的高度
		wmParams.height = WindowManager.LayoutParams.WRAP_CONTENT;
		mtvWin = new TextView(getApplicationContext());
		mtvWin.setTextSize(30);
		mtvWin.setTextColor(Color.RED);
		wManager.addView(mtvWin, wmParams);

	}

	/**
	 * Seconds counted by ADCheckinThread, reset to 0 each time such a thread starts.
	 */
	private int iCheckADRunningTime = 0;
	/**
	 * Package launched for check-in, compared against the front task and cleared when a check-in
	 * fails.
	 */
	private String strCheckinPackagename = "";
	/**
	 * Identifies the current check-in thread. It is volatile so that a replaced or cleared value
	 * is seen by the old thread's loop test.
	 */
	private volatile Thread mCheckinThread = null;
	/**
	 * Set in onDestroy, and volatile so that CheckADRunningThread sees the change and exits.
	 */
	private volatile boolean mbIsDestroyed = false;

	/**
	 * Completes a check-in in two steps on the check-in thread. It posts adinfoid and
	 * UserNextOperation to adfinishcheckin.asp and treats any reply other than null or error as
	 * the income. It then posts that income with the task source, operation and IMSI to
	 * adfinishtask.asp. Only an ok reply gets the coin toast.
	 */
	private void FinishCheckinAd() {
		Map<String, Object> map = mList.get(miCurPostion);
		final String strAdInfoID = (String) map
				.get("InfoID");
		final String strUserNextOperation = (String) map
				.get("UserNextOperation"); // 用户下一步操作

		String strXml;
		// An empty id stops the method before any request is made.
		if (strAdInfoID.equalsIgnoreCase("")) {
			showToast("未知错误3，请联系客服或投诉");
			return;
		}

		List<NameValuePair> Postparams1 = new ArrayList<NameValuePair>();
		Postparams1.add(new BasicNameValuePair("adinfoid",
				strAdInfoID));
		Postparams1
				.add(new BasicNameValuePair("OperationType",
						strUserNextOperation));
		strXml = MiscNet.getContentbyPost(Postparams1,
				"adfinishcheckin.asp");

		// A null reply from either step means no response was read; the first one gets a network
		// toast, the second one ends silently.
		if (strXml == null) {
			showToast("网络故障。请确保网络正常时安装运行");
		} else {
			if (strXml.equalsIgnoreCase("error")) {
				showToast("未知错误4，请联系客服或投诉");
			} else {
				final String strTaskIncomes = strXml;

				List<NameValuePair> Postparams = new ArrayList<NameValuePair>();
				Postparams.add(new BasicNameValuePair("adinfoid",
						strAdInfoID));
				Postparams
						.add(new BasicNameValuePair("tasksrc", "leyuanad")); // 任务来源
				Postparams
						.add(new BasicNameValuePair("taskincomes",
								strTaskIncomes)); // 任务的收益
				Postparams.add(new BasicNameValuePair("OperationType",
						strUserNextOperation));
				Postparams.add(new BasicNameValuePair("IMSI", Misc
						.getIMSI()));
				strXml = MiscNet.getContentbyPost(Postparams,
						"adfinishtask.asp");

				if (strXml != null) {
					if (strXml.equalsIgnoreCase("ok")) {
						showToast("获得乐币，数量为：" + strTaskIncomes);
					} else if (strXml.equalsIgnoreCase("exist")) {
						return;
					}
				}

			}
		}

	}

	/**
	 * Posts adinfoid and the IMSI to adfinishinstalling.asp and returns the reply as the income,
	 * or 1 when the reply is null or error.
	 */
	private String FinishADInstalling(String strAdInfoID) {
		String strTaskIncomes;
		List<NameValuePair> Postparams = new ArrayList<NameValuePair>();
		Postparams.add(new BasicNameValuePair("adinfoid",
				strAdInfoID));
		Postparams.add(new BasicNameValuePair("IMSI", Misc
				.getIMSI()));
		String strXml = MiscNet.getContentbyPost(Postparams,
				"adfinishinstalling.asp");

		if (strXml == null) {
			strTaskIncomes = "1";
		} else {
			if (strXml.equalsIgnoreCase("error")) {
				strTaskIncomes = "1";
			} else {
				strTaskIncomes = strXml;
			}
		}
		return strTaskIncomes;
	}

	/**
	 * Final report for a downloaded task, always sent with OperationType 1. Replies are handled as
	 * in the second step of FinishCheckinAd.
	 */
	private void FinishADTask(String strAdInfoID, String strTaskIncomes) {
		List<NameValuePair> Postparams = new ArrayList<NameValuePair>();
		Postparams.add(new BasicNameValuePair("adinfoid",
				strAdInfoID));
		Postparams.add(new BasicNameValuePair("tasksrc", "leyuanad")); // 任务来源
		Postparams.add(new BasicNameValuePair("taskincomes", strTaskIncomes)); // 任务的收益
		Postparams.add(new BasicNameValuePair("OperationType", "1"));
		Postparams.add(new BasicNameValuePair("IMSI", Misc
				.getIMSI()));
		String strXml = MiscNet.getContentbyPost(Postparams,
				"adfinishtask.asp");

		if (strXml != null) {
			if (strXml.equalsIgnoreCase("ok")) {
				showToast("获得乐币，数量为：" + strTaskIncomes);
			} else if (strXml.equalsIgnoreCase("exist")) {
				return;
			}
		}
	}

	/**
	 * Downloads the URL into FileManager.getADDir under the name from Misc.GetFileNameFromURL,
	 * with a 10 s connect timeout and a 20 s read timeout. Returns the bytes written on HTTP 200.
	 * A cancel or an exception returns -1 and leaves a message through Misc.setToast. A status
	 * other than 200, or no content stream, also returns -1 but sets no message.
	 */
	private long Do_DownloadAd(String strAdURL) {

		long iRealFileSize = -1;
		HttpGet httpget = new HttpGet(strAdURL);

		try {
			HttpParams httpParameters = new BasicHttpParams();
			int timeoutConnection = 10000;
			HttpConnectionParams.setConnectionTimeout(httpParameters,
					timeoutConnection);
			int timeoutSocket = 20000;
			HttpConnectionParams
					.setSoTimeout(httpParameters, timeoutSocket);
			DefaultHttpClient httpClient = new DefaultHttpClient(httpParameters);
			HttpResponse httpResponse = httpClient.execute(httpget);

			// 查看返回状态码如果是200，就说明获得可用的连接。
			if (httpResponse.getStatusLine().getStatusCode() == HttpStatus.SC_OK) {
				// 获取返回对象
				HttpEntity entity = httpResponse.getEntity();
				long length = entity.getContentLength();
				long TotalRead = 0;

				InputStream is = entity.getContent();
				if (is != null) {
					File file = new File(FileManager.getADDir(),
							Misc.GetFileNameFromURL(strAdURL));
					FileOutputStream fileOutputStream = null;
					fileOutputStream = new FileOutputStream(file);
					byte[] buf = new byte[1024];
					int ch = -1;
					do {
						ch = is.read(buf);
						if (ch == -1)
							break;

						fileOutputStream.write(buf, 0, ch);
						TotalRead += ch;

						// Percentage of Content-Length read so far, computed in long before
						// narrowing to int; for example 512000 of 2048000 bytes gives 25.
						int iProgress = (int) (100 * TotalRead / length);

						if (mDownloadingBar != null) {
							mDownloadingBar.setProgress(iProgress);
						}

						// Checked after every chunk of up to 1024 bytes, so a cancel takes effect
						// within one read. The flag is cleared so that the next download starts
						// uncancelled.
						if (mbNeedCancelDownloading) {
							httpClient.getConnectionManager().shutdown();
							mbNeedCancelDownloading = false;
							Misc.setToast("你已取消下载");

							return -1;
						}

					} while (true);

					fileOutputStream.close();
					fileOutputStream.flush();
					fileOutputStream.close();

					// The byte count actually read, not the Content-Length, is what the caller
					// receives.
					iRealFileSize = TotalRead;
				}

			}

		} catch (ConnectTimeoutException e) {
			Misc.setToast("网络不正常，获取数据失败");
			return -1;
		} catch (ClientProtocolException e) {
			e.printStackTrace();
			Misc.setToast("网络不正常1");
			return -1;

		} catch (IOException e) {
			e.printStackTrace();
			Misc.setToast("网络速度太慢，请稍候再尝试");
			return -1;
		} catch (Exception e) {
			e.printStackTrace();
			Misc.setToast("网络不正常3");
			return -1;
		}

		return iRealFileSize;
	}

}
