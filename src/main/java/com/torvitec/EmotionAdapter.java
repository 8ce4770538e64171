/*
 * Shows each drawable of SmileyParser.DEFAULT_SMILEY_RES_IDS, so grid position i matches the
 * smiley text SmileyParser pairs with index i. getItem returns the drawable resource id.
 */
package com.torvitec;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;

/**
 * The smiley grid of UniSend: item i shows the image of default_smiley_texts[i].
 */
public class EmotionAdapter extends BaseAdapter {
	private Context mContext;

	public EmotionAdapter(Context context) {
		mContext = context;
	}

	@Override
	public int getCount() {
		return SmileyParser.DEFAULT_SMILEY_RES_IDS.length;
	}

	@Override
	public Object getItem(int position) {
		return SmileyParser.DEFAULT_SMILEY_RES_IDS[position];
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		// A recycled ImageView is reused and only its image is changed; any other view is replaced
		// by a new ImageView.
		ImageView iv = (convertView instanceof ImageView) ? (ImageView) convertView : new ImageView(mContext);
		iv.setImageResource(SmileyParser.DEFAULT_SMILEY_RES_IDS[position]);
		return iv;
	}
}
