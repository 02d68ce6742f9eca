/*
 * Queues the runnable on the main looper; it never runs inline.
 */
package com.ixtaren;

import android.os.Handler;
import android.os.Looper;

public class ThreadUtil {
	public static void runOnMainThread(Runnable runnable) {
		new Handler(Looper.getMainLooper()).post(runnable);
	}
}
