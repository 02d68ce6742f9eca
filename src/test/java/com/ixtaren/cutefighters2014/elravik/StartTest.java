package com.ixtaren.cutefighters2014.elravik;

import static org.junit.Assert.assertTrue;

import org.junit.Test;

public class StartTest extends GameTestBase {
	@Test
	public void splashStartsTheGameWithItsEngineAndPlugins() throws Exception {
		assertTrue(Launch.start() instanceof GameActivityElravik);
		assertTrue(printed().contains("shown: GameActivityElravik resumed"));
		assertTrue(printed().contains("[TTMX] InitPaths("));
		assertTrue(printed().contains("[TTMX] nativeInitPlugins()"));
		assertTrue(printed().contains("[TTMX] nativeOnResume()"));
		await("onActionResult(com.elravik.framework.UserQH360, 0, init success)");
		await("onPayResult(com.elravik.framework.IAPOnlineQH360, 5, init success)");
	}
}
