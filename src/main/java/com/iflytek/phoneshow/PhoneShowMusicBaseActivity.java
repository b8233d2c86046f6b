/*
 * Adds player-event handling to an activity. A broadcast receiver is registered in onCreate and
 * removed in onDestroy; it forwards each matching player broadcast to onReceivePlayerEvent. That
 * method maps the action to the onPlayerStarted, onPlayerStopped, onPlayerError or
 * onStreamPlayComplete callbacks for subclasses. The player service is fetched through
 * PSPlayerHelper on each use. mCurPlayItem marks the item this screen cares about, so stopPlayer2
 * on destroy stops the player only when it is still on that item.
 */
package com.iflytek.phoneshow;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.widget.Toast;

import com.iflytek.common.util.log.Logger;
import com.iflytek.phoneshow.player.helper.PSPlayerHelper;
import com.iflytek.phoneshow.player.helper.Service.PSPlayerService;
import com.iflytek.player.PlayState;
import com.iflytek.player.PlayableItem;

/**
 * 界面添加播放器控制
 */
public abstract class PhoneShowMusicBaseActivity extends PhoneShowBaseActivity {
	protected String mTempFilePath;
	/**
	 * Not assigned here apart from being cleared after a playback error; stopPlayer2 compares it
	 * by reference.
	 */
	protected PlayableItem mCurPlayItem = null;// 当前播放项信息
	
	/** 播放器事件广播接收器(用于监听播放器状态变更) */
	private PlayerEventReceiver mPlayerEventListener = null;
	protected String mAudioFilePath;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		registerReceiver();
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		unRegisterReceiver();
		stopPlayer2();
	}

	/** 播放器状态广播事件处理 */
	protected void onReceivePlayerEvent(Context ctx, Intent i) {
		String action = i.getAction();
		final PSPlayerService player = getPlayer();

		// Events are dropped when no player is available, since the state-change branch reads the
		// player's state.
		if (player == null || action == null)
			return;
		if ("com.iflytek.ringdiy.requesturl.start".equals(action)
				|| "com.iflytek.ringdiy.requesturl.end".equals(action)) {
			// 远程音频地址请求,无需处理
			return;
		} else if ("com.iflytek.ringdiy.playstatechanged".equals(action)) {
			// ***播放器状态变更广播
			PlayState ps = player.getPlayState();
			// A null state is treated as stopped; any state other than PLAYING is ignored.
			if (ps == null) {
				// 被停止了
				onPlayerStopped();
			} else {
				switch (ps) {
				case PLAYING:
					onPlayerStarted();
					break;
				default:
					break;
				}
			}
		} else if ("com.iflytek.ringdiy.playbackcomplete".equals(action)) {
			onPlayerStopped();
		} else if ("com.iflytek.ringdiy.playbackprepare".equals(action)) {
			// 播放器异步加载开始
			onPlayerStarted();
		} else if ("com.iflytek.ringdiy.playbackerror".equals(action)) {
			// 播放出错
			Logger.getDefaultLogger().error("配乐", "播放出错");
			// The error text extra is passed on, but the default onPlayerError shows a fixed
			// message and does not use it.
			onPlayerError(i.getStringExtra("playerrordesc"));
			// Clearing the item after an error means stopPlayer2 on destroy will stop nothing.
			mCurPlayItem = null;
		} else if ("com.iflytek.ringdiy.streamdata_end".equals(action)) {
			//流媒体播放完毕
			onStreamPlayComplete();
		}

	}

	/**
	 * Time of the last error toast in milliseconds, used to throttle toasts.
	 */
	private long mLastErrToastTime = 0;

	/** 收到播放器出错消息的回调 */
	protected void onPlayerError(String msg) {
		if (isFinishing())
			return;

		getPlayer().stop();
		// 防止短期内因为多次错误出多个toast
		if (System.currentTimeMillis() - mLastErrToastTime >= 500) {
			// Reached only when at least 500 ms have passed since the last toast. Example: errors
			// at t=1000 and t=1300 give one toast, and a third at t=1600 gives another, because
			// the stamp was set to 1000.
			mLastErrToastTime = System.currentTimeMillis();
			Toast.makeText(this, "播放出错,换一首试试吧！", Toast.LENGTH_LONG).show();
		}
	}

	/** 收到播放器开始播放消息的回调 */
	protected void onPlayerStarted() {
		if (isFinishing())
			return;
	}
	/**
	 * 流媒体数据接收完毕
	 * 
	 * */
	protected abstract void onStreamPlayComplete();

	/** 收到播放器停止播放消息的回调 */
	protected void onPlayerStopped() {
		if (isFinishing())
			return;
	}

	/** 取得播放器服务 */
	protected final PSPlayerService getPlayer() {
		// Looked up on every call, so it reflects whatever player the helper holds at that moment.
		return PSPlayerHelper.getPlayer();
	}

	private void registerReceiver() {
		// The guard keeps a repeated call from registering a second receiver.
		if (null == mPlayerEventListener) {			
			mPlayerEventListener = new PlayerEventReceiver();
			IntentFilter filter = new IntentFilter();
			filter.addAction("com.iflytek.ringdiy.requesturl.start");
			filter.addAction("com.iflytek.ringdiy.requesturl.end");
			filter.addAction("com.iflytek.ringdiy.playstatechanged");
			filter.addAction("com.iflytek.ringdiy.playbackcomplete");
			filter.addAction("com.iflytek.ringdiy.playbackprepare");
			filter.addAction("com.iflytek.ringdiy.playbackerror");
			// volchenged and buffering are received, but no branch in onReceivePlayerEvent matches
			// them, so they have no effect.
			filter.addAction("com.iflytek.ringdiy.volchenged");
			filter.addAction("com.iflytek.ringdiy.buffering");
			filter.addAction("com.iflytek.ringdiy.streamdata_end");
			registerReceiver(mPlayerEventListener, filter);
		}
	}

	protected void unRegisterReceiver() {
		// Nulling the field after unregistering makes a second call do nothing instead of
		// unregistering twice, which Android rejects with an exception.
		if (mPlayerEventListener != null) {
			unregisterReceiver(mPlayerEventListener);
			mPlayerEventListener = null;
		}
	}

	/** 播放器事件广播接收器 */
	public class PlayerEventReceiver extends BroadcastReceiver {
		@Override
		public final void onReceive(Context ctx, Intent i) {
			// Delegates to the activity method so subclasses override onReceivePlayerEvent;
			// onReceive itself is final.
			onReceivePlayerEvent(ctx, i);
		}
	}

	/** 停止当前控件对应播放项的播放 */
	protected void stopPlayer2() {
		if (mCurPlayItem != null) {
			PSPlayerService player = getPlayer();
			// Reference comparison: the player is stopped only if it still holds the exact item in
			// mCurPlayItem, leaving other playback alone.
			if (player != null && player.getCurrentItem() == mCurPlayItem) {
				player.stop();
			}
		}
	}
}
