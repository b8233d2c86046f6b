package com.iflytek.phoneshow.service;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;

import com.iflytek.phoneshow.ipc.callshow.CallShowService2;

/**
 * Service of the assistant daemon process (":process2"), which watches the call-show service
 * process: each time it is started it restarts CallShowService2, and it asks to be restarted
 * itself when the system kills it.
 */
public class Service2 extends Service {

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        CallShowService2.startService(this);
        return START_STICKY;
    }

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }
}
