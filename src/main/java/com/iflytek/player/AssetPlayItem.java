/*
 * Opens a named asset at construction and keeps its descriptor, start offset and length for
 * AssetsMusicPlayer to read directly; close releases the asset descriptor.
 */
package com.iflytek.player;

import android.content.Context;
import android.content.res.AssetFileDescriptor;

import java.io.FileDescriptor;
import java.io.IOException;

/**
 * 系统 Assets播放项，代表系统Assets资源中的一个可播放项
 */
public final class AssetPlayItem extends PlayableItem {
    private String assetName;
    private AssetFileDescriptor assetFd;
    /**
     * These are package-private so AssetsMusicPlayer.play can read them; the offset and length
     * mark the asset's bytes within the file the descriptor refers to.
     */
    FileDescriptor fileDescriptor;
    long startOffset;
    long length;

    public AssetPlayItem(Context context, String fileName) {
        if (null == fileName)
            throw new IllegalArgumentException("AssetsPlayItem: 文件名不能为空");

        try {
            assetName = fileName;
            assetFd = context.getAssets().openFd(assetName);
            fileDescriptor = assetFd.getFileDescriptor();
            startOffset = assetFd.getStartOffset();
            length = assetFd.getLength();
        } catch (IOException e) {
            e.printStackTrace();
            // A missing or unreadable asset fails construction with an IllegalArgumentException
            // that has an empty message.
            throw new IllegalArgumentException("");
        }
    }

    @Override
    public final void close() {
        // Nulling assetFd makes a second close a no-op.
        if (null != assetFd) {
            try {
                assetFd.close();
            } catch (IOException e) {
                e.printStackTrace();
            }
            assetFd = null;
        }
    }

    @Override
    public final PlayerType getPlayerType() {
        return PlayerType.TypeAssets;
    }

}
