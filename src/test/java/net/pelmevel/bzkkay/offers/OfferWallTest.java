/*
 * Drives the offers wall end to end under Robolectric, against a Backend that each test starts on
 * its own port and that receives all plain-http traffic through the JVM proxy settings. Before
 * each test the point unit is set, and the tests then check three things: spending against the
 * saved balance, one offer's path from list to download, install, launch and sign-in, and
 * background jobs that end on their error paths. openWall, offer and installLaunchable prepare the
 * wall, an Offer and a launchable package. OffersActivity.adapter, signAdapter, errorText and
 * ApkDownloadTask.downloadStates are static, so tests read them without holding the activity.
 */
package net.pelmevel.bzkkay.offers;

import static com.torvitec.AppTestCase.waitFor;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageInfo;
import android.content.pm.ResolveInfo;
import android.net.Uri;
import android.os.Environment;
import android.os.Looper;
import android.view.View;
import android.widget.Button;
import android.widget.ListView;
import android.widget.TextView;

import org.robolectric.RuntimeEnvironment;

import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.ArrayList;

import net.pelmevel.bzkkay.offers.parameter.ShowEntranceListener;
import net.pelmevel.bzkkay.offers.parameter.SpendScoreListener;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowEnvironment;

import standin.Backend;

@RunWith(RobolectricTestRunner.class)
public class OfferWallTest {
	/**
	 * Created fresh in setUp and stopped in tearDown, so every test gets its own port and thread
	 * pool.
	 */
	Backend backend;
	Application app;
	/**
	 * Set only by openWall; it stays null in tests that never open the wall, which is why tearDown
	 * checks it before destroy.
	 */
	ActivityController<OffersActivity> wall;

	@Before
	public void setUp() throws Exception {
		backend = Backend.start();
		// Sets the JVM-wide http.proxyHost and http.proxyPort to this test's server, so a request
		// to any named host such as ads.example lands here.
		backend.proxyHttp();
		app = RuntimeEnvironment.getApplication();
		// The title and help text asserted in hiddenAddressJobsEndInTheirErrorPaths are expected
		// to contain this unit.
		AdManager.setPointUnit(app, "乐币");
	}

	@After
	public void tearDown() {
		if (wall != null)
			wall.destroy();
		backend.stop();
	}

	/**
	 * Scans every thread in the JVM; isInstance also matches subclasses, so true means at least
	 * one live thread of that type or a subtype.
	 */
	static boolean threadsAlive(Class<?> type) {
		for (Thread t : Thread.getAllStackTraces().keySet())
			if (type.isInstance(t) && t.isAlive())
				return true;
		return false;
	}

	OffersActivity openWall() {
		Activity host = Robolectric.buildActivity(Activity.class).setup().get();
		// Robolectric records the intent that showAdOffers starts instead of launching it. The
		// activity is then built from that same intent, so any extras it carries reach
		// OffersActivity.
		AdManager.showAdOffers(host);
		Intent started = shadowOf(host).getNextStartedActivity();
		assertEquals(OffersActivity.class.getName(), started.getComponent().getClassName());
		// Kept in the field so tearDown destroys it even when an assertion fails first.
		wall = Robolectric.buildActivity(OffersActivity.class, started).setup();
		return wall.get();
	}

	/**
	 * The key is what downloadStates and OfferDatabase.getAlarm are looked up by. The name "Demo"
	 * is what the sign-in row is later checked against.
	 */
	static Offer offer(String key, String packageName, String apkUrl) {
		Offer o = new Offer();
		o.setOfferKey(key);
		o.setOfferId("9");
		o.setName("Demo");
		o.setPackageName(packageName);
		o.setSeconds("1");
		o.setPrice("5");
		o.setApkUrl(apkUrl);
		o.setSignScore("2");
		o.setScoreAmount(3);
		return o;
	}

	static void installLaunchable(Application app, String packageName) {
		PackageInfo info = new PackageInfo();
		info.packageName = packageName;
		shadowOf(app.getPackageManager()).installPackage(info);
		ResolveInfo main = new ResolveInfo();
		main.activityInfo = new ActivityInfo();
		main.activityInfo.packageName = packageName;
		main.activityInfo.name = packageName + ".Main";
		// Without this launcher ResolveInfo, the package manager finds no launchable activity for
		// the package, so the launch expected after install could not resolve.
		shadowOf(app.getPackageManager()).addResolveInfoForIntent(new Intent(Intent.ACTION_MAIN)
				.addCategory(Intent.CATEGORY_LAUNCHER).setPackage(packageName), main);
	}

	/** MyTasks spends what getPoints holds; more than that, or nothing, does not start. */
	@Test
	public void spendingNeedsTheHeldBalance() {
		// Robolectric gives each test empty preferences, so the balance starts at 0.
		assertEquals(0, AdManager.getPoints(app));
		// Writes "5" as a string under key "score" in the "AdScore" preferences; getPoints is
		// expected to read it back as the number 5.
		OfferUtils.savePref(app, "AdScore", "score", "5");
		assertEquals(5, AdManager.getPoints(app));
		// 6 is one more than the 5 held, so it is refused. 0 is refused too, because spending
		// nothing does not start.
		assertFalse(AdManager.spendPoints(app, null, 6));
		assertFalse(AdManager.spendPoints(app, null, 0));
	}

	/** The list arrives (as DataLoadTask would hand it over), then download, install, open and sign-in. */
	@Test
	public void offerDownloadInstallOpenAndSignIn() throws Exception {
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
		byte[] apk = Files.readAllBytes(Paths.get("target/resources.ap_"));
		// Through the proxy the request arrives with host ads.example, so Backend finds this
		// "host/path" route. The byte[] reply is sent unchanged.
		backend.on("ads.example/apk/demo.apk", r -> apk);
		OffersActivity activity = openWall();
		ArrayList<Offer> list = new ArrayList<Offer>();
		list.add(offer("k1", "com.demo.app", "http://ads.example/apk/demo.apk"));
		// Hands over the list directly instead of fetching it, the same way the list would arrive
		// from loading.
		activity.onResult(list, true, -1, "");
		ListView listView = (ListView) activity.getWindow().getDecorView().findViewWithTag("winad_adListView");
		// A null convertView makes the adapter inflate a new row.
		View row = OffersActivity.adapter.getView(0, null, listView);
		TextView download = (TextView) row.findViewWithTag("offer_adDownloadBtn");
		assertEquals("免费安装", download.getText().toString());

		download.performClick();
		// The entry for "k1" becomes Boolean.FALSE once the download has ended; the file is then
		// compared byte for byte with what the route served.
		waitFor(() -> Boolean.FALSE.equals(ApkDownloadTask.downloadStates.get("k1")), 30);
		assertEquals("DOWNLOADED", OffersActivity.adapter.getItem(0).getStatus());
		assertArrayEquals(apk, Files.readAllBytes(ApkDownloadTask.fileFor("demo.apk").toPath()));
		// Passing the existing row back in rebinds that same view to the offer's new status, so
		// the views found in it stay current.
		row = OffersActivity.adapter.getView(0, row, listView);
		TextView install = (TextView) row.findViewWithTag("offer_adInstallBtn");
		assertEquals(View.VISIBLE, install.getVisibility());
		install.performClick();
		// The install click is expected to start a package-archive viewer through the application
		// context, which is why shadowOf(app) is read rather than the activity.
		assertEquals("application/vnd.android.package-archive", shadowOf(app).getNextStartedActivity().getType());

		installLaunchable(app, "com.demo.app");
		// Fires the package-added broadcast with a package: URI. Idling the main looper makes the
		// receiver run before the launch intent and the INSTALLED status are checked.
		app.sendBroadcast(new Intent(Intent.ACTION_PACKAGE_ADDED, Uri.parse("package:com.demo.app")));
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals("com.demo.app", shadowOf(app).getNextStartedActivity().getPackage());
		assertEquals("INSTALLED", OfferDatabase.getOfferByPackage(app, "com.demo.app").getStatus());
		row = OffersActivity.adapter.getView(0, row, listView);
		// download is still the view from the reused row, so after the rebind it shows the opened
		// state.
		assertEquals("打开", download.getText().toString());
		download.performClick();
		assertEquals("com.demo.app", shadowOf(app).getNextStartedActivity().getPackage());

		// Opening the app is expected to record an alarm for k1; the sign-in tab is only checked
		// after that.
		waitFor(() -> OfferDatabase.getAlarm(app, "k1") != null, 10);
		Button signTab = (Button) activity.getWindow().getDecorView().findViewWithTag("offer_signin_btn");
		signTab.performClick();
		ListView signList = (ListView) activity.getWindow().getDecorView().findViewWithTag("winad_adListView_sign");
		assertEquals(View.VISIBLE, signList.getVisibility());
		View signRow = OffersActivity.signAdapter.getView(0, null, signList);
		assertEquals("Demo", ((TextView) signRow.findViewWithTag("offer_adName_TextView")).getText().toString());
		assertTrue(signRow.findViewWithTag("offer_adDownloadBtn").isEnabled());
	}

	@Test
	public void hiddenAddressJobsEndInTheirErrorPaths() throws Exception {
		OffersActivity wall = openWall();
		TextView title = (TextView) wall.getWindow().getDecorView().findViewWithTag("winad_title_TextView");
		assertEquals("赚取乐币", title.getText().toString());
		FeedBackInfo help = Robolectric.buildActivity(FeedBackInfo.class).setup().get();
		TextView helpTitle = (TextView) help.getWindow().getDecorView().findViewWithTag("winad_feedback_TextView");
		assertEquals("乐币赠送说明", helpTitle.getText().toString());
		OfferUtils.savePref(app, "AdScore", "score", "30");
		final boolean[] entrance = new boolean[1];
		AdManager.init(app);
		AdManager.setShowEntranceListener(app, new ShowEntranceListener() {
			public void Entrancedisplay() { entrance[0] = true; }
			public void EntranceHide() {}
		});
		final String[] spent = new String[1];
		assertTrue(AdManager.spendPoints(app, new SpendScoreListener() {
			public void ConsumptionSuccess(int money) { spent[0] = "ok"; }
			public void ConsumptionLose(String msg) { spent[0] = msg; }
		}, 10));

		// Waits up to 40 for all four conditions together: the reload error text, the help logo,
		// no live ScoreRequestThread and the entrance callback.
		waitFor(() -> OffersActivity.errorText.getVisibility() == View.VISIBLE && help.logoView.getVisibility() == View.VISIBLE
				&& !threadsAlive(ScoreRequestThread.class) && entrance[0], 40);
		assertEquals("点击重新加载列表", OffersActivity.errorText.getText().toString());
		assertEquals("", ((TextView) help.getWindow().getDecorView().findViewWithTag("content_list")).getText().toString());
		// The spend was accepted but its listener was never called, and the balance of 30 is
		// unchanged.
		assertNull(spent[0]);
		assertEquals(30, AdManager.getPoints(app));
	}
}
