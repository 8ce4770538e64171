/*
 * Applies sign-in outcomes to the adapter's list and the database, then checks whether every
 * stored sign-in offer was last signed in today. what 1 raises the rank and timestamp, and what 2
 * removes a finished offer. what 3 shows the server text and removes the offer on code 500006.
 * Each case refreshes the score display.
 */
package net.pelmevel.bzkkay.offers;

import android.os.Handler;
import android.os.Message;
import android.widget.Toast;

import java.util.ArrayList;
import java.util.Calendar;

class SignInHandler extends Handler {
		final OfferListAdapter host;
		
		SignInHandler(OfferListAdapter host) {
			this.host = host;
		}
		
		@Override
		public void handleMessage(Message msg) {
			Offer offer = (Offer)msg.obj;
			String res;

			switch(msg.what) {
			case 1:
				res = "签到成功获得" + offer.getSignScore() + "积分，您还可以在明天再次签到获得积分！";
				Toast.makeText(host.context, res, Toast.LENGTH_LONG).show();
				offer.setRank(offer.getRank() + 1);
				OfferDatabase.updateSignIn(host.context, offer);
				// The timestamp is set on the matching list entry that indexOf finds; if none
				// matches, no timestamp changes here.
				int index = host.offers.indexOf(offer);
				if (index != -1)
					((Offer) host.offers.get(index)).setTimestamp(System
							.currentTimeMillis());

				OffersActivity.refreshScores(host.context);
				break;
			case 2:
				host.offers.remove(offer);
				res = "签到成功获得" + offer.getSignScore() + "积分！";
				Toast.makeText(host.context, res, Toast.LENGTH_LONG).show();
				OfferDatabase.deleteSignInById(host.context, offer.getOfferKey());
				OffersActivity.refreshScores(host.context);
				break;
			case 3:
				String errorCode = msg.getData().getString("errorCode");
				res = msg.getData().getString("toast");

				Toast.makeText(host.context, res, Toast.LENGTH_LONG).show();
				if (errorCode.equals("500006")) {
					OfferDatabase.deleteSignInById(host.context, offer.getOfferKey());
					host.offers.remove(offer);
				}
				OffersActivity.refreshScores(host.context);
				break;
			}
			
			// This check runs after every message, including unknown codes. Days are compared by
			// DAY_OF_YEAR alone, and an empty list counts as all signed in, which triggers the
			// download button.
			ArrayList list = OfferDatabase.getSignInList(host.context);
			Calendar now = Calendar.getInstance();
			now.setTimeInMillis(System.currentTimeMillis());
			int today = now.get(Calendar.DAY_OF_YEAR);
			boolean allSignedIn = true;
			for (int i = 0; i < list.size(); i++) {
				Offer offer1 = (Offer) list.get(i);
				now.setTimeInMillis(offer1.getTimestamp());
				int date = now.get(Calendar.DAY_OF_YEAR);
				if (date != today) {
					allSignedIn = false;
					break;
				}
			}
			if (allSignedIn) {
				Toast.makeText(host.context, "签到完成，可以下载新的应用", Toast.LENGTH_LONG).show();
				OffersActivity.downloadBtn.performClick();
			}
		}
	}
