/*
 * Paints a gray rounded rectangle with a 5-pixel corner radius, inset one pixel on each side from
 * the canvas clip bounds; its size comes from the clip, not from the shape's own size.
 */
package net.pelmevel.bzkkay.offers.drawing;

import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.graphics.drawable.shapes.Shape;

final class RoundRectFillShape extends Shape {
    
    @Override
    public void draw(Canvas canvas, Paint paint) {
        paint.setAntiAlias(true);
        RectF r = new RectF(canvas.getClipBounds());
        RectF r2 = new RectF();
        r2.left = 1.0f + r.left;
        r2.top = 1.0f + r.top;
        r2.right = r.right - 1.0f;
        r2.bottom = r.bottom - 1.0f;
        float radius = 5f;

        // The caller's paint only gets anti-aliasing; the fill uses a fresh paint, so the gray
        // does not depend on the caller's paint settings.
        Paint filledPaint = new Paint();
        filledPaint.setColor(Color.GRAY);
        canvas.drawRoundRect(r2, radius, radius, filledPaint);
    }
}
