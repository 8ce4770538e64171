/*
 * Baidu location callback that asks the shared OfferLocator client for a location whenever the
 * location changes.
 */
package net.pelmevel.bzkkay.offers;

import com.baidu.location.LocationChangedListener;

public class LocationChangeListener
  implements LocationChangedListener
{
  @Override
  public void onLocationChanged()
  {
    OfferLocator.locationClient.getLocation();
  }
}
