/*
 * The text is drawn on top of the normal bar drawing in onDraw. getBarText picks the text, and
 * subclasses override it to change what is shown.
 */
package com.torvitec;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Rect;
import android.util.AttributeSet;
import android.widget.ProgressBar;

/**
 * Progress bar that draws a text centred over itself: its grade text when one is set, otherwise
 * the download text shared by all bars followed by the progress in percent.
 */
public class MyProgressBar extends ProgressBar {
	/**
	 * Static, so SetText changes the text of every bar at once. It triggers no redraw, so bars
	 * update on their next draw.
	 */
	private static String mstrText = "";
	private String mstrGradeText = null;
	private Paint mPaint = new Paint(Paint.ANTI_ALIAS_FLAG);

	public MyProgressBar(Context context, AttributeSet attrs) {
		super(context, attrs);
		mPaint.setColor(Color.BLACK);
		// 12 sp, converted to pixels with the user's font scale.
		mPaint.setTextSize(12 * context.getResources().getDisplayMetrics().scaledDensity);
	}

	public static void SetText(String strText) {
		mstrText = strText;
	}

	public void SetGradeText(String strText) {
		mstrGradeText = strText;
		// postInvalidate makes this callable from any thread.
		postInvalidate();
	}

	protected String getBarText() {
		// Setting null goes back to the shared text plus percent.
		if (mstrGradeText != null)
			return mstrGradeText;
		// Shared text "Loading " at progress 40 gives "Loading 40%".
		return mstrText + getProgress() + "%";
	}

	@Override
	protected synchronized void onDraw(Canvas canvas) {
		super.onDraw(canvas);
		String strText = getBarText();
		Rect rect = new Rect();
		mPaint.getTextBounds(strText, 0, strText.length(), rect);
		// Width 200 and text width 60 give x = 70. Height 20 and text height 10 give baseline y =
		// 15, roughly centring the text vertically.
		canvas.drawText(strText, (getWidth() - rect.width()) / 2, (getHeight() + rect.height()) / 2, mPaint);
	}
}
