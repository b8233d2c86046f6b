package com.iflytek.libframework.cropimage;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Matrix;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.ScaleGestureDetector;
import android.widget.ImageView;

/**
 * Image view that the user can drag and pinch. The image is drawn with its base matrix (its
 * rotation plus the scale and offset that make it just cover the fit rect, by default the whole
 * view) followed by its supp matrix (the user's moves). Moves are held so the image keeps covering
 * the fit rect.
 */
public class ViewTouchImage extends ImageView {

    /**
     * Told each time the base matrix is worked out anew.
     */
    public interface MatrixChangeListener {
        void onMatrixChange(Matrix baseMatrix);
    }

    /**
     * The bitmap shown and its rotation in degrees.
     */
    final RotateBitmap rotateBitmap = new RotateBitmap(null);

    private final Matrix baseMatrix = new Matrix();

    private final Matrix suppMatrix = new Matrix();

    private final Matrix displayMatrix = new Matrix();

    /**
     * The matrix the shown image was set up with, before the user moved or turned it.
     */
    private final Matrix setupMatrix = new Matrix();

    /**
     * Set when the base matrix must be worked out at the next layout.
     */
    private boolean baseDirty;

    private MatrixChangeListener matrixChangeListener;

    private ScaleGestureDetector scaleDetector;

    private float lastX;

    private float lastY;

    public ViewTouchImage(Context context) {
        super(context);
        init(context);
    }

    public ViewTouchImage(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context);
    }

    private void init(Context context) {
        setScaleType(ScaleType.MATRIX);
        scaleDetector = new ScaleGestureDetector(context, new ScaleGestureDetector.SimpleOnScaleGestureListener() {
            @Override
            public boolean onScale(ScaleGestureDetector detector) {
                suppMatrix.postScale(detector.getScaleFactor(), detector.getScaleFactor(),
                        detector.getFocusX(), detector.getFocusY());
                keepCovering();
                return true;
            }
        });
    }

    /**
     * Sets the listener told when the base matrix is worked out; null removes it.
     */
    public void setMatrixChangeCallback(MatrixChangeListener listener) {
        matrixChangeListener = listener;
    }

    /**
     * The matrix that rotates the bitmap and fits it to the fit rect.
     */
    public Matrix getBaseMatrix() {
        return baseMatrix;
    }

    /**
     * The user's moves, applied after the base matrix.
     */
    public Matrix getSuppMatrix() {
        return suppMatrix;
    }

    /**
     * Rotation of the shown bitmap in degrees.
     */
    public int getDisplayedRotation() {
        return rotateBitmap.rotation;
    }

    /**
     * Shows bitmap unrotated and unmoved; its base matrix is worked out at the next layout, and
     * then the listener is told.
     */
    @Override
    public void setImageBitmap(Bitmap bitmap) {
        showBitmap(bitmap);
        rotateBitmap.rotation = 0;
        suppMatrix.reset();
        baseDirty = true;
        requestLayout();
    }

    /**
     * Puts bitmap in the view without touching rotation or matrices.
     */
    protected void showBitmap(Bitmap bitmap) {
        rotateBitmap.bitmap = bitmap;
        super.setImageBitmap(bitmap);
    }

    /**
     * Shows bitmap exactly as it was shown before: rotated by rotation, with the given supp and
     * base matrices.
     */
    public void restoreDisplay(Bitmap bitmap, Matrix suppMatrix, int rotation, Matrix baseMatrix) {
        showBitmap(bitmap);
        rotateBitmap.rotation = rotation;
        this.baseMatrix.set(baseMatrix);
        this.suppMatrix.set(suppMatrix);
        baseDirty = false;
        applyDisplay();
        setupMatrix.set(getDisplayMatrix());
    }

    /**
     * Turns the image by degrees (clockwise for positive values) and fits it anew, dropping the
     * user's moves.
     */
    public void rotate(int degrees) {
        if (rotateBitmap.bitmap == null) {
            return;
        }
        rotateBitmap.rotation = (rotateBitmap.rotation + degrees) % 360;
        suppMatrix.reset();
        Matrix setup = new Matrix(setupMatrix);
        fitBase();
        setupMatrix.set(setup);
    }

    /**
     * Tells whether m (a base matrix followed by a supp matrix) is no longer the matrix the shown
     * image was set up with, that is whether an image was set anew since m was taken. The user's
     * moves and turns keep the set-up, so the picture is cropped as the user left it.
     */
    public boolean matrixChanged(Matrix m) {
        return !setupMatrix.equals(m);
    }

    /**
     * Brings the image back: clearMoves drops the user's moves, clearRotation turns it back to
     * upright; the base matrix is then worked out anew.
     */
    public void reset(boolean clearMoves, boolean clearRotation) {
        if (clearMoves) {
            suppMatrix.reset();
        }
        if (clearRotation) {
            rotateBitmap.rotation = 0;
        }
        fitBase();
    }

    /**
     * Draws the image with its current matrices; refit first works the base matrix out anew for
     * the current size, redraw redraws the whole view.
     */
    public void updateDisplay(boolean refit, boolean redraw) {
        if (refit) {
            fitBase();
        } else {
            applyDisplay();
        }
        if (redraw) {
            invalidate();
        }
    }

    /**
     * The base matrix followed by the supp matrix.
     */
    protected Matrix getDisplayMatrix() {
        displayMatrix.set(baseMatrix);
        displayMatrix.postConcat(suppMatrix);
        return displayMatrix;
    }

    /**
     * The rect the image must cover, in view coordinates: the whole view.
     */
    protected RectF getFitRect() {
        return new RectF(0, 0, getWidth(), getHeight());
    }

    /**
     * Works out the base matrix so the rotated bitmap just covers the fit rect, centred on it,
     * and tells the listener. Before the view has a size this waits for the next layout.
     */
    protected void fitBase() {
        Bitmap bitmap = rotateBitmap.bitmap;
        RectF fit = getFitRect();
        if (bitmap == null || fit.isEmpty()) {
            baseDirty = bitmap != null;
            applyDisplay();
            return;
        }
        float width = rotateBitmap.getRotatedWidth();
        float height = rotateBitmap.getRotatedHeight();
        float scale = Math.max(fit.width() / width, fit.height() / height);
        Matrix matrix = rotateBitmap.getImageMatrix();
        matrix.postScale(scale, scale);
        matrix.postTranslate(fit.centerX() - width * scale / 2, fit.centerY() - height * scale / 2);
        baseMatrix.set(matrix);
        baseDirty = false;
        applyDisplay();
        setupMatrix.set(getDisplayMatrix());
        if (matrixChangeListener != null) {
            matrixChangeListener.onMatrixChange(baseMatrix);
        }
    }

    private void applyDisplay() {
        setImageMatrix(getDisplayMatrix());
    }

    @Override
    protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
        super.onLayout(changed, left, top, right, bottom);
        if (baseDirty) {
            fitBase();
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (rotateBitmap.bitmap == null) {
            return super.onTouchEvent(event);
        }
        scaleDetector.onTouchEvent(event);
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                lastX = event.getX();
                lastY = event.getY();
                break;
            case MotionEvent.ACTION_POINTER_UP:
                // Go on dragging with the finger that stays down.
                int stay = event.getActionIndex() == 0 ? 1 : 0;
                lastX = event.getX(stay);
                lastY = event.getY(stay);
                break;
            case MotionEvent.ACTION_MOVE:
                if (event.getPointerCount() == 1 && !scaleDetector.isInProgress()) {
                    suppMatrix.postTranslate(event.getX() - lastX, event.getY() - lastY);
                    keepCovering();
                }
                lastX = event.getX();
                lastY = event.getY();
                break;
            default:
                break;
        }
        return true;
    }

    /**
     * Scales and shifts the user's moves so the image covers the fit rect again, then draws it.
     */
    private void keepCovering() {
        Bitmap bitmap = rotateBitmap.bitmap;
        RectF fit = getFitRect();
        RectF image = new RectF(0, 0, bitmap.getWidth(), bitmap.getHeight());
        getDisplayMatrix().mapRect(image);
        if (image.width() < fit.width() || image.height() < fit.height()) {
            float scale = Math.max(fit.width() / image.width(), fit.height() / image.height());
            suppMatrix.postScale(scale, scale, fit.centerX(), fit.centerY());
            image.set(0, 0, bitmap.getWidth(), bitmap.getHeight());
            getDisplayMatrix().mapRect(image);
        }
        float dx = image.left > fit.left ? fit.left - image.left
                : image.right < fit.right ? fit.right - image.right : 0;
        float dy = image.top > fit.top ? fit.top - image.top
                : image.bottom < fit.bottom ? fit.bottom - image.bottom : 0;
        suppMatrix.postTranslate(dx, dy);
        applyDisplay();
    }
}
