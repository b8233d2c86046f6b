/*
 * Wraps one MediaPlayer and sends its events to a list of PlayerListener objects. It tracks a
 * PlayState that the wrapper players also read and write directly. Callers set openStartTime and
 * state, call notifyOpening, then call openSource, which sets the data source and starts
 * asynchronous preparation on a new thread. onPrepared then starts playback without a further
 * call. Completion, stop and most errors swap in a freshly wired instance, release the old one and
 * leave state READY. After release the wrappers drop their reference at once.
 */
package com.iflytek.player;

import android.content.Context;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.media.MediaPlayer.OnBufferingUpdateListener;
import android.media.MediaPlayer.OnCompletionListener;
import android.media.MediaPlayer.OnErrorListener;
import android.media.MediaPlayer.OnInfoListener;
import android.media.MediaPlayer.OnPreparedListener;
import android.media.MediaPlayer.OnSeekCompleteListener;
import android.os.PowerManager;

import com.iflytek.utility.LogUtils;

import java.io.FileDescriptor;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

/**
 * 对系统 MediaPlayer 的包装，使 MediaPlayer 的操作更容易被接受、理解
 */
public class MusicPlayer {
    /**
     * 系统提供的 MediaPlayer，用来对媒体资源进行播放
     */
    private MediaPlayer mediaPlayer = null;

    /**
     * 用于存储所有的状态变更监听对象
     */
    private List<PlayerListener> listeners = null;

    /**
     * 表示当前的播放器是否进入可用状态的状态类型
     */
    PlayState state = PlayState.UNINIT;

    /**
     * 播放器所在的Context对象
     */
    Context context = null;

    /**
     * 最后一次获取到的播放位置，可以在获取播放位置时，遇到异常默认返回0
     */
    private int lastPosition = 0;

    /**
     * 使用 Context 来进行实例化的 构造方法
     *
     * @param context Context对象
     */
    public MusicPlayer(Context context) {
        this.context = context;
        // Listeners are only ever added; there is no removal.
        listeners = new ArrayList<PlayerListener>();

        mediaPlayer = new MediaPlayer();
        // state stays UNINIT until an open, a stop or a callback changes it.
        setupListeners();
    }

    /**
     * 初始化播放器对象，和事件侦听
     */
    private void setupListeners() {
        // Make sure the media player will acquire a wake-lock while
        // playing. If we don't do that, the CPU might go to sleep while the
        // song is playing, causing playback to stop.
        mediaPlayer.setWakeMode(context, PowerManager.PARTIAL_WAKE_LOCK);

        // Audio goes to the music stream, so the media volume applies.
        mediaPlayer.setAudioStreamType(AudioManager.STREAM_MUSIC);

        /**
         * 播放完后的通知
         */
        mediaPlayer.setOnCompletionListener(new OnCompletionListener() {

            @Override
            public final void onCompletion(MediaPlayer mp) {
                // The finished MediaPlayer is replaced before listeners hear onFinished, so
                // queries made from onFinished see the new, idle instance.
                resetPlayer();
                state = PlayState.READY;

                for (int x = 0; x < listeners.size(); x++) {
                    listeners.get(x).onFinished();
                }
            }
        });

        /**
         * 缓冲进度更新的回调通知
         */
        mediaPlayer.setOnBufferingUpdateListener(new OnBufferingUpdateListener() {
            @Override
            public final void onBufferingUpdate(MediaPlayer mp, int percent) {
                for (int x = 0; x < listeners.size(); x++) {
                    listeners.get(x).onBuffering(percent);
                }
            }
        });

        /**
         * 资源准备完毕回调后，可以开始播放了
         */
        mediaPlayer.setOnPreparedListener(new OnPreparedListener() {
            @Override
            public final void onPrepared(MediaPlayer mp) {
                // Logs the milliseconds since openStartTime, which the caller sets just before
                // openSource.
                LogUtils.logError("somusic", "" + (System.currentTimeMillis() - openStartTime));
                // Every listener gets onPrepare first; then playback starts and state is PLAYING
                // before any onStarted.
                for (int x = 0; x < listeners.size(); x++) {
                    listeners.get(x).onPrepare();
                }

                mediaPlayer.start();
                state = PlayState.PLAYING;

                for (int x = 0; x < listeners.size(); x++) {
                    listeners.get(x).onStarted();
                }
            }
        });

        /**
         * seek方法执行完成后的回调，继续播放
         */
        mediaPlayer.setOnSeekCompleteListener(new OnSeekCompleteListener() {
            @Override
            public final void onSeekComplete(MediaPlayer mp) {
                // Every completed seek restarts playback and reports onStarted, so a seek made
                // while PAUSED leaves the player PLAYING.
                mediaPlayer.start();
                state = PlayState.PLAYING;

                for (int x = 0; x < listeners.size(); x++) {
                    listeners.get(x).onStarted();
                }
            }
        });

        /**
         * 执行过程中的一些信息回调
         */
        mediaPlayer.setOnInfoListener(new OnInfoListener() {
            @Override
            public final boolean onInfo(MediaPlayer mp, int what, int extra) {
                // Returning false marks info events as unhandled; nothing is done with them.
                return false;
            }
        });

        /**
         * 播放过程中出现问题的回调函数
         */
        mediaPlayer.setOnErrorListener(new OnErrorListener() {

            @Override
            public final boolean onError(MediaPlayer mp, int what,
                    int extra) {
                // 当播放过程中出现问题的时候，要停止播放，同时释放资源
                LogUtils.logError("MusicPlayer", "player error: " + what + ", " + extra);
                // For unknown errors and the default case, the player is stopped (a new instance
                // plus onStopped) and reports 8 or -1. A dead media server instead gets a direct
                // release and rebuild with no onStopped, and reports 9. Each branch ends in READY.
                switch (what) {
                    case MediaPlayer.MEDIA_ERROR_UNKNOWN:
                        // MEDIA_ERROR_UNKNOWN 1
                        // MEDIA_ERROR_SERVER_DIED 100
                        LogUtils.logInfo("somusic", "player error unknown");
                        stop();
                        state = PlayState.READY;
                        for (int x = 0; x < listeners.size(); x++) {
                            listeners.get(x).onErrorOccured(8, null);
                        }
                        break;
                    case MediaPlayer.MEDIA_ERROR_SERVER_DIED:
                        LogUtils.logInfo("somusic", "player error died");
                        mediaPlayer.release();
                        try {
                            // This sleep runs on the thread delivering the error callback and
                            // holds it for 300 ms before the new instance is made.
                            Thread.sleep(300L); // 等候300毫秒
                        } catch (Exception ex) {
                            ex.printStackTrace();
                        }
                        mediaPlayer = new MediaPlayer();
                        setupListeners();
                        state = PlayState.READY;
                        for (int x = 0; x < listeners.size(); x++) {
                            listeners.get(x).onErrorOccured(9, null);
                        }
                        break;
                    default:
                        stop();
                        state = PlayState.READY;
                        for (int x = 0; x < listeners.size(); x++) {
                            listeners.get(x).onErrorOccured(-1, null);
                        }
                        break;
                }
                // 不执行onCompletion监听
                return true;
            }
        });
    }

    /**
     * 添加事件侦听
     *
     * @param listener
     */
    public final void addListener(PlayerListener listener) {
        // There is no duplicate check, so adding a listener twice doubles its events.
        listeners.add(listener);
    }

    public final int getDuration() {
        try {
            // Any exception from the MediaPlayer yields 0.
            return mediaPlayer.getDuration();
        } catch (Exception ex) {
            ex.printStackTrace();
            return 0;
        }
    }

    /**
     * 获取当前的播放位置
     *
     * @return
     */
    public final int getCurrentPosition() {
        try {
            // On failure lastPosition is overwritten with 0 rather than kept at its previous
            // value.
            lastPosition = mediaPlayer.getCurrentPosition();
        } catch (Exception e) {
            lastPosition = 0;
        }
        return lastPosition;
    }

    /**
     * 指定拖动播放器播放位置
     *
     * @param position 位置
     */
    public final void seekTo(int position) {
        // This check is needed because release sets mediaPlayer to null.
        if (null != mediaPlayer) {
            mediaPlayer.seekTo(position);
        }
    }

    /**
     * The wrapper players set this right before openSource; it is read only for timing logs.
     */
    long openStartTime = 0;

    /**
     * 对播放器进行初始化
     *
     * @param path              文件的full path
     * @param fileDescriptor    代表这个文件本身的文件描述符FileDescriptor对象
     * @param startOffset       文件数据的起始偏移
     * @param fileDescriptorLen 文件的长度
     */
    final void openSource(final String path, final FileDescriptor fileDescriptor,
            final long startOffset, final long fileDescriptorLen) {
        // setDataSource may block on a network path, so it and prepareAsync run off the caller's
        // thread. Success is reported later through onPrepared.
        Thread thread = new Thread(new Runnable() {
            @Override
            public final void run() {
                try {
                    // A null descriptor selects the path. Otherwise the descriptor is used with
                    // its offset and length, as an AssetPlayItem supplies them.
                    if (null == fileDescriptor) {
                        mediaPlayer.setDataSource(path);
                    } else {
                        mediaPlayer.setDataSource(fileDescriptor, startOffset,
                                fileDescriptorLen);
                    }
                    mediaPlayer.prepareAsync();
                } catch (IllegalArgumentException e) {
                    // Each known failure stops the player, which swaps in a new instance and sends
                    // onStopped, then reports 10, 11 or 8. IOException shares code 8 with the
                    // unknown media error.
                    stop();
                    for (int x = 0; x < listeners.size(); x++) {
                        listeners.get(x).onErrorOccured(10, null);
                    }
                    e.printStackTrace();
                    LogUtils.logInfo("somusic", "player error IllegalArgumentException");
                } catch (IllegalStateException e) {
                    stop();
                    for (int x = 0; x < listeners.size(); x++) {
                        listeners.get(x).onErrorOccured(11, null);
                    }
                    e.printStackTrace();
                    LogUtils.logInfo("somusic", "player error IllegalStateException");
                } catch (IOException e) {
                    stop();
                    for (int x = 0; x < listeners.size(); x++) {
                        listeners.get(x).onErrorOccured(8, null);
                    }
                    e.printStackTrace();
                    LogUtils.logInfo("somusic", "player error ioexception");
                } catch (Exception e) {
                    // Any other exception is only printed; listeners are not told, and state is
                    // left as the caller set it.
                    e.printStackTrace();
                }
            }
        });
        thread.start();
        // Measures only the time to start the thread, not the open itself.
        LogUtils.logError("devtrace", "打开链接耗时" + (System.currentTimeMillis() - openStartTime));
    }

    /**
     * 停止播放
     */
    public final void stop() {
        LogUtils.logError("devtrace", "开始停止播放器");
        resetPlayer();
        for (int x = 0; x < listeners.size(); x++) {
            listeners.get(x).onStopped();
        }
    }

    private void resetPlayer() {
        // The new instance is created and wired before the old one is released, so mediaPlayer
        // never points at a released player here.
        MediaPlayer old = mediaPlayer;
        mediaPlayer = new MediaPlayer();
        setupListeners();
        state = PlayState.READY;
        old.release();
        LogUtils.logError("devtrace", "完成停止播放器");
    }

    /**
     * 暂停播放
     *
     * @return
     */
    public final boolean pause() {
        // Only PLAYING can pause. A failed MediaPlayer.pause is swallowed, yet state still becomes
        // PAUSED, listeners get onPaused and true is returned.
        if (state == PlayState.PLAYING) {
            try {
                mediaPlayer.pause();
            } catch (Exception ex) {
                ex.printStackTrace();
            }
            state = PlayState.PAUSED;
            for (int x = 0; x < listeners.size(); x++) {
                listeners.get(x).onPaused();
            }
            return true;
        } else {
            return false;
        }
    }

    /**
     * 恢复播放
     *
     * @return
     */
    public final boolean resume() {
        // Mirrors pause: only PAUSED resumes, and a swallowed start failure still yields PLAYING,
        // onResumed and true.
        if (state == PlayState.PAUSED) {
            try {
                mediaPlayer.start();
            } catch (Exception ex) {
                ex.printStackTrace();
            }
            state = PlayState.PLAYING;
            for (int x = 0; x < listeners.size(); x++) {
                listeners.get(x).onResumed();
            }

            return true;
        } else {
            return false;
        }
    }

    /**
     * 通知开始打开播放项
     */
    final void notifyOpening() {
        // Called by the wrapper players after they set state to OPENING.
        for (int x = 0; x < listeners.size(); x++) {
            listeners.get(x).onOpening();
        }
    }

    /**
     * 当前是否正在播放
     *
     * @return 是否正在播放
     */
    public final boolean isPlaying() {
        try {
            // Any exception, including one after release has nulled mediaPlayer, yields false.
            return mediaPlayer.isPlaying();
        } catch (Exception e) {
            e.printStackTrace();
            return false;
        }
    }

    /**
     * 释放资源
     */
    public final void release() {
        // mediaPlayer is nulled and state set to READY at once, while the release itself runs on a
        // new thread so the caller does not wait for it.
        final MediaPlayer oldPlayer = mediaPlayer;
        mediaPlayer = null;
        state = PlayState.READY;
        Thread rel = new Thread(new Runnable() {
            @Override
            public final void run() {
                try {
                    oldPlayer.release();
                } catch (Exception ex) {
                    ex.printStackTrace();
                }
            }
        });
        rel.start();
    }
}
