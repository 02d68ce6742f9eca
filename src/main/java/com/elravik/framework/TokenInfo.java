/*
 * Reads the top-level access_token string of a sign-in reply. parseJson throws JSONException when
 * the text is not a JSON object or lacks that key.
 */
package com.elravik.framework;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * The 360 sign-in's data.
 */
public class TokenInfo {
	private String accessToken;

	public static TokenInfo parseJson(String json) throws JSONException {
		TokenInfo info = new TokenInfo();
		info.accessToken = new JSONObject(json).getString("access_token");
		return info;
	}

	public String getAccessToken() {
		return accessToken;
	}
}
