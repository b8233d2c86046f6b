/*
 * Playable item holding a public URL set through setUrl; format and read size default to null and
 * 0.
 */
package com.iflytek.player;

public abstract class UrlPlayableItem extends PlayableItem {
	public String url;
	private Callback callback;
	@Override
	public final void setUrl(String url) {
		this.url = url;
	}

	public String getFormat() {
		return null;
	}

	public int getReadSize() {
		return 0;
	}

	public void setCallback(Callback callback) {
		this.callback = callback;
	}
}
