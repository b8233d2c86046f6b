/*
 * Reads the music stream's maximum and current volume from the Android AudioManager once, at
 * construction; nothing in this class refreshes them afterward.
 */
package com.iflytek.utility;

import android.content.Context;
import android.media.AudioManager;

import java.util.LinkedList;
import java.util.List;

public final class AudioVolumeManager {
	/**
	 * 当前系统音量
	 */
	private int currentVolume;
	/**
	 * 系统支持的最大音量
	 */
	private final int streamMaxVolume;
	
	/**
	 * 系统支持的最大音量
	 */
	public final int maxVolume;
	
	public final int reserved=0;
	
	private List<Object> listeners=new LinkedList<Object>();
	
	public AudioVolumeManager(Context context){
		AudioManager mAudioManager = (AudioManager) context.getSystemService(Context.AUDIO_SERVICE);
		streamMaxVolume = mAudioManager
				.getStreamMaxVolume(AudioManager.STREAM_MUSIC);//系统支持的最大音量
		// Exposes the same maximum publicly, since streamMaxVolume itself is private.
		maxVolume=streamMaxVolume;
		currentVolume = mAudioManager
				.getStreamVolume(AudioManager.STREAM_MUSIC);//获取当前系统音量
	}
}
