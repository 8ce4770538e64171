/*
 * Handles the confirm button of the upgrade dialog by starting a background APK download of the
 * new version. The download starts only when a network is available and external storage is
 * mounted; otherwise the user sees a toast explaining which condition failed.
 */
package net.pelmevel.bzkkay.offers;

import android.content.Context;
import android.content.DialogInterface;
import android.os.Environment;
import android.widget.Toast;

/**
 * 版本升级的dialog的监听者
 * 
 */
class UpdateClickListener implements DialogInterface.OnClickListener {
	final MainHandler handler;
	final Context context;
	final String downloadUrl;
	final String appName;

	UpdateClickListener(MainHandler handler, Context context,
			String downloadUrl, String appName) {
		this.handler = handler;
		this.context = context;
		this.downloadUrl = downloadUrl;
		this.appName = appName;
	}

	@Override
	public void onClick(DialogInterface dialog, int which) {
		// 如果网络可用
		if (OfferUtils.isNetworkAvailable(context)) {
			// 检查sdcard
			String sdState = Environment.getExternalStorageState();
			if (sdState.equals(Environment.MEDIA_MOUNTED)) {
				// The task is given a fixed id and the URL both in the constructor and in execute,
				// and it reports to an EmptyDownloadCallback.
				ApkDownloadTask task = new ApkDownloadTask(context,
						"WinadupdateAppid", downloadUrl, appName);
				task.setCallback(new EmptyDownloadCallback(this));
				task.execute(downloadUrl);
				Toast.makeText(context, "开始下载新版本", Toast.LENGTH_LONG).show();
			} else {
				Toast.makeText(context, "请插入您的储存卡", Toast.LENGTH_LONG).show();
			}
		} else {
			Toast.makeText(context, "没有可用的网络，请连接后重试", Toast.LENGTH_LONG)
					.show();
		}
	}

}
