/*
 * Robolectric tests for JFQActivity, an offer wall whose page talks to the app through a
 * JavaScript interface. Before each test a fresh Backend is started and given one offer, and the
 * activity is built with the "JFQ" interface object taken from the offer's WebView. The tests then
 * call that object's methods in the same way the page script would. They check paging,
 * downloading, installing, launching, paying once and logging, each time against the shadowed
 * Android services. After each test the activity is finished and the backend is stopped.
 */
package com.norletia.jfq;

import static com.torvitec.AppTestCase.waitFor;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.ActivityManager;
import android.app.AlertDialog;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageInfo;
import android.os.Looper;
import android.webkit.WebView;

import com.norletia.jfq.util.DebugHelper;

import java.util.Collections;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowPackageManager;

import standin.Backend;
import standin.JfqHosts;

@RunWith(RobolectricTestRunner.class)
public class JFQActivityTest {
	/**
	 * One package name serves as the offer's package, the installed package, the launched
	 * component's package and the running process name.
	 */
	private static final String GAME = "com.example.game";
	private Backend backend;
	private JFQActivity wall;
	private WebView web;
	private JFQ jfq;

	@Before
	public void setUp() throws Exception {
		backend = Backend.start();
		backend.proxyHttp();
		// Each argument comes back in an assertion: offer id "1" is the id passed to isDownloaded,
		// checkPackageInstalled and reward?offer=1. The 50 is the points figure in the second
		// reward reply, and the three bytes become a downloaded file of length 3.
		JfqHosts.of(backend).offer("1", "game", GAME, 50, new byte[] {1, 2, 3});
		wall = Robolectric.buildActivity(JFQActivity.class).setup().get();
		web = wall.offer.getWebView();
		// The tests call the very object bound under the name "JFQ", not a copy of it.
		jfq = (JFQ) shadowOf(web).getJavascriptInterface("JFQ");
	}

	@After
	public void tearDown() {
		wall.finish();
		backend.stop();
	}

	@Test
	public void wallLoadsThePageWhichReadsOffersAndPoints() throws Exception {
		assertEquals(DebugHelper.htmlurl, shadowOf(web).getLastLoadedUrl());
		assertTrue(jfq.requestData(DebugHelper.htmlurl).contains("JFQ.getOfferList"));
		// A dialog is showing while the page loads, and only reportStatus(1) followed by idling
		// the main looper closes it.
		assertTrue(ShadowDialog.getLatestDialog().isShowing());
		jfq.reportStatus(1);
		shadowOf(Looper.getMainLooper()).idle();
		assertFalse(ShadowDialog.getLatestDialog().isShowing());

		assertEquals(wall.offer.getKey(), new JSONObject(jfq.getOfferInfo()).getString("key"));
		assertTrue(jfq.getOfferList("http://jfq.example/offers").contains(GAME));
		// A user who has earned nothing reads 0 points.
		assertEquals(0, new JSONObject(jfq.requestApi("http://jfq.example/points")).getInt("points"));
	}

	@Test
	public void offerIsDownloadedInstalledOpenedAndPaidOnce() throws Exception {
		// This first isDownloaded call returns false, and it also sets off the download that ends
		// in the install intent awaited below.
		assertFalse(jfq.isDownloaded("1", GAME, "game", "http://jfq.example/apk?id=1"));
		// The intent is held in a one-element array because the lambda can only capture an
		// effectively final local.
		Intent[] install = new Intent[1];
		waitFor(() -> (install[0] = shadowOf(wall).getNextStartedActivity()) != null, 10);
		assertEquals(3, new java.io.File(install[0].getData().getPath()).length());
		assertTrue(jfq.isDownloaded("1", GAME, "game", "http://jfq.example/apk?id=1"));

		assertFalse(jfq.checkPackageInstalled("game", GAME, "1"));
		// The package and a MAIN/LAUNCHER activity are registered so that the app counts as
		// installed and the launch below resolves to this component.
		PackageInfo pi = new PackageInfo();
		pi.packageName = GAME;
		ShadowPackageManager pm = shadowOf(wall.getPackageManager());
		pm.installPackage(pi);
		ComponentName main = new ComponentName(GAME, GAME + ".Main");
		pm.addActivityIfNotPresent(main);
		IntentFilter launcher = new IntentFilter(Intent.ACTION_MAIN);
		launcher.addCategory(Intent.CATEGORY_LAUNCHER);
		pm.addIntentFilterForActivity(main, launcher);
		assertTrue(jfq.checkPackageInstalled("game", GAME, "1"));
		assertTrue(jfq.getInstalledList().contains(GAME));

		assertTrue(jfq.openApp(GAME));
		assertEquals(main, shadowOf(wall).getNextStartedActivity().getComponent());
		// The app counts as open only after ActivityManager reports a running process with the
		// package's name.
		assertFalse(jfq.isAppOpen(GAME));
		ActivityManager.RunningAppProcessInfo running = new ActivityManager.RunningAppProcessInfo();
		running.processName = GAME;
		shadowOf((ActivityManager) wall.getSystemService(Context.ACTIVITY_SERVICE)).setProcesses(Collections.singletonList(running));
		assertTrue(jfq.isAppOpen(GAME));

		// The first reward call succeeds. The second returns "error" together with the 50 points
		// already paid, so the offer pays only once.
		assertEquals("ok", new JSONObject(jfq.requestApi("http://jfq.example/reward?offer=1")).getString("state"));
		JSONObject again = new JSONObject(jfq.requestApi("http://jfq.example/reward?offer=1"));
		assertEquals("error", again.getString("state"));
		assertEquals(50, again.getInt("points"));
		// The {at} placeholder is filled with 14 digits before the request goes out. The log
		// arrives asynchronously, so the test polls for it.
		jfq.sendSstLog("http://jfq.example/log?offer=1&at={at}");
		waitFor(() -> JfqHosts.of(backend).logs.size() == 1, 10);
		assertTrue(JfqHosts.of(backend).logs.get(0).matches(".*at=\\d{14}.*"));
	}

	@Test
	public void loadErrorShowsOfflinePageAndCloses() throws Exception {
		// When the page fails to load with error code -2, the bundled asset a.html is loaded
		// instead. Opening the asset proves that the file exists.
		shadowOf(web).getWebViewClient().onReceivedError(web, -2, "unreachable", DebugHelper.htmlurl);
		assertEquals("file:///android_asset/a.html", shadowOf(web).getLastLoadedUrl());
		wall.getAssets().open("a.html").close();
		((AlertDialog) ShadowAlertDialog.getLatestAlertDialog()).getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		assertTrue(wall.isFinishing());
	}

	@Test
	public void aWallWhoseOfferFailedToStartStillCloses() {
		// Finishing must still work when no offer was ever set up. tearDown then calls finish a
		// second time.
		wall.offer = null;
		wall.finish();
		assertTrue(wall.isFinishing());
	}
}
