/*
 * Wraps each bitmap image the view is given in a RoundedBitmapDrawable, unless maskDisabled is
 * set, in which case images pass straight to ImageView. A non-bitmap drawable is shown unwrapped
 * and kept as pendingDrawable until draw finds a positive size, then it is rasterized at the
 * view's size and wrapped. Every image change resets appliedRadius to -1 so the next draw reads
 * getRadius once and pushes it to the wrapper.
 */
package com.iflytek.phoneshow.views;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.PixelFormat;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.widget.ImageView;

import com.iflytek.views.MaskedImage.RoundedBitmapDrawable;

/**
 * ImageView that shows its image through a RoundedBitmapDrawable with a
 * subclass-defined corner radius.
 */
public abstract class MaskedImage extends ImageView {
	/**
	 * Current wrapper handed to ImageView, or null when there is no image; setRadiusMargin and
	 * draw update it in place.
	 */
	private RoundedBitmapDrawable roundedDrawable;

	public MaskedImage(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
	}

	public MaskedImage(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public MaskedImage(Context context) {
		super(context);
	}

	/**
	 * When true, the three setters skip wrapping and radius handling entirely.
	 */
	boolean maskDisabled = false;

	@Override
	public void setImageResource(int resId) {
		// Any earlier pending drawable is dropped so a stale one cannot replace this image on the
		// next draw.
		pendingDrawable = null;
		if (maskDisabled) {
			super.setImageResource(resId);
		} else {
			invalidateRadius();
			Drawable drawable = getResources().getDrawable(resId);
			if (drawable == null) {
				roundedDrawable = null;
				super.setImageResource(resId);
			} else if (drawable instanceof BitmapDrawable) {
				Bitmap bitmap = ((BitmapDrawable) drawable).getBitmap();
				roundedDrawable = new RoundedBitmapDrawable(bitmap, getRadius(),
						radiusMargin);
				super.setImageDrawable(roundedDrawable);
			} else {
				// Shown unmasked for now; draw converts it once width and height are positive.
				super.setImageDrawable(drawable);
				pendingDrawable = drawable;
			}
		}
	}

	/**
	 * Renders any drawable into a new bitmap of the given size, replacing a non-positive width or
	 * height with 10 for both, so 0x50 gives 10x10.
	 */
	public static Bitmap drawableToBitmap(final Drawable drawable, int w, int h) {
		if (w <= 0 || h <= 0) {
			w = h = 10;
		}
		// Opaque drawables get RGB_565; anything else gets ARGB_8888 to keep transparency.
		Bitmap bitmap = Bitmap.createBitmap(w, h,
				drawable.getOpacity() != PixelFormat.OPAQUE ? Bitmap.Config.ARGB_8888
						: Bitmap.Config.RGB_565);
		Canvas canvas = new Canvas(bitmap);
		// This overwrites the drawable's own bounds as a side effect.
		drawable.setBounds(0, 0, w, h);
		drawable.draw(canvas);
		return bitmap;
	}

	// Non-bitmap drawable waiting to be rasterized once the view has a size
	private Drawable pendingDrawable;

	@SuppressWarnings("deprecation")
	@Override
	public void setImageDrawable(Drawable drawable) {
		pendingDrawable = null;
		if (maskDisabled) {
			super.setImageDrawable(drawable);
		} else {
			invalidateRadius();
			if (drawable == null) {
				roundedDrawable = null;
				super.setImageDrawable(drawable);
			} else if (drawable instanceof BitmapDrawable) {
				Bitmap bitmap = ((BitmapDrawable) drawable).getBitmap();
				roundedDrawable = new RoundedBitmapDrawable(bitmap, getRadius(),
						radiusMargin);
				super.setImageDrawable(roundedDrawable);
			} else {
				super.setImageDrawable(drawable);
				pendingDrawable = drawable;
			}
		}
	}

	@Override
	public void setImageBitmap(Bitmap bitmap) {
		pendingDrawable = null;
		if (maskDisabled) {
			super.setImageBitmap(bitmap);
		} else {
			invalidateRadius();
			if (bitmap == null) {
				roundedDrawable = null;
			} else {
				roundedDrawable = new RoundedBitmapDrawable(bitmap, getRadius(),
						radiusMargin);
			}
			// A null bitmap passes null to ImageView, clearing the image.
			super.setImageDrawable(roundedDrawable);
		}
	}

	private void convertPendingDrawable() {
		if (pendingDrawable instanceof BitmapDrawable) {
			Bitmap bitmap = ((BitmapDrawable) pendingDrawable).getBitmap();
			roundedDrawable = new RoundedBitmapDrawable(bitmap, getRadius(),
					radiusMargin);
			super.setImageDrawable(roundedDrawable);
			pendingDrawable = null;

		} else if (pendingDrawable instanceof Drawable) {
			// Uses the current view size, so the raster matches what is on screen.
			Bitmap bitmap = drawableToBitmap(pendingDrawable, getWidth(),
					getHeight());
			if (bitmap != null) {
				roundedDrawable = new RoundedBitmapDrawable(bitmap, getRadius(),
						radiusMargin);
				super.setImageDrawable(roundedDrawable);
				pendingDrawable = null;
			}
		}
	}

	public abstract int getRadius();

	/**
	 * -1 means the radius has not yet been applied to the current wrapper.
	 */
	int appliedRadius = -1;
	int radiusMargin = 0;

	/**
	 * Also applied to an existing wrapper; later wrappers receive it at construction.
	 */
	protected void setRadiusMargin(int radiusMargin) {
		this.radiusMargin = radiusMargin;
		if (roundedDrawable != null) {
			roundedDrawable.setMargin(radiusMargin);
		}
	}

	protected int getRadiusMargin() {
		return radiusMargin;
	}

	private void invalidateRadius() {
		appliedRadius = -1;
	}

	@Override
	public void draw(Canvas canvas) {
		if (pendingDrawable != null && getWidth() > 0 && getHeight() > 0) {
			convertPendingDrawable();
		}
		// Runs once per image change, after any pending conversion, so a fresh wrapper gets the
		// radius before drawing.
		if (appliedRadius == -1 && null != roundedDrawable) {
			appliedRadius = getRadius();
			roundedDrawable.setCornerRadius(appliedRadius);
		}
		super.draw(canvas);
	}
}
