package com.iflytek.phoneshow.helper;

import android.content.Context;
import android.util.DisplayMetrics;

/**
 * The size show thumbnails are decoded at: the width of one cell of the two-column show grids
 * (half the screen width) and a height that keeps the screen's shape, since a show fills the
 * phone's screen. Every list asks with the same size, so a thumbnail is fetched and cached once.
 */
public class ThumbHelper {

    /**
     * Thumbnail width in pixels.
     */
    public static int getThumbWidth(Context context) {
        DisplayMetrics dm = context.getResources().getDisplayMetrics();
        return Math.min(dm.widthPixels, dm.heightPixels) / 2;
    }

    /**
     * Thumbnail height in pixels.
     */
    public static int getThumbHeight(Context context) {
        DisplayMetrics dm = context.getResources().getDisplayMetrics();
        int shortSide = Math.min(dm.widthPixels, dm.heightPixels);
        int longSide = Math.max(dm.widthPixels, dm.heightPixels);
        return (int) ((long) getThumbWidth(context) * longSide / shortSide);
    }
}
