/*
 * Handles a tap on a downloaded offer. It locates the saved APK by the same URL-derived name the
 * download used and checks that it parses as a package. If it does, it shows the offer's hint and
 * opens the installer; if not, it deletes the file and marks the offer NOT_INSTALLED in the list
 * and in the database.
 */
package net.pelmevel.bzkkay.offers;

import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.view.View;
import android.widget.Toast;

import java.io.File;

import net.pelmevel.bzkkay.offers.drawing.StringChecker;

class ApkInstallClickListener implements android.view.View.OnClickListener {

	final Offer offer;
	final OffersAdapter adapter;

	ApkInstallClickListener(OffersAdapter offersAdapter, Offer offer) {
		adapter = offersAdapter;
		this.offer = offer;
	}

	public void onClick(View v) {
		Intent intent = new Intent(Intent.ACTION_VIEW);
		String mDownloadUrl = offer.getApkUrl();
		// Same naming as ApkDownloadTask.doInBackground, so this is the path the download saved
		// to.
		String filename = mDownloadUrl.substring(1 + mDownloadUrl.lastIndexOf('/'), mDownloadUrl.length());
		File file = ApkDownloadTask.fileFor(filename);
		intent.setDataAndType(Uri.parse("file://" + file.getAbsolutePath()), "application/vnd.android.package-archive");

		// Null when the file is missing or does not parse as an APK.
		PackageInfo packageArchiveInfo = adapter.context.getPackageManager().getPackageArchiveInfo(file.getAbsolutePath(), PackageManager.GET_ACTIVITIES);
		if (packageArchiveInfo != null) { 
			if(Integer.parseInt(offer.getSeconds())>0)
				String.format("请安装并使用%s秒以获得%s,重复安装不会获得%s",
						offer.getSeconds(), adapter.unit, adapter.unit);
			else
				String.format("请安装并使用以获得%s,重复安装不会获得%s", 
						adapter.unit, adapter.unit);
		    String detail = offer.getDetail();
		    // Falls back to a fixed hint when the offer has no detail text.
		    if(StringChecker.isEmpty(detail)) {
		    	detail = "安装成功—>应用自动打开—>获取积分";
		    }
		    
		    Toast.makeText(adapter.context, detail, Toast.LENGTH_LONG).show();
			adapter.context.startActivity(intent);
		} else {
			// Deletes the unusable file so the next download starts fresh.
			if (file.exists())
				file.delete();
			offer.setStatus("NOT_INSTALLED");
			// The list is redrawn at once and the status is then stored, so it survives a reload.
			adapter.notifyDataSetChanged();
			OfferDatabase.updateAdStatus(adapter.context, offer.getOfferKey(), offer.getStatus());
			Toast.makeText(adapter.context, offer.getName() + "安装失败,请您从新下载！", Toast.LENGTH_LONG)
			.show();
		}
	}
}
