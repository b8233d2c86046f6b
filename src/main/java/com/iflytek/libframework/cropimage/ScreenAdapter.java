/*
 * Computes once per process how the screen's pixel size compares with a 320x480 design size,
 * caching the display metrics of the first Context passed in.
 */
package com.iflytek.libframework.cropimage;

import android.content.Context;
import android.util.DisplayMetrics;

public final class ScreenAdapter {

    public final int designWidth = 320;
    public int designHeight = 480;
    public final float textSize = 14;

    // scale to screen
    public float heightScale = 1;
    public float widthScale = 1;
    public float scale = 1;

    public int densityDpi = 0;
    private int heightPixels;
    public int widthPixels;

    private static ScreenAdapter instance;

    private ScreenAdapter(Context context) {
        DisplayMetrics dm = new DisplayMetrics();
        dm = context.getResources().getDisplayMetrics();

        densityDpi = dm.densityDpi;
        widthPixels = dm.widthPixels;
        heightPixels = dm.heightPixels;
        densityDpi = dm.densityDpi;

        heightScale = 1;
        widthScale = 1;
        if (dm.widthPixels == designWidth && dm.heightPixels == designHeight) {
            widthScale = 1;
            heightScale = 1;
        } else {
            // On a 720x1280 screen, heightScale is 1280/480 ≈ 2.67 and widthScale is 720/320 =
            // 2.25. scale follows the width factor and stays 1 when the screen matches the design
            // size exactly.
            heightScale = (float) (heightPixels * 1.0 / designHeight);
            widthScale = (float) (widthPixels * 1.0 / designWidth);
            scale = widthScale;
        }
    }

    /**
     * Not synchronized; later calls ignore their context and return the first instance.
     */
    public static ScreenAdapter getInstance(
            final Context context) {
        if (instance == null) {
            instance = new ScreenAdapter(context);
        }
        return instance;
    }

}
