package com.iflytek.http;

/**
 * Receives the body of a streaming request (StreamAudioRequest, file downloads) as it is read.
 */
public interface ResultListener {

    /**
     * Called once before any data.
     *
     * @param append true when the server answered a range request (206), so the data continues
     *               what is already stored
     * @param contentType the response's Content-Type
     */
    void onStart(boolean append, String contentType);

    /**
     * Called for each chunk of the body.
     *
     * @param data the bytes read
     * @param length how many bytes of data are valid
     * @param total the length of the whole response body
     * @return 200 to go on reading, 100 to stop
     */
    int onData(byte[] data, long length, long total);

    /**
     * Called after the last chunk.
     */
    void onComplete();
}
