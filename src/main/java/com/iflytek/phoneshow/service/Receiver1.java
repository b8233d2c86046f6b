package com.iflytek.phoneshow.service;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.iflytek.phoneshow.ipc.callshow.CallShowService2;

/**
 * Keep-alive receiver of the call-show service process (paired with CallShowService2 in the
 * daemon configuration): the daemon sends it a broadcast to bring that process back, and it
 * restarts CallShowService2.
 */
public class Receiver1 extends BroadcastReceiver {

    @Override
    public void onReceive(Context context, Intent intent) {
        CallShowService2.startService(context);
    }
}
