/*
 * Pair of callbacks the wall calls on each visibility change.
 */
package net.pelnetia.SDK;

public interface IAdWallShowAppsNotifier {
	/** 显示积分墙回调函数 */
	public void onShowApps();
	/** 消失积分墙回调函数 */
	public void onDismissApps();
}
