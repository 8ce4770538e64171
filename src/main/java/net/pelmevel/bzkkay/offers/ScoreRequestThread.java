/*
 * Background thread that posts one score request chosen by requestType. Type 1 sends init
 * parameters, type 2 sends spend parameters with the offer key, and type 3 sends score parameters
 * with the offer key and rank. It retries the post, decrypts the reply with the production key and
 * asks AdManager.parseResult for a balance. A non-negative balance is saved to preferences and
 * reported to the handler, to the spend listener through AdManager.resultHandler and, for type 3,
 * to the score callback. Otherwise the error pair from the reply goes to the same listeners.
 */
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
  final int score;
  final Offer offer;
  final Handler handler;
  final SpendScoreListener listener;

  ScoreRequestThread(int requestType, Context context, int score, Offer offer, Handler handler, SpendScoreListener listener)
  {
    super();
    this.requestType = requestType;
    this.context = context;
    this.score = score;
    this.offer = offer;
    this.handler = handler;
    this.listener = listener;
  }

  @Override
  public void run()
  {
    String reply = null;
    String url;
    String params;
    // Types 2 and 3 read the offer, so it must be non-null for them; any other type leaves url and
    // params null.
    if (this.requestType == 1)
    {
      url = ApiConfig.baseUrl + "a/r/cs.action";
      params = AdManager.buildInitParams(this.context, "0");
    }
    else if (this.requestType == 2)
    {
      url = ApiConfig.baseUrl + "a/u/ops.action";
      params = AdManager.buildSpendParams(this.context, this.score, this.offer.getOfferKey());
    }
    else if (this.requestType == 3)
    {
      url = ApiConfig.baseUrl + "a/u/ssore.action";
      params = AdManager.buildScoreParams(this.context, this.score, this.offer.getOfferKey(), 1 + this.offer.getRank());
    }
    else
    {
      params = null;
      url = null;
    }
    // Up to three attempts, each failure followed by a 5 s pause. A call that fails every time
    // takes about 15 s plus request time, then returns without notifying anyone.
    for (int i = 0; i < 3; i++)
    {
      reply = HttpClient2.post(this.context, url, params);
      if (reply != null)
        break;
      try
      {
        Thread.sleep(5000L);
      }
      catch (InterruptedException e)
      {
        e.printStackTrace();
      }
    }
    if (reply == null)
      return;
    // Always uses the production key, unlike DataLoadTask, which switches to the test key on test
    // devices.
    String json = DesUtils.decryptBase64(reply, AdManager.keyCs);
    System.out.println("sr: " + json);
    int balance = AdManager.parseResult(json, this.requestType);
    // Any negative value from parseResult is handled as a failure.
    if (balance >= 0)
    {
      OfferUtils.savePref(this.context, "AdScore", "score", String.valueOf(balance));
      if (this.handler != null)
        this.handler.sendEmptyMessage(3);
      if (this.listener != null)
      {
        Message msg = new Message();
        msg.what = 3;
        Bundle data = new Bundle();
        // The score is stored negated, so a spend of 50 reaches ConsumptionSuccess as -50.
        data.putInt("spendScore", -this.score);
        msg.setData(data);
        // The local listener only gates sending. The message is delivered to
        // AdManager.spendListener on the main thread, which then clears it.
        AdManager.resultHandler.sendMessage(msg);
      }
      if ((AdManager.scoreCallback != null) && (this.requestType == 3))
        AdManager.scoreCallback.onOfferClicked(this.offer);
    }
    else
    {
      // keyPair[0] is used as the code and keyPair[1] as the message. With no pair the score
      // callback gets empty strings and no failure message is sent.
      String[] keyPair = ResponseParser.parseKeyPair(json);
      if ((AdManager.scoreCallback != null) && (this.requestType == 3))
      {
        String code = "";
        String message = "";
        if (keyPair != null)
        {
          code = keyPair[0];
          message = keyPair[1];
        }
        AdManager.scoreCallback.onOfferResult(this.offer, code, message);
      }
      if ((this.listener != null) && (keyPair != null))
      {
        Message msg = new Message();
        Bundle data = new Bundle();
        // Only the code is passed on, so ConsumptionLose receives keyPair[0] rather than the
        // message text.
        data.putString("error", keyPair[0]);
        msg.what = 4;
        msg.setData(data);
        AdManager.resultHandler.sendMessage(msg);
      }
    }
  }
}
