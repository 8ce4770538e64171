package net.pelnetia.SDK;

import android.graphics.Bitmap;

/**
 * Public fields describing one ad, filled in by the SDK.
 */
public class AdDesc {
    /**
     * get app action
     */
    public String appAction;
    /**
     * get app image url[]
     */
    public String[] appImageUrls;
    /**
     * get app package name
     */
    public String appPackageName;

    /**
     * get app provider name
     */
    public String appProvider;

    /**
     * get app size
     */
    public Integer appSize;

    /**
     * get app version
     */
    public String appVersion;

    /**
     * @return advertisement id
     */
    public String getAdId() {
        // Returns the same value as the public adId field.
        return adId;
    }

    /**
     * advertisement id
     */
    public String adId;

    /**
     * advertisement points
     */
    public Integer points;

    /**
     * advertisement description text
     */
    public String description;

    /**
     * advertisement icon
     */
    public Bitmap icon;

    /**
     * advertisement action text
     */
    public String text;

    /**
     * advertisement title text
     */
    public String title;
    /*
     * 互动广告信息类
     */
}
