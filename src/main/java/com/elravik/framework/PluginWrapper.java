package com.elravik.framework;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;

import java.util.ArrayList;
import java.util.List;

/**
 * Joins the plugins to the host activity: makes them, runs their work on the main thread and
 * hands them the activity's events.
 */
public class PluginWrapper {
	private static final String LOG_TAG = "PluginWrapper";
	/**
	 * Set by init; initPlugin and Wrapper.getDeveloperInfo read it, so init must come first.
	 */
	static Activity sContext = null;
	/**
	 * Never removed; registering the same callback twice makes it get each event twice.
	 */
	private static final List<IActivityCallback> sCallbacks = new ArrayList<IActivityCallback>();

	public static void init(Activity context) {
		sContext = context;
	}

	/**
	 * Makes the plugin of that class with the activity; null when it can't be made.
	 */
	public static Object initPlugin(String className) {
		try {
			// The plugin class needs a public constructor taking a Context; the activity is
			// passed.
			return Class.forName(className).getConstructor(Context.class).newInstance(sContext);
		} catch (Exception e) {
			Log.e(LOG_TAG, "initPlugin " + className, e);
			return null;
		}
	}

	/**
	 * Always queued, never run at once, even on the main thread.
	 */
	public static void runOnMainThread(Runnable runnable) {
		new Handler(Looper.getMainLooper()).post(runnable);
	}

	public static void setActivityCallback(IActivityCallback callback) {
		sCallbacks.add(callback);
	}

	public static void onResume() {
		// A callback that registers another during this loop makes the iterator throw
		// ConcurrentModificationException.
		for (IActivityCallback callback : sCallbacks) {
			callback.onResume();
		}
	}

	public static void onPause() {
		for (IActivityCallback callback : sCallbacks) {
			callback.onPause();
		}
	}

	public static void onStop() {
		for (IActivityCallback callback : sCallbacks) {
			callback.onStop();
		}
	}

	public static void onRestart() {
		for (IActivityCallback callback : sCallbacks) {
			callback.onRestart();
		}
	}

	public static void onDestroy() {
		for (IActivityCallback callback : sCallbacks) {
			callback.onDestroy();
		}
	}

	public static void onNewIntent(Intent intent) {
		for (IActivityCallback callback : sCallbacks) {
			callback.onNewIntent(intent);
		}
	}

	public static void onActivityResult(int requestCode, int resultCode, Intent data) {
		for (IActivityCallback callback : sCallbacks) {
			callback.onActivityResult(requestCode, resultCode, data);
		}
	}
}
