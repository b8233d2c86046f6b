package com.iflytek.player.streamplayer;

import android.media.AudioFormat;
import android.media.MediaCodec;
import android.media.MediaDataSource;
import android.media.MediaExtractor;
import android.media.MediaFormat;

import com.iflytek.codec.BaseAudioDecoder;
import com.iflytek.utility.LogUtils;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.nio.ByteBuffer;

/**
 * Decodes a compressed audio stream (MP3, AAC, M4A and the other formats android.media reads)
 * to 16-bit PCM with MediaExtractor and MediaCodec. It runs in loop mode: the loop reads the
 * registered source to its end, then extracts and decodes the audio track and writes each PCM
 * block to the registered sink. Needs API 23 (MediaDataSource).
 */
final class ExtractorAudioDecoder extends BaseAudioDecoder {

    private static final String TAG = "ExtractorAudioDecoder";
    private static final int INPUT_BUFFER_SIZE = 0x1000;
    private static final long TIMEOUT_US = 10000;

    private InputStream source;
    private OutputStream sink;
    private volatile boolean cancelled;
    private MediaExtractor extractor;
    private MediaCodec codec;

    private int sampleRate;
    private int channels;
    private int bitrate;
    private long durationMs = -6;
    private volatile long progressMs;
    private volatile AudioParam audioParam;

    /**
     * Not used: this decoder decodes whole streams in loop mode, so block decoding reports an
     * error.
     */
    @Override
    public int decode(byte[] input, int length, byte[] output, boolean endOfStream) {
        return -1;
    }

    /** Returns 2: the caller registers a source and a sink and runs the decoder loop. */
    @Override
    public int getDecoderMode() {
        return 2;
    }

    @Override
    public void registerDataSource(InputStream source) {
        super.registerDataSource(source);
        this.source = source;
    }

    @Override
    public void registerDataSkin(OutputStream skin) {
        super.registerDataSkin(skin);
        this.sink = skin;
    }

    @Override
    public void cancel() {
        super.cancel();
        cancelled = true;
    }

    @Override
    public AudioParam getAudioParamFromDecoder() {
        return audioParam;
    }

    @Override
    public int getRecommandedInputBufferSize() {
        return INPUT_BUFFER_SIZE;
    }

    /** The loop keeps its own output blocks, so the caller's output buffer needs no extra room. */
    @Override
    public int getRecommandedOutputBufferSize(int inputSize) {
        return inputSize;
    }

    /** Returns the presentation time of the last PCM block written, in milliseconds. */
    @Override
    public long getDecoderProgress() {
        return progressMs;
    }

    /** Returns the duration the container states, or -6 until it is known or when it has none. */
    @Override
    public long getDuration() {
        return durationMs;
    }

    /**
     * Reads the source to its end, then decodes it to the sink. Returns 0 when the stream was
     * decoded to its end, 1 when cancelled, -1 when it could not be read or decoded.
     */
    @Override
    public int startDecoderLoop() {
        try {
            final byte[] data = readAll();
            if (data == null) {
                return 1;
            }
            extractor = new MediaExtractor();
            extractor.setDataSource(new MediaDataSource() {
                @Override
                public int readAt(long position, byte[] buffer, int offset, int size) {
                    if (position >= data.length) {
                        return -1;
                    }
                    int n = (int) Math.min(size, data.length - position);
                    System.arraycopy(data, (int) position, buffer, offset, n);
                    return n;
                }

                @Override
                public long getSize() {
                    return data.length;
                }

                @Override
                public void close() {
                }
            });
            MediaFormat format = selectAudioTrack(data.length);
            if (format == null) {
                LogUtils.logError(TAG, "no audio track");
                return -1;
            }
            codec = MediaCodec.createDecoderByType(format.getString(MediaFormat.KEY_MIME));
            codec.configure(format, null, null, 0);
            codec.start();
            return decodeAll();
        } catch (Exception e) {
            e.printStackTrace();
            return -1;
        } finally {
            release();
        }
    }

    /**
     * Reads the whole source; null when cancelled first.
     */
    private byte[] readAll() throws IOException {
        ByteArrayOutputStream all = new ByteArrayOutputStream();
        byte[] buffer = new byte[INPUT_BUFFER_SIZE];
        int read;
        // The source blocks until its buffer is full and gives 0 once the data has ended.
        while (!cancelled && (read = source.read(buffer)) > 0) {
            all.write(buffer, 0, read);
        }
        return cancelled ? null : all.toByteArray();
    }

    /**
     * Selects the first audio track and takes its rate, channels, duration and bit rate.
     */
    private MediaFormat selectAudioTrack(int dataLength) {
        for (int i = 0; i < extractor.getTrackCount(); i++) {
            MediaFormat format = extractor.getTrackFormat(i);
            String mime = format.getString(MediaFormat.KEY_MIME);
            if (mime != null && mime.startsWith("audio/")) {
                extractor.selectTrack(i);
                sampleRate = format.getInteger(MediaFormat.KEY_SAMPLE_RATE);
                channels = format.getInteger(MediaFormat.KEY_CHANNEL_COUNT);
                if (format.containsKey(MediaFormat.KEY_DURATION)) {
                    durationMs = format.getLong(MediaFormat.KEY_DURATION) / 1000;
                }
                if (format.containsKey(MediaFormat.KEY_BIT_RATE)) {
                    bitrate = format.getInteger(MediaFormat.KEY_BIT_RATE);
                } else if (durationMs > 0) {
                    bitrate = (int) (dataLength * 8000L / durationMs);
                }
                return format;
            }
        }
        return null;
    }

    /**
     * Feeds the samples to the codec and writes its output to the sink until the end of the
     * stream.
     */
    @SuppressWarnings("deprecation")
    private int decodeAll() throws IOException {
        ByteBuffer[] inputBuffers = codec.getInputBuffers();
        ByteBuffer[] outputBuffers = codec.getOutputBuffers();
        MediaCodec.BufferInfo info = new MediaCodec.BufferInfo();
        boolean inputDone = false;
        while (true) {
            if (cancelled) {
                return 1;
            }
            if (!inputDone) {
                int in = codec.dequeueInputBuffer(TIMEOUT_US);
                if (in >= 0) {
                    ByteBuffer buffer = inputBuffers[in];
                    buffer.clear();
                    int size = extractor.readSampleData(buffer, 0);
                    if (size < 0) {
                        codec.queueInputBuffer(in, 0, 0, 0, MediaCodec.BUFFER_FLAG_END_OF_STREAM);
                        inputDone = true;
                    } else {
                        codec.queueInputBuffer(in, 0, size, extractor.getSampleTime(), 0);
                        extractor.advance();
                    }
                }
            }
            int out = codec.dequeueOutputBuffer(info, TIMEOUT_US);
            if (out >= 0) {
                if (info.size > 0) {
                    byte[] pcm = new byte[info.size];
                    ByteBuffer buffer = outputBuffers[out];
                    buffer.position(info.offset);
                    buffer.limit(info.offset + info.size);
                    buffer.get(pcm);
                    // Progress and parameters are set before the write, which reads them.
                    progressMs = info.presentationTimeUs / 1000;
                    if (audioParam == null) {
                        audioParam = new AudioParam(sampleRate,
                                channels == 1 ? AudioFormat.CHANNEL_OUT_MONO
                                        : AudioFormat.CHANNEL_OUT_STEREO,
                                AudioFormat.ENCODING_PCM_16BIT, bitrate);
                    }
                    sink.write(pcm);
                }
                codec.releaseOutputBuffer(out, false);
                if ((info.flags & MediaCodec.BUFFER_FLAG_END_OF_STREAM) != 0) {
                    return 0;
                }
            } else if (out == MediaCodec.INFO_OUTPUT_BUFFERS_CHANGED) {
                outputBuffers = codec.getOutputBuffers();
            } else if (out == MediaCodec.INFO_OUTPUT_FORMAT_CHANGED) {
                MediaFormat format = codec.getOutputFormat();
                sampleRate = format.getInteger(MediaFormat.KEY_SAMPLE_RATE);
                channels = format.getInteger(MediaFormat.KEY_CHANNEL_COUNT);
            }
        }
    }

    /** Stops and frees the codec and the extractor. */
    @Override
    public synchronized void release() {
        if (codec != null) {
            try {
                codec.stop();
            } catch (IllegalStateException e) {
                e.printStackTrace();
            }
            codec.release();
            codec = null;
        }
        if (extractor != null) {
            extractor.release();
            extractor = null;
        }
    }
}
