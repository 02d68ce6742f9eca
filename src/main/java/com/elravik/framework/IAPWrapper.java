package com.elravik.framework;

import android.content.Context;

import com.elravik.Util.SdkHttpListener;

import java.util.Hashtable;

public class IAPWrapper {
	/**
	 * Each must be in the product for getOrderInfo to build an order.
	 */
	private static final String[] ORDER_FIELDS = { "Product_Id", "Product_Name", "Product_Price", "Product_Count",
			"Role_Id", "Role_Name" };

	/**
	 * The product's fields and the user's id, or null when the product, one of ORDER_FIELDS or the
	 * user is missing.
	 */
	public static Hashtable<String, String> getOrderInfo(Hashtable<String, String> productInfo, String userId) {
		// An empty user id counts as missing.
		if (productInfo == null || userId == null || userId.length() == 0) {
			return null;
		}
		for (String field : ORDER_FIELDS) {
			if (productInfo.get(field) == null) {
				return null;
			}
		}
		// A copy, so the caller's product table does not gain user_id.
		Hashtable<String, String> orderInfo = new Hashtable<String, String>(productInfo);
		orderInfo.put("user_id", userId);
		return orderInfo;
	}

	/**
	 * Asks the game server for the order's id.
	 */
	public static void getPayOrderId(Context context, Hashtable<String, String> orderInfo, SdkHttpListener listener) {
		Wrapper.requestGameServer("/order", orderInfo, listener);
	}

	public static void onPayResult(InterfaceIAP adapter, int code, String msg) {
		// Without an adapter the engine gets an empty class name.
		nativeOnPayResult(adapter == null ? "" : adapter.getClass().getName(), code, msg);
	}

	private static native void nativeOnPayResult(String className, int code, String msg);
}
