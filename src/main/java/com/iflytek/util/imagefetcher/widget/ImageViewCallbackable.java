/*
 * Shows bitmaps delivered through AsyncBitmapShow and reports each load outcome to an optional
 * listener; the saved drawable is kept only as the view's current image.
 */
package com.iflytek.util.imagefetcher.widget;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.widget.ImageView;

import com.iflytek.util.imagefetcher.AsyncBitmapShow;

public class ImageViewCallbackable extends ImageView implements AsyncBitmapShow{

	/**
	 * Null until set; while null, results are still displayed but not reported.
	 */
	private OnImageLoadListener mImageLoadListener;
	
	
	
	public ImageViewCallbackable(Context context) {
		super(context);
	}
	
	public ImageViewCallbackable(Context context, AttributeSet attrs) {
		super(context, attrs);
	}
	
	public ImageViewCallbackable(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
	}
	public void setOnImageLoadListener(OnImageLoadListener listener) {
		mImageLoadListener = listener;
	}
	
	
	@Override
	public void notifyBitmapLoadFailed() {
		if (mImageLoadListener != null) {
			mImageLoadListener.onImageLoadFailed();
		}
	}
	
	@Override
	public Drawable restoreDrawable() {
		return this.getDrawable();
	}
	
	/**
	 * Saving replaces the displayed image, so restoreDrawable returns whatever is shown now, even
	 * a bitmap set later.
	 */
	@Override
	public void saveDrawable(Drawable d) {
		this.setImageDrawable(d);
	}
	
	@Override
	public void setBitmap(Bitmap bitmap) {
		// Displayed before the listener runs, so the callback sees the new image already in place.
		this.setImageBitmap(bitmap);
		if (mImageLoadListener != null) {
			mImageLoadListener.onImageLoadSuccess(bitmap);
		}
	}
	
	
	public interface OnImageLoadListener {
		void onImageLoadSuccess(Bitmap loadedImage);
		void onImageLoadFailed();
	}
}
