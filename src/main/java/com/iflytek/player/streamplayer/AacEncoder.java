package com.iflytek.player.streamplayer;

/**
 * Format helper of AAC streams: the decoder reports the audio parameters (an ADTS header may
 * show half the rate the decoder outputs).
 */
public class AacEncoder extends AudioFormatHelper {
}
