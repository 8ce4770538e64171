/*
 * Tests the Renvadex ads SDK under Robolectric and provides static helpers that AppConnectTest
 * imports: starting the Backend, opening the wall activity, reading the wall's target URL and
 * tapping an offer's link. setUp initialises AdsManager for user u1, and tearDown releases it. The
 * tests check the banner's request URL, and what tapping an offer does when its file is already on
 * the card or has no URL that works.
 */
package com.renvadex.ads;

import static com.torvitec.AppTestCase.waitFor;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.os.Environment;
import android.webkit.WebView;

import com.renvadex.ads.net.AdsHttpClient;

import java.io.File;
import java.io.FileOutputStream;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowToast;

import standin.Backend;
import standin.RenvadexHosts;

@RunWith(RobolectricTestRunner.class)
public class AdsTest {
	public static final byte[] APK = "not really an apk".getBytes();
	/** The app id in the manifest's meta-data, which AdsManager.init takes over its arguments. */
	public static final String APP = "SYDEDOR_APP_ID";
	private Backend backend;

	/** Starts the stand-in for the ad hosts; the offers' files go to a mounted SD card. */
	public static Backend startBackend() throws Exception {
		Backend b = Backend.start();
		b.proxyHttp();
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
		return b;
	}

	/** Starts the wall activity that the last startActivity asked for. */
	public static AdsOffersWebView openWall() {
		Application app = RuntimeEnvironment.getApplication();
		// Uses the application's next started intent, so this must follow the call that opened the
		// wall.
		return Robolectric.buildActivity(AdsOffersWebView.class, shadowOf(app).getNextStartedActivity()).setup().get();
	}

	/** The wall's address, from the loading page that refreshes to it. */
	public static String wallUrl(AdsOffersWebView wall) {
		String page = shadowOf(wall.webView).getLastLoadDataWithBaseURL().data;
		// The capture group pulls the URL from the 0.5-second refresh tag. A page without that tag
		// comes back whole.
		return page.replaceFirst("(?s).*content=\"0.5;url=([^\"]*)\".*", "$1");
	}

	/** Taps the wall page's link for the offer, as the WebView hands it to its client. */
	public static void tapOffer(AdsOffersWebView wall, String offerId) throws Exception {
		String page = new String(AdsHttpClient.readAll(AdsHttpClient.open(wallUrl(wall)).getInputStream()), "UTF-8");
		// The trailing & in the pattern keeps "ad1" from matching "ad10". The chosen href is
		// handed to the WebView client as a tap would hand it.
		String link = page.replaceFirst("(?s).*href=\"([^\"]*ad_app_id=" + offerId + "&[^\"]*)\".*", "$1");
		shadowOf(wall.webView).getWebViewClient().shouldOverrideUrlLoading(wall.webView, link);
	}

	@Before
	public void setUp() throws Exception {
		backend = startBackend();
		AdsManager.getInstance(RuntimeEnvironment.getApplication()).init(APP, "SYDEDOR_SECRET_KEY", "u1");
	}

	@After
	public void tearDown() {
		AdsManager.getInstance(RuntimeEnvironment.getApplication()).finalize();
		backend.stop();
	}

	@Test
	public void bannerLoads() throws Exception {
		AdsView view = new AdsView(RuntimeEnvironment.getApplication());
		view.init();
		final WebView banner = (WebView) view.getChildAt(0);
		// The banner loads asynchronously, so the test waits up to 10 seconds for its first URL.
		waitFor(() -> shadowOf(banner).getLastLoadedUrl() != null, 10);
		String url = shadowOf(banner).getLastLoadedUrl();
		assertTrue(url, url.startsWith("http://api.adserver.example/android/banner?udid="));
		// The URL carries the app id, the user given to init and a verifier, and the backend log
		// shows the request was sent.
		assertTrue(url, url.contains("&app_id=" + APP + "&") && url.contains("&userID=u1&") && url.contains("&verifier="));
		assertTrue(backend.log.contains("api.adserver.example/android/banner"));
	}

	@Test
	public void downloadProbeFindsTheFileOrABadUrl() throws Exception {
		RenvadexHosts.offer("ad1", "Game", "com.example.game", "com.example.game.Main", 5, APK);
		RenvadexHosts.offer("ad2", "Gone", "com.example.gone", "com.example.gone.Main", 5, null);
		// ad1's file already sits where downloads are saved, so the tap finds it and shows a
		// dialog naming its path.
		File done = new File(Environment.getExternalStorageDirectory(), "download/ad1.apk");
		done.getParentFile().mkdirs();
		try (FileOutputStream out = new FileOutputStream(done)) {
			out.write(APK);
		}
		new OffersManager(RuntimeEnvironment.getApplication()).showOffers();
		AdsOffersWebView wall = openWall();

		tapOffer(wall, "ad1");
		waitFor(() -> ShadowAlertDialog.getLatestAlertDialog() != null, 10);
		assertTrue(shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString().contains(done.getPath()));

		// ad2 has no file on the host, so the tap ends in the bad-address toast and no ad2.apk is
		// created.
		tapOffer(wall, "ad2");
		waitFor(() -> "当前下载地址无效！".equals(ShadowToast.getTextOfLatestToast()), 10);
		assertFalse(new File(done.getParentFile(), "ad2.apk").exists());
	}
}
