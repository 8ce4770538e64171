/*
 * Dispatches ad results on the main thread. Codes 0 and 1 go to the entrance listener, and codes 3
 * and 4 report a spend outcome to the one-shot spend listener. Any other code is ignored.
 */
package net.pelmevel.bzkkay.offers;

import android.os.Handler;
import android.os.Looper;
import android.os.Message;

final class AdMessageHandler extends Handler
{
  AdMessageHandler()
  {
    // Bound to the main looper, so listener callbacks run on the UI thread whichever thread sends
    // the message.
    super(Looper.getMainLooper());
  }

  @Override
  public void handleMessage(Message msg)
  {
    switch (msg.what)
    {
    case 0:
      AdManager.entranceListener.EntranceHide();
      break;
    case 1:
      AdManager.entranceListener.Entrancedisplay();
      break;
    case 3:
      if (AdManager.spendListener != null)
      {
        int score = msg.getData().getInt("spendScore");
        AdManager.spendListener.ConsumptionSuccess(score);
      }
      // Cleared after every spend result, so a listener hears at most one outcome; a later result
      // with no new listener set is dropped.
      AdManager.spendListener = null;
      break;
    case 4:
      if (AdManager.spendListener != null)
      {
        String error = msg.getData().getString("error");
        AdManager.spendListener.ConsumptionLose(error);
      }
      AdManager.spendListener = null;
      break;
    default:
      break;
    }
  }
}
