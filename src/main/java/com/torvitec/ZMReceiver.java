/*
 * Broadcast receiver whose onReceive ignores every intent it gets.
 */
package com.torvitec;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

public  class ZMReceiver extends BroadcastReceiver 
{
	@Override
	public void onReceive(Context arg0, Intent arg1) 
	{	
	}

}
