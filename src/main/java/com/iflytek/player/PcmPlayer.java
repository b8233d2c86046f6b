/*
 * Plays raw PCM from a StreamableItem through an AudioTrack in streaming mode. play reads the
 * item's info to work out the duration and track settings, builds the track, then starts a worker
 * thread whose run loop reads chunks from the item and writes them to the track until the data
 * runs out or stop intervenes. The track calls back every 10 ms of audio to advance the position,
 * and once at the final frame to end playback. Handler messages with what 0 act as a fallback
 * timer for the end, and finishPlayback is the shared exit that reports onFinished.
 */
package com.iflytek.player;

import android.content.Context;
import android.media.AudioFormat;
import android.media.AudioManager;
import android.media.AudioTrack;
import android.os.Handler;
import android.os.Message;

import com.iflytek.player.item.StreamableItem;
import com.iflytek.utility.LogUtils;

import java.io.IOException;

public final class PcmPlayer extends BasePlayer implements
		AudioTrack.OnPlaybackPositionUpdateListener, Runnable {
	private StreamableItem pcmItem;
	private StreamableItem.Info format;
	private AudioTrack audioTrack;
	private Thread playbackThread;
	private int durationMs = 0;
	private PlayerListener listener;
	private int bufferSize = 0;
	private byte[] buffer = null;
	private int playedMs = 0;
	private PlayState state = PlayState.UNINIT;
	private boolean throttled = false;
	/**
	 * Set once onFinished has fired and reset by play, so each play reports its finish at most
	 * once.
	 */
	private boolean completed = false;
	private int notifyPeriod;
	@Override
	public boolean supportsType(PlayerType type) {
		return (type == PlayerType.TypePCM);
	}

	@Override
	public void init(Context context) {
		state = PlayState.READY;
	}

	@Override
	public void release() {
		stop();
	}

	@Override
	public int play(PlayableItem pcmItem) {
		if (pcmItem == null) {
			return -1;
		}
		// Restarting on the same instance tears down the previous track and thread first.
		if (playbackThread != null && playbackThread.isAlive()) {
			stop();
		}
		completed = false;
		state = PlayState.OPENING;
		if (listener != null) {
			listener.onOpening();
		}
		this.pcmItem = (StreamableItem) pcmItem;
		playedMs = 0;
		format = this.pcmItem.getInfo();
		if (format == null) {
			state = PlayState.READY;
			return -1;
		}

		long dataLength = this.pcmItem.available();
		if (format.bitrate == 2) {
			dataLength /= 2;
		}
		// Bytes become milliseconds: 32000 bytes, bitrate 1, size 16 and duration 16000 give
		// 32000*1000*8/(16*16000) = 1000 ms; a bitrate of 2 halves the byte count first.
		durationMs = (int) (dataLength * 1000 * 8 / (format.size * format.duration));
		LogUtils.logDebug("PlayerTrace", "PCM数据长度：" + dataLength);
		LogUtils.logDebug("PlayerTrace", "PCM bits: " + format.size);
		LogUtils.logDebug("PlayerTrace", "PCM 采样率：" + format.duration);
		LogUtils.logDebug("PlayerTrace", "PCM 时长： " + durationMs / 1000);
		// Short clips arm a timed what-0 message as a fallback end; under 1000 ms both branches
		// fire, and finishPlayback clears whichever is still pending.
		if (durationMs/1000 <= 0) {
			handler.sendEmptyMessageDelayed(0, 1000);
		}
		if (durationMs - playedMs < 1000) {
			handler.sendEmptyMessageDelayed(0, durationMs - playedMs);
		}
		if (format.size != 16 && format.size != 8) {
			LogUtils.logWarn("PCMPlayer", "注意：可能比特率传递错了，应该传递8或者16");
		}

		int channelConfig = (format.bitrate == 1) 
				? AudioFormat.CHANNEL_CONFIGURATION_MONO : AudioFormat.CHANNEL_CONFIGURATION_STEREO;
		int audioFormat = (format.size == 8)
				? AudioFormat.ENCODING_PCM_8BIT : AudioFormat.ENCODING_PCM_16BIT;
		bufferSize = AudioTrack.getMinBufferSize(format.duration, channelConfig, audioFormat);
		buffer = new byte[bufferSize];
		audioTrack = new AudioTrack(AudioManager.STREAM_MUSIC, format.duration,
									channelConfig, audioFormat, bufferSize * 2, AudioTrack.MODE_STREAM);
		// Frames in 10 ms, e.g. 160 at 16000 Hz, matching the 10 added to playedMs on each
		// periodic callback.
		notifyPeriod = (format.duration * 10) / 1000;
		audioTrack.setPositionNotificationPeriod(notifyPeriod);
		// Frame index of the end of the data, e.g. 16000 Hz for 1000 ms gives 16000; the long cast
		// keeps rate times milliseconds from overflowing int.
		int markerPosition = (int) (format.duration * ((long) durationMs) / 1000);
		audioTrack.setNotificationMarkerPosition(markerPosition);
		audioTrack.setPlaybackPositionUpdateListener(this);
		
		state = PlayState.PLAYING;
		if (listener != null) {
			listener.onStarted();
		}
		playbackThread = new Thread(this);
		playbackThread.start();
		return 0;
	}

	@Override
	public boolean pause() {
		if (state == PlayState.PLAYING) {
			state = PlayState.PAUSED;
			try {
				audioTrack.pause();
			} catch (Exception e) {
				e.printStackTrace();
			}
			if (listener != null) {
				listener.onPaused();
			}
			return true;
		}
		return false;
	}

	@Override
	public boolean resume() {
		if (state == PlayState.PAUSED) {
			audioTrack.play();
			state = PlayState.PLAYING;
			if (listener != null) {
				listener.onResumed();
			}
			return true;
		}
		return false;
	}

	@Override
	public int seekTo(int ms) {
		return 0;
	}

	@Override
	public int stop() {
		try {
			if (audioTrack != null) {
				try {
					audioTrack.stop();
				} catch (Exception e) {
					e.printStackTrace();
				}
				audioTrack = null;
			}
			if (playbackThread != null) {
				playbackThread.interrupt();
				playbackThread = null;
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		if (pcmItem != null) {
			try {
				pcmItem.prepare();
			} catch (IOException e) {
				e.printStackTrace();
			}
			pcmItem = null;
		}

		state = PlayState.READY;
		if (listener != null) {
			listener.onStopped();
		}
		finishPlayback();
		return 0;
	}

	@Override
	public PlayState getState() {
		return this.state;
	}

	@Override
	public void setListener(PlayerListener listener) {
		this.listener = listener;
	}

	@Override
	public int getDuration() {
		return this.durationMs;
	}

	@Override
	public int getPosition() {
		return playedMs;
	}

	@Override
	public boolean isPlaying() {
		return state == PlayState.PLAYING;
	}

	@Override
	public void run() {
		// Keeps its own reference so stop nulling the field does not cut the loop; this track is
		// released after the loop and catch blocks.
		AudioTrack track = audioTrack;
		try {
			int readBytes = pcmItem.read(buffer);
			// The track gets one buffer of data before play starts output.
			track.write(buffer, 0, readBytes);
			track.play();
			readBytes = pcmItem.read(buffer);
			// Ends when the item yields no more bytes, stop clears playbackThread, or the thread
			// is interrupted.
			while (readBytes > 0 && playbackThread != null
					&& (!Thread.interrupted())) {
				try {
					if (throttled) {
						// While throttled, wait without writing or reading more data
						Thread.sleep(10);
						continue;
					}
					// sleep(0) is an interruption point, so an interrupt from stop lands here and
					// ends the thread.
					Thread.sleep(0);
				} catch (InterruptedException e) {
					e.printStackTrace();
					return;
				}
				synchronized (this) {
					if (track != null) {
						track.write(buffer, 0, readBytes);
					} else {
						return;
					}
				}
				readBytes = pcmItem.read(buffer);
				// Pausing only halts the track; this loop keeps the worker from reading further
				// until resume changes the state.
				while (state == PlayState.PAUSED) {
					Thread.sleep(100);
				}
			}
		} catch (IOException e1) {
			e1.printStackTrace();
			// A read failure ends playback at once through the handler.
			handler.sendEmptyMessage(0);
		} catch (NullPointerException e) {
			e.printStackTrace();
		} catch (IllegalStateException e) {
			e.printStackTrace();
		} catch (Exception e) {
			e.printStackTrace();
		}
		if (track != null) {
			track.release();
		}
	}

	@Override
	public void onMarkerReached(AudioTrack arg0) {
		LogUtils.logError("PlayerTrace", "play complete");
		state = PlayState.READY;
		finishPlayback();
	}

	@Override
	public void onPeriodicNotification(AudioTrack arg0) {
		// Each callback stands for notifyPeriod frames, i.e. 10 ms; within the last second a
		// what-0 message is queued 1000 ms out as a fallback end.
		playedMs += 10;
		if (durationMs- playedMs <= 1000) {
			handler.sendEmptyMessageDelayed(0, 1000);
		}
	}

	/**
	 * Created without a Looper argument, so it binds to the thread that constructs the player and
	 * finishPlayback runs there.
	 */
	private Handler handler = new Handler() {
		@Override
		public final void handleMessage(Message msg) {
			if (msg.what == 0) {
				finishPlayback();
			}
		}
	};

	/**
	 * The marker, the fallback timers and stop all end here; completed limits onFinished to one
	 * call per play, and removeMessages cancels pending timers.
	 */
	private void finishPlayback() {
		state = PlayState.READY;
		if (listener != null && (!completed)) {
			completed = true;
			listener.onFinished();
			LogUtils.logError("PlayerTrace", "play complete");
		}
		handler.removeMessages(0);
	}

	@Override
	public boolean isRequestingUrl() {
		return false;
	}

	@Override
	public void setRange(int offset, int size) {
		return;
	}

}
