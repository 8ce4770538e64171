/*
 * Runs the Talrozo points SDK under Robolectric against a Backend with HTTP proxied to it, and
 * reads the server's points and offers through TalrozoHosts. Every listener callback becomes one
 * string on a blocking queue, and next takes them in arrival order. One test follows a user's
 * balance through awards and spending. The other follows an offer from the wall page through
 * download, install and a running app to its reward.
 */
package cn.talrozo;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.ActivityManager;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.os.Environment;
import android.os.Looper;
import android.view.ViewGroup;
import android.webkit.WebView;

import java.io.File;
import java.io.InputStream;
import java.net.URL;
import java.time.Duration;
import java.util.Collections;
import java.util.Scanner;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowEnvironment;

import standin.Backend;
import standin.TalrozoHosts;

@RunWith(RobolectricTestRunner.class)
public class TalrozoTest {
	private Backend backend;
	private Activity host;
	private final LinkedBlockingQueue<String> results = new LinkedBlockingQueue<String>();
	/**
	 * A callback becomes type, total, delta and unit; for example, awarding 30 on a balance of 0
	 * gives "AWARD_SCORE 30 30 积分".
	 */
	private final TalrozoScoreOnListener listener = new TalrozoScoreOnListener() {
		public void talrozoErrorListener(String message) {
			results.add("error " + message);
		}

		public void talrozoScoreListener(int type, int totalScore, int delta, String unit) {
			results.add(type + " " + totalScore + " " + delta + " " + unit);
		}
	};

	@Before
	public void setUp() throws Exception {
		backend = Backend.start();
		backend.proxyHttp();
		host = Robolectric.buildActivity(Activity.class).setup().get();
		Talrozo.initTalrozo(host, "app1");
	}

	@After
	public void tearDown() {
		Talrozo.getInstance().release();
		// Clears the flag so that initTalrozo in the next setUp does not treat the SDK as already
		// set up.
		Talrozo.hasInit = false;
		backend.stop();
	}

	private String next() throws InterruptedException {
		// Waits up to 20 seconds; a timeout fails with "no answer".
		String r = results.poll(20, TimeUnit.SECONDS);
		assertNotNull("no answer", r);
		return r;
	}

	@Test
	public void initRegistersDeviceAndPointsAreKeptPerUser() throws Exception {
		Talrozo.getTotalScore(host, listener);
		assertEquals(Talrozo.ALL_SCORE + " 0 0 积分", next());
		String uid = TalrozoUtil.getUid(host);
		assertEquals(Collections.singleton(uid), TalrozoHosts.of(backend).points.keySet());

		Talrozo.awardScore(host, 30, listener);
		assertEquals(Talrozo.AWARD_SCORE + " 30 30 积分", next());
		Talrozo.consumeScore(host, 10, listener);
		assertEquals(Talrozo.CONSUME_SCORE + " 20 10 积分", next());
		// 21 is more than the remaining 20 (30 − 10), so the error callback fires and the server
		// still holds 20.
		Talrozo.consumeScore(host, 21, listener);
		assertEquals("error 积分不足", next());
		assertEquals(20, (int) TalrozoHosts.of(backend).points.get(uid));
	}

	@Test
	public void wallDownloadsInstallsAndRewardsTrial() throws Exception {
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
		TalrozoHosts.of(backend).offer("7", "com.example.game", "game", 50, 1, new byte[] {1, 2, 3});
		Talrozo.getTotalScore(host, listener);
		// Takes the balance answer so that later callbacks line up with next.
		next();
		Talrozo.showOffers(host, listener);
		Intent wall = shadowOf(host).getNextStartedActivity();
		TalrozoOffersActivity activity = Robolectric.buildActivity(TalrozoOffersActivity.class, wall).setup().get();
		WebView web = (WebView) ((ViewGroup) activity.findViewById(android.R.id.content)).getChildAt(0);
		String page;
		try (InputStream in = new URL(shadowOf(web).getLastLoadedUrl()).openStream()) {
			page = new Scanner(in, "UTF-8").useDelimiter("\\A").next();
		}
		// The wall page must hold a link, and the WebView client must claim the first one.
		Matcher link = Pattern.compile("href=\"([^\"]+)\"").matcher(page);
		assertTrue(page, link.find());
		assertTrue(shadowOf(web).getWebViewClient().shouldOverrideUrlLoading(web, link.group(1)));

		Intent install = null;
		// The download runs asynchronously, so the main looper is idled every 20 ms for up to 10
		// seconds until the installer activity starts.
		for (long end = System.currentTimeMillis() + 10000; install == null && System.currentTimeMillis() < end; Thread.sleep(20)) {
			shadowOf(Looper.getMainLooper()).idle();
			install = shadowOf(activity).getNextStartedActivity();
		}
		assertNotNull(install);
		assertEquals(3, new File(install.getData().getPath()).length());

		PackageInfo pi = new PackageInfo();
		pi.packageName = "com.example.game";
		shadowOf(host.getPackageManager()).installPackage(pi);
		ActivityManager.RunningAppProcessInfo running = new ActivityManager.RunningAppProcessInfo();
		running.processName = "com.example.game";
		shadowOf((ActivityManager) host.getSystemService(Context.ACTIVITY_SERVICE)).setProcesses(Collections.singletonList(running));
		// With the package installed and its process running, two 31-second advances of the main
		// looper clock come before the trial is credited, and the award then reports a total and
		// delta of 50.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(31));
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(31));
		assertEquals(Talrozo.DOWN_SCORE + " 50 50 积分", next());
	}
}
