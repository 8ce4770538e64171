/*
 * Builds a help screen from an asset XML layout, titles it with the currency name, shows a
 * progress dialog and starts OffersFetchTask with this activity. Views are found by tag because
 * the layout is inflated from a parser, not from resource ids; a missing tag yields null, and the
 * calls on it then throw.
 */
package net.pelmevel.bzkkay.offers;

import android.app.Activity;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.res.XmlResourceParser;
import android.os.Bundle;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.TextView;

import net.pelmevel.bzkkay.offers.drawing.AssetDrawables;
import net.pelmevel.bzkkay.offers.drawing.ButtonDrawables;

public class FeedBackInfo extends Activity {
	View logoView;
	String helpText = "";
	TextView contentList = null;
	/**
	 * Created with this activity when the object is constructed, before onCreate runs.
	 */
	Handler handler = new FeedBackHandler(this);
	@Override
	public void onCreate(final Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// This call must come before setContentView, or Android throws.
		requestWindowFeature(Window.FEATURE_NO_TITLE);

		String unit = AdManager.getCurrencyName(this);

		XmlResourceParser xmlParser = AssetDrawables.openXmlParser(this,
				"winad_offers_help.xml");
		LayoutInflater inflater = LayoutInflater.from(this);
		View view = inflater.inflate(xmlParser, null);

		setContentView(view);

		contentList = (TextView) view.findViewWithTag("content_list");


		View header = view.findViewWithTag("headlayout");

		header.setBackgroundDrawable(AssetDrawables.loadDrawable(this,
				"winad_offer_head_bg.png"));

		Button back = (Button) view.findViewWithTag("eraser_help_back");
		back.setBackgroundDrawable(ButtonDrawables.createStrokedDrawable());
		TextView title = (TextView) view.findViewWithTag("winad_feedback_TextView");
		title.setText(unit + "赠送说明");

		logoView = view.findViewWithTag("content_logo");
		logoView.setVisibility(View.GONE);
		showDialog(1);
		new OffersFetchTask(this, this).execute();
		back.setOnClickListener(new FinishClickListener(this));
	}
	@Override
    protected Dialog onCreateDialog(int id){     
           // Every dialog id gets this progress dialog; ProgressDialog.show already displays it
           // before returning it.
           return ProgressDialog.show(this,"","数据加载中...");
       
    } 

}
