package com.iflytek.player;

import java.io.IOException;

/**
 * Something a player can play. Subclasses give the kind ({@link #getPlayerType()}) and override
 * what applies to them; the defaults describe an item that is neither local nor remote, needs no
 * preparing and holds nothing to close.
 */
public abstract class PlayableItem {

    /** Path of the file that the streamed data of this item is cached in, if any. */
    private String tempFilePath;

    /**
     * Receives status changes of the item being played.
     */
    public interface Callback {
        /**
         * Called when the play position or duration changed.
         *
         * @param position current position in milliseconds
         * @param duration total duration in milliseconds
         */
        void onStatusChanged(int position, int duration);
    }

    /**
     * Returns which kind of item this is, so a player that supports it can be chosen.
     */
    public abstract PlayerType getPlayerType();

    /**
     * Sets the address of the item; items not addressed by a URL ignore it.
     */
    public void setUrl(String url) {
    }

    /**
     * Prepares the item for (re)reading from the start; nothing to do by default.
     */
    public void prepare() throws IOException {
    }

    /**
     * Releases what the item holds open; nothing by default.
     */
    public void close() {
    }

    /**
     * Whether the item is a local file.
     */
    public boolean isLocal() {
        return false;
    }

    /**
     * Whether the item is read from the network.
     */
    public boolean isRemote() {
        return false;
    }

    /**
     * Whether the item is read over a WAP connection.
     */
    public boolean isWapConnection() {
        return false;
    }

    /**
     * Whether playback has to wait for data to buffer.
     */
    public boolean needsBuffering() {
        return false;
    }

    /**
     * Whether the item is played by the stream player while its data arrives: true for the items
     * that need buffering.
     */
    public boolean isStreamable() {
        return needsBuffering();
    }

    /**
     * Sets the path of the file that the streamed data of this item is cached in.
     */
    public void setTempFilePath(String tempFilePath) {
        this.tempFilePath = tempFilePath;
    }

    /**
     * Returns the stream parameter handed to the stream player: the path of the file the
     * streamed data is cached in, or null.
     */
    public String getStreamParam() {
        return tempFilePath;
    }
}
