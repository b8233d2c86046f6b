package com.iflytek.phoneshow.player.helper.Service;

import android.app.Service;
import android.content.Intent;
import android.os.Binder;
import android.os.IBinder;

import com.iflytek.player.PlayState;
import com.iflytek.player.PlayableItem;
import com.iflytek.player.PlayerDispatcher;
import com.iflytek.player.PlayerListener;

/**
 * The app's audio player service (ring and music previews): plays one {@link PlayableItem} at a
 * time with the app's {@link PlayerDispatcher}, and broadcasts each change of the player
 * ("com.iflytek.ringdiy.*" actions) to the screens that show the playback.
 */
public class PSPlayerService extends Service {

    private static final String ACTION_PREFIX = "com.iflytek.ringdiy.";

    private final LocalPlayerServiceBinder mBinder = new LocalPlayerServiceBinder();

    private PlayerDispatcher mPlayer;

    private PlayableItem mCurrentItem;

    /**
     * Binder handed to callers in this process; it gives them the service itself.
     */
    public class LocalPlayerServiceBinder extends Binder {
        /**
         * Returns the player service.
         */
        public PSPlayerService getPlayerService() {
            return PSPlayerService.this;
        }
    }

    private final PlayerListener mListener = new PlayerListener() {
        @Override
        public void onReqeustUrlStart() {
            send("requesturl.start");
        }

        @Override
        public void onPrepare() {
            send("playbackprepare");
        }

        @Override
        public void onOpening() {
            send("playstatechanged");
        }

        @Override
        public void onStarted() {
            send("playstatechanged");
        }

        @Override
        public void onPaused() {
            send("playstatechanged");
        }

        @Override
        public void onResumed() {
            send("playstatechanged");
        }

        @Override
        public void onFinished() {
            send("playbackcomplete");
        }

        @Override
        public void onStopped() {
            send("playstatechanged");
        }

        @Override
        public void onStreamDataEnd() {
            send("streamdata_end");
        }

        @Override
        public void onErrorOccured(int errCode, String msg) {
            Intent intent = new Intent(ACTION_PREFIX + "playbackerror");
            intent.putExtra("playerrordesc", msg);
            sendBroadcast(intent);
        }

        @Override
        public void onBuffering(int progress) {
            send("buffering");
        }
    };

    private void send(String action) {
        sendBroadcast(new Intent(ACTION_PREFIX + action));
    }

    @Override
    public void onCreate() {
        super.onCreate();
        mPlayer = new PlayerDispatcher();
        mPlayer.init(this);
        mPlayer.setListener(mListener);
    }

    @Override
    public IBinder onBind(Intent intent) {
        return mBinder;
    }

    @Override
    public void onDestroy() {
        mPlayer.stop();
        mPlayer.release();
        super.onDestroy();
    }

    /**
     * Plays the item, stopping whatever played before.
     */
    public void play(PlayableItem item) {
        mCurrentItem = item;
        mPlayer.play(item);
    }

    /**
     * Pauses the playback.
     */
    public void pause() {
        mPlayer.pause();
    }

    /**
     * Stops the playback.
     */
    public void stop() {
        mPlayer.stop();
    }

    /**
     * The item played last, or null before the first play.
     */
    public PlayableItem getCurrentItem() {
        return mCurrentItem;
    }

    /**
     * The state of the player.
     */
    public PlayState getPlayState() {
        return mPlayer.getState();
    }

    /**
     * Duration of the item in milliseconds, 0 while unknown.
     */
    public int getDuration() {
        return mPlayer.getDuration();
    }

    /**
     * Position of the playback in milliseconds.
     */
    public int getCurrentTime() {
        return mPlayer.getPosition();
    }
}
