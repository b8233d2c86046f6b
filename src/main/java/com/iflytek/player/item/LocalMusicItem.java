/*
 * Describes a local audio file for playback: it is always local, reports the local music player
 * type, returns its stored path from getFormat and ignores any callback.
 */
package com.iflytek.player.item;

import com.iflytek.player.PlayableItem;
import com.iflytek.player.PlayerType;
import com.iflytek.player.UrlPlayableItem;

/**
 * 本地音频文件
 */
public final class LocalMusicItem extends UrlPlayableItem {
	private String path;

	public LocalMusicItem(String filePath) {
		path = filePath;
	}

	@Override
	public final boolean isLocal() {
		return true;
	}
	
	@Override
	public final String getFormat() {
		// A null path fails here rather than being handed on as the format.
		if(path == null) {
			throw new IllegalArgumentException("本地音乐：没有设置路径");
		}
		return path;
	}
	
	@Override
	public final PlayerType getPlayerType(){
		return PlayerType.TypeLocalMusic;
	}

	@Override
	public final void setCallback(PlayableItem.Callback callback) {
		
	}
}
