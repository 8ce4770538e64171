/*
 * Callback for AppConnect.SpendAmount: the currency name and amount, or an error text.
 */
package com.sydedor.AdPublisher;

public interface SpendNotifier {
	void GetSpendResponse(String currencyName, float amount);

	void GetSpendResponseFailed(String error);
}
