/*
 * Stand-in for the 360 game SDK, a sign-in and billing service that can't be had here. It shows
 * no screen: each call is answered on the main thread by the intent's function_code. A sign-in
 * (257, 258) answers errno 0 with a new access token, a payment (1025) answers unpaid, and other
 * screens an empty JSON object, unless setAnswer gave another answer for that code.
 */
package com.qihoo.gamecenter.sdk.matrix;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.os.Looper;

import com.qihoo.gamecenter.sdk.common.IDispatcherCallback;

import java.util.HashMap;
import java.util.Map;
import java.util.UUID;

public class Matrix {
	private static final Map<Integer, String> answers = new HashMap<Integer, String>();

	/** Sets the answer for a function code; null goes back to the default answer. */
	public static void setAnswer(int functionCode, String answer) {
		if (answer == null) {
			answers.remove(functionCode);
		} else {
			answers.put(functionCode, answer);
		}
	}

	public static void init(Activity activity) {
		System.out.println("[360] init");
	}

	public static void destroy(Context context) {
		System.out.println("[360] destroy");
	}

	public static void invokeActivity(Context context, Intent intent, IDispatcherCallback callback) {
		answer(intent, callback);
	}

	public static void execute(Context context, Intent intent, IDispatcherCallback callback) {
		answer(intent, callback);
	}

	private static void answer(Intent intent, final IDispatcherCallback callback) {
		int code = intent.getIntExtra("function_code", 0);
		System.out.println("[360] function_code=" + code + " " + intent.getExtras());
		if (callback == null) {
			return;
		}
		final String data;
		if (answers.containsKey(code)) {
			data = answers.get(code);
		} else if (code == 257 || code == 258) {
			data = "{\"errno\":0,\"data\":{\"access_token\":\"" + UUID.randomUUID() + "\"}}";
		} else if (code == 1025) {
			data = "{\"error_code\":-1,\"error_msg\":\"unpaid\"}";
		} else {
			data = "{}";
		}
		new Handler(Looper.getMainLooper()).post(new Runnable() {
			public void run() {
				callback.onFinished(data);
			}
		});
	}
}
