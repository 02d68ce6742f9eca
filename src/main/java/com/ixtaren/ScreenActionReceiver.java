package com.ixtaren;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

/**
 * Pauses the sound when the screen goes off and resumes it when the user unlocks, while the game
 * runs.
 */
public class ScreenActionReceiver extends BroadcastReceiver {
	@Override
	public void onReceive(Context context, Intent intent) {
		// Screen off pauses even when the game isn't running; only unlocking checks isGameRunning.
		if (Intent.ACTION_SCREEN_OFF.equals(intent.getAction())) {
			SoundManager.OnPause();
		} else if (Intent.ACTION_USER_PRESENT.equals(intent.getAction()) && GameActivity.isGameRunning) {
			SoundManager.OnResume();
		}
	}
}
