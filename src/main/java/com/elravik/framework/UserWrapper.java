/*
 * Connects user plugins to the game server and to native code. It posts sign-in fields to the
 * server's /login path, and it forwards a plugin's action results, tagged with the plugin's class
 * name.
 */
package com.elravik.framework;

import android.content.Context;

import com.elravik.Util.SdkHttpListener;

import java.util.Hashtable;

public class UserWrapper {
	/**
	 * Sends the sign-in's token to the game server's login check.
	 */
	public static void getAccessToken(Context context, Hashtable<String, String> codeInfo, SdkHttpListener listener) {
		Wrapper.requestGameServer("/login", codeInfo, listener);
	}

	/**
	 * A null adapter is reported with an empty class name instead of failing on getClass.
	 */
	public static void onActionResult(InterfaceUser adapter, int code, String msg) {
		nativeOnActionResult(adapter == null ? "" : adapter.getClass().getName(), code, msg);
	}

	private static native void nativeOnActionResult(String className, int code, String msg);
}
