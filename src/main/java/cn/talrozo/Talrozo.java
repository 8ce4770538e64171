/*
 * Runs a points-based offer wall. initTalrozo must be called first: it stores the app id and
 * channel, and the private constructor asks TalrozoHttpRequest to register the app. Each score
 * method first checks that the singleton exists and otherwise calls the listener's error callback
 * at once. showOffers builds a signed list URL and opens TalrozoOffersActivity, saving the
 * listener and a Handler in static fields that adComplete later reuses. The score methods each
 * start a new thread that waits for a device uid through verifyInit, calls one server endpoint,
 * and turns a JSON reply with status 200 into a score callback tagged with one of the four type
 * codes.
 */
package cn.talrozo;

import android.content.Context;
import android.content.Intent;
import android.os.Handler;

import org.json.JSONObject;

public final class Talrozo {

	protected final static String libraryVersion = "1.1.0";
	protected final static String osType = "android";
	protected final static String resolution = "";

	/**
	 * Set only by the first initTalrozo call, and cleared again by release.
	 */
	private static Talrozo talrozo = null;
	protected static boolean hasInit = false;

	protected static String appID = "";
	protected static String channelID = "Talrozo";
	
	/**
	 * Passed as the first argument of talrozoScoreListener so one callback can tell which
	 * operation produced the totals.
	 */
	public final static int ALL_SCORE = 1;
	public final static int AWARD_SCORE = 2;
	public final static int CONSUME_SCORE = 3;
	public final static int DOWN_SCORE = 4;
	
	/**
	 * Shared between showOffers and adComplete, so completion results go to whichever listener the
	 * latest showOffers call stored.
	 */
	public static TalrozoScoreOnListener offerScoreListener = null;

	private static String userID = "";

	/**
	 * Created inside showOffers, so it is bound to the calling thread's Looper, and adComplete's
	 * dialog runs there.
	 */
	static Handler offerHandler = null;

	// 初始化方法
	public static void initTalrozo(Context context, String appid) {
		// Only the first call takes effect; a later call with another appid keeps the first id.
		if (talrozo == null) {
			appID = appid;
			talrozo = new Talrozo(context);
		}
	}

	/**
	 * The channel is overwritten before delegating even when the instance already exists, and
	 * verifyInit uses it again on any later re-registration.
	 */
	public static void initTalrozo(Context context, String appid, String _channelID) {
		channelID = _channelID;
		initTalrozo(context, appid);
	}
	
	private Talrozo(Context context) {

		if (!hasInit) {
			// 初始化Yeeguo服务器
			TalrozoHttpRequest.initApp(context,channelID);
		}
	}

	public static Talrozo getInstance() {
		return talrozo;
	}

	
	public static void enableLogging(boolean enable){
		TalrozoLog.enableLogging(enable);
	}
	
	public static void setCurrentUserID(String _userID){
		userID =_userID;
	}
	
	public static void showOffers(final Context context,
			TalrozoScoreOnListener _offerScoreListener) {

		// new Handler() needs a Looper on the current thread, so showOffers must run on a looper
		// thread such as the UI thread.
		offerHandler = new Handler();
		offerScoreListener = _offerScoreListener;

		// getSigniture returns "verifier=<hash>", so the final URL reads
		// "...applist?sign=verifier=<hash>&appkey=<id>&uid=<uid>".
		String params = "appkey=" + appID + "&uid="
				+ TalrozoUtil.getUid(context);
		String sign = TalrozoHttpManage.getInstance(context).getSigniture(
				params);

		String url = "http://www.adwall.example/api.php/Index/applist?sign=" + sign
				+ "&" + params;
		Intent i = new Intent(context, TalrozoOffersActivity.class);
		i.putExtra("Talrozo_offer_url", url);
		context.startActivity(i);

	}

	// 上传完成的广告应用
	protected static void adComplete(final Context context, final String adid, final String token, final String expcount) {
		// This branch reports through the stored offerScoreListener, because adComplete receives
		// no listener of its own.
		if (talrozo == null) {
			offerScoreListener.talrozoErrorListener("请初始化，Talrozo.initTalrozo() ");
		} else {
			new Thread(new Runnable() {
				public void run() {
					/************* 判断verifyInit() *******/
					if (!verifyInit(context)) {
						offerScoreListener.talrozoErrorListener("网络链接失败...");
					}

					try {
						String result = TalrozoHttpRequest.adcomplete(context, adid, token, expcount);
						// A null or empty reply ends the thread silently, with no callback of
						// either kind.
						if (result != null && (!"".equals(result))) {
							// Declared final so the Runnable posted below can read errormsg from
							// it.
							final JSONObject json = new JSONObject(result); 
							// optInt gives 0 for a missing status. For example,
							// {"status":200,"totalscore":50,"award":10,"unit":"coins"} yields
							// talrozoScoreListener(DOWN_SCORE, 50, 10, "coins").
							if(json.optInt("status")==200){
								int allscore = json.optInt("totalscore");
								int award = json.optInt("award");
								String unit = json.optString("unit");
								offerScoreListener.talrozoScoreListener(DOWN_SCORE, allscore,award, unit);
							}else{
								offerScoreListener.talrozoErrorListener(json.optString("errormsg"));
								// A Dialog has to be shown on the Handler's thread, not on this
								// worker thread, so its creation is posted to offerHandler.
								offerHandler.post(new Runnable(){
									TalrozoDialog yDialog;
									public void run(){
										yDialog = new TalrozoDialog(context,json.optString("errormsg"));
										yDialog.show();
									}
								});
							}
						}
					} catch (Exception e) {
						// Any exception here, including a JSON parse error, reaches the error
						// callback with the exception's message.
						offerScoreListener.talrozoErrorListener(e.getMessage());
					}

				}
			}).start();
		}

	}

	/* get currency total score */
	public static void getTotalScore(final Context context,
			final TalrozoScoreOnListener listener) {

		if (talrozo == null) {
			listener.talrozoErrorListener("请初始化，Talrozo.initTalrozo() ");
		} else {
			new Thread(new Runnable() {
				public void run() {

					/************* 判断verifyInit() *******/
					if (!verifyInit(context)) {
						listener.talrozoErrorListener("网络链接失败...");
					}

					try {
						String result = TalrozoHttpRequest.totalscore(context);
						if (result != null && (!"".equals(result))) {
							JSONObject json = new JSONObject(result);
							if(json.optInt("status")==200){
								int allscore = json.optInt("totalscore");
								String unit = json.optString("unit");
								// The third argument is 0 because a total-score query carries no
								// change amount.
								listener.talrozoScoreListener( ALL_SCORE, allscore, 0, unit);
							}else{
								listener.talrozoErrorListener(json.optString("errormsg"));
							}
						}
					} catch (Exception e) {

						listener.talrozoErrorListener(e.getMessage());
					}

				}
			}).start();
		}
	}

	/* consume score */
	public static void consumeScore(final Context context, final int score,
			final TalrozoScoreOnListener listener) {

		if (talrozo == null) {
			listener.talrozoErrorListener("请初始化，Talrozo.initTalrozo() ");
		} else {
			new Thread(new Runnable() {
				public void run() {

					/************* 判断verifyInit() *******/
					if (!verifyInit(context)) {
						listener.talrozoErrorListener("网络链接失败...");
					}

					try {
						String result = TalrozoHttpRequest.consumescore(context, score);
						if (result != null && (!"".equals(result))) {
							JSONObject json = new JSONObject(result);
							if(json.optInt("status")==200){
								int allscore = json.optInt("totalscore");
								String unit = json.optString("unit");
								// The server reports the amount it deducted, which may differ from
								// the requested score.
								int consume = json.optInt("consume");
								listener.talrozoScoreListener( CONSUME_SCORE, allscore, consume, unit);
							}else{
								listener.talrozoErrorListener(json.optString("errormsg"));
							}
						}
					} catch (Exception e) {

						listener.talrozoErrorListener(e.getMessage());
					}

				}
			}).start();
		}
	}

	/* award score */
	public static void awardScore(final Context context, final int score,
			final TalrozoScoreOnListener listener) {

		if (talrozo == null) {
			listener.talrozoErrorListener("请初始化，Talrozo.initTalrozo() ");
		} else {
			new Thread(new Runnable() {
				public void run() {

					/************* 判断verifyInit() *******/
					if (!verifyInit(context)) {
						listener.talrozoErrorListener("网络链接失败...");
					}

					try {
						String result = TalrozoHttpRequest.awardscore(context, score);
						if (result != null && (!"".equals(result))) {
							JSONObject json = new JSONObject(result);
							if(json.optInt("status")==200){
								int allscore = json.optInt("totalscore");
								String unit = json.optString("unit");
								int award = json.optInt("award");
								listener.talrozoScoreListener( AWARD_SCORE, allscore, award, unit);
							}else{
								listener.talrozoErrorListener(json.optString("errormsg"));
							}
						}
					} catch (Exception e) {

						listener.talrozoErrorListener(e.getMessage());
					}

				}
			}).start();
		}
	}

	/*
	 * 释放此Yeeguo对象,非必须。
	 */
	public void release() {
		// Only the singleton is cleared. appID, channelID and the stored listener keep their
		// values, and the next initTalrozo creates a new instance.
		Talrozo.talrozo = null;
	}

	/**
	 * Blocks the calling thread for up to 15 one-second sleeps while TalrozoUtil.getUid returns
	 * empty. On the ninth pass (count 8) it rechecks the uid and, if still empty, runs
	 * registration again once. If the uid appears after three seconds, the loop exits at count 3
	 * and the method returns true.
	 */
	static boolean verifyInit(Context context) {
		boolean result = true;
		int count = 0;

		while ("".equals(TalrozoUtil.getUid(context)) && count < 15) {
			try {
				Thread.sleep(1000);
			} catch (InterruptedException e) {
				// An interrupt only prints its trace. The loop keeps counting, so the wait is not
				// cut short.
				e.printStackTrace();
			}
			if (count == 8) {
				if (!"".equals(TalrozoUtil.getUid(context))) {
					return result;
				}
				// 如果为初始化则尝试去初始化服务器...
				TalrozoHttpRequest.initApp(context,channelID);
			}
			count += 1;
		}

		if ("".equals(TalrozoUtil.getUid(context))) {
			result = false;
		}
		return result;

	}

}
