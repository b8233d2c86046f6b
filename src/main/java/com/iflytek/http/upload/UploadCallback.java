/*
 * Upload listener for start, byte-count progress, and a result flagged true on failure.
 */
package com.iflytek.http.upload;

public interface UploadCallback<T> {
    void onHttpUploadStart();

    void onHttpUploadResult(T result, boolean error);

    void onHttpUploadProgress(int currentLength, int totalLength);
}
