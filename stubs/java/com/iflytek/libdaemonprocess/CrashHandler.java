/*
 * Stand-in for the daemon-process library (com.iflytek.libdaemonprocess, not in the repository):
 * the process's handler of uncaught exceptions.
 */
package com.iflytek.libdaemonprocess;

import android.content.Context;
import android.util.Log;

import java.io.File;
import java.io.FileWriter;
import java.io.IOException;
import java.io.PrintWriter;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

/**
 * Writes each uncaught exception with its stack trace to the log and appends it to crash.log in
 * the app's files folder, then hands it on to the handler that was installed before.
 */
public class CrashHandler implements Thread.UncaughtExceptionHandler {

    private static final String TAG = "CrashHandler";
    private static CrashHandler instance;

    private Context context;
    private Thread.UncaughtExceptionHandler previousHandler;

    private CrashHandler() {
    }

    /** Returns the process's crash handler. */
    public static synchronized CrashHandler getInstance() {
        if (instance == null) {
            instance = new CrashHandler();
        }
        return instance;
    }

    /** Makes this the default uncaught-exception handler of the process (once). */
    public synchronized void installCrashhander(Context context) {
        if (this.context != null) {
            return;
        }
        this.context = context.getApplicationContext() != null ? context.getApplicationContext() : context;
        previousHandler = Thread.getDefaultUncaughtExceptionHandler();
        Thread.setDefaultUncaughtExceptionHandler(this);
    }

    @Override
    public void uncaughtException(Thread thread, Throwable ex) {
        Log.e(TAG, "uncaught exception in thread " + thread.getName(), ex);
        PrintWriter writer = null;
        try {
            writer = new PrintWriter(new FileWriter(new File(context.getFilesDir(), "crash.log"), true));
            writer.println(new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.US).format(new Date())
                    + " thread " + thread.getName());
            ex.printStackTrace(writer);
        } catch (IOException e) {
            Log.e(TAG, "cannot write crash.log", e);
        } finally {
            if (writer != null) {
                writer.close();
            }
        }
        if (previousHandler != null) {
            previousHandler.uncaughtException(thread, ex);
        }
    }
}
