/*
 * Plain holder for one sign-in entry, with public fields for id, text, title, icon and points.
 */
package net.pelnetia.SDK;

import android.graphics.Bitmap;

public class AppSignInCell {

    public final String getAdId() {
        return adId;
    }

    public String adId;
    public String text;
    public String title;
    public Bitmap icon;
    public Integer points;
}
