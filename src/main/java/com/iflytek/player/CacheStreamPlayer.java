/*
 * Adapts StreamAudioPlayer to the BasePlayer contract for TTS and network music items. create
 * builds the stream player on the handler given to the constructor and registers this object for
 * all seven of its events. Those events are forwarded to the single PlayerListener. play opens the
 * stream at once when the item has a format; otherwise it marks a URL request as pending and
 * registers itself as the item's callback. Once the stream is prepared, playback starts
 * automatically.
 */
package com.iflytek.player;

import android.content.Context;
import android.os.Handler;

import com.iflytek.player.streamplayer.StreamAudioPlayer;
import com.iflytek.utility.LogUtils;

import java.io.FileNotFoundException;
import java.io.FileOutputStream;

/**
 * 缓存流式播放器
 */
public final class CacheStreamPlayer extends BasePlayer implements PlayableItem.Callback,
        StreamAudioPlayer.ProgressListener, StreamAudioPlayer.CompletionListener,
        StreamAudioPlayer.ErrorListener, StreamAudioPlayer.PreparedListener,
        StreamAudioPlayer.PlayStartListener, StreamAudioPlayer.StopListener, StreamAudioPlayer.StreamEndListener {
    private StreamAudioPlayer streamPlayer;
    /**
     * Holds a single listener, which each setListener call replaces.
     */
    PlayerListener listener;
    private Context appContext;

    /**
     * 此属性代表当前CacheStreamPlayer是否正在等待URL回调
     */
    private boolean requestingUrl;
    private long requestStartTime;

    private UrlPlayableItem pendingItem = null;
    private Handler handler;

    /**
     * The handler is kept until create passes it to StreamAudioPlayer.
     */
    public CacheStreamPlayer(Handler handler) {
        this.handler = handler;
    }

    @Override
    public final boolean supports(PlayerType type) {
        if (type == null)
            return false;
        switch (type) {
            case TypeTTS:
            case TypeNetMusic:
                return true;
            default:
                return false;
        }
    }

    @Override
    public final boolean isRequestingUrl() {
        return requestingUrl;
    }

    @Override
    public final void create(Context context) {
        // A second create releases the existing stream player before building a new one.
        if (null != streamPlayer)
            destroy();
        appContext = context.getApplicationContext();
        streamPlayer = new StreamAudioPlayer(handler, appContext);
        streamPlayer.completionListener = this;
        streamPlayer.progressListener = this;
        streamPlayer.preparedListener = this;
        streamPlayer.errorListener = this;
        streamPlayer.playStartListener = this;
        streamPlayer.streamEndListener = this;
        streamPlayer.stopListener = this;
    }

    @Override
    public final void destroy() {
        if (streamPlayer != null) {
            streamPlayer.release();
            streamPlayer = null;
        }
    }

    @Override
    public final int play(PlayableItem item) {
        if (!supports(item.getPlayerType())) {
            LogUtils.logError("CacheStreamPlayer", "播放器不兼容");
            // Returns -2 for an unsupported type and -5 when create has not run.
            return -2;
        } else if (streamPlayer == null) {
            LogUtils.logError("CacheStreamPlayer", "你还没有调用create方法，不能使用");
            return -5;
        }

        pendingItem = (UrlPlayableItem) item;
        String format = pendingItem.getFormat();
        // The item's url field is used as a local file path. When it is set, the stream data is
        // also written to that file. A FileNotFoundException is only printed, and playback goes on
        // without an output stream.
        String absolutelyPath = pendingItem.url;
        if(null != absolutelyPath) {
            try{
                if(streamPlayer != null) {
                    FileOutputStream out = new FileOutputStream(absolutelyPath);
                    streamPlayer.setOutputStream(out);
                }
            }
            catch(FileNotFoundException e){
                e.printStackTrace();
            }
        }
        // With a format, the stream parameters and read size come from the item and preparation
        // starts asynchronously; onPrepared below then starts playback.
        if (null != format) {
            streamPlayer.streamParam=pendingItem.getStreamParam();
            streamPlayer.openSource(format,pendingItem.getReadSize());
            streamPlayer.prepareAsync();
        } else if (null != pendingItem) {
            if (listener != null) {
                listener.onReqeustUrlStart();
            }
            // Within this class only stop clears this flag.
            requestingUrl = true;
            requestStartTime = System.currentTimeMillis();
            pendingItem.setCallback(this);
        }
        return 0;
    }

    /**
     * 暂停播放器
     */
    @Override
    public final boolean pause() {
        return streamPlayer != null ? streamPlayer.pause() : false;
    }

    @Override
    public boolean resume() {
        // Resuming maps to StreamAudioPlayer.play.
        return streamPlayer != null ? streamPlayer.play() : false;
    }

    @Override
    public final int seekTo(int progress) {
        // Seeking does nothing here, and the call reports 0.
        return 0;
    }

    @Override
    public final int stop() {
        // The flag is cleared first, so a pending URL request is dropped even when no stream
        // player exists.
        requestingUrl = false;
        if (streamPlayer != null)
            streamPlayer.stop();

        return 0;
    }

    @Override
    public void onStatusChanged(int position, int duration) {
        super.onStatusChanged(position, duration);
    }

    @Override
    public final PlayState getState() {
        return streamPlayer != null ? streamPlayer.publicState : PlayState.UNINIT;
    }

    @Override
    public final void setListener(PlayerListener listener) {
        this.listener = listener;
    }

    @Override
    public final int getDuration() {
        return streamPlayer != null ? streamPlayer.duration : 0;
    }

    @Override
    public final int getPosition() {
        // The cast narrows previousPosition to int.
        return streamPlayer == null ? 0 : (int) streamPlayer.previousPosition;
    }

    @Override
    public final boolean isPlaying() {
        return streamPlayer == null ? false : streamPlayer.isPlaying();
    }

    @Override
    public void onProgress(int progress) {
        if(listener != null){
            // Stream progress is reported to the listener as buffering progress.
            listener.onBuffering(progress);
        }
    }

    @Override
    public void onCompletion(StreamAudioPlayer player) {
        if(listener != null){
            listener.onFinished();
        }
    }

    @Override
    public void onError(StreamAudioPlayer player, int what, int extra) {
        if(listener != null){
            // Only the what code is forwarded; extra is dropped and the message is null.
            listener.onErrorOccured(what, null);
        }
    }

    @Override
    public void onPrepared(StreamAudioPlayer player) {
        if(listener != null){
            listener.onPrepare();
        }
        // Playback starts whether or not a listener is set.
        player.play();
    }

    @Override
    public void onPlayStart() {
        if(listener != null){
            listener.onStarted();
        }
    }

    @Override
    public void onStreamDataEnd(StreamAudioPlayer p) {
	if(listener != null){
	    listener.onStreamDataEnd();
	}
    }

    @Override
    public void onStop() {
        if(listener != null){
            listener.onStopped();
        }
    }

}
