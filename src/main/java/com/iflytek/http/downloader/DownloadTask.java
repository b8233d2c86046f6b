/*
 * Runnable that downloads one DownloadItem of a group. It checks storage, the save directory, an
 * already existing target file and an optional cache copy before falling back to the network, and
 * reports each early outcome to its DownloadListener with the group as key. For the network path
 * it builds a FileDownloadCallback, which creates the Volley request, then adds a Range header
 * when a partial temp file is left and queues the request; later progress, completion and errors
 * come from that callback and its range handler. cancel, called by the manager, marks the item
 * cancelled and stops the request.
 */
package com.iflytek.http.downloader;

import android.content.Context;
import android.text.TextUtils;

import com.iflytek.common.system.CacheDirManager;
import com.iflytek.common.system.StorageUtils;
import com.iflytek.common.util.FileUtils2;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.HashMap;
import java.util.Map;

/**
 * 下载任务
 * 
 */
final class DownloadTask implements Runnable {
    private FileDownloadCallback mRequest;
    private DownloadGroup mGroup;
    private DownloadItem mItem;
    private DownloadListener mListener;
    /**
     * Only ever assigned null here, so every listener call from this task passes a null tag.
     */
    private DownloadExtra mTag;
    private Context mAppContext;

    public DownloadTask(Context context, DownloadGroup group, DownloadItem item, DownloadListener listener) {
        mGroup = group;
        mItem = item;
        mListener = listener;
        mTag = null;
        // Only the application context is kept for the network check and request setup.
        mAppContext = context.getApplicationContext();
        // Runs for every task created, before any request from it is queued.
        VolleyHelper.init(mAppContext);
    }

    @Override
    public final void run() {
        // Error codes sent from run: 0 or 1 when external storage is unavailable, 2 when a
        // directory cannot be ensured, 3 without a network.
        if(!StorageUtils.isExternalStorageAvailable()) {
            notifyError(0);
            return;
        }

        if(!StorageUtils.isExternalStorageAvailable()) {
            notifyError(1);
            return;
        }

        // 检查路径是否存在或者创建
        CacheDirManager.getInstance();
        if(!CacheDirManager.ensureDirectory(mItem.mSavePath)) {
            notifyError(2);
            return;
        }
        
        // 检查文件是否已经存在
        File file = new File(mItem.mSavePath, mItem.mSaveName);
        // An existing target file counts as done with no download; progress is set to 100 of 100,
        // so this item adds 100 bytes to the group totals.
        if(file.exists() && file.isFile()) {
            notifyProgress(100, 100);
            markComplete(mItem);
            return;
        }
        
        // 检查是否允许从缓存拷贝文件
        if(mItem.allowUseCache()) {
            // When the cache copy succeeds the item is already marked complete; a failed copy
            // falls through to the network download.
            String cacheFile = mItem.getCacheFileName();
            if(!TextUtils.isEmpty(cacheFile)) {
                File cache = new File(cacheFile);
                if(cache.exists() && cache.isFile()) {
                    if(copyFile(cacheFile, file.getAbsolutePath())) {
                        return;
                    }
                }
            }
        }

        // 检查网络
        if(!NetworkUtils.isNetworkAvailable(mAppContext)) {
            notifyError(3);
            return;
        }

        // 检查存储环境
        CacheDirManager.getInstance();
        if(!CacheDirManager.ensureDirectory(CacheDirManager.getRingDir())) {
            notifyError(2);
            return;
        }
        
        // mRequest is null on the first run; running the same task again stops the earlier request
        // before replacing it.
        if(mRequest != null) {
            mRequest.cancel();
        }

        mRequest = new FileDownloadCallback(mGroup, mItem, mListener, mTag);
        FileDownloadCallback callback = mRequest;
        // The callback builds no request when the item's URL is empty, and then this whole step is
        // skipped.
        if(callback.mRequest != null) {
            // 已有临时文件时从其末尾续传
            if(callback.mResume) {
                File tempFile = new File(callback.mTempPath);
                String dirPath = tempFile.getParent();
                CacheDirManager.getInstance();
                if(CacheDirManager.ensureDirectory(dirPath) && tempFile.exists()) {
                    long start = tempFile.length();
                    // A temp file of 512 bytes or less is deleted and the download restarts from
                    // byte 0; a 10000-byte temp file instead sends "bytes=10000-".
                    if(start <= 512) {
                        tempFile.delete();
                        start = 0;
                    }
                    
                    Map<String, String> headers = new HashMap<String, String>();
                    headers.put("RANGE", "bytes=" + start + "-");
                    // Whether the server honours the range decides the write mode later: a 206
                    // reply appends to the temp file, a 200 reply rewrites it from the start.
                    callback.mRequest.setHeaders(headers);
                }
            }
            
            VolleyHelper.add(callback.mRequest);
            
            if(callback.mListener != null) {
                // The state is set only after the request is queued; until then the manager counts
                // the item as not started.
                callback.mItem.mDownloadState = 1; // 下载中
                callback.mListener.onStart(callback.mGroup, callback.mTag);
            }
        }
    }

    /**
     * Takes current before total but stores them in updateProgress's total-first order.
     */
    private void notifyProgress(int current, int total) {
        if(mItem != null) {
            mItem.updateProgress(total, current);
        }

        if(mListener != null) {
            mListener.onProgress(mGroup, mTag);
        }
    }
    
    final void cancel() {
        // The state is set even when no request exists yet.
        mItem.mDownloadState = 3; // 已取消
        if(mRequest != null) {
            mRequest.cancel();
        }
    }
    
    private void markComplete(DownloadItem item) {
        item.mDownloadState = 4; // 完成
        if(mListener != null) {
            mListener.onComplete(mGroup, mTag);
        }
    }
    
    private void notifyError(int errorCode) {
        if(mListener != null) {
            mListener.onError(mGroup, errorCode, mTag);
        }
    }
    
    /**
     * Copies the cache file to the target in 4 KB chunks, firing onStart on the first chunk and
     * progress at most once per 300 ms, then marks the item complete.
     */
    private boolean copyFile(String src, String des) {
        File desFile = new File(des);
        // If an old target cannot be deleted, the copy goes ahead only when the ring directory can
        // be ensured; the output stream then overwrites the old file.
        if(desFile.exists() && !desFile.delete()) {
            CacheDirManager.getInstance();
            if(!CacheDirManager.ensureDirectory(CacheDirManager.getRingDir())) {
                return false;
            }
        }
        FileInputStream fis = null;
        FileOutputStream fos = null;
        try {
            fis = new FileInputStream(src);
            fos = new FileOutputStream(des);
            // The total is taken from available(), an int estimate of the bytes that can still be
            // read.
            int total = fis.available();
            int current = 0;
            byte[] buffer = new byte[4096];
            int length = 0;
            long last = 0;
            boolean first = true;
            
            // An empty cache file never enters the loop, so no onStart or progress fires, yet the
            // item is still marked complete.
            while ((length = fis.read(buffer)) > 0) {
                if(first) {
                    if(mListener != null) {
                        mListener.onStart(mGroup, mTag);
                    }
                    last = System.currentTimeMillis();
                    first = false;
                }
                current += length;
                fos.write(buffer, 0, length);
                if(System.currentTimeMillis() - last > 300) {
                    last = System.currentTimeMillis();
                    notifyProgress(current, total);
                }
            }
            fis.close();
            fos.close();
            markComplete(mItem);
            return true;
        } catch (IOException e) {
            // Any read or write failure returns false, letting run fall back to the network
            // download; the finally block closes whatever streams are still open.
            e.printStackTrace();
        } finally {
            FileUtils2.closeQuietly(fis);
            FileUtils2.closeQuietly(fos);
        }
        return false;
    }
}
