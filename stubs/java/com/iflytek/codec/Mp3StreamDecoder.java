/*
 * Stand-in for the codec library's native MP3 decoder (com.iflytek.codec, not in the repository):
 * it cuts the incoming bytes into MPEG audio frames and hands each frame on to the JLayer decoder
 * (Maven Central javazoom:jlayer), giving 16-bit little-endian PCM.
 */
package com.iflytek.codec;

import android.media.AudioFormat;

import com.iflytek.player.streamplayer.AudioParam;

import java.io.InputStream;

import javazoom.jl.decoder.Bitstream;
import javazoom.jl.decoder.Decoder;
import javazoom.jl.decoder.Header;
import javazoom.jl.decoder.SampleBuffer;

/**
 * MP3 (MPEG-1/2/2.5 layer I-III) decoder fed block by block. Input that does not yet form a whole
 * frame is kept for the next call; ID3v2 tags and bytes between frames are skipped.
 */
public class Mp3StreamDecoder extends BaseAudioDecoder {

    private static final int INPUT_BUFFER_SIZE = 4096;
    /** PCM bytes of the largest frame: 1152 samples of 2 channels of 2 bytes. */
    private static final int MAX_FRAME_PCM = 1152 * 2 * 2;

    private byte[] pending = new byte[INPUT_BUFFER_SIZE * 2];
    private int start;
    private int end;
    /** Bytes of an ID3v2 tag still to be skipped. */
    private int skipBytes;

    private final FrameFeed feed = new FrameFeed();
    private final Decoder decoder = new Decoder();
    private Bitstream bitstream;

    private volatile int sampleRate;
    private volatile int channels;
    /** Samples per channel decoded so far. */
    private volatile long decodedSamples;

    @Override
    public synchronized int decode(byte[] input, int length, byte[] output, boolean endOfStream) {
        append(input, length);
        int written = 0;
        while (findFrame()) {
            int frameLength = frameLength(start);
            if (end - start < frameLength) {
                break;
            }
            int framePcm = framePcmBytes(start);
            if (written + framePcm > output.length) {
                // Output is full: the frame stays for the next call.
                return written;
            }
            written += decodeFrame(frameLength, output, written);
            start += frameLength;
        }
        if (endOfStream) {
            start = end = 0;
            skipBytes = 0;
        }
        return written;
    }

    @Override
    public AudioParam getAudioParamFromDecoder() {
        if (sampleRate == 0) {
            return null;
        }
        int channelConfig = channels == 1 ? AudioFormat.CHANNEL_OUT_MONO : AudioFormat.CHANNEL_OUT_STEREO;
        return new AudioParam(sampleRate, channelConfig, AudioFormat.ENCODING_PCM_16BIT);
    }

    @Override
    public int getRecommandedInputBufferSize() {
        return INPUT_BUFFER_SIZE;
    }

    @Override
    public int getRecommandedOutputBufferSize(int inputSize) {
        return Math.max(inputSize * 20, MAX_FRAME_PCM);
    }

    @Override
    public long getDecoderProgress() {
        int rate = sampleRate;
        return rate == 0 ? 0 : decodedSamples * 1000 / rate;
    }

    /** A stream gives no total length, so the caller computes it (-6). */
    @Override
    public long getDuration() {
        return -6;
    }

    @Override
    public synchronized void release() {
        try {
            if (bitstream != null) {
                bitstream.close();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        bitstream = null;
        start = end = 0;
    }

    private void append(byte[] input, int length) {
        if (length <= 0) {
            return;
        }
        if (end + length > pending.length) {
            int kept = end - start;
            byte[] target = kept + length > pending.length ? new byte[(kept + length) * 2] : pending;
            System.arraycopy(pending, start, target, 0, kept);
            pending = target;
            start = 0;
            end = kept;
        }
        System.arraycopy(input, 0, pending, end, length);
        end += length;
    }

    /**
     * Skips ID3v2 tags and bytes that start no frame. Returns true when a frame header is at
     * start, false when more input is needed.
     */
    private boolean findFrame() {
        while (true) {
            if (skipBytes > 0) {
                int n = Math.min(skipBytes, end - start);
                start += n;
                skipBytes -= n;
                if (skipBytes > 0) {
                    return false;
                }
            }
            if (end - start < 4) {
                return false;
            }
            if (pending[start] == 'I' && pending[start + 1] == 'D' && pending[start + 2] == '3') {
                if (end - start < 10) {
                    return false;
                }
                int size = ((pending[start + 6] & 0x7f) << 21) | ((pending[start + 7] & 0x7f) << 14)
                        | ((pending[start + 8] & 0x7f) << 7) | (pending[start + 9] & 0x7f);
                boolean footer = (pending[start + 5] & 0x10) != 0;
                skipBytes = 10 + size + (footer ? 10 : 0);
                continue;
            }
            if (frameLength(start) > 0) {
                return true;
            }
            start++;
        }
    }

    /** Returns the byte length of the frame whose header is at pos, or 0 when none is there. */
    private int frameLength(int pos) {
        int b1 = pending[pos] & 0xff;
        int b2 = pending[pos + 1] & 0xff;
        int b3 = pending[pos + 2] & 0xff;
        if (b1 != 0xff || (b2 & 0xe0) != 0xe0) {
            return 0;
        }
        int versionBits = (b2 >> 3) & 3;
        int layerBits = (b2 >> 1) & 3;
        int bitrateIndex = b3 >> 4;
        int rateIndex = (b3 >> 2) & 3;
        if (versionBits == 1 || layerBits == 0 || bitrateIndex == 0 || bitrateIndex == 15 || rateIndex == 3) {
            return 0;
        }
        int version = jlayerVersion(versionBits);
        int layer = 4 - layerBits;
        int bitrate = Header.bitrates[version][layer - 1][bitrateIndex];
        int frequency = Header.frequencies[version][rateIndex];
        int padding = (b3 >> 1) & 1;
        if (layer == 1) {
            return (12 * bitrate / frequency + padding) * 4;
        }
        int factor = (layer == 3 && version != Header.MPEG1) ? 72 : 144;
        return factor * bitrate / frequency + padding;
    }

    /** Returns the PCM bytes that the frame whose header is at pos decodes to. */
    private int framePcmBytes(int pos) {
        int b2 = pending[pos + 1] & 0xff;
        int layer = 4 - ((b2 >> 1) & 3);
        boolean mpeg1 = ((b2 >> 3) & 3) == 3;
        int samples = layer == 1 ? 384 : (layer == 3 && !mpeg1) ? 576 : 1152;
        boolean mono = ((pending[pos + 3] & 0xff) >> 6) == 3;
        return samples * (mono ? 1 : 2) * 2;
    }

    /** Maps the header's version bits to JLayer's version numbers. */
    private static int jlayerVersion(int versionBits) {
        if (versionBits == 3) {
            return Header.MPEG1;
        }
        return versionBits == 2 ? Header.MPEG2_LSF : Header.MPEG25_LSF;
    }

    /** Decodes the frame at start into output at offset; returns the PCM bytes written. */
    private int decodeFrame(int frameLength, byte[] output, int offset) {
        feed.set(pending, start, frameLength);
        try {
            if (bitstream == null) {
                bitstream = new Bitstream(feed);
            }
            Header header = bitstream.readFrame();
            if (header == null) {
                return 0;
            }
            SampleBuffer buffer = (SampleBuffer) decoder.decodeFrame(header, bitstream);
            bitstream.closeFrame();
            short[] samples = buffer.getBuffer();
            int count = buffer.getBufferLength();
            for (int i = 0; i < count; i++) {
                output[offset + 2 * i] = (byte) samples[i];
                output[offset + 2 * i + 1] = (byte) (samples[i] >> 8);
            }
            channels = buffer.getChannelCount();
            sampleRate = buffer.getSampleFrequency();
            decodedSamples += count / channels;
            return count * 2;
        } catch (Exception e) {
            // A damaged frame gives no PCM; decoding goes on with the next one.
            e.printStackTrace();
            if (bitstream != null) {
                bitstream.closeFrame();
            }
            return 0;
        }
    }

    /** The bytes of the frame being decoded, as the stream the JLayer bitstream reads. */
    private static final class FrameFeed extends InputStream {
        private byte[] data = new byte[0];
        private int pos;
        private int limit;

        void set(byte[] source, int offset, int length) {
            if (data.length < length) {
                data = new byte[length];
            }
            System.arraycopy(source, offset, data, 0, length);
            pos = 0;
            limit = length;
        }

        @Override
        public int read() {
            return pos < limit ? data[pos++] & 0xff : -1;
        }

        @Override
        public int read(byte[] b, int off, int len) {
            if (pos >= limit) {
                return -1;
            }
            int n = Math.min(len, limit - pos);
            System.arraycopy(data, pos, b, off, n);
            pos += n;
            return n;
        }

        @Override
        public int available() {
            return limit - pos;
        }
    }
}
