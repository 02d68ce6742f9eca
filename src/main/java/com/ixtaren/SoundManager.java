package com.ixtaren;

/**
 * The engine's sound.
 */
public class SoundManager {
	/**
	 * Native; the engine's library must be loaded before these are called.
	 */
	public static native void OnPause();
	public static native void OnResume();
}
