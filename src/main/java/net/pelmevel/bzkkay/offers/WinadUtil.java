/*
 * Static entry point that starts an UpdateCheckThread for the given context, and only when a
 * network is available; offline, the call does nothing.
 */
package net.pelmevel.bzkkay.offers;

import android.content.Context;
import android.os.Handler;

/**
 * 广告工具类
 */
public class WinadUtil {

	/**
	 * Created once when the class loads and shared by every caller of this class.
	 */
	static Handler handler = new MainHandler();

	/**
	 * 检查更新
	 * 
	 * @param context 上下文
	 */
	public static void checkUpdate(Context context) {
		if (OfferUtils.isNetworkAvailable(context)) {
			new UpdateCheckThread(context).start();
		}
	}

}
