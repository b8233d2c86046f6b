package com.iflytek.phoneshow.http;

/**
 * Receives the events of one PhoneShowDownloadRequest download.
 */
public interface PSDownloadItemListener {
    void onDownloadStart(PSDownloadItem item);

    /**
     * The item's loaded and total sizes were updated.
     */
    void onDownloadProgress(PSDownloadItem item);

    /**
     * The download failed: 2 folder could not be made, 3 network error, 4 no or empty file.
     */
    void onDownloadError(PSDownloadItem item, int errorCode);

    /**
     * The file is saved at the item's path.
     */
    void onDownloadComplete(PSDownloadItem item);
}
