/*
 * Keeps one shared Volley request queue built lazily by init; add and cancel forward to it, and
 * add throws IllegalStateException until init has run.
 */
package com.iflytek.http.downloader;

import android.content.Context;

import com.android.volley.Request;

public class VolleyHelper {
    private static volatile com.android.volley.RequestQueue requestQueue;

    public static void init(Context context) {
        if (requestQueue == null) {
            synchronized (VolleyHelper.class) {
                // Rechecked under the lock so two racing first calls build only one queue.
                if (requestQueue == null) {
                    requestQueue = com.android.volley.toolbox.Volley.newRequestQueue(context);
                }
            }
        }
    }

    public static Request add(Request request) {
        if (requestQueue == null) {
            throw new IllegalStateException("initial not call");
        }
        return requestQueue.add(request);
    }

    public static void cancel(Object tag) {
        requestQueue.cancelAll(tag);
    }
}
