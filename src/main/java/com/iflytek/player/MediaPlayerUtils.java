/*
 * Stops or releases an Android MediaPlayer, skipping null players and swallowing any exception the
 * call throws.
 */
package com.iflytek.player;

import android.media.MediaPlayer;

public final class MediaPlayerUtils {
	public static void stopPlayer(MediaPlayer p) {
		try {
			if (p != null) {
				p.stop();
			}
		} catch (Exception e) {
		}
	}

	public static void releasePlayer(MediaPlayer p) {
		try {
			if (p != null) {
				p.release();
			}
		} catch (Exception e) {
		}
	}
}
