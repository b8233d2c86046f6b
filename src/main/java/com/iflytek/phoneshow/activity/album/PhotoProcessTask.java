/*
 * Converts one photo from its source path to a destination path, then tells every registered
 * callback whether it worked. GIFs are copied byte for byte, and other images are recompressed
 * using the quality and size settings from the info's config. execute() has two modes. In linear
 * mode it runs doInBackground and onPostExecute on the calling thread. Otherwise it hands the info
 * to AsyncTask. Success means only that the destination file exists afterwards. Callbacks are held
 * weakly, so collected ones are skipped, and nothing is reported once the task is cancelled.
 */
package com.iflytek.phoneshow.activity.album;

import android.os.AsyncTask;
import android.text.TextUtils;
import android.util.Log;

import com.iflytek.common.util.AppUtil;
import com.iflytek.common.util.BitmapUtil;
import com.iflytek.common.util.log.Logger;
import com.iflytek.phoneshow.utils.FileUtils;

import java.io.File;
import java.lang.ref.WeakReference;
import java.util.Iterator;
import java.util.LinkedList;

/**
 * @Title: PhotoProcessTask.java
 * @Package com.iflytek.phoneshow.activity.album
 * @Description: 照片处理任务
 */

public class PhotoProcessTask extends
        AsyncTask<PhotoProcessInfo, Void, PhotoProcessInfo> {

    public static final String PRE_HEAD = "file://";

    private PhotoProcessInfo mProcessInfo;

    /**
     * Weak references let a callback be garbage-collected without being removed; every report
     * skips cleared entries. Stays null with the no-argument constructor, which makes add, remove
     * and every report a no-op.
     */
    private LinkedList<WeakReference<IResultCallback>> mCallbacks;

    /**
     * Set false in onPreExecute and true in onPostExecute. In linear mode onPreExecute is not
     * called, so the flag stays at its constructor value until the result is handled.
     */
    private boolean mIsFinished = false;

    /**
     * Chooses between synchronous and AsyncTask execution in execute().
     */
    private boolean mLinearExecute = false;

    /**
     * Builds an idle task with no info and no callback list, already marked finished.
     */
    public PhotoProcessTask() {
        mIsFinished = true;
    }

    public PhotoProcessTask(PhotoProcessInfo info, IResultCallback callback,
            boolean linearExecute) {
        this.mProcessInfo = info;
        mCallbacks = new LinkedList<WeakReference<IResultCallback>>();
        mCallbacks.add(new WeakReference<PhotoProcessTask.IResultCallback>(
                callback));
        this.mLinearExecute = linearExecute;
        mIsFinished = false;
    }

    /**
     * Duplicates are not checked, so a callback added twice is notified twice per report.
     */
    public void addCallback(IResultCallback callback) {
        if (mCallbacks != null) {
            mCallbacks.add(new WeakReference<PhotoProcessTask.IResultCallback>(
                    callback));
        }
    }

    /**
     * Matches by identity and removes every entry holding this instance; entries whose referent
     * was already collected are left in place.
     */
    public void removeCallback(IResultCallback callback) {
        if (mCallbacks != null) {
            Iterator<WeakReference<IResultCallback>> it = mCallbacks.iterator();
            while (it.hasNext()) {
                IResultCallback temp = it.next().get();
                if (temp != null && temp == callback) {
                    it.remove();
                }
            }
        }
    }

    @Override
    public void onPreExecute() {
        setFinished(false);
    }

    @Override
    public PhotoProcessInfo doInBackground(PhotoProcessInfo... params) {
        // Only the first argument is processed; execute() always passes exactly one. Cancellation
        // is checked once, before any work, so a task cancelled mid-copy still finishes the copy.
        PhotoProcessInfo processInfo = params[0];
        if (!isCancelled()) {
            if (!TextUtils.isEmpty(processInfo.getOriginalPath())) {
                String filePath = processInfo.getOriginalPath();
                if (filePath.startsWith(PRE_HEAD)) {
                    filePath = filePath.substring("file://".length(),
                            filePath.length());
                }
                Logger.getDefaultLogger().info("load", "start:\n" + filePath);
                long startTime = System.currentTimeMillis();
                // GIF files are copied unchanged and anything else is recompressed. Copy
                // exceptions are swallowed, and the outcome is judged later only by whether the
                // destination exists.
                if (AppUtil.isGifImageFile(filePath)) {
                    try {
                        FileUtils.copy(new File(filePath), new File(
                                processInfo.getDestinationPath()));
                    } catch (Exception e) {
                        // Deletes whatever part of the destination was written, so the existence
                        // check in onPostExecute reports failure.
                        if (processInfo.getDestinationPath() != null) {
                            new File(processInfo.getDestinationPath()).delete();
                        }
                    }
                } else {
                    try {
                        BitmapUtil.compressImage(
                                filePath,
                                processInfo.getDestinationPath(),
                                processInfo.getConfig().getQuality(),
                                processInfo.getConfig().getMaxWidth(),
                                processInfo.getConfig().getScaleW(),
                                processInfo.getConfig().getScaleH());
                    } catch (OutOfMemoryError e) {
                        // In AsyncTask mode this runs on the worker thread, so onOOM is called off
                        // the main thread. onPostExecute still follows and judges by file
                        // existence, so the same callbacks can also receive onFailed.
                        reportOOM();
                    }
                }
                Logger.getDefaultLogger().info("load",
                        "cost:" + (System.currentTimeMillis() - startTime));
            }
        }
        // The same info object is returned whatever happened; the outcome is read from the file
        // system, not from this value.
        return processInfo;
    }

    @Override
    public void onPostExecute(PhotoProcessInfo result) {
        Log.i("load", "end:\n" + result.getOriginalPath());
        // Marked finished before the cancellation check, so a cancelled run that reaches here is
        // finished but reports nothing.
        setFinished(true);
        if (!isCancelled()) {
            if (!TextUtils.isEmpty(result.getDestinationPath())
                    && new File(result.getDestinationPath()).exists()) {
                reportSuccess();
            } else {
                reportFail();
            }
        }
    }

    public void execute() {
        if (mLinearExecute) {
            // Blocks the caller for the whole copy or compression, and callbacks then run on the
            // caller's thread.
            onPostExecute(doInBackground(new PhotoProcessInfo[] { mProcessInfo }));
        } else {
            // Goes through AsyncTask, which accepts only one execute per instance.
            super.execute(new PhotoProcessInfo[] { mProcessInfo });
        }
    }

    private void reportFail() {
        if (mCallbacks != null) {
            Iterator<WeakReference<IResultCallback>> it = mCallbacks.iterator();
            IResultCallback temp = null;
            while (it.hasNext()) {
                temp = it.next().get();
                if (temp != null) {
                    // Passes the mProcessInfo field, which is the object execute() handed to
                    // doInBackground unless setProcessInfo replaced it meanwhile.
                    temp.onFailed(mProcessInfo);
                }
            }
        }
    }

    private void reportSuccess() {
        if (mCallbacks != null) {
            Iterator<WeakReference<IResultCallback>> it = mCallbacks.iterator();
            IResultCallback temp = null;
            while (it.hasNext()) {
                temp = it.next().get();
                if (temp != null) {
                    temp.onSuccessed(mProcessInfo);
                }
            }
        }
    }

    private void reportOOM() {
        if (mCallbacks != null) {
            Iterator<WeakReference<IResultCallback>> it = mCallbacks.iterator();
            IResultCallback temp = null;
            while (it.hasNext()) {
                temp = it.next().get();
                if (temp != null) {
                    temp.onOOM();
                }
            }
        }
    }

    public PhotoProcessInfo getProcessInfo() {
        return mProcessInfo;
    }

    public void setProcessInfo(PhotoProcessInfo processInfo) {
        this.mProcessInfo = processInfo;
    }

    public boolean isFinished() {
        return mIsFinished;
    }

    public void setFinished(boolean isFinished) {
        this.mIsFinished = isFinished;
    }

    public interface IResultCallback {

        void onFailed(PhotoProcessInfo info);

        void onSuccessed(PhotoProcessInfo info);

        void onOOM();
    }
}
