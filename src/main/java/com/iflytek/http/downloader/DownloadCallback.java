package com.iflytek.http.downloader;

/**
 * Receives the events of a download group started with DownloadManager.startDownload.
 */
public interface DownloadCallback {
    void onComDownloadStart(DownloadGroup group, DownloadExtra extra);

    /**
     * current of total bytes of the whole group are loaded.
     */
    void onComDownloadProgress(DownloadGroup group, long current, long total, DownloadExtra extra);

    /**
     * Every item of the group is finished.
     */
    void onComDownloadComplete(DownloadGroup group, DownloadExtra extra);

    /**
     * An item failed (0/1 no storage, 2 folder error, 3 network error, 4 bad file); the group is
     * cancelled.
     */
    void onComDownloadError(DownloadGroup group, int errorCode, DownloadExtra extra);
}
