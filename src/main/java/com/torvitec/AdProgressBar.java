/*
 * Draws only the percentage, ignoring both the grade text and the shared text; progress 40 shows
 * "40%".
 */
package com.torvitec;

import android.content.Context;
import android.util.AttributeSet;

/**
 * Download bar of the ad lists: draws only the progress in percent, not the shared picture text.
 */
public class AdProgressBar extends MyProgressBar {
	public AdProgressBar(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	@Override
	protected String getBarText() {
		return getProgress() + "%";
	}
}
