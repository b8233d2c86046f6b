package com.iflytek.phoneshow.http;

/**
 * Takes over a download the server refused as too large (413), to fetch it in pieces.
 */
public interface PSRequestTooLongHandler {
    /**
     * Downloads url to savePath in ranges; totalSize is the length the server reported.
     */
    void downLoadByPiece(String url, String savePath, long totalSize);
}
