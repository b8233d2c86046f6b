/*
 * Stand-in for the MarsDaemon library (com.marswin89.marsdaemon, not served by any registry): an
 * Application that, when a process of the configured pair starts, tells the listener which one it
 * is. The native watch that restarts a killed partner process is not rebuilt (no process here is
 * killed from outside), so onWatchDaemonDead is never called.
 */
package com.marswin89.marsdaemon;

import android.app.Application;
import android.content.Context;

import java.io.FileInputStream;
import java.io.IOException;

/**
 * Application base for apps that keep a pair of processes running. Subclasses give the pair in
 * getDaemonConfigurations() and do their own base-context work in attachBaseContextByDaemon().
 */
public abstract class DaemonApplication extends Application {

    /** Returns the processes to keep running and the listener. */
    protected abstract DaemonConfigurations getDaemonConfigurations();

    /** Called from attachBaseContext, after the daemon set-up, for the subclass's own work. */
    public void attachBaseContextByDaemon(Context base) {
    }

    @Override
    protected final void attachBaseContext(Context base) {
        super.attachBaseContext(base);
        DaemonConfigurations configurations = getDaemonConfigurations();
        if (configurations != null && configurations.listener != null) {
            String name = currentProcessName();
            if (name != null && configurations.persistentConfig != null
                    && name.equals(configurations.persistentConfig.processName)) {
                configurations.listener.onPersistentStart(base);
            } else if (name != null && configurations.assistantConfig != null
                    && name.equals(configurations.assistantConfig.processName)) {
                configurations.listener.onDaemonAssistantStart(base);
            }
        }
        attachBaseContextByDaemon(base);
    }

    /** Returns this process's name, the first NUL-ended field of /proc/self/cmdline, or null. */
    private static String currentProcessName() {
        FileInputStream in = null;
        try {
            in = new FileInputStream("/proc/self/cmdline");
            byte[] buffer = new byte[256];
            int length = in.read(buffer);
            if (length <= 0) {
                return null;
            }
            int end = 0;
            while (end < length && buffer[end] != 0) {
                end++;
            }
            return new String(buffer, 0, end, "UTF-8");
        } catch (IOException e) {
            return null;
        } finally {
            if (in != null) {
                try {
                    in.close();
                } catch (IOException e) {
                }
            }
        }
    }
}
