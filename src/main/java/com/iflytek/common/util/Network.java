/*
 * Holds the application context, so that keeping the object does not keep an Activity alive,
 * together with the ConnectivityManager obtained through the service name "connectivity".
 */
package com.iflytek.common.util;

import android.annotation.SuppressLint;
import android.content.Context;
import android.net.ConnectivityManager;

@SuppressLint("DefaultLocale")
public final class Network {
	public static Network instance;
	public Context context;
	public ConnectivityManager connectivityManager;

	public Network(Context context) {

		this.context = context.getApplicationContext();
		this.connectivityManager = (ConnectivityManager) this.context.getSystemService("connectivity"); // 得到链接管理器
	}
}
