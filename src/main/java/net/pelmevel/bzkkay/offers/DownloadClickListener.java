/*
 * Handles the download button of an offer row. It stops early without network or an SD card, and
 * it refuses a second start while the offer's download is marked running. It also requires every
 * sign-in entry to carry today's date. Only then does it start the APK download, report action 1
 * for the offer, and show the offer's detail or a default hint.
 */
package net.pelmevel.bzkkay.offers;

import android.view.View;
import android.widget.Toast;

import java.util.ArrayList;
import java.util.Calendar;

import net.pelmevel.bzkkay.offers.drawing.StringChecker;

class DownloadClickListener implements android.view.View.OnClickListener {

	final Offer offer;
	final OffersAdapter adapter;

	DownloadClickListener(OffersAdapter offersAdapter, Offer offer) {
		adapter = offersAdapter;
		this.offer = offer;
	}

	public void onClick(View view) {
		if (!OfferUtils.isNetworkAvailable(adapter.context)) {
			Toast.makeText(adapter.context, "未检测到网络，请连接后重试", Toast.LENGTH_LONG).show();
			return;
		}
		if (!OfferUtils.hasSdCard()) {
			OfferUtils.showAlert(adapter.context, "提示", "请您插入SD卡后，再下载！",
							false);
			return;
		}
		
		if (ApkDownloadTask.isTracked(offer.getOfferKey())
				&& ApkDownloadTask.downloadStates.get(offer.getOfferKey()))
			Toast.makeText(adapter.context, String.format("[%s]", offer.getName()) + "正在下载中", Toast.LENGTH_LONG).show();
		else {
			ArrayList signIn = OfferDatabase.getSignInList(adapter.context);
			Calendar calendar = Calendar.getInstance();
			calendar.setTimeInMillis(System.currentTimeMillis());
			int today = calendar.get(Calendar.DAY_OF_YEAR);
			boolean isSigned = true;
			// Only the day of year is compared, so a timestamp from the same calendar day of
			// another year also counts as today. An empty list leaves isSigned true and lets the
			// download proceed.
			for (int i = 0; i < signIn.size(); i++) {
				long offerTime = ((Offer) signIn.get(i)).getTimestamp();
				calendar.setTimeInMillis(offerTime);
				if (calendar.get(Calendar.DAY_OF_YEAR) != today) {
					isSigned = false;
					break;
				}
			}

			if (!isSigned) {
				Toast.makeText(adapter.context, "您今天还有可签到的软件没有签到，请签到后再进行下载", Toast.LENGTH_LONG).show();
				// Instead of downloading, this triggers the sign-in button that OffersActivity
				// holds statically.
				OffersActivity.signinBtn.performClick();
			} else {
				ApkDownloadTask task = new ApkDownloadTask(adapter.context, offer.getOfferKey(), offer.getApkUrl(), offer.getName());
				task.setCallback(adapter.listener);
				task.execute(offer.getApkUrl());
				AdTaskLauncher.startDownloadTask(adapter.context,offer.getOfferId(), offer.getOfferKey(), 1);
				String detail = offer.getDetail();
			    if(StringChecker.isEmpty(detail)) {
			    detail = "安装成功—>应用自动打开—>获取积分";
			    }
	            Toast.makeText(adapter.context, detail, Toast.LENGTH_LONG).show();
			}
		}
	}
}
