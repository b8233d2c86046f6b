/*
 * Stand-in for the daemon-process library (com.iflytek.libdaemonprocess, not in the repository):
 * the services that CoreService keeps running.
 */
package com.iflytek.libdaemonprocess;

import android.app.Service;
import android.content.Context;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * Names the services CoreService starts whenever it comes up.
 */
public class DaemonConfig {

    private static final List<Class<? extends Service>> keptServices = new ArrayList<Class<? extends Service>>();

    /** Sets the services CoreService keeps running (replacing any set before). */
    @SafeVarargs
    public static synchronized void init(Context context, Class<? extends Service>... services) {
        keptServices.clear();
        keptServices.addAll(Arrays.asList(services));
    }

    /** Returns the services CoreService keeps running. */
    static synchronized List<Class<? extends Service>> getKeptServices() {
        return new ArrayList<Class<? extends Service>>(keptServices);
    }
}
