package com.iflytek.http.downloader;

/**
 * Data a download task carries unchanged to every event of its group.
 */
public class DownloadExtra {
}
