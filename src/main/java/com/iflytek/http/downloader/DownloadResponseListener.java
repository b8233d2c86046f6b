package com.iflytek.http.downloader;

/**
 * Receives the outcome of a FileDownloadRequest: the downloaded T (a File), progress, or an error
 * code.
 */
public interface DownloadResponseListener<T> {
    /**
     * The download failed with error (2 folder could not be made, 4 no file).
     */
    void onError(int error);

    /**
     * loaded of total bytes are on disk.
     */
    void onProgress(int loaded, int total);

    /**
     * The download finished; response is the downloaded T.
     */
    void onResponse(Object response);
}
