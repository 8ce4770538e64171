/*
 * A binder that only carries the AdsService it was created with, so a bound client can reach that
 * service.
 */
package com.renvadex.ads;

import android.os.Binder;

public final class AdsBinder extends Binder {
	
	public AdsBinder(AdsService adsService) {
		this.adsService=adsService;
	}
	
	final AdsService adsService;

}
