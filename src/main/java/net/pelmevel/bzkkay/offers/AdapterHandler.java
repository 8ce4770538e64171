/*
 * Turns messages from the offer request threads into user feedback on the handler's thread. what 1
 * shows a server failure text, and what 2 shows a notice that the app was not used for long
 * enough. Any other code awards the offer's price as score, reports the install and marks the
 * offer as scored.
 */
package net.pelmevel.bzkkay.offers;

import android.os.Handler;
import android.os.Message;
import android.widget.Toast;

class AdapterHandler extends Handler {
		final OffersAdapter adapter;

		AdapterHandler(OffersAdapter adapter) {
			this.adapter = adapter;
		}

		@Override
		public void handleMessage(Message msg) {
			// The unit label is read once per message and is used in both the usage notice and the
			// award toast.
			String unit = OfferUtils.readPreference(adapter.context, "AdScore","unit");
			
			switch(msg.what) {
			case 1:
				String failureMsg = msg.obj.toString();
				Toast.makeText(adapter.context, failureMsg, Toast.LENGTH_LONG).show();
				break;
			case 2:
				Offer offer1 = (Offer)msg.obj;
				String msg2 = String.format(offer1.getName() + "使用时间不足%s秒,无法为您增加%s,请进入积分墙页面重新打开,继续使用获得积分", offer1.getSeconds(), unit);
				Toast.makeText(adapter.context, msg2, Toast.LENGTH_LONG).show();
				break;
			default: 
				Offer offer = (Offer)msg.obj;
				// A price that is not an integer throws here, before any score is added or the
				// offer is marked.
				int score = Integer.parseInt(offer.getPrice());
				AdManager.addScore(adapter.context, score, 2, true, offer, null, null);
				OffersActivity.onAppInstalled(adapter.context, offer.getOfferKey(), offer.getPackageName());
				Toast.makeText(adapter.context, "恭喜您成功获取" + offer.getPrice() + unit + "!", Toast.LENGTH_LONG).show();
				OfferDatabase.markAddScore(adapter.context, offer.getOfferKey());
				break;
			}
		}
	}
