package com.iflytek.phoneshow.http;

import java.io.File;

/**
 * Receives a download's body as it streams in and writes it to a file.
 */
public interface PSDownloadProgressListener {
    /**
     * The body starts; append is true when the server answered a range (resume), type is the
     * content type.
     */
    void onStart(boolean append, String type);

    /**
     * size bytes of buffer arrived, of total bytes in this reply. Returns 200 when they were
     * written, 100 when writing failed.
     */
    int onData(byte[] buffer, long size, long total);

    /**
     * The body is complete.
     */
    void onComplete();

    /**
     * The file the body is written to.
     */
    File getDownloadFile();
}
