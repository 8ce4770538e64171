/*
 * Shows an offer wall: a paged list of apps the user can install to earn points, plus a sign-in
 * list, with two header buttons switching between them. onCreate inflates the layout from assets,
 * registers a package add/remove receiver, prunes local records and calls loadOffers, which runs a
 * DataLoadTask whose callback onResult filters out offers already listed or installed and appends
 * the rest to the static adList. Scrolling onto the footer loads the next page while the footer
 * spinner is visible and no task is running; currentTask is that in-flight guard, and
 * lastErrorCode carries the server's last code into the next request. Tapping an item opens a
 * dialog whose button installs or opens the offer, and the download and install callbacks update
 * offer status, points and the adapter. Several views and lists are static so that static
 * callbacks such as onAppInstalled and refreshScores can reach them; initViews reassigns them for
 * each new activity.
 */
package net.pelmevel.bzkkay.offers;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.res.ColorStateList;
import android.content.res.XmlResourceParser;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.StateListDrawable;
import android.net.Uri;
import android.os.Bundle;
import android.util.DisplayMetrics;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.view.animation.Animation;
import android.view.animation.LinearInterpolator;
import android.view.animation.RotateAnimation;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.LinearLayout.LayoutParams;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.List;

import net.pelmevel.bzkkay.offers.drawing.AssetDrawables;
import net.pelmevel.bzkkay.offers.drawing.ButtonDrawables;
import net.pelmevel.bzkkay.offers.drawing.StringChecker;
import net.pelmevel.bzkkay.offers.parameter.OfferType;

/**
 * Activity类，显示可下载的应用列表和签到列表
 * 
 */
public class OffersActivity extends Activity implements View.OnClickListener,
		AbsListView.OnScrollListener, AdapterView.OnItemClickListener, ResultCallback,
		DownloadListener {

	private View rootView;

	private Button backBtn = null;

	private Button feedbackBtn = null;

	private TextView titleText = null;

	private TextView webLink = null;

	LinearLayout progressLayout = null;

	/**
	 * Static, like signinBtn, errorLayout and errorText, so static code in this package can reach
	 * them; they hold the views of the most recently created activity.
	 */
	static Button downloadBtn = null;

	static Button signinBtn = null;

	/**
	 * Written by onAppInstalled and refreshScores, so those calls need initViews to have run
	 * first.
	 */
	private static TextView scoreText = null;

	static LinearLayout errorLayout = null;

	static TextView errorText = null;

	private ListView adListView = null;

	private TextView footText = null;

	private ProgressBar footProgress = null;

	private Button introduceBtn = null;

	private ImageView loadingImage;

	private RotateAnimation rotateAnim;

	private LinearLayout loadingLayout = null;

	// 最近一次请求返回的码，传给下一次请求
	int lastErrorCode = 0;

	// 防止重复加载的标志位
	private DataLoadTask currentTask = null;

	// 积分的名称
	private String currencyName = null;

	protected static String suggestUrl = "a/u/sug.action";

	// 功能介绍的请求地址
	protected static String funcInfoUrl = "a/r/funcInfo.action";

	// 签到列表数据
	private static ArrayList signItems = new ArrayList();

	// 头部view
	private LinearLayout headView = null;

	// 签到列表
	private static ListView signListView = null;

	// 可下载的软件列表的adapter
	public static OffersAdapter adapter = null;

	// 签到列表的adapter
	static OfferListAdapter signAdapter = null;

	// 可下载的软件列表数据
	public static ArrayList adList = new ArrayList();

	// 安装和卸载程序的广播接收者
	OffersController receiver;

	protected static ArrayList pendingOffers = new ArrayList();

	/**
	 * Created once in setupDialog; showDownloadDialog replaces its content view on every open, so
	 * the activity only ever has one download dialog.
	 */
	Dialog dialog;

	/**
	 * 将dip值转为相应的px值
	 * 
	 * @param context
	 * @param dpValue
	 *            dip值
	 * @return 相应的px值
	 */
	public static int dpToPx(Context context, int dpValue) {
		// The result is truncated, not rounded: 30 dp at density 1.5 gives 45 px, and at density
		// 0.75 gives 22 (22.5 cut down).
		DisplayMetrics dm = context.getResources().getDisplayMetrics();
		return (int) (dpValue * dm.density);
	}

	/**
	 * 从asset文件夹中读取指定名称的图片
	 * 
	 * @param imageName
	 *            图片名称
	 * @return 图片bitmap drawable
	 * @throws IOException
	 */
	private BitmapDrawable loadAsset(String imageName) throws IOException {
		String ASSET_ROOT = "winads/offers/";

		String relativePath = ASSET_ROOT + imageName;

		// open throws IOException when the asset is absent; createLoadingImage passes it up to
		// initViews, which catches it.
		InputStream is = getApplicationContext().getAssets().open(relativePath);
		Bitmap b = BitmapFactory.decodeStream(is);
		BitmapDrawable d = new BitmapDrawable(b);
		return d;
	}

	/**
	 * 当系统安装软件时的回调
	 * 
	 * @param c
	 *            上下文
	 * @param offerKey
	 *            安装的软件的 offer key
	 */
	static void onAppInstalled(Context c, String offerKey, String packageName) {
		// Linear search by offer key; only the first match is marked INSTALLED, and the points
		// text is refreshed only when a match exists, while the adapter is notified either way.
		int count = adList.size();
		for (int i = 0; i < count; i++) {
			Offer offer = (Offer) adList.get(i);
			if (offerKey.equals(offer.getOfferKey())) {
				scoreText.setText(AdManager.getPoints(c) + "");
				offer.setStatus("INSTALLED");
				break;
			}
		}
		if (adapter != null)
			adapter.notifyDataSetChanged();
	}

	/**
	 * 显示下载框
	 * 
	 * @param o
	 *            哪个条目被点击显示下载框
	 */
	private void showDownloadDialog(OfferViewHolder holder, Offer o) {
		LayoutInflater inflate = LayoutInflater.from(this);
		// The layout comes from an XML file among the assets, so child views are found by tag
		// instead of by resource id.
		XmlResourceParser xmlResourceParser = AssetDrawables.openXmlParser(
				this, "winad_offers_dialog_download.xml");
		RelativeLayout layout = (RelativeLayout) inflate.inflate(
				xmlResourceParser, null);
		ImageView icon = (ImageView) layout
				.findViewWithTag("dialog_image");
		TextView title = (TextView) layout
				.findViewWithTag("dialog_appname");
		TextView abstruct = (TextView) layout
				.findViewWithTag("dialog_abstruct");
		abstruct.setFocusableInTouchMode(true);
		TextView detail = (TextView) layout
				.findViewWithTag("dialog_detail");
		Button seconDialogDownButton = (Button) layout
				.findViewWithTag("dialog_downLoad");
		Button seconDialogCancelButton = (Button) layout
				.findViewWithTag("dialog_cancel");
		TextView explain = (TextView) layout
				.findViewWithTag("addoffers_explain");
		String tempstr = o.getDetail();

		// An offer with an empty detail falls back to the default install-then-open hint.
		explain.setText(StringChecker.isEmpty(tempstr) ? "安装成功—>应用自动打开—>获取积分"
				: tempstr);
		explain.setTextColor(Color.RED);
		ImageView driver = (ImageView) layout
				.findViewWithTag("exchange_driver");
		driver.setBackgroundDrawable(AssetDrawables.loadDrawable(this,
				"winad_offer_dialog_head_line.png"));
		title.setText(o.getName());
		abstruct.setText(o.getSummary());
		detail.setText(o.getReward());

		// Drawables for the normal, enabled and pressed states; createStateDrawable is called once
		// per button, because a single drawable instance can only be attached to one view's
		// callback and would share press state.
		Drawable[] statesDrawables = new Drawable[] {
				AssetDrawables.loadDrawable(this,
						"winad_offer_main_btn_normal.9.png"),
				AssetDrawables.loadDrawable(this,
						"winad_offer_main_btn_enable.9.png"),
				AssetDrawables.loadDrawable(this,
						"winad_offer_main_btn_pressed.9.png") };
		StateListDrawable drawable = ButtonDrawables
				.createStateDrawable(statesDrawables);
		seconDialogDownButton.setBackgroundDrawable(drawable);
		drawable = ButtonDrawables.createStateDrawable(statesDrawables);
		seconDialogCancelButton.setBackgroundDrawable(drawable);

		ColorStateList colors = ButtonDrawables.createTextColor(0xffffffff,
				0xff000000, 0xff000000, 0xffffffff);
		seconDialogDownButton.setTextColor(colors);
		seconDialogCancelButton.setTextColor(colors);

		// 根据现在msg的status设置button的文字
		if ("DOWNLOADED".equalsIgnoreCase(o.getStatus())) {
			seconDialogDownButton.setText("安装");
			seconDialogDownButton.setOnClickListener(new InstallClickListener(
					this, holder));
		} else {
			// Every status other than DOWNLOADED goes through OpenClickListener; the label alone
			// separates installed offers from new ones.
			if ("INSTALLED".equalsIgnoreCase(o.getStatus())) {
				seconDialogDownButton.setText("打开");
			} else {
				seconDialogDownButton.setText("免费安装");
			}

			seconDialogDownButton.setOnClickListener(new OpenClickListener(
					this, holder));
		}

		seconDialogCancelButton
				.setOnClickListener(new DismissClickListener(this));
		// 加载下载框中的图标
		OffersAdapter.loadIcon(o.getIconUrl(), icon, false, this);
		// Width is the display width minus 30 raw pixels, not dp: on a 480 px wide screen the
		// dialog is 450 px.
		LayoutParams params = new LayoutParams(getWindowManager()
				.getDefaultDisplay().getWidth() - 30, LayoutParams.WRAP_CONTENT);
		dialog.setContentView(layout, params);
		dialog.show();
	}

	/**
	 * 加载广告列表
	 * 
	 * @param saveResultToDb
	 *            为true时把标题控件交给请求任务
	 */
	void loadOffers(boolean saveResultToDb) {
		// Without a network no task is created, and onResult is called directly with code -2 and
		// an empty description, which shows the offline message and leaves lastErrorCode
		// unchanged.
		if (OfferUtils.isNetworkAvailable(OffersActivity.this)) {

			String url = ApiConfig.baseUrl + "a/r/sw.action";

			// Test mode and test devices are sent to a separate endpoint, so they never receive
			// the normal list.
			if (OfferUtils.isTestMode(OffersActivity.this)
					|| OfferUtils.isTestDevice(OffersActivity.this))
				url = ApiConfig.baseUrl + "a/t/testsw.action";

			// onCreate passes true for the first page; paging from onScroll passes false, so only
			// the first request receives titleText.
			if (saveResultToDb) {

				currentTask = new DataLoadTask(this, titleText, url, lastErrorCode);
			} else {
				currentTask = new DataLoadTask(this, null, url, lastErrorCode);
			}

			// 请求结果的回调是onResult
			if (currentTask != null) {
				// currentTask stays set until onResult clears it, and onScroll checks it so that
				// two page requests never overlap.
				currentTask.setCallback(this);
				currentTask.execute();
			}
		} else {
			onResult(null, false, -2, "");
		}
	}

	/**
	 * 刷新积分显示
	 * 
	 * @param c
	 *            上下文
	 */
	static void refreshScores(Context c) {
		// If the sign-in adapter is empty after refreshing, the sign list is swapped for the error
		// notice; nothing happens to the list until the sign-in tab has been opened once and
		// signAdapter exists.
		scoreText.setText(AdManager.getPoints(c) + "");
		if (signAdapter != null) {
			signAdapter.notifyDataSetChanged();
			if (signAdapter.isEmpty()) {
				signListView.setVisibility(View.GONE);
				errorLayout.setVisibility(View.VISIBLE);
				errorText.setText("没有可签到的软件");
			}
		}
	}

	/**
	 * 启动可用的未上传到服务器的记录
	 * 
	 * @param c
	 *            上下文
	 */
	private void startPendingTasks(Context c) {
		ArrayList pending = OfferDatabase.getPackages(c);
		// A background UploadThread is started only when the database returns at least one pending
		// record.
		if (pending.size() > 0) {
			new UploadThread(c, pending, false).start();
		}
	}

	/**
	 * 初始化对话框样式
	 */
	private void setupDialog() {
		dialog = new Dialog(this);
		// The title feature has to be requested before any content is set, and showDownloadDialog
		// sets the content later.
		dialog.getWindow().requestFeature(Window.FEATURE_NO_TITLE);

		String osVersion = OfferUtils.getOsVersion(this);
		System.out.println(osVersion.indexOf("1,5"));
		if ("1,5".indexOf(osVersion) != -1) {
			dialog.getWindow().setBackgroundDrawable(
					AssetDrawables.loadDrawable(this,
							"winad_offer_dialog_bg0.9.png"));
		} else {
			dialog.getWindow().setBackgroundDrawable(
					AssetDrawables.loadDrawable(this,
							"winad_offer_dialog_bg.9.png"));
		}
	}

	/**
	 * Needs rootView inflated and currencyName already read, since the title, score label and
	 * introduction button are built from currencyName.
	 */
	private void initViews() {
		LayoutInflater inflate = LayoutInflater.from(this);

		// headView
		headView = (LinearLayout) rootView.findViewWithTag("headview");
		// The header stays hidden behind the loading spinner until onResult has a list or an error
		// to show.
		headView.setVisibility(View.GONE);
		// 1.headlayout's bg
		View headlayout = headView.findViewWithTag("headlayout");
		headlayout.setBackgroundDrawable(AssetDrawables.loadDrawable(this,
				"winad_offer_head_bg.png"));
		// 2.changelayout's bg
		View changelayout = headView.findViewWithTag("changelayout");
		changelayout.setBackgroundColor(0xf3f3f3f3);
		downloadBtn = (Button) headView.findViewWithTag("offer_download_btn");
		signinBtn = (Button) headView.findViewWithTag("offer_signin_btn");

		Drawable[] l1 = new Drawable[] {
				AssetDrawables.loadDrawable(this, "choose_left_normal.9.png"),
				AssetDrawables.loadDrawable(this, "choose_left_press.9.png"),
				AssetDrawables.loadDrawable(this, "choose_left_press.9.png") };
		Drawable[] l2 = new Drawable[] {
				AssetDrawables.loadDrawable(this, "choose_right_normal.9.png"),
				AssetDrawables.loadDrawable(this, "choose_right_press.9.png"),
				AssetDrawables.loadDrawable(this, "choose_right_press.9.png") };
		StateListDrawable drawable1 = ButtonDrawables.createStateDrawable(l1);
		StateListDrawable drawable2 = ButtonDrawables.createStateDrawable(l2);
		downloadBtn.setBackgroundDrawable(drawable1);
		signinBtn.setBackgroundDrawable(drawable2);
		ColorStateList colorlist = ButtonDrawables.createTextColor(0xff000000,
				0xffffffff, 0xffffffff, 0xffffffff);
		downloadBtn.setTextColor(colorlist);
		signinBtn.setTextColor(colorlist);
		downloadBtn.setOnClickListener(OffersActivity.this);
		signinBtn.setOnClickListener(OffersActivity.this);
		// The disabled button marks the current tab; onClick toggles enabled between the two, so
		// the download tab starts selected.
		downloadBtn.setEnabled(false);

		backBtn = (Button) headView.findViewWithTag("offer_back_btn");
		backBtn.setOnClickListener(this);
		backBtn.setGravity(Gravity.CENTER);
		backBtn.setTextSize(12);
		backBtn.setText("返回");
		backBtn.setBackgroundDrawable(ButtonDrawables.createStrokedDrawable());

		titleText = (TextView) headView
				.findViewWithTag("winad_title_TextView");
		scoreText = (TextView) headView
				.findViewWithTag("winad_userScore_TextView");
		titleText.setText("赚取" + currencyName);
		scoreText.setText(AdManager.getPoints(this) + "");
		Drawable coin = AssetDrawables.loadBitmapDrawable(this,
				"winad_offer_coin.png");
		scoreText.setCompoundDrawablesWithIntrinsicBounds(coin, null, null, null);

		TextView myScorelabe_TextView = (TextView) headView
				.findViewWithTag("winad_myScorelabe_TextView");
		myScorelabe_TextView.setText("我的" + currencyName);

		progressLayout = (LinearLayout) rootView
				.findViewWithTag("winad_progressBar_Layout");
		errorLayout = (LinearLayout) rootView
				.findViewWithTag("winad_errorNotice_Layout");
		errorText = (TextView) rootView
				.findViewWithTag("winad_errorNotice_TextView");

		progressLayout.setBackgroundColor(0xf3f3f3f3);
		errorLayout.setBackgroundColor(0xf3f3f3f3);
		errorText.setBackgroundColor(0xf3f3f3f3);

		adListView = (ListView) rootView.findViewWithTag("winad_adListView");
		signListView = (ListView) rootView
				.findViewWithTag("winad_adListView_sign");

		Drawable[] states = new Drawable[] {
				AssetDrawables.loadDrawable(this, "winad_offer_list_normal.9.png"),
				AssetDrawables.loadDrawable(this, "winad_offer_list_select.9.png"),
				AssetDrawables.loadDrawable(this, "winad_offer_list_select.9.png") };
		StateListDrawable drawable = ButtonDrawables.createStateDrawable(states);
		adListView.setSelector(drawable);

		StateListDrawable drawable_sign = ButtonDrawables
				.createStateDrawable(states);
		signListView.setSelector(drawable_sign);

		// The footer row holds the paging spinner, the end-of-list text, the introduction button
		// and the link; it sits after the adapter's last position, which onItemClick excludes.
		LinearLayout footView = (LinearLayout) inflate.inflate(
				AssetDrawables.openXmlParser(this,
						"winad_offers_listview_loading.xml"), null);

		footText = (TextView) footView
				.findViewWithTag("winad_footview_TextView");
		footProgress = (ProgressBar) footView
				.findViewWithTag("winad_footview_ProgressBar");

		View feedback = footView.findViewWithTag("feedbacklayout");
		feedback.setBackgroundDrawable(AssetDrawables.loadDrawable(this,
				"winad_offer_feedback_bg.9.png"));
		feedbackBtn = (Button) footView.findViewWithTag("feedbackbtn");
		feedbackBtn.setVisibility(View.GONE);
		feedbackBtn.setText("软件签到");
		feedbackBtn.setOnClickListener(this);

		introduceBtn = (Button) footView
				.findViewWithTag("winad_introduce_btn");
		introduceBtn.setVisibility(View.VISIBLE);
		introduceBtn.setText(currencyName + "赠送说明");
		introduceBtn.setOnClickListener(this);

		webLink = (TextView) footView.findViewWithTag("webwinad");
		webLink.setVisibility(View.VISIBLE);
		webLink.setText("Ads by AdNetwork");
		webLink.setOnClickListener(this);
		loadingLayout = (LinearLayout) footView
				.findViewWithTag("winad_loading_layout");
		// Added before any adapter is set, which older Android versions require for footer views.
		adListView.addFooterView(footView);

		adListView.setOnScrollListener(this);
		adListView.setOnItemClickListener(this);

		signListView.setOnItemClickListener(this);
		// This second call replaces the activity as listener, so sign-list taps go to
		// OfferItemClickListener.
		signListView.setOnItemClickListener(new OfferItemClickListener(this));

		// One full turn every 1.5 s around the image centre, repeating until onResult clears the
		// animation.
		rotateAnim = new RotateAnimation(0, 360, Animation.RELATIVE_TO_SELF,
				0.5f, Animation.RELATIVE_TO_SELF, 0.5f);
		rotateAnim.setDuration(1500);
		rotateAnim.setInterpolator(new LinearInterpolator());
		rotateAnim.setRepeatCount(Animation.INFINITE);
		try {
			loadingImage = createLoadingImage();
			loadingImage.startAnimation(rotateAnim);
		} catch (IOException e) {
			e.printStackTrace();
		}
		progressLayout.setGravity(Gravity.CENTER);
		// The spinner is 30 by 30 dp, centred in progressLayout.
		LayoutParams params = new LayoutParams(dpToPx(this, 30),
				dpToPx(this, 30));
		params.gravity = Gravity.CENTER;
		progressLayout.addView(loadingImage, params);
	}

	/**
	 * 创建进度条
	 * 
	 * @return 进度条控件
	 * @throws IOException
	 */
	private ImageView createLoadingImage() throws IOException {
		// Assigns the field as well as returning it, so initViews and onResult refer to the same
		// view.
		loadingImage = new ImageView(this);
		loadingImage.setBackgroundDrawable(loadAsset("winad_loading.png"));
		loadingImage.setVisibility(View.VISIBLE);
		return loadingImage;
	}

	/**
	 * 销毁接收者
	 * 
	 * @param c
	 *            接收者销毁所在的上下文
	 */
	public void releaseReceiver(Context c) {
		if (receiver != null) {
			// Nulling the field afterwards lets repeated calls pass without unregistering twice,
			// which would throw IllegalArgumentException.
			c.unregisterReceiver(receiver);
			receiver = null;
		}
	}

	/**
	 * 加载广告列表请求的回调
	 * 
	 * @param result
	 *            如果成功，为广告列表的list
	 * @param fromNetwork
	 *            是否保存结果并上报
	 * @param errorCode
	 *            返回码，-1表示没有更多数据
	 * @param desc
	 *            如果失败，反馈错误信息
	 */
	@SuppressWarnings("unchecked")
	@Override
	public void onResult(Object result, boolean fromNetwork, int errorCode,
			String desc) {
		// Cleared first so that the next scroll can start a new page even after this result fails.
		currentTask = null;
		// -2 is the local no-network code from loadOffers, so it is never passed on to the server.
		if (errorCode > -2) {
			lastErrorCode = errorCode;
		}
		if (result instanceof List) {
			ArrayList list = (ArrayList) result;

			// The first successful result replaces the spinner with the list and builds the
			// adapter over the shared adList, so later pages only append to it.
			if (adapter == null) {
				progressLayout.setVisibility(View.GONE);
				loadingImage.clearAnimation();
				errorLayout.setVisibility(View.GONE);
				headView.setVisibility(View.VISIBLE);
				adListView.setVisibility(View.VISIBLE);
				adapter = new OffersAdapter(this, adList);
				adapter.setListener(this);
				adListView.setAdapter(adapter);
			}
			// 筛选掉列表中已存在或已安装的软件
			String installedPackages = OfferUtils.getInstalledPackages(this);
			for (int i = 0; i < list.size(); i++) {
				Offer offer = (Offer) list.get(i);
				if (adList.contains(offer)
						|| installedPackages.indexOf(offer.getPackageName()) != -1) {
					// Stepping i back after a removal makes the element that shifted into slot i
					// get checked next.
					list.remove(i);
					i--;
				}
			}
			// A second pass drops offers whose package name equals one already shown, even when
			// the Offer objects are not equal.
			for (int i = 0; i < list.size(); i++) {
				Offer offer = (Offer) list.get(i);
				for (int j = 0; j < adList.size(); j++) {
					if (((Offer) adList.get(j)).getPackageName().equals(
							offer.getPackageName())) {
						list.remove(i);
						i--;
					}
				}
			}

			// With nothing new, an empty adapter means nothing was ever shown, so the error notice
			// replaces the list; otherwise the footer just switches to its end-of-list state.
			if (list.size() <= 0) {
				if (adapter != null && adapter.getCount() == 0) {
					progressLayout.setVisibility(View.GONE);
					headView.setVisibility(View.VISIBLE);
					loadingImage.clearAnimation();
					adListView.setVisibility(View.GONE);
					errorLayout.setVisibility(View.VISIBLE);
					if (OfferUtils.isNetworkAvailable(this)) {
						errorText
								.setText("    亲，您太厉害了！应用都被您安装完了，我们会及时更新应用列表，多谢您的支持！");
					} else {
						errorText.setText("网络连接失败，请尝试连接网络");
						OfferUtils.showAlert(OffersActivity.this,
								"提示", "网络连接失败，请尝试连接网络", false);
					}
				} else {
					loadingLayout.setVisibility(View.GONE);
					footProgress.setVisibility(View.GONE);
					footText.setText("已到达末尾");
				}
			} else {
				adList.addAll(list);
				adapter.notifyDataSetChanged();
				// Only results fetched from the network are saved, with -2, and reported; cached
				// results are shown only.
				if (fromNetwork) {
					OfferDatabase.saveAdInfos(this, list, -2);
					AdTaskLauncher.startReportTask(this, list);
				}
				// -1 means the server has no more pages, so the footer is turned off and onScroll
				// stops paging.
				if (errorCode == -1) {
					footProgress.setVisibility(View.GONE);
					footText.setText("已到达末尾");
					loadingLayout.setVisibility(View.GONE);
				}
			}
		} else {
			// 加载错误处理
			if (adapter == null) {
				headView.setVisibility(View.VISIBLE);
				progressLayout.setVisibility(View.GONE);
				adListView.setVisibility(View.GONE);
				errorLayout.setVisibility(View.VISIBLE);
				// The description code 400004 on a first load gets the same all-installed message
				// as an exhausted list.
				if (desc.equals("400004")) {
					loadingImage.clearAnimation();
					errorText.setVisibility(View.VISIBLE);
					errorText
							.setText("    亲，您太厉害了！应用都被您安装完了，我们会及时更新应用列表，多谢您的支持！");
				} else {
					errorText.setVisibility(View.VISIBLE);
					errorText.setText("点击重新加载列表");
					if (!OfferUtils.isNetworkAvailable(this)) {
						errorText.setText("无网络，请连接后重试");
					}
					errorText.setTextColor(Color.BLACK);
					errorText.setTextSize(16);
					// Every other first-load failure makes the notice tappable through
					// ShowListClickListener.
					errorText
							.setOnClickListener(new ShowListClickListener(this));
				}
			} else {
				// Once a list is showing, a failed page just ends the footer, which also stops
				// further paging.
				footProgress.setVisibility(View.GONE);
				footText.setText("已到达末尾");
				loadingLayout.setVisibility(View.GONE);
			}
		}

	}

	/**
	 * 下载完成的回调
	 * 
	 * @param offerKey
	 *            下载的条目
	 * @param result
	 *            下载结果
	 */
	@Override
	public void downLoadCompleted(String offerKey, DownloadResult result) {
		// 记录下载完成的信息
		String param = OfferUtils.getAppId(OffersActivity.this)
				+ "\n"
				+ OfferType.OFFER.getCode()
				+ "\n"
				+ AdManager.VERSION + "\n"
				+ OfferUtils.getDeviceId(OffersActivity.this);
		// The app id, offer type code, SDK version and device id are joined by newlines and saved
		// under the downloaded item's name.
		OfferUtils.saveRecord(result.getName(), param, false);

		// 任务上报
		AdTaskLauncher.startOfferTask(this, offerKey, result.getName(), "d", OfferType.OFFER.getCode(), null, null);
		int count = adList.size();
		for (int i = 0; i < count; i++) {
			Offer offer = (Offer) adList.get(i);
			// result.getName() is compared with offer keys, and only the first match gets
			// DOWNLOADED and the toast.
			if (result.getName().equals(offer.getOfferKey())) {
				offer.setStatus("DOWNLOADED");
				if (Integer.parseInt(offer.getSeconds()) > 0) {
					String.format("请安装并使用%s秒以获得%s,重复安装不会获得%s",
							offer.getSeconds(), currencyName, currencyName);
				} else {
					String.format("请安装并使用以获得%s,重复安装不会获得%s",
							currencyName, currencyName);
				}
				// 弹出提示
				String detail = offer.getDetail();
				Toast.makeText(this, StringChecker.isEmpty(detail) ? "安装成功—>应用自动打开—>获取积分" :
					detail, Toast.LENGTH_LONG)
						.show();
				break;
			}
		}
		// The database status is updated even when no offer in memory matched.
		OfferDatabase.updateAdStatus(this, result.getName(), "DOWNLOADED");
		if (adapter != null)
			adapter.notifyDataSetChanged();
	}

	/**
	 * 下载失败之后的回调的处理
	 */
	@Override
	public void downLoadFalse() {
	}

	/**
	 * 控件被点击之后的回调
	 * 
	 * @param view
	 *            被点击的控件
	 */
	@Override
	public void onClick(View view) {
		Intent data = null;
		// Clicks are dispatched on the view's tag string, the same tags initViews used to find the
		// views.
		if (view.getTag().toString().equals("offer_back_btn")) {
			finish();
		} else if (view.getTag().toString().equals("feedbackbtn")) {
		} else if (view.getTag().toString().equals("webwinad")) {
			data = new Intent(Intent.ACTION_VIEW, Uri
					.parse("http://adnetwork.example"));
			data.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);

		} else if (view.getTag().toString().equals("winad_introduce_btn")) {
			data = new Intent(OffersActivity.this, FeedBackInfo.class);

		} else if (view.getTag().toString().equals("offer_download_btn")) {
			// Switching tabs flips which button is disabled and chooses between the list and the
			// error notice, depending on adList.
			downloadBtn.setEnabled(false);
			signinBtn.setEnabled(true);
			signListView.setVisibility(View.GONE);
			if (!adList.isEmpty()) {
				adListView.setVisibility(View.VISIBLE);
				errorLayout.setVisibility(View.GONE);
			} else {
				errorLayout.setVisibility(View.VISIBLE);
				errorText.setText("没有可下载的软件");
			}
		} else if (view.getTag().toString().equals("offer_signin_btn")) {
			downloadBtn.setEnabled(true);
			signinBtn.setEnabled(false);
			adListView.setVisibility(View.GONE);
			errorLayout.setVisibility(View.GONE);
			progressLayout.setVisibility(View.GONE);
			// The sign-in list is reread from the database and gets a new adapter on every switch,
			// so it reflects check-ins made since the last visit.
			signItems.clear();
			signItems = OfferDatabase.getSignInList(OffersActivity.this);
			if (signItems.isEmpty()) {
				signListView.setVisibility(View.GONE);
				errorLayout.setVisibility(View.VISIBLE);
				errorText.setText("没有可签到的软件");
			} else {
				signListView.setVisibility(View.VISIBLE);
				signAdapter = new OfferListAdapter(OffersActivity.this,
						signItems);
				signListView.setAdapter(signAdapter);
			}
		}
		// A failed startActivity, for example when no app can open the link, is swallowed and the
		// click does nothing.
		if (data != null)
			try {
				startActivity(data);
			} catch (Exception localException) {
			}
	}

	/**
	 * Activity 创建时
	 */
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Must come before setContentView, or the window feature cannot be applied.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setupDialog();
		XmlResourceParser xmlResourceParser = AssetDrawables.openXmlParser(
				this, "winad_offers_activity.xml");
		rootView = LayoutInflater.from(this).inflate(xmlResourceParser, null);
		setContentView(rootView);

		// 注册安装和卸载程序的广播接收者
		IntentFilter filter = new IntentFilter();
		// Package broadcasts carry package: URIs, so without this scheme the filter would match no
		// install or removal broadcast.
		filter.addDataScheme("package");
		filter.addAction(Intent.ACTION_PACKAGE_ADDED);
		filter.addAction(Intent.ACTION_PACKAGE_REMOVED);
		receiver = new OffersController();
		registerReceiver(receiver, filter);

		// Read before initViews, which builds several labels from it.
		currencyName = AdManager.getCurrencyName(this);

		// 初始化views
		initViews();

		// 清理本地记录
		OfferDatabase.deleteInstalledNotListed(this, OfferUtils.getInstalledPackages(this));
		OfferDatabase.deleteSignInNotIn(this, OfferUtils.getInstalledPackages(this));

		// 加载应用列表
		loadOffers(true);

		new ServiceCheckThread(this).start();
		// 启动待上传记录的任务
		startPendingTasks(this);

	}

	@Override
	protected void onDestroy() {
		releaseReceiver(this);
		// The static adapter and list are reset so that the next activity gets the first-load path
		// in onResult instead of appending to stale data.
		adapter = null;
		adList.clear();
		finish();
		super.onDestroy();
	}

	/**
	 * 可下载的应用列表条目被点击之后的处理
	 */
	@Override
	public void onItemClick(AdapterView parent, View view, int position, long id) {

		// The position check excludes the footer row, which has no offer behind it.
		if (adapter != null && position < adapter.getCount()) {
			OfferViewHolder holder = adapter.findHolder(position);
			Offer o = adapter.getItem(position);
            //上报条目点击
			AdTaskLauncher.startDownloadTask(this, o.getOfferId(), o.getOfferKey(), 2);
			showDownloadDialog(holder, o);
		}
	}

	@Override
	protected void onPause() {
		super.onPause();
	}

	@Override
	protected void onResume() {
		super.onResume();
	}

	@Override
	public void onScroll(AbsListView view, int firstVisibleItem,
			int visibleItemCount, int totalItemCount) {
		// 如果滚动到最后一项
		if (firstVisibleItem + visibleItemCount == totalItemCount) {
			// A visible footer spinner means more pages may exist, a null task means no request is
			// running, and a non-null adapter means the first page has already arrived.
			if (footProgress.getVisibility() == View.VISIBLE
					&& currentTask == null && adapter != null) {
				loadOffers(false);
			}
		}
	}

	// 监听list的滚动
	@Override
	public void onScrollStateChanged(AbsListView view, int scrollState) {
	}
}
