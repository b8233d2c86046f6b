package com.iflytek.util.imagefetcher;

import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;

/**
 * A target that shows a bitmap loaded in the background: it receives the bitmap or the failure,
 * and keeps the drawable it shows meanwhile.
 */
public interface AsyncBitmapShow {
    /** Tells the target that the bitmap could not be loaded. */
    void notifyBitmapLoadFailed();

    /** Returns the drawable kept by {@link #saveDrawable(Drawable)}. */
    Drawable restoreDrawable();

    /** Keeps a drawable to show until the bitmap arrives. */
    void saveDrawable(Drawable d);

    /** Shows the loaded bitmap. */
    void setBitmap(Bitmap bitmap);
}
