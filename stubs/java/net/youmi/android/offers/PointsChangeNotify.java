/* Stand-in for the youmi SDK's net.youmi.android.offers.PointsChangeNotify: told the new balance. */
package net.youmi.android.offers;

public interface PointsChangeNotify {
	void onPointBalanceChange(int points);
}
