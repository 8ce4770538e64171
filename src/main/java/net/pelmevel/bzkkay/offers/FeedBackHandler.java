/*
 * Reacts to message code 1 by closing dialog 1, showing the logo and putting the help text into
 * the content view.
 */
package net.pelmevel.bzkkay.offers;

import android.os.Handler;
import android.os.Message;
import android.view.View;

class FeedBackHandler extends Handler {
    final FeedBackInfo feedBackInfo;

    FeedBackHandler(FeedBackInfo feedBackInfo) {
        this.feedBackInfo = feedBackInfo;
    }

    @Override
    public void handleMessage(Message msg)
    {
        switch (msg.what)
        {
        // Any other message code is ignored.
        default:
          return;
        case 1:
          this.feedBackInfo.dismissDialog(1);
          this.feedBackInfo.logoView.setVisibility(View.VISIBLE);
          if ((this.feedBackInfo.helpText != null) && (!"".equals(this.feedBackInfo.helpText))) {
            // Turns each '#' into a line break and stores the result back into the field, so later
            // messages find no '#'.
            this.feedBackInfo.helpText = this.feedBackInfo.helpText.replace('#', '\n');
            this.feedBackInfo.contentList.setText(this.feedBackInfo.helpText);
          }
        }
    }
}
