package com.iflytek.libframework.cropimage;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.RectF;
import android.util.AttributeSet;

/**
 * Image view with a crop frame. The frame is centred horizontally and vertically in the view,
 * above an optional empty margin at the bottom; outside it the image is dimmed. The image always
 * covers the frame, and getCroppedBitmap returns what the frame shows.
 */
public class ViewCropImage extends ViewTouchImage {

    private int cropRectWidth;

    private int cropRectHeight;

    private int initEmptyMarginBottom;

    private final Paint dimPaint = new Paint();

    private final Paint framePaint = new Paint();

    public ViewCropImage(Context context) {
        super(context);
        initPaints();
    }

    public ViewCropImage(Context context, AttributeSet attrs) {
        super(context, attrs);
        initPaints();
    }

    private void initPaints() {
        dimPaint.setColor(0x99000000);
        framePaint.setColor(0xffffffff);
        framePaint.setStyle(Paint.Style.STROKE);
        framePaint.setStrokeWidth(2);
    }

    /**
     * Width of the crop frame in pixels; 0 or less means the view's width. Only stored, so it may
     * be set from any thread; it counts from the next fit.
     */
    public void setCropRectWidth(int width) {
        cropRectWidth = width;
    }

    /**
     * Height of the crop frame in pixels; 0 or less means the view's height.
     */
    public void setCropRectHeight(int height) {
        cropRectHeight = height;
    }

    /**
     * Height in pixels kept free below the frame's area; 0 or less keeps none.
     */
    public void setInitEmptyMarginBottom(int margin) {
        initEmptyMarginBottom = margin;
    }

    public int getInitEmptyMarginBottom() {
        return initEmptyMarginBottom;
    }

    /**
     * The crop frame in view coordinates.
     */
    public Rect getCropFrameRect() {
        int areaHeight = getHeight() - Math.max(initEmptyMarginBottom, 0);
        int width = cropRectWidth > 0 ? Math.min(cropRectWidth, getWidth()) : getWidth();
        int height = cropRectHeight > 0 ? Math.min(cropRectHeight, areaHeight) : areaHeight;
        int left = (getWidth() - width) / 2;
        int top = Math.max((areaHeight - height) / 2, 0);
        return new Rect(left, top, left + width, top + height);
    }

    @Override
    protected RectF getFitRect() {
        return new RectF(getCropFrameRect());
    }

    /**
     * Shows bitmap in the frame, unmoved and fitted at once; clearRotation also turns it upright,
     * otherwise it keeps the current rotation. null shows nothing.
     */
    public void setCropBitmap(Bitmap bitmap, boolean clearRotation) {
        showBitmap(bitmap);
        reset(true, clearRotation);
    }

    /**
     * Shows a crop result in the frame, in the same way as setCropBitmap.
     */
    public void setCroppedBitmap(Bitmap bitmap, boolean clearRotation) {
        setCropBitmap(bitmap, clearRotation);
    }

    /**
     * What the frame shows, as a new bitmap the size of the frame; null when there is no image.
     */
    public Bitmap getCroppedBitmap() {
        Bitmap bitmap = rotateBitmap.bitmap;
        Rect frame = getCropFrameRect();
        if (bitmap == null || bitmap.isRecycled() || frame.isEmpty()) {
            return null;
        }
        Bitmap cropped = Bitmap.createBitmap(frame.width(), frame.height(), Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(cropped);
        canvas.translate(-frame.left, -frame.top);
        canvas.concat(getDisplayMatrix());
        canvas.drawBitmap(bitmap, 0, 0, new Paint(Paint.FILTER_BITMAP_FLAG));
        return cropped;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        Rect frame = getCropFrameRect();
        canvas.drawRect(0, 0, getWidth(), frame.top, dimPaint);
        canvas.drawRect(0, frame.bottom, getWidth(), getHeight(), dimPaint);
        canvas.drawRect(0, frame.top, frame.left, frame.bottom, dimPaint);
        canvas.drawRect(frame.right, frame.top, getWidth(), frame.bottom, dimPaint);
        canvas.drawRect(frame, framePaint);
    }
}
