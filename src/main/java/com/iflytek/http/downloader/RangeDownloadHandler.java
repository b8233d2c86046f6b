/*
 * Downloads a file in segments after a server answers 413. startRangeDownload takes the URL, temp
 * path and total size, and each segment is then a new FileDownloadRequest with a closed Range
 * header that appends to the same temp file. onProgress moves the next offset forward, onResponse
 * requests the following segment until the last one, and the final response renames the temp file
 * and reports completion. Errors and progress go to the same listener, group, item and tag as the
 * first request.
 */
package com.iflytek.http.downloader;

import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.iflytek.common.util.FileUtils2;

import java.io.File;
import java.util.HashMap;
import java.util.Map;

/**
 * Class Note: 断点下载分片功能
 * 
 */
public final class RangeDownloadHandler implements Response.ErrorListener,
        DownloadResponseListener<File>, RangeDownloadListener {
    
    /** 片段大小为512K*/
    private static final int SEGMENT_SIZE = 512 * 1024;
   
    /** 网络地址 */
    private String mUrl;
    
    /** 存储本地路径 */
    private String mFilePath;
    
    /** 总大小 */
    private long mTotalSize;
    
    private long mLoadedBytes = 0;
    
    boolean mLastSegment = false;
    
    /** 下载回调 */
    DownloadListener mListener;
    
    /** 下载组 */
    DownloadGroup mGroup;
    
    /** 待下载的下载项 */
    DownloadItem mItem;
    
    /** 需要携带的数据 */
    DownloadExtra mTag;
    
    @Override
    public final void startRangeDownload(String url,String filePath, long totalSize) {
        File file = new File(filePath);
        // An existing temp file makes the download resume at its current length.
        mLoadedBytes = file.exists() ? file.length() : 0;
        mUrl = url;
        mFilePath = filePath;
        mTotalSize = totalSize;
        
        requestNextSegment();
    }
    
    /**
     * 请求下一个下载分片
     */
    private void requestNextSegment() {
        // Nothing is requested once the loaded count reaches the total.
        if (mLoadedBytes < mTotalSize) {
            long end;
            // Example: a total of 3,000,000 bytes with 1,048,576 loaded leaves 1,951,424, more
            // than 524,288, so this segment asks for "bytes=1048576-1572864" and is not the last.
            long next = mTotalSize - mLoadedBytes;
            if (next > SEGMENT_SIZE) {
                end = SEGMENT_SIZE;
                mLastSegment = false;
            } else {
                end = next;
                mLastSegment = true;
            }

            // Passing this handler as both the result listener and the error listener routes every
            // segment's outcome here.
            FileDownloadRequest request = new FileDownloadRequest(mUrl, mFilePath, this,this);
            request.setShouldCache(false);
            Map<String, String> headers = new HashMap<String, String>();
            headers.put("RANGE", "bytes=" + mLoadedBytes + "-" + (mLoadedBytes + end));
            request.setHeaders(headers);
            VolleyHelper.add(request);
        }
    }
    
    @Override
    public final void onErrorResponse(VolleyError error) {
        mItem.mDownloadState = 2; // 失败
        if(mListener != null) {
            // Any Volley error is reported as code 3, as in FileDownloadCallback.
            mListener.onError(mGroup, 3, mTag);
        }
    }
    @Override
    public final void onError(int error) {
        mItem.mDownloadState = 2; // 失败
        if(mListener != null) {
            mListener.onError(mGroup, error, mTag);
        }
    }
    
    @Override
    public final void onProgress(int loaded, int total) {
        if(mListener != null) {
            // The request appends to the temp file, so loaded already counts earlier segments; it
            // is set against the whole file size.
            mItem.updateProgress(mTotalSize, loaded);
            mListener.onProgress(mGroup, mTag);
        }
        
        // total is the file's length before this segment plus the segment's body, so it becomes
        // the start of the next segment; each segment's single data chunk is always reported, so
        // this update happens once per segment.
        mLoadedBytes = total;
    } 
    
    @Override
    public final void onResponse(Object response) {
        // A non-final segment's response only triggers the next request; the file is handled once
        // the last segment arrives.
        if(!mLastSegment) {
            requestNextSegment();
        } else if(response != null && (response instanceof File) ) {
            if(mListener != null) {
                mItem.mDownloadState = 4; // 完成
                File tempFile = (File)response;
                File file = FileUtils2.renameToUnique(tempFile, mItem.mSavePath, mItem.mSaveName);
                // Unlike the single-request path, only a non-empty file is required here, with no
                // comparison against the expected length.
                if(file != null && file.length() > 0 ) {
                    mItem.reset();
                    mListener.onComplete(mGroup, mTag);
                } else {
                    // 文件校验失败
                    mItem.mDownloadState = 2; // 失败
                    mListener.onError(mGroup, 4, mTag);
                }
            }
        }
    }
}
