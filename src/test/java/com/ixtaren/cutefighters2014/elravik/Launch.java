package com.ixtaren.cutefighters2014.elravik;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;

import java.time.Duration;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/**
 * The start, run on request only: mvn -B test -Dtest=Launch. It does the host's part of a user's
 * launch: the launcher's intent, the splash's 2 seconds on the main looper, then the activity that
 * the splash asked for.
 */
@RunWith(RobolectricTestRunner.class)
public class Launch {
	static Activity start() throws Exception {
		Context app = RuntimeEnvironment.getApplication();
		Activity splash = show(app.getPackageManager().getLaunchIntentForPackage(app.getPackageName()));
		// The splash starts the next activity after a 2-second delay; idleFor advances the looper
		// clock past it.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
		return show(shadowOf(splash).getNextStartedActivity());
	}

	private static Activity show(Intent intent) throws Exception {
		// Takes the class from the intent's component, so the intent must be explicit.
		Class<? extends Activity> type = Class.forName(intent.getComponent().getClassName()).asSubclass(Activity.class);
		Activity activity = Robolectric.buildActivity(type, intent).setup().get();
		// StartTest looks for this exact line, " resumed" included.
		System.out.println("shown: " + type.getSimpleName() + (activity.isResumed() ? " resumed" : ""));
		return activity;
	}

	@Test
	public void launch() throws Exception {
		start();
	}
}
