/*
 * Describes one file download: its source URL, id, target directory and file name, progress
 * counters and a numeric state. PhoneShowDownloadRequest reads the URL and file path from it,
 * writes the state and progress, and passes it to the PSDownloadItemListener callbacks.
 */
package com.iflytek.phoneshow.http;

import android.webkit.URLUtil;

import com.iflytek.utility.StringUtils;
import com.iflytek.phoneshow.domain.ThemeDetailInfo;
import com.iflytek.phoneshow.utils.CacheUtil;

import java.io.File;
import java.io.Serializable;

/**
 * @ClassName: PSDownloadItem
 * @Description: 下载的Model类
 * 
 */
public class PSDownloadItem implements Serializable {

    String mDownloadUrl;
    String mDownloadId;
    public String mSaveName;
    String mSavePath;
    private boolean mUseCache = true;
    public long mLoadedSize;
    public long mTotalSize;

    /**
     * PhoneShowDownloadRequest sets this to 1 when a download starts, 2 on an error and 4 once a
     * response file arrives. It stays 0 until then.
     */
    public int mDownloadState = 0;

    public PSDownloadItem(String id, String url, String name, String path) {
        mDownloadUrl = url;
        mDownloadId = id;
        mSaveName = name;
        mSavePath = path;

        // A blank id or a blank name falls back to the URL, so the item always has a key and a
        // file name.
        if (StringUtils.isEmpty(mDownloadId)) {
            mDownloadId = mDownloadUrl;
        }

        if (StringUtils.isEmpty(mSaveName)) {
            mSaveName = mDownloadUrl;
        }
    }

    public PSDownloadItem(ThemeDetailInfo ringInfo) {
        // A zipUrl that is not an http or https URL is treated as a path on the service host and
        // gets that host as a prefix. The file is saved as "<uuid>.zip" in the cache download
        // directory.
        this(ringInfo.uuid,
                (URLUtil.isNetworkUrl(ringInfo.zipUrl) ? ringInfo.zipUrl : "http://service.example/CallShowApi" + ringInfo.zipUrl),
                ringInfo.uuid + ".zip",
                CacheUtil.getCacheDownloadPath() + File.separator);
    }

    public void setAllowUseCache(boolean use) {
        mUseCache = use;
    }

    public boolean allowUseCache() {
        return mUseCache;
    }

    /**
     * The two parts are simply joined, so mSavePath must end with a separator, as it does in the
     * theme constructor.
     */
    public String getFilePath() {
        return mSavePath + mSaveName;
    }

    public long getLoadedSize() {
        return mLoadedSize;
    }

    /**
     * Takes the total first and the loaded size second, which is the reverse of the field order.
     */
    public void updateProgress(long total, long loaded) {
        mLoadedSize = loaded;
        mTotalSize = total;
    }

    public void reset() {
        mLoadedSize = 0;
        mTotalSize = 0;
    }

}
