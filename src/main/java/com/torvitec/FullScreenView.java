/*
 * Shows one picture file, named by the picname extra, full screen without a title bar. The
 * activity closes when the picture is tapped or cannot be decoded. A landscape picture is scaled
 * so its width matches the screen height, then rotated a quarter turn so its long side runs along
 * the screen height. Other pictures are shown unchanged. Any exception is logged through
 * Misc.DbLog and leaves the activity open.
 */
package com.torvitec;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Matrix;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageView;

public class FullScreenView extends Activity {
	String strPicName = null;
	@Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The title bar has to be removed before setContentView, as Android requires for
        // requestWindowFeature.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, 
        		WindowManager.LayoutParams.FLAG_FULLSCREEN);     
        setContentView(R.layout.fullscreenview);
        try{
	        Bundle extras = getIntent().getExtras();
	        if (extras != null) {
	        	strPicName = extras.getString("picname");
	        	// finish does not return, so the code below still runs after it.
	        	if(strPicName == null)
	        		finish();
	        }
	        ImageView imageview = (ImageView)findViewById(R.id.id_imageview);
	        imageview.setOnClickListener(new ImageView.OnClickListener(){
	        	public void onClick(View v) {
	        		finish();
				}
	        });
	        Bitmap bmp = BitmapFactory.decodeFile(strPicName);
	        if(bmp == null){
	        	finish();
	        }else{
	        	int iWidth = 0;
	        	int iHeight = 0;
	        	iWidth = bmp.getWidth();
	        	iHeight = bmp.getHeight();
	    		if(iWidth > iHeight){
	    			if(iHeight == 0)
	    				imageview.setImageBitmap(bmp);
	    			else{
	    				float scaleWidth = 1;
	    				float scaleHeight = 1;
	    				// The factor maps the picture width onto the screen height; a 1600x1200
	    				// picture on an 800-pixel-high screen gives 0.5, an 800x600 bitmap that
	    				// becomes 600x800 after rotation.
	    				double x = ((double)Misc.getScreenHeight() / iWidth);//缩放比例
	    				scaleWidth = (float)(scaleWidth * x);
	    				scaleHeight = (float)(scaleHeight * x);
	    				Matrix matrix = new Matrix();
	    				matrix.postScale(scaleWidth, scaleHeight);
	    				matrix.postRotate(90f);
	    				Bitmap mResizeBmp = Bitmap.createBitmap(bmp, 0, 0, iWidth, iHeight, matrix, true);
	    				if(mResizeBmp != null){
		    				imageview.setImageBitmap(mResizeBmp);
		    				// The original is recycled only after the new bitmap is shown, freeing
		    				// its pixel memory.
		    				bmp.recycle();
	    				}else{
	    					imageview.setImageBitmap(bmp);
	    				}
	    			}
	    		}else
	    			imageview.setImageBitmap(bmp);
	        }
        }catch(Exception e){
        	Misc.DbLog(e.toString());
        }
	}
}
