/*
 * Volley GET request that writes its response body into a local temp file and delivers that File
 * to a DownloadResponseListener. The request is its own stream callback: parseNetworkResponse
 * calls onStart to open the file in append or overwrite mode, onData to write the body and report
 * progress, and onComplete to close it, all before Volley delivers the result. A 413 reply hands
 * the URL and path to a RangeDownloadListener for segmented download instead. Headers set through
 * setHeaders, such as a Range, replace Volley's defaults.
 */
package com.iflytek.http.downloader;

import android.util.Log;

import com.android.volley.AuthFailureError;
import com.android.volley.NetworkResponse;
import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.HttpHeaderParser;
import com.iflytek.common.util.FileUtils2;

import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.Map;

/**
 * Class Note: 文件下载请求，将响应数据写入本地文件，支持断点续传；
 * 服务器返回413时交由分片下载处理
 * 
 */
final class FileDownloadRequest extends Request 
        implements DownloadStreamCallback {
    
    /** 存储路径 */
    private String mFilePath;

    /** 文件 */
    File mFile = null;

    private DownloadResponseListener<File> mCallback;
    /**
     * Set by FileDownloadCallback; segment requests built by RangeDownloadHandler leave it null,
     * so a 413 on a segment is not handed on.
     */
    RangeDownloadListener mRangeListener;

    /**
     * Open only between onStart and onComplete; while it is null, writes are skipped.
     */
    BufferedOutputStream mOutputStream = null;

    /** 已写入的字节数 */
    private int mWrittenBytes = 0;
    /** 上次汇报的时间 */
    private long mLastReportTime = 0;

    /**
     * Length the temp file had when an appending write began; added to the body length to give the
     * progress total.
     */
    private long mOffset = 0;

    private DownloadStreamCallback mResultListener;
    private Map<String, String> mHeaders;
    
    /**
     * 构造请求函数
     * 
     * @param url 下载地址
     * @param filePath 本地文件路径
     * @param callback 回调接口
     */
    public FileDownloadRequest(String url, String filePath,
            DownloadResponseListener<File> callback,Response.ErrorListener error) {
        super(Method.GET, url, error);
        mFilePath = filePath; 
        mCallback = callback;
        // The stream callback defaults to this request itself.
        setResultListener(this);
    }

    /**
     * Sets the callback that receives the response body.
     */
    void setResultListener(DownloadStreamCallback resultListener) {
        mResultListener = resultListener;
    }

    /**
     * Sets the map that getHeaders returns, so headers put into it are sent with the request.
     */
    public void setHeaders(Map<String, String> headers) {
        mHeaders = headers;
    }

    @Override
    public Map<String, String> getHeaders() throws AuthFailureError {
        // The map is returned as given, so changes made to it after setHeaders are sent too.
        return mHeaders != null ? mHeaders : super.getHeaders();
    }

    @Override
    protected final Response<File> parseNetworkResponse(NetworkResponse response) {
        // The whole body is already in memory here, so the start, data and complete calls run once
        // each, on the thread that parses the response.
        if(200 == response.statusCode || 206 == response.statusCode ) {
            mResultListener.onStart(206 == response.statusCode, response.headers.get("Content-Type"));
            mResultListener.onData(response.data, response.data.length, response.data.length);
            mResultListener.onComplete();
            // 当文件创建失败或者以至于下载开始都没有创建文件，一般为文件系统异常
            if(mFile == null || mFile.length() == 0) {
                // This error response goes to the error listener rather than to deliverResponse.
                return Response.error(new VolleyError("下载开始时未创建文件或文件创建失败..."));
            }
            return Response.success(mFile, HttpHeaderParser.parseCacheHeaders(response));
        }else if(413 == response.statusCode) {
            if(mRangeListener != null) {
                // The range listener receives the URL, temp path and content length; this request is
                // then cancelled.
                mRangeListener.startRangeDownload(getUrl(),mFilePath, response.data.length);
            }
            cancel();
            return Response.error(new VolleyError("目标文件过大，使用分片下载..."));
        }
        return Response.error(new VolleyError("未处理的返回结果..."));
    }

    @Override
    protected final void deliverResponse(Object response) {
        // A null file is reported as error 4, the same code used for a failed file check.
        File file = (File) response;
        if(mCallback != null) {
            if(file != null) {
                mCallback.onResponse(file);                
            } else {
                mCallback.onError(4);
            }
        }
    }
    
    @Override
    public final void onStart(boolean rangeSupport,String type) {
        try {
            Log.d("downloader","是否支持断点续传:"+rangeSupport+", Content-Type:"+type);
            mFile = new File(mFilePath);
            if(FileUtils2.ensureDirectory(mFile.getParent())) {
                FileOutputStream fos = null;
                // A 206 reply appends to whatever the temp file holds and counts on from its
                // length; any other reply deletes the file and writes from byte 0.
                if (rangeSupport) {
                    if (!mFile.exists()) {
                        mFile.createNewFile();
                    }
                    int len = (int) mFile.length();
                    mOffset = mWrittenBytes = len;
                    fos = new FileOutputStream(mFile, true);
                } else {
                    if (mFile.exists()) {
                        mFile.delete();
                    }
                    mFile.createNewFile();
                    fos = new FileOutputStream(mFile);
                }
                
                mOutputStream = new BufferedOutputStream(fos);        
            } else {
                if(mCallback != null) {
                    mCallback.onError(2);
                    // Cancelled so the error listener does not report this failure a second time.
                    cancel();
                }
            }
        } catch (IOException e) {
            // An IO failure here is only printed; mOutputStream stays null, so onData then writes
            // nothing.
            e.printStackTrace();
        }
    }

    @Override
    public final int onData(final byte[] buffer, final long readLen, final long contentLen) {
        // 200 means the chunk was handled and 100 that the write failed; parseNetworkResponse does
        // not read the value.
        int nState = 200;

        try {
            if (mOutputStream != null) {
                mOutputStream.write(buffer, 0, (int) readLen);
                mOutputStream.flush();
            }

            // Running byte count that starts from mOffset on an append, so progress includes the
            // bytes already on disk.
            mWrittenBytes += readLen;

            if (mCallback != null) {
                // Reports at most once per 300 ms; mLastReportTime starts at 0, so the first chunk
                // of every request is always reported. Example: 1000 bytes on disk plus a
                // 4000-byte body gives onProgress(5000, 5000).
                if (System.currentTimeMillis() - mLastReportTime > 300) {
                    mCallback.onProgress(mWrittenBytes,
                            (int) (mOffset + contentLen));
                    mLastReportTime = System.currentTimeMillis();
                }
            }
        } catch (IOException e) {
            e.printStackTrace();
            nState = 100;
        }

        return nState;
    }

    @Override
    public final void onComplete() {
        try {
            if (mOutputStream != null) {
                // Closing flushes the buffer, and clearing the field stops any later writes.
                mOutputStream.close();
                mOutputStream = null;
            }
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

}
