package com.iflytek.player.streamplayer;

import com.iflytek.codec.BaseAudioDecoder;

/**
 * Decoder factory of M4A (MP4 audio) streams.
 */
public class M4aDecoder extends Decoder {
    @Override
    public BaseAudioDecoder create() {
        return new ExtractorAudioDecoder();
    }
}
