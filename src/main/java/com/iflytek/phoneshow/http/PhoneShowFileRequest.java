/*
 * Volley request that writes a download body to a file and returns that File. parseNetworkResponse
 * runs on Volley's worker thread and drives the request's own progress listener: onStart opens the
 * target file, in append mode for a 206 reply, onData writes the bytes and reports progress, and
 * onComplete closes the stream. The file is then the result passed to deliverResponse. A 413 reply
 * can be passed to a PSRequestTooLongHandler for a piecewise download. Results and errors reach
 * the PSDownloadResponseListener, which here is a PhoneShowDownloadRequest.
 */
package com.iflytek.phoneshow.http;

import com.android.volley.AuthFailureError;
import com.android.volley.NetworkResponse;
import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.HttpHeaderParser;
import com.iflytek.http.HeaderSettable;
import com.iflytek.phoneshow.utils.FileUtils;

import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.net.HttpURLConnection;
import java.util.Map;

/**
 * @ClassName: PhoneShowFileRequest
 * 
 */
public class PhoneShowFileRequest extends Request<File> implements PSDownloadProgressListener, HeaderSettable {

    /**
     * Milliseconds that must pass between two progress reports.
     */
    public static final int MIN_UPDATE_PROGRESS_TIME_SPAN = 300;

    private Response.Listener<File> mListener;
    private PSDownloadResponseListener<File> mRequestListener;
    File targetFile = null;
    BufferedOutputStream bos = null;
    private String mSavePath;

    private PSRequestTooLongHandler mRequestTLHandler;

    /**
     * Bytes in the target file so far, counting what it held before an appended write.
     */
    private int mCurrentLength = 0;

    private long mLastUpdateTime = 0;
    /**
     * Length of the target file before appending, added to the body length to get the reported
     * total.
     */
    private long mTempFileLength = 0;

    private PSDownloadProgressListener mResultListener;
    private Map<String, String> mHeaders;

    public PhoneShowFileRequest(int method, String url, String savePath, PSDownloadResponseListener<File> responseListener, Response.ErrorListener errorListener) {
        super(method, url, errorListener);
        mSavePath = savePath;
        mRequestListener = responseListener;

        // The request handles its own start, data and completion steps.
        setResultListener(this);
    }

    /**
     * Sets the listener that receives the response body.
     */
    void setResultListener(PSDownloadProgressListener resultListener) {
        mResultListener = resultListener;
    }

    /**
     * Sets the map that getHeaders returns, so headers put into it are sent with the request.
     */
    @Override
    public void setHeaders(Map<String, String> headers) {
        // Each call replaces the whole map, so only the map set last is used.
        mHeaders = headers;
    }

    @Override
    public Map<String, String> getHeaders() throws AuthFailureError {
        // With no map set, Volley's default headers are used.
        return mHeaders != null ? mHeaders : super.getHeaders();
    }

    void setRequestTLHandler(PSRequestTooLongHandler handler) {
        mRequestTLHandler = handler;
    }

    @Override
    protected Response<File> parseNetworkResponse(NetworkResponse response) {

        Response<File> parsed;

        // Volley has already read the whole body into response.data, so it is written in a single
        // onData call.
        if (HttpURLConnection.HTTP_OK == response.statusCode || HttpURLConnection.HTTP_PARTIAL == response.statusCode) {
            mResultListener.onStart(HttpURLConnection.HTTP_PARTIAL == response.statusCode, response.headers.get("Content-Type"));
            // Both the size and the total are the full body length.
            int dataResult = mResultListener.onData(response.data, response.data.length, response.data.length);
            mResultListener.onComplete();

            File downFile = getDownloadFile();

            // The result is a success only if the write returned 200 and the file exists with
            // content.
            if (dataResult == 200 && downFile != null && downFile.length() != 0) {
                parsed = Response.success(downFile, HttpHeaderParser.parseCacheHeaders(response));
            } else {
                VolleyError error = new VolleyError("下载开始时未创建文件或文件创建失败...");
                parsed = Response.error(error);
            }

        } else if (413 == response.statusCode) {
            // For 413, the optional handler retries the download in pieces. When it does, this
            // request is cancelled; otherwise it completes with an error.
            if (mRequestTLHandler != null) {
                // The handler gets the URL, the target path and the length of the 413 response
                // body.
                mRequestTLHandler.downLoadByPiece(getUrl(), mSavePath, response.data.length);
                cancel();
            }
            VolleyError error = new VolleyError("目标文件过大，使用分片下载...");
            parsed = Response.error(error);
        } else {
            // Any other status, including 304 or a redirect, becomes an error.
            VolleyError error = new VolleyError("未处理的返回结果...");
            parsed = Response.error(error);
        }

        return parsed;
    }

    @Override
    protected void deliverResponse(File response) {
        if (mRequestListener != null) {
            if (response != null) {
                mRequestListener.onResponse(response);
            } else {
                // A null file reaches the listener as error 4.
                mRequestListener.onDownloadError(4);
            }
        }
    }

    @Override
    public void onStart(boolean append, String etag) {
        try {
            targetFile = new File(mSavePath);
            if (FileUtils.ensureDirExist(targetFile.getParent())) {
                BufferedOutputStream out;
                // In append mode the existing length becomes the starting count, so progress
                // includes bytes saved earlier.
                if (append) {
                    if (!targetFile.exists()) {
                        targetFile.createNewFile();
                    }

                    mCurrentLength = (int) targetFile.length();
                    mTempFileLength = mCurrentLength;

                    FileOutputStream fos = new FileOutputStream(targetFile, true);
                    out = new BufferedOutputStream(fos);
                } else {
                    // In non-append mode the file is deleted and created again, so no old bytes
                    // remain.
                    if (targetFile.exists()) {
                        targetFile.delete();
                    }

                    targetFile.createNewFile();
                    FileOutputStream fos = new FileOutputStream(targetFile);
                    out = new BufferedOutputStream(fos);
                }
                bos = out;
            } else {
                // If the directory cannot be created, no stream is opened and the empty file makes
                // parseNetworkResponse report an error.
                if (mRequestListener != null) {
                    mRequestListener.onDownloadError(2);
                }
            }

        } catch (IOException e) {
            e.printStackTrace();
            // Clearing the file makes getDownloadFile return null, so parseNetworkResponse reports
            // an error.
            targetFile = null;
        }
    }

    @Override
    public int onData(byte[] buffer, final long size, final long total) {
        try {
            if (bos != null) {
                bos.write(buffer, 0, (int) size);
                bos.flush();
            }

            mCurrentLength += (int) size;
            if (mRequestListener != null) {
                long now = System.currentTimeMillis();
                // mLastUpdateTime starts at 0, so the first call always reports. With a 2,000-byte
                // temp file and an 8,000-byte body, the report is 10,000 of 10,000.
                if (now - mLastUpdateTime > MIN_UPDATE_PROGRESS_TIME_SPAN) {
                    mRequestListener.onDownloadProgress(mCurrentLength, (int) (mTempFileLength + total));
                    mLastUpdateTime = now;
                }
            }
            // 200 means the bytes were written and 100 means the write failed;
            // parseNetworkResponse accepts only 200.
            return 200;
        } catch (IOException e) {
            e.printStackTrace();
            return 100;
        }
    }

    @Override
    public void onComplete() {
        try {
            if (bos != null) {
                // Closing flushes the buffer into the file before parseNetworkResponse checks its
                // length.
                bos.close();
                bos = null;
            }
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    @Override
    public File getDownloadFile() {
        return targetFile;
    }

    /**
     * @ClassName: FileCallBack
     * 
     */
    public static abstract class FileCallBack {

        private Response.Listener mListener = new Response.Listener<File>() {

            @Override
            public void onResponse(File response) {
                onSuccess(response);
            }
        };

        private Response.ErrorListener mErrorListener = new Response.ErrorListener() {

            @Override
            public void onErrorResponse(VolleyError error) {
                onFailure(error);
            }
        };

        public abstract void onSuccess(File response);

        public abstract void onFailure(VolleyError error);
    }

}
