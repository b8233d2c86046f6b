/*
 * Stand-in for the codec library's decoder base class (com.iflytek.codec, not in the repository):
 * a decoder turns compressed audio into 16-bit PCM, either block by block through decode() or in
 * its own loop that reads a registered source and writes to a registered sink.
 */
package com.iflytek.codec;

import com.iflytek.player.streamplayer.AudioParam;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.Arrays;

/**
 * Base of the audio decoders the stream player uses. Subclasses decode one format; this class
 * runs the read-decode-write loop for callers that use the loop mode.
 */
public abstract class BaseAudioDecoder {

    private InputStream dataSource;
    private OutputStream dataSkin;
    private volatile boolean cancelled;

    /**
     * Decodes length bytes of input and writes PCM to output. Returns the number of PCM bytes
     * written (0 when no whole frame is available yet), or a negative value on error.
     * endOfStream marks the last input: input that still does not form a whole frame is dropped.
     */
    public abstract int decode(byte[] input, int length, byte[] output, boolean endOfStream);

    /** Returns the PCM format once the decoder has seen it, else null. */
    public abstract AudioParam getAudioParamFromDecoder();

    /** Returns the input block size this decoder works best with, in bytes. */
    public abstract int getRecommandedInputBufferSize();

    /** Returns an output size that holds the PCM of an input block of inputSize bytes. */
    public abstract int getRecommandedOutputBufferSize(int inputSize);

    /** Returns the play time decoded so far, in milliseconds. */
    public abstract long getDecoderProgress();

    /**
     * Returns the total play time in milliseconds, or -6 when the decoder cannot tell and the
     * caller must compute it from the audio parameters and the file length.
     */
    public abstract long getDuration();

    /** Frees what the decoder holds; it is not used after this. */
    public abstract void release();

    /**
     * Returns 1 when the caller feeds blocks to decode(); any other value means the caller
     * registers a source and a sink and runs startDecoderLoop().
     */
    public int getDecoderMode() {
        return 1;
    }

    /** Stops a running decoder loop at its next block. */
    public void cancel() {
        cancelled = true;
    }

    /** Sets the stream the decoder loop reads compressed data from. */
    public void registerDataSource(InputStream source) {
        dataSource = source;
    }

    /** Sets the stream the decoder loop writes PCM blocks to, one write(byte[]) per block. */
    public void registerDataSkin(OutputStream skin) {
        dataSkin = skin;
    }

    /**
     * Reads the source to its end, decodes it and writes the PCM to the sink. Returns 0 when the
     * source ended, 1 when cancelled, -1 when reading or writing failed.
     */
    public int startDecoderLoop() {
        byte[] input = new byte[getRecommandedInputBufferSize()];
        byte[] output = new byte[getRecommandedOutputBufferSize(input.length)];
        try {
            while (!cancelled) {
                int read = dataSource.read(input, 0, input.length);
                boolean end = read < 0;
                int decoded = decode(input, end ? 0 : read, output, end);
                // Frames that did not fit into output stay in the decoder: drain them.
                while (decoded > 0) {
                    dataSkin.write(Arrays.copyOf(output, decoded));
                    decoded = decode(input, 0, output, end);
                }
                if (end) {
                    return 0;
                }
            }
            return 1;
        } catch (IOException e) {
            e.printStackTrace();
            return -1;
        }
    }
}
