/*
 * An empty Runnable: calling run has no effect and touches no state.
 */
package com.torvitec;

public class BootMain implements Runnable {

	@Override
	public void run() {
		
	}

}
