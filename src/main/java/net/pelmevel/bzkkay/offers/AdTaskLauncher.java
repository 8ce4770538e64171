/*
 * Starts request threads for ads, offers and reports, but only when OfferUtils reports an
 * available network. Otherwise the call does nothing and nothing is queued for later.
 */
package net.pelmevel.bzkkay.offers;

import android.content.Context;
import android.os.Handler;

import java.util.List;

class AdTaskLauncher
{
  protected static boolean enabled = true;

  static void startDownloadTask(Context context, String offerId, String offerKey, int action)
  {
    if (OfferUtils.isNetworkAvailable(context))
    {
      new AdRequestThread(context, offerId, offerKey, action).start();
    }
  }

  public static void startOfferTask(Context context, String extra, String offerKey, String action, int type, Handler handler, Offer offer)
  {
    if (OfferUtils.isNetworkAvailable(context))
    {
      new OfferRequestThread(context, offerKey, action, extra, handler, offer).start();
    }
  }

  static void startReportTask(Context context, List offers)
  {
    if (OfferUtils.isNetworkAvailable(context))
    {
      // Builds two parallel lists in which each entry is followed by a comma. For example, offers
      // with ids 5 and 7 give "5,7,". An empty list still starts the report thread, with empty
      // buffers.
      StringBuffer ids = new StringBuffer();
      StringBuffer keys = new StringBuffer();
      int count = offers.size();
      // The loop has no condition of its own and exits only through the j >= count branch, which
      // starts the report thread after the last offer has been appended.
      for (int j = 0; ; j++)
      {
        if (j >= count)
        {
          new OfferReportThread(context, ids, keys).start();
          return;
        }
        Offer offer = (Offer)offers.get(j);
        ids.append(offer.getOfferId()).append(",");
        keys.append(offer.getOfferKey()).append(",");
      }
    }
  }
}
