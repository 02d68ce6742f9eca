/*
 * Keeps in static fields the game-center SDK state shared with the payment adapter: whether setup
 * succeeded, the login token, the login flag and the user info. initSDK reads login options from
 * developer info, posts Matrix.init to the main thread and registers an activity callback whose
 * onDestroy calls Matrix.destroy. userLogin opens the SDK login screen; when it returns errno 0,
 * parseAuthorizationCode sends the token to the game server. Only an "ok" reply there sets the
 * logged-in flag and user info and gives the caller's callback success.
 */
package com.elravik.framework;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.res.Configuration;
import android.util.Log;

import com.elravik.Util.SdkHttpListener;
import com.qihoo.gamecenter.sdk.activity.ContainerActivity;
import com.qihoo.gamecenter.sdk.common.IDispatcherCallback;
import com.qihoo.gamecenter.sdk.matrix.Matrix;

import java.util.Hashtable;

import org.json.JSONObject;

public class QH360Wrapper {
	private static final String LOG_TAG = "QH360Wrapper";
	private static final String CHANNEL = "360";
	private static final String PLUGIN_ID = "2";
	private static final String PLUGIN_VERSION = "2.1.4" + "_" + "1.1.2";
	private static final String SDK_VERSION = "1.1.2";
	/**
	 * Set by initSDK or setInited; while it is true, later initSDK calls skip setup and just
	 * return it.
	 */
	private static boolean mInited = false;
	//登录获得的access token
	private static String mToken = null;
	private static boolean mDebug = false;
	private static boolean mLogined = false;
	private static QihooUserInfo mUserInfo = null;
	/**
	 * Saved by the first initSDK call; it is cast to Activity for Matrix.init and also used by
	 * Matrix.destroy.
	 */
	private static Context mContext = null;
	
	private static boolean mIsAutoLoginSwitch = true; // 显示自动登录开关
	private static boolean mIsHideWellcom = true; // 隐藏欢迎界面
	private static boolean mIsAutoLoginNoUI = true; // 启用静默登录
	private static boolean mIsALFailedShowLogin = true; // 自动登录sdkToken过期时呼出登录
	
	private static void LogE(String msg, Exception e) {
		Log.e(LOG_TAG, msg == null ? "" : msg, e);
		e.printStackTrace();
	}

	private static void LogD(String msg) {
		if (mDebug) {
			Log.d(LOG_TAG, msg == null ? "" : msg);
		}
	}

	/**
	 * 初始化SDK
	 * Return:true：成功   false:不成功
	 * **/
	public static boolean initSDK(Context context,final Hashtable<String,String> devInfo){
		
		// Setup runs only while mInited is false, so after a success repeat calls return true at
		// once, and after a failed read a later call tries again.
		if(!mInited){
			mContext = context;
			//确认AsyncTask类可用
			try {
				Class.forName("android.os.AsyncTask");
			} catch (ClassNotFoundException e) {
				LogE("Class.forName(android.os.AsyncTask) error", e);
				mInited = false;
			}
			
			
			//取得开发者配置的登录选项
			try {
				
				String autoLoginSwitch = devInfo.get("QHAutoLoginSwitch");
				// Each option is true only when its key holds exactly "true"; a missing key gives
				// false, not the field's initial true.
				mIsAutoLoginSwitch = (autoLoginSwitch == null ? false : autoLoginSwitch.equals("true"));
				
				String hideWellcom = devInfo.get("QHHideWellcom");
				mIsHideWellcom = (hideWellcom == null ? false : hideWellcom.equals("true"));
				
				String autoLoginNoUI = devInfo.get("QHAutoLoginNoUI");
				mIsAutoLoginNoUI = (autoLoginNoUI == null ? false : autoLoginNoUI.equals("true"));
				
				String ALFailedShowLogin = devInfo.get("QHALFailedShowLogin");
				mIsALFailedShowLogin = (ALFailedShowLogin == null ? false : ALFailedShowLogin.equals("true"));
				
				// Reaching this line after all four reads marks setup as done; an exception, e.g.
				// from a null devInfo, leaves mInited false.
				mInited = true;
			} catch(Exception e) {
				LogE("some data in developInfo are empty", e);
				mInited = false;
			}
			
			// The return value depends only on the reads above, because this runnable does not
			// touch mInited.
			PluginWrapper.runOnMainThread(new Runnable() {
				@Override
			    public void run() 
			    {
			    	//在主线程初始化sdk
			    	Matrix.init((Activity)mContext);
			    }			 
			});

			setActivityCallback();
			
		}
		
		return mInited;
	}
	
	/**
	 * 获取SDK版本号
	 */
	public static String getSDKVersion() {
		return SDK_VERSION;
	}
	
	/**
	 * 获取插件版本号
	 */
	public static String getPluginVersion() {
		return PLUGIN_VERSION;
	}
	
	/**
	 * 获取插件ID
	 */
	public static String getPluginId() {
		return PLUGIN_ID;
	}
	
	/**
	 * 读取游戏横竖屏设置
	 * 
	 * @param context      
	 * @return true 横屏
	 * 		false 竖屏
	 */
	public static boolean isLandscape(Context context) {
		Configuration mConfiguration = context.getResources().getConfiguration(); 
	    int ori = mConfiguration.orientation; 
	    // Any orientation other than landscape, including undefined, gives false.
	    boolean landscape = false;
	    if (ori == Configuration.ORIENTATION_LANDSCAPE) { 
	    	landscape = true;
	    } else if (ori == Configuration.ORIENTATION_PORTRAIT) { 
	    	landscape = false;
	    }
		return landscape;
	}	
	
	/**
	 * 登录
	 */
	public static void userLogin(final Context context,final int mode,final ILoginCallback callback){
		PluginWrapper.runOnMainThread(new Runnable() {
			@Override
		    public void run() 
		    {
		    	// The login mode comes from the caller as function_code, together with the current
		    	// orientation and the auto-login switch option.
		    	Intent mIntent = new Intent(context, ContainerActivity.class);
		    	mIntent.putExtra("function_code", mode);
		    	mIntent.putExtra("screen_orientation",
	    	    		isLandscape(context));
			    //是否显示自动登录开关
		    	mIntent.putExtra("show_autologin_switch",
		    			mIsAutoLoginSwitch);
				//对Matrix进行消息发送		    
			    Matrix.invokeActivity(context, mIntent, new IDispatcherCallback(){
					@Override
					public void onFinished(String data) {
						LogD("onFinished(" + data + ")");
						// A null result counts as failure code 6 with an empty message and clears
						// the login state.
						if(data == null){
							mLogined = false;
							mUserInfo = null;
							callback.onFailed(6,"");
							return;
						}
						try {
							JSONObject json = new JSONObject(data);
							int errCode = json.optInt("errno");
							switch (errCode) {
							// errno 0 carries token data. The token is kept in mToken and sent on
							// for server checking, so the caller's callback fires only after that
							// step.
							case 0:
								String dataString = json.optString("data");
								TokenInfo tokenInfo = TokenInfo.parseJson(dataString);
								mToken = tokenInfo.getAccessToken(); 
								//360登录成功，获取了登录Token，使用这个Token去向游戏服务器进行验证
								parseAuthorizationCode(context,callback,mToken);
								break;
							// -1 fails with code 6 and any other errno with code 5; both pass the
							// raw result and clear the login state.
							case -1:
								mLogined = false;
								mUserInfo = null;
								callback.onFailed(6,data);
								break;
							default:
								mLogined = false;
								mUserInfo = null;
								callback.onFailed(5,data);
								break;
							}
						} catch (Exception e) {
							LogE("login onFinished error", e);
							mLogined = false;
							mUserInfo = null;
							callback.onFailed(5,"login onFinished error");
						}
					}
			    });
		    } 		 
		});
	}
	
	/**
	 * SDK初始化是否成功
	 */
	public static boolean SDKInited() {
		return mInited;		
	}
	
	/**
	 * 设置SDK是否初始化成功
	 */
	public static void setInited(boolean inited) {
		mInited = inited;		
	}
	
	/**
	 * 用户是否已登录
	 */
	public static boolean isLogined() {
		return mLogined;
	}
	
	/**
	 * 取得QihuId
	 */
	public static String getUserID() {
		// Returns an empty string, not null, when no user info is held.
		return mUserInfo != null ? mUserInfo.getId() : "";
	}
	
	/**
	 * Set mDebug
	 */
	public static void setmDebug(boolean debug) {
		mDebug = debug;
	}

	/**
	 * Get QihuToken
	 */
	
	public static String getmToken() {
		return mToken;
	}
	/**
	 * 用360的token向服务器获取access token
	 */
	public static void parseAuthorizationCode(Context context,final ILoginCallback callback,final String authorizationCode){	
		// The request carries the fixed channel value and the SDK token.
		Hashtable<String, String> codeInfo = new Hashtable<String, String>();
		codeInfo.put("channel", CHANNEL);
		codeInfo.put("token", authorizationCode); // 360的授权token
		
		LogD("getaccesstoken params: channel=" + CHANNEL);
		
		UserWrapper.getAccessToken(context,codeInfo,new SdkHttpListener() {
			@Override
			public void onResponse(String msg) {
				LogD("getAccessToken response:" + msg);
				try {
					JSONObject jsonObj = new JSONObject(msg);
					String status = jsonObj.optString("status");
					// On "ok", the whole reply is parsed as user info and the SDK token is stored
					// in it, and the ext field goes to the caller with code 2.
					if (status != null && status.equals("ok")) {
						mLogined = true;
						mUserInfo = QihooUserInfo.parseJson(msg);
						String ext = jsonObj.optString("ext");
						if (ext == null) {
							ext = "";
						}
						mUserInfo.setAccessToken(mToken); // 保存token到用户信息里
						callback.onSuccessed(2,ext);
					} else {										
						// Otherwise the caller gets code 5, with error_no and error joined into
						// one message.
						mLogined = false;
						String errorCode = jsonObj.optString("error_no");
						String error = jsonObj.optString("error");
						callback.onFailed(5,
								"error_no=" + errorCode + "error=" + error);
					}
				} catch (Exception e) {
					LogE("getAccessToken response error", e);
					mLogined = false;
					callback.onFailed(5,"getAccessToken error");
				}
			}
			@Override
			public void onError() {
				// A transport error gives code 5 and leaves the login flag as it was.
				callback.onFailed(5,"getAccessToken onError");
			}
			});	
	}	
	
	
	
	protected static void setActivityCallback() {
		// Of these lifecycle hooks, only onDestroy does anything: it releases the SDK with the
		// context saved by initSDK.
		PluginWrapper.setActivityCallback(new IActivityCallback() {
			@Override
			public void onActivityResult(int requestCode, int resultCode, Intent data) {				
			}

			@Override
			public void onDestroy() {
				Matrix.destroy(mContext);				
			}

			@Override
			public void onNewIntent(Intent intent) {

				
			}

			@Override
			public void onPause() {
			}

			@Override
			public void onRestart() {
			}

			@Override
			public void onResume() {
			}

			@Override
			public void onStop() {
			}
		});
	}
}
