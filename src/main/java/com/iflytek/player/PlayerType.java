package com.iflytek.player;

/**
 * Kinds of playable item; each player states which kinds it can play.
 */
public enum PlayerType {
    /** Synthesised speech. */
    TypeTTS,
    /** Music read from a network address. */
    TypeNetMusic,
    /** A file in the app's assets. */
    TypeAssets,
    /** Raw PCM data. */
    TypePCM,
    /** A local music file. */
    TypeLocalMusic
}
