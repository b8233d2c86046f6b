/*
 * Stand-in for the codec library's native MP3 encoder entry points (com.iflytek.codec, not in the
 * repository): one process-wide encoder, handed on to the LAME port jump3r (Maven Central
 * de.sciss:jump3r).
 */
package com.iflytek.codec;

import de.sciss.jump3r.lowlevel.LameEncoder;

import javax.sound.sampled.AudioFormat;

/**
 * Static MP3 encoder of interleaved 16-bit PCM: initWithDefaultBitrate, then
 * encodeBufferInterleaved per block, encodeFlush at the end, then unInit.
 */
public class Mp3Encoder {

    private static LameEncoder encoder;
    private static int channels;
    private static int pcmBufferSize;
    private static byte[] pcmBytes;

    /**
     * Starts an encoder for PCM of the given channels and sample rate, taking up to
     * pcmBufferSize samples (all channels together) per block, with LAME's own bitrate choice
     * and the given LAME quality (0 best .. 9 fastest). Returns 0 on success, -1 on failure.
     */
    public static synchronized int initWithDefaultBitrate(int numChannels, int sampleRate, int bufferSize,
            int quality) {
        try {
            AudioFormat pcm = new AudioFormat(sampleRate, 16, numChannels, true, false);
            encoder = new LameEncoder(pcm, LameEncoder.BITRATE_AUTO, LameEncoder.CHANNEL_MODE_AUTO, quality,
                    false);
        } catch (Exception e) {
            e.printStackTrace();
            encoder = null;
            return -1;
        }
        channels = numChannels;
        pcmBufferSize = bufferSize;
        pcmBytes = new byte[bufferSize * 2];
        return 0;
    }

    /** Returns how many 16-bit samples (all channels together) one block takes; -1 before init. */
    public static synchronized int getPCMBufferSize() {
        return encoder == null ? -1 : pcmBufferSize;
    }

    /** Returns the MP3 buffer size that holds the output of one block or of the flush; -1 before init. */
    public static synchronized int getMP3BufferSize() {
        if (encoder == null) {
            return -1;
        }
        // LAME's worst case: 1.25 bytes per sample per channel plus 7200 bytes.
        return pcmBufferSize * 5 / 4 + 7200;
    }

    /**
     * Encodes samplesPerChannel samples of each channel, interleaved in pcm, into mp3. Returns
     * the MP3 bytes written, or -1 on error.
     */
    public static synchronized int encodeBufferInterleaved(short[] pcm, int samplesPerChannel, byte[] mp3) {
        if (encoder == null) {
            return -1;
        }
        int count = Math.min(samplesPerChannel * channels, pcm.length);
        if (pcmBytes.length < count * 2) {
            pcmBytes = new byte[count * 2];
        }
        for (int i = 0; i < count; i++) {
            pcmBytes[2 * i] = (byte) pcm[i];
            pcmBytes[2 * i + 1] = (byte) (pcm[i] >> 8);
        }
        try {
            return encoder.encodeBuffer(pcmBytes, 0, count * 2, mp3);
        } catch (RuntimeException e) {
            e.printStackTrace();
            return -1;
        }
    }

    /** Writes the MP3 data still held by the encoder into mp3 and returns its length. */
    public static synchronized int encodeFlush(byte[] mp3) {
        if (encoder == null) {
            return -1;
        }
        return encoder.encodeFinish(mp3);
    }

    /** Frees the encoder. */
    public static synchronized void unInit() {
        if (encoder != null) {
            encoder.close();
            encoder = null;
        }
    }
}
