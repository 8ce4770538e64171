/*
 * Tests ConnectCore's connect and install announcements against the backend's host records, with
 * HTTP proxied to the backend. A successful connect registers one device with the app secret and
 * the app's package name, and the success is read from the log under ConnectCore.QUMI_CONNECT. An
 * install announced for an installed package is recorded once, and announcing it again logs a
 * failure without a second record. A connect refused by the server, or one that cannot reach it,
 * never logs success.
 */
package com.valneno.sdkoffer;

import static com.torvitec.AppTestCase.waitFor;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.pm.PackageInfo;

import java.util.Map;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLog;

import standin.Backend;
import standin.ValnenoHosts;

@RunWith(RobolectricTestRunner.class)
public class ConnectCoreTest {
	private Backend backend;
	private final Application app = RuntimeEnvironment.getApplication();

	@Before
	public void setUp() throws Exception {
		// A fresh backend per test, with HTTP routed to it so ConnectCore's requests reach it.
		backend = Backend.start();
		backend.proxyHttp();
	}

	@After
	public void tearDown() {
		backend.stop();
	}

	/**
	 * True when any log entry under the tag contains the text; earlier entries count too, so
	 * checks rely on text that appears only once per test.
	 */
	private static boolean logged(String tag, String text) {
		for (ShadowLog.LogItem item : ShadowLog.getLogsForTag(tag)) if (item.msg.contains(text)) return true;
		return false;
	}

	@Test
	public void connectRegistersDeviceAndInstallIsAnnouncedOnce() throws Exception {
		ValnenoHosts hosts = ValnenoHosts.of(backend);
		ConnectCore.requestQuMiConnect(app, "app1", "secret1");
		// The device record appears once the connect request has reached the backend.
		waitFor(() -> hosts.devices.size() == 1, 10);
		Map<String, String> device = hosts.devices.values().iterator().next();
		assertEquals("secret1", device.get("app_secretkey"));
		// The registered package is the app under test, not the announced game.
		assertEquals("com.torvitec", device.get("package_name"));
		waitFor(() -> logged(ConnectCore.QUMI_CONNECT, "Successfully connected"), 10);

		PackageInfo game = new PackageInfo();
		game.packageName = "com.example.game";
		// The announced package must be installed, or the install check has nothing to report.
		shadowOf(app.getPackageManager()).installPackage(game);
		ConnectCore.announceInstall(app, "Game", "ad9", "track1", "com.example.game");
		waitFor(() -> logged("installapkcheck", "成功"), 10);
		assertEquals(1, hosts.installs.size());
		// The install URL ends with the ad ID and then the track ID.
		assertTrue(hosts.installs.get(0).endsWith("/ad9/track1"));
		// The same install announced again is logged as a failure and adds no record.
		ConnectCore.announceInstall(app, "Game", "ad9", "track1", "com.example.game");
		waitFor(() -> logged("installapkcheck", "失败"), 10);
		assertEquals(1, hosts.installs.size());
	}

	@Test
	public void refusedOrFailedConnectIsNotReportedAsConnected() throws Exception {
		// An empty app ID makes the server answer {"state":"error"}, which is logged as a failed
		// connect.
		ConnectCore.requestQuMiConnect(app, "", "secret1");
		waitFor(() -> logged(ConnectCore.QUMI_CONNECT, "Failed to connect to ad server: {\"state\":\"error\"}"), 10);
		assertFalse(logged(ConnectCore.QUMI_CONNECT, "Successfully connected"));

		// With the backend stopped, the request fails at the connection, and UrlConnector logs it.
		backend.stop();
		ConnectCore.requestQuMiConnect(app, "app1", "secret1");
		waitFor(() -> logged("UrlConnector", "connect failed"), 10);
		assertFalse(logged(ConnectCore.QUMI_CONNECT, "Successfully connected"));
	}
}
