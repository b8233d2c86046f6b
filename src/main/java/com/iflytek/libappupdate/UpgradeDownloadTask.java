/*
 * Downloads one APK for an upgrade: the download manager treats this object as a group and asks it
 * for its items, and each call returns a fresh list holding a single item whose path is built from
 * the current cache directory.
 */
package com.iflytek.libappupdate;

import com.iflytek.common.system.CacheDirManager;
import com.iflytek.http.downloader.DownloadGroup;
import com.iflytek.http.downloader.DownloadItem;

import java.util.ArrayList;
import java.util.List;

public final class UpgradeDownloadTask implements DownloadGroup
{
    private String url = null;
    
    public UpgradeDownloadTask(String url)
    {
        this.url = url;
    }
    
    
    public final List<DownloadItem> getDownloadItemList()
    {
        CacheDirManager manager = CacheDirManager.getInstance();
        String cacheDir = manager.getCurrentPath();
        // The item is rebuilt on every call, so its file path follows whatever cache path
        // CacheDirManager reports at that moment.
        AppGradeDownloadItem item = new AppGradeDownloadItem("updrage", url, "HaiBaoLaiDian.apk", cacheDir);
        List<DownloadItem> list = new ArrayList<DownloadItem>();
        list.add(item);
        return list;
    }
    
}
