/*
 * Reports whether a Wi-Fi or mobile data connection is currently connected, checking Wi-Fi first.
 */
package com.iflytek.http.downloader;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

/**
 * 网络检测
 * 
 */
public final class NetworkUtils {

    /**
     * 网络是否可用
     * 
     * @param context
     * @return
     */
    public static boolean isNetworkAvailable(Context context) {
        // 连接服务管理类，用与检测网络状态
        ConnectivityManager connectMgr = (ConnectivityManager) context
                .getSystemService(Context.CONNECTIVITY_SERVICE);
        // getNetworkInfo can return null on a device without that network type, hence the null
        // checks.
        NetworkInfo wifiNetInfo = connectMgr
                .getNetworkInfo(ConnectivityManager.TYPE_WIFI);
        if ((wifiNetInfo != null) && wifiNetInfo.isConnected()) {// 检测wifi是否连接可用
            return true;
        }
        // Only Wi-Fi and mobile are checked, so any other connection type alone gives false.
        NetworkInfo mobNetInfo = connectMgr
                .getNetworkInfo(ConnectivityManager.TYPE_MOBILE);
        // 检测移动网络是否连接可用
        return (mobNetInfo != null) && mobNetInfo.isConnected();
    }
}
