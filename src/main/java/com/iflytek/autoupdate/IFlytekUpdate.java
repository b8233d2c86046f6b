/*
 * Entry point for update checks and downloads. getInstance builds one shared instance. autoUpdate
 * and forceUpdate run an integrity check and then hand the shared params to UpdateManager.
 * showUpdateInfo turns an UpdateInfo into a notification or a dialog intent. startDownload and
 * showUpdateInfo both write title, url, md5 and type into the same params map before passing it
 * on, so values set through setParameter travel with every later check, prompt and download.
 * Download listeners are stored by download URL and found again from an intent's "url" extra.
 */
package com.iflytek.autoupdate;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;

import com.iflytek.autoupdate.core.UpdateConfig;
import com.iflytek.autoupdate.core.UpdateManager;
import com.iflytek.autoupdate.download.DownloadManager;
import com.iflytek.autoupdate.download.DownloadManager.DownloadCallback;
import com.iflytek.autoupdate.download.DownloadTask;
import com.iflytek.autoupdate.util.IntegrityChecker;
import com.iflytek.autoupdate.util.Logger;
import com.iflytek.autoupdate.util.ParamMap;

import java.util.HashMap;

/**
 * 版本检测更新的主要入口类
 */
public class IFlytekUpdate {
	static final String logTag = IFlytekUpdate.class.getSimpleName();
	/**
	 * Single shared instance, created on the first getInstance call and never replaced.
	 */
	private static IFlytekUpdate instance = null;
	/**
	 * 上下文
	 */
	Context context = null;
	/**
	 * Listeners keyed by download URL. The map is created on the first startDownload call that
	 * supplies a listener.
	 */
	private HashMap<String, IFlytekDownloadListener> downloadListeners = null;
	private UpdateManager updateManager = null;
	private UpdateConfig updateConfig = null;
	/**
	 * Options sent with every check, prompt and download. setParameter replaces the whole map when
	 * it clears "param".
	 */
	ParamMap params = new ParamMap();
	// 默认的UpdateListener
	private IFlytekUpdateListener defaultListener = new DefaultUpdateListener(this);
	private DownloadCallback downloadCallback = new DownloadCallbackAdapter(this);

	/**
	 * Private, so instances come only from getInstance. The Context kept here stays until a later
	 * check replaces it.
	 */
	private IFlytekUpdate(Context context) {
		this.context = context;
		updateConfig = UpdateConfig.getInstance(context);
		updateManager = UpdateManager.getInstance(null, updateConfig);
	}

	/**
	 * Finds the listener that startDownload registered for the intent's "url" extra. Returns null
	 * when the intent, the extra or the map is missing, or when no listener was registered for
	 * that URL.
	 */
	final IFlytekDownloadListener getDownloadListener(Intent intent) {
		if (intent == null) {
			Logger.debug(logTag, "download info is null");
			return null;
		}

		String downloadUrl = intent.getStringExtra("url");
		if (TextUtils.isEmpty(downloadUrl)) {
			Logger.debug(logTag, "download info param is null");
			return null;
		}

		return downloadListeners == null ? null : downloadListeners.get(downloadUrl);
	}

	/**
	 * 检查更新
	 * 
	 * @param force
	 *            是否强制更新，true 强制更新，false 自动更新
	 */
	private boolean doCheckUpdate(Context paramContext, boolean force, IFlytekUpdateListener listener) {
		// A true result only means the check was started. It returns false before reaching
		// UpdateManager when the context is null or the integrity check fails.
		boolean result = false;
		if (paramContext == null) {
			Logger.debug(logTag, "checkUpdate paramContext is null");
			return result;
		}
		// The latest caller's context replaces the one kept since construction.
		context = paramContext;
		boolean i = IntegrityChecker.check(paramContext, updateConfig, params);
		if (!i) {
			Logger.info(logTag, "integration does not pass,please check res and permission!");
			return result;
		} else {
			updateManager.setUpdateListener(listener);
			updateManager.reset();
			updateManager.checkUpdate(paramContext, force, params);
			result = true;
		}
		return result;
	}

	public static IFlytekUpdate getInstance(Context context) {
		// Not synchronized. The context from the first call builds the instance, and contexts from
		// later calls are ignored here.
		if (instance == null) {
			instance = new IFlytekUpdate(context);
		}
		return instance;
	}

	/**
	 * 自动方式检查更新
	 */
	public boolean autoUpdate(Context paramContext, IFlytekUpdateListener listener) {
		// A null listener falls back to DefaultUpdateListener, which was given this instance.
		if (listener == null) {
			listener = defaultListener;
		}
		return doCheckUpdate(paramContext, false, listener);
	}

	/**
	 * 强制方式检查更新
	 */
	public boolean forceUpdate(Context paramContext, IFlytekUpdateListener listener) {
		if (listener == null) {
			listener = defaultListener;
		}
		return doCheckUpdate(paramContext, true, listener);
	}

	/**
	 * 开启调试模式，能够查看sdk相关内部日志
	 */
	public void setDebugMode(boolean paramBoolean) {
		Logger.setDebugMode(paramBoolean);
	}

	/**
	 * 配置sdk相关参数选项
	 */
	public void setParameter(String param, String value) {
		// The key "param" (any case) acts on the whole map: an empty value swaps in a new empty
		// map, and any other value is parsed into the current one. Other keys are stored as given.
		// For example, setParameter("update_style", "dialog") makes showUpdateInfo start the
		// dialog activity instead of posting a notification.
		if ("param".equalsIgnoreCase(param)) {
			if (TextUtils.isEmpty(value)) {
				params = new ParamMap();
			} else {
				params.parse(value);
			}
		} else {
			params.put(param, value);
		}
	}

	/**
	 * 显示更新提示（通知栏或对话框）
	 */
	@SuppressWarnings("deprecation")
	public void showUpdateInfo(Context context, UpdateInfo updateInfo) {
		if (context == null) {
			Logger.debug(logTag, "context is null");
			return;
		}

		// Any exception in this block, including one from a null updateInfo, is printed and logged
		// rather than thrown.
		try {
			String updateTitle = updateInfo.getUpdateInfo();
			String updateContent = updateInfo.getUpdateDetail();
			String updateUrl = updateInfo.getDownloadUrl();
			String updateMd5 = updateInfo.getFileMd5();

			if (TextUtils.isEmpty(updateUrl) || updateInfo.getUpdateType() == UpdateType.NoNeed) {
				Logger.debug(logTag, "update version url is null or noneed update");
				return;
			}

			DownloadManager downloadMgr = DownloadManager.getInstance(context);
			DownloadTask downloadTask = downloadMgr.getTask(updateUrl);
			// If a task for this URL already exists in state 2, no prompt is shown.
			if (downloadTask != null && downloadTask.getState() == 2) {
				return;
			}

			Logger.info(logTag, "version check title:" + updateTitle + "content:" + updateContent + "url:" + updateUrl);
			// These writes overwrite the shared params, so the serialized update_param below
			// carries this update's title, url and md5, and the values stay in params afterwards.
			params.put("title", updateTitle);
			params.put("url", updateUrl);
			params.put("md5", updateMd5);
			params.put("type", String.valueOf(1));

			Intent updateIntent = new Intent(context, IFlytekUpdateDialog.class);
			updateIntent.putExtra("IS_SHOW_ALERT_FLAG", true);
			updateIntent.putExtra("update_content", updateContent);
			updateIntent.putExtra("update_param", params.toString());
			// A missing update_style defaults to a notification. Any other value opens the dialog
			// activity directly.
			String updateStyle = params.get("update_style", "notification");
			if (updateStyle.equals("notification")) {
				NotificationManager notificationManager = (NotificationManager) context
						.getSystemService(Context.NOTIFICATION_SERVICE);
				Notification mNotification = new Notification();
				mNotification.tickerText = updateTitle;
				mNotification.icon = android.R.drawable.stat_notify_sync_noanim;
				mNotification.setLatestEventInfo(context, updateTitle, updateContent, PendingIntent.getActivity(
						context, 0, updateIntent, PendingIntent.FLAG_UPDATE_CURRENT));
				// Because the id 11034 is fixed, a later prompt replaces the earlier notification
				// rather than adding a second one. FLAG_UPDATE_CURRENT with request code 0
				// likewise refreshes the extras of the existing pending intent.
				notificationManager.notify(11034, mNotification);
			} else {
				context.startActivity(updateIntent);
			}
		} catch (Exception e) {
			e.printStackTrace();
			Logger.debug(logTag, "UpdateVersionListener---" + e.toString());
		}

	}

	/**
	 * 下载文件
	 */
	public void startDownload(Context context, UpdateInfo updateInfo, IFlytekDownloadListener downloadListener) {
		if (context == null) {
			Logger.debug(logTag, "download context is null");
			return;
		}
		// 检查参数null
		if (TextUtils.isEmpty(updateInfo.getUpdateInfo()) || TextUtils.isEmpty(updateInfo.getDownloadUrl())) {
			Logger.debug(logTag, "updateinfo or downloadurl has null");
			return;
		}
		// 添加回调
		if (downloadListener != null) {
			if (downloadListeners == null) {
				downloadListeners = new HashMap<String, IFlytekDownloadListener>();
			}
			downloadListeners.put(updateInfo.getDownloadUrl(), downloadListener);
		}

		params.put("title", updateInfo.getUpdateInfo());
		params.put("url", updateInfo.getDownloadUrl());
		params.put("md5", updateInfo.getFileMd5());
		params.put("type", "1");

		DownloadManager downloadManager = DownloadManager.getInstance(context);
		downloadManager.addCallback(logTag, downloadCallback);
		// Receives the shared params, so options set through setParameter go along with the
		// download.
		downloadManager.startDownload(params);
	}

	/**
	 * 开始安装
	 */
	public void startInstall(Context context, String url) {
		DownloadManager downloadManager = DownloadManager.getInstance(context);
		downloadManager.install(context, url);
	}
}
