/*
 * Stand-in for the Baidu location SDK's com.baidu.location.LocationClient (an absent outside SDK
 * that reads the device's position). This host has no location source, so a started client never
 * gets a fix: it keeps its settings and listeners and reports nothing.
 */
package com.baidu.location;

import android.content.Context;

import java.util.ArrayList;
import java.util.List;

public class LocationClient {
	final Context context;
	String coorType, addrType;
	final List<LocationChangedListener> changedListeners = new ArrayList<LocationChangedListener>();
	final List<ReceiveListener> receiveListeners = new ArrayList<ReceiveListener>();
	boolean started;

	public LocationClient(Context context) {
		this.context = context;
	}

	public void setCoorType(String type) {
		coorType = type;
	}

	public void setAddrType(String type) {
		addrType = type;
	}

	public void addLocationChangedlistener(LocationChangedListener listener) {
		changedListeners.add(listener);
	}

	public void addRecerveListener(ReceiveListener listener) {
		receiveListeners.add(listener);
	}

	public void start() {
		started = true;
	}

	public void stop() {
		started = false;
	}

	/** Asks for the current position; with no fix on this host nothing is reported. */
	public void getLocation() {
	}
}
