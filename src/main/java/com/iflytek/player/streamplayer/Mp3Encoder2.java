package com.iflytek.player.streamplayer;

import android.media.AudioFormat;

/**
 * Format helper of MP3 streams: the audio parameters are read from the first MPEG audio
 * Layer III frame header, after an ID3v2 tag if there is one.
 */
public class Mp3Encoder2 extends AudioFormatHelper {

    /** Layer III bit rates in kbit/s by index, MPEG-1. */
    private static final int[] BITRATES_V1 = {
            0, 32, 40, 48, 56, 64, 80, 96, 112, 128, 160, 192, 224, 256, 320, 0 };
    /** Layer III bit rates in kbit/s by index, MPEG-2 and MPEG-2.5. */
    private static final int[] BITRATES_V2 = {
            0, 8, 16, 24, 32, 40, 48, 56, 64, 80, 96, 112, 128, 144, 160, 0 };
    /** Sample rates in Hz by index, MPEG-1. */
    private static final int[] SAMPLE_RATES_V1 = { 44100, 48000, 32000 };

    @Override
    public boolean readsParamFromDecoder() {
        return false;
    }

    /**
     * Returns the parameters of the first frame header, or null when the data holds none yet.
     */
    @Override
    public AudioParam parseAudioParam(byte[] data) {
        if (data == null) {
            return null;
        }
        int offset = 0;
        // An ID3v2 tag: "ID3", version (2), flags (1), size (4 bytes of 7 bits).
        if (data.length >= 10 && data[0] == 'I' && data[1] == 'D' && data[2] == '3') {
            int size = ((data[6] & 0x7f) << 21) | ((data[7] & 0x7f) << 14)
                    | ((data[8] & 0x7f) << 7) | (data[9] & 0x7f);
            boolean footer = (data[5] & 0x10) != 0;
            offset = 10 + size + (footer ? 10 : 0);
        }
        for (int i = offset; i + 4 <= data.length; i++) {
            AudioParam param = parseHeader(data[i] & 0xff, data[i + 1] & 0xff, data[i + 2] & 0xff,
                    data[i + 3] & 0xff);
            if (param != null) {
                return param;
            }
        }
        return null;
    }

    /**
     * Reads a Layer III frame header; null when the four bytes are not one.
     */
    private static AudioParam parseHeader(int b0, int b1, int b2, int b3) {
        // Frame sync (11 bits set), version not reserved, Layer III.
        if (b0 != 0xff || (b1 & 0xe0) != 0xe0) {
            return null;
        }
        int version = (b1 >> 3) & 0x03; // 0: MPEG-2.5, 1: reserved, 2: MPEG-2, 3: MPEG-1
        int layer = (b1 >> 1) & 0x03; // 1: Layer III
        int bitrateIndex = (b2 >> 4) & 0x0f;
        int sampleRateIndex = (b2 >> 2) & 0x03;
        if (version == 1 || layer != 1 || bitrateIndex == 0 || bitrateIndex == 15
                || sampleRateIndex == 3) {
            return null;
        }
        int sampleRate = SAMPLE_RATES_V1[sampleRateIndex];
        if (version == 2) {
            sampleRate /= 2;
        } else if (version == 0) {
            sampleRate /= 4;
        }
        int bitrate = (version == 3 ? BITRATES_V1 : BITRATES_V2)[bitrateIndex] * 1000;
        boolean mono = ((b3 >> 6) & 0x03) == 3;
        return new AudioParam(sampleRate,
                mono ? AudioFormat.CHANNEL_OUT_MONO : AudioFormat.CHANNEL_OUT_STEREO,
                AudioFormat.ENCODING_PCM_16BIT, bitrate);
    }
}
