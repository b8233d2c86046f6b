package com.iflytek.player.streamplayer;

/**
 * Format helper of M4A (MP4 audio) streams: the decoder reports the audio parameters, which sit
 * in the container's index.
 */
public class M4aEncoder extends AudioFormatHelper {
}
