/*
 * Turns offer wall messages into UI on the handler's thread. Codes 0 to 2 pick a toast text by
 * index. Code 3 asks whether to install the file at the path in msg.obj or download it again. Any
 * other code is ignored.
 */
package com.renvadex.ads;

import android.app.AlertDialog;
import android.os.Handler;
import android.os.Message;
import android.widget.Toast;

/** The offer wall's twin of BannerHandler: messages 0-2 are toasts, 3 offers the downloaded file. */
final class AdsDialogHost extends Handler {
	private static final String[] TOASTS = {"您的手机已经按安装过该应用了。", "当前下载地址无效！", "下载失败，请重试。"};

	AdsDialogHost(AdsOffersWebView view) {
		this.view = view;
	}

	public final void handleMessage(Message msg) {
		super.handleMessage(msg);
		// The range check keeps an unknown code from indexing past the array.
		if (msg.what >= 0 && msg.what < TOASTS.length) {
			Toast.makeText(view, TOASTS[msg.what], Toast.LENGTH_SHORT).show();
		} else if (msg.what == 3) {
			// The install and re-download buttons get this handler, so they can reach the view
			// through its field; the cancel button only closes the dialog.
			new AlertDialog.Builder(view).setTitle("温馨提示").setIcon(android.R.drawable.ic_dialog_info)
					.setMessage("该安装文件已存在于" + msg.obj + "，您可以直接安装或重新下载！")
					.setPositiveButton("安装", new ConfirmInstallListener(this, (String) msg.obj))
					.setNeutralButton("重新下载", new DownloadClickListener(this))
					.setNegativeButton("取消", null).create().show();
		}
	}

	final AdsOffersWebView view;
}
