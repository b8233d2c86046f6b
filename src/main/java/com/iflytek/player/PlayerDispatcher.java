/*
 * Picks and drives one concrete player per item. Streamable items whose type the cache stream
 * player accepts go to it; others go to the first player in the list that supports the type. The
 * chosen player gets the context, listener and any stored range before play, and the previous
 * player is released when a different one takes over. Every other call forwards to the current
 * player, returning false, 0 or UNINIT when there is none or it throws.
 */
package com.iflytek.player;

import android.content.Context;
import android.os.Handler;

import java.util.ArrayList;
import java.util.List;

public final class PlayerDispatcher extends BasePlayer {
	public Context context;
	/**
	 * When more than one entry supports a type, the earlier entry in this list wins.
	 */
	public List<BasePlayer> players = new ArrayList<BasePlayer>();
	private CacheStreamPlayer streamPlayer = null;
	private PlayerListener listener;
	private BasePlayer currentPlayer = null;
	/**
	 * Both stay -1 until setRange, and are applied only when the start is at least 0 and the
	 * second value is above 0.
	 */
	private int rangeStart = -1;
	private int rangeEnd = -1;

	public PlayerDispatcher() {
		streamPlayer = new CacheStreamPlayer(new Handler());
		players.add(new LocalMusicPlayer());
		players.add(new PcmPlayer());
		players.add(new AssetsMusicPlayer());
	}

	/**
	 * Only the list is checked, not the stream player.
	 */
	@Override
	public boolean supportsType(PlayerType type) {
		boolean supported = false;
		for (int i = 0; i < players.size(); i++) {
			if (players.get(i).supportsType(type)) {
				supported = true;
				break;
			}
		}
		return supported;
	}

	@Override
	public boolean isRequestingUrl() {
		if (null != currentPlayer) {
			return currentPlayer.isRequestingUrl();
		}
		return false;
	}

	@Override
	public void init(Context context) {
		this.context = context;
	}

	@Override
	public void release() {
		try {
			if (currentPlayer != null) {
				currentPlayer.release();
				currentPlayer = null;
			}
		} catch (NullPointerException e) {
			e.printStackTrace();
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	@Override
	public int play(PlayableItem item) {
		if (item == null)
			return -1;
		int result = 0;
		try {
			BasePlayer oldPlayer = currentPlayer;
			// Cleared first so that if selection throws, no stale player stays current.
			currentPlayer = null;

			if (streamPlayer != null && item.isStreamable()
					&& streamPlayer.supportsType(item.getPlayerType())) {
				streamPlayer.init(context);
				// Assigned directly to the field rather than through setListener.
				streamPlayer.listener = listener;
				if (rangeStart >= 0 && rangeEnd > 0) {
					streamPlayer.setRange(rangeStart, rangeEnd);
				}
				currentPlayer = streamPlayer;
			}

			if (null == currentPlayer) {
				int len = players.size();
				PlayerType type = item.getPlayerType();
				for (int i = 0; i < len; i++) {
					BasePlayer player = players.get(i);
					if (player.supportsType(type)) {
						player.init(context);
						player.setListener(listener);
						if (rangeStart >= 0 && rangeEnd > 0) {
							player.setRange(rangeStart, rangeEnd);
						}
						currentPlayer = player;
						break;
					}
				}
			}

			// A player chosen twice in a row is not released; its own play handles the restart, as
			// PcmPlayer does by stopping a live thread.
			if (oldPlayer != null && currentPlayer != oldPlayer) {
				oldPlayer.release();
			}
			if(currentPlayer == null){
				result = -1;
			}else {
				result = currentPlayer.play(item);
			}
		} catch (Exception e) {
			e.printStackTrace();
			// Any exception during selection or play reports -1.
			result = -1;
		}
		return result;
	}

	@Override
	public boolean pause() {
		try {
					
			if (currentPlayer != null) {
				return currentPlayer.pause();
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		return false;
	}

	@Override
	public boolean resume() {
		try {
					
			if (currentPlayer != null) {
				return currentPlayer.resume();
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		return false;
	}

	@Override
	public int stop() {
		try {
			
			if (currentPlayer != null) {
				currentPlayer.stop();
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		return 0;
	}

	@Override
	public PlayState getState() {
		try {
			BasePlayer player = currentPlayer;
			if (player != null) {
				return player.getState();
			}
		} catch (NullPointerException e) {
			e.printStackTrace();
		} catch (Exception e) {
			e.printStackTrace();
		}
		// With no current player, before the first play or after release, the state reads as
		// UNINIT.
		return PlayState.UNINIT;
	}

	@Override
	public void setListener(PlayerListener listener) {
		this.listener = listener;
		try {
			if (currentPlayer != null) {
				currentPlayer.setListener(listener);
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	@Override
	public int getDuration() {
		try {
			if (currentPlayer != null) {
				return currentPlayer.getDuration();
			}
		} catch (Exception e) {
			e.printStackTrace();
		}

		return 0;
	}

	@Override
	public int getPosition() {
		try {
			if (currentPlayer != null) {
				return currentPlayer.getPosition();
			}
		} catch (Exception e) {
			e.printStackTrace();
		}

		return 0;
	}

	@Override
	public int seekTo(int ms) {
		// The player's result is dropped; 0 is returned whether or not a player exists.
		if (currentPlayer != null) {
			currentPlayer.seekTo(ms);
		}
		return 0;
	}

	@Override
	public boolean isPlaying() {
		try {
			if (currentPlayer != null) {
				return currentPlayer.isPlaying();
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		return false;
	}

	@Override
	public void setRange(int start, int size) {
		this.rangeStart = start;
		this.rangeEnd = size;
	}

}
