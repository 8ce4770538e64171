/*
 * Wraps the system WifiManager to find, judge and join the free networks. Scan results are
 * filtered to open networks carrying the configured SSID prefix, and the current connection is
 * judged against the same prefix. getSSID, IsSupportedWifi, getCurrentNetId and getwifiInfo all
 * read the mWifiInfo snapshot, so they reflect the connection only as of the last Refresh. Joining
 * a network takes CreateFreeWifiInfo, then AddNetWork, then DirectConnect with the id that
 * AddNetWork returned.
 */
package com.torvitec;

import android.content.Context;
import android.net.wifi.ScanResult;
import android.net.wifi.WifiConfiguration;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;

import java.util.ArrayList;
import java.util.List;

/**
 * WifiManager wrapper for the free WiFi: free networks are the open ones whose SSID starts with
 * Config.mstrWIFISSIDPREFIX. The connection info is read at creation and on Refresh().
 */
public class WifiManageClass {
	private WifiManager mWifiManager;
	private WifiInfo mWifiInfo;

	public WifiManageClass(Context context) {
		// Taken from the application context so the wrapper does not keep a caller's activity
		// alive.
		mWifiManager = (WifiManager) context.getApplicationContext().getSystemService(Context.WIFI_SERVICE);
		Refresh();
	}

	public void Refresh() {
		mWifiInfo = mWifiManager.getConnectionInfo();
	}

	public void startScan() {
		mWifiManager.startScan();
	}

	public boolean getWifiStatus() {
		return mWifiManager.isWifiEnabled();
	}

	/** The free networks of the last scan. */
	public List<ScanResult> getWifiList() {
		List<ScanResult> list = new ArrayList<ScanResult>();
		List<ScanResult> results = mWifiManager.getScanResults();
		if (results == null)
			return list;
		for (ScanResult result : results) {
			// A null capabilities string becomes empty, so the contains checks cannot throw and
			// such a result counts as open.
			String strCap = (result.capabilities == null) ? "" : result.capabilities;
			// A result is kept only when no security marker appears: "[WPA2-PSK-CCMP][ESS]"
			// contains PSK and is dropped, while "[ESS]" is kept.
			if (result.SSID != null && result.SSID.startsWith(Config.mstrWIFISSIDPREFIX)
					&& !strCap.contains("WEP") && !strCap.contains("PSK") && !strCap.contains("EAP"))
				list.add(result);
		}
		return list;
	}

	/** The connection as text (it names the SSID), or null when the system gives none. */
	public String getwifiInfo() {
		return (mWifiInfo == null) ? null : mWifiInfo.toString();
	}

	/** The SSID of the current connection without its quotes, or null when not connected. */
	public String getSSID() {
		// A network id of -1 means the device is on no configured network.
		if (mWifiInfo == null || mWifiInfo.getNetworkId() == -1 || mWifiInfo.getSSID() == null)
			return null;
		// The system reports the SSID wrapped in double quotes; removing them lets the prefix test
		// in IsSupportedWifi match.
		return mWifiInfo.getSSID().replace("\"", "");
	}

	public boolean IsSupportedWifi() {
		String strSSID = getSSID();
		return strSSID != null && strSSID.startsWith(Config.mstrWIFISSIDPREFIX);
	}

	public int getCurrentNetId() {
		return (mWifiInfo == null) ? -1 : mWifiInfo.getNetworkId();
	}

	public boolean removeNetworkLink(int netId) {
		mWifiManager.disableNetwork(netId);
		// Only the removal's outcome is returned; the result of disableNetwork is not checked.
		return mWifiManager.removeNetwork(netId);
	}

	/** An open network configuration, with no key. */
	public WifiConfiguration CreateFreeWifiInfo(String ssid) {
		WifiConfiguration config = new WifiConfiguration();
		// Plain-text SSIDs must be quoted in a WifiConfiguration, the reverse of what getSSID
		// strips.
		config.SSID = "\"" + ssid + "\"";
		// KeyMgmt NONE with no key set makes this an open network.
		config.allowedKeyManagement.set(WifiConfiguration.KeyMgmt.NONE);
		return config;
	}

	public int AddNetWork(WifiConfiguration config) {
		// Returns the new network id, or -1 when the system refuses it; that id is what
		// DirectConnect expects.
		return mWifiManager.addNetwork(config);
	}

	public boolean DirectConnect(int netId) {
		// Passing true disables the other configured networks, so the device tries this one.
		return mWifiManager.enableNetwork(netId, true);
	}
}
