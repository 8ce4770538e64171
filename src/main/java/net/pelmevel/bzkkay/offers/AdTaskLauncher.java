package net.pelmevel.bzkkay.offers;

import android.content.Context;
import android.os.Handler;

import java.util.List;

class AdTaskLauncher
{
  protected static boolean enabled = true;

  static void startDownloadTask(Context paramContext, String paramString1, String paramString2, int paramInt)
  {
    if (OfferUtils.isNetworkAvailable(paramContext))
    {
      new AdRequestThread(paramContext, paramString1, paramString2, paramInt).start();
    }
  }

  public static void startOfferTask(Context paramContext, String paramString1, String paramString2, String paramString3, int paramInt, Handler paramHandler, Offer paramOffer)
  {
    if (OfferUtils.isNetworkAvailable(paramContext))
    {
      new OfferRequestThread(paramContext, paramString2, paramString3, paramString1, paramHandler, paramOffer).start();
    }
  }

  static void startReportTask(Context paramContext, List paramList)
  {
    if (OfferUtils.isNetworkAvailable(paramContext))
    {
      StringBuffer localStringBuffer1 = new StringBuffer();
      StringBuffer localStringBuffer2 = new StringBuffer();
      int i = paramList.size();
      for (int j = 0; ; j++)
      {
        if (j >= i)
        {
          new OfferReportThread(paramContext, localStringBuffer1, localStringBuffer2).start();
          return;
        }
        Offer localOffer = (Offer)paramList.get(j);
        localStringBuffer1.append(localOffer.getOfferId()).append(",");
        localStringBuffer2.append(localOffer.getOfferKey()).append(",");
      }
    }
  }
}
