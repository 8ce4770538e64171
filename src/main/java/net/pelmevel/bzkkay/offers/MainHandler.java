/*
 * Turns a posted message into an update prompt: the sender puts a Context in obj and version and
 * URL strings in the data bundle, and confirming hands the URL and app label to
 * UpdateClickListener.
 */
package net.pelmevel.bzkkay.offers;

import android.app.AlertDialog;
import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;

final class MainHandler extends Handler {
		@Override
		public void handleMessage(Message msg) {
			// obj must hold a Context, which builds and shows the dialog.
			Context context = (Context) msg.obj;
			Bundle map = msg.getData();
			String versionName = map.getString("versionName");
			String oldVersion = map.getString("oldVersion");
			String appUrl = map.getString("appUrl");
			String appName = context.getApplicationInfo().loadLabel(
					context.getPackageManager()).toString();

			AlertDialog.Builder builder = new AlertDialog.Builder(context);

			String updateString = "";
			// An empty versionName selects the generic prompt without version numbers.
			if (versionName.equals(""))
				updateString = "检测到有新版本发布，是否更新？";
			else
				updateString = "检测到有新版本" + versionName + "发布，"
						+ "当前版本" + oldVersion + ",是否更新？";

			// The cancel button has no listener, so it only dismisses.
			builder.setTitle("更新提示").setMessage(updateString)
					.setPositiveButton("更新", new UpdateClickListener(this, context, appUrl, appName))
					.setNegativeButton("取消", null).create();
			builder.show();
		}
	}
