/*
 * Hosts the game on a GL surface and passes Android lifecycle, new-intent and activity-result
 * events to PluginWrapper alongside the native game code. onCreate loads the native library,
 * builds the views, and stores the instance in the static mContext and a main-thread Handler in
 * mUIHandler. The static helpers for the pay-mode chooser, message dialogs and exit use those two
 * fields, so they only work after onCreate has run. isGameRunning is set by resume, pause and
 * stop, and decides whether a focus change resumes sound.
 */
package com.ixtaren.cutefighters2014.elravik;

import android.app.ActivityManager;
import android.app.AlertDialog;
import android.app.KeyguardManager;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.res.Configuration;
import android.os.Bundle;
import android.os.Handler;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;

import com.elravik.framework.PluginWrapper;
import com.ixtaren.GameActivity;
import com.ixtaren.GameGLSurfaceView;
import com.ixtaren.GameRender;
import com.ixtaren.SoundManager;

/**
 * Game activity that forwards lifecycle, new-intent and activity-result events to the ElraVik
 * PluginWrapper and also runs itself as a Runnable on a thread started in onCreate.
 */
public class GameActivityElravik extends GameActivity implements Runnable {
	GameGLSurfaceView mGLView;
	public static boolean alertCancleable = true;

	public static GameActivityElravik mContext;

	/**
	 * Builds a dialog with one button per channel id. Each label is the string resource named
	 * "Channel" plus the id, so "7" looks up Channel7, and each tag keeps the raw id. The shared
	 * listener passes that tag to PlatformAndroid.nativePayMode. Each call replaces myLayout with
	 * a new layout.
	 */
	public static void ChoosePayMode(String[] channel)
	{
		myLayout = new LinearLayout(mContext);
		View.OnClickListener paych_listener = new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				PlatformAndroid.nativePayMode((String)v.getTag());
			}
		};
		
		for(int i=0; i<channel.length; i++ ){
			Button btn = new Button(mContext);
			btn.setText(getResourceId("Channel" + channel[i], "string"));
			btn.setOnClickListener(paych_listener);
			btn.setTag(channel[i]);
			myLayout.addView(btn);
		}
		
		AlertDialog.Builder builder = new AlertDialog.Builder(mContext);
		builder.setView(myLayout);
		builder.setTitle("UI PAY");
		builder.show();
	}
	
	/**
	 * Looks a resource up by name and type in this app's own package through mContext, so it needs
	 * onCreate to have stored the instance.
	 */
	private static int getResourceId(String name, String type){
		return mContext.getResources().getIdentifier(name, type, mContext.getPackageName());
	}
	
	public static void Exit(){
		mContext.finish();
		System.exit(0);
		android.os.Process.killProcess(android.os.Process.myPid());
	}
	
	/**
	 * 检查当前系统是否处于非锁定状态（未处于键盘锁定输入模式时返回true）
	 */
	public static final boolean isScreenLocked(Context context) {
		KeyguardManager mKeyguardManager = (KeyguardManager) context.getSystemService(Context.KEYGUARD_SERVICE);
		return !mKeyguardManager.inKeyguardRestrictedInputMode();
	}
	
	private static LinearLayout myLayout;

	public native void nativeExit();
	public native void nativeDestroy();
	public static native String nativeGetChannelId();	
	public static native boolean nativeIsInToolBarShowing();
	public static native boolean nativeIsInBattle();
	public static native void nativeShowToolBar();
	public static native void nativeHideToolBar();
	// elravik method:
	public static native void nativeInitPlugins();
	// elravik end
	
	public static native void nativeLogOut();
	
	public static void onExitGame()
	{
		System.out.println("elravik test onExitGame 1");
		// Only for channel id "000054": the exit dialog is made non-cancelable. The toolbar is
		// hidden if it is showing or a battle is on, and shown otherwise.
		if(nativeGetChannelId().equals("000054"))
		{
			alertCancleable = false;
			
			if(nativeIsInToolBarShowing())
			{
				nativeHideToolBar();
			}
			else if(!nativeIsInBattle())
			{
				nativeShowToolBar();
			}
			else
			{
				nativeHideToolBar();
			}
		} 
		new AlertDialog.Builder(app)
		.setIcon(R.drawable.ic_launcher)
		.setTitle("用户退出")
		.setMessage("是否退出程序?")                     
		.setNegativeButton("取消",                    
				new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int which) {                             
				// On that same channel, cancelling brings the toolbar back unless a battle is
				// running.
				if(nativeGetChannelId().equals("000054"))
				{
					if(!nativeIsInBattle()) {
						nativeShowToolBar();
					}
				}
			}                    
		}).setPositiveButton("确定",                  
				new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int which) {  
				dialog.dismiss();  
				System.exit(0);
				android.os.Process.killProcess(android.os.Process.myPid());
				mContext.finish();	
			}  
		}).setCancelable(alertCancleable).show();
		Log.i("test", "返回键按下");

	}
	
	@Override
	public void onContentChanged() {
		super.onContentChanged();
		System.out.println("=======onContentChanged==================");
	}

	@Override
	protected void onNewIntent(Intent intent) {
		PluginWrapper.onNewIntent(intent);
		super.onNewIntent(intent);
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Only the first back event of a press (repeat count 0) is consumed and handed to
		// nativeExit. Held-key repeats and all other keys go to the default handling.
		if (keyCode == KeyEvent.KEYCODE_BACK && event.getRepeatCount() == 0) {
			System.out.println("elravik test onKeyDown 1");
			nativeExit();	
			return true;
		} else {
			System.out.println("elravik test onKeyDown 2");
			return super.onKeyDown(keyCode, event);
		}
	}

	@Override
	public void onLowMemory() {
		super.onLowMemory();
		System.out.println("=======LowMemory==================");
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// The plugin sees the result before the base class does, and closeWait runs after both
		// have handled it.
		PluginWrapper.onActivityResult(requestCode, resultCode, data);
		super.onActivityResult(requestCode, resultCode, data); 
		closeWait();
	}

	@Override
	protected void onRestart() {
		PluginWrapper.onRestart();
		super.onRestart();
	}

	@Override
	protected void onStop() {
		// Cleared before the plugin and base class stop, so onWindowFocusChanged no longer resumes
		// sound while stopped.
		isGameRunning = false;
		// elravik onStop
		PluginWrapper.onStop();
		
		System.out.println("==============[GameActivity][onStop]===========");
		super.onStop();
		System.out.println("==============[GameActivity][onStopOver]===========");
	}

	@Override
	public void onConfigurationChanged(Configuration newConfig) {
		System.out.println("==============[GameActivity][onConfigurationChanged]===========");
		super.onConfigurationChanged(newConfig);

		if (newConfig.hardKeyboardHidden == Configuration.HARDKEYBOARDHIDDEN_NO) {
		} else {
		}
	}

	@Override
	protected void onResume() {
		// Set first, so a focus change arriving after resume restarts sound in
		// onWindowFocusChanged.
		isGameRunning = true;
		System.out.println("==============[GameActivity][OnResume]===========");
		super.onResume();
		GameRender.nativeOnResume();

		// elravik onResume
		PluginWrapper.onResume();
		System.out.println("==============[GameActivity][OnResumeOVER]=========");
	}

	@Override
	protected void onPause() {
		isGameRunning = false;
		System.out.println("==============[GameActivity][OnPause]===========");
		super.onPause();
		GameRender.nativeOnPause();
		SoundManager.OnPause();

		// elravik onPause
		PluginWrapper.onPause();
		System.out.println("==============[GameActivity][OnPause Over]===========");
	}

	@Override
	public void onWindowAttributesChanged(
			android.view.WindowManager.LayoutParams params) {
		super.onWindowAttributesChanged(params);
		System.out
		.println("=======onWindowAttributesChanged==================");
	}

	@Override
	public void onWindowFocusChanged(boolean hasFocus) {
		super.onWindowFocusChanged(hasFocus);
		System.out.println("=======onWindowFocusChanged==================");
		// Sound resumes on any focus change, gained or lost, but only while isGameRunning is true,
		// that is, between onResume and onPause or onStop.
		if (isGameRunning) {
			SoundManager.OnResume();
		}
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		System.out.println("elravik test onCreate 1");
		super.onCreate(savedInstanceState);
		System.out.println("elravik test onCreate 2");
		setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);

		// 兼容电脑用es2加载驱动程序
		isSupportEs2 = ((ActivityManager) app
				.getSystemService(ACTIVITY_SERVICE))
				.getDeviceConfigurationInfo().reqGlEsVersion >= 0x20000;
		System.out.println("elravik test onCreate 3");
		// The native library is loaded before any native method in this class runs, including
		// nativeInitPlugins further down.
		System.loadLibrary("TTMX");
		System.out.println("elravik test onCreate 4");
		
		initPackageInfo();
		System.out.println("elravik test onCreate 5");
		// Runs this activity's run method on its own thread while setup continues on the main
		// thread.
		Thread thread =new Thread(this);
		System.out.println("elravik test onCreate 6");
		thread.start();
		System.out.println("elravik test onCreate 7");
		initPaths(getPath());
		System.out.println("elravik test onCreate 8");
		System.out.println("==============[GameActivity360][onCreate]===========");

		// keep screen on
		getWindow().setFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON,
				WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
		setContentView(R.layout.main);
		mGLView = (GameGLSurfaceView) findViewById(R.id.glView);
		GameGLSurfaceView.mainView.setTextField((EditText) findViewById(R.id.textField));
		mGLView.setVisibility(View.VISIBLE);

		// Set only after the content view exists; the static helpers use it as their Context.
		mContext = this;

		System.out.println("==============[GameActivity][onCreate]==========1=");
		
		//用于在主线程中弹出提示框
		System.out.println("elravik test onCreate 9");
		// Created here on the main thread, so showDialog can post to it from any thread. A call to
		// showDialog before this line runs would find it null.
		mUIHandler = new Handler();

		// onCreate elravik
		System.out.println("elravik test onCreate 10");
		// PluginWrapper is initialised with this activity before the native side sets up its
		// plugins.
		PluginWrapper.init(this);
		System.out.println("elravik test onCreate 11");
		nativeInitPlugins();
		System.out.println("elravik test onCreate 12");
	}
	//弹出提示框
	private static Handler mUIHandler = null;	
	
	/**
	 * Posts through mUIHandler so the dialog is built on the main thread, whatever thread calls
	 * this; the OK button only closes it.
	 */
	public static void showDialog(final String curTitle, final String curMsg){
		mUIHandler.post(new Runnable() {
			public void run() {
				new AlertDialog.Builder(mContext).setTitle(curTitle)
				.setMessage(curMsg)
				.setPositiveButton("确定",new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog,int which) {}
				}).create().show();
			}
		});
	}

	@Override
	protected void onDestroy() {
		System.out.println("==============[GameActivity][onDestroy]===========");
		// onDestroy elravik
		PluginWrapper.onDestroy();
		super.onDestroy();

		// The native side is torn down last, after the plugin and the base class.
		nativeDestroy();
	}
}
