/*
 * Tests of the ranking lists and the referral screens, built on PointsTestCase. Each test signs in
 * with start(role) and seeds the backend with lebi moves, referrals, favourites or WiFi gateways.
 * It then opens a screen, either through the buttons (open) or directly with the intent extra that
 * the button would pass. Lists load asynchronously, so each test waits until the expected number
 * of rows is present before it checks order and texts.
 */
package com.torvitec;

import static java.util.Arrays.asList;
import static org.junit.Assert.*;
import static standin.Backend.map;

import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.os.Environment;
import android.widget.EditText;

import java.io.File;
import java.nio.file.Files;
import java.util.List;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

import standin.Account;
import standin.Boards;
import standin.Points;
import standin.Wifi;

/** Rankings (today's lebi, the week's and all-time tops, promotion, my recruits and their WiFi) and referrals (Invite, Fanli). */
public class RankingsTest extends PointsTestCase {
	@Test
	public void todaysLebiRankingShowsMyPlaceAndYesterdaysTopFive() {
		start("user");
		user.info.put("Nickname", "小王");
		Account lin = other("小林"), zhou = other("小周");
		// Today's totals are 小林 80, 小王 50 and 小周 30. Yesterday's are 小周 90 and 小林 10.
		lin.move(80, "任务");
		user.move(50, "任务");
		zhou.move(30, "任务");
		zhou.move(90, "任务", "DatePosted", Points.day(1));
		lin.move(10, "任务", "DatePosted", Points.day(1));
		// As MyTasks' btn_toplebitask starts this list (MyTasksTest clicks the button).
		CommonList top = Robolectric.buildActivity(CommonList.class, new Intent(RuntimeEnvironment.getApplication(), CommonList.class)
				.putExtra("listtype", "toplebitask")).setup().get();
		waitFor(() -> column(top, R.id.Txt_NickName).size() == 3);
		assertEquals(asList("小林", "小王", "小周"), column(top, R.id.Txt_NickName));
		// Today the user has 50 lebi and stands second. The figure "needed" is 30, which is 80 −
		// 50, the gap to the place above.
		assertEquals(asList("50", "2", "30"), asList(text(top, R.id.text_MyLebiToday), text(top, R.id.text_MyLebiPosition),
				text(top, R.id.text_MyLebiNeeded)));

		top.findViewById(R.id.btn_toplebi_lastday).performClick();
		// Yesterday's top five names only the two accounts that moved lebi that day, and the other
		// places stay blank.
		assertEquals("第一名：小周  第二名：小林  第三名：  第四名：  第五名：", dialogMessage());
	}

	@Test
	public void todaysLebiRankingShowsTheListWhenMyPlaceDoesNotCome() {
		start("user");
		other("小林").move(80, "任务");
		// With getmylebitoday.asp's handler returning null, the ranking rows must still appear
		// while the position text stays empty.
		backend.on("getmylebitoday.asp", r -> null);
		CommonList top = Robolectric.buildActivity(CommonList.class, new Intent(RuntimeEnvironment.getApplication(), CommonList.class)
				.putExtra("listtype", "toplebitask")).setup().get();
		waitFor(() -> column(top, R.id.Txt_NickName).size() == 1);
		assertEquals("", text(top, R.id.text_MyLebiPosition));
	}

	@Test
	public void weekTopTabsRankLebiAndRecruits() {
		start("user");
		Account lin = other("小林"), zhou = other("小周");
		// 小周 leads on lebi (500 to 300), but 小林 leads on recruits (2 to 1), so the two tabs give
		// opposite orders.
		lin.move(300, "任务");
		zhou.move(500, "任务");
		points().refer(lin, other("新1"));
		points().refer(lin, other("新2"));
		points().refer(zhou, other("新3"));
		// MyTasks' btn_topten starts TopTen with type "weektop".
		TopTen top = Robolectric.buildActivity(TopTen.class, new Intent(RuntimeEnvironment.getApplication(), TopTen.class)
				.putExtra("type", "weektop")).setup().get();
		// Each tab is a CommonList activity, which is why the current activity is fetched again
		// after every tab switch.
		CommonList lebi = (CommonList) top.getCurrentActivity();
		waitFor(() -> column(lebi, R.id.Txt_User).size() == 2);
		assertEquals(asList("小周", "小林"), column(lebi, R.id.Txt_User));
		assertEquals(asList("500", "300"), column(lebi, R.id.Txt_Grade));

		top.getTabHost().setCurrentTab(1);
		CommonList recruits = (CommonList) top.getCurrentActivity();
		waitFor(() -> column(recruits, R.id.Txt_User).size() == 2);
		assertEquals(asList("小林", "小周"), column(recruits, R.id.Txt_User));
		assertEquals(asList("2", "1"), column(recruits, R.id.Txt_Grade));
	}

	@Test
	public void allTimeTabsFromTheMainScreenRankByCreditGradeLebiAndRmb() {
		start("user");
		user.info.put("Nickname", "小王");
		Account lin = other("小林"), zhou = other("小周");
		// The expected lists follow these values. By credit: 小林 9, then 小周 5. By grade: 5, 3, 1.
		// By lebi: 500, then 300. By RMB: 20, then 10. An account without the value is not listed.
		lin.info.put("Credit", "9");
		zhou.info.put("Credit", "5");
		zhou.grade = 5;
		lin.grade = 3;
		user.grade = 1;
		zhou.move(500, "任务");
		lin.move(300, "任务");
		lin.info.put("RMB", "20");
		user.info.put("RMB", "10");
		TopTen top = open(main, R.id.btn_jifenbang, TopTen.class);
		List<List<String>> ranked = asList(asList("小林", "小周"), asList("小周", "小林", "小王"), asList("小周", "小林"), asList("小林", "小王"));
		for (int i = 0; i < ranked.size(); i++) {
			top.getTabHost().setCurrentTab(i);
			CommonList list = (CommonList) top.getCurrentActivity();
			// The names are copied into a per-iteration local because the lambda needs an
			// effectively final value.
			List<String> names = ranked.get(i);
			waitFor(() -> column(list, R.id.Txt_User).size() == names.size());
			assertEquals(names, column(list, R.id.Txt_User));
		}
	}

	@Test
	public void promotionRankingShowsThisMonthAndLastWeeksTopFive() {
		start("user");
		user.info.put("Nickname", "小王");
		Account lin = other("小林");
		points().refer(lin, other("新1"));
		points().refer(lin, other("新2"));
		points().refer(user, other("新3"));
		// This referral is dated Points.weekDays() + 1 days back. The last-week dialog lists only
		// 小林, who owns it.
		points().referrals.add(map("Referrer", lin.name, "UserName", other("旧1").name, "DatePosted", Points.day(Points.weekDays() + 1),
				"Timestamp", "09:00:00"));
		CommonList top = open(tab(R.id.radio_btn_misc), R.id.btn_toptuiguang, CommonList.class);
		waitFor(() -> column(top, R.id.Txt_NickName).size() == 2);
		assertEquals(asList("小林", "小王"), column(top, R.id.Txt_NickName));
		// The user's count this period is 1, and the user stands second behind 小林.
		assertEquals(asList("1", "2"), asList(text(top, R.id.text_MyLebiToday), text(top, R.id.text_MyLebiPosition)));

		top.findViewById(R.id.btn_toptuiguang_lastweek).performClick();
		assertEquals("第一名：小林  第二名：  第三名：  第四名：  第五名：", dialogMessage());
	}

	@Test
	public void myRecruitsListsMyReferees() {
		start("user");
		points().refer(user, other("新1"));
		points().refer(user, other("新2"));
		points().refer(other("小林"), other("新3"));
		CommonList list = open(main.getCurrentActivity(), R.id.btn_my_tuijian, CommonList.class);
		waitFor(() -> column(list, R.id.UserNickName).size() == 2);
		// Newest referee first. 新3 belongs to 小林 and is left out.
		assertEquals(asList("新2", "新1"), column(list, R.id.UserNickName));
	}

	@Test
	public void theSaveButtonExportsMyFavouritesOrSaysThatItFailed() throws Exception {
		start("user");
		Boards boards = Boards.of(backend);
		boards.board(BoardsTest.JOKES, "笑话大全", "每天更新");
		boards.post(BoardsTest.JOKES, other("小林"), "好笑话", null).fans.add(user);
		boards.post(BoardsTest.JOKES, other("小周"), "冷笑话", null);
		points().refer(user, other("新1"));
		CommonList list = open(main.getCurrentActivity(), R.id.btn_my_tuijian, CommonList.class);
		waitFor(() -> column(list, R.id.UserNickName).size() == 1);
		File export = new File(Environment.getExternalStorageDirectory(), "乐乐园精品收藏.txt");
		// A directory now sits at the export path, so writing the file fails. The assertion makes
		// sure that the failure case really took place.
		assertTrue(export.mkdirs());
		list.findViewById(R.id.btn_save_favorite).performClick();
		waitForToast("导出失败");
		assertNull(dialog());

		assertTrue(export.delete());
		list.findViewById(R.id.btn_save_favorite).performClick();
		assertEquals("收藏夹笑话已导出到文件：/mnt/sdcard/乐乐园精品收藏.txt", dialogMessage());
		// Only the favourited post is exported, 好笑话 but not 冷笑话, and the file is encoded in GBK.
		assertEquals("\t【1】好笑话\n\n\n\n", new String(Files.readAllBytes(export.toPath()), "GBK"));
	}

	@Test
	public void recommendedWifiListsTheGatewaysThatNameMe() {
		start("sales");
		Account lin = other("小林");
		Wifi.of(backend).gateways.add(map("InfoID", 1, "WifiOwner", lin.name, "SSID", "freewifi_cafe", "OpenedDate", Points.day(2),
				"OpenedTime", "09:00:00", "TuijianUser", user.id + 10000));
		Wifi.of(backend).gateways.add(map("InfoID", 2, "WifiOwner", lin.name, "SSID", "freewifi_shop", "OpenedDate", Points.day(1),
				"OpenedTime", "10:00:00", "TuijianUser", user.name));
		Wifi.of(backend).gateways.add(map("InfoID", 3, "WifiOwner", lin.name, "SSID", "freewifi_bar", "OpenedDate", Points.day(0),
				"OpenedTime", "11:00:00", "TuijianUser", lin.name));
		CommonList list = open(open(main.getCurrentActivity(), R.id.btn_admin, Admin.class), R.id.btn_mytuijianwifi, CommonList.class);
		waitFor(() -> column(list, R.id.SSID).size() == 2);
		assertEquals(asList("freewifi_shop", "freewifi_cafe"), column(list, R.id.SSID));
	}

	@Test
	public void inviteCopiesAndSharesTheLinkAndAppliesForThePersonalApk() {
		start("user");
		Invite invite = open(tab(R.id.radio_btn_misc), R.id.btn_btn_invite, Invite.class);
		// The personal apk name uses the user's id + 10000, the same offset as the user IDs in the
		// direct-pay test.
		String apk = "lele" + (user.id + 10000) + ".apk";
		invite.findViewById(R.id.text_memo5).performClick();
		ClipboardManager clip = (ClipboardManager) invite.getSystemService(Context.CLIPBOARD_SERVICE);
		assertTrue(clip.getPrimaryClip().getItemAt(0).getText().toString().endsWith(apk));
		invite.findViewById(R.id.btn_share).performClick();
		// The started intent carries the share intent in EXTRA_INTENT, as a chooser does.
		Intent share = started().getParcelableExtra(Intent.EXTRA_INTENT);
		assertTrue(share.getStringExtra(Intent.EXTRA_TEXT).endsWith(apk));

		invite.findViewById(R.id.btn_download).performClick();
		assertTrue(dialogMessage().contains(backend.url() + "apk/" + apk));
		// Applying for the apk both shows its URL and stores it on the account as SpecialAPK.
		assertEquals(backend.url() + "apk/" + apk, user.info.get("SpecialAPK"));
	}

	@Test
	public void fanliSetsTheRebateAndGreetingThatTheNextRefereeGets() {
		start("user");
		user.move(100, "任务");
		Fanli fanli = open(open(tab(R.id.radio_btn_misc), R.id.btn_btn_invite, Invite.class), R.id.btn_fanli, Fanli.class);
		waitForToast("获取数据成功");
		((EditText) fanli.findViewById(R.id.edit_fanli)).setText("20");
		((EditText) fanli.findViewById(R.id.edittext_sms)).setText("欢迎加入");
		fanli.findViewById(R.id.btn_save_fanli).performClick();
		waitForToast("提交成功");
		waitFor(() -> text(fanli, R.id.text_Cur_fanli).equals("20"));
		assertEquals("欢迎加入", text(fanli, R.id.edittext_sms));

		Account newbie = other("新1");
		points().refer(user, newbie);
		// With a rebate of 20, each new referee takes 20 from the referrer: 100 − 20 leaves 80.
		assertEquals(20, newbie.gold());
		assertEquals(80, user.gold());
	}
}
