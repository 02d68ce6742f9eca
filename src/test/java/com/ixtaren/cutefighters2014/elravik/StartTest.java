/*
 * Runs the launch as a user would, from the launcher intent through the splash's 2-second wait to
 * the game activity. It checks the engine start calls and the two plugin init results. The second
 * test shows that leaving the splash before its wait ends stops the game from starting, and that
 * coming back starts a fresh wait.
 */
package com.ixtaren.cutefighters2014.elravik;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import java.time.Duration;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;

public class StartTest extends GameTestBase {
	@Test
	public void splashStartsTheGameWithItsEngineAndPlugins() throws Exception {
		assertTrue(Launch.start() instanceof GameActivityElravik);
		assertTrue(printed().contains("shown: GameActivityElravik resumed"));
		assertTrue(printed().contains("[TTMX] InitPaths("));
		assertTrue(printed().contains("[TTMX] nativeInitPlugins()"));
		assertTrue(printed().contains("[TTMX] nativeOnResume()"));
		// The plugin results arrive later, so await keeps idling the main looper until each line
		// appears or 10 seconds pass.
		await("onActionResult(com.elravik.framework.UserQH360, 0, init success)");
		await("onPayResult(com.elravik.framework.IAPOnlineQH360, 5, init success)");
	}

	@Test
	public void leavingTheSplashCancelsTheLaunchUntilItIsBack() {
		ActivityController<SplashActivity> splash = Robolectric.buildActivity(SplashActivity.class).setup();
		splash.pause().stop();
		// Waiting 2 seconds while stopped starts nothing; after resume, a full 2 more seconds
		// start the game.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
		assertNull(shadowOf(splash.get()).getNextStartedActivity());
		splash.restart().resume();
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
		assertEquals(GameActivityElravik.class.getName(),
				shadowOf(splash.get()).getNextStartedActivity().getComponent().getClassName());
	}
}
