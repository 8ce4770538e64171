/*
 * Builds an alert that shows a given message, with one confirm button that only closes it.
 */
package cn.talrozo;

import android.app.AlertDialog;
import android.content.Context;

/** 显示服务器返回的错误信息 */
class TalrozoDialog extends AlertDialog {

	TalrozoDialog(Context context, String msg) {
		super(context);
		setMessage(msg);
		setButton(BUTTON_POSITIVE, "确定", (OnClickListener) null);
	}
}
