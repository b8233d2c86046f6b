package com.iflytek.http.downloader;

/**
 * Receives a download's body as it streams in.
 */
public interface DownloadStreamCallback {
    /**
     * The body starts; rangeSupport is true when the server answered a range (resume), type is
     * the content type.
     */
    void onStart(boolean rangeSupport, String type);

    /**
     * readLen bytes of buffer arrived, of contentLen bytes in this reply. Returns 200 when they
     * were written, 100 when writing failed.
     */
    int onData(byte[] buffer, long readLen, long contentLen);

    /**
     * The body is complete.
     */
    void onComplete();
}
