package com.iflytek.libframework;

import android.app.Service;
import android.util.Log;

/**
 * Base of the app's long-running services. Each subclass names itself through getServiceName,
 * which tags the lifecycle log lines written here.
 */
public abstract class AbstractBaseService extends Service {

    @Override
    public void onCreate() {
        super.onCreate();
        Log.d(getServiceName(), "onCreate");
    }

    @Override
    public void onDestroy() {
        Log.d(getServiceName(), "onDestroy");
        super.onDestroy();
    }

    /**
     * Name of this service, used as the log tag.
     */
    protected abstract String getServiceName();
}
