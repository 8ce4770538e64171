/*
 * Starts a Baidu LocationClient at most once per day and shares it through static fields. It does
 * nothing on test devices. The saved date and data are read from the "location" preferences. A new
 * client starts when the saved date differs from today or no data is stored, provided locating is
 * not already set. The client's listeners then take over through locationClient.
 */
package net.pelmevel.bzkkay.offers;

import android.content.Context;

import com.baidu.location.LocationClient;

import net.pelmevel.bzkkay.offers.drawing.StringChecker;

public class OfferLocator
{
  public static LocationClient locationClient;
  public static boolean locating;
  static Context appContext;
  static String locationData;

  public static void startLocation(Context context)
  {
    if (OfferUtils.isTestDevice(context))
      return;
    appContext = context;
    String savedDate = OfferUtils.readPreference(context, "location", "locationdateNew");
    String today = OfferUtils.getCurrentDate();
    locationData = OfferUtils.readPreference(context, "location", "locationdataNew");
    System.out.println("OF---LocationResult: mLocClient" + locationClient + locationData);
    // Locate at most once a day, unless no location has been stored yet
    if (((!today.equals(savedDate)) || (!StringChecker.isNotEmpty(locationData))) && (!locating))
    {
      // Any earlier client is stopped and dropped before it is replaced, so two clients do not run
      // at once.
      if (locationClient != null)
      {
        locationClient.stop();
        locationClient = null;
      }
      locationClient = new LocationClient(context);
      // Asks for gcj02 coordinates and an address broken down to province, city, district and
      // street.
      locationClient.setCoorType("gcj02");
      locationClient.setAddrType("province|city|district|street");
      locationClient.addLocationChangedlistener(new LocationChangeListener());
      locationClient.addRecerveListener(new LocationReceiver());
      locationClient.start();
      locating = true;
    }
  }
}
