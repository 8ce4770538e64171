package com.torvitec;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.BitmapDrawable;
import android.view.View;

import java.io.File;
import java.nio.file.Files;
import java.util.Arrays;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import standin.Backend;
import standin.Office;

/** Update and notices: More (version check, broadcast, settings, cache, help, feedback), the upgrade, the Weibo notices and Deamon's refresh. */
public class NoticesTest extends SignedInCase {
	/**
	 * Signs in, taps the about button on the screen that signIn returns, and hands back the More
	 * activity that the tap started.
	 */
	private More more() {
		signIn(null).findViewById(R.id.btn_about).performClick();
		return started(More.class);
	}

	@Test
	public void moreShowsTheBroadcastAndDownloadsANewerVersionForTheInstaller() throws Exception {
		Office office = Office.of(backend);
		// The button shows only the first title, while the notice screen joins every content, each
		// led by a tab and separated by a blank line, as the final assertion spells out.
		office.broadcast.add(Backend.map("title", "新活动", "content", "签到翻倍"));
		office.broadcast.add(Backend.map("title", "其二", "content", "周末抽奖"));
		byte[] apk = new byte[5000];
		Arrays.fill(apk, (byte) 7);
		// Release code 2 is above the running 1.0, so More's version check opens the update
		// screen. Its dialog shows the version name followed by the notes ("1.1" + "修正").
		office.release(2, "1.1", "leleyuan2.apk", "修正", apk);
		More more = more();
		assertEquals("版本：1.0", text(more, R.id.app_version));
		waitFor(() -> text(more, R.id.btn_broadcast).equals("新活动"));

		// Peeking leaves the intent in the queue, so started() can still take it on the next line.
		waitFor(() -> shadowOf(RuntimeEnvironment.getApplication()).peekNextStartedActivity() != null);
		update up = started(update.class);
		assertEquals("1.1修正", String.valueOf(shadowOf(org.robolectric.shadows.ShadowAlertDialog.getLatestAlertDialog()).getMessage()));
		// In this dialog it is the negative button that starts the download, as the file and
		// progress checks below show.
		confirm(AlertDialog.BUTTON_NEGATIVE);
		File saved = new File(FileManager.getUpgradeDir(), "leleyuan2.apk");
		// The update screen finishes only after the download. By then all 5000 bytes are on disk,
		// the bar reads 100 and an install intent for the saved file is queued.
		waitFor(up::isFinishing);
		assertArrayEquals(apk, Files.readAllBytes(saved.toPath()));
		assertEquals(100, up.pBar.getProgress());
		Intent install = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
		assertEquals(Intent.ACTION_VIEW, install.getAction());
		assertEquals("application/vnd.android.package-archive", install.getType());
		assertEquals(saved.getPath(), install.getData().getPath());

		more.findViewById(R.id.btn_broadcast).performClick();
		Weibo notice = started(Weibo.class);
		assertEquals("新活动", text(notice, R.id.text_broadcast_title));
		assertEquals("\t签到翻倍\n\n\t周末抽奖", text(notice, R.id.text_broadcast_content));
	}

	@Test
	public void noNewerVersionIsSaidAndMoreOpensItsOtherScreens() throws Exception {
		// A release with code 1 matches the running version, so the check only shows a toast and
		// starts nothing.
		Office.of(backend).release(1, "1.0", "leleyuan1.apk", "", new byte[10]);
		More more = more();
		// For the signIn(null) user the Weibo bonus entry stays hidden; PointsTest shows it
		// visible for the partner role.
		assertEquals(View.GONE, more.findViewById(R.id.sina_weibo).getVisibility());
		waitFor(() -> "当前版本已为最新版本".equals(ShadowToast.getTextOfLatestToast()));
		assertNull(shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity());
		assertTrue(backend.log.contains("verCheck.json"));

		// A file in the picture directory stands for a cached image; clearing the cache after the
		// confirm dialog must delete it.
		File cached = new File(FileManager.getPicDir(), "p1.jpg");
		Files.write(cached.toPath(), new byte[] {1});
		more.findViewById(R.id.btn_cleancache).performClick();
		confirm();
		waitFor(() -> "缓存图片清空完毕".equals(ShadowToast.getTextOfLatestToast()));
		assertFalse(cached.exists());

		more.findViewById(R.id.more_setting).performClick();
		started(Preference.class);
		more.findViewById(R.id.btn_feedback).performClick();
		// Feedback reuses UniSend and tells it its purpose through the sendtype extra.
		assertEquals("feedback", started(UniSend.class).getIntent().getStringExtra("sendtype"));
		more.findViewById(R.id.btn_help).performClick();
		Help help = started(Help.class);
		// The help images appear as bitmap backgrounds only after they load, so each one is polled
		// rather than checked once.
		for (int id : new int[] {R.id.image_stepone, R.id.image_steptwo})
			waitFor(() -> help.findViewById(id).getBackground() instanceof BitmapDrawable
					&& ((BitmapDrawable) help.findViewById(id).getBackground()).getBitmap() != null);
		help.findViewById(R.id.btn_back_register).performClick();
		assertEquals(Activity.RESULT_OK, shadowOf(help).getResultCode());
	}

	@Test
	public void weiboShowsTheTaskNoticeAndThePromotionPage() {
		// The task notice is read from static fields of PayLottery, so they must be set before the
		// screen is built with type taskcast.
		PayLottery.mstrTaskcast_title = "任务公告";
		PayLottery.mstrTaskcast_content = "\t新任务";
		Weibo cast = Robolectric.buildActivity(Weibo.class, new Intent().putExtra("type", "taskcast")).setup().get();
		assertEquals("任务公告", text(cast, R.id.text_broadcast_title));
		assertEquals("\t新任务", text(cast, R.id.text_broadcast_content));
		Weibo promote = Robolectric.buildActivity(Weibo.class, new Intent().putExtra("type", "tuiguang")).setup().get();
		promote.findViewById(R.id.btn_fanli).performClick();
		started(Fanli.class);
	}

	@Test
	public void deamonRefreshesTheAccountAndNotifiesANewMessageThatOpensMainTab() {
		signIn(null);
		// The backend now holds 40 lebi and two messages for this user, while the phone still has
		// the old values.
		user().move(40, "test");
		user().info.put("MySMS", "2");
		Context app = RuntimeEnvironment.getApplication();
		// Running the task directly copies Gold and MySMS into the local account and posts exactly
		// one notification; tapping it would open MainTab.
		new Deamon(app).taskGetUserInfo.run();
		waitFor(() -> shadowOf((NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE)).getAllNotifications().size() == 1);
		assertEquals("40", accountField("Gold"));
		assertEquals("2", accountField("MySMS"));
		Notification n = shadowOf((NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE)).getAllNotifications().get(0);
		assertEquals(MainTab.class.getName(), shadowOf(n.contentIntent).getSavedIntent().getComponent().getClassName());
	}
}
