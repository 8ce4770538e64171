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

/**
 * List adapter for offer rows; each inflated row's holder is kept in holders so findHolder can
 * look rows up by their last bound position.
 */
class OffersAdapter extends BaseAdapter {
	Context context = null;
	private ArrayList offers = null;
	private LayoutInflater inflater = null;
	private XmlPullParser itemLayout;
	DownloadListener listener = null;
	String unit = null;
	private ArrayList holders = null;
	Handler handler = new AdapterHandler(this);
	private Drawable backgrounds[];
	private Drawable buttonBackground;

	/**
	 * Index 0 is the normal row background and indexes 1 and 2 share the selected image; the array
	 * is passed whole to createStateDrawable for every row.
	 */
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

	/**
	 * The list is kept by reference, so getCount and getView read whatever it holds at call time.
	 */
	public OffersAdapter(Context paramContext, ArrayList paramArrayList) {
		this.context = paramContext;
		this.offers = paramArrayList;
		this.inflater = LayoutInflater.from(this.context);
		this.unit = AdManager.getCurrencyName(this.context);
		this.holders = new ArrayList();
		loadDrawables();
	}

	/**
	 * Shows a cached icon if one decodes, otherwise a default icon, and starts a download only
	 * when the network is available. Null or empty URLs get the default icon.
	 */
	public static void loadIcon(String paramString, ImageView paramImageView,
			boolean paramBoolean, Context paramContext) {
		if (StringChecker.isNotEmpty(paramString)) {
			// The cache key is the file name after the last '/', cut at its first '.' and given a
			// ".ddle" suffix. For example, ".../img/a1.b.png" becomes "a1.ddle".
			String str = paramString.substring(1 + paramString
					.lastIndexOf('/'), paramString.length());
			// A name without '.' is kept whole.
			if (str.indexOf(".") >= 0)
				str = str.substring(0, str.indexOf("."));
			str = str + ".ddle";
			File localFile = new File(OfferUtils.getCacheFile(str).getAbsolutePath());
			Bitmap localBitmap = null;
			if (localFile.exists())
				try {
					localBitmap = BitmapFactory.decodeFile(OfferUtils
							.getCacheFile(str).getAbsolutePath());
				} catch (Exception localException) {
					localException.printStackTrace();
					// A file that throws while decoding is deleted so it is not read again on the
					// next bind.
					localFile.delete();
				}
			// A null bitmap covers a missing file, a file that failed to decode, and a file that
			// threw.
			if (localBitmap == null) {
				if (paramBoolean)
					paramImageView.setImageDrawable(ImageLoaderTask
							.loadDefaultFullIcon(paramContext));
				else
					paramImageView.setImageDrawable(ImageLoaderTask
							.loadOffersIcon(paramContext));
				// With no network the default icon stays and no task is started.
				if (OfferUtils.isNetworkAvailable(paramContext)) {
					new ImageLoaderTask().execute(new ImageLoadParams[] { new ImageLoadParams(
							paramString, paramImageView,
							paramImageView.getContext(), paramBoolean) });
				}
			} else {
				paramImageView.setImageBitmap(localBitmap);
				// Cancels any pending load for this recycled view so a late result cannot replace
				// the cached icon.
				ImageLoaderTask.cancelPending(paramImageView);
			}
		} else {
			if (paramBoolean)
				paramImageView.setImageDrawable(ImageLoaderTask
						.loadDefaultFullIcon(paramContext));
			else
				paramImageView.setImageDrawable(ImageLoaderTask
						.loadOffersIcon(paramContext));
		}
	}

	@Override
	public Offer getItem(int paramInt) {
		return (Offer) this.offers.get(paramInt);
	}

	@Override
	public long getItemId(int paramInt) {
		return paramInt;
	}

	public void setListener(DownloadListener paramDownloadListener) {
		this.listener = paramDownloadListener;
	}

	/**
	 * Linear search by position. Holders are added but never removed, so the list grows with every
	 * inflated row; the first match wins.
	 */
	public OfferViewHolder findHolder(int paramInt) {
		int i = this.holders.size();
		for (int j = 0; j < i; j++) {
			OfferViewHolder localOfferViewHolder = (OfferViewHolder) this.holders.get(j);
			if (localOfferViewHolder.position == paramInt)
				return localOfferViewHolder;
		}
		return null;
	}

	@Override
	public int getCount() {
		// A null list reads as empty rather than throwing.
		if (this.offers == null)
			return 0;
		return this.offers.size();
	}

	@Override
	public View getView(int paramInt, View paramView, ViewGroup paramViewGroup) {
		Offer localOffer = (Offer) this.offers.get(paramInt);
		OfferViewHolder localOfferViewHolder;
		View localView;
		// A new row is inflated from the asset XML and its views are found by tag, so the tags in
		// the XML must match these strings.
		if (paramView == null) {
			localOfferViewHolder = new OfferViewHolder();
			this.itemLayout = AssetDrawables.openXmlParser(
					this.context, "winad_offers_activity_list_item.xml");
			localView = this.inflater.inflate(this.itemLayout, null);
			localOfferViewHolder.iconView = ((ImageView) localView
					.findViewWithTag("offer_adIcon_ImageView"));// 项目图标
			localOfferViewHolder.titleView = ((TextView) localView
					.findViewWithTag("offer_adName_TextView"));
			localOfferViewHolder.subtitleView = ((TextView) localView
					.findViewWithTag("offer_adDescription_TextView"));
			localOfferViewHolder.scoreView = ((TextView) localView
					.findViewWithTag("offer_adScore_TextView"));
			localOfferViewHolder.statusView = ((TextView) localView
					.findViewWithTag("offer_freeDownload_TextView"));
			localOfferViewHolder.downloadButton = ((TextView) localView
					.findViewWithTag("offer_adDownloadBtn"));
			localOfferViewHolder.installButton = ((TextView) localView
					.findViewWithTag("offer_adInstallBtn"));
			// Registered for findHolder. The same holder is also stored as the view tag for reuse.
			this.holders.add(localOfferViewHolder);
			localView.setTag(localOfferViewHolder);
		} else {
			localOfferViewHolder = (OfferViewHolder) paramView
					.getTag();
			localView = paramView;
		}
		loadIcon(localOffer.getIconUrl(),
				localOfferViewHolder.iconView, false, this.context);
		// Set on every bind so findHolder follows recycled rows.
		localOfferViewHolder.position = paramInt;
		localOfferViewHolder.titleView.setText(localOffer.getName());
		localOfferViewHolder.scoreView.setText(Html
				.fromHtml("<font color=\"#fa6d09\"><big><big><b>"
						+ localOffer.getPrice() + "</b></big></big></font>" + this.unit));
		localOfferViewHolder.subtitleView.setText(localOffer.getSignScore());
		// 这里是否可以改成很据语言来？
		localOfferViewHolder.statusView.setText(String.format("赚取%s" + this.unit
				+ "", localOffer.getPrice()));
		localOfferViewHolder.downloadButton.setBackgroundDrawable(this.buttonBackground);
		localOfferViewHolder.installButton.setBackgroundDrawable(this.buttonBackground);
		// Set before the status branch. The INSTALLED branch replaces the downloadButton listener with
		// an open action.
		localOfferViewHolder.downloadButton.setOnClickListener(new DownloadClickListener(
				this, localOffer));
		localOfferViewHolder.installButton.setOnClickListener(new ApkInstallClickListener(
				this, localOffer));
		// Status is compared case-insensitively. Anything other than INSTALLED or DOWNLOADED gets
		// the free-install layout.
		if ("INSTALLED".equalsIgnoreCase(localOffer.getStatus())) {
			localOfferViewHolder.downloadButton.setText("打开");
			localOfferViewHolder.downloadButton.setVisibility(View.VISIBLE);
			localOfferViewHolder.installButton.setVisibility(View.GONE);
			localOfferViewHolder.scoreView.setVisibility(View.GONE);
			localOfferViewHolder.downloadButton
					.setOnClickListener(new OfferOpenClickListener(this,
							localOffer));
		} else if ("DOWNLOADED".equalsIgnoreCase(localOffer.getStatus())) {
			localOfferViewHolder.downloadButton.setEnabled(true);
			localOfferViewHolder.downloadButton.setVisibility(View.GONE);
			localOfferViewHolder.installButton.setVisibility(View.VISIBLE);
			localOfferViewHolder.installButton.setText("安装");
			localOfferViewHolder.scoreView.setVisibility(View.VISIBLE);
		} else {
			localOfferViewHolder.downloadButton.setEnabled(true);
			localOfferViewHolder.downloadButton.setText("免费安装");
			localOfferViewHolder.downloadButton.setVisibility(View.VISIBLE);
			localOfferViewHolder.installButton.setVisibility(View.GONE);
			localOfferViewHolder.scoreView.setVisibility(View.VISIBLE);
		}

		// A new state drawable is built on each bind.
		localView
				.setBackgroundDrawable(ButtonDrawables.createStateDrawable(this.backgrounds));
		return localView;
	}

}
