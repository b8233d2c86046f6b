/*
 * Keeps one lazily created wrapper around the system ConnectivityManager and reports the connected
 * network type, preferring Wi-Fi.
 */
package com.iflytek.utility;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

public final class ConnectivityHelper {
	private ConnectivityManager connectivityManager;
	private NetworkInfo activeNetworkInfo;
	private static ConnectivityHelper instance = null;

	/**
	 * Later calls ignore their context and return the first instance.
	 */
	public static ConnectivityHelper getInstance(Context context) {
		if (instance == null) {
			instance = new ConnectivityHelper(context);
		}
		return instance;
	}

	private ConnectivityHelper(Context context) {
		connectivityManager = (ConnectivityManager) context
				.getSystemService(Context.CONNECTIVITY_SERVICE);
		activeNetworkInfo = connectivityManager.getActiveNetworkInfo();
	}

	/**
	 * Returns the ConnectivityManager type of a connected network,
	 * Wi-Fi taking precedence, or -1 when none is connected.
	 * @return
	 */
	public final int getActiveNetworkType() {
		// Stays -1 for a null or empty list.
		int type = -1;
		NetworkInfo[] ni = connectivityManager.getAllNetworkInfo();
		if (ni != null && ni.length > 0) {
			for (NetworkInfo networkInfo : ni) {
				if (networkInfo.isConnected()){
					// Once Wi-Fi has set the type, the next connected entry stops the scan;
					// without Wi-Fi, the last connected entry wins.
					if(type==ConnectivityManager.TYPE_WIFI){
						break;
					}
					type = networkInfo.getType();
				}
			}
		}
		return type;
	}
}
