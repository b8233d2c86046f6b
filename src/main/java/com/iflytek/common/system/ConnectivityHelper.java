/*
 * Keeps one ConnectivityManager from the first context passed in and reports which connected
 * network type wins, preferring Wi-Fi.
 */
package com.iflytek.common.system;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

/**
 * 网络连接检测帮助类
 */
public final class ConnectivityHelper	{

    private static ConnectivityHelper instance = null;

    private ConnectivityManager connectivityManager;
    private	NetworkInfo	activeNetworkInfo;

    public static ConnectivityHelper getInstance(Context context) {
        if (instance == null) {
            // Later calls ignore their context and reuse this first instance.
            instance = new ConnectivityHelper(context);
        }
        return instance;
    }

    private ConnectivityHelper(Context context) {
        super();

        connectivityManager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        this.activeNetworkInfo = connectivityManager.getActiveNetworkInfo();
    }

    /**
     * 获得已连接的网络类型
     * @return ConnectivityManager的TYPE_WIFI, TYPE_MOBILE，如果没有则返回负数
     */
    public final int getConnectedNetworkType() {
        // Stays -1 when no network reports connected.
        int type = -1;
        
        android.net.NetworkInfo[] networkInfos = connectivityManager.getAllNetworkInfo();
        
        if (networkInfos != null && networkInfos.length > 0) {
	        for (android.net.NetworkInfo info : networkInfos) {
	        	if (info.isConnected()) {
	        		// Once Wi-Fi is found, later connected entries cannot replace it; otherwise
	        		// the last connected entry wins. E.g. connected MOBILE then WIFI gives WIFI,
	        		// and connected WIFI then MOBILE also gives WIFI.
	        		if (type == android.net.ConnectivityManager.TYPE_WIFI) {
	        			break;
	        		}
	        		
	        		type = info.getType();
	        	}
	        }
        }
        
        return type;
    }
}
