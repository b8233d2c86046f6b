package com.iflytek.http.downloader;

import java.util.List;

/**
 * A set of files downloaded together; it completes when all of them are finished.
 */
public interface DownloadGroup {
    /**
     * The items of the group. It must return the same items on every call.
     */
    List<DownloadItem> getDownloadItemList();
}
