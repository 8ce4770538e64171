/*
 * Downloads an advertised APK to external storage, asks the system to install it, then polls until
 * the app is installed and running before reporting through Talrozo.adComplete. If the package is
 * already installed, the constructor skips the download setup and starts the open step at once.
 * doInBackground streams the URL given as the first execute argument into a file named after the
 * app. A handler message that reschedules itself every 1.5 seconds reads curTotal against
 * lengthOfFile to update the notification. After the file is written, onPostExecute launches the
 * installer and, 30 seconds later, starts the MSG_OPEN then MSG_INSTALLED chain on mHandler.
 */
package cn.talrozo;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.widget.Toast;

import java.io.BufferedInputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLDecoder;

/**
 * <p>广告下载和安装</p>
 */
public class TalrozoDownloadTask extends AsyncTask<String, Long, String> {

	private final int MSG_UPDATE_PROGRESS = 1;
	private final int MSG_OPEN = 2;
	private final int MSG_INSTALLED = 3;
	private final int MSG_SHOW = 4;
	private final int UPDATE_TIME = 1500;
	/**
	 * Comes from getContentLength, which returns -1 when no length header is sent. In that case
	 * progressUpdate reports finished on its first tick, because any curTotal is at least -1.
	 */
	private long lengthOfFile;
	private Context mContext;
	/**
	 * Bytes written so far. doInBackground updates it and the progress messages read it.
	 */
	private long curTotal;
	private boolean isDownloading;
	/**
	 * Only used to cancel when the download ends. Progress itself is posted, and cleared by
	 * clearNotification, under id 0.
	 */
	private int noticeID = 0;
	private NotificationManager mNotificationManager;
	private PendingIntent pendingIntent;
	private Notification notification;
	/**
	 * Retry counters that cap each polling loop at 50 attempts. completeReported ensures
	 * adComplete runs at most once per task.
	 */
	private int check_install_count = 0;
	private int check_open_count = 0;
	private boolean completeReported = false;
	private TalrozoAdvs advs;

	public boolean isDownloading() {
		return isDownloading;
	}

	private ProgressDialog newProgressDialog(Context context) {
		return null;
	}

	public TalrozoDownloadTask(Context context, int randomID, TalrozoAdvs advs) {
		mContext = context;
		isDownloading = false;
		noticeID = randomID;
		this.advs = advs;
		// When the package is already present, the notification fields stay null, so onPostExecute
		// skips its installer branch.
		if (!TalrozoUtil.checkInstalled(mContext, advs.getPackageName())) {
			if (advs.getAppname().equals("")
					|| !advs.getAppname().endsWith(".apk")) {
				advs.setAppname(URLDecoder.decode(advs.getAppname()) + ".apk");
			}
			mNotificationManager = (NotificationManager) context
					.getSystemService(Context.NOTIFICATION_SERVICE);
			pendingIntent = PendingIntent.getActivity(context, 0, new Intent(),
					0);
			String tickerText = "开始下载 " + advs.getAppname();
			int icon = android.R.drawable.stat_sys_download;
			notification = new Notification(icon, tickerText,
					System.currentTimeMillis());
			notification.flags |= Notification.FLAG_NO_CLEAR;
			notification.flags |= Notification.FLAG_ONGOING_EVENT;
			notification.flags |= Notification.FLAG_ONGOING_EVENT;
			notification.flags |= Notification.DEFAULT_SOUND;
			notification.defaults = Notification.DEFAULT_LIGHTS;
			notification.ledARGB = Color.BLUE;
			notification.ledOnMS = 5000;// 闪光时间，毫秒
			Toast.makeText(mContext, tickerText, Toast.LENGTH_SHORT).show();

		} else {
			mHandler.sendEmptyMessage(MSG_OPEN);
		}
	}

	/**
	 * Field initializers run before the constructor body, so this handler already exists when the
	 * constructor posts MSG_OPEN. It is bound to the constructing thread's Looper.
	 */
	private Handler mHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case MSG_UPDATE_PROGRESS:
				handleUpdateProgress();
				break;
			// If the app is installed, this opens it, shows the trial hint after 1.5 s, schedules
			// the first running check after 30 s, and drops any other queued MSG_OPEN. Otherwise
			// it retries every 2 s while the post-incremented counter is below 50, which is at
			// most about 100 s.
			case MSG_OPEN:
				if (TalrozoUtil.checkInstalled(mContext, advs.getPackageName())) {
					TalrozoUtil
							.openApp(TalrozoDownloadTask.this.mContext, advs.getPackageName());

					String expdes = "";
					if (advs.getExp() == 0) {
						expdes = "注册并运行2分钟，方可获得奖励";
					} else {
						expdes = "运行体验" + advs.getExp() + "分钟，方可获得奖励";
					}
					Message newmsg = new Message();
					newmsg.what = MSG_SHOW;
					newmsg.obj = expdes;
					mHandler.sendMessageDelayed(newmsg, UPDATE_TIME);
					// 延迟发送探测程序运行状态的消息
					mHandler.sendEmptyMessageDelayed(MSG_INSTALLED, 30 * 1000);
					// 清除现阶段的消息队列
					mHandler.removeMessages(MSG_OPEN);
				} else if (check_open_count++ < 50) {
					mHandler.sendEmptyMessageDelayed(MSG_OPEN, 2 * 1000);
				}
				break;
			// Each check counts itself. A running app triggers a single report; otherwise another
			// check is queued, up to 50 checks in all, which is about eight minutes after the
			// first.
			case MSG_INSTALLED:
				check_install_count++;
				if (TalrozoUtil.checkRunning(mContext, advs.getPackageName())) {
					// 已在运行,算作完成，上传
					if (!completeReported) {
						TalrozoLog.v("**************", advs.getAid() + ","
								+ advs.getExp() + "," + advs.getExpcount()
								+ "," + advs.getToken());
						Talrozo.adComplete(mContext, advs.getAid(),
								advs.getToken(), advs.getExpcount());
						mHandler.removeMessages(MSG_INSTALLED);
						completeReported = true;
					}
				} else {
					// 中间未运行过
					if (check_install_count < 50) {
						// 100 * 100 ms is a 10-second interval between running checks.
						mHandler.sendEmptyMessageDelayed(MSG_INSTALLED, 100 * 100);
					}

				}

				break;
			case MSG_SHOW:
				Toast.makeText(mContext, String.valueOf(msg.obj),
						Toast.LENGTH_LONG).show();
				break;
			}
			super.handleMessage(msg);
		}
	};

	@Override
	protected void onPreExecute() {
		super.onPreExecute();
		isDownloading = true;
	}

	@Override
	protected String doInBackground(String... params) {
		// Stays null on any exception, and onPostExecute treats null as a failed download.
		String filePath = null;

		InputStream input = null;
		OutputStream output = null;
		try {
			String sdDir = getSDPath();
			filePath = sdDir + "/" + advs.getAppname();
			URL url = new URL(params[0]);
			HttpURLConnection connect = (HttpURLConnection) url
					.openConnection();

			lengthOfFile = connect.getContentLength();

			input = new BufferedInputStream(connect.getInputStream());

			byte[] bf = new byte[4096];
			output = new FileOutputStream(filePath);

			curTotal = 0;

			// This is the only publishProgress call. All later progress updates come from the
			// handler loop it starts.
			publishProgress(curTotal);
			int count;
			while ((count = input.read(bf)) != -1) {
				curTotal += count;
				output.write(bf, 0, count);
			}
			output.flush();

		} catch (Exception e) {
			e.printStackTrace();
			filePath = null;
		} finally {
			try {
				if (output != null) {
					output.close();
				}
				if (input != null) {
					input.close();
				}
			} catch (Exception e) {
				e.printStackTrace();
			}

		}

		return filePath;
	}

	@Override
	protected void onProgressUpdate(Long... values) {
		// Runs once, on the UI thread, and hands progress reporting to the MSG_UPDATE_PROGRESS
		// loop 1.5 s later.
		mHandler.sendEmptyMessageDelayed(MSG_UPDATE_PROGRESS, UPDATE_TIME);
	}

	@Override
	protected void onPostExecute(String result) {
		// A null manager means the constructor took the already-installed branch, so there is
		// nothing to install.
		if (null != mNotificationManager) {
			mHandler.removeMessages(MSG_UPDATE_PROGRESS);
			mNotificationManager.cancel(noticeID);
			clearNotification();

			if (null != result && !result.equals("")) {
				Intent intent = new Intent(
						android.content.Intent.ACTION_VIEW);
				intent.setDataAndType(Uri.parse("file://" + result),
						"application/vnd.android.package-archive");
				mContext.startActivity(intent);
				// Gives the user 30 seconds to finish installing before installation polling
				// begins.
				mHandler.sendEmptyMessageDelayed(MSG_OPEN, 30 * 1000);

			} else {
				Toast.makeText(mContext, "下载失败，请稍后再试",
						Toast.LENGTH_LONG).show();
			}
		}

		isDownloading = false;
	}

	/**
	 * For example, 1,500,000 of 3,000,000 bytes shows "50%". It returns true once curTotal reaches
	 * the length, which stops the loop.
	 */
	private boolean progressUpdate() {
		long loaded = curTotal;

		// replace removes every ".apk" in the name, not only the suffix.
		String filename = advs.getAppname().replace(".apk", "");
		String message = "       正在下载 "
				+ String.valueOf((int) (((double) loaded / (double) lengthOfFile) * 100))
				+ "%";
		if (null != notification) {

			// recoverBuilder rebuilds a builder from the existing notification so its icon and
			// flags carry over into each update.
			notification = Notification.Builder.recoverBuilder(this.mContext, notification)
					.setContentTitle(filename).setContentText(message)
					.setContentIntent(pendingIntent).build();
			mNotificationManager.notify(0, notification);
		}

		return curTotal >= lengthOfFile;
	}

	private void clearNotification() {
		NotificationManager nm = (NotificationManager) mContext
				.getSystemService(Context.NOTIFICATION_SERVICE);
		nm.cancel(0);
	}

	private void handleUpdateProgress() {
		boolean isFinish = progressUpdate();

		if (!isFinish) { // 如果下载没有完成,发送延迟消息
			mHandler.sendEmptyMessageDelayed(MSG_UPDATE_PROGRESS, UPDATE_TIME);
		} else {
			clearNotification();
			// 取消handler的广播
			mHandler.removeMessages(MSG_UPDATE_PROGRESS);
			// 取消通知栏的广播
			if (null != mNotificationManager) {
				mNotificationManager.cancel(noticeID);
			}
		}
	}

	private Object getApplicationContext() {
		return null;
	}

	/**
	 * 获取SD path
	 */
	public String getSDPath() {
		File sdDir = null;
		boolean sdCardExist = Environment.getExternalStorageState().equals(
				Environment.MEDIA_MOUNTED); // 判断sd卡是否存在
		if (sdCardExist) {
			sdDir = Environment.getExternalStorageDirectory();// 获取跟目录
		}
		// Returns null when external storage is not mounted.
		return sdDir == null ? null : sdDir.toString();

	}
}
