/*
 * Creates one AssetsMusicPlayer at construction and exposes it, plus an AssetPlayItem field,
 * publicly.
 */
package com.iflytek.player;

import android.content.Context;

/**
 * 专门管理通知音播放的类
 */
public class NotifyPlayer {

    public AssetsMusicPlayer assetsPlayer = new AssetsMusicPlayer();
    public AssetPlayItem helper;

    public NotifyPlayer(Context context) {
        assetsPlayer.create(context);
    }

}
