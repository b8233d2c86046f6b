package com.iflytek.phoneshow.upload;

import android.app.Activity;
import android.app.Service;
import android.content.Intent;
import android.os.IBinder;

/**
 * Keeps the upload of a DIY picture show running in the background (the work itself is done by
 * PicUploadMgr). Started with an item to upload it, or with task_type 1 from the upload
 * notification or the DIY screen: with "rm_ringshow_uuid" to drop the task, with
 * "retry_ringshow_uuid" to upload the last failed one again.
 */
public class PSUploadService extends Service {

    private static final String EXTRA_ITEM = "item";

    /**
     * Starts uploading the pictures of item.
     */
    public static void uploadShow(Activity activity, PicUploadItem item) {
        Intent intent = new Intent(activity, PSUploadService.class);
        intent.putExtra(EXTRA_ITEM, item);
        activity.startService(intent);
    }

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        if (intent != null) {
            PicUploadMgr mgr = PicUploadMgr.getInstance();
            PicUploadItem item = (PicUploadItem) intent.getSerializableExtra(EXTRA_ITEM);
            if (item != null) {
                mgr.upload(this, item);
            } else if (intent.getIntExtra("task_type", 0) == 1) {
                if (intent.hasExtra("rm_ringshow_uuid")) {
                    mgr.removeTask(intent.getLongExtra("rm_ringshow_uuid", 0));
                } else if (intent.hasExtra("retry_ringshow_uuid")) {
                    mgr.retry(this);
                }
            }
        }
        return START_NOT_STICKY;
    }
}
