/*
 * Downloads one video to the cache file that CacheDirManager maps to its URL and reports start,
 * percent and result to a single listener. downloadVideoFile returns the cached path at once when
 * the file already exists. Otherwise it cancels the previous group, resets progress, wraps the URL
 * in a one-item DownloadGroup and starts it through DownloadManager with this object as callback,
 * then returns null. The callback methods forward to the listener stored by the latest call; an
 * error is reported as completion with a null path.
 */
package com.iflytek.phoneshow.detail;

import android.app.Activity;

import com.iflytek.common.system.CacheDirManager;
import com.iflytek.http.downloader.DownloadCallback;
import com.iflytek.http.downloader.DownloadExtra;
import com.iflytek.http.downloader.DownloadGroup;
import com.iflytek.http.downloader.DownloadItem;
import com.iflytek.http.downloader.DownloadManager;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

public class DownloadFilePresenter implements DownloadCallback {

    public interface OnDownloadFileListener {
        void onDownloadStart(DownloadFilePresenter downloadFilePresenter);

        void onDownloadPercent(DownloadFilePresenter downloadFilePresenter, int percent);

        void onDownloadComplete(DownloadFilePresenter downloadFilePresenter, String filePath);
    }

    private int percent = 0;

    /**
     * The group from the latest start, kept so cancelDownload can cancel it; it is not cleared
     * after cancelling.
     */
    private DownloadGroup curDownloadAble;

    private OnDownloadFileListener listener;

    private DownloadManager downloadManager;

    /**
     * The path handed to the listener on completion. It is the cache file's absolute path, while
     * the item itself is given only that file's name and the manager's download directory.
     */
    private String fullSavePath;

    public DownloadFilePresenter() {

    }

    public String getVideoFileIFExists(String fileUrl) {
        File file = CacheDirManager.getInstance()
                                   .getVideoFile(fileUrl);
        String path = null;
        // Returns null when the file is absent.
        if (file.exists()) {
            path = file.getAbsolutePath();
        }
        return path;
    }

    public String downloadVideoFile(Activity activity,
                                    String videoUrl,
                                    OnDownloadFileListener listener) {
        File file = CacheDirManager.getInstance()
                                   .getVideoFile(videoUrl);
        String path = null;
        if (file.exists()) {
            path = file.getAbsolutePath();
        } else {
            // Stops the previously started group before progress and listener are replaced for the
            // new download.
            cancelDownload();
            percent = 0;
            this.listener = listener;
            fullSavePath = file.getAbsolutePath();
            DownloadItem dItem = new DownloadItem(videoUrl,
                                                  videoUrl,
                                                  file.getName(),
                                                  CacheDirManager.getInstance()
                                                                 .getDownloadDir()) {

                @Override
                public String getCacheFileName() {
                    return null;
                }

                @Override
                public long getDefaultSize() {
                    // Size used when none is known: 1000 × 1024 = 1,024,000 bytes.
                    return 1000L * 1024;
                }
            };
            List<DownloadItem> itemList = new ArrayList<DownloadItem>(1);
            itemList.add(dItem);
            curDownloadAble = new DownloadGroup() {

                @Override
                public List<DownloadItem> getDownloadItemList() {

                    return itemList;
                }
            };
            downloadManager = DownloadManager.getInstance();
            downloadManager.startDownload(activity, curDownloadAble, this);
        }
        return path;
    }

    public void cancelDownload() {
        if (downloadManager != null && curDownloadAble != null) {
            downloadManager.cancelGroup(curDownloadAble);
        }
    }

    @Override
    public void onComDownloadStart(DownloadGroup arg0, DownloadExtra arg1) {
        if (listener != null) {
            listener.onDownloadStart(this);
        }

    }

    private boolean calcPercent(long curSize, long totalSize) {
        boolean change = false;
        // For example, 512,000 of 1,024,000 bytes gives 51,200,000 / 1,024,000 = 50. totalSize
        // must be non-zero, since long division by zero throws.
        int percentTmp = (int) (curSize * 100 / totalSize);
        // Percent only rises, so a smaller value is ignored until downloadVideoFile resets it to
        // 0.
        if (percentTmp > percent) {
            percent = percentTmp;
            change = true;
        }
        return change;

    }

    @Override
    public void onComDownloadProgress(DownloadGroup arg0,
                                      long curSize,
                                      long totalSize,
                                      DownloadExtra arg3) {
        calcPercent(curSize, totalSize);
        if (listener != null) {
            // The stored percent is sent on every progress callback, even when it did not change.
            listener.onDownloadPercent(this, this.percent);
        }
    }

    @Override
    public void onComDownloadComplete(DownloadGroup arg0, DownloadExtra arg1) {
        if (listener != null) {
            listener.onDownloadComplete(this, this.fullSavePath);
        }
    }

    @Override
    public void onComDownloadError(DownloadGroup arg0, int arg1, DownloadExtra arg2) {
        if (listener != null) {
            // Failure is reported through onDownloadComplete with a null path, so listeners must
            // treat null as an error.
            listener.onDownloadComplete(this, null);
        }
    }

}
