/*
 * Checks GameActivity's static service calls on a built activity. It covers manifest meta-data and
 * stored preferences, and the paths and version taken from package info. It also covers an HTTP
 * GET helper and device facts. Then it covers analytics events tagged with the signed-in user, and
 * URLs, SMS and clipboard text handed to the system.
 */
package com.ixtaren.cutefighters2014.elravik;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.net.wifi.WifiManager;
import android.os.Build;
import android.provider.Settings;
import android.telephony.SmsManager;

import com.ixtaren.GameActivity;
import com.sun.net.httpserver.HttpServer;

import java.net.InetAddress;
import java.net.InetSocketAddress;

import org.junit.Test;
import org.robolectric.shadows.ShadowWifiInfo;

public class GameServicesTest extends GameTestBase {
	private static final String PACKAGE = "com.ixtaren.cutefighters2014.elravik";

	@Test
	public void settingsComeFromTheManifestAndThePreferences() {
		game();
		assertEquals(GameActivity.HOMEPAGE, GameActivity.getApplicationInfoBykey("homepage"));
		assertEquals("000001", GameActivity.getApplicationInfoBykey("channel"));
		// A missing string key gives "" rather than null, and a missing integer key gives 0.
		assertEquals("", GameActivity.getApplicationInfoBykey("missing"));
		assertEquals(10, GameActivity.getApplicationInfoBykeyRI("QHExchangeRate"));
		assertEquals(0, GameActivity.getApplicationInfoBykeyRI("missing"));
		// An unset key reads as "none" here; setPerences stores the value, so the next read
		// returns it.
		assertEquals("none", GameActivity.getPerences("level"));
		GameActivity.setPerences("level", "3");
		assertEquals("3", GameActivity.getPerences("level"));
	}

	@Test
	public void packageInfoGivesThePaths() {
		game();
		// getPath puts "/data" in front of SYS_RESOURCE, and the audio folder sits directly under
		// that path.
		assertEquals("/data/" + PACKAGE + "/files/cutefighters2014_resource1.0", GameActivity.SYS_RESOURCE);
		assertEquals("/" + PACKAGE + "/cutefighters2014_resource1.0", GameActivity.SD_RESOURCE);
		assertEquals("/data" + GameActivity.SYS_RESOURCE, GameActivity.getPath());
		assertEquals(GameActivity.getPath() + "/audio", GameActivity.getAudioPath());
		assertEquals("1.0", GameActivity.getClientVersionName());
		assertEquals(1, GameActivity.GetPackageVersionCode());
		assertEquals(PACKAGE, GameActivity.GetPackageName());
	}

	@Test
	public void httpGetGivesTheBodyOfStatus200Only() throws Exception {
		game();
		// Port 0 lets the system pick a free loopback port, which is read back through getAddress.
		HttpServer server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
		server.createContext("/", exchange -> {
			byte[] body = "hello".getBytes();
			// Only /ok answers 200; other paths answer 404 with the same body, so the null for
			// /missing comes from the status, not from an empty body.
			exchange.sendResponseHeaders(exchange.getRequestURI().getPath().equals("/ok") ? 200 : 404, body.length);
			exchange.getResponseBody().write(body);
			exchange.close();
		});
		server.start();
		try {
			String base = "http://localhost:" + server.getAddress().getPort();
			assertEquals("hello", GameActivity.requestHttpGet(base + "/ok"));
			assertNull(GameActivity.requestHttpGet(base + "/missing"));
		} finally {
			server.stop(0);
		}
	}

	@Test
	public void deviceInfo() {
		GameActivityElravik game = game();
		Settings.Secure.putString(game.getContentResolver(), Settings.Secure.ANDROID_ID, "a1b2");
		assertEquals("a1b2", GameActivity.getDeviceID());
		assertEquals(Build.VERSION.RELEASE, GameActivity.getAndroidOSVersion());
		WifiManager wifi = (WifiManager) game.getSystemService(Context.WIFI_SERVICE);
		ShadowWifiInfo info = shadowOf(wifi.getConnectionInfo());
		info.setMacAddress("0a:1b:2c:3d:4e:5f");
		// The MAC address comes back in upper case.
		assertEquals("0A:1B:2C:3D:4E:5F", GameActivity.getMacAddress());
		// The memory figures only need to be non-negative.
		assertTrue(GameActivity.getAvailableMem() >= 0 && GameActivity.getmem_SELF() >= 0);
		assertEquals("", GameActivity.onNativeCrashed());
	}

	@Test
	public void analyticsFollowTheUser() {
		game();
		// Events carry user -1 until SinaLoginAnalytic sets an id; after logging in with 42, each
		// later event carries 42. The price string "30" is sent as the float 30.0, with type 1001.
		assertTrue(printed().contains("[analytics] openApp user=-1"));
		GameActivity.SinaCreateRoleAnalytic();
		assertTrue(printed().contains("[analytics] createRole user=-1"));
		GameActivity.SinaLoginAnalytic(42);
		GameActivity.SinaCreateRoleAnalytic();
		GameActivity.SinaPayAnalytic("order9", "30");
		assertTrue(printed().contains("[analytics] login user=42"));
		assertTrue(printed().contains("[analytics] createRole user=42"));
		assertTrue(printed().contains("[analytics] pay price=30.0 type=1001 order=order9 user=42"));
	}

	@Test
	public void urlSmsAndClipboard() throws Exception {
		GameActivityElravik game = game();
		// OpenURL starts an ACTION_VIEW activity for the URL, sendSMS sends a text through the
		// default SmsManager, and CopyToSystemClipBoard writes to the static mClipBoard.
		GameActivity.OpenURL("http://localhost/news");
		Intent view = shadowOf(game).getNextStartedActivity();
		assertEquals(Intent.ACTION_VIEW, view.getAction());
		assertEquals(Uri.parse("http://localhost/news"), view.getData());
		GameActivity.sendSMS("10086", "hello");
		assertEquals("10086", shadowOf(SmsManager.getDefault()).getLastSentTextMessageParams().getDestinationAddress());
		assertEquals("hello", shadowOf(SmsManager.getDefault()).getLastSentTextMessageParams().getText());
		GameActivity.CopyToSystemClipBoard("copied");
		assertEquals("copied", GameActivity.mClipBoard.getText().toString());
	}
}
