/*
 * Loads images and XML from the app's assets under one shared subfolder and turns them into
 * drawables sized for the screen. There are two paths. loadDrawable lets the platform decode the
 * asset, then sets its target density from the resources' display metrics. loadBitmapDrawable
 * decodes a raw bitmap and passes it through bitmapToDrawable, which applies its own density
 * formula. The screen density is read once and kept in a static field that every later call
 * shares.
 */
package net.pelmevel.bzkkay.offers.drawing;

import android.content.Context;
import android.content.res.XmlResourceParser;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.NinePatchDrawable;
import android.util.DisplayMetrics;
import android.view.WindowManager;

import java.io.IOException;
import java.io.InputStream;

public class AssetDrawables {
    /**
     * Prefix added to every asset name; openXmlParser also puts "assets/" in front of it.
     */
    static String assetDir = "winads/offers/";
    /**
     * Zero means the density has not been read yet; the first bitmapToDrawable call fills it in.
     */
    private static int cachedDensity;
    
    public static Drawable bitmapToDrawable(Context context, Bitmap bitmap) {
        // The density is queried only on the first call, so the context must provide the window
        // service at that point.
        if (cachedDensity == 0) {
            DisplayMetrics metrics = new DisplayMetrics();
            ((WindowManager) context.getSystemService(Context.WINDOW_SERVICE)).getDefaultDisplay()
                .getMetrics(metrics);
            cachedDensity = metrics.densityDpi;
        }
        
        BitmapDrawable drawable = new BitmapDrawable(bitmap);
        // screen density scaled by its ratio to 240 dpi
        int targetDensity = (int) (1.0f * cachedDensity * (1.0f * cachedDensity / 240.0f));
        drawable.setTargetDensity(targetDensity);
        return drawable;
    }
    
    public static Drawable loadDrawable(Context context, String assetFileName) {
        Drawable drawable = null;
        try {
            drawable = Drawable.createFromStream(context.getAssets().open(assetDir + assetFileName), assetFileName);

            // Only bitmap and nine-patch drawables get a target density; any other decoded type is
            // returned unchanged.
            if (drawable instanceof BitmapDrawable) {
                ((BitmapDrawable) drawable).setTargetDensity(context.getResources().getDisplayMetrics());
            } else if (drawable instanceof NinePatchDrawable) {
                ((NinePatchDrawable) drawable).setTargetDensity(context.getResources().getDisplayMetrics());
            }
        } catch (IOException e) {
            // On an IOException the drawable stays null, so a missing asset yields null to the
            // caller.
            e.printStackTrace();
        }
        
        return drawable;
    }

    public static Bitmap loadBitmap(Context context, String assetFileName) {
        Bitmap bitmap;
        try {
            InputStream is = context.getAssets().open(assetDir + assetFileName);
            bitmap = BitmapFactory.decodeStream(is);
        } catch (IOException e) {
            // If the asset cannot be opened, a blank 480x50 RGB_565 bitmap is returned instead of
            // null.
            bitmap = Bitmap.createBitmap(480, 50, Bitmap.Config.RGB_565);
        }
        
        return bitmap;
    }
    
    public static Drawable loadBitmapDrawable(Context context, String assetFileName) {
        return bitmapToDrawable(context, loadBitmap(context, assetFileName));
    }
    
    public static XmlResourceParser openXmlParser(Context context, String xmlFileName) {
        XmlResourceParser xmlResourceParser = null;
        try {
            // openXmlResourceParser resolves paths inside the package, hence the extra "assets/"
            // prefix; an IOException is swallowed and null is returned.
            xmlResourceParser = context.getAssets().openXmlResourceParser("assets/" + assetDir + xmlFileName);
        } catch (IOException e) {
        }
        
        return xmlResourceParser;
    }
    
}
