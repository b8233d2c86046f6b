package com.iflytek.libappupdate;

import com.iflytek.http.downloader.DownloadItem;

/**
 * The new app package, downloaded for an upgrade.
 */
public class AppGradeDownloadItem extends DownloadItem {

    public AppGradeDownloadItem(String downloadId, String downloadUrl, String fileName, String savePath) {
        super(downloadId, downloadUrl, fileName, savePath);
    }

    /**
     * Size assumed until the real length is known: 10 MiB.
     */
    @Override
    public long getDefaultSize() {
        return 10L * 1024 * 1024;
    }

    /**
     * There is no cached copy to reuse.
     */
    @Override
    public String getCacheFileName() {
        return null;
    }
}
