/*
 * Turns message codes into UI on the banner view's context. Codes 0, 1 and 2 show short toasts for
 * already installed, invalid download address and download failure. Code 3 shows a dialog offering
 * to install the existing APK at the path in msg.obj, download it again, or cancel. Any other code
 * is ignored.
 */
package com.renvadex.ads;

import android.app.AlertDialog;
import android.os.Handler;
import android.os.Message;
import android.widget.Toast;

final class BannerHandler extends Handler {
	
	BannerHandler(BannerWebView bannerWebView) {
		this.bannerWebView=bannerWebView;
	}
	
	public final void handleMessage(Message msg) {
		super.handleMessage(msg);
		switch (msg.what) {
		/// show already installed message
		case 0: {
			Toast.makeText(bannerWebView.getContext(), "您的手机已经按安装过该应用了。", Toast.LENGTH_SHORT).show();
			break;
		}
		/// show incorrect download url message
		case 1: {
			Toast.makeText(bannerWebView.getContext(), "当前下载地址无效！", Toast.LENGTH_SHORT).show();
			break;
		}
		// This failure text is the same one that RedownloadListener and DownloadClickListener show
		// when execute throws.
		case 2: {
			Toast.makeText(bannerWebView.getContext(), "下载失败，请重试。", Toast.LENGTH_SHORT).show();
			break;
		}
		case 3: {
			// For code 3 the sender must put the APK path as a non-null String in msg.obj, because
			// it is both cast and passed to toString.
			final String apkPath = (String) msg.obj;
			new AlertDialog.Builder(bannerWebView.getContext())
				.setTitle("温馨提示")
				.setIcon(android.R.drawable.ic_dialog_info)
				.setMessage(
						"该安装文件已存在于" + msg.obj.toString()
						+ "，您可以直接安装或重新下载！")
				.setPositiveButton("安装", new InstallDialogListener(this,apkPath))
				.setNeutralButton("重新下载", new RedownloadListener(this))
				.setNegativeButton("取消", null).create().show();
			break;
		}
		default:
			break;
		}

	}
	final BannerWebView bannerWebView;
}
