package com.iflytek.phoneshow.http;

/**
 * Receives the outcome of a PhoneShowFileRequest: the downloaded T (a File), progress, or an
 * error code.
 */
public interface PSDownloadResponseListener<T> {
    /**
     * The download failed with errCode (2 folder could not be made, 4 no file).
     */
    void onDownloadError(int errCode);

    /**
     * The download finished; response is the downloaded T.
     */
    void onResponse(Object response);

    /**
     * currentSize of totalSize bytes are on disk.
     */
    void onDownloadProgress(int currentSize, int totalSize);
}
