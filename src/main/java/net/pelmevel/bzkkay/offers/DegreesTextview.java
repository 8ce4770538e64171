/*
 * A text view whose canvas is rotated about its centre before the normal text drawing runs.
 */
package net.pelmevel.bzkkay.offers;

import android.content.Context;
import android.graphics.Canvas;
import android.util.AttributeSet;
import android.widget.TextView;

class DegreesTextview extends TextView {
	private int rotation;
	public DegreesTextview(Context context, AttributeSet attrs) {
		super(context, attrs);
		// The angle in degrees comes from the rotate attribute, or 38 when it is absent; the
		// one-argument constructor leaves it at 0, so there is no rotation.
		rotation = attrs.getAttributeIntValue("http://www.ywlx.net/apk/res/easymobi","rotate", 38);
	}

	public DegreesTextview(Context context) {
		super(context);
	}
	
	@Override
	protected void onDraw(Canvas canvas) {
        canvas.rotate(rotation, getMeasuredWidth() / 2, getMeasuredHeight() / 2);    //绕控件中心旋转
        super.onDraw(canvas);
    }
}
