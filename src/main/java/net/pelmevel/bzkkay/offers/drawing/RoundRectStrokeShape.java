/*
 * Draws a one-pixel black rounded outline along the canvas clip bounds, then fills the area one
 * pixel inside it with white. The result is a bordered white box with 5-pixel corners.
 */
package net.pelmevel.bzkkay.offers.drawing;

import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Paint.Style;
import android.graphics.RectF;
import android.graphics.drawable.shapes.Shape;

final class RoundRectStrokeShape extends Shape {
    
    @Override
    public void draw(Canvas canvas, Paint paint) {
        paint.setAntiAlias(true);
        RectF rect = new RectF(canvas.getClipBounds());
        float radius = 5f;
        
        // These style, color and width changes are made on the caller's paint and remain on it
        // after draw returns.
        paint.setStyle(Style.STROKE);
        paint.setColor(Color.BLACK);
        paint.setStrokeWidth(1f);
        canvas.drawRoundRect(rect, radius, radius, paint);
        
        RectF r2 = new RectF();
        r2.left = 1.0f + rect.left;
        r2.top = 1.0f + rect.top;
        r2.right = rect.right - 1.0f;
        r2.bottom = rect.bottom - 1.0f;
        
        // The white fill is drawn after the outline and inset one pixel so that the black border
        // stays visible around it.
        Paint filledPaint = new Paint();
        filledPaint.setColor(Color.WHITE);
        canvas.drawRoundRect(r2, radius, radius, filledPaint);
    }
    
}
