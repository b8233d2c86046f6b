package com.iflytek.http.downloader;

/**
 * Takes over a download the server refused as too large (413), to fetch it in ranges.
 */
public interface RangeDownloadListener {
    /**
     * Downloads url to filePath in ranges; totalSize is the length the server reported.
     */
    void startRangeDownload(String url, String filePath, long totalSize);
}
