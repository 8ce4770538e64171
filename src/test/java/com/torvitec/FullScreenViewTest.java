/*
 * Starts the full-screen picture activity under Robolectric with a "picname" extra, using open().
 * The first test writes a solid red 30 by 40 PNG into the app's external files directory. It then
 * checks that the ImageView holds a bitmap of that size and color, and that a tap on the image
 * finishes the activity. The second test checks that a missing name finishes the activity at once.
 */
package com.torvitec;

import static org.junit.Assert.*;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.widget.ImageView;

import java.io.File;
import java.io.FileOutputStream;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class FullScreenViewTest {
    /**
     * setup() runs the activity through create, start and resume, so its views are ready when this
     * returns.
     */
    private FullScreenView open(String picname) {
        Intent i = new Intent(RuntimeEnvironment.getApplication(), FullScreenView.class);
        return Robolectric.buildActivity(FullScreenView.class, i.putExtra("picname", picname)).setup().get();
    }

    @Test
    public void showsPictureAndClosesOnTap() throws Exception {
        Context c = RuntimeEnvironment.getApplication();
        File pic = new File(c.getExternalFilesDir(null), "pic.png");
        Bitmap bmp = Bitmap.createBitmap(30, 40, Bitmap.Config.ARGB_8888);
        bmp.eraseColor(Color.RED);
        try (FileOutputStream out = new FileOutputStream(pic)) {
            bmp.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        FullScreenView view = open(pic.getPath());
        ImageView image = view.findViewById(R.id.id_imageview);
        Bitmap shown = ((BitmapDrawable) image.getDrawable()).getBitmap();
        assertEquals(30, shown.getWidth());
        assertEquals(40, shown.getHeight());
        // PNG is lossless, so the solid red reads back exactly at pixel (5, 5), which lies inside
        // the image.
        assertEquals(Color.RED, shown.getPixel(5, 5));
        assertFalse(view.isFinishing());

        image.performClick();
        assertTrue(view.isFinishing());
    }

    @Test
    public void noPictureNameCloses() {
        assertTrue(open(null).isFinishing());
    }
}
