/*
 * Abstract description of one file to download: its URL, target directory and name, progress in
 * bytes, a cache-use flag and a numeric state that the download task, the callbacks and the
 * manager read and write directly. Subclasses supply a default size used while the real size is
 * unknown, and a cache file path that the task may copy from instead of downloading.
 */
package com.iflytek.http.downloader;

import com.iflytek.utility.StringUtils;

import java.io.File;
import java.io.Serializable;

/**
 * 一个下载单元
 *
 */
public abstract class DownloadItem implements Serializable{
    /**
     * 下载任务地址
     */
    String mDownloadUrl;
    /**
     * 保存路径
     */
    String mSavePath;
    /**
     * 保存文件名
     */
    String mSaveName;
    
    /** 文件总长度，单位byte */
    long mTotalSize;
    
    /** 文件已下载长度，单位byte */
    long mLoadedSize;
    
    /**
     * 下载id
     */
    String mDownloadId;
    
    /** 是否允许使用缓存  */
    private boolean mUseCache = true;
    
    /** 当前下载状态：0 初始，1 下载中，2 失败，3 已取消，4 完成 */
    public int mDownloadState = 0;
    
    public DownloadItem(String downloadId, String downloadUrl, String fileName, String savePath) {
        mDownloadUrl = downloadUrl;
        mDownloadId = downloadId;
        mSaveName = fileName;
        mSavePath = savePath;
        
        // An empty id or file name falls back to the URL, so every item has a key and a name as
        // long as the URL is set.
        if(StringUtils.isEmpty(mDownloadId)) {
            mDownloadId = mDownloadUrl;
        }
        if(StringUtils.isEmpty(mSaveName)) {
            mSaveName = mDownloadUrl;
        }
    }
    
    /**下载任务在网络上的路径*/
    public String getDownloadUrl() {
        return mDownloadUrl;
    }
    
    /**是否允许使用缓存*/
    public void setAllowUseCache(boolean use) {
        mUseCache = use;
    }
    
    /**是否允许使用缓存*/
    public boolean allowUseCache() {
        return mUseCache;
    }
    
    public abstract long getDefaultSize();
    public abstract String getCacheFileName();
    
    /**下载任务在本地保存的路径*/
    public String getFilePath() {
        // Unlike getFile this does not check for nulls; the temp file used while downloading is
        // this path plus ".temp".
        return new File(mSavePath, mSaveName).getAbsolutePath();
    }
    
    public File getFile() {
        // Returns null when either the directory or the name is missing, which isFileExist treats
        // as not existing.
        if(mSaveName != null && mSavePath != null) {
            return new File(mSavePath, mSaveName);            
        }
        return null;
    }
    
    /**下载文件是否存在*/
    public boolean isFileExist() {
        File file = getFile();
        if(file != null && file.exists()) {
            return true;
        }
        return false;
    }
    
    /** 更新下载进度 */
    public void updateProgress(long total, long current) {
        // The argument order is total first, then current.
        mLoadedSize = current;
        mTotalSize = total;
    }
    
    /** 重置下载进度 */
    public void reset() {
        mLoadedSize = 0;
        mTotalSize = 0;
    }
    
    /** 获取文件总字节数，未知时返回默认大小 */
    public long getTotalSize() {
        // Zero or negative means unknown, so the subclass default stands in; right after reset
        // this always returns the default.
        if(mTotalSize <= 0) {
            return getDefaultSize();
        }
        return mTotalSize;
    }
    
    /** 获取当前已经下载字节数 */
    public long getLoadedSize() {
        return mLoadedSize;
    }
}
