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

  public static void startLocation(Context paramContext)
  {
    if (OfferUtils.isTestDevice(paramContext))
      return;
    appContext = paramContext;
    String str1 = OfferUtils.readPreference(paramContext, "location", "locationdateNew");
    String str2 = OfferUtils.getCurrentDate();
    locationData = OfferUtils.readPreference(paramContext, "location", "locationdataNew");
    System.out.println("OF---LocationResult: mLocClient" + locationClient + locationData);
    // Locate at most once a day, unless no location has been stored yet
    if (((!str2.equals(str1)) || (!StringChecker.isNotEmpty(locationData))) && (!locating))
    {
      if (locationClient != null)
      {
        locationClient.stop();
        locationClient = null;
      }
      locationClient = new LocationClient(paramContext);
      locationClient.setCoorType("gcj02");
      locationClient.setAddrType("province|city|district|street");
      locationClient.addLocationChangedlistener(new LocationChangeListener());
      locationClient.addRecerveListener(new LocationReceiver());
      locationClient.start();
      locating = true;
    }
  }
}
