/*
 * Static entry point for host apps; apart from init, every method forwards to PhoneShowAPIImpl,
 * which holds the real state. init registers the daemon services and initialises PhoneShowAPIImpl
 * with a Runnable that starts the call-show and core services. After that it initialises the model
 * cache and config store. The class also defines shared intent action and extra names, and a bus
 * message sent when the home activity is created.
 */
package com.iflytek.phoneshow.api;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;

import com.iflytek.libdaemonprocess.CoreService;
import com.iflytek.libdaemonprocess.DaemonConfig;
import com.iflytek.phoneshow.PhoneShowBaseActivity;
import com.iflytek.phoneshow.config.ConfigDao;
import com.iflytek.phoneshow.domain.BaseDomain;
import com.iflytek.phoneshow.domain.ParamsMultiImage;
import com.iflytek.phoneshow.domain.ParamsVideo;
import com.iflytek.phoneshow.domain.ThemeDetailInfo;
import com.iflytek.phoneshow.ipc.callshow.CallShowService2;
import com.iflytek.phoneshow.model.ModelCache;
import com.iflytek.phoneshow.services.UpdatePhoneShowService;

import java.util.List;
import java.util.Map;

public final class PhoneShowAPI {

	/** 设置"联系我们"页面的Activity */
	public static void setContactUsActivity(Class<? extends Activity> activityClass) {
		// Stored in a static field of the impl, so it applies to the whole process and the last
		// call wins.
		PhoneShowAPIImpl.contactUsActivity = activityClass;
	}

	public static Context getApplicationContext() {
		return PhoneShowAPIImpl.getApplicationContext();
	}

	/**
	 * Values passed as processType to init, which forwards them unchanged to
	 * PhoneShowAPIImpl.init.
	 */
	public static final int PROCESS_TYPE_OTHERS = 0;
	public static final int PROCESS_TYPE_MAIN = 1;
	public static final int PROCESS_TYPE_FLOAT_VIEW = 3;

	/**
	 * These strings are matched literally by senders and receivers of intents, so changing a value
	 * breaks every component that uses the old one.
	 */
	public static final String ACTION_DISMISS_FLOAT_VIEW = "action_dismiss_float_view";
	public static final String ACTION_SHOW_FLOAT_VIEW = "action_show_float_view";
	public static final String ACTION_SHOW_FLOAT_VIEW_ERROR = "action_show_float_view_error";
	public static final String EXTRA_VIEW_CLOSE_TYPE = "extra_view_close_type";
	public static final String EXTRA_VIEW_SHOW_ERROR_PHONE_TYPE = "extra_view_show_error_phone_type";

	public static final String ACTION_SEND_BURY_DATA = "action_send_bur_data";

	public static final String SEND_BUR_DATA_EXTRA = "send_bur_data_extra";

	public static final String ACTION_SEND_APP_UPDATA = "action_send_app_updata";

	/* ---------------------挑选图片开始------------------------ */
	public static final String ACTION_SELECTED_PHOTO_CALLBACK = "action_selected_photo_callback";
	public static final String SELECTED_PHOTO_EXTRA = "selected_photo_extra";

	/**
	 * SDK的初始化
	 * 
	 * @param context
	 *            传入上下文
	 * @param processType
	 *            确定初始化的进程类型
	 * @param appInfo
	 *            整体运行参数配置
	 * */
	public static void init(Context context, int processType, IAppInfo appInfo) {
		// This runs before PhoneShowAPIImpl.init, so the daemon configuration is in place before
		// the Runnable below can run.
		DaemonConfig.init(context, UpdatePhoneShowService.class, CallShowService2.class);
		// PhoneShowAPIImpl decides when the Runnable runs; when it does, it starts
		// CallShowService2 and then CoreService through a plain Intent on the given context.
		PhoneShowAPIImpl.init(context, processType, new Runnable() {
			@Override
			public void run() {
				CallShowService2.startService(context);
				Intent intent = new Intent(context, CoreService.class);
				context.startService(intent);
			}
		}, appInfo);
		// Both stores are initialised after the impl whatever the processType, so every process
		// that calls init gets them.
		ModelCache.getInstance().init(context);
		ConfigDao.getInstance().init(context);
	}

	/**
	 * sdk依赖初始化
	 */
	public static void initContext(Context context) {
		// Gives the impl its context only; unlike init, it registers no daemon services and starts
		// nothing.
		PhoneShowAPIImpl.initContext(context);
	}

	/**
	 * 设置PhoneShowWindow是否被边缘限制。
	 */
	public static void configPhoneShowWindowDragScreenLimit(boolean windowDragScreenLimit) {
		PhoneShowAPIImpl.configPhoneShowWindowDragScreenLimit(windowDragScreenLimit);
	}

	/**
	 * @return 当前PhoneShowWindow是否边缘限制
	 */
	public static boolean isPhoneShowWindowDragScreenLimit() {
		return PhoneShowAPIImpl.isPhoneShowWindowDragScreenLimit();
	}

	/**
	 * 设置PhoneShowWindow是否可以被拖拽
	 */
	public static void configPhoneShowWindowDraggable(boolean draggable) {
		PhoneShowAPIImpl.configPhoneShowWindowDraggable(draggable);
	}

	/**
	 * @return 当前PhoneShowWindow是否可以被拖拽
	 */
	public static boolean isPhoneShowWindowDraggable() {
		return PhoneShowAPIImpl.isPhoneShowWindowDraggable();
	}

	/**
	 * 分享按钮是否显示
	 */
	public static void configShareButtonVisible(boolean visible) {
		PhoneShowAPIImpl.configShareButtonVisible(visible);
	}

	/**
	 * @return 当前分享按钮是否显示
	 */
	public static boolean isShareButtonVisible() {
		return PhoneShowAPIImpl.isShareButtonVisible();
	}

	/**
	 * debug log 是否打印
	 */
	public static void configDebugLogEnable(boolean isOpen) {
		PhoneShowAPIImpl.configDebugLogEnable(isOpen);
	}

	/**
	 * 配置渠道号
	 */
	public static void configChannel(String channel) {
		PhoneShowAPIImpl.configChannel(channel);
	}
	
	/**
	 * 配置用户meta
	 */
	public static void configUserMap(Map<String, String> userMap) {
		PhoneShowAPIImpl.configUserMap(userMap);
	}

	/************************* 主题模块 *************************/

	/********* 当前主题 *********/

	/**
	 * 获取当前主题
	 */
	public static ThemeDetailInfo getCurrentTheme() {
		return PhoneShowAPIImpl.getCurrentTheme();
	}

	/********* 主题相关 *********/

	/**
	 * 禁用来电秀
	 */
	public static void disablePhoneShow() {
		PhoneShowAPIImpl.disablePhoneShow();
	}

	/**
	 * 根据文件创建单张图片的主题
	 * */
	public static ThemeDetailInfo createSingleImageToTheme(String productId, String themeId, String themeDescription, String customDirPath) {
		return PhoneShowAPIImpl.createSingleImageToTheme(themeId, themeDescription, customDirPath, customDirPath);
	}

	/**
	 * @param paramsMultiImage
	 *            多张图片的合集
	 */
	public static ThemeDetailInfo createMultiImageToTheme(String productId, String themeId, String themeDescription, ParamsMultiImage paramsMultiImage) {
		// The multi-image and video variants pass an empty string as the third argument, where the
		// single-image variant passes customDirPath.
		return PhoneShowAPIImpl.createMultiImageToTheme(themeId, themeDescription, "", paramsMultiImage);
	}

	/**
	 * @param multiFiles
	 *            传入多张图片
	 */
	public static ThemeDetailInfo createMultiImageToTheme(String productId, String themeId, String themeDescription, List<String> multiFiles) {
		return PhoneShowAPIImpl.createMultiImageToTheme(themeId, themeDescription, "", multiFiles);
	}

	/**
	 * @param paramsVideo
	 *            来电秀视频相关的配置
	 */
	public static ThemeDetailInfo createVideoToTheme(String productId, String themeId, String themeDescription, ParamsVideo paramsVideo) {
		return PhoneShowAPIImpl.createVideoToTheme(themeId, themeDescription, "", paramsVideo);
	}

	/********* 主题缓存 *********/

	/**
	 * 清除主题和主题相关文件的缓存
	 */
	public static void clearCacheTheme() {
		// Unlike the two methods below, this takes no isCloseWindow flag and passes no window
		// choice to the impl.
		PhoneShowAPIImpl.clearCacheTheme();
	}

	/**
	 * 清理主题的文件
	 */
	public static void clearThemeCache(boolean isCloseWindow) {
		// isCloseWindow is passed unchanged to the impl, which decides what it does with the
		// window.
		PhoneShowAPIImpl.clearThemeCache(isCloseWindow);
	}

	/**
	 * 清理定制的缓存
	 */
	public static void clearCustomThemeCache(boolean isCloseWindow) {
		PhoneShowAPIImpl.clearCustomThemeCache(isCloseWindow);
	}
	
	public static boolean getHaveOtherPhoneShow() {
		return PhoneShowAPIImpl.getHaveOtherPhoneShow();
	}

	/** 回到指定的Activity */
	public static void backToActivity(Class<? extends PhoneShowBaseActivity> clazz) {
		// Any subclass of PhoneShowBaseActivity is accepted, and the impl performs the navigation.
		PhoneShowAPIImpl.backToActivity(clazz);
	}
	
	/**
	 * 发送埋点数据
	 * @param info 统计事件
	 */
	public static void sendBuryData(Context context, PhoneShowAPIImpl.EventStatistics info) {
		// The statistics event and the caller's context are handed to the impl, which sends the
		// data.
		PhoneShowAPIImpl.sendBuryData(context, info);
	}
	
	

	/************************* BUS消息相关的 *************************/
	public static class EventHomeActivityCreated implements BaseDomain {
		public Activity activity;

		public EventHomeActivityCreated(Activity activity) {
			this.activity = activity;
		}
	}
}
