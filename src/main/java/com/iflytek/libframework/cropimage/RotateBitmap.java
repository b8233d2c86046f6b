package com.iflytek.libframework.cropimage;

import android.graphics.Bitmap;
import android.graphics.Matrix;

/**
 * This class makes it easier to handle a {@link Bitmap} object that needs
 * to be rotated.
 */
public final class RotateBitmap {

    Bitmap bitmap;
    int rotation;

    public RotateBitmap(Bitmap bitmap) {
        this.bitmap = bitmap;
        rotation = 0;
    }

    /**
     * Get the matrix to draw the bitmap.
     */
    public final Matrix getImageMatrix() {
        Matrix matrix = new Matrix();
        // With zero rotation the identity matrix is returned.
        if (rotation != 0) {
            // Translate the bitmap to the origin.
            matrix.preTranslate(-(bitmap.getWidth() / 2), -(bitmap.getHeight() / 2));
            // Rotate the bitmap.
            matrix.postRotate(rotation);
            // Moves the centre to the centre of the rotated bounds. For a 200x100 bitmap at 90
            // degrees, the rotated size is 100x200, so the centre lands at (50, 100).
            matrix.postTranslate(getRotatedWidth() / 2, getRotatedHeight() / 2);
        }
        return matrix;
    }

    // Whether the bitmap has been rotated by 90 or 270 degrees.
    private boolean isRotated90() {
        // Integer division keeps only whole quarter turns: 90 gives 1 and 270 gives 3 (odd, so
        // sides swap), 180 gives 2 (even). A value like 100 also gives 1. Negative -90 gives -1,
        // and -1 % 2 is -1, so it still counts as swapped.
        return rotation / 90 % 2 != 0;
    }

    /**
     * Get the rotated height of the bitmap.
     */
    public final int getRotatedHeight() {
        if (bitmap == null) {
            return 0;
        }
        return isRotated90() ?
                bitmap.getWidth() : bitmap.getHeight();
    }

    /**
     * Get the rotated width of the bitmap.
     */
    public final int getRotatedWidth() {
        if (bitmap == null) {
            return 0;
        }
        return isRotated90() ?
                bitmap.getHeight() : bitmap.getWidth();
    }

}
