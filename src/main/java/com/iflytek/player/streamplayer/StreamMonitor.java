package com.iflytek.player.streamplayer;

/**
 * Observer slot of {@link StreamAudioPlayer}'s playback loop; it has no callbacks.
 */
public interface StreamMonitor {
}
