/*
 * Opens an installed offer app from its row. When that fails, it moves the offer back to
 * DOWNLOADED if its APK file is still on disk, and otherwise to NOT_INSTALLED. Each fallback
 * updates the offer in memory, redraws the adapter, saves the status by offer key and tells the
 * user to reinstall or download again.
 */
package net.pelmevel.bzkkay.offers;

import android.content.Intent;
import android.content.pm.PackageManager;
import android.view.View;
import android.widget.Toast;

import java.io.File;

class OfferOpenClickListener implements View.OnClickListener {
		final OffersAdapter adapter;
		final Offer offer;
		
		OfferOpenClickListener(OffersAdapter adapter, Offer offer) {
			this.adapter = adapter;
			this.offer = offer;
		}
		
		@Override
        public void onClick(View v) {
			PackageManager pm = adapter.context.getPackageManager();
            Intent startIntent = pm.getLaunchIntentForPackage(offer.getPackageName());
           
            if(startIntent != null) {
                try {
					adapter.context.startActivity(startIntent);
				} catch(Exception ex) {
                    offer.setStatus("NOT_INSTALLED");
                    adapter.notifyDataSetChanged();
                    OfferDatabase.updateAdStatus(adapter.context, offer.getOfferKey(), offer.getStatus());
                    Toast.makeText(adapter.context, offer.getName() + "打开失败,请您从新下载并安装！", Toast.LENGTH_LONG).show();
				}
            } else {
            	String url = offer.getApkUrl();
        		url = url.substring(url.lastIndexOf('/') + 1, url.length());
        		File file = ApkDownloadTask.fileFor(url);
        		if(file.exists()) {
        			offer.setStatus("DOWNLOADED");
        			adapter.notifyDataSetChanged();
    	            OfferDatabase.updateAdStatus(adapter.context, offer.getOfferKey(), offer.getStatus());
    	            Toast.makeText(adapter.context, offer.getName() + "打开失败,请您从新安装！", Toast.LENGTH_LONG).show();
        		} else {
        			offer.setStatus("NOT_INSTALLED");
        			adapter.notifyDataSetChanged();
    	            OfferDatabase.updateAdStatus(adapter.context, offer.getOfferKey(), offer.getStatus());
    	            Toast.makeText(adapter.context, offer.getName() + "打开失败,请您从新下载并安装！", Toast.LENGTH_LONG).show();
        		}
            }
		}
	}
