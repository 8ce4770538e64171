/*
 * Forwards sign-in events to the adapter's handler. A click becomes what 1 or what 2, depending on
 * whether this sign-in reaches the offer's total. A result becomes what 3, carrying the error code
 * and toast text in a Bundle.
 */
package net.pelmevel.bzkkay.offers;

import android.os.Bundle;
import android.os.Message;

class SignInCallback implements OffersCallback {
		final OfferListAdapter host;
		
		SignInCallback(OfferListAdapter host) {
			this.host = host;
		}
		
		@Override
		public void onOfferClicked(Offer offer) {
			int totalScore = offer.getScoreAmount();
			int rank = offer.getRank();

			Message msg = Message.obtain();
			msg.obj = offer;

			// Example: total 5 and rank 3 give rank 4 and what 1, and rank 4 gives 5 and what 2.
			// Rank 5 or more sends nothing. The incremented rank is kept only locally.
			if (totalScore > rank) {
				rank += 1;
				if (rank < totalScore) {
					msg.what = 1;
					host.handler.sendMessage(msg);
				} else {
					msg.what = 2;
					host.handler.sendMessage(msg);
				}
			}
		}

		@Override
		public void onOfferResult(Offer offer, String errorCode,
				String returnValue) {
			Message msg = Message.obtain();
			msg.obj = offer;
			Bundle map = new Bundle();
			map.putString("errorCode", errorCode);
			map.putString("toast", returnValue);
			msg.setData(map);
			msg.what = 3;
			host.handler.sendMessage(msg);
		}
	}
