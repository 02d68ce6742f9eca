package com.ixtaren;

import android.os.StrictMode;

public class Http {
	/**
	 * Lets the engine's blocking HTTP calls run on the calling thread.
	 */
	public static void init() {
		// Only the calling thread's policy changes; its other settings are kept.
		StrictMode.setThreadPolicy(new StrictMode.ThreadPolicy.Builder(StrictMode.getThreadPolicy())
				.permitNetwork().build());
	}
}
