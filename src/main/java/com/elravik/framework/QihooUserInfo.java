/*
 * Reads the user id from the data object's id field of a login-check reply. parseJson throws
 * JSONException when the text is not JSON, or when data or id is missing.
 */
package com.elravik.framework;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * The user that the game server's login check answers with.
 */
public class QihooUserInfo {
	private String id;
	private String accessToken;

	public static QihooUserInfo parseJson(String json) throws JSONException {
		QihooUserInfo info = new QihooUserInfo();
		info.id = new JSONObject(json).getJSONObject("data").getString("id");
		return info;
	}

	public String getId() {
		return id;
	}

	public void setAccessToken(String token) {
		accessToken = token;
	}
}
