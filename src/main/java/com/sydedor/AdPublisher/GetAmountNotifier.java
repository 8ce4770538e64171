/*
 * Callback for AppConnect.GetAmount: the currency name and balance, or an error text.
 */
package com.sydedor.AdPublisher;

public interface GetAmountNotifier {
	void GetAmountResponse(String currencyName, float amount);

	void GetAmountResponseFailed(String error);
}
