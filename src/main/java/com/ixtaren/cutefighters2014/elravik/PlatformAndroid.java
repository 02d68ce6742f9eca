package com.ixtaren.cutefighters2014.elravik;

import android.app.Activity;

import com.ixtaren.GameActivity;

/**
 * Native entry points used by the elravik UI code. init does nothing.
 */
public class PlatformAndroid extends GameActivity {
	protected static boolean isAccessTokenValid = true;

	public static void init(Activity context) {
	}

	public static native void nativePause();
	public static native void nativePayMode(String strPayMode);
}
