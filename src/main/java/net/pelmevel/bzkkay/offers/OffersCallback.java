package net.pelmevel.bzkkay.offers;

/**
 * Callback for offer clicks and their results.
 */
interface OffersCallback {
	void onOfferClicked(Offer paramOffer);

	void onOfferResult(Offer paramOffer, String paramString1,
			String paramString2);
}
