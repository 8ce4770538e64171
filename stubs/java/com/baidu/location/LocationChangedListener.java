/*
 * Stand-in for the Baidu location SDK's com.baidu.location.LocationChangedListener (absent outside
 * SDK): told when the device's position changes.
 */
package com.baidu.location;

public interface LocationChangedListener {
	void onLocationChanged();
}
