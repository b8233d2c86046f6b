/*
 * LinearLayout whose whole drawing is clipped to a rounded rectangle. draw() paints a white
 * rounded rectangle into an offscreen layer, then draws the layout and its children into a second
 * layer that is composited with SRC_IN, so only pixels inside the rounded shape survive. bounds
 * follows the view size from onLayout, and radius defaults to 3 dp.
 */
package com.iflytek.views;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.widget.LinearLayout;

import com.iflytek.common.util.AppUtil;

/**
 * 可以圆角的LinearLayout，外观效果与本包的MaskedImage一致
 * 
 */
public class RadiusLayout extends LinearLayout {

	public RadiusLayout(Context context, AttributeSet attrs) {
		super(context, attrs);
		initPaints();
	}

	private void initPaints() {
		maskPaint.setAntiAlias(true);
		maskPaint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.SRC_IN));

		fillPaint.setAntiAlias(true);
		fillPaint.setColor(Color.WHITE);
	}

	public RadiusLayout(Context context) {
		super(context);
		initPaints();

	}

	public RadiusLayout(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		initPaints();
	}

	/**
	 * Field initialisers run after the LinearLayout constructor returns, so getContext() is
	 * already available here.
	 */
	private float radius = AppUtil.dipToPx(getContext().getApplicationContext(), 3);

	public void setRectAdius(float adius) {
		this.radius = adius;
		invalidate();
	}

	private final RectF bounds = new RectF();
	private final Paint maskPaint = new Paint();
	private final Paint fillPaint = new Paint();

	@Override
	protected void onLayout(boolean changed, int l, int t, int r, int b) {
		super.onLayout(changed, l, t, r, b);
		int w = getWidth();
		int h = getHeight();
		bounds.set(0, 0, w, h);
	}

	@Override
	public void draw(Canvas canvas) {
		// The layers are restored in reverse order. The inner restore applies the SRC_IN mask, and
		// the outer restore composites the result onto the canvas.
		canvas.saveLayer(bounds, fillPaint, Canvas.ALL_SAVE_FLAG);
		canvas.drawRoundRect(bounds, radius, radius, fillPaint);
		canvas.saveLayer(bounds, maskPaint, Canvas.ALL_SAVE_FLAG);
		super.draw(canvas);
		canvas.restore();
		canvas.restore();
	}
}
