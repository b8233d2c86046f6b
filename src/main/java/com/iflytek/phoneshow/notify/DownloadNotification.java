/*
 * Builds and updates a single custom-layout progress notification under a fixed id. The
 * constructor fills a RemoteViews with the title, a progress bar and a clear button that
 * broadcasts "action.upgrade.cancel", then builds the first Notification. setProgress moves the
 * bar and reposts, while the failed and complete methods cancel the old notification and post a
 * rebuilt one. Every rebuilt Notification reuses the same mContentView, so view changes such as
 * hidden widgets carry over to later posts.
 */
package com.iflytek.phoneshow.notify;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.widget.RemoteViews;

import com.iflytek.phoneshowbase.R;

/** 
 * 通知条下载样式管理类
 * @ClassName: DownloadNotification
 */
public class DownloadNotification {
	
	/** 系统notification */
	private Notification mNotification;
	
	/** 系统notification管理 */
	private NotificationManager mNotificationManager;
	
	private Context mContext;
	
	/** notification id */
	private int mNotifyId = 0;
	
	/** 标题 */
	private String mTitle;
	
	/** 状态栏在出现时,在第一次通知时显示的内容.*/
	private String mTicker; 
	
	/** 最大长度 */
	private int mMax = 0; 
	
	/** 当前进度 */
	private int mCur = 0;
	
	/** 自定义的通知条view */
	public RemoteViews mContentView;

	
	/**
	 * resId is not a resource id in practice: initViews uses it as the progress bar's maximum,
	 * starting at 0.
	 */
	public DownloadNotification(Context ctx, String tickerText,
			String title, int resId, int notifyId) {
		mNotificationManager = (NotificationManager)ctx.getSystemService(Context.NOTIFICATION_SERVICE);
		mContext = ctx;
		mTitle = title;
		mTicker = tickerText;
		mNotifyId = notifyId;
		
		initViews(title, resId);
	}

	/**
	 * The view must exist before setMsgNotification runs, because that method attaches
	 * mContentView to the click intent and to the notification.
	 */
	private void initViews(String title, int resId){
		mContentView = new RemoteViews(mContext.getPackageName(), R.layout.psbase_notification_item_layout);
		mContentView.setTextViewText(R.id.appName, title);
		// Determinate bar with maximum resId and progress 0.
		mContentView.setProgressBar(R.id.appDownLoadProgress, resId, 0, false);
		mContentView.setImageViewResource(R.id.removeDownLoadTask, R.drawable.psbase_notify_clear);
		setMsgNotification(mNotifyId);
	}

	public void setProgress(int max, int cur) {
		// While mCur is still 0, the Notification is rebuilt with the legacy constructor before
		// the update; for example, setProgress(100, 0) twice rebuilds both times, while a
		// following setProgress(100, 30) only updates the bar.
		if (mCur == 0) {
			showDownloadStartNotif();
		}

		mMax = max;
		mCur = cur;

		// contentView is mContentView, so this updates the shared view and showNotification
		// reposts it under the same id.
		mNotification.contentView.setProgressBar(
				R.id.appDownLoadProgress, mMax, mCur, false);
		showNotification();
	}

	@SuppressWarnings("deprecation")
	private void setMsgNotification(int notifyId){
		// Uses request code 1 with FLAG_UPDATE_CURRENT, so repeated construction reuses one
		// PendingIntent for this action.
		Intent intent = new Intent("action.upgrade.cancel");
		PendingIntent pendintentDelete = PendingIntent.getBroadcast(
				mContext, 1, intent,
				PendingIntent.FLAG_UPDATE_CURRENT);
		mContentView.setOnClickPendingIntent(R.id.removeDownLoadTask, pendintentDelete);
		
		// API 16 and above use Notification.Builder; older versions set the legacy fields
		// directly.
		if (android.os.Build.VERSION.SDK_INT >= 16) {
			mNotification = new Notification.Builder(mContext)
										.setSmallIcon(R.drawable.psbase_icon_small)  
										.setTicker(mTicker)
										.setWhen(System.currentTimeMillis())
										.setContentTitle(mTitle)
										.setContentText(null)
										.setContentIntent(null)
										.setDeleteIntent(pendintentDelete)
										.setContent(mContentView).build();
		} else {
			mNotification = new Notification();
			mNotification.icon = R.drawable.psbase_icon_small;
			mNotification.tickerText = mTicker;
			mNotification.when = System.currentTimeMillis();
			mNotification.setLatestEventInfo(mContext, mTitle, null, null);
			mNotification.deleteIntent = null;
			mNotification.contentView = mContentView;
		}
		
		//点击后不消失
		mNotification.flags = Notification.FLAG_ONGOING_EVENT;
	
		// Both branches end with the custom view as the content.
		mNotification.contentView = mContentView;
	}
	
	/**
	 * 开始下载通知
	 */
	@SuppressWarnings("deprecation")
	private void showDownloadStartNotif() {
		int icon = R.drawable.psbase_icon_small;
		String tickerText = mTicker;
		long when = System.currentTimeMillis();
		
		// Replaces the notification built in setMsgNotification with a legacy-constructed one that
		// keeps the ongoing flag and the shared view.
		mNotification = new Notification(icon, tickerText,when);
		mNotification.flags = Notification.FLAG_ONGOING_EVENT;

		mNotification.contentView = mContentView;
	}

	
	/**
	 * 下载失败通知
	 * @param msg 显示提示信息
	 */
	@SuppressWarnings("deprecation")
	public void showDownloadFailedNoti(CharSequence msg) {
		// The current post is cancelled first, so the failure notice appears as a new notification
		// instead of an in-place update.
		mNotificationManager.cancel(mNotifyId);
		
		int icon = R.drawable.psbase_icon_small;
		CharSequence tickerText = "";
		long when = System.currentTimeMillis();
		tickerText =  msg;
		
		mNotification = new Notification(icon, tickerText, when);
		// Auto-cancel without the ongoing flag, so the user can dismiss the failure notice.
		mNotification.flags = Notification.FLAG_AUTO_CANCEL;
		// Hides the clear button and the progress bar on the shared view; later posts from this
		// instance keep them hidden.
		mContentView.setViewVisibility(R.id.removeDownLoadTask, View.GONE);
		mContentView.setViewVisibility(R.id.appDownLoadProgress, View.GONE);
		mNotification.contentView = mContentView;
		mNotification.tickerText = tickerText;
		
		mContentView.setTextViewText(R.id.appName, msg);
		showNotification();
	}

	/**
	 * 下载完成通知
	 * @param msg 提示信息
	 */
	@SuppressWarnings("deprecation")
	public void showDownloadCompleteNoti(CharSequence msg) {
		// Cancels the running post before the completed state is shown.
		mNotificationManager.cancel(mNotifyId);
		
		int icon = R.drawable.psbase_icon_small;
		  
		long when = System.currentTimeMillis();
		
		
		mNotification = new Notification(icon, msg, when);
		mNotification.flags = Notification.FLAG_ONGOING_EVENT;
		
		mContentView.setViewVisibility(R.id.removeDownLoadTask, View.GONE);
		
		mNotification.contentView = mContentView;
		
		// The title gets the suffix "下载完成" (download complete).
		mContentView.setTextViewText(R.id.appName, mTitle + "下载完成");
		// Fills the bar and reposts it; after setProgress(200, 150) this shows 200 of 200. If mCur
		// is still 0, setProgress rebuilds the notification first.
		setProgress(mMax, mMax);
	}

	/**
	 * 显示下载通知
	 */
	public void showNotification() {
		// Posting under the same mNotifyId replaces any earlier notification with that id.
		mNotificationManager.notify(mNotifyId, mNotification);
	}

	/**
	 * 从通知条中移除下载通知
	 */
	public void remove() {
		mNotificationManager.cancel(mNotifyId);
	}
}
