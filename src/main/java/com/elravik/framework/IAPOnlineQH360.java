/*
 * Runs in-app payments through the game-center SDK for one Activity and reports results through
 * payResult to IAPWrapper. Construction stores the Activity and the adapter in static fields and
 * starts SDK setup on the main thread. A purchase runs through payForProduct, then userLogin when
 * needed, then getOrderId, which asks the game server for an order id, then getPayIntent, which
 * builds the payment Intent, launches it through Matrix and maps the result code. The product
 * table, order id, app name and exchange rate are static, so the latest instance and the latest
 * purchase overwrite earlier ones.
 */
package com.elravik.framework;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;

import com.elravik.Util.SdkHttpListener;
import com.qihoo.gamecenter.sdk.activity.ContainerActivity;
import com.qihoo.gamecenter.sdk.common.IDispatcherCallback;
import com.qihoo.gamecenter.sdk.matrix.Matrix;

import java.util.Hashtable;

import org.json.JSONException;
import org.json.JSONObject;

public class IAPOnlineQH360 implements InterfaceIAP{
	private static final String LOG_TAG = "IAPOnlineQH360";
	private static final String ORDER_TYPE = "97";
	/**
	 * Shared by every callback below; the latest constructed adapter replaces it.
	 */
	private static Activity mContext = null;
	private static IAPOnlineQH360 mAdapter = null;
	private static boolean bDebug = false;
	private static String notifyUrl = "http://pay.elravik.com/v5/QihuPayNotice/qihuPayNotice/";
	private static String mAppName = null;
	private static String mOrderId = null;
	private static String mExchangeRate = null;
	
	private static Hashtable<String, String> curProductInfo = null; //当前的商品信息
	
	/**
	 * Errors are logged regardless of bDebug, while LogD writes only in debug mode.
	 */
	protected static void LogE(String msg, Exception e) {
		Log.e(LOG_TAG, msg, e);
		e.printStackTrace();
	}

	protected static void LogD(String msg) {
		if (bDebug) {
			Log.d(LOG_TAG, msg);
		}
	}	

	public IAPOnlineQH360(Context context) {
		mContext = (Activity) context;
		mAdapter = this;
		
		// Developer info is taken from Wrapper at construction, so SDK setup starts as soon as the
		// adapter exists.
		configDeveloperInfo(Wrapper.getDeveloperInfo());
	}
	
	//Config developer info
	private void configDeveloperInfo(final Hashtable<String, String> devInfo) {
		LogD("configDeveloperInfo(" + devInfo.toString() + ")invoked!");
		try {			
			// The app name and exchange rate are cached here and later go into the payment bundle
			// as app_name and rate.
			mAppName = devInfo.get("QHAppName");
			mExchangeRate = devInfo.get("QHExchangeRate");	
			
			PluginWrapper.runOnMainThread(new Runnable() {
				
				@Override
				public void run() {
					// initSDK runs on the main thread, and its result is reported as code 5 with
					// "init success" or code 6 with "init failed".
					boolean isValid = QH360Wrapper.initSDK(mContext,devInfo);
					if(isValid){
						payResult(5, "init success");
					}else{
						payResult(6, "init failed");
					}
				}
			});		
		} catch (Exception e) {
			LogE("Developer info error", e);
			// A failure while reading devInfo or posting the runnable is reported as code 6 with a
			// null message.
			payResult(6, null);
		}
	}
	
	@Override
	public void payForProduct(Hashtable<String, String> info) {
		LogD("payForProduct(" + info.toString() + ")invoked!");
		
		// Kept in a static field because the login callback reads it later to continue the same
		// purchase.
		curProductInfo = info;
		
		PluginWrapper.runOnMainThread(new Runnable() {
			
			@Override
			public void run() {
				// The checks run in order: SDK init (code 1 on failure), network (code 3), then
				// login; only a user who is already logged in goes straight to the order request.
				if(!QH360Wrapper.SDKInited()){ //没有初始化成功
					payResult(1,"inited fialed!");
				}else if(!Wrapper.networkReachable(mContext)){
					payResult(3, "Network not available!");
				}else if(!QH360Wrapper.isLogined()){ //没有登录
					userLogin();
				}else{
					getOrderId(curProductInfo);
				}					
			}
		});
			
	}

	/**
	 * Login mode 257 is passed to QH360Wrapper.userLogin. On success the purchase resumes with the
	 * stored product info; on failure code 1 is reported with the SDK's message, or with "login
	 * failed" when the message is null.
	 */
	public void userLogin(){			
		//先登录
		QH360Wrapper.userLogin(mContext, 257,new ILoginCallback() {
			@Override
			public void onSuccessed(int mode, String data) {
				getOrderId(curProductInfo);
			}
			@Override
			public void onFailed(int ret, String msg) {
				if(msg == null){
					payResult(1,"login failed");
				}else{
					payResult(1,msg);
				}
			}		
		});
	}
	
	@Override
	public void setDebugMode(boolean debug) {
		bDebug = debug;
		QH360Wrapper.setmDebug(bDebug);
	}

	@Override
	public String getSDKVersion() {
		return QH360Wrapper.getSDKVersion();
	}

	private static void payResult(int ret, String msg) {
		LogD("payResult( " + ret + ", " + msg + ") invoked!");
		IAPWrapper.onPayResult(mAdapter, ret, msg);
	}

	@Override
	public String getPluginVersion() {
		return QH360Wrapper.getPluginVersion();
	}

	private void getOrderId(final Hashtable<String,String> productInfo) {
		
		// The order request combines the product info with the logged-in user id, and a null
		// result stops the purchase with code 4.
		Hashtable<String, String> orderInfo = IAPWrapper.getOrderInfo(productInfo, QH360Wrapper.getUserID());
		
		if (orderInfo == null) {
			payResult(4, "something is null");
			return;
		}
		
		orderInfo.put("order_type", ORDER_TYPE);
		
		LogD("orderInfo:" + orderInfo.toString());
		
		// The reply must be JSON with status "ok" and data.order_id. That id is stored in mOrderId
		// before the payment intent is built; a bad or unparsable reply gives code 1, while a
		// transport error gives code 3.
		IAPWrapper.getPayOrderId(mContext, orderInfo, new SdkHttpListener() {
			@Override
			public void onResponse(String msg) {
				LogD(msg);
				try {
					JSONObject jsonObject = new JSONObject(msg);
					String status = jsonObject.getString("status");
					if (status != null && status.equals("ok")) {
						mOrderId = jsonObject.getJSONObject("data").getString("order_id");							
						getPayIntent(productInfo);
					}else{
						payResult(1, "status error");
					}
				} catch (JSONException e) {
					LogE("getPayOrderId response error", e);
					payResult(1, e.toString());
				}
			}

			@Override
			public void onError() {
				payResult(3, "getPayOrderId onError");							
			}
		});
	}
	
	private void getPayIntent(final Hashtable<String, String> productInfo) {
		final String id = productInfo.get("Product_Id");
		final String strName = productInfo.get("Product_Name");
		final String strPrice = productInfo.get("Product_Price"); //以元为单位
		final String strCount = productInfo.get("Product_Count");
		final String strRole_Id = productInfo.get("Role_Id");
		final String strRole_Name = productInfo.get("Role_Name");
		final String strExt = productInfo.get("EXT");
		
		// A count below 1, e.g. 0, is raised to 1, and the count string must parse as an int.
		int quantity = Integer.parseInt(strCount) >= 1 ? Integer.parseInt(strCount) : 1;
		// The price is in yuan, while amount is in fen. For example, price 6.5 with count 3 gives
		// 1950. It is rounded, so float error loses no fen.
		final String payMoney = String.valueOf(Math.round(100 * (Float.parseFloat(strPrice) * quantity)));
		// The notify address is rewritten through Wrapper for this adapter's class, and the result
		// is stored back in the static field before use.
		notifyUrl = Wrapper.replaceNotifyURL(mAdapter.getClass(), notifyUrl);
		
		Bundle bundle = new Bundle();
		
		bundle.putBoolean("screen_orientation", QH360Wrapper.isLandscape(mContext) ); // 游戏显示横竖屏。("竖屏：false，横屏：true")
		bundle.putString("access_token", QH360Wrapper.getmToken()); //用户登录时获得的access_token.
		bundle.putString("qihoo_user_id", QH360Wrapper.getUserID());//用户360账号ID。
		bundle.putString("amount", payMoney);//支付金额，以分为单位。
		bundle.putString("rate", mExchangeRate); //游戏币与人民币的兑换率。
		bundle.putString("product_name", strName); //商品名称。
		bundle.putString("product_id", id); //商品编号。
		bundle.putString("notify_uri", notifyUrl);//异步通知地址。
		bundle.putString("app_name", mAppName);//游戏在360上的应用名称。
		bundle.putString("app_user_name", strRole_Name);//游戏内用户角色名。
		bundle.putString("app_user_id", strRole_Id);//游戏内用户角色ID。
		bundle.putString("app_order_id", mOrderId);//游戏服务器在平台服务器的订单号。
		// TextUtils.isEmpty treats null and "" alike, so app_ext_1 is set only when EXT has text.
		if (!TextUtils.isEmpty(strExt)) {
			bundle.putString("app_ext_1", strExt);					
		}
		
		bundle.putInt("function_code", 1025); 
		
		// The bundle reaches the SDK's ContainerActivity as extras, and the launch itself is
		// posted to the main thread.
		final Intent intent = new Intent(mContext, ContainerActivity.class);
        intent.putExtras(bundle);
		
        LogD("pay params:" + intent.toString());
        
        PluginWrapper.runOnMainThread(new Runnable() {
			@Override
			public void run() 
			{
				try {
					//对360进行接口调用
					Matrix.invokeActivity(mContext, intent, new IDispatcherCallback() {
						@Override
						public void onFinished(String data) {
							LogD("pay onFinished(" + data + ")");
							try {
								JSONObject jsonRes = new JSONObject(data);
								int errorCode = jsonRes.getInt("error_code"); 
								String errorMsg = jsonRes.getString("error_msg");
								
								// error_code -2 gives 4, -1 gives 2, 0 gives 0 and 1 gives 1; any
								// other value keeps the default 1, and a reply that fails to parse
								// also gives 1.
								int retCode = 1;//异常
								switch(errorCode){
								case -2:
									retCode = 4;
									break;
								case -1:
									retCode = 2;
									break;
								case 0:
									retCode = 0;
									break;				
								case 1:
									retCode = 1;
									break;
								}	
								
								payResult(retCode, errorMsg);
								
							} catch (Exception e) {
								LogE("pay onFinished error", e);
								payResult(1, "pay onFinished error");
							}
						}
					});
				} catch (Exception e) {
					LogE("payInSDK error", e);
					payResult(1, "payInSDK error");
				}
			}
		});
		
	}

	@Override
	public String getPluginId() {
		return QH360Wrapper.getPluginId();
	}
	@Override
	public String getOrderId(){
		return mOrderId;
	}
}
