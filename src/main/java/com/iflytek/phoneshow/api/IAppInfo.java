/*
 * Contract the host app implements to give the SDK its ids, base URL and defaults, and to report
 * runtime state such as whether the main process is alive and whether the app is in the
 * foreground.
 */
package com.iflytek.phoneshow.api;

import android.app.Activity;

public interface IAppInfo {
	
	//获取appId
	String getAppId();
	
	//获取ProductId
	String getProductId();

	//获取ChannelId
	String getChannelId();
	
	//获取基础路径
	String getBaseUrl();
	
	//默认的来电秀广告地址
	String getDefaultAdvUrl();
	
	String getDefaultShareRoot();
	
	//主进程是否存活
	boolean isClientRunning();
	
	boolean isMock();
	
	//设置主进程是否存活
	void setClientRunning(boolean clientRunning);
	
	String getAn();
	//获取当前Activity
	Activity getCurActivity();
	
	//app是否在前台
	boolean isAppForeground();
}
