/*
 * Stand-in for the Tencent QQ open SDK (com.tencent.tauth, not served by any registry). No QQ
 * client runs here, so the stand-in plays it: a share is taken (and logged) and ends with the user
 * backing out (IUiListener.onCancel on the main thread), so nothing is shared.
 */
package com.tencent.tauth;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;

/**
 * The app's handle on QQ.
 */
public class Tencent {

    private Tencent() {
    }

    /** Returns a handle on QQ for the given app id, or null for an empty id. */
    public static Tencent createInstance(String appId, Context context) {
        return appId == null || appId.length() == 0 ? null : new Tencent();
    }

    /** Shares a link card to a QQ chat; site and appName name the app the card comes from. */
    public void shareToQQ(String title, String imageUrl, String targetUrl, String summary, String site,
            String appName, IUiListener listener) {
        answerCancel("a chat: " + title + " " + targetUrl, listener);
    }

    /** Shares a link card to QZone. */
    public void shareToQzone(String title, String imageUrl, String targetUrl, String summary,
            IUiListener listener) {
        answerCancel("QZone: " + title + " " + targetUrl, listener);
    }

    /** Logs the share QQ took; the user then backs out. */
    private static void answerCancel(String share, final IUiListener listener) {
        Log.i("QQ", "share to " + share);
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                listener.onCancel();
            }
        });
    }
}
