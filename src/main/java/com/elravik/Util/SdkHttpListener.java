/*
 * Receives a game-server reply: the body on success, or onError instead.
 */
package com.elravik.Util;

public interface SdkHttpListener {
	void onResponse(String response);
	void onError();
}
