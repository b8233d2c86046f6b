/*
 * Stand-in for the Baidu frontia SDK (com.baidu.frontia, not served by any registry): its network
 * check, answered from the system's ConnectivityManager.
 */
package com.baidu.frontia.base.net;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

/**
 * Network state check.
 */
public class NetworkUtils {

    /** Returns true when a network is connected. */
    public static boolean isNetworkAvailable(Context context) {
        ConnectivityManager manager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo info = manager == null ? null : manager.getActiveNetworkInfo();
        return info != null && info.isConnected();
    }
}
