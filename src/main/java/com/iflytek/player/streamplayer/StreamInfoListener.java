package com.iflytek.player.streamplayer;

/**
 * Receives what a data source learns about its stream: the content type, which picks the decoder.
 */
public interface StreamInfoListener {
    /**
     * Called once the content type of the stream is known.
     *
     * @param mimeType the MIME type or format name, e.g. "audio/mpeg" or "mp3"
     */
    void onContentType(String mimeType);
}
