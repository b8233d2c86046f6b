/*
 * Responds to connectivity-change broadcasts by logging the state, then uses the type
 * ConnectivityHelper reports to set the HTTP proxy from the APN on mobile or clear it on Wi-Fi.
 */
package com.iflytek.utility;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;

public class NetworkChangedReceiver extends BroadcastReceiver {
	@Override
	public void onReceive(Context context, Intent intent) {
		if (intent.getAction().equals(
				android.net.ConnectivityManager.CONNECTIVITY_ACTION)) {
			int networkType = ConnectivityHelper.getInstance(context)
					.getActiveNetworkType();
			LogUtils.logError("jdoe", "android.net.conn.CONNECTIVITY_CHANGE: "+networkType);
			
			boolean noConnectivity = intent.getBooleanExtra(
					ConnectivityManager.EXTRA_NO_CONNECTIVITY, false);
			LogUtils.logError("asmith", ("网络状态：" +(!noConnectivity)));
			// Any other type, including -1 for no connection, leaves the proxy settings as they
			// are.
			switch (networkType) {
			case ConnectivityManager.TYPE_MOBILE:
				ProxyManager.getInstance(context).updateProxy();
				break;
			case ConnectivityManager.TYPE_WIFI:
				ProxyManager.getInstance(context).clearProxy();
				break;						
			}		
		}
	}
}
