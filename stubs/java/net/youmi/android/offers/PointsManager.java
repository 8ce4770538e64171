/*
 * Stand-in for the youmi SDK's net.youmi.android.offers.PointsManager (an outside ad service): a
 * balance that starts at 0. Only a test's own awardPoints call adds to it; spending more than it
 * holds fails. Every change is told to the registered notifiers.
 */
package net.youmi.android.offers;

import android.content.Context;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

public class PointsManager {
	private static PointsManager instance;
	private final List<PointsChangeNotify> notifiers = new CopyOnWriteArrayList<PointsChangeNotify>();
	private int balance;

	public static synchronized PointsManager getInstance(Context context) {
		if (instance == null) instance = new PointsManager();
		return instance;
	}

	public void registerNotify(PointsChangeNotify notify) {
		if (!notifiers.contains(notify)) notifiers.add(notify);
	}

	public void unRegisterNotify(PointsChangeNotify notify) {
		notifiers.remove(notify);
	}

	public boolean spendPoints(int points) {
		return points >= 0 && change(-points);
	}

	/** For tests: what a finished offer would credit. */
	public boolean awardPoints(int points) {
		return points >= 0 && change(points);
	}

	private boolean change(int delta) {
		int now;
		synchronized (this) {
			if (balance + delta < 0) return false;
			now = balance += delta;
		}
		for (PointsChangeNotify n : notifiers) n.onPointBalanceChange(now);
		return true;
	}
}
