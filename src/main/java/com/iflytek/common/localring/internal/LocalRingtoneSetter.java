package com.iflytek.common.localring.internal;

import android.content.Context;
import android.media.RingtoneManager;

import com.iflytek.common.localring.settermanager.DefaultRingtoneSetter;

/**
 * Makes a local audio file the phone's incoming-call ringtone through
 * {@link DefaultRingtoneSetter} and reports the outcome to a listener. {@link #run()} works on
 * the calling thread.
 */
public class LocalRingtoneSetter implements Runnable {

    private final Context context;
    private final String ringtonePath;
    private final String ringtoneName;
    private final RingtoneSetListener listener;

    /**
     * @param ringtonePath path of the audio file
     * @param ringtoneName title the file is registered under
     * @param listener told the outcome
     */
    public LocalRingtoneSetter(Context context, String ringtonePath, String ringtoneName,
            RingtoneSetListener listener) {
        this.context = context;
        this.ringtonePath = ringtonePath;
        this.ringtoneName = ringtoneName;
        this.listener = listener;
    }

    /**
     * Sets the ringtone and calls the listener with {@link RingtoneManager#TYPE_RINGTONE}.
     */
    @Override
    public void run() {
        boolean ok = new DefaultRingtoneSetter().setRingtone(context, ringtonePath, ringtoneName, false);
        if (ok) {
            listener.onRingtoneSetSuccess(RingtoneManager.TYPE_RINGTONE, ringtonePath, ringtoneName);
        } else {
            listener.onRingtoneSetFailed(RingtoneManager.TYPE_RINGTONE, ringtonePath, ringtoneName);
        }
    }
}
