/*
 * Stand-in for the Baidu frontia SDK (com.baidu.frontia, not served by any registry): its logger,
 * writing to the Android log.
 */
package com.baidu.frontia.base.util.log;

import android.util.Log;

/**
 * Debug log.
 */
public class Logger {

    /** Writes a debug line. */
    public static void d(String tag, String msg) {
        Log.d(tag, msg);
    }
}
