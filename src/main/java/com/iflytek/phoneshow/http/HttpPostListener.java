package com.iflytek.phoneshow.http;

import java.io.InputStream;

/**
 * Receives the events of a PSHttpUploader post.
 */
public interface HttpPostListener {
    /**
     * A chunk of size bytes of the total was sent.
     */
    void onHttpPostProgress(int size, int total);

    /**
     * The server answered; the stream holds the reply body.
     */
    void onHttpPostResult(InputStream result);

    /**
     * The post failed with errorCode.
     */
    void onHttpPostError(int errorCode);
}
