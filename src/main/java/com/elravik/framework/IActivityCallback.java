package com.elravik.framework;

import android.content.Intent;

/**
 * The host activity's events, handed on by PluginWrapper.
 */
public interface IActivityCallback {
	/**
	 * PluginWrapper hands each event to every registered callback, in registration order.
	 */
	void onActivityResult(int requestCode, int resultCode, Intent data);
	void onDestroy();
	void onNewIntent(Intent intent);
	void onPause();
	void onRestart();
	void onResume();
	void onStop();
}
