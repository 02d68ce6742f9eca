/*
 * Shows the splash layout for two seconds, then starts GameActivityElravik and finishes itself.
 * The launch Runnable is kept in a field so onStop can cancel it and onRestart can post it again.
 */
package com.ixtaren.cutefighters2014.elravik;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;

import com.ixtaren.GameGLSurfaceView;

public class SplashActivity extends Activity {
	GameGLSurfaceView mGLView;
	/**
	 * Delay in milliseconds before the game activity is launched.
	 */
	private final int SPLASH_DISPLAY_LENGHT = 2000;
	public static SplashActivity mContext;
	private final Handler handler = new Handler();
	private Runnable launch;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		setContentView(R.layout.splash);
		System.out.println("elravik test splash 1");
		handler.postDelayed(launch = new Runnable() {
			public void run() {
				System.out.println("elravik test splash 2");
				// Create an Intent that will start the game activity.
				Intent mainIntent = new Intent(SplashActivity.this,
						GameActivityElravik.class);
				System.out.println("elravik test splash 3");

				SplashActivity.this.startActivity(mainIntent);
				System.out.println("elravik test splash 4");
				// Finishing takes the splash off the back stack, so pressing back from the game
				// does not return here.
				SplashActivity.this.finish();
				System.out.println("elravik test splash 5");
			}
		}, SPLASH_DISPLAY_LENGHT);
		System.out.println("elravik test splash 6");
	}

	// Leaving the splash cancels the pending launch; coming back waits the full delay again.
	@Override
	protected void onStop() {
		handler.removeCallbacks(launch);
		super.onStop();
	}

	@Override
	protected void onRestart() {
		super.onRestart();
		handler.postDelayed(launch, SPLASH_DISPLAY_LENGHT);
	}
}
