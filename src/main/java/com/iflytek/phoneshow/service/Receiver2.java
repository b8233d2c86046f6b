package com.iflytek.phoneshow.service;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

/**
 * Keep-alive receiver of the assistant daemon process (paired with {@link Service2} in the daemon
 * configuration): the daemon sends it a broadcast to bring that process back, and it restarts
 * {@link Service2}.
 */
public class Receiver2 extends BroadcastReceiver {

    @Override
    public void onReceive(Context context, Intent intent) {
        context.startService(new Intent(context, Service2.class));
    }
}
