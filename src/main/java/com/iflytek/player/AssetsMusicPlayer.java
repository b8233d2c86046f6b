/*
 * Plays asset items by handing each item's descriptor, offset and length to a MusicPlayer, and
 * forwards every other control call and query to that MusicPlayer. create must run before play,
 * because play uses the MusicPlayer without a null check. Queries return UNINIT, 0 or false when
 * no MusicPlayer exists.
 */
package com.iflytek.player;

import android.content.Context;

import com.iflytek.utility.LogUtils;

import java.io.FileDescriptor;

/**
 * 针对从AssetsManager中获取的音乐文件进行播放
 */
public final class AssetsMusicPlayer extends BasePlayer {
    private MusicPlayer player;
    private AssetPlayItem assetItem;
    private PlayerListener listener;

    @Override
    public final boolean supports(PlayerType type) {
        return type == PlayerType.TypeAssets;
    }

    @Override
    public boolean isRequestingUrl() {
        return false;
    }

    @Override
    public void create(Context context) {
        // Repeated create calls keep the first MusicPlayer; a listener set before create is
        // registered here.
        if (player == null) {
            player = new MusicPlayer(context);
            if (null != listener)
                player.addListener(listener);
        }
    }

    @Override
    public void destroy() {
        if (player != null) {
            player.stop();
            player.release();
            player = null;
        }
    }

    @Override
    public int play(PlayableItem item) {
        // Only TypeAssets items pass, and the cast below relies on that type coming from an
        // AssetPlayItem; other items return -1.
        if (!supports(item.getPlayerType()))
            return -1;

        assetItem = (AssetPlayItem) item;
        FileDescriptor fileDescriptor = assetItem.fileDescriptor;
        long startOffset = assetItem.startOffset;
        long length = assetItem.length;

        LogUtils.logError("MusicPlayer", "播放的文件描述符：" + fileDescriptor);
        // This is the caller-side open sequence. The start time feeds the prepared-time log in
        // MusicPlayer, and state becomes OPENING with onOpening sent before openSource starts its
        // background thread. The null path selects the descriptor branch.
        player.openStartTime = System.currentTimeMillis();
        player.state = PlayState.OPENING;
        player.notifyOpening();
        player.openSource(null, fileDescriptor, startOffset, length);

        return 0;
    }

    @Override
    public boolean pause() {
        if (player != null) {
            return player.pause();
        }

        return false;
    }

    @Override
    public boolean resume() {
        if (player != null) {
            return player.resume();
        }

        return false;
    }

    @Override
    public int seekTo(int progress) {
        if (player != null)
            player.seekTo(progress);

        // Returns 0 whether or not a player exists.
        return 0;
    }

    @Override
    public int stop() {
        if (player != null)
            player.stop();

        return 0;
    }

    @Override
    public PlayState getState() {
        return player != null ? player.state : PlayState.UNINIT;
    }

    @Override
    public void setListener(PlayerListener listener) {
        this.listener = listener;
        // Each call adds to MusicPlayer's list without removing the previous listener, so setting
        // the same listener twice reports each event twice.
        if (player != null && null != this.listener)
            player.addListener(this.listener);
    }

    @Override
    public int getDuration() {
        return player != null ? player.getDuration() : 0;
    }

    @Override
    public int getPosition() {
        return player != null ? player.getCurrentPosition() : 0;
    }

    @Override
    public boolean isPlaying() {
        return player != null ? player.isPlaying() : false;
    }

}
