/*
 * Reacts to boot by starting ServiceCheckThread, and to this app's own re-download broadcast by
 * launching an ApkDownloadTask with itself as callback. When the download completes,
 * downLoadCompleted saves a record, starts the offer task, marks the matching Offer in
 * OffersActivity.adList and the database as DOWNLOADED, and refreshes the list. It depends on
 * mContext having been set by an earlier onReceive.
 */
package net.pelmevel.bzkkay.offers;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.widget.Toast;

import net.pelmevel.bzkkay.offers.drawing.StringChecker;
import net.pelmevel.bzkkay.offers.parameter.OfferType;

public class AutoOpenReceiver extends BroadcastReceiver implements
		DownloadListener {
	/**
	 * Static so the callback, which receives no Context, can reach the one from the latest
	 * broadcast; any receiver instance overwrites it.
	 */
	private static Context mContext;
	public static final String ACTION = Intent.ACTION_BOOT_COMPLETED;

	@Override
	public void onReceive(Context context, Intent intent) {
		String action = intent.getAction();
		// 判断是否是开机启动广播
		if (action.equals(ACTION)) {
			// 开启自动打开线程
			new ServiceCheckThread(context).start();

		}
		mContext = context;
		if (action.equals("android.intent.action.offers.REDOWNLOAD")) {
			if (OfferUtils.isNetworkAvailable(context)) {
				Bundle bundle = intent.getExtras();
				String pkName = bundle.getString("pkName");
				if (!(pkName == null)
						&& context.getPackageName().equals(pkName)) {// 判断包名是否存在并且是本应用发出的广播
																		// ,执行安装前的重新下载
					String adId = bundle.getString("Ad_id");
					String downloadUrl = bundle.getString("url");
					String appName = bundle.getString("appName");

					// A new task is skipped only when adId is tracked and its state is true; an
					// untracked id or a false state starts a fresh download.
					if (!ApkDownloadTask.isTracked(adId)
							|| !ApkDownloadTask.downloadStates.get(adId)) {// 如果未在下载则执行重新下载
						ApkDownloadTask task = new ApkDownloadTask(context,
								adId, downloadUrl, appName);
						task.setCallback(this);
						task.execute(downloadUrl);
					}
				}
			} else {
				Toast.makeText(context, "未检测到网络，请连接后重试", Toast.LENGTH_LONG)
						.show();
			}
		}
	}

	/**
	 * 下载完毕调用的接口
	 */
	@Override
	public void downLoadCompleted(String adID, DownloadResult result) {

		OfferUtils.saveRecord(result.getName(), OfferUtils.getAppId(mContext) 
				+ '\n' + OfferType.OFFER.getCode()+"\n"+AdManager.VERSION+"\n"+OfferUtils.getDeviceId(mContext), false);
		AdTaskLauncher.startOfferTask(mContext, adID, result.getName(), "d",
				OfferType.OFFER.getCode(), null, null);
		for (int i = 0; i < OffersActivity.adList.size(); i++) {
			Offer ad = (Offer) OffersActivity.adList.get(i);
			if (result.getName().equals(ad.getOfferKey())) {
				ad.setStatus("DOWNLOADED");
				// The toast text comes from the result's getMd5 value; the fixed message is used
				// only when that value is empty.
				String toastString = result.getMd5();
				if (StringChecker.isEmpty(toastString)) {
					toastString = "安装成功—>应用自动打开—>获取积分";
				}
				Toast.makeText(mContext, toastString, Toast.LENGTH_LONG).show();
				break;
			}
		}
		// 更新数据库
		OfferDatabase.updateAdStatus(mContext, result.getName(), "DOWNLOADED");
		// 更新列表
		if (OffersActivity.adapter != null) {
			OffersActivity.adapter.notifyDataSetChanged();
		}
	}

	@Override
	public void downLoadFalse() {
	}

}
