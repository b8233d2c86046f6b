/*
 * Plays audio while it is still downloading. The public calls (openSource, prepareAsync, play,
 * pause, stop, release) only queue tasks on one static single-thread executor, so the matching
 * internal methods run there in the order they were called. The opened stream source holds this
 * player as its sink, reporter and listener, and pushes bytes into write2, which stores them as
 * Chunks in rawQueue. A DecodeThread turns raw chunks into PCM chunks in decodedQueue, and a
 * PlaybackThread writes those chunks to an AudioTrack. The AudioTrack is created once audio
 * parameters are known, either from the raw header bytes or from the decoder, and Chunk objects
 * are reused through two pools.
 */
package com.iflytek.player.streamplayer;

import android.content.Context;
import android.media.AudioManager;
import android.media.AudioTrack;
import android.net.Uri;
import android.os.Handler;
import android.os.Looper;

import com.iflytek.codec.BaseAudioDecoder;
import com.iflytek.player.PlayState;
import com.iflytek.utility.LogUtils;
import com.iflytek.utility.NetworkUtils;
import com.iflytek.utility.StringUtils;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * 边下边播的流式音频播放器。
 */

public final class StreamAudioPlayer implements
        StreamPlayer.PlayerListener, StreamPlayer.DataSink,
        StreamInfoListener {
    /**
     * Called from createAudioTrack only after the AudioTrack was built, on whichever thread found
     * the audio parameters: the stream thread, the decode thread or the stream end callback.
     */
    public interface PreparedListener {
        void onPrepared(StreamAudioPlayer player);
    }

    public PreparedListener preparedListener;

    /**
     * Fired through mainHandler after the playback thread runs out of data on its own, never after
     * a pause or stop interrupted it.
     */
    public interface CompletionListener {
        void onCompletion(StreamAudioPlayer player);
    }

    public CompletionListener completionListener;

    /**
     * arg0 is 0 for a stream error reported through onError2 and -1 when building the AudioTrack
     * fails; notifyError always passes -1 as arg1.
     */
    public interface ErrorListener {
        void onError(StreamAudioPlayer player, int arg0, int arg1);
    }

    public ErrorListener errorListener;

    /**
     * Called from stopInternal on the executor thread, after the threads have been stopped and
     * before the scratch buffers are dropped.
     */
    public interface StopListener {
        void onStop();
    }

    public StopListener stopListener;

    /**
     * Receives download progress in percent after each write2 call, or 0 while the stream length
     * is unknown.
     */
    public interface ProgressListener {
        void onProgress(int progress);
    }

    public ProgressListener progressListener;

    /**
     * Fired from startPlayback when networkType is not 1; with networkType 1 it is fired instead
     * from DataBufferInputStream.read once initial buffering is done.
     */
    public interface PlayStartListener {
        void onPlayStart();
    }

    public PlayStartListener playStartListener;

    public interface StreamEndListener {

        /**
         * 表示网络数据流下载完成了（但播放未必完成）。
         *
         * @param player 播放器引用
         */
        public void onStreamDataEnd(StreamAudioPlayer player);
    }

    /**
     * Fired from onComplete only when no write to outputStream failed during this stream.
     */
    public StreamEndListener streamEndListener;

    private AudioParam audioParam;
    private AudioTrack audioTrack;

    /**
     * Size of one raw read and decoder input block. OpenTask resets it to 0, initBuffers fills it
     * from the decoder's recommendation, and openDataSource uses 0x1000 (4096) if it is still 0;
     * once nonzero, neither of them changes it.
     */
    int bufferSize = 0;

    /**
     * Filled by createAudioTrack from formatResolver, or lazily by StreamWriter from the decoder.
     */
    public int duration = 0;

    /**
     * Decoder progress of the chunk last handed to the AudioTrack; previousPosition keeps the
     * value before it.
     */
    private long currentPosition = 0;
    public long previousPosition = 0;

    /**
     * state is the internal state, changed on worker threads and reported through setState;
     * publicState is set at once by the public calls, before their queued task has run, and is
     * what isPlaying reads.
     */
    PlayState state = PlayState.UNINIT;
    public PlayState publicState = PlayState.UNINIT;

    private boolean prepared = false;

    /**
     * Set only by onComplete; lets the decode loop and DataBufferInputStream.read stop waiting for
     * more data, and turns off raw chunk recycling.
     */
    private boolean dataEnded = false;

    /**
     * Set when the decode thread's run ends; the playback thread needs it before it can treat the
     * stream as finished, and once it is set decoded chunks are no longer pooled.
     */
    private boolean decodeFinished = false;

    /**
     * 标记播放被打断过。
     */
    private boolean playInterrupted = false;
    /**
     * Polled by the decode loop, DataBufferInputStream and StreamWriter; set by stopThreads(true)
     * or by the decode thread itself, and a true value lets startDecodeThread build a new thread.
     */
    private boolean decodeStopped = false;

    private PlaybackThread playThread;

    private StreamMonitor streamMonitor = null;

    /**
     * 当前使用的解码器。
     */
    BaseAudioDecoder decoder = null;
    /**
     * Taken from the chosen codec entry: it says whether parameters come from the decoder, parses
     * them from raw bytes and computes the duration.
     */
    AudioFormatHelper formatResolver = null;

    int formatId = 0;

    private DecodeThread decodeThread;
    private StreamPlayer streamSource;
    String dataUri;
    /**
     * Scratch buffers sized by initBuffers and reused for every decode call; stop and completion
     * set them to null.
     */
    private byte[] decodeOutput = null;
    private byte[] decodeInput;

    public boolean autoPlay = true;

    /**
     * True while the playback thread's last poll of decodedQueue returned a chunk.
     */
    private boolean outputActive = false;

    /**
     * Holds the first read back with networkType 1 until enough bytes are queued; openDataSource
     * sets it and onComplete clears it.
     */
    private boolean initialBuffering = true;

    /**
     * Applied to the AudioTrack when it is created, and only if both values are non-negative.
     */
    private float leftVolume = 5f;
    private float rightVolume = 5f;

    /**
     * Stream parameter of the item being played, as the caller hands it over (the path of the
     * file the caller caches the stream in); kept for the caller.
     */
    public String streamParam;

    /**
     * Receives a copy of every downloaded byte; closeOutputStream closes it and, on success,
     * renames tempPath to cachePath.
     */
    private OutputStream outputStream = null;
    private String cachePath = null;
    private String tempPath = null;
    /**
     * Set when a copy to outputStream fails; it blocks both the cache rename and the stream end
     * callback for this stream.
     */
    private boolean writeFailed = false;

    private Handler mainHandler;
    /**
     * rawQueue holds downloaded bytes for decoding, and decodedQueue holds PCM waiting for the
     * AudioTrack.
     */
    private ChunkQueue rawQueue;
    private ChunkQueue decodedQueue;
    /**
     * Spare chunks kept for reuse; each pool is only touched while holding its own lock.
     */
    private List<Chunk> rawPool = new ArrayList<Chunk>();
    private List<Chunk> decodedPool = new ArrayList<Chunk>();
    /**
     * Static, so the tasks of every player instance share one worker thread and run strictly one
     * after another.
     */
    private static ExecutorService executor = null;
    /**
     * Total stream length from onLengthKnown; used for the progress percent, the initial buffering
     * threshold and the duration.
     */
    private long fileLength;
    private int networkType;

    /**
     * 初始化流式播放器。
     *
     * @param mainHandler 主线程{@link Handler}对象，可为null，为null时系统会自动取主线程。
     * @param context     用于取得网络类型。
     */
    public StreamAudioPlayer(Handler mainHandler, Context context) {
        // A null handler is replaced by one on the main looper, so setState and the completion
        // post always have a target.
        this.mainHandler = mainHandler;
        if (this.mainHandler == null)
            this.mainHandler = new Handler(Looper.getMainLooper());
        dataEnded = false;
        rawQueue = new ChunkQueue();
        decodedQueue = new ChunkQueue();
        // Caps decoding ahead at 8 chunks; when the queue is full, the decode side sleeps in 100
        // ms steps until the playback thread takes one.
        decodedQueue.capacity = 8;
        // The network type is read once here and decides whether the start of playback waits for
        // initial buffering.
        networkType = NetworkUtils.getNetworkType(context);
    }

    static {
        // Built once per process and never shut down in this class.
        executor = null;
        executor = Executors.newSingleThreadExecutor();
    }

    /**
     * 设置数据源地址和音频格式。
     *
     * @param dataUri  数据源地址。
     * @param formatId 音频格式编号，为0时按数据的MIME类型选择解码器。
     */
    public final void openSource(String dataUri, int formatId) {
        // 从注册好的解码器容器中，选择出合适的解码器。
        executor.execute(new OpenTask(dataUri, formatId));
    }

    /**
     * 设置播放过程中的数据写入流，用于保存下载到的原始数据。
     *
     * @param outputStream 写入流。
     */
    public final void setOutputStream(OutputStream outputStream) {
        // The old stream is closed with success false, so its temp file is never renamed to the
        // cache path.
        if (this.outputStream != null) {
            closeOutputStream(false);
        }
        this.outputStream = outputStream;
    }

    /**
     * 异步准备播放。
     */
    public final boolean prepareAsync() {
        // Because OpenTask is queued on the same executor, it runs before this task whenever
        // openSource was called first.
        executor.execute(new PrepareTask());
        publicState = PlayState.PREPARE;
        return true;
    }

    /**
     * 异步准备播放的内部方法。
     */
    public final boolean prepareInternal() {
        // Needs dataUri, which OpenTask sets; calling it again after success just returns true
        // without reopening.
        try {
            if (dataUri == null || rawQueue == null || decodedQueue == null) {
                return false;
            }
            previousPosition = 0;
            if (!prepared) {
                // 打开输入流
                if (openDataSource() == 0) {
                    prepared = true;
                    setState(PlayState.PREPARE);
                    // When the decoder supplies the parameters, decoding must start now: the
                    // AudioTrack is created from decoder output, and PlaybackThread does nothing
                    // without one.
                    if (formatResolver != null && formatResolver.readsParamFromDecoder())
                        startDecodeThread();
                    return true;
                }
                return false;

            } else {
                return true;
            }
        } catch (Exception e) {
            e.printStackTrace();
            return false;
        }
    }

    /**
     * 释放内部全部资源。
     */
    public final boolean release() {
        // Runs after every task queued before it, so a pending play or prepare completes before
        // the release.
        executor.execute(new ReleaseTask());
        publicState = PlayState.READY;
        return true;
    }

    /**
     * 释放内部全部资源。
     */
    public final boolean releaseInternal() {
        try {
            // Threads are stopped first, so the playback thread is no longer writing to the
            // AudioTrack when it is released.
            stopInternal();

            if (audioTrack != null) {
                audioTrack.stop();
                audioTrack.release();
                audioTrack = null;
            }
            if (streamSource != null) {
                try {
                    streamSource.stop();
                } catch (IOException e) {
                    e.printStackTrace();
                }
                streamSource = null;
            }
            prepared = false;
            setState(PlayState.UNINIT);
            if (decoder != null) {
                decoder.release();
                decoder = null;
            }

            closeOutputStream(false);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return true;
    }

    /**
     * 异步开始边下边播，调用前必须先通过 prepareAsync 准备好。
     */
    public final boolean play() {
        executor.execute(new PlayTask());
        // With networkType 1, publicState becomes PLAYING only later, when
        // DataBufferInputStream.read has buffered enough.
        if (networkType != 1) {
            publicState = PlayState.PLAYING;
        }
        return true;
    }

    /**
     * Acts only when state is PREPARE or PAUSED. In PLAYING, READY or UNINIT it starts nothing,
     * though it still fires the start listener and returns true.
     */
    private boolean startPlayback() {
        try {
            if (prepared) {
                LogUtils.logError("StreamAudioPlayer", "开始播放");
                switch (state) {
                    // PREPARE deliberately falls through: it resets both positions, then takes the
                    // same steps as resuming from PAUSED.
                    case PREPARE:
                        currentPosition = 0;
                        previousPosition = 0;
                        // 继续执行PAUSED的处理
                    case PAUSED:
                        setState(PlayState.PLAYING);
                        // Does nothing when a decode thread is already running, which is the case
                        // after a pause, since pausing leaves decoding alive.
                        startDecodeThread();
                        LogUtils.logError("StreamAudioPlayer", "启动播放线程");
                        // A pause sets playInterrupted through stopThreads, so resuming always
                        // builds a fresh playback thread.
                        if (playThread == null || playInterrupted) {
                            playInterrupted = false;
                            playThread = new PlaybackThread();
                            playThread.start();
                        }
                        break;
                    default:
                        break;
                }
                if (networkType != 1) {
                    if (playStartListener != null) {
                        playStartListener.onPlayStart();
                    }
                }
                return true;
            }
            return false;
        } catch (Exception e) {
            e.printStackTrace();
            return false;
        }
    }

    /**
     * 暂停播放。
     */
    public final boolean pause() {
        if (!prepared) {
            return false;
        }
        // Either state counts, because publicState may already say PLAYING while the queued play
        // task has not yet changed state.
        if (publicState == PlayState.PLAYING || state == PlayState.PLAYING) {
            executor.execute(new PauseTask());
            publicState = PlayState.PAUSED;
        }
        return true;
    }

    /**
     * 暂停播放的内部方法。
     */
    public final boolean pauseInternal() {
        try {
            if (prepared) {
                if (state == PlayState.PLAYING) {
                    setState(PlayState.PAUSED);
                    // Only the playback thread is stopped; download and decoding continue until
                    // decodedQueue holds 8 chunks, so resuming has data ready.
                    stopThreads(false);
                }
                return true;
            }
            return false;
        } catch (Exception e) {
            e.printStackTrace();
            return false;
        }
    }

    /**
     * 停止播放。
     */
    public final boolean stop() {
        // Returns false without queuing anything until prepareInternal has succeeded.
        if (!prepared) {
            return false;
        }
        publicState = PlayState.READY;
        executor.execute(new StopTask());
        return true;
    }

    /**
     * 停止播放的内部方法。
     */
    public final boolean stopInternal() {
        try {
            if (prepared) {
                // Unlike releaseInternal, this keeps the stream source, decoder and AudioTrack,
                // and prepared stays true.
                setState(PlayState.READY);
                stopThreads(true);// 停止所有线程
                if (stopListener != null) {
                    stopListener.onStop();
                }
                // 资源置空
                decodeInput = null;
                decodeOutput = null;
                System.gc();// 提醒系统Garbage Collection
                return true;
            }
            return false;
        } catch (Exception e) {
            e.printStackTrace();
            return false;
        }
    }

    /**
     * 检查是否正在播放 (内部可能有准备成功，播放线程并未及时启动的情况)。
     */
    public final boolean isPlaying() {
        // Needs a chunk to have actually reached the AudioTrack as well as a public state of
        // PLAYING or PREPARE.
        return outputActive
                && (publicState == PlayState.PLAYING || publicState == PlayState.PREPARE);
    }

    /**
     * Synchronized so that state changes from different threads post their messages in the order
     * the field was written.
     */
    final synchronized void setState(PlayState state) {
        this.state = state;
        if (mainHandler != null) {
            // 16：状态变更消息
            mainHandler.obtainMessage(
                    16, 0, 0,
                    this.state).sendToTarget();
        }
    }

    /**
     * A new thread is started only when none exists or the last one was stopped; both flags are
     * reset first, so the new loop does not exit at once.
     */
    private void startDecodeThread() {
        if (decodeThread == null || decodeStopped) {
            decodeFinished = false;
            decodeStopped = false;
            decodeThread = new DecodeThread();
            decodeThread.start();
        }
    }

    /**
     * all false stops only the playback thread (pause); all true also cancels the decoder, stops
     * the decode thread and empties the queues and pools.
     */
    final void stopThreads(boolean all) {
        // Stop the play thread first
        Thread thread = playThread;
        playThread = null;
        if (thread != null) {
            // playInterrupted is set before the interrupt, so the playback loop and write2's wait
            // both see it, and join waits until the thread has ended.
            playInterrupted = true;
            thread.interrupt();
            try {
                thread.join();
            } catch (InterruptedException ignored) {
                ignored.printStackTrace();
            }
        }
        // decoder.cancel comes before the interrupt, so a blocking startDecoderLoop can return and
        // the join below can finish.
        if (all) { // 仅当需要结束时才进行数据请求方的停止。
            // 解码停止
            if (decoder != null)
                decoder.cancel();
            // Stop the decode thread second
            thread = decodeThread;
            decodeThread = null;
            if (thread != null) {
                decodeStopped = true;
                thread.interrupt();
                try {
                    thread.join();
                } catch (InterruptedException ignored) {
                    ignored.printStackTrace();
                }
            }
            rawQueue.clear();
            decodedQueue.clear();
            rawPool.clear();
            decodedPool.clear();
        }
    }

    // 音频参数由解码器提供时，从解码器取得并创建AudioTrack。
    private void fetchAudioParam() {
        // The audioParam null check means the AudioTrack is created at most once; the method is
        // called after every successful decode.
        if (formatResolver != null && formatResolver.readsParamFromDecoder()
                && audioParam == null) {
            AudioParam param = decoder.getAudioParamFromDecoder();
            if (param != null) {
                createAudioTrack(param);
            }
        }
    }

    /**
     * Input the decoder pulls raw bytes from when it runs its own loop: it reads across rawQueue
     * chunks and recycles each one it finishes.
     */
    class DataBufferInputStream extends InputStream {
        /**
         * The chunk currently being read and the offset of the next unread byte in it.
         */
        private Chunk mCurDataItem;
        private int mPosition = 0;

        @Override
        public int read() throws IOException {
            return 0;
        }

        @Override
        public int read(byte[] buffer) throws IOException {
            if (rawQueue == null) {
                return 0;
            }
            // The wait also ends on stop or interrupt. Example: fileLength 1,500,000 keeps it
            // waiting until 100,000 bytes are queued; with an unknown length of 0, the threshold
            // is 0 and it goes on at once.
            if (networkType == 1) {
                // 首次读取时等待缓冲到文件长度的1/15
                while (initialBuffering && !decodeStopped
                        && !Thread.interrupted()
                        && rawQueue.totalSize() < fileLength / 15) {
                }
                if (initialBuffering) {
                    publicState = PlayState.PLAYING;
                    if (playStartListener != null) {
                        playStartListener.onPlayStart();
                    }
                }
                initialBuffering = false;
            }
            // Fills the whole buffer across chunk boundaries. Example: buffer 4096 and a 3000-byte
            // chunk: 3000 bytes are copied and the chunk recycled, then 1096 come from the next
            // chunk, whose offset becomes 1096.
            int total = 0;
            int all = buffer.length;
            while (total < all && !decodeStopped && !Thread.interrupted()) {

                // If no chunk is queued, it returns what it has once the download has ended;
                // otherwise it sleeps 100 ms and retries, and an interrupted sleep ends the read.
                if (mCurDataItem == null || mPosition >= mCurDataItem.size) {
                    mCurDataItem = rawQueue.takeChunk();
                    if (mCurDataItem == null) {
                        if (dataEnded) {
                            break;
                        }
                        if (!sleepInterruptible()) {
                            break;
                        } else {
                            continue;
                        }
                    }
                    mPosition = 0;
                }
                int temp = mCurDataItem.size - mPosition;
                // The current chunk covers the rest of the buffer; it is recycled only if it was
                // used up exactly, otherwise the offset advances.
                if (temp >= all - total) {
                    System.arraycopy(mCurDataItem.data, mPosition, buffer, total,
                            all - total);
                    if (temp == all - total) {
                        recycleItem(mCurDataItem);
                        mCurDataItem = null;
                        mPosition = 0;
                    } else {
                        mPosition += (all - total);
                    }
                    total += (all - total);
                    break;
                } else {
                    System.arraycopy(mCurDataItem.data, mPosition, buffer, total,
                            temp);
                    total += temp;
                    mPosition = 0;
                    recycleItem(mCurDataItem);
                    mCurDataItem = null;
                }
            }
            return total;

        }

        @Override
        public long skip(long byteCount) throws IOException {
            // Unlike read, this does not check dataEnded, so with no chunks left it keeps waiting
            // in 100 ms steps; stop or interrupt makes it return 0 rather than a partial count.
            long skipped = 0;
            while (skipped < byteCount) {
                if (decodeStopped || Thread.interrupted()) {
                    return 0;
                }
                if (mCurDataItem == null || mPosition >= mCurDataItem.size) {
                    mCurDataItem = rawQueue.takeChunk();
                    if (mCurDataItem == null) {
                        if (!sleepInterruptible()) {
                            return 0;
                        } else {
                            continue;
                        }
                    }
                    mPosition = 0;
                }
                int leftover = mCurDataItem.size - mPosition;
                // Example: byteCount 5000 and 3000 bytes left in the chunk: the chunk is dropped
                // and skipped becomes 3000. The next chunk of 4000 bytes covers the rest, so its
                // offset becomes 2000.
                if (leftover + skipped < byteCount) { // skip the whole current item
                    skipped += leftover;
                    mPosition = 0;
                    recycleItem(mCurDataItem);
                    mCurDataItem = null;
                } else { // skipping ends within the current item
                    if (leftover + skipped == byteCount) {
                        mPosition = 0;
                        recycleItem(mCurDataItem);
                        mCurDataItem = null;
                    } else {
                        mPosition += (byteCount - skipped);
                    }
                    skipped = byteCount;
                }
            }
            return skipped;
        }
    }

    /**
     * 根据数据的MIME类型，从注册好的解码器容器中选择出合适的解码器。
     */
    @Override
    public final void onContentType(String mimeType) {
        try {
            if (formatResolver == null) {
                CodecRegistry registry = CodecRegistry.getInstance();
                CodecRegistry.CodecEntry[] entries = registry.entries;
                CodecRegistry.CodecEntry codecEntry = null;
                for (CodecRegistry.CodecEntry entry : entries) {
                    if (entry.enabled && entry.mimeTypes != null && mimeType != null) {
                        for (String type : entry.mimeTypes) {
                            if (type.equalsIgnoreCase(mimeType)) {
                                codecEntry = entry;
                                break;
                            }
                        }
                    }
                    if (codecEntry != null)
                        break;
                }
                decoder = codecEntry.decoder.create();
                formatResolver = codecEntry.encoder;
                initBuffers();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        if (decoder == null || formatResolver == null)
            LogUtils.logError("StreamAudioPlayer",
                    "创建解码器失败");
    }

    /**
     * 根据解码器分配缓冲数据空间。
     */
    final void initBuffers() {
        // A nonzero bufferSize is kept, for example the 4096 set by openDataSource when the source
        // opened before a decoder was chosen; the output size is derived from it by the decoder.
        if (bufferSize == 0)
            bufferSize = decoder.getRecommandedInputBufferSize();
        decodeOutput = new byte[decoder
                .getRecommandedOutputBufferSize(bufferSize)];
        decodeInput = new byte[bufferSize];
    }

    /**
     * 多线程关系，流数据写入。
     */
    @Override
    public final void write2(byte[] buffer, int length) {
        // The copy to outputStream happens before queuing; if it fails, playback still gets the
        // bytes and only the caching is given up.
        if (outputStream != null) {
            try {
                outputStream.write(buffer, 0, length);
            } catch (IOException e) {
                e.printStackTrace();
                // 写入失败直接丢掉本次播放记录
                writeFailed = true;
            }
        }
        // length is clamped to the buffer size, so a longer reported length never reads past the
        // array.
        int len = length > buffer.length ? buffer.length : length;
        // Back-pressure applies only once the audio parameters are known: while more than 256
        // chunks are queued, it waits in 100 ms steps. Before that, every chunk is queued at once.
        if (audioParam != null) {
            // 队列过长时等待
            while (true) {
                int size = rawQueue.chunks.size();
                if (playInterrupted || Thread.interrupted() || size <= 0x100) {
                    break;
                }
                LogUtils.logError("StreamAudioPlayer",
                        "超标，正在等待：addRawDataItem::size=" + size);
                if (!sleepInterruptible()) {
                    break;
                }
            }
            // After a pause or stop has interrupted playback, the chunk is dropped instead of
            // queued.
            if (!playInterrupted) {
                rawQueue.addChunk(takeRawItem(buffer, len));
            }
        } else {
            rawQueue.addChunk(takeRawItem(buffer, len));
        }
        int downloaded = rawQueue.totalSize();
        // When the parameters come from raw data, the header is parsed on this stream thread once
        // enough bytes are queued.
        if (audioParam == null && formatResolver != null
                && !formatResolver.readsParamFromDecoder()) {
            try {
                checkAudioParam(downloaded);
            } catch (Throwable e) {
                e.printStackTrace();
            }
        }
        if (fileLength <= 0) {
            notifyProgress(0);
        } else {
            // The 100L makes the multiplication long, so large byte counts don't overflow int.
            // Example: 250,000 of 1,000,000 bytes gives 25.
            notifyProgress((int) (downloaded * 100L / fileLength));
        }
    }

    /**
     * 多线程关系，数据下载完成。
     */
    @Override
    public final void onComplete() {
        LogUtils.logVerbose("StreamAudioPlayer",
                "onDataSourceEnd: 数据下载完成了");
        // Setting both flags releases the decode loop, the read waits and the playback end check;
        // the raw pool is emptied and recycleItem stops refilling it.
        dataEnded = true;
        initialBuffering = false;
        rawPool.clear();
        closeOutputStream(true);
        try {
            // Passing -1 forces a header parse even if fewer than 0x2000 bytes ever arrived.
            checkAudioParam(-1);
        } catch (Throwable e1) {
            e1.printStackTrace();
        }
        if (streamEndListener != null && !writeFailed) {
            streamEndListener.onStreamDataEnd(this);
        }
    }

    /**
     * Synchronized together with the null check, so the stream thread and the end callback cannot
     * both build an AudioTrack. It parses when size is negative or at least 0x2000 (8192): after
     * three 4096-byte writes, 12,288 queued bytes trigger it.
     */
    private void checkAudioParam(int size) throws Throwable {
        // make sure only read one time
        synchronized (this) {
            if (audioParam == null
                    && (size < 0 || (size >= 0 && size >= 0x2000))) {
                // read audioParam
                AudioParam param = formatResolver.parseAudioParam(rawQueue
                        .toByteArray());
                // A null parse result becomes an IOException; both callers log it and go on.
                if (param == null) {
                    // file corrupted
                    throw new IOException("文件被破坏");
                }
                createAudioTrack(param);
            }
        }
    }

    /**
     * 多线程关系，流数据写入时错误回调。
     */
    @Override
    public final void onError2() {
        LogUtils.logError("StreamAudioPlayer",
                "网络连接出错");
        // Stream errors reach the error listener with arg0 0.
        notifyError(0);
    }

    /**
     * 多线程关系，回调通知流的总长度。
     */
    @Override
    public final void onLengthKnown(long length) {
        // Called before or during the download; until it arrives, progress stays 0 and the
        // buffering threshold is 0.
        fileLength = length;
        LogUtils.logInfo("StreamAudioPlayer",
                "文件长度：" + fileLength);
    }

    private void notifyError(int error) {
        if (errorListener != null) {
            errorListener.onError(this, error, -1);
        }
    }

    /**
     * 关闭写入流，成功时把临时文件改名为缓存文件。
     *
     * @param success
     */
    private void closeOutputStream(boolean success) {
        // The rename needs success, no failed write, both paths set, an existing temp file and no
        // cache file yet. The paths are cleared in finally, so the rename is tried at most once
        // per stream.
        if (outputStream != null) {
            try {
                outputStream.close();
                if (success && !writeFailed && tempPath != null
                        && cachePath != null) {
                    File old = new File(tempPath);
                    File file = new File(cachePath);
                    if (old.exists() && !file.exists()) {
                        old.renameTo(file);
                    }
                }
            } catch (IOException e) {
                e.printStackTrace();
            } finally {
                tempPath = cachePath = null;
                outputStream = null;
            }
        }
    }

    /**
     * Decodes in one of two ways, chosen by the decoder's mode: this thread feeds it one chunk at
     * a time, or the decoder runs its own loop over the stream adapters below.
     */
    final class DecodeThread extends Thread {
        @Override
        public final void run() {
            if (decoder != null) {
                // 1：由本线程按数据块解码，其它：解码器自行读取数据循环解码
                if (decoder.getDecoderMode() == 1) {
                    // It sleeps while decodedQueue is full or no raw data is queued, and exits
                    // only when the download has ended and rawQueue is empty.
                    while (!decodeStopped) {
                        // 队列满或无数据时睡眠；下载结束且无数据时退出。
                        if (decodedQueue.isFull()
                                || rawQueue.chunks.isEmpty()) {
                            if (dataEnded
                                    && rawQueue.chunks.isEmpty()) {
                                decodeStopped = true;
                                break;
                            } else {
                                sleepInterruptible();
                            }
                            continue;
                        }
                        Chunk item = rawQueue
                                .takeChunk();
                        if (item != null && item.data != null
                                && item.data.length > 0) {
                            byte[] data = item.data;
                            // A chunk up to bufferSize is decoded in one call; a larger one is
                            // split. Example: bufferSize 4096 and a 10,000-byte chunk give pieces
                            // of 4096, 4096 and 1808 copied into decodeInput.
                            if (item.size <= bufferSize) {
                                int length = decoder.decode(data,
                                        item.size, decodeOutput, false);
                                if (decodeOutput != null && length > 0) {
                                    // The first successful decode may be what gives the decoder
                                    // its parameters, so the AudioTrack can be created here.
                                    fetchAudioParam();
                                    Chunk shared = takeDecodedItem(decodeOutput,
                                            length);
                                    // Each PCM chunk carries the decoder progress, which the
                                    // playback thread turns into currentPosition.
                                    shared.progress = decoder.getDecoderProgress();
                                    // 循环等待加入完成
                                    while (true) {
                                        if (decodeStopped) {
                                            break;
                                        } else if (decodedQueue.addChunk(shared)) {
                                            break;
                                        } else {
                                            LogUtils.logError("StreamAudioPlayer",
                                                    "填充满了，正在等待");
                                            if (!sleepInterruptible()) {
                                                decodeStopped = true;
                                                break;
                                            }
                                        }
                                    }
                                }
                            } else {
                                // divide into small chunks
                                int offset = 0, decoded = 0;
                                while (offset < item.size) {
                                    int len = item.size - offset;
                                    if (len > bufferSize) {
                                        len = bufferSize;
                                    }
                                    System.arraycopy(data, offset, decodeInput,
                                            0, len);
                                    offset += len;
                                    int decodeLength = decoder.decode(
                                            decodeInput, len, decodeOutput,
                                            false);
                                    if (decodeLength > 0) {
                                        fetchAudioParam();
                                        decoded += decodeLength;
                                        Chunk shared = takeDecodedItem(
                                                decodeOutput, decodeLength);
                                        shared.progress = decoder
                                                .getDecoderProgress();
                                        // 循环等待加入完成
                                        while (true) {
                                            if (decodeStopped) {
                                                break;
                                            } else if (decodedQueue
                                                    .addChunk(shared)) {
                                                break;
                                            } else {
                                                LogUtils.logError(
                                                        "StreamAudioPlayer",
                                                        "填充满了，正在等待");
                                                if (!sleepInterruptible()) {
                                                    decodeStopped = true;
                                                    break;
                                                }
                                            }
                                        }
                                    }
                                }
                            }
                        }
                        // The raw chunk goes back to the pool after decoding, unless the download
                        // has already ended.
                        recycleItem(item);
                    }
                    // Marks decoding done, which the playback thread's end check needs.
                    decodeFinished = true;
                    LogUtils.logDebug("StreamAudioPlayer",
                            "DecodeThread complete...");

                } else {
                    // The decoder pulls raw bytes from DataBufferInputStream and pushes PCM into
                    // StreamWriter; startDecoderLoop blocks until it returns, for example after
                    // decoder.cancel in stopThreads.
                    decoder.registerDataSource(new DataBufferInputStream());
                    decoder.registerDataSkin(new StreamWriter());
                    int result = decoder.startDecoderLoop();
                    LogUtils.logError("StreamAudioPlayer",
                            "startDecoderLoop返回值：" + result);
                    decodeFinished = true;
                    LogUtils.logDebug("StreamAudioPlayer",
                            "DecodeThread complete...");
                }
            }
        }
    }

    /**
     * Receives PCM from the decoder's own loop and queues each write as one decoded chunk.
     */
    final class StreamWriter extends OutputStream {

        @Override
        public void write(int oneByte) throws IOException {
        }

        @Override
        public void write(byte[] buffer) throws IOException {
            if (decodeStopped || Thread.interrupted() || decoder == null
                    || decodedQueue == null) {
                return;
            }
            // The duration is asked from the decoder only while it is still unknown (0 or less).
            if (duration <= 0) {
                duration = (int) decoder.getDuration();
                // -6：由音频参数和文件长度计算时长
                if (duration == -6
                        && audioParam != null) {
                    duration = formatResolver.computeDuration(audioParam,
                            fileLength);
                }
            }

            fetchAudioParam();

            // Unlike the DecodeThread loop, an interrupted sleep here only gives up this chunk; it
            // does not set decodeStopped.
            Chunk shared = takeDecodedItem(buffer, buffer.length);
            shared.progress = decoder.getDecoderProgress();
            // 循环等待加入完成
            while (true) {
                if (decodeStopped || Thread.interrupted()) {
                    break;
                } else if (decodedQueue.addChunk(shared)) {
                    // 加入队列成功后，退出等待
                    break;
                } else if (!sleepInterruptible()) {
                    break;
                }
            }
        }
    }

    /**
     * 按地址的协议打开数据源。
     *
     * @return 成功返回0，失败返回-1。
     */
    private int openDataSource() {
        // Picks the stream source from the URI scheme, compared ignoring case with each registered
        // entry's schemes.
        DataSourceRegistry registry = DataSourceRegistry.getInstance();
        String protocol = null;
        if (dataUri != null) {
            Uri uri = Uri.parse(dataUri);
            protocol = uri.getScheme();
            // 无协议时按文件处理。
            if (StringUtils.isBlank(protocol)) {
                protocol = "file";
            }
        }
        StreamPlayer ds = null;
        if (protocol != null) {
            // 取第一个匹配协议的数据源。
            DataSourceRegistry.DataSourceEntry[] entries = registry.entries;
            for (DataSourceRegistry.DataSourceEntry entry : entries) {
                // 尝试配对包含协议
                boolean match = false;
                if (protocol != null && entry.schemes != null) {
                    for (String protoc : entry.schemes) {
                        if (protoc.equalsIgnoreCase(protocol)) {
                            match = true;
                            break;
                        }
                    }
                }
                if (match) {
                    ds = entry.factory.create();
                    break;
                }
            }
        }
        // With no matching entry, or no dataUri, it returns -1 and prepareInternal reports
        // failure.
        streamSource = ds;
        if (streamSource == null) {
            return -1;
        }
        // Per-stream flags are reset before opening, so callbacks from the new source start from a
        // clean state.
        writeFailed = false;
        dataEnded = false;
        initialBuffering = true;
        streamSource.reporter = this;
        streamSource.sink = this;
        streamSource.listener = this;
        try {
            LogUtils.logError("StreamAudioPlayer",
                    "正在缓冲:" + dataUri);
            // 4096 is used when no decoder has set a block size yet.
            if (bufferSize == 0)
                bufferSize = 0x1000;
            // An IOException while opening yields -1 but leaves streamSource set.
            streamSource.open(dataUri, bufferSize);
        } catch (IOException e) {
            e.printStackTrace();
            return -1;
        }
        return 0;
    }

    /**
     * Does nothing at all without an AudioTrack; otherwise it moves decoded chunks into the track
     * until it is interrupted, hits an error or the stream is finished.
     */
    final class PlaybackThread extends Thread {
        @Override
        public final void run() {
            int waitCount = 0;
            if (audioTrack != null) {
                audioTrack.play();
                while (!playInterrupted) {
                    try {
                        Chunk item = decodedQueue.takeChunk();
                        if (item != null && item.data != null) {
                            byte[] data = item.data;
                            outputActive = true;
                            // 队列有数据时的变更
                            state = PlayState.PLAYING;
                            // Positions advance before the write, so currentPosition already names
                            // the chunk being played.
                            previousPosition = currentPosition;
                            currentPosition = item.progress;
                            if (streamMonitor != null) {
                                StreamMonitor monitor = streamMonitor;
                            }
                            // Only item.size bytes are written, because a reused chunk's array can
                            // be larger than its contents.
                            audioTrack.write(data, 0, item.size);
                            if (streamMonitor != null) {
                                StreamMonitor monitor = streamMonitor;
                            }
                            // The chunk returns to the decoded pool unless decoding has finished.
                            recycleDecodedItem(item);
                        } else {
                            outputActive = false;
                            // The stream counts as finished only when the download ended, no raw
                            // data is left, decoding finished and more than 3 polls came back
                            // empty, that is, on the fourth empty poll.
                            if (dataEnded && rawQueue.chunks.isEmpty()
                                    && decodeFinished) {
                                // 网络已停止，无新的数据，解码也结束时，多等几次后才认为流已结束。
                                if (++waitCount > 3) {
                                    LogUtils.logDebug("StreamAudioPlayer",
                                            "PlayAudioThread exit...");
                                    if (streamMonitor != null) {
                                        StreamMonitor monitor = streamMonitor;
                                    }
                                    break;
                                }
                            }
                        }
                    } catch (Exception ex) {
                        ex.printStackTrace();
                        stopThreads(true);
                        if (state != PlayState.PAUSED) {
                            // 清除状态，以便下次播放时能正确操作
                            setState(PlayState.PREPARE);
                            publicState = PlayState.PREPARE;
                        }
                        LogUtils.logDebug("StreamAudioPlayer",
                                "PlayAudio onPlayComplete ...");
                        break;
                    }
                }
                if (audioTrack != null)
                    audioTrack.stop();
                // Only an end that was not caused by pause or stop posts the completion work to
                // the main thread. That work marks READY, stops the threads, drops the scratch
                // buffers and calls the completion listener.
                if (!playInterrupted) {
                    mainHandler.post(new Runnable() {
                        @Override
                        public void run() {
                            state = PlayState.READY;
                            publicState = PlayState.READY;
                            stopThreads(true);// 停止所有线程
                            // 资源置空
                            decodeOutput = null;
                            decodeInput = null;
                            // 提醒系统Garbage Collection
                            System.gc();
                            if (completionListener != null) {
                                completionListener.onCompletion(StreamAudioPlayer.this);
                            }
                        }
                    });
                }
                LogUtils.logDebug("StreamAudioPlayer",
                        "PlayAudioThread complete...");
            }

        }
    }

    /**
     * 创建音频轨道。
     */
    private void createAudioTrack(AudioParam param) {
        // audioParam and duration are stored before the track is built, so they stay set even if
        // AudioTrack creation fails.
        audioParam = param;
        duration = formatResolver.computeDuration(audioParam, fileLength);
        LogUtils.logError("StreamAudioPlayer", "Duration: "
                + duration);
        try {
            LogUtils.logError("StreamAudioPlayer", "创建AudioTrack");
            int sampleRateInHz = audioParam.getSampleBit();
            int channelConfig = audioParam.getChannel();
            int audioFormat = audioParam.getFormat();
            int audioMinBufSize = AudioTrack.getMinBufferSize(sampleRateInHz,
                    channelConfig, audioFormat);
            // The track buffer is twice the platform minimum, in streaming mode.
            audioTrack = new AudioTrack(AudioManager.STREAM_MUSIC,
                    sampleRateInHz, channelConfig, audioFormat,
                    audioMinBufSize * 2, AudioTrack.MODE_STREAM);
            if (leftVolume >= 0 && rightVolume >= 0) {
                audioTrack.setStereoVolume(leftVolume, rightVolume);
            }
        } catch (Exception e) {
            // On failure the error listener gets -1 and the prepared listener is not called.
            e.printStackTrace();
            notifyError(-1);
            return;
        }
        if (preparedListener != null)
            preparedListener.onPrepared(StreamAudioPlayer.this);
    }

    private void notifyProgress(int progress) {
        if (progressListener != null) {
            progressListener.onProgress(progress);
        }
    }

    /**
     * Sleeps 100 ms. It returns false if interrupted, and catching the exception clears the
     * thread's interrupt status.
     */
    private static boolean sleepInterruptible() {
        try {
            Thread.sleep(100);
            return true;
        } catch (InterruptedException ignored) {
            return false;
        }
    }

    /*
     ********************************************************************************************
     * 分片池管理。
     ********************************************************************************************
     */
    private Chunk takeRawItem(byte[] buffer, int len) {
        synchronized (rawPool) {
            int count = rawPool.size();
            for (int i = 0; i < count; i++) {
                Chunk item = rawPool.get(i);
                if (item.tryReuse(buffer, len)) {
                    rawPool.remove(i);
                    return item;
                }
            }
        }
        return new Chunk(buffer, len);
    }

    /**
     * Nothing is pooled after the download ends, so the pool that onComplete cleared stays empty.
     */
    private void recycleItem(Chunk item) {
        if (item == null || dataEnded)
            return;
        synchronized (rawPool) {
            rawPool.add(item);
        }
    }

    /**
     * The pool is kept in ascending capacity order, so the scan tries the smallest chunks first.
     */
    private Chunk takeDecodedItem(byte[] buffer, int len) {
        synchronized (decodedPool) {
            int count = decodedPool.size();
            for (int i = 0; i < count; i++) {
                Chunk item = decodedPool.get(i);
                if (item.tryReuse(buffer, len)) {
                    decodedPool.remove(i);
                    return item;
                }
            }
        }
        return new Chunk(buffer, len);
    }

    /**
     * Chunks with zero capacity, or arriving after decoding finished, are not pooled. Insertion
     * keeps capacities ascending: [2048, 4096, 8192] plus a 4096 chunk puts it at index 1, ahead
     * of the existing 4096.
     */
    private void recycleDecodedItem(Chunk item) {
        if (item == null || item.capacity() == 0 || decodeFinished)
            return;
        synchronized (decodedPool) {
            int count = decodedPool.size();
            int capacity = item.capacity();
            // 按容量从小到大插入
            for (int i = 0; i < count; i++) {
                if (decodedPool.get(i).capacity() >= capacity) {
                    decodedPool.add(i, item);
                    return;
                }
            }
            decodedPool.add(item);
        }
    }

    /*
     ********************************************************************************************
     * 异步任务。
     ********************************************************************************************
     */

    final class PlayTask implements Runnable {
        @Override
        public final void run() {
            startPlayback();
        }
    }

    /**
     * Runs on the executor, so it finishes before a prepare queued after it. A nonzero formatId
     * picks the first enabled codec entry with that id; with 0, onContentType chooses later from
     * the MIME type.
     */
    final class OpenTask implements Runnable {
        String dataUri;
        int formatId;

        OpenTask(String dataUri, int formatId) {
            this.dataUri = dataUri;
            this.formatId = formatId;
        }

        @Override
        public final void run() {
            try {
                StreamAudioPlayer player = StreamAudioPlayer.this;
                // 设置播放源
                player.dataUri = dataUri;
                player.formatId = formatId;
                // bufferSize is reset so that initBuffers takes the new decoder's recommended
                // block size.
                player.bufferSize = 0;
                if (player.formatId != 0) {
                    // 从注册好的解码器容器中，选择出合适的解码器。
                    CodecRegistry registry = CodecRegistry.getInstance();
                    int targetFormatId = player.formatId;
                    CodecRegistry.CodecEntry[] entries = registry.entries;
                    CodecRegistry.CodecEntry codecEntry = null;
                    for (CodecRegistry.CodecEntry codecEntry1 : entries) {
                        if (codecEntry1.enabled && codecEntry1.formatId == targetFormatId) {
                            codecEntry = codecEntry1;
                            break;
                        }
                    }
                    if (codecEntry != null) {
                        player.formatResolver = codecEntry.encoder;
                        player.decoder = codecEntry.decoder.create();
                        player.initBuffers();
                    }
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * The task classes below only run the matching internal method on the executor thread.
     */
    final class PrepareTask implements Runnable {
        @Override
        public final void run() {
            prepareInternal();
        }
    }

    final class ReleaseTask implements Runnable {
        @Override
        public final void run() {
            releaseInternal();
        }
    }

    final class PauseTask implements Runnable {
        @Override
        public final void run() {
            pauseInternal();
        }
    }

    final class StopTask implements Runnable {
        @Override
        public final void run() {
            stopInternal();
        }
    }
}
