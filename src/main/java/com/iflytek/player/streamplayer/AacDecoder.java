package com.iflytek.player.streamplayer;

import com.iflytek.codec.BaseAudioDecoder;

/**
 * Decoder factory of AAC (ADTS) streams.
 */
public class AacDecoder extends Decoder {
    @Override
    public BaseAudioDecoder create() {
        return new ExtractorAudioDecoder();
    }
}
