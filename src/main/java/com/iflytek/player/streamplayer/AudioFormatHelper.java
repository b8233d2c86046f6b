package com.iflytek.player.streamplayer;

/**
 * Format knowledge that {@link StreamAudioPlayer} needs besides the decoder: where the PCM
 * parameters come from and how long the stream plays. By default the decoder reports the
 * parameters once it has decoded the first audio; a format whose stream header holds them
 * overrides {@link #readsParamFromDecoder()} and {@link #parseAudioParam(byte[])}.
 */
public abstract class AudioFormatHelper {

    /**
     * Whether the audio parameters come from the decoder (true) or from the stream header
     * through {@link #parseAudioParam(byte[])} (false).
     */
    public boolean readsParamFromDecoder() {
        return true;
    }

    /**
     * Reads the audio parameters from the start of the stream.
     *
     * @param data the stream bytes received so far
     * @return the parameters, or null when they cannot be read from the data
     */
    public AudioParam parseAudioParam(byte[] data) {
        return null;
    }

    /**
     * Computes the play time of the stream from its bit rate and length.
     *
     * @param param      the audio parameters
     * @param fileLength the length of the stream in bytes
     * @return the play time in milliseconds, 0 when the bit rate or length is unknown
     */
    public int computeDuration(AudioParam param, long fileLength) {
        if (param == null || param.getBitrate() <= 0 || fileLength <= 0) {
            return 0;
        }
        return (int) (fileLength * 8000L / param.getBitrate());
    }
}
