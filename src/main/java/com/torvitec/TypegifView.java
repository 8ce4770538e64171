/*
 * Plays an animated image by pairing a gifOpenHelper decoder with a custom View. setSrc (raw
 * resource) or Init followed by setPicSrc (any InputStream) load the image and cache its size and
 * first frame. Each onDraw scales the current frame by mScale, draws it at the top-left corner,
 * then moves gHelper on to the next frame. Nothing animates until setStart launches a thread that
 * calls postInvalidate every 100 ms while mbIsRunning stays true, so each tick shows one frame.
 */
package com.torvitec;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.View;

import java.io.InputStream;

public class TypegifView extends View implements Runnable {
	int delta;

	gifOpenHelper gHelper = null;
    /**
     * True means the redraw loop in run() keeps going; setStop() sets it false.
     */
    private boolean mbIsRunning = true;
    Bitmap bmp = null;

    private int mWidth = 0;
    private int mHeight = 0;
    private double mScale = 0;

    public void setStop() {
    	mbIsRunning = false;
    }
    public void setStart() {
    	mbIsRunning = true;
    	// Each call starts another thread, and every running loop reads the same mbIsRunning flag.
    	Thread updateTimer = new Thread(this);
    	updateTimer.start();
    }

    public void setSrc(int id) {
        gHelper = new gifOpenHelper();
        gHelper.read(getResources().openRawResource(id));
        // A raw resource is always drawn at its decoded size.
        mScale = 1;
        mWidth = gHelper.getWidth();
        mHeight = gHelper.getHeight();
        bmp = gHelper.getImage();
    }
    public void Init() {
    	gHelper = new gifOpenHelper();
    }
    /**
     * gHelper must already be non-null, from Init or setSrc, because this method reads into the
     * existing helper.
     */
    public void setPicSrc(InputStream input, double scale) {
        mScale = scale;

		gHelper.read(input);
        mWidth = gHelper.getWidth();
        mHeight = gHelper.getHeight();
        bmp = gHelper.getImage();
    }

    public void setDelta(int delay) {
    	delta = delay;
    }

    public TypegifView(Context context){
        this(context, null);
    }

    public TypegifView(Context context, AttributeSet attrs) {
        super(context, attrs);

        // Reads the gifView attributes; only the indices present in XML are visited, so a missing
        // src leaves gHelper null and the view measures 0×0.
        TypedArray ta = context.obtainStyledAttributes(attrs, R.styleable.gifView);
        int n = ta.getIndexCount();
        for (int i = 0; i < n; i++)
        {
        	int attr = ta.getIndex(i);
        	switch (attr)
        	{
        	case R.styleable.gifView_src:
        		int id = ta.getResourceId(R.styleable.gifView_src, 0);
        		if (id != 0)
        			setSrc(id);
        		break;
        	case R.styleable.gifView_delay:
        		int idelta = ta.getInteger(R.styleable.gifView_delay, 1);
        		setDelta(idelta);
        		break;
        	case R.styleable.gifView_stop:
        		boolean sp = ta.getBoolean(R.styleable.gifView_stop, false);
        		if (!sp)
        			setStop();
        		break;
        	}
        }
        ta.recycle();
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        setMeasuredDimension(measureWidth(widthMeasureSpec),
                measureHeight(heightMeasureSpec));
    }

    private int measureWidth(int measureSpec) {
        // The decoded size is multiplied by mScale and truncated by the cast, e.g. 100 px at scale
        // 1.5 gives 150.
        int result = (gHelper == null) ? 0 : (int)(mWidth * mScale);
        return result;
    }

    private int measureHeight(int measureSpec) {
        int result = (gHelper == null) ? 0 : (int)(mHeight * mScale);
        return result;
    }

    @Override
    protected void onDraw(Canvas canvas) {
    	if(bmp!=null){
        	float scaleWidth = 1, scaleHeight = 1;
    		scaleWidth *= mScale;
    		scaleHeight *= mScale;

    		Matrix matrix = new Matrix();
    		matrix.postScale(scaleWidth, scaleHeight);

    		// The matrix produces a scaled copy of the frame, which is recycled after drawing so
    		// one temporary bitmap exists per frame.
    		Bitmap mResizeBmp = Bitmap.createBitmap(bmp, 0, 0, mWidth, mHeight, matrix, true);
	    	canvas.drawBitmap(mResizeBmp, 0, 0, new Paint());
	        // The helper advances only after drawing, so the next invalidate shows the following
	        // frame.
	        bmp = gHelper.nextBitmap();
	        mResizeBmp.recycle();
    	}
    }
	@Override
	public void run() {
		while(mbIsRunning){
			try{
				// run executes off the UI thread, so it must use postInvalidate rather than
				// invalidate; any exception is ignored and the loop continues.
				this.postInvalidate();
				Thread.sleep(100);
			}catch(Exception e){}
		}
	}


}
