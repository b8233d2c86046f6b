/*
 * Drives one status-bar notification for a single upload, posted under mNotifyId and tied to the
 * upload task by mUuid. The constructor builds a custom RemoteViews layout with the title and a
 * thumbnail decoded from picPath, wraps it in an ongoing notification and posts it at once.
 * Callers then move it through states: showUploadStart for a waiting message, showUploadProgress
 * for a percentage, then showUploadFailed or showUploadSuccess. Each state re-posts under the same
 * id, so the system replaces the earlier notification instead of adding another. Taps and the
 * remove button send Intents to PSUploadService, all carrying task_type 1.
 */
package com.iflytek.phoneshow.upload;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.support.v4.app.NotificationCompat;
import android.view.View;
import android.widget.RemoteViews;

import com.iflytek.common.util.BitmapUtil;
import com.iflytek.common.util.DensityUtil;
import com.iflytek.common.util.log.Logger;
import com.iflytek.phoneshow.api.PhoneShowAPIImpl;
import com.iflytek.phoneshowbase.R;

public class UploadNotification {

    private Context mContext;
    private NotificationManager mNotificationManager;

    private Notification mNotification;
    /**
     * Shared layout that every state method edits; the edits reach the screen when the
     * notification is posted again.
     */
    private RemoteViews mContentView;
    private String mTitle;
    private final String mPicPath;
    private final long mUuid;
    /**
     * Used both as the notification id and as the request code of the retry and tap
     * PendingIntents, so different uploads keep separate intents.
     */
    private final int mNotifyId;


    public UploadNotification(Context context, String title, long uuid, int nofityId, String picPath) {
        mNotificationManager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
        mContext = context;
        mTitle = title;
        mUuid = uuid;
        mNotifyId = nofityId;
        mPicPath = picPath;
        //设置通知栏显示内容
        initRemoteViews(title);
        initNotification();
        //发出通知
        showNotification();
    }

    private void initRemoteViews(String title) {
        mContentView = new RemoteViews(mContext.getPackageName(), R.layout.notification_ringshow_item_layout);
        mContentView.setTextViewText(R.id.notify_title, title);
        mContentView.setViewVisibility(R.id.notify_progress, View.GONE);
        // The thumbnail is decoded sampled to the pixel width of 62dp; if decoding returns null,
        // the image view keeps whatever the layout defines.
        int filterWidth = DensityUtil.dpToPx(62f, PhoneShowAPIImpl.getApplicationContext());
        Bitmap bitmap = BitmapUtil.decodeSampledFile(mPicPath, filterWidth);
        if (bitmap != null) mContentView.setImageViewBitmap(R.id.notify_image, bitmap);
    }

    public void showUploadProgress(int max, int current) {
        Logger.getDefaultLogger().error("upload progress:max" + max + " c:" + current);
        // Either value being 0 falls back to the waiting state. The product is formed in long so
        // current * 100 cannot overflow int; for example, max 2000 and current 500 give 25.
        if (current != 0 && max != 0) {
            int percent = (int) ((long) current * 100 / max);
            // Capped at 99, so 100% is never shown by progress alone; completion is shown only
            // through showUploadSuccess.
            if (percent >= 100) percent = 99;
            mNotification.contentView.setViewVisibility(R.id.notify_progress, View.VISIBLE);
            mNotification.contentView.setProgressBar(R.id.notify_progress, 100, percent, false);
            mNotification.contentView.setTextViewText(R.id.notify_title, "上传中 " + percent + "%");
            showNotification();
        } else {
            showUploadStart("等待上传");
        }
    }

    private void initNotification() {
        int icon = R.drawable.psbase_icon_small;
        CharSequence tickerText = mTitle;
        long when = System.currentTimeMillis();
        // The remove button sends this instance's uuid to the service. A tap on the body sends the
        // plain service intent.
        mContentView.setOnClickPendingIntent(R.id.notify_remove_task, getRemoveIntent());
        // Ongoing, so the user cannot swipe the notification away while the upload is pending.
        NotificationCompat.Builder builder = new NotificationCompat.Builder(mContext);
        builder.setContent(mContentView).setSmallIcon(icon)
                .setOngoing(true).setTicker(tickerText).setWhen(when)
                .setContentIntent(getNormalIntent());
        mNotification =  builder.build();
    }

    public void showUploadStart(String msg) {
        // Rebuilds the notification with a fresh timestamp before the text is changed and the
        // notification is posted again.
        initNotification();
        mContentView.setViewVisibility(R.id.notify_progress, View.GONE);
        mContentView.setTextViewText(R.id.notify_title, msg);
        showNotification();
    }

    public void showUploadFailed(CharSequence errMsg) {
        int icon =  R.drawable.psbase_icon_small;
        long when = System.currentTimeMillis();
        CharSequence tickerText = errMsg;
        mContentView.setTextViewText(R.id.notify_title, errMsg);
        mContentView.setViewVisibility(R.id.notify_progress, View.GONE);
        // After a failure the remove button is shown and a tap on the body sends the retry intent,
        // so the user can drop or restart the task.
        mContentView.setViewVisibility(R.id.notify_remove_task, View.VISIBLE);
        mNotification = new NotificationCompat.Builder(mContext)
                .setOngoing(true).setContent(mContentView)
                .setWhen(when).setSmallIcon(icon)
                .setTicker(tickerText).setContentIntent(getRetryIntent()).build();
        showNotification();
    }

    private PendingIntent getRemoveIntent() {
        Intent intent = new Intent(mContext, PSUploadService.class);
        intent.putExtra("rm_ringshow_uuid", mUuid);
        intent.putExtra("task_type", 1);
        // Request code 0 is shared by every instance, and extras do not count when PendingIntents
        // are matched; FLAG_UPDATE_CURRENT therefore puts this uuid into the shared intent.
        return PendingIntent.getService(mContext, 0, intent, PendingIntent.FLAG_UPDATE_CURRENT);
    }

    private PendingIntent getRetryIntent() {
        Intent intent = new Intent(mContext, PSUploadService.class);
        intent.putExtra("retry_ringshow_uuid", mUuid);
        intent.putExtra("task_type", 1);
        // FLAG_CANCEL_CURRENT cancels any earlier PendingIntent with the same request code and
        // intent and creates a new one, so only the latest one works.
        return PendingIntent.getService(mContext, mNotifyId, intent, PendingIntent.FLAG_CANCEL_CURRENT);
    }

    private PendingIntent getNormalIntent() {
        Intent intent = new Intent(mContext, PSUploadService.class);
        intent.putExtra("task_type", 1);
        return PendingIntent.getService(mContext, mNotifyId, intent, PendingIntent.FLAG_CANCEL_CURRENT);
    }

    public void showUploadSuccess(CharSequence title) {
        int icon = R.drawable.psbase_icon_small;
        long when = System.currentTimeMillis();
        mContentView.setTextViewText(R.id.notify_title, title);
        mContentView.setViewVisibility(R.id.notify_progress, View.GONE);
        mContentView.setViewVisibility(R.id.notify_remove_task, View.GONE);

        Intent intent = new Intent(mContext, PSUploadService.class);
        intent.putExtra("task_type", 1);
        PendingIntent pendingIntent = PendingIntent.getService(mContext, mNotifyId, intent, PendingIntent.FLAG_CANCEL_CURRENT);
        // No longer ongoing and set to auto-cancel, so the user can swipe it away or tap to
        // dismiss it. The remove button was hidden above because there is nothing left to remove.
        mNotification = new NotificationCompat.Builder(mContext)
                .setOngoing(false).setWhen(when).setSmallIcon(icon)
                .setAutoCancel(true).setContent(mContentView)
                .setContentIntent(pendingIntent).build();
        showNotification();
    }

    private void showNotification() {
        mNotificationManager.notify(mNotifyId, mNotification);
    }

    public void removeNotification() {
        mNotificationManager.cancel(mNotifyId);
    }
}
