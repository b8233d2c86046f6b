/*
 * Reads the music stream's maximum and current volume once, at construction, from the system
 * AudioManager; nothing here updates them afterwards.
 */
package com.iflytek.common.system;

import android.content.Context;
import android.media.AudioManager;

import java.util.LinkedList;
import java.util.List;

public final class AudioVolumeManager {
	public final int UNUSED_FLAG;
	
	private final int streamMaxVolume;
	private int currentVolume;

	public final int maxVolume;
	
	private AudioVolumeManager(Context context, byte reserve) {
		this.UNUSED_FLAG = 0;
			
		AudioManager am = (AudioManager)context.getSystemService(Context.AUDIO_SERVICE);
		streamMaxVolume = am.getStreamMaxVolume(AudioManager.STREAM_MUSIC);
		// maxVolume exposes the same value as the private streamMaxVolume.
		maxVolume = streamMaxVolume;
		currentVolume = am.getStreamVolume(AudioManager.STREAM_MUSIC);
	}
	
	public AudioVolumeManager(Context context) {
		this(context, (byte) 0);
	}

	private List<Object> listeners = new LinkedList<Object>();
}
