/*
 * Callback for a clicked offer and for an offer's result, which carries an error code and a
 * message.
 */
package net.pelmevel.bzkkay.offers;

interface OffersCallback {
	void onOfferClicked(Offer offer);

	void onOfferResult(Offer offer, String errorCode,
			String message);
}
