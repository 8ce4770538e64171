package net.pelmevel.bzkkay.offers;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.net.Uri;
import android.os.Looper;
import android.view.View;
import android.widget.Button;
import android.widget.ListView;
import android.widget.TextView;

import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.function.BooleanSupplier;

import net.pelmevel.bzkkay.offers.parameter.SpendScoreListener;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import standin.Backend;

@RunWith(RobolectricTestRunner.class)
public class OfferWallTest {
	Backend backend;
	Application app;

	@Before
	public void setUp() throws Exception {
		backend = Backend.start();
		backend.proxyHttp();
		app = RuntimeEnvironment.getApplication();
		AdManager.setPointUnit(app, "乐币");
	}

	@After
	public void tearDown() {
		backend.stop();
	}

	static void waitFor(BooleanSupplier done, int seconds) throws InterruptedException {
		for (long end = System.currentTimeMillis() + seconds * 1000L; !done.getAsBoolean(); Thread.sleep(50)) {
			assertTrue("timed out", System.currentTimeMillis() < end);
			shadowOf(Looper.getMainLooper()).idle();
		}
	}

	static boolean threadsAlive(Class<?> type) {
		for (Thread t : Thread.getAllStackTraces().keySet())
			if (type.isInstance(t) && t.isAlive())
				return true;
		return false;
	}

	OffersActivity openWall() {
		Activity host = Robolectric.buildActivity(Activity.class).setup().get();
		AdManager.showAdOffers(host);
		Intent started = shadowOf(host).getNextStartedActivity();
		assertEquals(OffersActivity.class.getName(), started.getComponent().getClassName());
		return Robolectric.buildActivity(OffersActivity.class, started).setup().get();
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
		final String[] spent = new String[1];
		assertTrue(AdManager.spendPoints(app, new SpendScoreListener() {
			public void ConsumptionSuccess(int money) { spent[0] = "ok"; }
			public void ConsumptionLose(String msg) { spent[0] = msg; }
		}, 10));

		waitFor(() -> OffersActivity.errorText.getVisibility() == View.VISIBLE && help.logoView.getVisibility() == View.VISIBLE
				&& !threadsAlive(ScoreRequestThread.class), 40);
		assertEquals("点击重新加载列表", OffersActivity.errorText.getText().toString());
		assertEquals("", ((TextView) help.getWindow().getDecorView().findViewWithTag("content_list")).getText().toString());
		assertNull(spent[0]);
		assertEquals(30, AdManager.getPoints(app));
	}
}
