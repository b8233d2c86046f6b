/*
 * Callbacks that a download task and its network handlers use to report one item's start,
 * progress, completion or failure to whoever owns the item's group.
 */
package com.iflytek.http.downloader;

/**
 * 下载监听器
 * 
 */
interface DownloadListener {
    
    public void onError(DownloadGroup group, int errorCode, DownloadExtra tag);
    public void onStart(DownloadGroup group, DownloadExtra tag);
    public void onProgress(DownloadGroup group, DownloadExtra tag);
    public void onComplete(DownloadGroup group, DownloadExtra tag);
}
