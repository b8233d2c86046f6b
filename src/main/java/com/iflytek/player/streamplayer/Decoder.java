package com.iflytek.player.streamplayer;

import com.iflytek.codec.BaseAudioDecoder;

/**
 * Factory of the decoder for one audio format; {@link CodecRegistry} holds one per format.
 */
public abstract class Decoder {
    /**
     * Creates a new decoder instance for one stream.
     */
    public abstract BaseAudioDecoder create();
}
