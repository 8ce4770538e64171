package net.pelmevel.bzkkay.offers;

import android.os.Handler;
import android.os.Message;
import android.widget.Toast;

import net.pelmevel.bzkkay.offers.drawing.StringChecker;

class OffersMessageHandler extends Handler {
	final OffersController owner;

	OffersMessageHandler(OffersController paramOffersController) {
		this.owner = paramOffersController;
	}

	@Override
	public void handleMessage(Message paramMessage) {
		// The score unit is read once per message and used by cases 3 and 2.
		String str1 = OfferUtils.readPreference(OffersController.appContext,
				"AdScore", "unit");
		switch (paramMessage.what) {
		default:
			break;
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
				String[] localObject = new String[2];
				String str2 = this.owner.currentOffer.getTrackingUrl();
				// A tracking URL containing '#' supplies the text before and after the amount.
				// Without it, fixed default texts are used.
				if ((StringChecker.isNotEmpty(str2))
						&& (str2.indexOf("#") != -1)) {
					// With more than one '#', only the first two parts are shown. With nothing
					// after the '#', the trailing empty part is kept as the second text.
					localObject = str2.split("#", -1);
				} else {
					localObject[0] = "恭喜您成功获取";// 前面的信息
					localObject[1] = "";// 后面的信息
				}
				Toast.makeText(
						OffersController.appContext,
						localObject[0] 
								+ this.owner.currentOffer.getPrice()
								+ str1 + "!"
								+ localObject[1], Toast.LENGTH_LONG).show();
		}
			break;
		// Unlike case 3, this does not check currentOffer for null.
		case 11:
			OffersActivity
					.onAppInstalled(OffersController.appContext,
							this.owner.currentOffer.getOfferKey(),
							this.owner.currentOffer.getPackageName());
			OfferDatabase.markAddScore(OffersController.appContext,
					this.owner.currentOffer.getOfferKey());
			break;
		// Stores the offer as current before the service check, alarm save and score call that
		// follow, all of which use it.
		case 0:
			this.owner.currentOffer = ((Offer) paramMessage.obj);
			new ServiceCheckThread(OffersController.appContext).start();
			OfferDatabase.saveAlarm(OffersController.appContext,
					this.owner.currentOffer); // save to database
			AdManager.addScore(OffersController.appContext,
					Integer.parseInt(this.owner.currentOffer.getPrice()), 2,
					true, this.owner.currentOffer, null, this.owner.callback);
			break;
		case 1:
			String str6 = paramMessage.obj.toString();
			int i = paramMessage.arg1;
			Toast.makeText(OffersController.appContext,
					str6 + " 错误码:" + String.valueOf(i),
					Toast.LENGTH_LONG).show();
			break;
		case 2:
			Offer localOffer = (Offer) paramMessage.obj;
			String str4 = localOffer.getName()
					+ "使用时间不足%s秒," + "无法为您增加%s,请进入积分墙页面重新打开,"
					+ "继续使用获得%s";
			String str5 = String.format(str4,
					localOffer.getSeconds(), str1, str1);
			Toast.makeText(OffersController.appContext, str5,
					Toast.LENGTH_LONG).show();
		}
	}
}
