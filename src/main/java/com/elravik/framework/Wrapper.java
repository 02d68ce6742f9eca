package com.elravik.framework;

import android.content.Context;
import android.content.pm.PackageManager;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Bundle;
import android.util.Log;

import com.elravik.Util.SdkHttpListener;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.util.Hashtable;
import java.util.Map;

/**
 * The developer info from the manifest's meta-data, and the requests to the game server that it
 * names.
 */
public class Wrapper {
	private static final String LOG_TAG = "Wrapper";
	/** The meta-data key of the game server's address. */
	static final String GAME_SERVER = "GameServer";
	/**
	 * Only these keys are read from meta-data; others in the manifest are ignored.
	 */
	private static final String[] DEVELOPER_KEYS = { "QHAppName", "QHExchangeRate", "QHAutoLoginSwitch",
			"QHHideWellcom", "QHAutoLoginNoUI", "QHALFailedShowLogin", GAME_SERVER };

	/**
	 * Never null; a key that the manifest lacks is left out.
	 */
	public static Hashtable<String, String> getDeveloperInfo() {
		Hashtable<String, String> info = new Hashtable<String, String>();
		try {
			// With no activity or no meta-data the exception is logged and the table comes back
			// empty.
			Bundle metaData = PluginWrapper.sContext.getPackageManager().getApplicationInfo(
					PluginWrapper.sContext.getPackageName(), PackageManager.GET_META_DATA).metaData;
			for (String key : DEVELOPER_KEYS) {
				Object value = metaData.get(key);
				if (value != null) {
					// Meta-data numbers and booleans come back as Integer, Float or Boolean, hence
					// String.valueOf.
					info.put(key, String.valueOf(value));
				}
			}
		} catch (Exception e) {
			Log.e(LOG_TAG, "getDeveloperInfo", e);
		}
		return info;
	}

	public static boolean networkReachable(Context context) {
		// getActiveNetworkInfo needs the ACCESS_NETWORK_STATE permission.
		ConnectivityManager manager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
		NetworkInfo network = manager.getActiveNetworkInfo();
		return network != null && network.isConnected();
	}

	/**
	 * Keeps the URL's path and query on the game server's address, so applying it again changes
	 * nothing.
	 */
	public static String replaceNotifyURL(Class<?> plugin, String url) {
		try {
			return new URL(new URL(getDeveloperInfo().get(GAME_SERVER)), new URL(url).getFile()).toString();
		} catch (Exception e) {
			Log.e(LOG_TAG, "replaceNotifyURL " + plugin.getName(), e);
			// No server or a malformed url returns url unchanged.
			return url;
		}
	}

	/**
	 * Posts the fields to that path of the game server off the main thread, then hands the reply
	 * of a status 200 to onResponse on the main thread, or calls onError.
	 */
	static void requestGameServer(final String path, final Hashtable<String, String> fields,
			final SdkHttpListener listener) {
		// With no server the URL becomes null plus path, which fails to parse and ends in onError.
		final String server = getDeveloperInfo().get(GAME_SERVER);
		new Thread(new Runnable() {
			public void run() {
				String reply = null;
				try {
					StringBuilder form = new StringBuilder();
					// Hashtable order is unspecified, so the form's field order can vary between
					// requests.
					for (Map.Entry<String, String> field : fields.entrySet()) {
						form.append(form.length() == 0 ? "" : "&").append(URLEncoder.encode(field.getKey(), "UTF-8"))
								.append('=').append(URLEncoder.encode(field.getValue(), "UTF-8"));
					}
					HttpURLConnection connection = (HttpURLConnection) new URL(server + path).openConnection();
					// Bounds connecting to 10 seconds; no read timeout is set here.
					connection.setConnectTimeout(10000);
					// setDoOutput makes HttpURLConnection send a POST.
					connection.setDoOutput(true);
					OutputStream out = connection.getOutputStream();
					out.write(form.toString().getBytes("UTF-8"));
					out.close();
					// Any status but 200 leaves reply null, so onError runs.
					if (connection.getResponseCode() == HttpURLConnection.HTTP_OK) {
						InputStream in = connection.getInputStream();
						ByteArrayOutputStream body = new ByteArrayOutputStream();
						byte[] buf = new byte[1024];
						for (int n; (n = in.read(buf)) != -1;) {
							body.write(buf, 0, n);
						}
						in.close();
						// Decoded as UTF-8 whatever charset the server declares.
						reply = body.toString("UTF-8");
					}
				} catch (Exception e) {
					Log.e(LOG_TAG, "request " + path, e);
				}
				// A final copy so the main-thread Runnable can read it.
				final String response = reply;
				// Both outcomes are posted, so the listener runs once and never on this worker
				// thread.
				PluginWrapper.runOnMainThread(new Runnable() {
					public void run() {
						if (response == null) {
							listener.onError();
						} else {
							listener.onResponse(response);
						}
					}
				});
			}
		}).start();
	}
}
