package com.iflytek.player.streamplayer;

/**
 * Parameters of decoded PCM audio, in the form AudioTrack takes them, plus the bit rate of the
 * encoded stream (for the duration).
 */
public final class AudioParam {
    private final int sampleRate;
    private final int channel;
    private final int format;
    private final int bitrate;

    /**
     * Parameters of a stream whose bit rate is unknown.
     *
     * @param sampleRate sample rate in Hz
     * @param channel    AudioFormat channel configuration, e.g. CHANNEL_OUT_STEREO
     * @param format     AudioFormat encoding, e.g. ENCODING_PCM_16BIT
     */
    public AudioParam(int sampleRate, int channel, int format) {
        this(sampleRate, channel, format, 0);
    }

    /**
     * @param sampleRate sample rate in Hz
     * @param channel    AudioFormat channel configuration, e.g. CHANNEL_OUT_STEREO
     * @param format     AudioFormat encoding, e.g. ENCODING_PCM_16BIT
     * @param bitrate    bit rate of the encoded stream in bits per second, 0 if unknown
     */
    public AudioParam(int sampleRate, int channel, int format, int bitrate) {
        this.sampleRate = sampleRate;
        this.channel = channel;
        this.format = format;
        this.bitrate = bitrate;
    }

    /**
     * Returns the sample rate in Hz.
     */
    public int getSampleBit() {
        return sampleRate;
    }

    /**
     * Returns the AudioFormat channel configuration.
     */
    public int getChannel() {
        return channel;
    }

    /**
     * Returns the AudioFormat encoding.
     */
    public int getFormat() {
        return format;
    }

    /**
     * Returns the bit rate of the encoded stream in bits per second, 0 if unknown.
     */
    public int getBitrate() {
        return bitrate;
    }
}
