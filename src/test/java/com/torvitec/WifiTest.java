/*
 * Tests the WiFi features against the backend: the WiFi centre (scan list, portal sign-in, expiry
 * and renewal), the automatic sign-in from the task tab, the owner's screens and an admin's
 * registration of routers and gateways. The ProxiedClient shadow routes the app's Apache HTTP
 * client through the JVM's default ProxySelector, so probe, portal and gateway requests reach the
 * backend once proxyHttp has run. Before each test, network() creates an owner with prices and two
 * gateways, and fakes a device connected to freewifi_1. Tests then check screen text, the
 * backend's expiry map (keyed "owner/user"), balances and the request log.
 */
package com.torvitec;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.ClipboardManager;
import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.view.View;
import android.widget.ListView;

import java.net.ProxySelector;
import java.text.SimpleDateFormat;
import java.util.Arrays;
import java.util.Date;
import java.util.Map;

import org.apache.http.conn.routing.HttpRoutePlanner;
import org.apache.http.impl.client.AbstractHttpClient;
import org.apache.http.impl.conn.ProxySelectorRoutePlanner;
import org.junit.Before;
import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.annotation.RealObject;
import org.robolectric.shadows.ShadowScanResult;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.ShadowWifiInfo;

import standin.Account;
import standin.Accounts;
import standin.Backend;
import standin.Wifi;

/** The WiFi jobs: the centre (scan, connect, portal sign-in, expiry, renewal), the owner's screens and new gateways. */
@Config(instrumentedPackages = "org.apache.http.impl.client", shadows = WifiTest.ProxiedClient.class)
public class WifiTest extends SignedInCase {
	/** DefaultHttpClient takes the JVM's proxy settings, which bring the device's network (probe, portal, gateway) to the stand-in. */
	@Implements(AbstractHttpClient.class)
	public static class ProxiedClient {
		/**
		 * The shadowed client whose connection manager supplies the scheme registry for the new
		 * route planner.
		 */
		@RealObject AbstractHttpClient real;

		@Implementation
		protected HttpRoutePlanner createHttpRoutePlanner() {
			// Replaces the client's route planner with one that asks the JVM's default
			// ProxySelector; without this the client ignores the proxy settings and its requests
			// miss the backend.
			return new ProxySelectorRoutePlanner(real.getConnectionManager().getSchemeRegistry(), ProxySelector.getDefault());
		}
	}

	private final Context ctx = RuntimeEnvironment.getApplication();
	private Wifi wifi;
	private Account owner;

	@Before
	public void network() {
		// Must run before any request so the app's traffic goes to the backend.
		backend.proxyHttp();
		wifi = Wifi.of(backend);
		owner = Accounts.create(backend, "860000000000009");
		// Key/value pairs read two at a time: a normal (paid) WiFi with 2 free hours and prices of
		// 5 per hour, 50 per day and 500 per month.
		String[] prices = {"wifitype", "normal", "freehour", "2", "CostofHour", "5", "CostofDay", "50", "CostofMonth", "500"};
		for (int i = 0; i < prices.length; i += 2) owner.info.put(prices[i], prices[i + 1]);
		// Two gateways owned by the owner, with InfoID 1 and 2, SSIDs freewifi_1 and freewifi_2,
		// serials R1 and R2 and addresses 路口1 and 路口2.
		for (int id = 1; id <= 2; id++)
			wifi.gateways.add(Backend.map("InfoID", id, "SSID", "freewifi_" + id, "RouterSerial", "R" + id, "WifiOwner", owner.name, "Address", "路口" + id));
		WifiManager wm = (WifiManager) ctx.getSystemService(Context.WIFI_SERVICE);
		wm.setWifiEnabled(true);
		// Two open networks ([ESS] only) match the gateways, and one WPA2-protected network does
		// not.
		shadowOf(wm).setScanResults(Arrays.asList(ShadowScanResult.newInstance("freewifi_1", "00:01", "[ESS]", -40, 2412),
				ShadowScanResult.newInstance("HomeNet", "00:02", "[WPA2-PSK-CCMP][ESS]", -50, 2437),
				ShadowScanResult.newInstance("freewifi_2", "00:03", "[ESS]", -70, 2462)));
		// The device is connected to freewifi_1 with network ID 1, which the centre reports as
		// connected.
		WifiInfo info = ShadowWifiInfo.newInstance();
		shadowOf(info).setSSID("freewifi_1");
		shadowOf(info).setNetworkId(1);
		shadowOf(wm).setConnectionInfo(info);
		// Connectivity also reports WiFi as connected, so the app goes on to sign in through the
		// portal.
		shadowOf((ConnectivityManager) ctx.getSystemService(Context.CONNECTIVITY_SERVICE)).setNetworkInfo(ConnectivityManager.TYPE_WIFI,
				org.robolectric.shadows.ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED, ConnectivityManager.TYPE_WIFI, 0, true, NetworkInfo.State.CONNECTED));
		// Tells the backend which SSID the device is on, for the portal and gateway requests.
		wifi.deviceSsid = "freewifi_1";
	}

	private static String row(ListView list, int position, int id) {
		// Builds the row through the adapter, so its text can be read whether or not the row has
		// been laid out.
		return ((android.widget.TextView) list.getAdapter().getView(position, null, list).findViewById(id)).getText().toString();
	}

	private String expiry(Account u) {
		// Formats the backend's expiry for this owner/user pair the same way the centre shows it,
		// with no leading zeros in month, day or hour.
		return new SimpleDateFormat("yyyy-M-d H:mm").format(new Date(wifi.expiry.get(owner.name + "/" + u.name)));
	}

	@Test
	public void centreListsFreeNetworksSignsInThroughThePortalAndRenews() {
		signIn(null);
		user().move(20, "test");
		WifiCenter centre = org.robolectric.Robolectric.buildActivity(WifiCenter.class).setup().get();
		ListView list = centre.getListView();
		// The list has three entries, with the two gateway networks at positions 1 and 2.
		waitFor(() -> list.getCount() == 3);
		assertEquals("点击连接下列畅联支持的wifi:", text(centre, R.id.tv_networkstatus));
		assertEquals("freewifi_1", row(list, 1, R.id.Txt_SSID));
		assertEquals("已连接", row(list, 1, R.id.Txt_Status));
		assertEquals("freewifi_2", row(list, 2, R.id.Txt_SSID));
		assertEquals("", row(list, 2, R.id.Txt_Status));

		centre.findViewById(R.id.btn_auth).performClick();
		waitFor(() -> text(centre, R.id.tv_authcode).equals("认证成功") && !text(centre, R.id.tv_expireddatetime).isEmpty());
		assertEquals(expiry(user()), text(centre, R.id.tv_expireddatetime));
		// The first sign-in grants the 2 free hours: 7,200,000 ms, checked against 7,100,000 to
		// leave a margin for elapsed time.
		assertTrue(wifi.expiry.get(owner.name + "/" + user().name) > System.currentTimeMillis() + 7100000);
		// containsAll checks that the connectivity probe, portal login, server validation and
		// gateway auth were all requested, not their order.
		assertTrue(backend.log.containsAll(Arrays.asList("www.baidu.com/", "auth-portal.example/login", "wifi/wifivalidate.asp", "gw.example/wifidog/auth")));

		list.performItemClick(list.getChildAt(2), 2, 2);
		assertEquals("成功连接", ShadowToast.getTextOfLatestToast());

		// Paying for one hour at a price of 5 should add 3,600,000 ms to this value, take 5 from
		// the user's 20 and give 5 to the owner.
		long before = wifi.expiry.get(owner.name + "/" + user().name);
		centre.findViewById(R.id.btn_paywifi).performClick();
		WifiPay pay = started(WifiPay.class);
		waitFor(() -> pay.findViewById(R.id.btn_submit0).getVisibility() == View.VISIBLE);
		assertEquals("20", text(pay, R.id.text_Curlebi));
		// The pay screen shows the balance of 20 and the address of the connected gateway,
		// freewifi_1.
		assertEquals("路口1", text(pay, R.id.text_address));
		assertEquals(View.VISIBLE, pay.findViewById(R.id.btn_submit2).getVisibility());
		pay.findViewById(R.id.btn_submit0).performClick();
		confirm();
		waitFor(pay::isFinishing);
		assertEquals("支付成功", ShadowToast.getTextOfLatestToast());
		assertEquals(before + 3600000, (long) wifi.expiry.get(owner.name + "/" + user().name));
		assertEquals(15, user().gold());
		assertEquals(5, owner.gold());
		centre.findViewById(R.id.btn_back).performClick();
	}

	@Test
	public void onAFreeWifiTheTaskTabSignsInThroughThePortalAtStart() {
		signIn(null);
		main.findViewById(R.id.radio_btn_task).performClick();
		Activity tasks = main.getCurrentActivity();
		waitFor(() -> "WIFI认证成功".equals(text(tasks, R.id.btn_wifi)));
		assertEquals(View.VISIBLE, tasks.findViewById(R.id.btn_wifi).getVisibility());
		assertTrue(backend.log.containsAll(Arrays.asList("auth-portal.example/login", "wifi/wifivalidate.asp", "gw.example/wifidog/auth")));
		assertNotNull(wifi.expiry.get(owner.name + "/" + user().name));
	}

	@Test
	public void anExpiredUserIsRefusedAndTooFewLebiBuyNothing() {
		signIn(null);
		// Only 3 lebi, below the hourly price of 5.
		user().move(3, "test");
		long past = System.currentTimeMillis() - 3600000;
		// An expiry one hour in the past makes the sign-in fail as expired.
		wifi.expiry.put(owner.name + "/" + user().name, past);
		shadowOf((WifiManager) ctx.getSystemService(Context.WIFI_SERVICE)).setScanResults(
				Arrays.asList(ShadowScanResult.newInstance("freewifi_1", "00:01", "[ESS]", -40, 2412)));
		WifiCenter centre = org.robolectric.Robolectric.buildActivity(WifiCenter.class).setup().get();
		// The expired refusal comes before server validation, so wifivalidate.asp is never
		// requested (asserted below).
		waitFor(() -> text(centre, R.id.tv_authcode).equals("认证失败。原因：已过期4") && !text(centre, R.id.tv_expireddatetime).isEmpty());
		assertEquals("畅联支持的wifi:", text(centre, R.id.tv_networkstatus));
		assertEquals(expiry(user()), text(centre, R.id.tv_expireddatetime));
		assertFalse(backend.log.contains("wifi/wifivalidate.asp"));

		centre.findViewById(R.id.btn_paywifi).performClick();
		WifiPay pay = started(WifiPay.class);
		waitFor(() -> pay.findViewById(R.id.btn_submit0).getVisibility() == View.VISIBLE);
		pay.findViewById(R.id.btn_submit0).performClick();
		// The pay screen refuses the payment itself, so no paywifi.asp request is made and neither
		// the expiry nor the balance changes.
		assertEquals("您的乐币余额不足5，无法续期", ShadowToast.getTextOfLatestToast());
		assertFalse(backend.log.contains("wifi/paywifi.asp"));
		assertEquals(past, (long) wifi.expiry.get(owner.name + "/" + user().name));
		assertEquals(3, user().gold());
		centre.findViewById(R.id.btn_back).performClick();
	}

	@Test
	public void anOwnerSetsPricesGivesFreeHoursAndTransfersLebi() {
		Account guest = Accounts.create(backend, "860000000000008");
		Activity myInfo = signIn(null);
		// Gives the second gateway (InfoID 2) to the signed-in user, so MyInfo shows the owner's
		// button after the refresh.
		wifi.gateways.get(1).put("WifiOwner", user().name);
		user().info.put("wifitype", "free");
		user().move(30, "test");
		myInfo.findViewById(R.id.btn_refreshmyinfo).performClick();
		waitFor(() -> myInfo.findViewById(R.id.btn_mywifi).getVisibility() == View.VISIBLE);
		myInfo.findViewById(R.id.btn_mywifi).performClick();
		MyWifi mine = started(MyWifi.class);
		waitFor(() -> text(mine, R.id.txtView1).equals("免费"));

		mine.findViewById(R.id.btn_setpara).performClick();
		EditMyWifiInfo edit = started(EditMyWifiInfo.class);
		// Pairs of field ID and value: speed limit 64, free hours 3 and prices 4, 40 and 400.
		for (int[] f : new int[][] {{R.id.edittext_speedlimit, 64}, {R.id.edittext_freehour, 3}, {R.id.edittext_costofhour, 4},
				{R.id.edittext_costofday, 40}, {R.id.edittext_costofmonth, 400}})
			type(edit, f[0], String.valueOf(f[1]));
		edit.findViewById(R.id.btn_normal).performClick();
		edit.findViewById(R.id.btn_submit).performClick();
		confirm();
		waitFor(edit::isFinishing);
		assertEquals("normal", user().info.get("wifitype"));
		assertEquals("400", user().info.get("CostofMonth"));
		MyWifi again = org.robolectric.Robolectric.buildActivity(MyWifi.class).setup().get();
		waitFor(() -> text(again, R.id.txtView1).equals("收费"));
		// The three prices are shown joined by full-width commas.
		assertEquals("4，40，400", text(again, R.id.txtView3));
		assertEquals("3", text(again, R.id.txtView2));

		mine.findViewById(R.id.btn_setfreeuser).performClick();
		WifiSetFreeuser free = started(WifiSetFreeuser.class);
		// The guest is picked by display ID, account id plus 10000.
		type(free, R.id.edittext_UserID, String.valueOf(guest.id + 10000));
		type(free, R.id.edittext_freehour, "5");
		free.findViewById(R.id.btn_submit).performClick();
		confirm();
		waitFor(free::isFinishing);
		long granted = wifi.expiry.get(user().name + "/" + guest.name) - System.currentTimeMillis();
		// Five free hours are 18,000,000 ms from the grant; the bound allows up to a minute to
		// have passed since then.
		assertTrue(granted > 5 * 3600000 - 60000 && granted <= 5 * 3600000);

		mine.findViewById(R.id.btn_translebi).performClick();
		WifiOwnerLebi give = started(WifiOwnerLebi.class);
		// The transfer takes the guest by user name, not by display ID; 12 of the owner's 30
		// leaves 18.
		type(give, R.id.edittext_UserID, guest.name);
		type(give, R.id.edittext_LebiPayedCount, "12");
		give.findViewById(R.id.btn_submit).performClick();
		confirm();
		waitFor(give::isFinishing);
		assertEquals("转移成功", ShadowToast.getTextOfLatestToast());
		assertEquals(18, user().gold());
		assertEquals(12, guest.gold());
	}

	@Test
	public void anAdminRegistersARouterAndAGatewayAndGetsItsSsidAndScript() {
		Account tuijian = Accounts.create(backend, "860000000000007");
		signIn("Admin").findViewById(R.id.btn_admin).performClick();
		Admin admin = started(Admin.class);
		addRouter(admin, "SN-77");
		waitFor(() -> "添加成功".equals(ShadowToast.getTextOfLatestToast()));
		// The router is stored under its serial with the model typed on the form.
		assertEquals("WR740", wifi.routers.get("SN-77").get("RouterType"));

		admin.findViewById(R.id.btn_wifinewone).performClick();
		WifiNewone gateway = started(WifiNewone.class);
		type(gateway, R.id.edittext_wifiserialcode, "SN-77");
		// Owner and referrer are typed as display IDs (id plus 10000); the gateway is stored with
		// their names.
		type(gateway, R.id.edittext_wifiowner, String.valueOf(owner.id + 10000));
		type(gateway, R.id.edittext_tuijian, String.valueOf(tuijian.id + 10000));
		type(gateway, R.id.edittext_gatewayname, "Cafe");
		type(gateway, R.id.edittext_address, "一路");
		gateway.findViewById(R.id.btn_free).performClick();
		gateway.findViewById(R.id.btn_newwifi).performClick();
		confirm();
		waitFor(() -> "脚本已复制到粘贴板".equals(dialog()));
		// The new gateway is the third in the list, and its SSID continues the freewifi_ numbering
		// with 3.
		Map<String, Object> g = wifi.gateways.get(2);
		assertEquals("freewifi_3", g.get("SSID"));
		assertEquals(tuijian.name, g.get("TuijianUser"));
		assertEquals("free", g.get("WifiType"));
		ClipboardManager clip = (ClipboardManager) ctx.getSystemService(Context.CLIPBOARD_SERVICE);
		// The copied script begins with quoted gatewayid and wifiowner lines, separated by CRLF.
		assertTrue(clip.getText().toString().startsWith("gatewayid=\"3\"\r\nwifiowner=\"" + (owner.id + 10000) + "\""));

		gateway.findViewById(R.id.btn_getssid).performClick();
		waitFor(() -> "SSID已复制到粘贴板".equals(dialog()));
		assertEquals("freewifi_3", clip.getText().toString());
		type(gateway, R.id.edittext_wifiserialcode, "SN-78");
		gateway.findViewById(R.id.btn_getscript).performClick();
		// A serial with no gateway yields a toast instead of a script.
		waitFor(() -> "此wifi未创建".equals(ShadowToast.getTextOfLatestToast()));
	}
}
