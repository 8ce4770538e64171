/*
 * Shows an untitled Android screen that builds a ShowOffer around itself on creation, and on
 * finishing queues an OfflinePageLoader on the UI thread and releases the offer's jfq object.
 */
package com.norletia.jfq;

import android.app.Activity;
import android.os.Bundle;
import android.view.Window;

public class JFQActivity extends Activity{
	ShowOffer offer;

	@Override
	public void finish() {
		// Any exception here, including offer being null when its construction failed in onCreate,
		// is ignored so super.finish always runs.
		try {  
			runOnUiThread(new OfflinePageLoader(this));
			offer.getJfq().release();
		} catch (Exception e) {  
		}	
		super.finish();
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		this.requestWindowFeature(Window.FEATURE_NO_TITLE);
		try {
			offer = new ShowOffer(this);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	
}
