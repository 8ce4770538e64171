/* Stand-in for the waps SDK's cn.waps.UpdatePointsNotifier: told the balance, or why it failed. */
package cn.waps;

public interface UpdatePointsNotifier {
	void getUpdatePoints(String currencyName, int pointTotal);

	void getUpdatePointsFailed(String error);
}
