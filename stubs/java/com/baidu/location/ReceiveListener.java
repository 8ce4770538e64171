/*
 * Stand-in for the Baidu location SDK's com.baidu.location.ReceiveListener (absent outside SDK):
 * receives a location result as JSON text.
 */
package com.baidu.location;

public interface ReceiveListener {
	void onReceive(String json);
}
