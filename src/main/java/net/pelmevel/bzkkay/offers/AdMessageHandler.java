package net.pelmevel.bzkkay.offers;

import android.os.Handler;
import android.os.Looper;
import android.os.Message;

final class AdMessageHandler extends Handler
{
  AdMessageHandler()
  {
    super(Looper.getMainLooper());
  }

  @Override
  public void handleMessage(Message paramMessage)
  {
    switch (paramMessage.what)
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
        int i = paramMessage.getData().getInt("spendScore");
        AdManager.spendListener.ConsumptionSuccess(i);
      }
      AdManager.spendListener = null;
      break;
    case 4:
      if (AdManager.spendListener != null)
      {
        String str = paramMessage.getData().getString("error");
        AdManager.spendListener.ConsumptionLose(str);
      }
      AdManager.spendListener = null;
      break;
    default:
      break;
    }
  }
}
