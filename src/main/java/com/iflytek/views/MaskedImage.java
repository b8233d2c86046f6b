/*
 * Wraps each image set on this ImageView in a RoundedBitmapDrawable, which paints the bitmap
 * through a shader clipped to a rounded rectangle; the subclass supplies the corner radius through
 * getRadius(). Bitmaps and BitmapDrawables are wrapped at once. Other drawables are shown unmasked
 * and kept in pendingDrawable until draw() runs with a non-zero size; draw() then renders them
 * into a bitmap the size of the view and wraps that. Every setter resets cachedRadius to -1 so the
 * next draw re-reads getRadius(). While maskDisabled is true, the setters pass straight to
 * ImageView.
 */
package com.iflytek.views;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapShader;
import android.graphics.Canvas;
import android.graphics.ColorFilter;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.PixelFormat;
import android.graphics.Rect;
import android.graphics.RectF;
import android.graphics.Shader;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.widget.ImageView;

/**
 * 带圆角遮罩的ImageView.
 * 
 */
public abstract class MaskedImage extends ImageView {

	/**
	 * Wrapper installed as the ImageView drawable. It is null after a null image, and it still
	 * holds the previous wrapper while a non-bitmap drawable is pending.
	 */
	private RoundedBitmapDrawable maskDrawable;
	/**
	 * Non-bitmap drawable waiting for the view to have a size so it can be rasterised. Every
	 * setter clears it, and draw() clears it once it has been wrapped.
	 */
	private Drawable pendingDrawable;
	boolean maskDisabled = false;

	public MaskedImage(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public MaskedImage(Context context) {
		super(context);
	}

	public MaskedImage(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
	}

	@Override
	public void setImageResource(int resId) {
		pendingDrawable = null;
		if (maskDisabled) {
			super.setImageResource(resId);
			return;
		}
		// Marks the radius as stale so draw() pushes the current getRadius() into the new wrapper.
		cachedRadius = -1;
		// The drawable is resolved here instead of in ImageView so that its type can be checked
		// before wrapping.
		Drawable drawable = getResources().getDrawable(resId);
		if (drawable == null) {
			maskDrawable = null;
			super.setImageResource(resId);
		} else if (drawable instanceof BitmapDrawable) {
			maskDrawable = new RoundedBitmapDrawable(
					((BitmapDrawable) drawable).getBitmap(), getRadius(), radiusMargin);
			super.setImageDrawable(maskDrawable);
		} else {
			// Shapes, colours and other non-bitmap drawables are shown unmasked for now, because
			// they need a size before they can be turned into a bitmap.
			super.setImageDrawable(drawable);
			pendingDrawable = drawable;
		}
	}

	@Override
	public void setImageDrawable(Drawable drawable) {
		pendingDrawable = null;
		if (maskDisabled) {
			super.setImageDrawable(drawable);
			return;
		}
		cachedRadius = -1;
		if (drawable == null) {
			maskDrawable = null;
			super.setImageDrawable(drawable);
		} else if (drawable instanceof BitmapDrawable) {
			maskDrawable = new RoundedBitmapDrawable(
					((BitmapDrawable) drawable).getBitmap(), getRadius(), radiusMargin);
			super.setImageDrawable(maskDrawable);
		} else {
			super.setImageDrawable(drawable);
			pendingDrawable = drawable;
		}
	}

	@Override
	public void setImageBitmap(Bitmap bm) {
		pendingDrawable = null;
		if (maskDisabled) {
			super.setImageBitmap(bm);
			return;
		}
		cachedRadius = -1;
		if (bm == null) {
			maskDrawable = null;
		} else {
			maskDrawable = new RoundedBitmapDrawable(bm, getRadius(), radiusMargin);
		}
		// With a null bitmap this installs null, which clears the image.
		super.setImageDrawable(maskDrawable);
	}

	/**
	 * Pixel inset applied on every side of the wrapper's draw rectangle. RoundImageView sets it to
	 * 5 while selected so that its highlight shows around the image.
	 */
	int radiusMargin = 0;

	/**
	 * Pushes the margin into the live wrapper, which recomputes its draw rectangle at once without
	 * being rebuilt.
	 */
	protected void setRadiusMargin(int margin) {
		this.radiusMargin = margin;
		if (maskDrawable != null) {
			maskDrawable.setMargin(radiusMargin);
		}
	}

	protected int getRadiusMargin() {
		return radiusMargin;
	}

	/**
	 * -1 means the wrapper's corner radius has not been refreshed since the last image change.
	 */
	int cachedRadius = -1;

	@Override
	public void draw(Canvas canvas) {
		// Deferred wrapping waits until layout has given the view a size, because the drawable is
		// rasterised at exactly that size.
		if ((pendingDrawable != null) && (getWidth() > 0) && (getHeight() > 0)) {
			if (pendingDrawable instanceof BitmapDrawable) {
				maskDrawable = new RoundedBitmapDrawable(
						((BitmapDrawable) pendingDrawable).getBitmap(), getRadius(), radiusMargin);
				super.setImageDrawable(maskDrawable);
				pendingDrawable = null;
			} else if (pendingDrawable instanceof Drawable) {
				Drawable drawable = pendingDrawable;
				int width = getWidth();
				int height = getHeight();
				if (width <= 0 || height <= 0) {
					width = 10;
					height = 10;
				}
				// Drawables that are not opaque need an alpha channel; opaque ones use the smaller
				// RGB_565 config. For example, a 200x100 view produces a 200x100 bitmap.
				Bitmap bitmap = Bitmap.createBitmap(width, height,
						(drawable.getOpacity() != PixelFormat.OPAQUE) ? Bitmap.Config.ARGB_8888
								: Bitmap.Config.RGB_565);
				Canvas canvasNew = new Canvas(bitmap);
				drawable.setBounds(0, 0, width, height);
				drawable.draw(canvasNew);
				if (bitmap != null) {
					maskDrawable = new RoundedBitmapDrawable(bitmap, getRadius(), radiusMargin);
					super.setImageDrawable(maskDrawable);
					pendingDrawable = null;
				}
			}
		}
		// Wrappers built while a subclass constructor is still running get its radius before that
		// radius is assigned. One example is an XML src set by ImageView's constructor, which gets
		// 0 from RoundImageView. Refreshing the radius once per image at draw time picks up the
		// real value.
		if (cachedRadius == -1) {
			if (maskDrawable != null) {
				cachedRadius = getRadius();
				maskDrawable.setCornerRadius(cachedRadius);
			}
		}
		super.draw(canvas);
	}

	public abstract int getRadius();

	/**
	 * Fills drawRect with a paint whose shader is the bitmap, scaled to cover the bounds and
	 * centre-cropped. margin shrinks drawRect on every side, and cornerRadius is read on every
	 * draw, so changing either takes effect at the next draw.
	 */
	public static final class RoundedBitmapDrawable extends Drawable {
		protected final BitmapShader shader;
		protected final RectF bitmapRect;
		protected final RectF drawRect = new RectF();
		protected float cornerRadius;
		protected int margin;
		protected final Paint paint;
		private Rect bounds;
		private Bitmap bitmap;

		public RoundedBitmapDrawable(Bitmap bitmap, int cornerRadiusPixels, int margin) {
			this.cornerRadius = cornerRadiusPixels;
			this.margin = margin;
			this.bitmap = bitmap;
			shader = new BitmapShader(bitmap, Shader.TileMode.CLAMP, Shader.TileMode.CLAMP);
			// Source rectangle inset by the margin given at construction; setMargin does not
			// update it.
			bitmapRect = new RectF(margin, margin, bitmap.getWidth() - margin,
					bitmap.getHeight() - margin);
			paint = new Paint();
			paint.setAntiAlias(true);
			paint.setShader(shader);
		}

		public final void setCornerRadius(int cornerRadius) {
			this.cornerRadius = cornerRadius;
		}

		/**
		 * Bounds are kept from the last onBoundsChange so that a new margin can be applied without
		 * waiting for a layout change.
		 */
		public final void setMargin(int margin) {
			this.margin = margin;
			if (bounds != null) {
				onBoundsChange(bounds);
			}
		}

		@Override
		protected final void onBoundsChange(Rect bounds) {
			super.onBoundsChange(bounds);
			this.bounds = bounds;
			// For example, 100x100 bounds with margin 5 give a draw rectangle from (5,5) to
			// (95,95).
			drawRect.set(margin, margin, bounds.width() - margin, bounds.height() - margin);
			// Resize the original bitmap to fill the image bounds
			Matrix shaderMatrix = new Matrix();
			shaderMatrix.setRectToRect(bitmapRect, drawRect, Matrix.ScaleToFit.FILL);

			float dx = 0;
			float dy = 0;

			// Aspect ratios are compared by cross-multiplying. For a 400x200 bitmap in 100x100
			// bounds, 400*100 > 100*200, so scale = 100/200 = 0.5, the scaled width is 200, and dx
			// = (100-200)/2 = -50 centres the crop horizontally.
			int width1 = bitmap.getWidth();
			int height1 = bitmap.getHeight();
			int width2 = bounds.width();
			int height2 = bounds.height();
			float scale;
			// 缩放时用短边居中，长边截取：
		    if (width1 * height2 > width2 * height1) {
				// pictures width longer, we scale base on height
		    	scale = (float)height2 / height1;
				dx = (width2 - width1 * scale) * 0.5f;
			} else {
				// pictures height longer, we scale base on width
				scale = (float) width2 / width1;
				dy = (height2 - height1 * scale) * 0.5f;
			}
			shaderMatrix.setScale(scale, scale);
			// Offsets are rounded to whole pixels by adding 0.5 and then truncating toward zero.
			shaderMatrix.postTranslate((int) (dx + 0.5f), (int) (dy + 0.5f));

			shader.setLocalMatrix(shaderMatrix);
		}

		@Override
		public final void draw(Canvas canvas) {
			canvas.drawRoundRect(drawRect, cornerRadius, cornerRadius, paint);
		}

		@Override
		public final int getOpacity() {
			// Always translucent, because the corners outside the rounded rectangle stay
			// transparent.
			return PixelFormat.TRANSLUCENT;
		}

		@Override
		public final void setAlpha(int alpha) {
			paint.setAlpha(alpha);
		}

		@Override
		public final void setColorFilter(ColorFilter cf) {
			paint.setColorFilter(cf);
		}
	}

}
