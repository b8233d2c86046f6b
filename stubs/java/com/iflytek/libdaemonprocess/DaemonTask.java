/*
 * Stand-in for the daemon-process library (com.iflytek.libdaemonprocess, not in the repository): a
 * job that CoreService runs for the app.
 */
package com.iflytek.libdaemonprocess;

import android.content.Context;

/**
 * A job run by CoreService. The service keeps one instance per class and calls it again each time
 * the job is started; the job starts its own asynchronous work and returns.
 */
public interface DaemonTask {

    /** Starts the job's work; called on the main thread. */
    void doTaskAsync(Context context);
}
