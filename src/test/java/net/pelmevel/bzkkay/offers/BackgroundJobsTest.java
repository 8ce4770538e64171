/*
 * Tests the offer library's background jobs. A boot broadcast starts SyService, which schedules a
 * repeating alarm for AlarmReceiver. That receiver awards an opened offer only if its app is still
 * in the foreground, writing add_score into the winads.db table AdInfoMore. A failed APK download
 * posts a notification whose tap starts the download again. Each test starts its own backend with
 * HTTP proxied to it and reports external storage as mounted, so downloads have somewhere to
 * write.
 */
package net.pelmevel.bzkkay.offers;

import static net.pelmevel.bzkkay.offers.OfferWallTest.offer;
import static com.torvitec.AppTestCase.waitFor;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.ActivityManager;
import android.app.AlarmManager;
import android.app.Application;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.os.Environment;

import java.util.Arrays;

import net.pelmevel.bzkkay.offers.parameter.SyService;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlarmManager;
import org.robolectric.shadows.ShadowEnvironment;

import standin.Backend;

@RunWith(RobolectricTestRunner.class)
public class BackgroundJobsTest {
	Backend backend;
	Application app;

	@Before
	public void setUp() throws Exception {
		backend = Backend.start();
		backend.proxyHttp();
		app = RuntimeEnvironment.getApplication();
		// External storage is reported as mounted before each test, so download files can be
		// written.
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
	}

	@After
	public void tearDown() {
		backend.stop();
	}

	@Test
	public void bootStartsTheServiceThatSchedulesTheUsageAlarm() throws Exception {
		app.sendBroadcast(new Intent(Intent.ACTION_BOOT_COMPLETED));
		waitFor(() -> shadowOf(app).peekNextStartedService() != null, 5);
		Intent service = shadowOf(app).getNextStartedService();
		assertEquals(SyService.class.getName(), service.getComponent().getClassName());

		// Robolectric only records a started service, so the service is built from the recorded
		// intent and its start command run by hand to make it schedule the alarm.
		Robolectric.buildService(SyService.class, service).create().startCommand(0, 1);
		ShadowAlarmManager.ScheduledAlarm alarm = shadowOf((AlarmManager) app.getSystemService(Context.ALARM_SERVICE))
				.getNextScheduledAlarm();
		// The alarm repeats every 60 seconds and fires AlarmReceiver.
		assertEquals(60 * 1000L, alarm.getIntervalMs());
		assertEquals(AlarmReceiver.class.getName(),
				shadowOf(alarm.operation).getSavedIntent().getComponent().getClassName());
	}

	int awarded(String key) {
		SQLiteDatabase db = app.openOrCreateDatabase("winads.db", 0, null);
		// Reads the award flag that the receiver writes for one offer; getInt throws if the offer
		// has no row.
		Cursor c = db.rawQuery("SELECT add_score FROM AdInfoMore WHERE ad_key=?", new String[] {key});
		c.moveToFirst();
		int flag = c.getInt(0);
		c.close();
		db.close();
		return flag;
	}

	/** An opened offer earns once its app is still in the foreground after its seconds; one left early does not. */
	@Test
	public void usageAlarmAwardsAnAppStillInUse() throws Exception {
		ActivityManager.RunningAppProcessInfo demo = new ActivityManager.RunningAppProcessInfo("com.demo.app", 1, null);
		demo.importance = ActivityManager.RunningAppProcessInfo.IMPORTANCE_FOREGROUND;
		// Only com.demo.app runs, in the foreground, so the second offer's app counts as left.
		shadowOf((ActivityManager) app.getSystemService(Context.ACTIVITY_SERVICE)).setProcesses(Arrays.asList(demo));
		// The offers are handled one at a time, each waiting until its alarm is removed and the
		// receiver has finished, so each pass checks exactly one offer.
		for (Offer o : Arrays.asList(offer("k2", "com.demo.app", ""), offer("k3", "com.left.app", ""))) {
			OfferDatabase.saveAdInfos(app, Arrays.asList(o), -2);
			OfferDatabase.saveAlarm(app, o);
			app.sendBroadcast(new Intent(app, AlarmReceiver.class));
			waitFor(() -> OfferDatabase.getAlarm(app, o.getOfferKey()) == null && !AlarmReceiver.running, 10);
		}
		assertEquals(1, awarded("k2"));
		assertEquals(0, awarded("k3"));
	}

	/** A failed download leaves a notification; its tap re-downloads through AutoOpenReceiver. */
	@Test
	public void failedDownloadIsRedownloadedFromItsNotification() throws Exception {
		// No route answers this URL yet, so the first download fails.
		app.sendBroadcast(new Intent("android.intent.action.offers.REDOWNLOAD").putExtra("pkName", app.getPackageName())
				.putExtra("Ad_id", "k4").putExtra("url", "http://ads.example/apk/late.apk").putExtra("appName", "Late"));
		// A false state for k4 marks a failed download; no file is kept and one notification is
		// left.
		waitFor(() -> Boolean.FALSE.equals(ApkDownloadTask.downloadStates.get("k4")), 10);
		assertFalse(ApkDownloadTask.fileFor("late.apk").exists());
		NotificationManager nm = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
		assertEquals(1, shadowOf(nm).getAllNotifications().size());

		// From now on the URL answers with three bytes, so the retry from the notification
		// succeeds.
		backend.on("ads.example/apk/late.apk", r -> new byte[] {1, 2, 3});
		// Sending the notification's content intent stands for the user's tap, which starts the
		// download again.
		shadowOf(nm).getAllNotifications().get(0).contentIntent.send();
		waitFor(() -> ApkDownloadTask.fileFor("late.apk").exists() && !ApkDownloadTask.downloadStates.get("k4"), 10);
		// The downloaded file holds exactly the three bytes served.
		assertEquals(3, ApkDownloadTask.fileFor("late.apk").length());
	}
}
