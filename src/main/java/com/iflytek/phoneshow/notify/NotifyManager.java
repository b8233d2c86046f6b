/*
 * Static helpers that build, post and cancel this app's notifications under the fixed ids 1 to 4.
 * Two private builders create a custom RemoteViews notification, one layout with an optional title
 * row and one without. Both use Notification.Builder on API 16 and above and the legacy fields
 * below that, and both add auto-cancel and the default sound. The public show methods get the
 * NotificationManager, build the notification and post it under their id, so a second post
 * replaces the first. Upgrade progress is handed to DownloadNotification.
 */
package com.iflytek.phoneshow.notify;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.widget.RemoteViews;

import com.iflytek.utility.StringUtils;
import com.iflytek.phoneshowbase.R;

public class NotifyManager {
	
	/**
	 * Intent extra key carrying the notification id in ACTION_CLEAR_NOTIFY broadcasts.
	 */
	public final static String KEY_NOTIFY_ID="key_notify_id";
	public final static int NOTIFICATION_PRE_PUSH_ID = 1; // 打开应用推来电秀直接通知的id
	public final static int NOTIFICATION_NET_CHANGED_ID = 2; // 网络变更中推来电秀弹出的通知id
	public final static int NOTIFICATION_CLIENT_UPGRADE_ID = 3;// 客户端升级进度通知
	public final static int NOTIFICATION_UPDATEUSERSHOW_TIP_ID = 4; // 从服务器更新套装包id

	public final static String ACTION_CLEAR_NOTIFY = "action_clear_notify";// 广播通知消失
	
	/**
	 * 获取无titile的notification
	 * @param context
	 * @param tickerText
	 * @param notificationTitle
	 * @param notificationText
	 * @param clickPendingIntent
	 * @param deletePendingIntent
	 */
	@SuppressWarnings("deprecation")
	private static Notification getNoTitleCustomNotification(Context context,
			String tickerText, String notificationTitle,
			String notificationText, PendingIntent clickPendingIntent,
			PendingIntent deletePendingIntent) {
		
		Notification notification = null;

		// This layout has no title view; notificationTitle reaches only the builder's content
		// title or the legacy event info.
		RemoteViews customView = new RemoteViews(context.getPackageName(),
				R.layout.psbase_custom_notification_item_notitle_layout);
		
		customView.setTextViewText(R.id.custom_notification_content, notificationText);
		
		// Same API split as getCustomNotification.
		if (android.os.Build.VERSION.SDK_INT >= 16) {
			notification = new Notification.Builder(context)
										.setSmallIcon(R.drawable.psbase_icon_small)  
										.setTicker(tickerText)
										.setWhen(System.currentTimeMillis())
										.setContentTitle(notificationTitle)
										.setContentText(notificationText)
										.setContentIntent(clickPendingIntent)
										.setDeleteIntent(deletePendingIntent)
										.setContent(customView).build();
		} else {
			notification = new Notification();
			notification.icon = R.drawable.psbase_icon_small;
			notification.tickerText = tickerText;
			notification.when = System.currentTimeMillis();
			notification.setLatestEventInfo(context, notificationTitle, notificationText, clickPendingIntent);
			notification.deleteIntent = deletePendingIntent;
			notification.contentView = customView;
		}
		
		// |= keeps the flags the builder already set and adds auto-cancel, so tapping the
		// notification dismisses it.
		notification.flags |= Notification.FLAG_AUTO_CANCEL;
		notification.defaults |= Notification.DEFAULT_SOUND;
		
		return notification;
	}
	
	
	/**
	 * 获取自定义的notification，标题为空时隐藏标题
	 * @param context
	 * @param tickerText
	 * @param notificationTitle
	 * @param notificationText
	 * @param clickPendingIntent
	 * @param deletePendingIntet
	 */
	@SuppressWarnings("deprecation")
	private static Notification getCustomNotification(Context context,
			String tickerText, String notificationTitle,
			String notificationText, PendingIntent clickPendingIntent,
			PendingIntent deletePendingIntet) {
		
		Notification notification = null;

		RemoteViews customView = new RemoteViews(context.getPackageName(),
				R.layout.psbase_custom_notification_item_layout);
		
		// An empty or null title hides the title row with GONE, so the content text takes its
		// space.
		if (StringUtils.isEmpty(notificationTitle)) {
			customView.setViewVisibility( R.id.custom_notification_title, View.GONE);
		} else {
			customView.setTextViewText(R.id.custom_notification_title, notificationTitle);
		}
		
		customView.setTextViewText(R.id.custom_notification_content, notificationText);
		
		// API 16 and above use the builder; older versions fill the legacy fields, where
		// setLatestEventInfo also sets the click intent.
		if (android.os.Build.VERSION.SDK_INT >= 16) {
			notification = new Notification.Builder(context)
										.setSmallIcon(R.drawable.psbase_icon_small)  
										.setTicker(tickerText)
										.setWhen(System.currentTimeMillis())
										.setContentTitle(notificationTitle)
										.setContentText(notificationText)
										.setContentIntent(clickPendingIntent)
										.setDeleteIntent(deletePendingIntet)
										.setContent(customView).build();
		} else {
			notification = new Notification();
			notification.icon = R.drawable.psbase_icon_small;
			notification.tickerText = tickerText;
			notification.when = System.currentTimeMillis();
			notification.setLatestEventInfo(context, notificationTitle, notificationText, clickPendingIntent);
			notification.deleteIntent = deletePendingIntet;
			notification.contentView = customView;
		}
		
		// Adds auto-cancel and the default sound on top of the existing flags and defaults.
		notification.flags |= Notification.FLAG_AUTO_CANCEL;
		notification.defaults |= Notification.DEFAULT_SOUND;
		
		return notification;
	}

	public static void startPrePushNotify(Context context, String tickerText, String notificationTitle,
			String notificationText, PendingIntent clickPendingIntent,
			PendingIntent deletePendingIntet) {
		
		NotificationManager notificationManager = (NotificationManager)context.getSystemService(Context.NOTIFICATION_SERVICE);
		Notification notification = 
				getCustomNotification(context, tickerText, notificationTitle, notificationText, clickPendingIntent, deletePendingIntet);
		// Posts under id 1, replacing any earlier pre-push notification.
		notificationManager.notify(NOTIFICATION_PRE_PUSH_ID, notification);
	}
	
	/**
	 * 非wifi网络下提醒更新
	 * @param context
	 */
	public static void showUpdateTipNotification(Context context) {
		// The same text is used for the ticker and the body below.
		String notifyText = context.getString(R.string.update_net_not_wifi_tip);
		Intent intent1ok = new Intent("download.user.select.ok");// 下载
		
		//用户选择取消不下载按钮
		Intent intent2cancel = new Intent("download.user.select.cancel");// 不下载
		

		// Both PendingIntents use request code 1 but carry different actions, so they stay
		// distinct: tapping broadcasts the download choice and dismissing broadcasts the cancel
		// choice.
		PendingIntent clickPendingIntent = PendingIntent.getBroadcast(context, 1, intent1ok, PendingIntent.FLAG_UPDATE_CURRENT);
		PendingIntent delPendingIntent = PendingIntent.getBroadcast(context, 1, intent2cancel, PendingIntent.FLAG_UPDATE_CURRENT);
		
		Notification notification = getCustomNotification(context, notifyText,
				"嗨宝来电", notifyText,  clickPendingIntent, delPendingIntent);
		
		NotificationManager notificationManager = (NotificationManager)context.getSystemService(Context.NOTIFICATION_SERVICE);
		// Posts under id 2, which removeUpdateTipNotification cancels.
		notificationManager.notify(NOTIFICATION_NET_CHANGED_ID, notification);
	}
	
	/**
	 * 取消非wifi网络变更下载提示通知
	 * @param context
	 */
	public static void removeUpdateTipNotification(Context context) {
		NotificationManager notificationManager = (NotificationManager)context.getSystemService(Context.NOTIFICATION_SERVICE);
		notificationManager.cancel(NOTIFICATION_NET_CHANGED_ID);
		
	}  

	/**
	 * 更新套装包通知
	 */
	public static void showUpdateUserShowNotification(Context context,
			String statusBarTips, String notificationTitle,
			String notificationText, PendingIntent clickPendingIntent,
			PendingIntent deletePendingIntet) {

		NotificationManager notificationManager = (NotificationManager) context
				.getSystemService(Context.NOTIFICATION_SERVICE);
		// The default click intent carries id 4 in KEY_NOTIFY_ID, so the broadcast identifies
		// which notification to clear.
		if (clickPendingIntent == null) {
			// 未传入点击意图时，点击后发广播清除该通知
			Intent clickIntent = new Intent(ACTION_CLEAR_NOTIFY);
			clickIntent.putExtra(KEY_NOTIFY_ID, NOTIFICATION_UPDATEUSERSHOW_TIP_ID);
			clickPendingIntent = PendingIntent.getBroadcast(context, 1, clickIntent, PendingIntent.FLAG_UPDATE_CURRENT);
		}
		// Uses the layout without a title row; the title still reaches the builder or the legacy
		// event info.
		Notification notification = getNoTitleCustomNotification(context,
				statusBarTips, notificationTitle, notificationText,
				clickPendingIntent, deletePendingIntet);
		notificationManager.notify(NOTIFICATION_UPDATEUSERSHOW_TIP_ID,
				notification);
	}

	/**
	 * Cancels id 4 whether it was posted with the default click intent or a caller's.
	 */
	public static void removeUpdateUserShowNotification(Context context) {
		NotificationManager notificationManager = (NotificationManager) context
				.getSystemService(Context.NOTIFICATION_SERVICE);
		notificationManager.cancel(NOTIFICATION_UPDATEUSERSHOW_TIP_ID);
	}

	/**
	 * 客户端升级通知
	 * @param context
	 * @param tickerText
	 * @param notificationTitle
	 * @param max
	 */
	public static DownloadNotification showUpgradeNotification(Context context, String tickerText, String notificationTitle, int max, int notificationId) {
		// Always posts under NOTIFICATION_CLIENT_UPGRADE_ID (3), and max becomes the progress
		// bar's maximum through the constructor's resId argument.
		DownloadNotification notification = new DownloadNotification(context, tickerText, notificationTitle, max, NOTIFICATION_CLIENT_UPGRADE_ID);
		// Shows the initial 0-progress state immediately; the caller drives later updates through
		// the returned object.
		notification.showNotification();
		return notification;
	}
	
	//cancel Notification
	public static void cancelNotify(Context context, int id) {
		// Works for any id, including the fixed ones above.
		NotificationManager notificationManager = (NotificationManager)context.getSystemService(Context.NOTIFICATION_SERVICE);
		notificationManager.cancel(id);
	}
	/**
	 * 取消该应用的所有通知
	 * @param context
	 */
	public static void clearAllNotify(Context context) {
		NotificationManager notificationManager = (NotificationManager)context.getSystemService(Context.NOTIFICATION_SERVICE);
		// Removes every notification this app has posted, including an upgrade progress
		// notification.
		notificationManager.cancelAll();
	}
}
