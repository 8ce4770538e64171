/*
 * Carries out every AdWall call against the ad server. init saves the application context, app id
 * and key that every later request needs; before init, send and showWall return false.
 * Asynchronous calls go through send onto one worker thread, so they run one at a time in the
 * order given, while callNow blocks the calling thread instead. Each request is a GET of the path
 * plus uid, appid, appkey, ver and the call's own pairs. call turns a reply whose code is not OK
 * into an exception that reaches the failure callback.
 */
package net.pelnetia.SDK.core;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.KeyEvent;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import org.json.JSONArray;
import org.json.JSONObject;

import net.pelnetia.SDK.AdDesc;
import net.pelnetia.SDK.AppSignInCell;
import net.pelnetia.SDK.IAdWallAwardPointsNotifier;
import net.pelnetia.SDK.IAdWallEarnPointsNotifier;
import net.pelnetia.SDK.IAdWallGetPointsNotifier;
import net.pelnetia.SDK.IAdWallRequestAdSourceNotifier;
import net.pelnetia.SDK.IAdWallShowAppsNotifier;
import net.pelnetia.SDK.IAdWallSpendPointsNotifier;
import net.pelnetia.SDK.MyWallActivity;
import net.pelnetia.SDK.config.ApiPaths;
import net.pelnetia.SDK.config.SdkCodeStore;
import net.pelnetia.SDK.config.SdkConfig;
import net.pelnetia.SDK.config.SdkVersion;
import net.pelnetia.SDK.network.NetworkUtil;
import net.pelnetia.SDK.task.TaskQueue;

/**
 * Does AdWall's work against the ad server (GET requests; JSON replies whose "code" is 8000 on
 * success, else "msg" says why) and runs the wall in MyWallActivity. Notifiers are called on the
 * worker's thread.
 */
public class SdkWorker {
    private static final String TAG = "SdkWorker";
    private static final String SCORE = "score";
    private static final SdkWorker instance = new SdkWorker();

    /**
     * A single thread keeps server calls in the order they were sent and off the main thread.
     */
    private final ExecutorService executor = Executors.newSingleThreadExecutor();
    private final ApiPaths paths = ApiPaths.getInstance();
    /**
     * Null until init, and every network call checks it first.
     */
    private Context context;
    private String appId;
    private String appKey;
    private String sdkVersion = SdkVersion.getVersion();
    /**
     * The next init reports this code as "err", and clears it when that init succeeds.
     */
    private Integer errorCode;
    /**
     * Kept so that the points checks after ads, sign-ins and wall closes can reach it.
     */
    private IAdWallEarnPointsNotifier earnNotifier;
    private IAdWallShowAppsNotifier showNotifier;
    /**
     * The WebView of the open wall, or null when no wall is shown.
     */
    private WebView wall;

    /**
     * Turns a checked reply into the value that callNow returns.
     */
    private interface Reply<T> {
        T read(JSONObject reply) throws Exception;
    }

    /**
     * Handles a checked reply for send. Any exception it throws goes to the Failure.
     */
    private interface Done {
        void read(JSONObject reply) throws Exception;
    }

    /**
     * Receives the exception message of a failed call.
     */
    private interface Failure {
        void fail(String message);
    }

    public static SdkWorker getInstance() {
        return instance;
    }

    public void setSdkVersion(final String version) {
        sdkVersion = version;
    }

    public void setErrorCode(final Integer code) {
        errorCode = code;
    }

    /** Asks the server for permission, reporting the last error code; with permission the queued tasks run. */
    public void init(final Context context, final String appId, final String appKey, final boolean retry) {
        this.context = context.getApplicationContext();
        this.appId = appId;
        this.appKey = appKey;
        // The err value is read now, when send is called, not when the reply arrives. On success,
        // both stored codes are cleared, permission is saved and queued tasks run on the worker
        // thread. Any failure, including a non-OK code, saves permission as false. Without a
        // network nothing is sent, and the saved permission stays as it was.
        send(paths.initPath(), reply -> {
            errorCode = null;
            SdkCodeStore.setErrorCode(SdkCodeStore.OK);
            SdkStatus.getInstance().setPermission(true);
            TaskQueue.getInstance().process();
        }, message -> SdkStatus.getInstance().setPermission(false),
                "err", errorCode == null ? "" : errorCode.toString());
    }

    public boolean getPoints(final IAdWallGetPointsNotifier notifier) {
        // The notifier gets null as its first argument, plus the points from the reply. Any
        // failure calls onFailReceivePoints without the message.
        return send(paths.getPointsPath(), reply -> notifier.onReceivePoints(null, reply.getInt("points")),
                message -> notifier.onFailReceivePoints());
    }

    public boolean awardPoints(final int points, final IAdWallAwardPointsNotifier notifier) {
        return send(paths.awardPointsPath(), reply -> notifier.onAwardPoints(null, reply.getInt("points")),
                message -> notifier.onFailAwardPoints(), "points", String.valueOf(points));
    }

    public boolean spendPoints(final int points, final IAdWallSpendPointsNotifier notifier) {
        return send(paths.spendPointsPath(), reply -> notifier.onSpendPoints(null, reply.getInt("points")),
                message -> notifier.onFailSpendPoints(), "points", String.valueOf(points));
    }

    public void setEarnPointsListener(final IAdWallEarnPointsNotifier notifier) {
        earnNotifier = notifier;
        checkEarnedPoints();
    }

    /** Hands the points that the user earned since the last check to the earn-points listener. */
    private void checkEarnedPoints() {
        // Read once, so this check keeps using the listener that was set when it started.
        final IAdWallEarnPointsNotifier notifier = earnNotifier;
        if (notifier == null) {
            return;
        }
        // Failures pass null, so a failed check is only logged and the listener hears nothing.
        // Each earned entry gives adid, log and points. An entry with a missing field throws, and
        // stops the entries after it.
        send(paths.setEarnPointsListenerPath(), reply -> {
            final JSONArray earned = reply.getJSONArray("earned");
            for (int i = 0; i < earned.length(); i++) {
                final JSONObject e = earned.getJSONObject(i);
                notifier.onEarnPoints(e.getString("adid"), e.getString("log"), e.getInt("points"));
            }
        }, null);
    }

    public boolean requestAdSource(final IAdWallRequestAdSourceNotifier notifier) {
        return requestAds(paths.requestAdSourcePath(), notifier);
    }

    public boolean requestAdSourceList(final IAdWallRequestAdSourceNotifier notifier) {
        return requestAds(paths.requestAdSourceListPath(), notifier);
    }

    private boolean requestAds(final String path, final IAdWallRequestAdSourceNotifier notifier) {
        // The whole list is built before onGetAdSource is called. One ad with a missing field
        // fails the call through onFailedGetAdSource with the JSON error message, and no ads are
        // delivered.
        return send(path, reply -> {
            final JSONArray ads = reply.getJSONArray("ads");
            final List<AdDesc> list = new ArrayList<AdDesc>();
            for (int i = 0; i < ads.length(); i++) {
                final JSONObject a = ads.getJSONObject(i);
                final AdDesc ad = new AdDesc();
                ad.adId = a.getString("adid");
                ad.title = a.getString("title");
                ad.appPackageName = a.getString("pkg");
                ad.points = a.getInt("points");
                list.add(ad);
            }
            notifier.onGetAdSource(list);
        }, notifier::onFailedGetAdSource);
    }

    public boolean requestAdEffect(final String adid) {
        // Success is followed by a points check, so points earned from this ad reach the earn
        // listener. A failure is only logged.
        return send(paths.requestAdEffectPath(), reply -> checkEarnedPoints(), null, "adid", adid);
    }

    public boolean requestAppSignInEffect(final String adid) {
        return send(paths.requestAppSignInEffectPath(), reply -> checkEarnedPoints(), null, "adid", adid);
    }

    public List requestAppSignInList() {
        // Blocks the calling thread on the network, so it must not run on the main thread, where
        // Android throws NetworkOnMainThreadException. It returns null on any failure.
        return callNow(paths.appSignInListPath(), reply -> {
            final JSONArray ads = reply.getJSONArray("ads");
            final List<AppSignInCell> cells = new ArrayList<AppSignInCell>();
            for (int i = 0; i < ads.length(); i++) {
                final JSONObject a = ads.getJSONObject(i);
                final AppSignInCell cell = new AppSignInCell();
                cell.adId = a.getString("adid");
                cell.title = a.getString("title");
                cell.points = a.getInt("points");
                cells.add(cell);
            }
            return cells;
        }, null);
    }

    public Boolean requestAdWallToggle() {
        // Returns FALSE on any failure, so an unreachable server reads as a wall that is off.
        return callNow(paths.adWallTogglePath(), reply -> reply.getBoolean("on"), Boolean.FALSE);
    }

    public String requestCreditTitle() {
        return callNow(paths.creditTitlePath(), reply -> reply.getString("title"), null);
    }

    public void setUserActivity(final Context context, final String userHash) {
        // Nothing in the reply is used, so success and failure differ only in the log.
        send(paths.userActivityPath(), reply -> { }, null, "activity", userHash);
    }

    public void setUserParam(final String user) {
        send(paths.setUserParamPath(), reply -> { }, null, "param", user);
    }

    public boolean showAppOffers(final IAdWallShowAppsNotifier notifier) {
        return showWall(notifier, true);
    }

    public boolean showAppOffersNoScore(final IAdWallShowAppsNotifier notifier) {
        return showWall(notifier, false);
    }

    private boolean showWall(final IAdWallShowAppsNotifier notifier, final boolean score) {
        if (context == null || !NetworkUtil.isNetworkAvailable(context)) {
            return false;
        }
        // Stored for the wall's create and destroy callbacks.
        showNotifier = notifier;
        // NEW_TASK is needed because context is the application context, not an Activity. The
        // score flag travels in the intent.
        context.startActivity(new Intent(context, MyWallActivity.class).putExtra(SCORE, score)
                .addFlags(Intent.FLAG_ACTIVITY_NEW_TASK));
        return true;
    }

    /** Fills the wall with the server's offer page, headed by the user's points unless asked without. */
    public void onActivityCreate(final Activity activity, final Bundle savedInstanceState) {
        // Runs on the UI thread. The page is fetched on the worker thread and then loaded back on
        // the UI thread, since WebView calls must stay there.
        final WebView view = new WebView(activity);
        view.setWebViewClient(new WebViewClient());
        activity.setContentView(view);
        wall = view;
        // A missing extra counts as true, so the points header is shown by default.
        final String score = activity.getIntent().getBooleanExtra(SCORE, true) ? "1" : "0";
        executor.execute(() -> {
            String page;
            try {
                page = request(paths.showAppOffersPath(), SCORE, score);
            } catch (final Exception e) {
                // A failed fetch shows the exception's text as the page.
                page = e.toString();
            }
            final String html = page;
            activity.runOnUiThread(() ->
                    view.loadDataWithBaseURL(paths.showAppOffersPath(), html, "text/html", "utf-8", null));
        });
        // onShowApps fires as soon as the view is set, before the page has loaded.
        if (showNotifier != null) {
            showNotifier.onShowApps();
        }
    }

    public void onActivityDestroy() {
        // Clearing the field after destroy makes onKeyDown and the state methods do nothing from
        // then on.
        if (wall != null) {
            wall.destroy();
            wall = null;
        }
        if (showNotifier != null) {
            showNotifier.onDismissApps();
        }
        // Points earned inside the wall are fetched when it closes.
        checkEarnedPoints();
    }

    /** Back goes back in the wall's pages first. */
    public Boolean onKeyDown(final int keyCode, final KeyEvent event) {
        // TRUE tells the activity the key was used. FALSE leaves back to its default handling.
        if (keyCode == KeyEvent.KEYCODE_BACK && wall != null && wall.canGoBack()) {
            wall.goBack();
            return Boolean.TRUE;
        }
        return Boolean.FALSE;
    }

    public void onSaveInstanceState(final Bundle bundle) {
        if (wall != null) {
            // Keeps the WebView's history in the bundle, so a recreated wall can restore it.
            wall.saveState(bundle);
        }
    }

    public void onRestoreInstanceState(final Bundle bundle) {
        if (wall != null) {
            wall.restoreState(bundle);
        }
    }

    /** Calls the server on the worker's thread; false when there is no network to call it with. */
    private boolean send(final String path, final Done reply, final Failure failure, final String... params) {
        // True means the call was queued, not that the server answered. On false, no callback ever
        // runs.
        if (context == null || !NetworkUtil.isNetworkAvailable(context)) {
            return false;
        }
        executor.execute(() -> {
            try {
                reply.read(call(path, params));
            } catch (final Exception e) {
                // Exceptions from the network, the JSON or the callback itself all end here. A
                // server error's message is the code followed by msg: code 9000 with msg "x" gives
                // "9000 x".
                Log.w(TAG, path + ": " + e.getMessage());
                if (failure != null) {
                    failure.fail(e.getMessage());
                }
            }
        });
        return true;
    }

    private <T> T callNow(final String path, final Reply<T> reply, final T otherwise) {
        try {
            return reply.read(call(path));
        } catch (final Exception e) {
            Log.w(TAG, path + ": " + e.getMessage());
            return otherwise;
        }
    }

    private JSONObject call(final String path, final String... params) throws Exception {
        // A reply that is not JSON or has no "code" throws without touching SdkCodeStore.
        final JSONObject reply = new JSONObject(request(path, params));
        final int code = reply.getInt("code");
        // Only a code other than OK is stored, so SdkCodeStore keeps the last failure until init
        // clears it.
        if (code != SdkCodeStore.OK) {
            SdkCodeStore.setErrorCode(code);
            throw new Exception(code + " " + reply.optString("msg"));
        }
        return reply;
    }

    private String request(final String path, final String... params) throws IOException {
        // uid comes first; if none is saved yet, it is made on this request.
        final StringBuilder url = new StringBuilder(path).append("?uid=").append(SdkConfig.getUserId(context));
        final String[] common = {"appid", appId, "appkey", appKey, "ver", sdkVersion};
        for (final String[] pairs : new String[][] {common, params}) {
            // Names go in as given, and only values are URL-encoded. Pairs are read two at a time,
            // and a trailing odd item is skipped. Example: ("points", "5") adds "&points=5".
            for (int i = 0; i + 1 < pairs.length; i += 2) {
                url.append('&').append(pairs[i]).append('=').append(URLEncoder.encode(pairs[i + 1], "UTF-8"));
            }
        }
        final HttpURLConnection conn = (HttpURLConnection) new URL(url.toString()).openConnection();
        // Allows 15 seconds each for connecting and for reading. A timeout throws
        // SocketTimeoutException, which is an IOException.
        conn.setConnectTimeout(15000);
        conn.setReadTimeout(15000);
        try {
            // An HTTP error status makes getInputStream throw, so only successful responses are
            // read.
            final InputStream in = conn.getInputStream();
            final ByteArrayOutputStream out = new ByteArrayOutputStream();
            final byte[] buf = new byte[4096];
            // read returns -1 at the end of the stream, which ends the loop.
            for (int n; (n = in.read(buf)) > 0; ) {
                out.write(buf, 0, n);
            }
            return out.toString("UTF-8");
        } finally {
            conn.disconnect();
        }
    }
}
