/*
 * Callbacks a player raises as playback moves through opening, start, pause and resume, finish or
 * stop, buffering and errors.
 */
package com.iflytek.player;

public interface PlayerListener {
	public abstract void onReqeustUrlStart();

	public abstract void onPrepare();

	public abstract void onOpening();

	public abstract void onStarted();

	public abstract void onPaused();

	public abstract void onResumed();

	public abstract void onFinished();

	public abstract void onStopped();
	
	public abstract void onStreamDataEnd();
	
	public abstract void onErrorOccured(int errCode,String msg);

	public abstract void onBuffering(int progress);
}
