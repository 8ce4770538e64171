/*
 * Acts on messages for OffersController by msg.what. Case 0 stores the offer as current, starts
 * the service check, saves an alarm and asks AdManager to add the score. Cases 3 and 11 mark the
 * current offer installed and scored, and 3 also reports progress and shows a reward toast. Cases
 * 1 and 2 show error and short-usage toasts. Cases 3 and 11 read currentOffer, which case 0 sets.
 */
package net.pelmevel.bzkkay.offers;

import android.os.Handler;
import android.os.Message;
import android.widget.Toast;

import net.pelmevel.bzkkay.offers.drawing.StringChecker;

class OffersMessageHandler extends Handler {
	final OffersController owner;

	OffersMessageHandler(OffersController controller) {
		this.owner = controller;
	}

	@Override
	public void handleMessage(Message msg) {
		// Read once per message, even for cases that never use it.
		String unit = OfferUtils.readPreference(OffersController.appContext,
				"AdScore", "unit");
		switch (msg.what) {
		default:
			break;
		// The price is parsed as an int for the progress callback, so a non-numeric price throws.
		// Nothing happens when no current offer is set.
		case 3:
			if (this.owner.currentOffer != null) {// 获取奖励检测
				if (OffersController.callback != null)
					OffersController.callback.onProgress(Integer
							.parseInt(this.owner.currentOffer.getPrice()));
				OffersActivity
						.onAppInstalled(OffersController.appContext,
								this.owner.currentOffer.getOfferKey(),
								this.owner.currentOffer.getPackageName());
				OfferDatabase.markAddScore(OffersController.appContext,
						this.owner.currentOffer.getOfferKey());
				String[] texts = new String[2];
				String rewardText = this.owner.currentOffer.getTrackingUrl();
				// The tracking url may carry a prefix and suffix around the score: with "Won
				// #today" and price "10", the toast reads "Won 10" + unit + "!today".
				if ((StringChecker.isNotEmpty(rewardText))
						&& (rewardText.indexOf("#") != -1)) {
					// With more than one '#', only the first two parts are shown. With nothing
					// after the '#', the trailing empty part is kept as the second text.
					texts = rewardText.split("#", -1);
				} else {
					texts[0] = "恭喜您成功获取";// 前面的信息
					texts[1] = "";// 后面的信息
				}
				Toast.makeText(
						OffersController.appContext,
						texts[0] 
								+ this.owner.currentOffer.getPrice()
								+ unit + "!"
								+ texts[1], Toast.LENGTH_LONG).show();
		}
			break;
		// Same bookkeeping as case 3, but without the progress callback or a toast.
		case 11:
			OffersActivity
					.onAppInstalled(OffersController.appContext,
							this.owner.currentOffer.getOfferKey(),
							this.owner.currentOffer.getPackageName());
			OfferDatabase.markAddScore(OffersController.appContext,
					this.owner.currentOffer.getOfferKey());
			break;
		// msg.obj must be an Offer. currentOffer is set first because the later steps and cases 3
		// and 11 read it.
		case 0:
			this.owner.currentOffer = ((Offer) msg.obj);
			new ServiceCheckThread(OffersController.appContext).start();
			OfferDatabase.saveAlarm(OffersController.appContext,
					this.owner.currentOffer); // save to database
			// The price is parsed as an int here too, so a non-numeric price throws after the
			// alarm is saved.
			AdManager.addScore(OffersController.appContext,
					Integer.parseInt(this.owner.currentOffer.getPrice()), 2,
					true, this.owner.currentOffer, null, this.owner.callback);
			break;
		// msg.obj gives the text and arg1 the error code, appended after it; arg1 5 ends the toast
		// with ":5".
		case 1:
			String message = msg.obj.toString();
			int code = msg.arg1;
			Toast.makeText(OffersController.appContext,
					message + " 错误码:" + String.valueOf(code),
					Toast.LENGTH_LONG).show();
			break;
		// The placeholders are filled in order with the offer's seconds, then the unit twice.
		case 2:
			Offer offer = (Offer) msg.obj;
			String format = offer.getName()
					+ "使用时间不足%s秒," + "无法为您增加%s,请进入积分墙页面重新打开,"
					+ "继续使用获得%s";
			String text = String.format(format,
					offer.getSeconds(), unit, unit);
			Toast.makeText(OffersController.appContext, text,
					Toast.LENGTH_LONG).show();
		}
	}
}
