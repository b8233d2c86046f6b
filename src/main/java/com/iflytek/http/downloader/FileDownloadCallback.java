/*
 * Bridges one item's Volley file request to the DownloadListener. The constructor derives the temp
 * path, builds a FileDownloadRequest that reports its results, errors and progress here, and
 * attaches a RangeDownloadHandler sharing the same group, item, listener and tag for the segmented
 * path. Each outcome also updates the item's state and progress, which the manager reads to decide
 * group completion.
 */
package com.iflytek.http.downloader;

import android.text.TextUtils;

import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.iflytek.common.util.FileUtils2;

import java.io.File;

/**
 * 下载网络接口接受回调
 * 
 * 接收 {@link FileDownloadRequest}解析结果的回调，并向上层逻辑抛出统一接口
 *
 */
public final class FileDownloadCallback implements Response.ErrorListener,DownloadResponseListener<File> {

    /** 是否执行断点续传 */  
    boolean mResume = true;
    
    /** 待下载的下载项 */
    DownloadItem mItem;
    
    /** 网络请求 */
    FileDownloadRequest mRequest; 
    
    /** 临时文件本地存储地址 */  
    String mTempPath;                   
    
    /** 下载回调 */
    DownloadListener mListener;
    
    /** 下载组 */
    DownloadGroup mGroup;
    
    /** 需要携带的数据 */
    DownloadExtra mTag;
    
    /**
     * Expected final size, taken from the last accepted progress report and checked against the
     * renamed file in onResponse.
     */
    private int mContentLength;

    /** 
     * 构造请求
     * 
     * @param item 下载项
     * @param listener 下载回调
     * @param tag 需要携带的数据
     */
    public FileDownloadCallback(DownloadGroup group,
            DownloadItem item,DownloadListener listener,DownloadExtra tag) {
        // With no item or no URL the constructor returns early, leaving every field, mRequest
        // included, null.
        if(item == null || TextUtils.isEmpty(item.mDownloadUrl)
                ) {return;}
        mGroup = group;
        mItem = item;
        mListener = listener;
        mTag = tag;
        // Example: a target of dir/a.mp3 downloads into dir/a.mp3.temp until it is renamed.
        mTempPath =  item.getFilePath()+".temp";    //temp文件路径
        mRequest = new FileDownloadRequest(item.mDownloadUrl, mTempPath, this,this);
        mRequest.setShouldCache(false);
        
        RangeDownloadHandler rangeHandler = new RangeDownloadHandler();
        rangeHandler.mGroup = mGroup;
        rangeHandler.mItem = mItem;
        rangeHandler.mListener = mListener;
        rangeHandler.mTag = mTag;
        mRequest.mRangeListener = rangeHandler;
    }
    
    @Override
    public final void onErrorResponse(VolleyError error) {
        mItem.mDownloadState = 2; // 失败
        if(mListener != null) {
            // Any Volley error is reported with code 3, the same code used for a missing network.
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
        // Reports where loaded exceeds total are ignored, leaving the expected length unchanged.
        if(loaded <= total) {
            mContentLength = total;
            if(mListener != null) {
                mItem.updateProgress(total, loaded);
                mListener.onProgress(mGroup, mTag);
            }
        }
    }

    @Override
    public final void onResponse(Object response) {
        // Only the File produced by the request is handled; any other response is ignored.
        if(response == null || !(response instanceof File)) {return;}
        if(mListener != null) {
            mItem.mDownloadState = 4; // 完成
            File tempFile = (File) response;
            File file = FileUtils2.renameToUnique(tempFile, mItem.mSavePath, mItem.mSaveName);
            // The renamed file must be non-empty and exactly as long as the last reported total; a
            // 1000-byte temp file resumed with a 4000-byte 206 body gives a total of 5000, and a
            // 5000-byte file passes.
            if(file != null && file.length() > 0 && file.length() == mContentLength ) {
                // reset zeroes the progress, so this item's size afterwards reads as the default.
                mItem.reset();
                mListener.onComplete(mGroup, mTag);
            } else {
                // 文件校验失败
                mItem.mDownloadState = 2; // 失败
                mListener.onError(mGroup, 4, mTag);
            }
        }
    }
    
    /** 取消下载*/
    public final void cancel() {
        if(mRequest != null) {
            // Cancels the request both directly and through VolleyHelper.
            mRequest.cancel();
            VolleyHelper.cancel(mRequest);
        }
    }
}
