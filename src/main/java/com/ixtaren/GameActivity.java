/*
 * Bridges an Android activity and native game code: static helpers reach the system through the
 * static app instance set in the constructor, and native methods receive dialog button presses and
 * OBB unzip progress. It picks a resource directory on external or internal storage by free space,
 * remembers that choice in shared preferences, extracts an OBB zip into a chosen folder, and
 * gathers paths and device details for GameRender.InitPaths. It also shows wait spinners and alert
 * dialogs on the UI thread, forwards analytics events to an agent built in onCreate, and offers
 * HTTP GET, SMS, URL opening, clipboard, logcat capture and recursive delete. The constructor must
 * run before any static helper, and onCreate before the clipboard and analytics calls, because
 * those fill static fields the others read.
 */
package com.ixtaren;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.PendingIntent;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.res.AssetFileDescriptor;
import android.content.res.AssetManager;
import android.net.Uri;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.os.Build;
import android.os.Bundle;
import android.os.Debug;
import android.os.Environment;
import android.os.StatFs;
import android.provider.Settings;
import android.telephony.SmsManager;
import android.text.ClipboardManager;
import android.util.Log;
import android.widget.FrameLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;

import com.sinaweiyouxiandroidsdk.analytices.AnalyticesClickAgent;
import com.sinaweiyouxiandroidsdk.analytices.AnalyticesUtils;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.util.ArrayList;
import java.util.List;
import java.util.zip.ZipEntry;
import java.util.zip.ZipFile;
import java.util.zip.ZipInputStream;

import org.apache.http.HttpResponse;
import org.apache.http.HttpStatus;
import org.apache.http.StatusLine;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.params.CoreConnectionPNames;
import org.apache.http.util.EntityUtils;

public class GameActivity extends Activity
{
	/**
	 * The single wait dialog on screen; showWait cancels and replaces it, closeWait cancels it and
	 * resets it to null, and both touch it only from runnables posted to the UI thread.
	 */
	public static ProgressDialog progressDialog;
	/**
	 * Set by the constructor; nearly every static helper here dereferences it, so none of those
	 * may be called before an instance exists.
	 */
	public static GameActivity app; 
	public static ClipboardManager mClipBoard;
	/**
	 * Both resource paths are rebuilt from the package name and version by initPackageInfo;
	 * memoryCheck and getPath prefix them with a storage root.
	 */
	public static String SD_RESOURCE = "/cutefighters2014_resourcenew";
	public static String SYS_RESOURCE = "/data/com.ixtaren.cutefighters2014/files/cutefighters2014_resourcenew";
	public static final String PERENCES_NAME = "cutefighters_data";
	public static final String RESOURCE_LOND_PATH_KEY = "loadPathkey";
	public static final String RESOURCE_LOND_PATH_NONE = "none";
	/**
	 * False by default; passed unchanged to GameRender.InitPaths.
	 */
	public static boolean isSupportEs2=false;//是否支持opengl2.0
	/**
	 * Filled by memoryCheck with the chosen resource directory and stays empty until then.
	 */
	public static String UPDATE_SAVENAME = "";
	public static String HOMEPAGE = "http://www.mydrivers.com";
	/**
	 * Staging fields shared by the unzip pair: UnZipFolder must set all three before DoUnZipFolder
	 * reads them.
	 */
	private static int obbZipFileCount;
	private static String obbUnZipDest;
	private static String obbUnZipSrc;
	public static final String AUDIO_RESOURCE_PATH="/audio";
	public static boolean isSupportMultipleContext=true;
	public static ScreenActionReceiver screenActionReceiver = new ScreenActionReceiver();
	public static boolean isGameRunning = false;
	/**
	 * Passed as the last argument to GameRender.InitPaths.
	 */
	public static int channelId=0;
	protected static FrameLayout fram;
	protected static ProgressBar bar1;
	protected static RelativeLayout relative;
	/**
	 * Told of each dialog button press in showDialog, after the native callback; add and remove
	 * reject duplicates and absent entries.
	 */
	private static List<MessageBoxListener> msgBoxListeners = new ArrayList<MessageBoxListener>();	
	/**
	 * Fixed values for channelId; only CHANNEL_COMMON lies outside the run from 0 to 16.
	 */
	public  static final int CHANNEL_NORMAL=0;//正常版
	public  static final int CHANNEL_91=1;//91
	public  static final int CHANNEL_UC=2;//UC
	public  static final int CHANNEL_DL=3;//当乐
	public  static final int CHANNEL_360=4;//360
	public  static final int CHANNEL_QQ=5;//腾讯
	public  static final int CHANNEL_AnZhi=6;//安智
	public  static final int CHANNEL_APPCHINA=7;//应用汇
	public  static final int CHANNEL_BAIDU=8;//百度
	public  static final int CHANNEL_JIYOU=9;
	public  static final int CHANNEL_DIANJIN=10;//点金
	public  static final int CHANNEL_XIAOMI=11;//小米
	public  static final int CHANNEL_JF=12;
	public  static final int CHANNEL_DIANXIN=13;//点心
	public  static final int CHANNEL_HTC=14;//HTC
	public  static final int CHANNEL_C3G=15;
	public  static final int CHANNEL_PPS=16;//PPS网游
	public  static final int CHANNEL_COMMON=255;
	/**
	 * mClipBoard is only set in onCreate, so calling this earlier throws a NullPointerException.
	 */
	public static void  CopyToSystemClipBoard(String string) throws Exception
	{
		mClipBoard.setText(string);
	}
	/**
	 * Streams each entry of obbUnZipSrc into obbUnZipDest and calls
	 * nativeOnOBBMainFileUnzipping(index, total) before writing each entry, with the index
	 * starting at 1; a three-entry zip gives (1,3), (2,3), (3,3) and leaves c at 4.
	 */
	public static void DoUnZipFolder() throws Exception
	{
		System.out.println("==============[GameActivityJODO][DoUnZipFolder]==========1= ");
		ZipInputStream zis = new ZipInputStream(new FileInputStream(obbUnZipSrc));
		int c = 1;  
		ZipEntry entry = null; 
		while ((entry = zis.getNextEntry()) != null) 
		{   
			String temp = entry.getName();
			
			nativeOnOBBMainFileUnzipping(c,obbZipFileCount);
			c++;
			if (entry.isDirectory()) {
				// Directory entry names end in "/", so "sounds/" becomes "sounds" before it is
				// resolved.
				String tempName = temp.substring(0,temp.length()-1);   // 去掉后面的 "/" 
				File dirlist = resolveZipEntry(obbUnZipDest, tempName);   
				dirlist.mkdirs();
			}else  {    
				File file = resolveZipEntry(obbUnZipDest, temp); 
				// createNewFile throws if the parent folder does not exist yet, so a file entry
				// depends on its directory entry coming earlier in the archive.
				file.createNewFile();
				FileOutputStream fos = new FileOutputStream(file);
				int count_data;
				byte data[] = new byte[1024]; 
				// read returns -1 at the end of the current entry rather than the end of the
				// archive, so this loop copies exactly one entry.
				while ((count_data = zis.read(data)) != -1) {   
					fos.write(data, 0, count_data);     
					fos.flush();    
				}    
				fos.close();
			} 
			
    } 
    zis.close(); 
    System.out.println("==============[GameActivityJODO][DoUnZipFolder]========== c:" + c
      +"  obbZipFileCount:"+obbZipFileCount); 
}

	/**
	 * Resolves name under dest by canonical path and throws IOException unless the result is dest
	 * itself or lies beneath it; for example, dest "/a/b" with name "../c" gives "/a/c", which
	 * fails the "/a/b/" prefix test.
	 */
	private static File resolveZipEntry(String dest, String name) throws IOException
	{
		File baseDir = new File(dest + File.separator).getCanonicalFile();
		File target = new File(dest + File.separator + name).getCanonicalFile();
		String basePath = baseDir.getPath();
		// The trailing separator keeps a sibling such as "/a/bc" from passing a prefix check
		// against "/a/b".
		if (!basePath.endsWith(File.separator)) {
			basePath += File.separator;
		}
		if (!target.equals(baseDir) && !target.getPath().startsWith(basePath)) {
			throw new IOException("Zip entry outside target directory: " + name);
		}
		return target;
	}

	public static String GetOBBFileHomeDir()
	{
		// Ends with "/", so callers append a bare file name.
		return Environment.getExternalStorageDirectory() + "/Android/obb/" + app.getPackageName() + "/";
	}
	
	public static String GetPackageName()
	{
		return app.getPackageName();
	}
	
	/**
	 * src is a file name inside the OBB folder. The entry count is read first through ZipFile so
	 * progress has a total, then extraction is handed to ThreadUtil.runOnMainThread. Exceptions
	 * raised during extraction are caught and dropped inside the runnable, so only failures to
	 * open the zip reach the caller.
	 */
	public static void UnZipFolder(String src,String dest) throws Exception{     
		String tempSrc = GetOBBFileHomeDir() + src;
		System.out.println("==============[GameActivityJODO][UnZipFolder]==========1= srcZipFile:" + tempSrc);
		obbUnZipSrc = tempSrc;
		obbUnZipDest = dest;
		
		ZipFile zipFile = new ZipFile(tempSrc);
		obbZipFileCount = zipFile.size();
		zipFile.close();
		
		ThreadUtil.runOnMainThread(new Runnable() {
			
			public void run() {
				try
				{
					DoUnZipFolder();
				}
				catch(Exception e)
				{
					
				}
				
			}
			
		});
		
	}
	public native void setLowMem(long mem);

	/**
	 * Returns 0 when openFd throws, for example for a missing or compressed asset. Example: offset
	 * 4096 and length 100 give 4096 × 2^32 + 100 = 17592186044516.
	 */
	public static long GetResourceInfo(String path)
	{
		long ret = 0;
		try
		{
			AssetManager am = app.getApplicationContext().getAssets();
			AssetFileDescriptor afd = am.openFd(path);
			// start offset in the high 32 bits, length in the low 32 bits
			ret = afd.getStartOffset() << 32 | afd.getLength();
			afd.close();
		}
		catch(IOException e)
		{
			
		}
		
		return ret;
		
	}
	
	public static String getAudioPath(){
		// Lives under the data-directory resource path from getPath, with "/audio" appended.
		return getPath() + AUDIO_RESOURCE_PATH;
	}
	
	/**
	 * Empties the tree through deleteAllFile, then removes dirPath itself; exceptions are printed,
	 * not thrown.
	 */
	public static void deleteDirectory(String dirPath) {
		  try {
				deleteAllFile(dirPath); // 下面的DeleteAllFile
				java.io.File myFilePath = new java.io.File(dirPath);
				 if (myFilePath.exists()) {
				  myFilePath.delete();
				 }
			  } catch (final Exception e) {
				   e.printStackTrace();
			 }
	}
	
	/**
	 * Deletes a plain file outright; for a directory it deletes child files and recurses into
	 * child directories, leaving the top folder itself for deleteDirectory.
	 */
	private static void deleteAllFile(String path) {
		File file = new File(path);
		if (!file.exists()) {
		 return;
		}

		if (file.isFile()) {
		 file.delete();
		 return;
		}

		if (file.isDirectory()) {
			String[] tempList = file.list();
			for (int i = 0; i < tempList.length; i++) {
			 File temp=null;
			    if (path.endsWith(File.separator)) {
			     temp = new File(path + tempList[i]);
			    } else {
			     temp = new File(path + File.separator + tempList[i]);
			    }
			   if (temp.isFile()) {
			    temp.delete();
			   }
			   if (temp.isDirectory()) {
			    // deleteAllFile empties the child, then deleteDirectory sweeps it again (now
			    // empty) and removes it, so nested folders disappear as well.
			    deleteAllFile(path + "/" + tempList[i]);
			    deleteDirectory(path + "/" + tempList[i]);
			   }
		  }
	 }
	
  }
	public native static void cancelPressed(int tag);
	public native static void okPressed(int tag);
	public native static void nativeOnOBBMainFileUnzipping(int recoverCount,int fileCount);
	
	/**
	 * contains uses equals, so an equal listener is never added twice, and false is returned in
	 * that case.
	 */
	public static boolean addMsgBoxListener(MessageBoxListener listener) {
		if (!msgBoxListeners.contains(listener)) {
			return msgBoxListeners.add(listener);
		}
		return false;
	}
	
	public static boolean removeMsgBoxListener(MessageBoxListener listener) {
		if(msgBoxListeners.contains(listener)) {
			return msgBoxListeners.remove(listener);
		}
		return false;
	}
	
	/**
	 * Version suffixes whose leftover resource folders run() deletes.
	 */
	String [] oldVersion = { "2.3.0", "2.4.2", "2.4.3"};
	
	/**
	 * Publishing this to app is what makes the static helpers usable; Http.init() runs once per
	 * instance.
	 */
	public GameActivity()
	{
		app = this;	
		Http.init();
	
	}
	/**
	 * Dumps the last 500 logcat lines in threadtime format, echoes each line to stdout, and
	 * concatenates them with no separator; returns whatever was read, or "" if the process cannot
	 * start.
	 */
	public  static String onNativeCrashed()
	{
		Log.e("handller", "[onNativeCrashed]handle");
		
		Log.e("crash", "doInBackground" + " "+"begin");
		String res="";
		Process process;
		try {
			process = Runtime.getRuntime().exec(new String[] { "logcat", "-d", "-t","500","-v","threadtime" });
		
			
			BufferedReader bufferedReader = new BufferedReader(	new InputStreamReader(process.getInputStream()));
			String line;
			while ((line = bufferedReader.readLine()) != null) { 
		        System.out.println("crash-report:"+line);
			    res+=line;
			}
			// Called only after the output stream reaches its end, so the dump is complete before
			// the process is destroyed.
			process.waitFor();	  
			process.destroy();
		} catch (IOException e) {
			e.printStackTrace();
		}catch (Exception e) {
			e.printStackTrace();
		}
		
		return res;
	}
  
	/**
	 * The receiver registered here is unregistered in onDestroy; the two calls must stay paired.
	 */
	protected void onCreate(Bundle savedInstanceState) {
    	Log.e("wade", "wade1");
    	super.onCreate(savedInstanceState);
    	Log.e("wade", "wade2");
		
    	mClipBoard=(ClipboardManager)this.getSystemService(Context.CLIPBOARD_SERVICE);        
    	IntentFilter screenFilter = new IntentFilter(Intent.ACTION_SCREEN_OFF);
    	screenFilter.addAction(Intent.ACTION_USER_PRESENT);
    	registerReceiver(screenActionReceiver, screenFilter);
    	InitSinaAnalytics();
	}

	protected void onDestroy() {
		unregisterReceiver(screenActionReceiver);
		super.onDestroy();
	}
	/**
	 * Creates the starting agent with -1 ids, which SinaLoginAnalytic later replaces with one
	 * bound to a user.
	 */
	private void InitSinaAnalytics()
	{
        Log.e("SinaAnalytic", "SinaAnalytics test InitSinaAnalytics");
		
		//启动
        AnalyticesUtils.setDebugMode(false);
        mAnalyticesClickAgent = new AnalyticesClickAgent(-1, "-1");
        mAnalyticesClickAgent.openApp(app);
        Log.e("SinaAnalytic", "SinaAnalytics test openApp");
        
	}
	
	private static AnalyticesClickAgent     mAnalyticesClickAgent     = null;

	/**
	 * Uses whichever agent is current, so it needs onCreate to have run first.
	 */
	public static void SinaCreateRoleAnalytic()
	{
		Log.e("SinaAnalytic", "SinaAnalytics test SinaCreateRoleAnalytic");
		
		//新建角色
		mAnalyticesClickAgent.createRole(app);
	}
	/**
	 * Replaces the shared agent, so every later createRole and pay call reports under this userId.
	 */
	public static void SinaLoginAnalytic(int userId )
	{
		Log.e("SinaAnalytic", "SinaAnalytics test SinaLoginAnalytic userId: " + userId);

		//登陆
		mAnalyticesClickAgent = new AnalyticesClickAgent(userId, "-1");
        mAnalyticesClickAgent.login(app);		
	}
	
	public static void SinaPayAnalytic(String orderno,String strpayPrice)
	{
		// The price must be a whole-number string: "600" gives 600.0f, while "6.00" throws
		// NumberFormatException to the caller.
		int payPrice = Integer.parseInt(strpayPrice);
		float price = payPrice;
		mAnalyticesClickAgent.pay(app, price, 1001, orderno);
		Log.e("SinaAnalytic", "SinaAnalytics test pay order_no: " + orderno);
		Log.e("SinaAnalytic", "SinaAnalytics test pay cash: " + price);
	}
	
	public static void OpenURL(String url)
	{
		Log.i("test", "open url = " + url);
		try {
			Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
			app.startActivity(intent);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	
	/**
	 * name is captured by the runnable and shown as the dialog text.
	 */
	public static void showWait(String name)//显示窗口显示加载图标
	{
		
		GameActivity.app.runOnUiThread(new Runnable()
		{			
			public void run()
			{	
				// This runs on the UI thread, where runOnUiThread executes at once, so the old
				// dialog is cancelled before the new one is created.
				GameActivity.closeWait();				
				progressDialog=new ProgressDialog(GameActivity.app);
				progressDialog.setMessage(name);				
				progressDialog.setIndeterminate(true);
		        progressDialog.setCancelable(false);
				progressDialog.show();
			}
		});
	}	
	
	/**
	 * Same flow as the version above, with a fixed loading message.
	 */
	public static void showWait()//显示窗口显示加载图标
	{
		Log.e("showWait","showWait 123123123");
		GameActivity.app.runOnUiThread(new Runnable()
		{			
			public void run()
			{			
				GameActivity.closeWait();
				progressDialog=new ProgressDialog(GameActivity.app);
				progressDialog.setMessage("正在加载...");				
				progressDialog.setIndeterminate(true);
		        progressDialog.setCancelable(false);
				progressDialog.show();
			}
		});
	}
	
	public static void closeWait()//关闭加载窗口
	{
		GameActivity.app.runOnUiThread(new Runnable()
		{			
			public void run()
			{				
				if(progressDialog!=null)
				{
					progressDialog.cancel();
					progressDialog=null;
				}
			}
		});
	}
	
	/**
	 * A btnCount of 1 or less shows only the confirm button, and anything above 1 adds cancel; tag
	 * is passed back unchanged to the native side and to listeners.
	 */
	public static void showDialog(final String title ,final String text ,final int tag ,final int btnCount){
		Log.i("test", "showDialog title = "+title+", text = "+text+", tag = "+tag+", btnCount = "+btnCount);
		GameActivity.app.runOnUiThread(new Runnable(){
			public void run() {
				
				AlertDialog.Builder builder = new AlertDialog.Builder(app)
		           .setTitle(title)
		           .setMessage(text);
				if(btnCount > 1){
					builder.setNegativeButton("取消", new DialogInterface.OnClickListener() {
		               public void onClick(DialogInterface dialog, int whichButton)
		               {
		            	 // The native callback fires first, then each listener in registration
		            	 // order; null entries are skipped.
		            	 cancelPressed(tag);  
		            	 if( msgBoxListeners != null ){
			            	 for( int i = 0 ; i < msgBoxListeners.size(); i++ ){
			            		 MessageBoxListener msgListener = msgBoxListeners.get(i);
			            		 if( msgListener != null ) msgListener.cancelPressed(tag);
			            	 }
		            	 }
		               }
		           });
				}		
				builder.setPositiveButton("确定", new DialogInterface.OnClickListener() {
	               public void onClick(DialogInterface dialog, int whichButton){
	            	   okPressed(tag);
	            	   if( msgBoxListeners != null ){
		            	   for( int i = 0 ; i < msgBoxListeners.size(); i++ ){
		            		   MessageBoxListener msgListener = msgBoxListeners.get(i);
		            		   if( msgListener != null ) msgListener.okPressed(tag);
		            	   }
	            	   }
	               }
				});

				builder.show();
				}
	       });
	} 	
      @Override
	   public void onRestoreInstanceState(Bundle inState) {
	     super.onRestoreInstanceState(inState);
	   }

	   @Override
	   public void onSaveInstanceState(Bundle outState) {
	     super.onSaveInstanceState(outState);
	   }
	
	

	/**
	 * The PendingIntent reopens GameActivity once the message is sent; any failure is only
	 * printed.
	 */
	public static void sendSMS(String number, String message) {
		try{
			Log.i("test", "num==" + number+"   msg=="+message);
			Intent intent = new Intent(app, GameActivity.class);
			PendingIntent pi = PendingIntent.getActivity(app, 0, intent, 0);
			SmsManager mg = SmsManager.getDefault();
			mg.sendTextMessage(number, null, message, pi, null);
			Log.i("test", "msgok");
		}
		catch(Exception e){
			e.printStackTrace();
		}
	}
	
	
	/**
	 * Example: package "p" with version "1.2" gives SYS_RESOURCE
	 * "/data/p/files/cutefighters2014_resource1.2" and SD_RESOURCE
	 * "/p/cutefighters2014_resource1.2". The return value of getAudioPath is discarded.
	 */
	public static void initPackageInfo(){
		try {
			PackageInfo info = app.getPackageManager().getPackageInfo(app.getPackageName(), 0);
			String version = info.versionName;
			String name = info.packageName;
			SYS_RESOURCE = "/data/"+name+"/files/cutefighters2014_resource"+version;
			SD_RESOURCE = "/"+name+"/cutefighters2014_resource"+version;
			GameActivity.getAudioPath();
		} catch (PackageManager.NameNotFoundException e) {
			e.printStackTrace();
		}
	}
	
	/**
	 * Gathers the app label, version name, device id, OS release and a trimmed model string, then
	 * passes them with channelId and isSupportEs2 to GameRender.InitPaths; failures are printed
	 * and the call is skipped.
	 */
	public static void initPaths(String updatePath){
		String deviceID = getDeviceID();
	
		try {
			PackageManager pm = app.getPackageManager();
			PackageInfo pi;
			pi = pm.getPackageInfo(app.getPackageName(), 0);
			String name = app.getApplicationInfo().loadLabel(pm).toString();
			String packetVersion = pi.versionName;
			
			String osVersion = getAndroidOSVersion();
			String modelInfo = Build.MODEL;
			// Models longer than 32 characters keep their first 31, and a model of exactly 32 is
			// kept whole; spaces are stripped after truncation, so the result can be shorter
			// still.
			if (modelInfo.length() > 32) {
				modelInfo = modelInfo.substring(0, 31);
			}
			modelInfo = modelInfo.replace(" ", "");
			

			System.out.println("ok in GameActiviy InitPath   1["+app.getPackageResourcePath()+"] 2["+app.getFilesDir().getAbsolutePath()+"] 3["+updatePath+"]");
			GameRender.InitPaths(app.getPackageResourcePath(),app.getFilesDir().getAbsolutePath(),updatePath,name,packetVersion,deviceID,isSupportEs2,osVersion,modelInfo,channelId);
		} catch (Exception e) {
			e.printStackTrace();
		} 
		
	}
	
	/**
	 * Both memory figures are in kilobytes, truncated to int.
	 */
	public static int getAvailableMem(){
		return (int) (Debug.getNativeHeapSize() / 1024);
	}
	
	public static int getmem_SELF() {
		return (int) (Debug.getNativeHeapAllocatedSize() / 1024);
	}
	
	/**
	 * size is in megabytes. Returns 1 when a directory was chosen and stored, 0 when the stored
	 * path is on the SD card but that card lacks room for more than 90 MB, and -1 when internal
	 * storage is also too small.
	 */
	public static int memoryCheck(int size) {
		boolean isSDCanUse =false;
		boolean isSDMounted = false;
		int isOk = 1;
		// Long arithmetic avoids int overflow: a size of 3000 is 3,145,728,000 bytes, above the
		// int maximum.
		long needMem = size * 1024L * 1024;
		String status = Environment.getExternalStorageState();
		if (status.equals(Environment.MEDIA_MOUNTED)) {
			File path = Environment.getExternalStorageDirectory();
			StatFs stat = new StatFs(path.getPath());

			long blockSize = stat.getBlockSize();

			long availableBlocks = stat.getAvailableBlocks();
			long availableSize = blockSize * availableBlocks;
			Log.i("test", "sdcard  availSize=="+ (availableSize / 1024 / 1024)+ "   size=="+size);
			if (availableSize > needMem) {

				UPDATE_SAVENAME = path.getPath() +SD_RESOURCE;
				File saveDir = new File(UPDATE_SAVENAME);
				if (!saveDir.exists()) {
					saveDir.mkdirs();
				}
				// The SD card is kept only on first run (getPerences returns "none") or when the
				// stored path is already this one; a different stored path falls through to
				// internal storage.
				if(getPerences(RESOURCE_LOND_PATH_KEY).equals(RESOURCE_LOND_PATH_NONE)){
					isSDCanUse = true;
					setPerences(RESOURCE_LOND_PATH_KEY, UPDATE_SAVENAME);
				}else if(getPerences(RESOURCE_LOND_PATH_KEY).equals(UPDATE_SAVENAME)){
					isSDCanUse = true;
				}
				if (isSDCanUse) {
					setPerences(RESOURCE_LOND_PATH_KEY, UPDATE_SAVENAME);
					return isOk;
				}
				// Only requests above 50 MB tell GameRender about the SD path before falling
				// through.
				if(size > 50){
					initPaths(UPDATE_SAVENAME);
				}
			} else {
				// Returns 0 only when the stored path is this SD path and size is over 90;
				// otherwise the method goes on to internal storage.
				if(getPerences(RESOURCE_LOND_PATH_KEY).equals(path.getPath() +SD_RESOURCE)&&size>90){
					return 0;
				}
			}
			// Marks that the card was mounted but not chosen, which makes the internal branch call
			// initPaths.
			isSDMounted = true;
		}
		// fall back to the internal data directory
		File file = Environment.getDataDirectory();
		StatFs stats = new StatFs(file.getPath());
		long sysBlockSize = stats.getBlockSize();
		long sysAvailableBlocks = stats.getAvailableBlocks();
		long sysAvailableSize = sysBlockSize * sysAvailableBlocks;
		// The test is strict, so free space exactly equal to the need counts as too little.
		if (sysAvailableSize > needMem) {
			UPDATE_SAVENAME = file.getPath() + SYS_RESOURCE;
			File saveDir = new File(UPDATE_SAVENAME);
			if (!saveDir.exists()) {
				saveDir.mkdirs();
			}
			if(isSDMounted){
				Log.i("test", "path=="+UPDATE_SAVENAME);
		
				initPaths(UPDATE_SAVENAME);
			}
			// Stored so the next run's checks compare against this directory.
			setPerences(RESOURCE_LOND_PATH_KEY, UPDATE_SAVENAME);
		}
		else {
			isOk = -1;
		}
		return isOk;
	}
	
	/**
	 * "homepage" returns HOMEPAGE directly; any other key reads a manifest meta-data string, where
	 * a "channel" value longer than 50 characters loses its first character, and a missing value
	 * or a failure yields "".
	 */
	public static String getApplicationInfoBykey(String key) {
		String msg = "";
		if(key.equals("homepage")){
			msg = HOMEPAGE;
		}else{
			try {
				ApplicationInfo ai = app.getPackageManager()
						.getApplicationInfo(app.getPackageName(),
								PackageManager.GET_META_DATA);
				if (ai != null) {
					msg = ai.metaData.getString(key);
                if(key.equals("channel")&&msg.length()>50){
                	msg = msg.substring(1, msg.length());
                }
				}
			} catch (Exception e) {
				e.printStackTrace();
			} 
			Log.i("test", "msg===" + msg);
			if(msg == null){
				msg = "";
			}
		}
		return msg;
	}
	
	/**
	 * Bundle.getInt gives 0 for a missing key, and any exception also leaves 0.
	 */
	public static int getApplicationInfoBykeyRI(String key) {
		int msg = 0;
	
				try {
					ApplicationInfo ai = app.getPackageManager()
							.getApplicationInfo(app.getPackageName(),
									PackageManager.GET_META_DATA);
					if (ai != null) {
						msg = ai.metaData.getInt(key);
					}
				} catch (Exception e) {
					e.printStackTrace();
				} 
				Log.i("test", "msg===" + msg);
			
		
		return msg;
	
	}
	
	/**
	 * Returns the version name, or a fixed error text if the package lookup fails.
	 */
	public static String getClientVersionName(){
		PackageManager manager = app.getPackageManager();
		PackageInfo pInfo = null;
		
		try {
			pInfo = manager.getPackageInfo(app.getPackageName(), PackageManager.GET_CONFIGURATIONS);
		} catch (PackageManager.NameNotFoundException e1) {
			e1.printStackTrace();
		}
		String vName = pInfo != null ? pInfo.versionName : "获取版本号出错";
		return vName;
	}
	
	public static int GetPackageVersionCode()
	{
		int ret = 0;

		try
		{
			PackageManager pm = app.getPackageManager();
			PackageInfo pi = pm.getPackageInfo(app.getPackageName(), 0);
			ret = pi.versionCode;
		}
		catch (PackageManager.NameNotFoundException e)
		{
			e.printStackTrace();
		}

		return ret;
	}
	
    /**
     * Only the connection timeout is set, at 10 seconds. The body is returned only for status 200,
     * and a missing status line counts as 200; any other status gives null, while exceptions from
     * execute propagate after the finally block runs.
     */
    public static String requestHttpGet(String url) throws Exception {
		// 获取 client对象
		HttpClient httpClient = new DefaultHttpClient();
		// 创建HttpGet连接对象
		HttpGet httpRequest = new HttpGet(url);
		// 设置连接超时
		httpRequest.getParams().setIntParameter(
				CoreConnectionPNames.CONNECTION_TIMEOUT, 10000);
		String strResult = null;
		try {
			// 发送请求 获取 HttpResponse 对象
			HttpResponse httpResponse = httpClient.execute(httpRequest);
			if (httpResponse != null) {
				// 判断返回码
				int code = HttpStatus.SC_OK;
				StatusLine statusLine = httpResponse.getStatusLine();
				if (statusLine != null) {
					code = statusLine.getStatusCode();
				}
				if (code == HttpStatus.SC_OK) {
					strResult = EntityUtils.toString(httpResponse.getEntity());
				}
			}
		} finally {
			// releases the connection on every exit, a failed request too
			httpClient.getConnectionManager().shutdown();
		}
		return strResult;
	}
	/**
	 * Reads ANDROID_ID and returns "" if the lookup throws.
	 */
	public static String getDeviceID() {
		String string = "";
		try {
			string = Settings.Secure.getString(app.getContentResolver(),
					Settings.Secure.ANDROID_ID);
		} catch (Exception e) {
			e.printStackTrace();
		}
		Log.i("test", "deviceID==" + string);
		return string;
	}
	public static String getAndroidOSVersion() {
		return android.os.Build.VERSION.RELEASE;
	}
	/**
	 * Returns "" when there is no WiFi service or connection info, null when the reported address
	 * is null, and the address in upper case otherwise.
	 */
	public static String getMacAddress() {
		String mac = "";
		try{
			WifiManager mWifiManager = (WifiManager) app.getSystemService(Context.WIFI_SERVICE);
			if (mWifiManager == null)
				return "";
			WifiInfo mWifiInfo = mWifiManager.getConnectionInfo();
			if (mWifiInfo == null)
				return "";
			mac = mWifiInfo.getMacAddress();
			if (mac == null)
				return mac;
			if (mac.length() > 0)
				mac = mac.toUpperCase();
		} catch (Exception ex) {
			Log.i("test", "Error getting device mac address: " + ex.toString());
		}
		return mac;
	}
	public static String getPath() {
		File dataDirectory = null;
		String resourcePath = "";
		 Log.e("test", "getPath==" + GameActivity.app.getFilesDir().getAbsolutePath());
		try {
			// the storage state is queried, but the data directory is always used
			Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED);
			dataDirectory = Environment.getDataDirectory();
			// Example: "/data" followed by SYS_RESOURCE gives
			// "/data/data/<package>/files/cutefighters2014_resource<version>" once initPackageInfo
			// has run.
			resourcePath = dataDirectory.getPath()+SYS_RESOURCE;
			 Log.i("test", "systempath==" + GameActivity.app.getFilesDir().getAbsolutePath());
		} catch (Exception e) {
			 Log.e("test", "getPath== error"+resourcePath);
			e.printStackTrace();
			resourcePath = dataDirectory.toString()+SD_RESOURCE;
		}
		return resourcePath;
	}
	
	/**
	 * commit writes synchronously, so a getPerences call made right after sees the new value.
	 */
	public static void setPerences(String key,String value){
		SharedPreferences sp = app.getSharedPreferences(PERENCES_NAME, Activity.MODE_PRIVATE);
		SharedPreferences.Editor ed = sp.edit();
		ed.putString(key,value);
		ed.commit();
	}
	
	/**
	 * The default "none" matches RESOURCE_LOND_PATH_NONE, which memoryCheck tests to detect the
	 * first run.
	 */
	public static String getPerences(String key){
		return app.getSharedPreferences(PERENCES_NAME, Activity.MODE_PRIVATE).getString(key, "none");
	}
	
	/**
	 * Deletes resource folders left by each version in oldVersion, on the SD card when it is
	 * mounted, else in the data directory. If the package lookup fails, both paths stay "".
	 */
	public void run() {
		String basePath = "";
		String path = "";
		try {
			PackageManager pm = app.getPackageManager();
			PackageInfo pi;
			pi = pm.getPackageInfo(app.getPackageName(), 0);
			path = "/data/" + pi.packageName
					+ "/files/sqsd_resource";

			basePath = "/" + pi.packageName + "/sqsd_resource";
		} catch (PackageManager.NameNotFoundException e) {
			e.printStackTrace();
		}
		Log.i("test", "delete  path 11");
		// The version is appended with no separator: basePath "/p/sqsd_resource" and "2.3.0" give
		// "/p/sqsd_resource2.3.0" under external storage; the mount state is checked again for
		// each version.
		for (int i = 0; i < oldVersion.length; i++) {
			if(Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED)){
				deleteDirectory(Environment.getExternalStorageDirectory()+basePath+oldVersion[i]);
			}else {
				deleteDirectory(Environment.getDataDirectory().getPath()+path+oldVersion[i]);
			}
		}
	}
}
