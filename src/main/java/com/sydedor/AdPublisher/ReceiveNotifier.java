/*
 * Callback for each activity award broadcast passed on by AppConnect.
 */
package com.sydedor.AdPublisher;

public interface ReceiveNotifier {
	void GetReceiveResponse(String currencyName, float receiveAmount, float totalAmount, String serverOrderID);
}
