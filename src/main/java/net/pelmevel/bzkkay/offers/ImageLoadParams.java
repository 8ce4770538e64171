/*
 * Carries one icon load request to ImageLoaderTask. It holds the URL, the target view held only
 * weakly so a pending load does not keep the view alive, and the flag loadIcon uses to pick the
 * full or offers default icon.
 */
package net.pelmevel.bzkkay.offers;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.view.View;

import java.lang.ref.WeakReference;

class ImageLoadParams {
	public final WeakReference viewRef;
	public Drawable drawable;
	public boolean listMode;
	public final String url;
	public Context context;
	public int viewKey;

	public ImageLoadParams(String url, View view, Context context, boolean listMode) {
		this.viewKey  = 0;
		this.url = url;
		viewRef = new WeakReference(view);
		drawable = null;
		this.context = context;
		this.listMode = listMode;
	}
}
