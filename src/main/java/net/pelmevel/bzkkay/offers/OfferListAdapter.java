/*
 * Supplies the rows of the sign-in offer list. Each new row is inflated from an asset XML layout,
 * and its views are found by tag and kept in an OfferViewHolder. On every bind the row is filled
 * with the offer's name, score, summary and price in AdManager's currency name. The sign-in button
 * is disabled when the offer's timestamp falls on today's day of year. Icons come from a cache
 * file first, or else from an ImageLoaderTask that loadIcon starts.
 */
package net.pelmevel.bzkkay.offers;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.Drawable;
import android.os.Handler;
import android.text.Html;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import java.io.File;
import java.util.ArrayList;
import java.util.Calendar;

import net.pelmevel.bzkkay.offers.drawing.AssetDrawables;
import net.pelmevel.bzkkay.offers.drawing.ButtonDrawables;
import net.pelmevel.bzkkay.offers.drawing.StringChecker;

import org.xmlpull.v1.XmlPullParser;

class OfferListAdapter extends BaseAdapter {


	Context context;

	ArrayList offers;
	
	private LayoutInflater inflater;
	
	/**
	 * A fresh parser on the layout asset is opened into this field before every inflation.
	 */
	private XmlPullParser layoutId;
	private String currency;
	/**
	 * Holds the normal image, then the selected image twice, handed to
	 * ButtonDrawables.createStateDrawable for each row background.
	 */
	private Drawable backgrounds[]; 
	/**
	 * Receives every holder getView creates; nothing in this class removes entries.
	 */
	private ArrayList holders;

	public OfferListAdapter(Context context, ArrayList offers) {
		 this.context = null;
		 this.offers = null;
		 inflater = null;
		 currency = null;
		holders = null;
		// The three drawables, stroked, filled and stroked, form the state backgrounds of each
		// row's buttons.
		iconDefaults = (new Drawable[] {
				ButtonDrawables.createStrokedDrawable(),
				ButtonDrawables.createFilledDrawable(),
				ButtonDrawables.createStrokedDrawable()
				});
		listener = new SignInCallback(this);
		handler = new SignInHandler(this);
		this.context = context;
		this.offers = offers;
		inflater = LayoutInflater.from(this.context);
		currency = AdManager.getCurrencyName(this.context);
		holders = new ArrayList();
		// Registers this adapter's SignInCallback with AdManager once the adapter is built.
		AdManager.setOffersCallback(listener);
		initBackgrounds();

	}

	private void initBackgrounds() {
		backgrounds = (new Drawable[] {
				AssetDrawables.loadDrawable(context, "winad_offer_list_normal.9.png"),
				AssetDrawables.loadDrawable(context, "winad_offer_list_select.9.png"),
				AssetDrawables.loadDrawable(context, "winad_offer_list_select.9.png")
				});
	}

	public static void loadIcon(String url, ImageView img, boolean flag, Context context) {
		if (StringChecker.isNotEmpty(url)) {
			// The cache key is the URL's last path segment up to its first dot, plus '.ddle', so
			// '/icons/abc.png' gives 'abc.ddle'. A segment without a dot makes substring throw
			// StringIndexOutOfBoundsException.
			String filename = url.substring(1 + url.lastIndexOf('/'), url.length());
			String key = filename.substring(0, filename.indexOf(".")) + ".ddle";
			File file = new File(OfferUtils.getCacheFile(key).getAbsolutePath());
			Bitmap bitmap = null;
			if (file.exists()) {
				try {
					bitmap = BitmapFactory.decodeFile(OfferUtils.getCacheFile(key).getAbsolutePath());
				} catch(Exception e) {
					e.printStackTrace();
					// A cache file whose decoding throws is deleted, leaving bitmap null so a
					// download is attempted below.
					file.delete();
				}
			}
			// Without a cached bitmap the default icon shows at once, the full one when flag is
			// true. A download starts only if a network connection exists.
			if (bitmap == null) {
				if (flag)
					img.setImageDrawable(ImageLoaderTask.loadDefaultFullIcon(context));
				else
					img.setImageDrawable(ImageLoaderTask.loadOffersIcon(context));
				if (OfferUtils.isNetworkAvailable(context))
					(new ImageLoaderTask()).execute(new ImageLoadParams[] { new ImageLoadParams(url, img, img.getContext(), flag) });
			} else {
					img.setImageBitmap(bitmap);
					ImageLoaderTask.cancelPending(img);
			}
		} else if (flag)
			img.setImageDrawable(ImageLoaderTask.loadDefaultFullIcon(context));
		else
			img.setImageDrawable(ImageLoaderTask.loadOffersIcon(context));
	}

	public Offer getItem(int position) {
		return (Offer) offers.get(position);
	}

	public int getCount() {
		// Only the count guards against null; getItem and getView index offers directly.
		return offers != null ? offers.size(): 0;
	}

	public long getItemId(int i) {
		return i;
	}

	public View getView(int position, View convertView, ViewGroup viewgroup) {
		Offer offer = (Offer) offers.get(position);
		OfferViewHolder holder = null;
		if (convertView == null) {
			holder = new OfferViewHolder();
			layoutId = AssetDrawables.openXmlParser(context, "winad_offers_activity_list_item.xml");
			convertView = inflater.inflate(layoutId, null);
			holder.iconView = ((ImageView) convertView.findViewWithTag("offer_adIcon_ImageView"));
			holder.titleView = ((TextView) convertView.findViewWithTag("offer_adName_TextView"));
			holder.subtitleView = ((TextView) convertView.findViewWithTag("offer_adDescription_TextView"));
			holder.scoreView = ((TextView) convertView.findViewWithTag("offer_adScore_TextView"));
			holder.statusView = ((TextView) convertView.findViewWithTag("offer_freeDownload_TextView"));
			holder.downloadButton = ((TextView) convertView.findViewWithTag("offer_adDownloadBtn"));
			holder.installButton = ((TextView) convertView.findViewWithTag("offer_adInstallBtn"));
			holders.add(holder);
			convertView.setTag(holder);
		} else {
			holder = (OfferViewHolder) convertView.getTag();
		}
		loadIcon(offer.getIconUrl(),	holder.iconView, false, context);
		// position is refreshed on every bind because a recycled holder may have served another
		// row.
		holder.position = position;
		holder.titleView.setText(offer.getName());
		holder.scoreView.setText(Html.fromHtml("<font color=\"#fa6d09\"><big><big><b>"
				+ offer.getSignScore() + "</b></big></big></font>" + currency));
		holder.subtitleView.setText(offer.getSummary());
		holder.statusView.setText(String.format("赚取%s" + currency, offer.getPrice()));
		holder.downloadButton.setBackgroundDrawable(ButtonDrawables
				.createStateDrawable(iconDefaults));
		holder.installButton.setBackgroundDrawable(ButtonDrawables
				.createStateDrawable(iconDefaults));
		holder.downloadButton.setText("签到");
		holder.downloadButton.setVisibility(View.VISIBLE);
		// Worked case: an offer stamped earlier today gives offer_day equal to today, so the
		// button shows but is disabled. Any other day of year leaves it enabled.
		long offerTime = offer.getTimestamp();
		Calendar calendar = Calendar.getInstance();
		calendar.setTimeInMillis(offerTime);
		int offer_day = calendar.get(Calendar.DAY_OF_YEAR);
		calendar.setTimeInMillis(System.currentTimeMillis());
		int today = calendar.get(Calendar.DAY_OF_YEAR);
		holder.downloadButton.setEnabled(true);
		// already signed in today
		if (offer_day == today)
			holder.downloadButton.setEnabled(false);
		holder.installButton.setVisibility(View.GONE);
			// A new listener is attached on every bind so that a recycled button acts on the
			// current offer.
			holder.downloadButton.setOnClickListener(new LaunchOfferClickListener(this, offer));
		convertView.setBackgroundDrawable(ButtonDrawables
				.createStateDrawable(backgrounds));
		return convertView;
	}

	private OffersCallback listener;
	Drawable iconDefaults[];
	Handler handler;

}
