package net.pelmevel.bzkkay.offers;

import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;

import net.pelmevel.bzkkay.offers.parameter.SpendScoreListener;

final class ScoreRequestThread extends Thread
{
  final int requestType;
  final Context context;
  final int spendScore;
  final Offer offer;
  final Handler handler;
  final SpendScoreListener listener;

  ScoreRequestThread(int paramInt1, Context paramContext, int paramInt2, Offer paramOffer, Handler paramHandler, SpendScoreListener paramSpendScoreListener)
  {
    super();
    this.requestType = paramInt1;
    this.context = paramContext;
    this.spendScore = paramInt2;
    this.offer = paramOffer;
    this.handler = paramHandler;
    this.listener = paramSpendScoreListener;
  }

  @Override
  public void run()
  {
    String str3 = null;
    String str1;
    String str2;
    if (this.requestType == 1)
    {
      str1 = ApiConfig.baseUrl + "a/r/cs.action";
      str2 = AdManager.buildInitParams(this.context, "0");
    }
    else if (this.requestType == 2)
    {
      str1 = ApiConfig.baseUrl + "a/u/ops.action";
      str2 = AdManager.buildSpendParams(this.context, this.spendScore, this.offer.getOfferKey());
    }
    else if (this.requestType == 3)
    {
      str1 = ApiConfig.baseUrl + "a/u/ssore.action";
      str2 = AdManager.buildScoreParams(this.context, this.spendScore, this.offer.getOfferKey(), 1 + this.offer.getRank());
    }
    else
    {
      str2 = null;
      str1 = null;
    }
    for (int i = 0; i < 3; i++)
    {
      str3 = HttpClient2.post(this.context, str1, str2);
      if (str3 != null)
        break;
      try
      {
        Thread.sleep(5000L);
      }
      catch (InterruptedException localInterruptedException)
      {
        localInterruptedException.printStackTrace();
      }
    }
    if (str3 == null)
      return;
    String str5 = DesUtils.decryptBase64(str3, AdManager.keyCs);
    System.out.println("sr: " + str5);
    int k = AdManager.parseResult(str5, this.requestType);
    if (k >= 0)
    {
      OfferUtils.savePref(this.context, "AdScore", "score", String.valueOf(k));
      if (this.handler != null)
        this.handler.sendEmptyMessage(3);
      if (this.listener != null)
      {
        Message localMessage1 = new Message();
        localMessage1.what = 3;
        Bundle localBundle = new Bundle();
        localBundle.putInt("spendScore", -this.spendScore);
        localMessage1.setData(localBundle);
        AdManager.resultHandler.sendMessage(localMessage1);
      }
      if ((AdManager.scoreCallback != null) && (this.requestType == 3))
        AdManager.scoreCallback.onOfferClicked(this.offer);
    }
    else
    {
      String[] arrayOfString = ResponseParser.parseKeyPair(str5);
      if ((AdManager.scoreCallback != null) && (this.requestType == 3))
      {
        String str9 = "";
        String str10 = "";
        if (arrayOfString != null)
        {
          str9 = arrayOfString[0];
          str10 = arrayOfString[1];
        }
        AdManager.scoreCallback.onOfferResult(this.offer, str9, str10);
      }
      if ((this.listener != null) && (arrayOfString != null))
      {
        Message localMessage2 = new Message();
        Bundle localBundle = new Bundle();
        localBundle.putString("error", arrayOfString[0]);
        localMessage2.what = 4;
        localMessage2.setData(localBundle);
        AdManager.resultHandler.sendMessage(localMessage2);
      }
    }
  }
}
