/*
 * Tests AppConnect, reusing the backend and wall helpers from AdsTest. setUp stores the device id
 * the SDK reads, so that every request is made as USER, and installs a Recorder as the receive
 * notifier. Each callback becomes one string in calls, in arrival order. The tests cover the wall
 * URL, reading and spending the balance, and an award that arrives once an offer's app is in
 * front.
 */
package com.sydedor.AdPublisher;

import static com.torvitec.AppTestCase.waitFor;
import static com.renvadex.ads.AdsTest.*;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.ActivityManager;
import android.app.Application;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;

import com.renvadex.ads.AdsService;

import java.util.Arrays;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import standin.Backend;
import standin.RenvadexHosts;

@RunWith(RobolectricTestRunner.class)
public class AppConnectTest {
	private static final String USER = "emulator1";
	private final List<String> calls = new CopyOnWriteArrayList<String>();
	private final Application app = RuntimeEnvironment.getApplication();
	private Backend backend;
	private AppConnect connect;

	/** Records every callback as "name currency amount...". */
	private class Recorder implements GetAmountNotifier, SpendNotifier, ReceiveNotifier {
		public void GetAmountResponse(String currencyName, float amount) {
			calls.add("amount " + currencyName + " " + amount);
		}

		public void GetAmountResponseFailed(String error) {
			calls.add("amount failed");
		}

		public void GetSpendResponse(String currencyName, float amount) {
			calls.add("spend " + currencyName + " " + amount);
		}

		public void GetSpendResponseFailed(String error) {
			calls.add("spend failed");
		}

		public void GetReceiveResponse(String currencyName, float receiveAmount, float totalAmount, String serverOrderID) {
			calls.add("receive " + currencyName + " " + receiveAmount + " " + totalAmount + " " + !serverOrderID.isEmpty());
		}
	}

	@Before
	public void setUp() throws Exception {
		backend = startBackend();
		// The SDK's device id on a device without an IMEI, so that the user is known here.
		app.getSharedPreferences("renvadex_preference", 0).edit().putString("emulatorDeviceId", USER).commit();
		AppConfig config = new AppConfig();
		config.setCtx(app);
		config.setReceiveNotifier(new Recorder());
		connect = AppConnect.getInstance(config);
	}

	@After
	public void tearDown() {
		connect.finalize();
		backend.stop();
	}

	private void waitForCalls(final int n) throws Exception {
		// Polls for up to 10 seconds until at least n callbacks are in.
		waitFor(() -> calls.size() >= n, 10);
	}

	@Test
	public void wallOpensWithItsUrlParameters() {
		connect.ShowAdsOffers();
		String url = wallUrl(openWall());
		assertTrue(url, url.startsWith("http://api.adserver.example/android/AdsOffers?udid=" + USER + "&"));
		assertTrue(url, url.contains("&app_id=" + APP + "&") && url.contains("&userID=" + USER + "&"));
		// The URL ends in a numeric timestamp, then a 32-hex-digit verifier, then a trailing &.
		assertTrue(url, url.matches(".*&timestamp=\\d+&verifier=[0-9a-f]{32}&"));
	}

	@Test
	public void amountAndSpend() throws Exception {
		// Each request waits for its callback before the next is made, so calls keeps the request
		// order.
		RenvadexHosts.award(APP, USER, 10);
		connect.GetAmount(new Recorder());
		waitForCalls(1);
		connect.SpendAmount(4, new Recorder());
		waitForCalls(2);
		connect.SpendAmount(7, new Recorder());
		waitForCalls(3);
		String c = RenvadexHosts.CURRENCY;
		// Traced: 10 is awarded; spending 4 reports the remaining 6.0; spending 7 of 6 fails; the
		// server keeps 6.
		assertEquals(Arrays.asList("amount " + c + " 10.0", "spend " + c + " 6.0", "spend failed"), calls);
		assertEquals(6, RenvadexHosts.amount(APP, USER));
	}

	@Test
	public void activityAwardReachesReceiveNotifier() throws Exception {
		RenvadexHosts.offer("ad3", "Game", "com.example.game", "com.example.game.Main", 5, APK);
		Robolectric.buildService(AdsService.class).create();
		connect.ShowAdsOffers();
		tapOffer(openWall(), "ad3");
		// Peeking does not consume the intent, so the wait holds until the next started activity
		// is the VIEW intent for the saved file.
		waitFor(() -> {
			Intent next = shadowOf(app).peekNextStartedActivity();
			return next != null && Intent.ACTION_VIEW.equals(next.getAction());
		}, 10);
		assertTrue(shadowOf(app).getNextStartedActivity().getData().getPath().endsWith("/download/ad3.apk"));

		ActivityManager.RunningTaskInfo task = new ActivityManager.RunningTaskInfo();
		task.topActivity = new ComponentName("com.example.game", "com.example.game.Main");
		// Once the game's main activity is the top task, the notifier gets 5 received, a total of
		// 5 and an order id, and the server balance becomes 5.
		shadowOf((ActivityManager) app.getSystemService(Context.ACTIVITY_SERVICE)).setTasks(Arrays.asList(task));
		waitForCalls(1);
		assertEquals("receive " + RenvadexHosts.CURRENCY + " 5.0 5.0 true", calls.get(0));
		assertEquals(5, RenvadexHosts.amount(APP, USER));
	}
}
