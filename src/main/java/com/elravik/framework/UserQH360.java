/*
 * Adapts an imported game-center SDK to the InterfaceUser plugin contract. The constructor stores
 * the context and itself in static fields, then schedules SDK initialisation on the main thread
 * with the developer info from Wrapper. Login, exit, anti-addiction query, real-name registration,
 * account switch and the forum screen are each posted to the main thread, where they go through
 * QH360Wrapper or Matrix. Every outcome comes back as an integer code plus message through
 * actionResult, which forwards it to UserWrapper. These actions depend on the constructor having
 * set mContext and mAdapter first.
 */
package com.elravik.framework;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;

import com.qihoo.gamecenter.sdk.activity.ContainerActivity;
import com.qihoo.gamecenter.sdk.common.IDispatcherCallback;
import com.qihoo.gamecenter.sdk.matrix.Matrix;

import java.lang.reflect.Method;
import java.util.Hashtable;

import org.json.JSONException;
import org.json.JSONObject;

/*360平台接口层*/
public class UserQH360 implements InterfaceUser
{
    /**
     * Shared by every callback below and overwritten on each construction, so results are always
     * reported for the most recently created instance.
     */
    private static Context mContext = null;
    protected static String TAG = "UserQH360";
    private static InterfaceUser mAdapter = null;
    /**
     * Gates LogD only; LogE logs regardless of this flag.
     */
    private static boolean isDebug = false;

    /**
     * Errors always go to the log and also print the stack trace, whatever the debug mode.
     */
    protected static void LogE(String msg, Exception e) {
        Log.e(TAG, msg, e);
        e.printStackTrace();
    }

    protected static void LogD(String msg) {
        if (isDebug) {
            Log.d(TAG, msg);
        }
    }

    public UserQH360(Context context) {
        mContext = context;
        mAdapter = this;
        
        configDeveloperInfo(Wrapper.getDeveloperInfo());
	}

    /**
     * Runs initialisation on the main thread and reports code 0 on success or 1 on failure, so
     * callers learn the outcome only through actionResult and never from a return value.
     */
    private void configDeveloperInfo(final Hashtable<String, String> cpInfo) {
        LogD("configDeveloperInfo(" + cpInfo.toString() + ")invoked!");
        PluginWrapper.runOnMainThread(new Runnable() {
			@Override
			public void run() {
				if(QH360Wrapper.initSDK(mContext, cpInfo)){
					actionResult(0, "init success");
				}
				else actionResult(1, "init failed");
			}
		});
    }

	@Override
	public void login() {
        PluginWrapper.runOnMainThread(new Runnable() {

			@Override
			public void run() {
				// Login is refused with code 5 while the SDK is not initialised, for example when
				// login runs before the init runnable has reported code 0.
				if(QH360Wrapper.SDKInited())
				{
					// Mode 257 is passed through unchanged; success is always reported as code 2,
					// while a failure forwards whatever code the SDK callback supplies.
					QH360Wrapper.userLogin(mContext, 257,
							new ILoginCallback() {
						@Override
						public void onSuccessed(int code, String msg) {                            
							actionResult(2, msg);
						}

						@Override
						public void onFailed(int code, String msg) {
							actionResult(code, msg);
						}
					});
				}
				else
				{
					actionResult(5, "inited fialed!");
				}
			}
		});
	}

	@Override
	public boolean isLogined() {
		return QH360Wrapper.isLogined();
	}

	@Override
	public String getUserID() {
		return QH360Wrapper.getUserID();
	}

	@Override
	public void setDebugMode(boolean debug) {
        isDebug = debug;
        QH360Wrapper.setmDebug(isDebug);
	}

	@Override
	public String getPluginVersion() {
		return QH360Wrapper.getPluginVersion();
	}

	@Override
	public String getSDKVersion() {
		return QH360Wrapper.getSDKVersion();
	}

	@Override
	public String getPluginId() {
		return QH360Wrapper.getPluginId();
	}

	@Override
	public boolean isSupportFunction(String functionName) {
        LogD("isSupportFunction(" + functionName + ") invoked!");
        // Matches by name against all public methods, including inherited ones, and ignores
        // argument types; for example "exit" returns true, while "getQuitIntent" returns false
        // because it is private.
        Method [] methods = UserQH360.class.getMethods();
        for (int i=0; i < methods.length; i++) {
            if (methods[i].getName().equals(functionName)){
                return true;
            }
        }
        return false;
	}

	public void exit() {
        PluginWrapper.runOnMainThread(new Runnable() {
			
			@Override
			public void run() {
				// Opens the SDK's quit screen in the current orientation; its result is a JSON
				// string carrying a which number and a label.
				Intent intent = getQuitIntent(QH360Wrapper.isLandscape(mContext));
				Matrix.invokeActivity(mContext, intent, new IDispatcherCallback() {

					@Override
					public void onFinished(String result) {
						try {
							LogD("onFinished(" + result +")");
							JSONObject jsonObj = new JSONObject(result);
							int which = jsonObj.getInt("which");
							String label = jsonObj.getString("label");
							// Only which == 2 is acted on: it reports code 12 with the label and
							// then destroys the SDK, and any other value reports nothing.
							switch (which) {
							case 2:
								// 此处处理关闭
								actionResult(12, label);
								Matrix.destroy(mContext);
								break;
							default:
								break;
							}

						} catch (JSONException e) {
							// A malformed result or a missing field is only logged, and no action
							// result is sent.
							LogE(
									"exit onFinished error",
									e);
						}
					}

				});
			}
		});
	}

    /**
     * Bundles the orientation flag with function code 2050 and addresses ContainerActivity;
     * getBBSIntent has the same shape with 2049.
     */
    private Intent getQuitIntent(boolean isLandScape) {
        Bundle bundle = new Bundle();
        bundle.putBoolean("screen_orientation",
                isLandScape);
        bundle.putInt("function_code",
                2050);
        Intent intent = new Intent(mContext,
                ContainerActivity.class);
        intent.putExtras(bundle);
        return intent;
    }

    /**
     * When not logged in this only starts login, and nothing here reissues the query after login
     * succeeds, so the caller has to call again after code 2.
     */
    public void antiAddictionQuery() {
		if (!isLogined()) {
			login();

		} else {
			PluginWrapper.runOnMainThread(new Runnable() {

				@Override
				public void run() {
					// Uses the stored user id and token; the raw SDK result string is forwarded as
					// code 13 without parsing.
					Intent intent = getAntiAddictionIntent(
							QH360Wrapper.getUserID(),
							QH360Wrapper.getmToken());
					Matrix.execute(mContext, intent,
							new IDispatcherCallback() {
								@Override
								public void onFinished(String data) {
									actionResult(13, data);
								}
							});
				}
			});
		}
    }

    /**
     * Carries the token and user id with function code 2052 and, unlike the quit and forum
     * intents, no orientation flag.
     */
    private Intent getAntiAddictionIntent(String qihooUserId, String accessToken) {
        Bundle bundle = new Bundle();
        bundle.putString("access_token", accessToken);
        bundle.putString("qihoo_user_id", qihooUserId);
        bundle.putInt("function_code",
                2052);
        Intent intent = new Intent(mContext, ContainerActivity.class);
        intent.putExtras(bundle);
        return intent;
    }

    /**
     * Same login-first rule as antiAddictionQuery; the SDK result string is reported unparsed as
     * code 14.
     */
    public void realNameRegister() {
		if (!isLogined()) {
			login();
		} else {
			PluginWrapper.runOnMainThread(new Runnable() {

				@Override
				public void run() {
					Intent intent = getRealNameRegisterIntent(
							QH360Wrapper.isLandscape(mContext),
							true,
							QH360Wrapper.getUserID());
					Matrix.invokeActivity(mContext, intent, new IDispatcherCallback() {
						@Override
						public void onFinished(String result) {
							actionResult(14, result);
						}
					});
				}
			});
		}
    }

    /**
     * realNameRegister always passes true for the background transparency flag.
     */
    private Intent getRealNameRegisterIntent(boolean isLandScape, boolean isBgTransparent, String qihooUserId) {
        Bundle bundle = new Bundle();
        bundle.putBoolean("screen_orientation",
                isLandScape);
        bundle.putBoolean("login_bg_transparent",
                isBgTransparent);
        bundle.putString("qihoo_user_id", qihooUserId);
        bundle.putInt("function_code",
                260);

        Intent intent = new Intent(mContext,
                ContainerActivity.class);
        intent.putExtras(bundle);
        return intent;
    }

    /**
     * Unlike login, this does not check SDKInited; it uses mode 258, maps success to 15 and
     * failure to 16, and drops the SDK's own failure code.
     */
    public void accountSwitch() {
        PluginWrapper.runOnMainThread(new Runnable() {
			@Override
			public void run() {
				QH360Wrapper.userLogin(mContext, 258,
						new ILoginCallback() {
					@Override
					public void onSuccessed(int code, String msg) {                            
						actionResult(15, msg);
					}

					@Override
					public void onFailed(int code, String msg) {
						actionResult(16, msg);
					}
				});
			}
		});
    }

	public void enterPlatform() {
		PluginWrapper.runOnMainThread(new Runnable() {
			public void run() {
				Intent intent = getBBSIntent(QH360Wrapper.isLandscape(mContext));
				// With a null callback the forum screen reports no result back to this adapter.
				Matrix.invokeActivity(mContext, intent, null);
			}
		});
	}

    private Intent getBBSIntent(boolean isLandScape) {
        Bundle bundle = new Bundle();
        bundle.putBoolean("screen_orientation",
                isLandScape);
        bundle.putInt("function_code",
                2049);
        Intent intent = new Intent(mContext,
                ContainerActivity.class);
        intent.putExtras(bundle);
        return intent;
    }
    
	/**
	 * Single exit point for every outcome; it is static so the anonymous SDK callbacks can reach
	 * it, and it names mAdapter, the last constructed instance, as the source.
	 */
	public static void actionResult(int code, String msg) {
		LogD("actionResult( " + code + ", " + msg + ") invoked!");
		UserWrapper.onActionResult(mAdapter, code, msg);
	}
	
}
