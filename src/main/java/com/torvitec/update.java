/*
 * Shows an app-upgrade prompt using the version details passed in the launching intent's extras.
 * If the user accepts, it downloads the APK on a background thread into FileManager's upgrade
 * directory, and a horizontal ProgressDialog tracks the bytes received. When the download
 * finishes, down() returns to the UI thread through the shared Handler, closes the bar and opens
 * the saved file with the package installer. Any HTTP or I/O failure goes through failupdate(),
 * which shows a toast and finishes the activity. pBar is created in the dialog's click handler
 * before downFile runs, because the worker thread and both posted runnables use it.
 */
package com.torvitec;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.widget.Toast;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;

import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.HttpStatus;
import org.apache.http.client.ClientProtocolException;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.conn.ConnectTimeoutException;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.params.BasicHttpParams;
import org.apache.http.params.HttpConnectionParams;
import org.apache.http.params.HttpParams;

public class update extends Activity {

	/**
	 * Created when the activity is constructed on the UI thread, so runnables posted here from the
	 * download thread run on the main looper.
	 */
	private Handler handler = new Handler();

	/**
	 * Only assigned when the user picks the upgrade button; down(), failupdate() and the download
	 * loop all use it afterwards.
	 */
	public ProgressDialog pBar;

	private int miNewVerCode = -1;// 最新版本号码
	private String mstrNewVerName = "";// 最新版本名称
	private String mstrapkName = "";
	private String mstrverInfo = "";

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.update);

		// Extras are optional; without them the fields keep their defaults, and the download URL
		// becomes just the website base.
		Bundle bundle = this.getIntent().getExtras();
		if (bundle != null) {
			miNewVerCode = bundle.getInt("verCode");
			mstrNewVerName = bundle.getString("verName");
			mstrapkName = bundle.getString("apkName");
			mstrverInfo = bundle.getString("verInfo");
		}

		doNewVersionUpdate();
	}

	/**
	 * The dialog message is the version name followed directly by the info text, with no separator
	 * between them.
	 */
	private void doNewVersionUpdate() {
		Misc.getVerCode();
		Misc.getVerName();
		StringBuffer sb = new StringBuffer();
		sb.append(mstrNewVerName);
		sb.append(mstrverInfo);
		Dialog dialog = new AlertDialog.Builder(this)
				.setTitle(getString(R.string.app_name) + "版本升级")
				.setMessage(sb.toString())
				// 设置内容
				.setNegativeButton("立刻升级",// 设置确定按钮
						new DialogInterface.OnClickListener() {
							@Override
							public void onClick(DialogInterface dialog,
									int which) {
								pBar = new ProgressDialog(update.this);// 进度条，在下载的时候实时更新进度，提高用户友好度
								pBar.setTitle("正在下载");
								pBar.setMessage("请稍候...");
								pBar.setProgress(100);
								pBar.setProgressStyle(ProgressDialog.STYLE_HORIZONTAL);
								// The same mstrapkName is used for the URL suffix, the local file
								// name and the installer intent, so all three refer to one file.
								downFile(MiscNet.getWebsite() + mstrapkName);
							}
						})
				.setPositiveButton("暂不升级", new DialogInterface.OnClickListener() {
							@Override
							public void onClick(DialogInterface dialog,
									int whichButton) {
								update.this.finish();
							}
						}).create();// 创建
		dialog.show();
	}

	/**
	 * Shows the bar, then runs the blocking request on a new thread with 10-second connect and
	 * read timeouts. A ConnectTimeoutException goes to failupdate without printing a stack trace.
	 */
	void downFile(final String url) {
		pBar.show();
		new Thread() {
			public void run() {
				HttpParams httpParameters = new BasicHttpParams();
				// 设置连接超时和 Socket 超时
				int timeoutConnection = 10000;
				HttpConnectionParams.setConnectionTimeout(httpParameters,
						timeoutConnection);
				int timeoutSocket = 10000;
				HttpConnectionParams.setSoTimeout(httpParameters, timeoutSocket);

				HttpClient client = new DefaultHttpClient(httpParameters);
				HttpGet get = new HttpGet(url);
				HttpResponse response;
				try {
					response = client.execute(get);
					// Any status other than 200 returns before a file is created, and the finally
					// block still shuts the client down.
					if (response.getStatusLine().getStatusCode() != HttpStatus.SC_OK) {
						update.this.failupdate();
						return;
					}
					HttpEntity entity = response.getEntity();
					long length = entity.getContentLength();
					InputStream is = entity.getContent();
					FileOutputStream fileOutputStream = null;
					if (is != null) {
						File file = new File(FileManager.getUpgradeDir(),
								mstrapkName);
						fileOutputStream = new FileOutputStream(file);
						byte[] buf = new byte[1024];
						int ch = -1;
						int count = 0;
						while ((ch = is.read(buf)) != -1) {
							fileOutputStream.write(buf, 0, ch);
							count += ch;
							// The multiplication is done as a long so count*100 cannot overflow an
							// int; for example, 512000 of 1024000 bytes gives 50.
							int progressCount = (int) ((count * 100L) / length);
							pBar.setProgress(progressCount);
						}
					}
					fileOutputStream.flush();
					fileOutputStream.close();
					// 下载完成
					down();
				} catch (ConnectTimeoutException e) {
					update.this.failupdate();
				} catch (ClientProtocolException e) {
					e.printStackTrace();
					update.this.failupdate();
				} catch (IOException e) {
					e.printStackTrace();
					update.this.failupdate();
				} finally {
					// Runs on every path, including the early non-200 return, and releases the
					// client's connections.
					client.getConnectionManager().shutdown();
				}
			}
		}.start();
	}

	/**
	 * Posting to the handler moves the dismissal and the installer launch onto the UI thread.
	 */
	void down() {
		handler.post(new Runnable() {
			public void run() {
				pBar.cancel();
				update();
			}
		});
	}

	/**
	 * Passes the downloaded file to whichever activity handles the APK MIME type, then finishes,
	 * so the prompt is gone when the installer returns.
	 */
	void update() {
		Intent intent = new Intent(Intent.ACTION_VIEW);
		intent.setDataAndType(Uri.fromFile(new File(FileManager
				.getUpgradeDir(), mstrapkName)),
				"application/vnd.android.package-archive");
		startActivity(intent);
		finish();
	}

	/**
	 * Called from the worker thread; it posts to the UI thread to close the bar, show a long toast
	 * and finish.
	 */
	void failupdate() {
		handler.post(new Runnable() {
			public void run() {
				pBar.cancel();
				Toast.makeText(getApplicationContext(), "服务器错误，下载失败",
						Toast.LENGTH_LONG).show();
				update.this.finish();
			}
		});
	}
}
