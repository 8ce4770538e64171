/*
 * List adapter that shows Offer items as rows inflated from an asset XML layout, with one view
 * holder for each inflated row. getView reuses a recycled row through the holder stored as its
 * tag. It loads the icon from the disk cache or through an ImageLoaderTask, then sets the buttons
 * and their listeners by the offer's status. Every new holder is also kept in a list, so
 * findHolder can map a list position back to the row bound to it. Row and button drawables are
 * loaded once in the constructor and reused for all rows.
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

import net.pelmevel.bzkkay.offers.drawing.AssetDrawables;
import net.pelmevel.bzkkay.offers.drawing.ButtonDrawables;
import net.pelmevel.bzkkay.offers.drawing.StringChecker;

import org.xmlpull.v1.XmlPullParser;

class OffersAdapter extends BaseAdapter {
	Context context = null;
	/**
	 * Raw list of Offer objects; getCount treats null as empty, but getItem and getView index and
	 * cast it directly.
	 */
	private ArrayList offers = null;
	private LayoutInflater inflater = null;
	/**
	 * Reopened for every newly inflated row, because inflate reads the parser through to the end.
	 */
	private XmlPullParser itemLayout;
	DownloadListener listener = null;
	String unit = null;
	/**
	 * Every holder ever created; nothing in this class removes entries, so it grows with each
	 * inflated row.
	 */
	private ArrayList holders = null;
	Handler handler = new AdapterHandler(this);
	/**
	 * Three entries: normal first, then the select image, loaded twice into slots 1 and 2; getView
	 * turns the array into a fresh state drawable for each row.
	 */
	private Drawable backgrounds[];
	private Drawable buttonBackground;

	private void loadDrawables() {
		this.backgrounds = new Drawable[3];
		this.backgrounds[0] = AssetDrawables.loadDrawable(this.context,
				"winad_offer_list_normal.9.png");
		this.backgrounds[1] = AssetDrawables.loadDrawable(this.context,
				"winad_offer_list_select.9.png");
		this.backgrounds[2] = AssetDrawables.loadDrawable(this.context,
				"winad_offer_list_select.9.png");
		this.buttonBackground = ButtonDrawables.createStrokedDrawable();
	}

	public OffersAdapter(Context context, ArrayList offers) {
		this.context = context;
		this.offers = offers;
		this.inflater = LayoutInflater.from(this.context);
		this.unit = AdManager.getCurrencyName(this.context);
		this.holders = new ArrayList();
		loadDrawables();
	}

	/**
	 * Shows the cached bitmap when one decodes. Otherwise it shows a placeholder (full or list
	 * icon) and, if the network is up, starts an ImageLoaderTask for the url. An empty url only
	 * gets the placeholder.
	 */
	public static void loadIcon(String url, ImageView imageView,
			boolean fullIcon, Context context) {
		if (StringChecker.isNotEmpty(url)) {
			// The cache name is the last path segment cut at its first dot plus ".ddle":
			// "/a/b/icon.v2.png" gives "icon.v2.png", then "icon", then "icon.ddle".
			String cacheName = url.substring(1 + url
					.lastIndexOf('/'), url.length());
			// A name without '.' is kept whole.
			if (cacheName.indexOf(".") >= 0)
				cacheName = cacheName.substring(0, cacheName.indexOf("."));
			cacheName = cacheName + ".ddle";
			File file = new File(OfferUtils.getCacheFile(cacheName).getAbsolutePath());
			Bitmap bitmap = null;
			// If decoding throws, the cached file is deleted and bitmap stays null, so the
			// placeholder and a new download follow below.
			if (file.exists())
				try {
					bitmap = BitmapFactory.decodeFile(OfferUtils
							.getCacheFile(cacheName).getAbsolutePath());
				} catch (Exception e) {
					e.printStackTrace();
					file.delete();
				}
			if (bitmap == null) {
				if (fullIcon)
					imageView.setImageDrawable(ImageLoaderTask
							.loadDefaultFullIcon(context));
				else
					imageView.setImageDrawable(ImageLoaderTask
							.loadOffersIcon(context));
				// Without a network only the placeholder is shown; the next bind of the row tries
				// again.
				if (OfferUtils.isNetworkAvailable(context)) {
					new ImageLoaderTask().execute(new ImageLoadParams[] { new ImageLoadParams(
							url, imageView,
							imageView.getContext(), fullIcon) });
				}
			} else {
				imageView.setImageBitmap(bitmap);
				ImageLoaderTask.cancelPending(imageView);
			}
		} else {
			if (fullIcon)
				imageView.setImageDrawable(ImageLoaderTask
						.loadDefaultFullIcon(context));
			else
				imageView.setImageDrawable(ImageLoaderTask
						.loadOffersIcon(context));
		}
	}

	@Override
	public Offer getItem(int position) {
		// Throws if position is out of range or the list is null.
		return (Offer) this.offers.get(position);
	}

	@Override
	public long getItemId(int position) {
		// Ids are positions, not tied to a particular offer.
		return position;
	}

	public void setListener(DownloadListener listener) {
		this.listener = listener;
	}

	/**
	 * Linear scan returning the first holder whose last bound position matches, or null. Because
	 * holders are reused, a holder carries the position it was most recently bound to.
	 */
	public OfferViewHolder findHolder(int position) {
		int count = this.holders.size();
		for (int j = 0; j < count; j++) {
			OfferViewHolder holder = (OfferViewHolder) this.holders.get(j);
			if (holder.position == position)
				return holder;
		}
		return null;
	}

	@Override
	public int getCount() {
		if (this.offers == null)
			return 0;
		return this.offers.size();
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		Offer offer = (Offer) this.offers.get(position);
		OfferViewHolder holder;
		View view;
		// New row: inflate, look up child views by tag, register the holder and attach it as the
		// view's tag so a recycled view can be rebound without further lookups.
		if (convertView == null) {
			holder = new OfferViewHolder();
			this.itemLayout = AssetDrawables.openXmlParser(
					this.context, "winad_offers_activity_list_item.xml");
			view = this.inflater.inflate(this.itemLayout, null);
			holder.iconView = ((ImageView) view
					.findViewWithTag("offer_adIcon_ImageView"));// 项目图标
			holder.titleView = ((TextView) view
					.findViewWithTag("offer_adName_TextView"));
			holder.subtitleView = ((TextView) view
					.findViewWithTag("offer_adDescription_TextView"));
			holder.scoreView = ((TextView) view
					.findViewWithTag("offer_adScore_TextView"));
			holder.statusView = ((TextView) view
					.findViewWithTag("offer_freeDownload_TextView"));
			holder.downloadButton = ((TextView) view
					.findViewWithTag("offer_adDownloadBtn"));
			holder.installButton = ((TextView) view
					.findViewWithTag("offer_adInstallBtn"));
			this.holders.add(holder);
			view.setTag(holder);
		} else {
			holder = (OfferViewHolder) convertView
					.getTag();
			view = convertView;
		}
		// The icon is reloaded on every bind, since a recycled row may still show another offer's
		// icon.
		loadIcon(offer.getIconUrl(),
				holder.iconView, false, this.context);
		holder.position = position;
		holder.titleView.setText(offer.getName());
		// The price is shown large, bold and orange, followed by the currency name; a price of
		// "50" reads as a big 50 and then the unit.
		holder.scoreView.setText(Html
				.fromHtml("<font color=\"#fa6d09\"><big><big><b>"
						+ offer.getPrice() + "</b></big></big></font>" + this.unit));
		holder.subtitleView.setText(offer.getSignScore());
		// 这里是否可以改成很据语言来？
		holder.statusView.setText(String.format("赚取%s" + this.unit
				+ "", offer.getPrice()));
		// One stroked drawable instance is shared by both buttons of every row.
		holder.downloadButton.setBackgroundDrawable(this.buttonBackground);
		holder.installButton.setBackgroundDrawable(this.buttonBackground);
		// Set before the status branch. The INSTALLED branch replaces the downloadButton listener with
		// an open action.
		holder.downloadButton.setOnClickListener(new DownloadClickListener(
				this, offer));
		// Both listeners are reset on each bind, so a recycled row never keeps the previous offer.
		holder.installButton.setOnClickListener(new ApkInstallClickListener(
				this, offer));
		// Status is matched ignoring case; any other status, null included, falls to the last
		// branch. For example "downloaded" shows the install button and hides the download button.
		if ("INSTALLED".equalsIgnoreCase(offer.getStatus())) {
			holder.downloadButton.setText("打开");
			holder.downloadButton.setVisibility(View.VISIBLE);
			holder.installButton.setVisibility(View.GONE);
			holder.scoreView.setVisibility(View.GONE);
			holder.downloadButton
					.setOnClickListener(new OfferOpenClickListener(this,
							offer));
		} else if ("DOWNLOADED".equalsIgnoreCase(offer.getStatus())) {
			holder.downloadButton.setEnabled(true);
			holder.downloadButton.setVisibility(View.GONE);
			holder.installButton.setVisibility(View.VISIBLE);
			holder.installButton.setText("安装");
			holder.scoreView.setVisibility(View.VISIBLE);
		} else {
			// Default state: a free-install download button, no install button, and the score
			// visible.
			holder.downloadButton.setEnabled(true);
			holder.downloadButton.setText("免费安装");
			holder.downloadButton.setVisibility(View.VISIBLE);
			holder.installButton.setVisibility(View.GONE);
			holder.scoreView.setVisibility(View.VISIBLE);
		}

		// A new state drawable is built for each bind from the shared background array.
		view
				.setBackgroundDrawable(ButtonDrawables.createStateDrawable(this.backgrounds));
		return view;
	}

}
