/*
 * Tracks a VideoPlayState for a MediaPlayer by acting as its prepared, error, completion,
 * buffering and seek listener and as a surface callback. Only the prepared, error and completion
 * callbacks change the state; the others are empty.
 */
package com.iflytek.player;

import android.media.MediaPlayer;
import android.media.MediaPlayer.OnBufferingUpdateListener;
import android.media.MediaPlayer.OnCompletionListener;
import android.media.MediaPlayer.OnErrorListener;
import android.media.MediaPlayer.OnPreparedListener;
import android.media.MediaPlayer.OnSeekCompleteListener;
import android.view.SurfaceHolder;

import com.iflytek.utility.LogUtils;

public final class VideoPlayer implements OnBufferingUpdateListener,
		OnCompletionListener, OnPreparedListener, OnErrorListener,
		SurfaceHolder.Callback, OnSeekCompleteListener {

	public enum VideoPlayState {
		// 初始
		IDLE,
		// 初始化
		INIT,
		// 准备中
		PREPARING,
		// 准备完成
		PREPARED,
		// 正在播放
		PLAYING,
		// 暂停
		PAUSED,
		// 停止
		STOP,
		// 完成
		COMPLETED,
		// 出错
		ERROR,
		// 结束
		END
	}

	/**
	 * Starts null, and no state is set until a callback runs.
	 */
	private VideoPlayState playState;
	private MediaPlayer mediaPlayer;

	@Override
	public void onSeekComplete(MediaPlayer mp) {

	}

	@Override
	public void onPrepared(MediaPlayer mp) {

		playState = VideoPlayState.PREPARED;
	}

	// Video播放失败
	@Override
	public boolean onError(MediaPlayer mp, int what, int extra) {
		// Both the reset and the ERROR state depend on mediaPlayer being set; when it is null, the
		// error is only logged.
		if (mediaPlayer != null) {
			// 重置MediaPlayer
			mediaPlayer.reset();
			playState = VideoPlayState.ERROR;
		}

		LogUtils.logError("", "视频播放出错了");
		// Returning false lets MediaPlayer go on to call onCompletion.
		return false;
	}

	// 播放完毕
	@Override
	public void onCompletion(MediaPlayer mp) {
		// After an error, the completion that follows returns the state to IDLE; a normal end
		// yields COMPLETED.
		if (playState == VideoPlayState.ERROR) {
			playState = VideoPlayState.IDLE;
		} else {
			playState = VideoPlayState.COMPLETED;
		}
	}

	@Override
	public void onBufferingUpdate(MediaPlayer mp, int percent) {

	}

	@Override
	public void surfaceChanged(SurfaceHolder holder, int format, int width,
			int height) {

	}

	@Override
	public void surfaceCreated(SurfaceHolder holder) {

	}

	@Override
	public void surfaceDestroyed(SurfaceHolder holder) {

	}

}
