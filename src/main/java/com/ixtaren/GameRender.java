/*
 * Forwards the GL surface's size changes and frame draws to native engine code, and declares the
 * engine's native lifecycle and setup entry points. GLSurfaceView invokes these callbacks on its
 * rendering thread, so nativeResize and nativeRender run there.
 */
package com.ixtaren;

import android.opengl.GLSurfaceView;

import javax.microedition.khronos.egl.EGLConfig;
import javax.microedition.khronos.opengles.GL10;

/**
 * Hands the surface and its frames to the engine.
 */
public class GameRender implements GLSurfaceView.Renderer {
	public static native void nativeOnResume();
	public static native void nativeOnPause();
	public static native void InitPaths(String apkPath, String filesPath, String updatePath, String appName,
			String version, String deviceId, boolean isSupportEs2, String osVersion, String model, int channelId);
	private static native void nativeResize(int width, int height);
	private static native void nativeRender();

	/**
	 * Left empty; the engine first learns the surface size from onSurfaceChanged, which follows
	 * creation.
	 */
	public void onSurfaceCreated(GL10 gl, EGLConfig config) {
	}

	public void onSurfaceChanged(GL10 gl, int width, int height) {
		nativeResize(width, height);
	}

	public void onDrawFrame(GL10 gl) {
		nativeRender();
	}
}
