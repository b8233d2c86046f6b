package com.iflytek.libframework.periodic;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

/**
 * Receives the once-a-minute TIME_TICK broadcast and hands it to timeTickListener.
 */
public class UpdatePhoneShowTickReceiver extends BroadcastReceiver {

    /**
     * Told of each tick; set by the service that registers this receiver.
     */
    public TimeTickListener timeTickListener;

    @Override
    public void onReceive(Context context, Intent intent) {
        if (Intent.ACTION_TIME_TICK.equals(intent.getAction()) && timeTickListener != null) {
            timeTickListener.onTimeTick();
        }
    }
}
