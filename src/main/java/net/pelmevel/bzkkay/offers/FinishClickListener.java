/*
 * Click listener that calls finish() on the FeedBackInfo it was given, whichever view was clicked.
 */
package net.pelmevel.bzkkay.offers;

import android.view.View;

class FinishClickListener
  implements View.OnClickListener
{
  final FeedBackInfo feedBackInfo;

  FinishClickListener(FeedBackInfo feedBackInfo)
  {
    this.feedBackInfo = feedBackInfo;
  }

  @Override
  public void onClick(View view)
  {
    this.feedBackInfo.finish();
  }
}
