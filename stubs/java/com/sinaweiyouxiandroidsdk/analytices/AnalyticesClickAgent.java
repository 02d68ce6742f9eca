/*
 * Stand-in for the Sina analytics SDK, which can't be had here: an analytics service. It only
 * logs each event with its user and values.
 */
package com.sinaweiyouxiandroidsdk.analytices;

import android.content.Context;

public class AnalyticesClickAgent {
	private final int userId;
	private final String serverId;

	public AnalyticesClickAgent(int userId, String serverId) {
		this.userId = userId;
		this.serverId = serverId;
	}

	public void openApp(Context context) {
		log("openApp");
	}

	public void createRole(Context context) {
		log("createRole");
	}

	public void login(Context context) {
		log("login");
	}

	public void pay(Context context, float price, int payType, String orderNo) {
		log("pay price=" + price + " type=" + payType + " order=" + orderNo);
	}

	private void log(String event) {
		System.out.println("[analytics] " + event + " user=" + userId + " server=" + serverId);
	}
}
