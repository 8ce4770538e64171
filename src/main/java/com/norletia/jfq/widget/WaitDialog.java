/*
 * A progress dialog with a spinner and no set end, showing a fixed loading message.
 */
package com.norletia.jfq.widget;

import android.app.ProgressDialog;
import android.content.Context;

import com.norletia.jfq.JFQ;

/** 网页加载完成前显示 */
public class WaitDialog extends ProgressDialog {

	public WaitDialog(Context context, JFQ jfq) {
		super(context);
		setMessage("正在加载，请稍候...");
		setIndeterminate(true);
	}
}
