/*
 * Holds one offer row's child views; position starts at -1 until a row position is stored.
 */
package net.pelmevel.bzkkay.offers;

import android.widget.ImageView;
import android.widget.TextView;

class OfferViewHolder
{
  TextView downloadButton;
  TextView scoreView;
  TextView statusView;
  int position = -1;
  ImageView iconView;
  TextView titleView;
  TextView subtitleView;
  TextView installButton;
}
