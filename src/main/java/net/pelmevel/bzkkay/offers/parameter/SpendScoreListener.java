/*
 * Reports a spend's outcome: success with an amount, or failure with a message.
 */
package net.pelmevel.bzkkay.offers.parameter;

public interface SpendScoreListener {
	void ConsumptionSuccess(int money);
	void ConsumptionLose(String msg);
}
