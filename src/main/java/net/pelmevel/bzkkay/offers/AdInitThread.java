/*
 * Background thread whose run calls AdManager.initialize with the context captured at
 * construction, so that work stays off the caller's thread.
 */
package net.pelmevel.bzkkay.offers;

import android.content.Context;

final class AdInitThread extends Thread
{
  final Context context;

  AdInitThread(Context context)
  {
    super();
    this.context = context;
  }

  @Override
  public void run()
  {
    AdManager.initialize(this.context);
  }
}
