/*
 * Takes one activity through pause, stop, restart, resume, a new intent, an activity result and
 * destroy. It checks that each step reaches the engine, the sound manager and the plugin callback
 * set on PluginWrapper. It also checks that screen-off and user-present broadcasts pause and
 * resume sound, but only until destroy.
 */
package com.ixtaren.cutefighters2014.elravik;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.Intent;

import com.elravik.framework.IActivityCallback;
import com.elravik.framework.PluginWrapper;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;

public class GameLifecycleTest extends GameTestBase {
	/**
	 * Collects the plugin callback's calls in order, each followed by a space, for the single
	 * comparison at the end.
	 */
	private final StringBuilder plugin = new StringBuilder();

	@Test
	public void lifecycleReachesTheEngineTheSoundAndThePlugins() {
		ActivityController<GameActivityElravik> controller = Robolectric.buildActivity(GameActivityElravik.class).setup();
		PluginWrapper.setActivityCallback(new IActivityCallback() {
			public void onActivityResult(int requestCode, int resultCode, Intent data) {
				plugin.append("result" + requestCode + " ");
			}

			public void onDestroy() {
				plugin.append("destroy ");
			}

			public void onNewIntent(Intent intent) {
				plugin.append("intent ");
			}

			public void onPause() {
				plugin.append("pause ");
			}

			public void onRestart() {
				plugin.append("restart ");
			}

			public void onResume() {
				plugin.append("resume ");
			}

			public void onStop() {
				plugin.append("stop ");
			}
		});
		GameActivityElravik game = controller.get();
		forget();
		controller.pause();
		assertTrue(printed().contains("[TTMX] nativeOnPause()\n[TTMX] SoundManager.OnPause()"));
		// Focus gained while paused does not resume sound. nativeOnResume is sent on resume
		// itself, but sound comes back only when focus is gained again afterwards.
		game.onWindowFocusChanged(true);
		controller.stop().restart().start().resume();
		assertFalse(printed().contains("SoundManager.OnResume()"));
		assertTrue(printed().contains("[TTMX] nativeOnResume()"));
		game.onWindowFocusChanged(true);
		assertTrue(printed().contains("SoundManager.OnResume()"));
		forget();
		// Broadcasts are delivered through the main looper, so idle runs the receiver before the
		// check.
		game.sendBroadcast(new Intent(Intent.ACTION_SCREEN_OFF));
		idle();
		assertTrue(printed().contains("SoundManager.OnPause()"));
		game.sendBroadcast(new Intent(Intent.ACTION_USER_PRESENT));
		idle();
		assertTrue(printed().contains("SoundManager.OnResume()"));
		controller.newIntent(new Intent());
		game.onActivityResult(3, 0, null);
		controller.pause().stop().destroy();
		assertTrue(printed().contains("[TTMX] nativeDestroy()"));
		// Restart and the new intent reach the plugin, but start and the focus changes do not.
		assertEquals("pause stop restart resume intent result3 pause stop destroy ", plugin.toString());
		forget();
		// After destroy, screen-off no longer pauses sound.
		game.sendBroadcast(new Intent(Intent.ACTION_SCREEN_OFF));
		idle();
		assertFalse(printed().contains("SoundManager.OnPause()"));
	}
}
