/*
 * Checks the Admin panel for each role: which tools are shown, and what each tool changes on the
 * backend or shows in a dialog. Each test signs in under a role with signIn(role) from
 * SignedInCase, which also gives type(), dialog() and addRouter(). The full-rights role locks
 * users, sets VIP and ad owners, reads counts, the router serial and the recorded errors, and
 * starts another app. A sales role sees a smaller set, and both the app and the backend refuse the
 * actions it lacks. The router serial is found because the device's reported Wi-Fi SSID is made to
 * match a gateway seeded on the backend.
 */
package com.torvitec;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.view.View;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.ShadowWifiInfo;

import standin.Account;
import standin.Accounts;
import standin.Backend;
import standin.Office;
import standin.Points;
import standin.Wifi;

/** The admin panel and its tools, the lock in another user's profile, and the roles' rights. */
public class AdminTest extends SignedInCase {
	/**
	 * signIn() returns the activity holding the admin button; started() then builds the Admin
	 * activity from the intent that click produced.
	 */
	private Admin adminPanel(String role) {
		signIn(role).findViewById(R.id.btn_admin).performClick();
		return started(Admin.class);
	}

	/**
	 * Only VISIBLE counts as shown, so GONE and INVISIBLE both read as hidden.
	 */
	private static boolean shown(Admin a, int id) {
		return a.findViewById(id).getVisibility() == View.VISIBLE;
	}

	@Test
	public void theAdminLocksAUserSetsVipAndAdOwnerAndReadsVisitsSerialAndErrors() {
		Account target = Accounts.create(backend, "860000000000005");
		// This gateway ties SSID freewifi_1 and serial SN-1 to the target, so the serial lookup
		// below can resolve once the device reports that SSID.
		Wifi.of(backend).gateways.add(Backend.map("InfoID", 1, "SSID", "freewifi_1", "RouterSerial", "SN-1", "WifiOwner", target.name));
		WifiInfo info = ShadowWifiInfo.newInstance();
		shadowOf(info).setSSID("freewifi_1");
		shadowOf(info).setNetworkId(1);
		// The WifiManager shadow now reports this connection, and it is the only link between the
		// device and the seeded gateway.
		shadowOf((WifiManager) RuntimeEnvironment.getApplication().getSystemService(Context.WIFI_SERVICE)).setConnectionInfo(info);
		Admin admin = adminPanel("Admin");
		// All five of these buttons must be visible for the Admin role.
		for (int id : new int[] {R.id.btn_cheating, R.id.btn_initrouter, R.id.btn_visitinfo, R.id.btn_getserial, R.id.btn_apktest})
			assertTrue(shown(admin, id));

		// The typed user id is what the cheating, VIP and ad-owner buttons act on.
		type(admin, R.id.edittext_UserID, target.name);
		admin.findViewById(R.id.btn_cheating).performClick();
		assertEquals("已锁定作弊用户" + target.name, ShadowToast.getTextOfLatestToast());
		assertEquals("1", target.info.get("Cheating"));
		admin.findViewById(R.id.btn_xtestvip).performClick();
		assertEquals("1", target.info.get("XTestVIP"));
		// The ad id becomes the key under which the backend's adOwners map records the typed user.
		type(admin, R.id.edittext_AdID, "12");
		admin.findViewById(R.id.btn_adowner).performClick();
		assertEquals(target.name, Office.of(backend).adOwners.get("12"));

		admin.findViewById(R.id.btn_visitinfo).performClick();
		// Two registered users, the signed-in admin and the target; the visit count is matched by
		// any digits because it is counted on the backend.
		assertTrue(dialog().matches("注册用户：2\n访问次数：\\d+"));
		admin.findViewById(R.id.btn_getserial).performClick();
		assertEquals("SN-1", dialog());
		// One unpaid exchange of 10 yuan, so the total shows 10 waiting and 0 paid.
		Points.of(backend).request(target, "QQ", 100, 10, "兑换10元(QQ)", "0");
		admin.findViewById(R.id.btn_rmbtotal).performClick();
		assertEquals("待支付：10元\n已支付：0元", dialog());

		// Without this route the next visit-info request fails; the app records that failure, the
		// exceptions dialog shows it, and the backend stores it as a text ending in page:message.
		backend.routes.remove("getvisitinfo.asp");
		admin.findViewById(R.id.btn_visitinfo).performClick();
		admin.findViewById(R.id.btn_exceptioninfo).performClick();
		assertTrue(dialog().contains("getvisitinfo.asp") && dialog().contains("no such page"));
		assertTrue(Office.of(backend).exceptions.get(0).endsWith("getvisitinfo.asp:no such page: getvisitinfo.asp"));

		admin.findViewById(R.id.btn_apktest).performClick();
		TestApk apk = started(TestApk.class);
		// btn_open starts the activity named by these two fields, and the started intent's
		// component carries the typed class name.
		type(apk, R.id.edittext_packagename, "com.example.game");
		type(apk, R.id.edittext_mainactivity, "com.example.game.Start");
		apk.findViewById(R.id.btn_open).performClick();
		Intent started = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
		assertEquals("com.example.game.Start", started.getComponent().getClassName());
	}

	@Test
	public void theAdminLocksAndUnlocksACheaterFromTheProfile() {
		Account target = Accounts.create(backend, "860000000000005");
		Admin admin = adminPanel("Admin");
		type(admin, R.id.edittext_UserID, target.name);
		// btn_userinfo opens the profile of the typed user, where an admin sees the lock button.
		admin.findViewById(R.id.btn_userinfo).performClick();
		PersonalInfo profile = started(PersonalInfo.class);
		assertEquals(View.VISIBLE, profile.findViewById(R.id.btn_lockcheatinguser).getVisibility());
		profile.findViewById(R.id.btn_lockcheatinguser).performClick();
		assertEquals("已锁定作弊用户" + target.name, ShadowToast.getTextOfLatestToast());
		assertEquals("1", target.info.get("Cheating"));
		// Locking from the profile sets LebiLocked as well as Cheating.
		assertEquals("1", target.info.get("LebiLocked"));
		profile.findViewById(R.id.btn_unlockcheatinguser).performClick();
		assertEquals("已解锁" + target.name, ShadowToast.getTextOfLatestToast());
		assertNull(target.info.get("Cheating"));
		// A second unlock of the same user gets its own toast rather than a repeated success.
		profile.findViewById(R.id.btn_unlockcheatinguser).performClick();
		assertEquals("此用户未被锁定", ShadowToast.getTextOfLatestToast());
	}

	@Test
	public void eachRoleSeesItsButtonsAndTheStandInRefusesTheRest() {
		Account target = Accounts.create(backend, "860000000000005");
		// The sales role must see these three buttons and none of the three checked next.
		Admin sales = adminPanel("sales");
		assertTrue(shown(sales, R.id.btn_wifinewone) && shown(sales, R.id.btn_getserial) && shown(sales, R.id.btn_mytuijianwifi));
		assertFalse(shown(sales, R.id.btn_cheating) || shown(sales, R.id.btn_initrouter) || shown(sales, R.id.btn_visitinfo));
		type(sales, R.id.edittext_UserID, target.name);
		// performClick runs the listener even on a hidden button, so this checks that the action
		// is refused, not only hidden.
		sales.findViewById(R.id.btn_cheating).performClick();
		assertEquals("无权限", ShadowToast.getTextOfLatestToast());
		assertNull(target.info.get("Cheating"));
		addRouter(sales, "SN-9");
		// The router request is answered later, so the toast is waited for; the backend must have
		// added no router.
		waitFor(() -> "无权限".equals(ShadowToast.getTextOfLatestToast()));
		assertTrue(Wifi.of(backend).routers.isEmpty());

	}
}
