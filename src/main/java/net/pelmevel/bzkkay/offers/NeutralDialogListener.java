/*
 * Dialog button listener whose onClick does nothing when pressed.
 */
package net.pelmevel.bzkkay.offers;

import android.content.DialogInterface;

final class NeutralDialogListener implements DialogInterface.OnClickListener  {
    @Override
    public void onClick(DialogInterface dialog, int which)  {
    }
  }
