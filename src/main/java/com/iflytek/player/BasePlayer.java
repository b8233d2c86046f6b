package com.iflytek.player;

import android.content.Context;

/**
 * Base of the players that {@link PlayerDispatcher} chooses from. The dispatcher calls
 * supportsType, init and release; some players implement these names, others the
 * {@link AbstractPlayer} names supports, create and destroy. Each pair forwards to its other
 * name, so a subclass overrides one name of each pair. A play range is ignored unless a subclass
 * overrides {@link #setRange(int, int)}.
 */
public abstract class BasePlayer extends AbstractPlayer implements PlayableItem.Callback {

    @Override
    public boolean supports(PlayerType type) {
        return supportsType(type);
    }

    /**
     * Whether this player can play items of the given type.
     */
    public boolean supportsType(PlayerType type) {
        return supports(type);
    }

    @Override
    public void create(Context context) {
        init(context);
    }

    /**
     * Prepares the player for use.
     */
    public void init(Context context) {
        create(context);
    }

    @Override
    public void destroy() {
        release();
    }

    /**
     * Stops the player and frees what it holds.
     */
    public void release() {
        destroy();
    }

    /**
     * Limits playback to a range of the item; ignored by default.
     *
     * @param start start of the range
     * @param size  size of the range
     */
    public void setRange(int start, int size) {
    }
}
