/*
 * Stand-in for the codec library's native MP3 decoder entry points (com.iflytek.codec, not in the
 * repository): one process-wide decoder, handed on to Mp3StreamDecoder (JLayer).
 */
package com.iflytek.codec;

/**
 * Static MP3 decoder: init, then decode block by block, then unInit.
 */
public class Mp3Decoder {

    private static Mp3StreamDecoder decoder;

    /** Starts a new decoder for input blocks of up to bufferSize bytes. Returns 0 on success. */
    public static synchronized int init(int bufferSize) {
        if (decoder != null) {
            decoder.release();
        }
        decoder = new Mp3StreamDecoder();
        return 0;
    }

    /**
     * Decodes length bytes of input into 16-bit PCM in output and returns the PCM bytes written;
     * -1 when init has not run.
     */
    public static synchronized int decode(byte[] input, int length, byte[] output, boolean endOfStream) {
        if (decoder == null) {
            return -1;
        }
        return decoder.decode(input, length, output, endOfStream);
    }

    /** Frees the decoder. Returns 0, or -1 when none was started. */
    public static synchronized int unInit() {
        if (decoder == null) {
            return -1;
        }
        decoder.release();
        decoder = null;
        return 0;
    }
}
