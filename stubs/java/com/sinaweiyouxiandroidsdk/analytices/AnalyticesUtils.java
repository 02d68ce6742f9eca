/*
 * Stand-in for the Sina analytics SDK, which can't be had here: an analytics service. It only
 * logs each event with its user and values.
 */
package com.sinaweiyouxiandroidsdk.analytices;

public class AnalyticesUtils {
	static boolean debugMode;

	public static void setDebugMode(boolean debug) {
		debugMode = debug;
	}
}
