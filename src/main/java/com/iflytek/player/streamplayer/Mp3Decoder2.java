package com.iflytek.player.streamplayer;

import com.iflytek.codec.BaseAudioDecoder;
import com.iflytek.codec.Mp3StreamDecoder;

/**
 * Decoder factory of MP3 streams: the codec library's block-by-block MP3 decoder.
 */
public class Mp3Decoder2 extends Decoder {
    @Override
    public BaseAudioDecoder create() {
        return new Mp3StreamDecoder();
    }
}
