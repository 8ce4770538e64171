package net.pelmevel.bzkkay.offers;

import android.view.View;

class FinishClickListener
  implements View.OnClickListener
{
  final FeedBackInfo feedBackInfo;

  FinishClickListener(FeedBackInfo paramFeedBackInfo)
  {
    this.feedBackInfo = paramFeedBackInfo;
  }

  @Override
  public void onClick(View paramView)
  {
    this.feedBackInfo.finish();
  }
}
