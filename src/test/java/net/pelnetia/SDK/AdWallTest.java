/*
 * Exercises the AdWall SDK under Robolectric against a Backend that receives the SDK's plain-http
 * traffic through the JVM proxy settings. PelnetiaHosts is seeded with app1/key1 and two ads
 * before each test, and tests change it directly to steer the next answer. Every callback goes
 * through the single Notifiers object, which turns it into a short string on a blocking queue.
 * next() takes these strings in arrival order, so each assertion relies on the order of the calls
 * before it. init waits until SdkStatus grants permission, so later calls run at once instead of
 * being held back.
 */
package net.pelnetia.SDK;

import static com.torvitec.AppTestCase.waitFor;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.view.ViewGroup;
import android.webkit.WebView;

import java.util.List;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;

import net.pelnetia.SDK.config.SdkCodeStore;
import net.pelnetia.SDK.core.SdkStatus;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import standin.Backend;
import standin.PelnetiaHosts;

@RunWith(RobolectricTestRunner.class)
public class AdWallTest {
    /**
     * Callbacks can arrive on other threads; the blocking queue lets next() wait for them.
     */
    private final BlockingQueue<String> results = new LinkedBlockingQueue<String>();
    private final Notifiers notifiers = new Notifiers();
    private Backend backend;
    private Application app;

    @Before
    public void setUp() throws Exception {
        backend = Backend.start();
        backend.proxyHttp();
        app = RuntimeEnvironment.getApplication();
        // Both ads and the app are registered before any init, so init("app1", "key1") can
        // succeed. As the tests observe, ad1 earns 50 for its effect and 5 for sign-in.
        PelnetiaHosts.addApp("app1", "key1", "金币");
        PelnetiaHosts.addAd("ad1", "Snake", "com.example.snake", 50, 5);
        PelnetiaHosts.addAd("ad2", "Chess", "com.example.chess", 30, 0);
    }

    @After
    public void tearDown() {
        backend.stop();
    }

    @Test
    public void pointsAreGotAwardedAndSpentButNotPastTheBalance() throws Exception {
        init("app1", "key1");
        // true only means the request was accepted; the total arrives later through
        // onReceivePoints.
        assertTrue(AdWall.getPoints(notifiers));
        assertEquals("total 0", next());
        AdWall.awardPoints(100, notifiers);
        assertEquals("awarded 100", next());
        AdWall.spendPoints(30, notifiers);
        assertEquals("left 70", next());
        // 71 is one more than the 70 left, so the spend fails and the total stays at 70.
        AdWall.spendPoints(71, notifiers);
        assertEquals("spend failed", next());
        AdWall.getPoints(notifiers);
        assertEquals("total 70", next());
    }

    @Test
    public void wallShowsTheOffersWithAndWithoutTheScore() throws Exception {
        init("app1", "key1");
        AdWall.awardPoints(120, notifiers);
        // Takes the "awarded 120" answer off the queue so the next reads start at the wall's
        // callbacks.
        next();
        String page = wall(AdWall.showAppOffers(notifiers));
        // The currency label in the page is the one given to addApp for app1.
        assertTrue(page, page.contains("<p>120 金币</p>") && page.contains("Snake +50") && page.contains("Chess +30"));
        assertEquals("shown", next());
        // "dismissed" comes from wall() tearing the activity down after reading the page.
        assertEquals("dismissed", next());
        page = wall(AdWall.showAppOffersNoScore(notifiers));
        assertTrue(page, page.contains("Snake +50") && !page.contains("120"));
    }

    @Test
    public void adSourcesListTheOffersLeftAfterAnAdEffect() throws Exception {
        init("app1", "key1");
        AdWall.requestAdSourceList(notifiers);
        assertEquals("ads ad1 Snake com.example.snake 50, ad2 Chess com.example.chess 30", next());
        AdWall.requestAdSource(notifiers);
        // requestAdSource is expected to answer with only the first ad of the list.
        assertEquals("ads ad1 Snake com.example.snake 50", next());
        // After ad1's effect, ad1 leaves the source list and its 50 points are credited, as the
        // next two reads check.
        assertTrue(AdWall.requestAdEffect("ad1"));
        AdWall.requestAdSourceList(notifiers);
        assertEquals("ads ad2 Chess com.example.chess 30", next());
        AdWall.getPoints(notifiers);
        assertEquals("total 50", next());
    }

    @Test
    public void earnPointsListenerHearsOfEachEarning() throws Exception {
        init("app1", "key1");
        AdWall.setEarnPointsListener(notifiers);
        AdWall.requestAdEffect("ad1");
        assertEquals("earned ad1 Snake 50", next());
        AdWall.requestAppSignInEffect("ad1");
        // A sign-in earning has "sign in: " in front of the title in its earn log.
        assertEquals("earned ad1 sign in: Snake 5", next());
    }

    @Test
    public void signInListHoldsDoneOffersUntilSignedInToday() throws Exception {
        init("app1", "key1");
        // Empty before any effect, since only finished offers appear in the list.
        assertTrue(AdWall.requestAppSignInList().isEmpty());
        AdWall.requestAdEffect("ad1");
        AdWall.getPoints(notifiers);
        assertEquals("total 50", next());
        List list = AdWall.requestAppSignInList();
        AppSignInCell cell = (AppSignInCell) list.get(0);
        assertEquals("1 ad1 Snake 5", list.size() + " " + cell.getAdId() + " " + cell.title + " " + cell.points);
        assertTrue(AdWall.requestAppSignInEffect("ad1"));
        AdWall.getPoints(notifiers);
        assertEquals("total 55", next());
        // Once signed in today, the offer drops out of the list again.
        assertTrue(AdWall.requestAppSignInList().isEmpty());
    }

    @Test
    public void wallToggleAndCreditTitleComeFromTheApp() throws Exception {
        init("app1", "key1");
        assertTrue(AdWall.requestAdWallToggle());
        assertEquals("金币", AdWall.requestCreditTitle());
        // Changes the server's record directly; the next toggle request reads the new value.
        PelnetiaHosts.apps.get("app1").wallOn = false;
        assertFalse(AdWall.requestAdWallToggle());
    }

    @Test
    public void userActivityAndParameterReachTheServer() throws Exception {
        init("app1", "key1");
        AdWall.setUserActivity(app, "hash1");
        AdWall.setUserParam("player7");
        // Both values are sent in the background, so the test polls the server's user record until
        // both appear.
        waitFor(() -> "hash1".equals(PelnetiaHosts.user().activity) && "player7".equals(PelnetiaHosts.user().param), 5);
    }

    @Test
    public void callsWaitForPermissionThenRun() throws Exception {
        AdWall.init(app, "app2", "key2");
        // app2 is not registered yet, so init ends with error code 8001 in SdkCodeStore.
        waitFor(() -> SdkCodeStore.getErrorCode().intValue() == 8001, 5);
        // Both calls are accepted without permission and are expected to wait until init succeeds.
        assertTrue(AdWall.getPoints(notifiers));
        assertTrue(AdWall.awardPoints(10, notifiers));
        assertFalse(SdkStatus.getInstance().hasPermission());

        PelnetiaHosts.addApp("app2", "key2", "分");
        // Once app2 exists, the connectivity broadcast makes the SDK try init again and then run
        // the held calls in their original order.
        app.sendBroadcast(new Intent(ConnectivityManager.CONNECTIVITY_ACTION));
        waitFor(() -> !results.isEmpty(), 5);
        assertEquals("total 0", next());
        assertEquals("awarded 10", next());
        // The earlier 8001 failure is reported to the server after the retry.
        assertEquals("8001", PelnetiaHosts.user().reportedError);
    }

    @Test
    public void withoutNetworkCallsFail() throws Exception {
        ConnectivityManager cm = (ConnectivityManager) app.getSystemService(Application.CONNECTIVITY_SERVICE);
        // Saved so the network can be restored after the offline call.
        NetworkInfo network = cm.getActiveNetworkInfo();
        shadowOf(cm).setActiveNetworkInfo(null);
        AdWall.init(app, "app1", "key1");
        // With no active network the call is refused at once and adds nothing to the queue.
        assertFalse(AdWall.spendPoints(10, notifiers));

        shadowOf(cm).setActiveNetworkInfo(network);
        app.sendBroadcast(new Intent(ConnectivityManager.CONNECTIVITY_ACTION));
        waitFor(() -> SdkStatus.getInstance().hasPermission(), 5);
        // Permission is already granted here, so these calls are refused only because the network
        // is gone; results stays empty.
        shadowOf(cm).setActiveNetworkInfo(null);
        assertFalse(AdWall.getPoints(notifiers));
        assertFalse(AdWall.showAppOffers(notifiers));
        assertTrue(results.isEmpty());
    }

    private void init(String appId, String appKey) {
        AdWall.init(app, appId, appKey);
        waitFor(() -> SdkStatus.getInstance().hasPermission(), 5);
    }

    /** Opens the wall that AdWall started and returns its page. */
    private String wall(boolean started) {
        assertTrue(started);
        Intent intent = shadowOf(app).getNextStartedActivity();
        ActivityController<MyWallActivity> wall = Robolectric.buildActivity(MyWallActivity.class, intent).setup();
        // The wall's WebView is expected to be the first child of the content view.
        WebView view = (WebView) ((ViewGroup) wall.get().findViewById(android.R.id.content)).getChildAt(0);
        // The page is loaded asynchronously through loadDataWithBaseURL, so the test polls until
        // the shadow has recorded one.
        waitFor(() -> shadowOf(view).getLastLoadDataWithBaseURL() != null, 5);
        String page = shadowOf(view).getLastLoadDataWithBaseURL().data;
        // The full pause, stop and destroy sequence is what produces the "dismissed" callback.
        wall.pause().stop().destroy();
        return page;
    }

    private String next() throws InterruptedException {
        // Waits up to 5 seconds; null means no callback came, and the assertion fails with "no
        // answer".
        String result = results.poll(5, TimeUnit.SECONDS);
        assertNotNull("no answer", result);
        return result;
    }

    private class Notifiers implements IAdWallGetPointsNotifier, IAdWallAwardPointsNotifier, IAdWallSpendPointsNotifier,
            IAdWallShowAppsNotifier, IAdWallRequestAdSourceNotifier, IAdWallEarnPointsNotifier {
        public void onReceivePoints(String adid, Integer totalPoints) { results.add("total " + totalPoints); }
        public void onFailReceivePoints() { results.add("get failed"); }
        public void onAwardPoints(String adid, Integer points) { results.add("awarded " + points); }
        public void onFailAwardPoints() { results.add("award failed"); }
        public void onSpendPoints(String adid, Integer left) { results.add("left " + left); }
        public void onFailSpendPoints() { results.add("spend failed"); }
        public void onShowApps() { results.add("shown"); }
        public void onDismissApps() { results.add("dismissed"); }
        public void onFailedGetAdSource(String message) { results.add("ads failed " + message); }
        public void onEarnPoints(String adid, String earnLog, Integer points) {
            results.add("earned " + adid + " " + earnLog + " " + points);
        }
        public void onGetAdSource(List ads) {
            StringBuilder s = new StringBuilder("ads");
            for (Object o : ads) {
                AdDesc ad = (AdDesc) o;
                // "ads" is 3 characters long, so the first ad is joined with a space and every
                // later one with ", ", for example "ads ad1 Snake com.example.snake 50, ad2 Chess
                // com.example.chess 30".
                s.append(s.length() > 3 ? ", " : " ").append(ad.getAdId()).append(' ').append(ad.title).append(' ')
                        .append(ad.appPackageName).append(' ').append(ad.points);
            }
            results.add(s.toString());
        }
    }
}
