package com.iflytek.phoneshow.upload;

import android.content.Context;
import android.content.Intent;

import com.iflytek.common.util.ArrayUtil;
import com.iflytek.phoneshow.module.upload.MultiFileUploader;
import com.iflytek.phoneshow.module.upload.UploadResult;

import java.util.ArrayList;

/**
 * Uploads the pictures of one DIY show at a time (uploadfile u_wk, file by file through
 * MultiFileUploader) and reports it to the DIY screen with the broadcasts "single.upload.start",
 * "single.upload.progress" (extra "single.total.percent"), "single.upload.finish" (extra
 * "single.upload.finish.urls": the uploaded files' URLs in order) and "single.upload.error",
 * and in a notification. A failed task is kept so it can be retried.
 */
public class PicUploadMgr implements MultiFileUploader.OnUploadMultiFileListener {

    private static final int NOTIFY_ID = 0x7053;

    private static PicUploadMgr instance;

    private Context context;
    private PicUploadItem item;
    private MultiFileUploader uploader;
    private UploadNotification notification;
    private ArrayList<String> urls = new ArrayList<String>();

    /**
     * The one manager of the process.
     */
    public static synchronized PicUploadMgr getInstance() {
        if (instance == null) {
            instance = new PicUploadMgr();
        }
        return instance;
    }

    /**
     * Whether a task is held: one uploading, or a failed one kept for a retry.
     */
    public synchronized boolean hasTask() {
        return item != null;
    }

    /**
     * Stops the task held, if any, and removes its notification.
     */
    public synchronized void removeWorkingTask() {
        if (uploader != null) {
            uploader.setOnUploadMultiFileListener(null);
            uploader.stopUpload();
            uploader = null;
        }
        if (notification != null) {
            notification.removeNotification();
            notification = null;
        }
        item = null;
        urls.clear();
    }

    /**
     * Drops the task of work uuid, if it is the one held.
     */
    public synchronized void removeTask(long uuid) {
        if (item != null && item.uuid == uuid) {
            removeWorkingTask();
        }
    }

    /**
     * Uploads the pictures of newItem, replacing any task held.
     */
    public synchronized void upload(Context context, PicUploadItem newItem) {
        removeWorkingTask();
        this.context = context.getApplicationContext();
        item = newItem;
        String picture = ArrayUtil.isEmpty(item.tmpBimgs) ? null : item.tmpBimgs.get(0);
        notification = new UploadNotification(this.context, item.rsname, item.uuid, NOTIFY_ID, picture);
        startUpload();
    }

    /**
     * Uploads the task held (the one that failed) again.
     */
    public synchronized void retry(Context context) {
        if (item != null && uploader == null) {
            this.context = context.getApplicationContext();
            startUpload();
        }
    }

    private void startUpload() {
        urls.clear();
        uploader = new MultiFileUploader(context);
        uploader.setOnUploadMultiFileListener(this);
        context.sendBroadcast(new Intent("single.upload.start"));
        notification.showUploadStart("等待上传");
        if (!uploader.upload(item.tmpBimgs)) {
            onFailed();
        }
    }

    private void onFailed() {
        uploader = null;
        notification.showUploadFailed("上传失败，点击重试");
        context.sendBroadcast(new Intent("single.upload.error"));
    }

    @Override
    public void onUploadFileStart(MultiFileUploader uploader, int index) {
    }

    @Override
    public synchronized void onUploadFileResult(MultiFileUploader uploader, int index, UploadResult result,
                                                boolean isComplete) {
        if (uploader != this.uploader) {
            return;
        }
        if (result == null || !result.requestSuc()) {
            onFailed();
            return;
        }
        urls.add(result.url);
        if (isComplete) {
            this.uploader = null;
            notification.showUploadSuccess("上传成功");
            Intent intent = new Intent("single.upload.finish");
            intent.setPackage(context.getPackageName());
            intent.putStringArrayListExtra("single.upload.finish.urls", new ArrayList<String>(urls));
            context.sendBroadcast(intent);
            item = null;
            notification = null;
        }
    }

    @Override
    public synchronized void onUploadFileProgress(MultiFileUploader uploader, int progressInCurrentFile,
                                                  int totalForCurrentFile, int progressForFileList,
                                                  int totalForFiles, int totalProgress) {
        if (uploader != this.uploader || totalForFiles <= 0) {
            return;
        }
        notification.showUploadProgress(totalForFiles, totalProgress);
        Intent intent = new Intent("single.upload.progress");
        intent.putExtra("single.total.percent", (int) ((long) totalProgress * 100 / totalForFiles));
        context.sendBroadcast(intent);
    }
}
