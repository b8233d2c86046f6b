/*
 * Stand-in for the alert-window library (com.iflytek.alertwindow, not in the repository): shows one
 * view at a time as an overlay window above other apps, through the WindowManager.
 */
package com.iflytek.alertwindow;

import android.content.Context;
import android.graphics.PixelFormat;
import android.os.Build;
import android.view.Gravity;
import android.view.View;
import android.view.WindowManager;

/**
 * Adds and removes the app's overlay window.
 */
public class WindowManagerHelper {

    private static View shownView;
    private static WindowManager shownIn;

    /**
     * Shows view as an overlay window, centred, wrapping its content; a view shown before is
     * removed first.
     */
    @SuppressWarnings("deprecation")
    public static synchronized void showWindow(Context context, View view) {
        removeWindow(context);
        WindowManager windowManager = (WindowManager) context.getApplicationContext()
                .getSystemService(Context.WINDOW_SERVICE);
        WindowManager.LayoutParams params = new WindowManager.LayoutParams();
        params.type = Build.VERSION.SDK_INT >= Build.VERSION_CODES.O
                ? WindowManager.LayoutParams.TYPE_APPLICATION_OVERLAY
                : WindowManager.LayoutParams.TYPE_PHONE;
        params.format = PixelFormat.TRANSLUCENT;
        params.flags = WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE;
        params.gravity = Gravity.CENTER;
        params.width = WindowManager.LayoutParams.WRAP_CONTENT;
        params.height = WindowManager.LayoutParams.WRAP_CONTENT;
        windowManager.addView(view, params);
        shownView = view;
        shownIn = windowManager;
    }

    /** Removes the overlay window shown by showWindow, if any. */
    public static synchronized void removeWindow(Context context) {
        if (shownView != null) {
            shownIn.removeView(shownView);
            shownView = null;
            shownIn = null;
        }
    }
}
