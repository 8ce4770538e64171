/*
 * Like IAdWallRequestAdSourceNotifier, but the ad list arrives as a raw JSONArray instead of a
 * List; failure still arrives as a message.
 */
package net.pelnetia.SDK;

import org.json.JSONArray;

public interface InnerRequestAdSourceNotifier {
    void onGetAdSource(JSONArray adDescArray);

    void onFailedGetAdSource(String message);
}
