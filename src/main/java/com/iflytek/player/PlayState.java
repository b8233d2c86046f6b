package com.iflytek.player;

/**
 * States of a player, from creation to playing.
 */
public enum PlayState {
    /** Not initialised, or released. */
    UNINIT,
    /** Initialised and idle: nothing is playing. */
    READY,
    /** An item is being opened. */
    OPENING,
    /** The item is opened and being prepared for playback. */
    PREPARE,
    /** Playing. */
    PLAYING,
    /** Paused; resume continues from the same point. */
    PAUSED
}
