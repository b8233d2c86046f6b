/*
 * Sets or clears the process-wide http.proxyHost and http.proxyPort system properties from the
 * current APN, through one lazily created shared instance. The last network type seen is
 * remembered so that repeated updates can be skipped.
 */
package com.iflytek.utility;

import android.content.Context;

import com.iflytek.common.system.APNMgr;

import java.util.Properties;

public final class ProxyManager {
	private String currentProxy = null;
	private APNMgr.NetworkType networkType;
	public static ProxyManager instance = null;
	private Context context;

	private ProxyManager(Context context) {
		this.context = context;
	}

	public static ProxyManager getInstance(Context ctx) {
		if (instance == null) {
			instance = new ProxyManager(ctx);
		}

		return instance;
	}

	// 获取已经存在的唯一实例
	public static ProxyManager peekInstance() {
		return instance;
	}

	/**
	 * 根据APN信息更新Proxy信息，仅在APN带有代理时设置
	 */
	public final void updateProxy() {
		APNMgr.NetworkType nt = APNMgr.getInstance(context).getNetworkType();
		// A type that matches the last one means the proxy already fits it, so nothing is redone.
		if (networkType == nt) {
			return;
		}
		networkType = nt;

		if (context != null) {
			LogUtils.logDebug("debug", "setProxy");
			APNMgr.ApnInfo apnInfo = APNMgr.getInstance(context).getApnInfo();
			// Requires a host and a positive port; otherwise any earlier proxy is removed.
			if (apnInfo != null && apnInfo.proxyHost != null
					&& apnInfo.proxyPort > 0) {
				Properties props = System.getProperties();
				props.put("proxySet", "true");
				props.setProperty("http.proxyHost", apnInfo.proxyHost);
				props.setProperty("http.proxyPort", String
						.valueOf(apnInfo.proxyPort));
				LogUtils.logInfo("debug", "proxy:" + apnInfo.proxyHost);
				LogUtils.logInfo("debug", "port:" + apnInfo.proxyPort);
			} else {
				clearProxy();
			}
		} else {
			clearProxy();
			currentProxy = null;
		}
	}

	/**
	 * 清除Proxy信息
	 */
	public final void clearProxy() {
		// Recording NET makes a later updateProxy under NET return early.
		networkType = APNMgr.NetworkType.NET;
		Properties props = System.getProperties();
		props.remove("http.proxyHost");
		props.remove("http.proxyPort");
		currentProxy = null;
	}
}
