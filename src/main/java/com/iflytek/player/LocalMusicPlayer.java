/*
 * Plays TTS, network music and local music items through one MusicPlayer. play takes the item's
 * getFormat string as the address, rewrites it with WapUrlRewriter, passes http addresses through
 * UrlEncodeUtils.encodeChineseChars, then opens it. When that string is null, play instead flags a
 * pending URL request and registers itself as the item's callback. Listeners attach to the
 * MusicPlayer, which emits all playback events.
 */
package com.iflytek.player;

import android.content.Context;

import com.iflytek.utility.LogUtils;
import com.iflytek.utility.UrlEncodeUtils;

/**
 * 基于 MusicPlayer 的音乐播放器，支持 TTS、网络音乐和本地音乐
 */
public final class LocalMusicPlayer extends BasePlayer implements PlayableItem.Callback {
    private MusicPlayer player;
    private PlayerListener listener;
    /**
     * 此属性代表当前LocalMusicPlayer是否正在等待URL回调
     */
    private boolean requestingUrl;
    private long requestStartTime;

    private UrlPlayableItem pendingItem = null;

    @Override
    public final boolean supports(PlayerType type) {
        if (type == null)
            return false;
        switch (type) {
            case TypeTTS:
            case TypeNetMusic:
            case TypeLocalMusic:
                return true;
            default:
                break;
        }

        return false;
    }

    @Override
    public final boolean isRequestingUrl() {
        return requestingUrl;
    }

    @Override
    public final void create(Context context) {
        if (player == null) {
            player = new MusicPlayer(context);
            // A new MusicPlayer starts with no pending URL request; repeat calls keep the existing
            // one.
            requestingUrl = false;
            if (null != listener)
                player.addListener(listener);
        }
    }

    @Override
    public final void destroy() {
        if (player != null) {
            player.stop();
            player.release();
            player = null;
        }
    }

    @Override
    public final int play(PlayableItem item) {
        if (!supports(item.getPlayerType())) {
            LogUtils.logError("AudioPlayer", "");
            // Returns -2 for an unsupported type and -5 before create has run.
            return -2;
        } else if (player == null) {
            LogUtils.logError("AudioPlayer", "");
            return -5;
        }

        pendingItem = (UrlPlayableItem) item;
        String url = pendingItem.getFormat();
        if (null != url) {
            url = WapUrlRewriter.rewriteUrl(player.context, url);
            if (url != null && url.toLowerCase().startsWith("http")) {
                url = UrlEncodeUtils.encodeChineseChars(url, "");
            }
            LogUtils.logError("MusicPlayer", "" + url);
            player.openStartTime = System.currentTimeMillis();
            LogUtils.logInfo("somusic", url);
            // This follows the same open sequence as AssetsMusicPlayer: timestamp, OPENING,
            // onOpening, then openSource. Its null descriptor selects the path-based data source.
            player.state = PlayState.OPENING;
            player.notifyOpening();
            player.openSource(url, null, 0L, 0L);
        } else if (null != pendingItem) {
            if (listener != null) {
                listener.onReqeustUrlStart();
            }
            // Cleared only by stop, or by create when it builds a new MusicPlayer.
            requestingUrl = true;
            requestStartTime = System.currentTimeMillis();
            pendingItem.setCallback(this);
        }
        return 0;
    }

    @Override
    public final boolean pause() {

        if (player != null) {
            return player.pause();
        }

        return false;
    }

    @Override
    public final boolean resume() {

        if (player != null) {
            return player.resume();
        }

        return false;
    }

    @Override
    public final int stop() {
    	requestingUrl = false;
        if (player != null)
            player.stop();

        return 0;
    }

    @Override
    public final PlayState getState() {
        return player != null ? player.state : PlayState.UNINIT;
    }

    @Override
    public final void setListener(PlayerListener listener) {
        this.listener = listener;
        // Each call adds to the MusicPlayer's list, and the previous listener stays registered.
        if (player != null && null != this.listener)
            player.addListener(this.listener);
    }

    @Override
    public final int getDuration() {
        return player != null ? player.getDuration() : 0;
    }

    @Override
    public final int getPosition() {
        return player != null ? player.getCurrentPosition() : 0;
    }

    @Override
    public final boolean isPlaying() {
        return player != null ? player.isPlaying() : false;
    }

    @Override
    public int seekTo(int progress) {
        // Returns 0 whether or not the seek happens.
        if (player != null)
            player.seekTo(progress);

        return 0;
    }

}
