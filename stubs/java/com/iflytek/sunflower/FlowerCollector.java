/*
 * Stand-in for the analytics SDK (com.iflytek.sunflower, not in the repository). It is an
 * analytics service, so it is not rebuilt: it keeps its settings and writes each page and session
 * event to the debug log, and sends nothing anywhere.
 */
package com.iflytek.sunflower;

import android.content.Context;
import android.util.Log;

/**
 * Collects page and session events of the app.
 */
public class FlowerCollector {

    private static final String TAG = "FlowerCollector";

    private static String appId;
    private static String channel;
    private static boolean autoLocation;
    private static int sessionContinueMillis;
    private static boolean captureUncaughtException;
    private static boolean pageMode;

    /** Sets the analytics app id. */
    public static void setAppid(String id) {
        appId = id;
    }

    /** Sets the distribution channel. */
    public static void setChannel(String name) {
        channel = name;
    }

    /** Sets whether events carry the device location. */
    public static void setAutoLocation(boolean enabled) {
        autoLocation = enabled;
    }

    /** Sets the gap between two starts below which they count as one session. */
    public static void setSessionContinueMillis(int millis) {
        sessionContinueMillis = millis;
    }

    /** Sets whether uncaught exceptions are collected. */
    public static void setCaptureUncaughtException(boolean enabled) {
        captureUncaughtException = enabled;
    }

    /**
     * Sets whether pages are counted by onPageStart/onPageEnd rather than by activity. Takes a
     * Boolean because the app also calls it by reflection with Boolean.class.
     */
    public static void openPageMode(Boolean enabled) {
        pageMode = enabled;
    }

    /** Would fetch the online configuration; the stand-in has none to fetch. */
    public static void updateOnlineConfig(Context context, Object listener) {
        Log.d(TAG, "updateOnlineConfig appid=" + appId + " channel=" + channel);
    }

    /** A page became visible. */
    public static void onPageStart(String page) {
        Log.d(TAG, "page start " + page);
    }

    /** A page was left. */
    public static void onPageEnd(String page) {
        Log.d(TAG, "page end " + page);
    }

    /** A session (an activity) resumed. */
    public static void onResume(Context context) {
        Log.d(TAG, "resume " + context.getClass().getName());
    }

    /** A session (an activity) paused. */
    public static void onPause(Context context) {
        Log.d(TAG, "pause " + context.getClass().getName());
    }
}
