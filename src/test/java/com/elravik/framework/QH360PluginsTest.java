/*
 * Drives the 360 user and payment plugins against a local GameServer. Matrix.setAnswer scripts the
 * SDK's reply for each function code, and null leaves a code unscripted. Tests use await to wait
 * for the text of an onActionResult or onPayResult report. They check printed() for what the SDK
 * was sent, and they call forget between steps so that earlier output is dropped.
 */
package com.elravik.framework;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.net.ConnectivityManager;

import com.ixtaren.cutefighters2014.elravik.GameTestBase;
import com.qihoo.gamecenter.sdk.matrix.Matrix;
import com.sun.net.httpserver.HttpServer;

import gameserver.GameServer;

import java.util.Hashtable;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

public class QH360PluginsTest extends GameTestBase {
	private static final String USER = "onActionResult(com.elravik.framework.UserQH360, ";
	private static final String IAP = "onPayResult(com.elravik.framework.IAPOnlineQH360, ";
	private HttpServer server;
	private String address;
	private UserQH360 user;
	private IAPOnlineQH360 iap;

	@Before
	public void startTheGameAndItsServer() throws Exception {
		// Port 0 lets the system pick a free port. The address is built from the port actually
		// bound and stored as the GameServer meta-data, so game-server requests reach this server.
		server = GameServer.start(0);
		address = "http://localhost:" + server.getAddress().getPort();
		setMetaData("GameServer", address);
		// Unscripts the codes this class uses (257 login, 258 account switch, 1025 pay, 2050
		// exit), so no answer set by an earlier test carries over.
		for (int code : new int[] { 257, 258, 1025, 2050 }) {
			Matrix.setAnswer(code, null);
		}
		game();
		user = (UserQH360) PluginWrapper.initPlugin("com.elravik.framework.UserQH360");
		iap = (IAPOnlineQH360) PluginWrapper.initPlugin("com.elravik.framework.IAPOnlineQH360");
		// Waits out the startup work and drops its output before each test begins.
		idle();
		forget();
	}

	@After
	public void stopTheServer() {
		server.stop(0);
	}

	/**
	 * Scripts the login answer, waits for the expected report, then unscripts 257 and drops the
	 * output so that later awaits start fresh.
	 */
	private void signIn(String answer, String expected) throws InterruptedException {
		Matrix.setAnswer(257, answer);
		user.login();
		await(USER + expected);
		Matrix.setAnswer(257, null);
		forget();
	}

	private static String token(String token) {
		return "{\"errno\":0,\"data\":{\"access_token\":\"" + token + "\"}}";
	}

	@Test
	public void initReportsToTheEngine() throws Exception {
		// With inited cleared, game() initializes again, which reports 0 to the user side and 5 to
		// the payment side.
		QH360Wrapper.setInited(false);
		game();
		await(USER + "0, init success)");
		await(IAP + "5, init success)");
		assertTrue(printed().contains("[360] init"));
	}

	@Test
	public void loginChecksTheSignInsTokenWithTheGameServer() throws Exception {
		// Code 2 means a session. The user id is whatever GameServer derives from the token.
		signIn(token("tok-a"), "2, session");
		assertTrue(user.isLogined());
		assertEquals(GameServer.userIdFor("tok-a"), user.getUserID());
	}

	@Test
	public void loginFailuresAreReported() throws Exception {
		// Outcomes in order: errno -1 reports 6; errno 4 reports 5; an empty token reports 5 with
		// the server's error text; a stopped server reports 5 through the request's onError; not
		// inited reports 5.
		signIn("{\"errno\":-1}", "6, ");
		assertFalse(user.isLogined());
		signIn("{\"errno\":4}", "5, ");
		signIn(token(""), "5, error_no=1error=empty token");
		assertFalse(user.isLogined());
		server.stop(0);
		signIn(token("tok-d"), "5, getAccessToken onError");
		QH360Wrapper.setInited(false);
		signIn(null, "5, inited fialed!");
		QH360Wrapper.setInited(true);
	}

	@Test
	public void accountSwitchReports15Or16() throws Exception {
		// With no scripted answer for 258 the switch reports 15; with errno -1 it reports 16.
		user.accountSwitch();
		await(USER + "15, ");
		Matrix.setAnswer(258, "{\"errno\":-1}");
		user.accountSwitch();
		await(USER + "16, ");
	}

	/**
	 * The six order fields plus EXT, which the payment passes on as app_ext_1.
	 */
	private static Hashtable<String, String> product() {
		Hashtable<String, String> product = new Hashtable<String, String>();
		String[] fields = { "Product_Id", "p1", "Product_Name", "gem", "Product_Price", "0.35", "Product_Count", "3",
				"Role_Id", "r1", "Role_Name", "hero", "EXT", "x" };
		for (int i = 0; i < fields.length; i += 2) {
			product.put(fields[i], fields[i + 1]);
		}
		return product;
	}

	private void pay(Hashtable<String, String> product, String expected) throws InterruptedException {
		iap.payForProduct(product);
		await(IAP + expected);
	}

	@Test
	public void payLogsInThenGetsTheOrderThenPaysIn360() throws Exception {
		// Paying while logged out signs in first, so code 257 is printed before 1025.
		signIn("{\"errno\":-1}", "6, ");
		pay(product(), "2, unpaid)");
		String printed = printed();
		assertTrue(printed.indexOf("function_code=257") < printed.indexOf("function_code=1025"));
		// amount=105 is 0.35 times 3, which is 1.05, in hundredths. The notify address is built on
		// this server's address.
		for (String extra : new String[] { "amount=105", "rate=10", "product_name=gem", "product_id=p1", "app_user_id=r1",
				"app_user_name=hero", "app_order_id=order", "app_name=CuteFighters2014", "app_ext_1=x",
				"notify_uri=" + address + "/v5/QihuPayNotice/qihuPayNotice/" }) {
			assertTrue(extra, printed.contains(extra));
		}
		// Pairs of scripted error_code and reported code: 0 gives 0, -2 gives 4, 1 gives 1, and 7
		// gives 1. A Product_Count of 0 is charged as one unit: 0.35 becomes amount=35.
		int[][] answers = { { 0, 0 }, { -2, 4 }, { 1, 1 }, { 7, 1 } };
		for (int[] answer : answers) {
			Matrix.setAnswer(1025, "{\"error_code\":" + answer[0] + ",\"error_msg\":\"m\"}");
			forget();
			Hashtable<String, String> one = product();
			one.put("Product_Count", "0");
			pay(one, answer[1] + ", m)");
			assertTrue(printed().contains("amount=35"));
		}
		assertTrue(iap.getOrderId().startsWith("order"));
	}

	@Test
	public void payFailuresAreReported() throws Exception {
		Hashtable<String, String> noPrice = product();
		noPrice.remove("Product_Price");
		signIn(token("tok-b"), "2, ");
		// A missing price reports 4, no active network reports 3, and not inited reports 1.
		pay(noPrice, "4, ");
		ConnectivityManager network = (ConnectivityManager) RuntimeEnvironment.getApplication()
				.getSystemService(Context.CONNECTIVITY_SERVICE);
		shadowOf(network).setActiveNetworkInfo(null);
		pay(product(), "3, ");
		QH360Wrapper.setInited(false);
		pay(product(), "1, ");
		QH360Wrapper.setInited(true);
	}

	@Test
	public void exitReports12OnlyForChoice2() throws Exception {
		// Choice 1 reports nothing. Choice 2 reports 12 with its label, and the SDK's destroy is
		// the last thing printed.
		Matrix.setAnswer(2050, "{\"which\":1,\"label\":\"back\"}");
		user.exit();
		idle();
		Matrix.setAnswer(2050, "{\"which\":2,\"label\":\"quit\"}");
		user.exit();
		await(USER + "12, quit)");
		assertFalse(printed().contains(USER + "12, back"));
		assertTrue(printed().endsWith("[360] destroy\n"));
	}

	@Test
	public void accountScreensNeedALogin() throws Exception {
		// While logged out, the query triggers a login (code 257) instead. After a login it
		// reports 13, realNameRegister reports 14, and enterPlatform calls code 2049.
		signIn("{\"errno\":-1}", "6, ");
		user.antiAddictionQuery();
		await("function_code=257");
		signIn(token("tok-c"), "2, ");
		user.antiAddictionQuery();
		await(USER + "13, {}");
		user.realNameRegister();
		await(USER + "14, {}");
		user.enterPlatform();
		await("function_code=2049");
		assertTrue(user.isSupportFunction("enterPlatform"));
		assertFalse(user.isSupportFunction("fly"));
	}

	@Test
	public void activityDestroyReachesThe360Sdk() {
		// Destroying the host activity must reach the SDK's destroy.
		Robolectric.buildActivity(com.ixtaren.cutefighters2014.elravik.GameActivityElravik.class).setup().destroy();
		assertTrue(printed().contains("[360] destroy"));
	}
}
