/*
 * MaskedImage whose corner radius is read from XML in dp, with 3 dp as the default. An optional
 * width-to-height rate lets onMeasure derive the height. Selecting the view insets the masked
 * image by 5 px and paints a rounded highlight behind it, so the highlight shows as a border.
 */
package com.iflytek.views;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;

import com.iflytek.common.ResourceIds;
import com.iflytek.common.util.AppUtil;

public class RoundImageView extends MaskedImage {

	/** 被选中时的高亮显示 */
	protected boolean selected = false;
	Paint highlightPaint = new Paint();
	RectF viewRect = new RectF();
	/** 圆角大小 */
	protected int radius;
	//宽高比,宽/高
	protected float rate = 0f;

	public RoundImageView(Context context, AttributeSet attrs) {
		super(context, attrs);
		if (attrs != null) {
			TypedArray typedArray = context.obtainStyledAttributes(
					attrs, ResourceIds.Styleable.RoundImageView);
			float r = typedArray
					.getFloat(ResourceIds.Styleable.RoundImageView_phone_show_round, -1);
			// -1 is the sentinel for an absent attribute, for both the radius and the rate.
			if (r == -1) {
				radius = AppUtil.dipToPx(context, 3);
			} else {
				//round define in dpi units
				radius = AppUtil.dipToPx(context, r);
			}

			float r2 = typedArray.getFloat(
					ResourceIds.Styleable.RoundImageView_phone_show_rate, -1);
			if (r2 != -1) {
				rate = r2;
			}
			typedArray.recycle();
		}
	}

	/**
	 * Without attributes, radius stays 0, giving square corners, and rate stays 0, leaving
	 * measuring unchanged.
	 */
	public RoundImageView(Context context) {
		super(context);
	}

	public RoundImageView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		if (attrs != null) {
			TypedArray typedArray = context.obtainStyledAttributes(
					attrs, ResourceIds.Styleable.RoundImageView);
			float r = typedArray
					.getFloat(ResourceIds.Styleable.RoundImageView_phone_show_round, -1);
			if (r == -1) {
				radius = AppUtil.dipToPx(context, 3);
			} else {
				//round define in dpi units
				radius = AppUtil.dipToPx(context, r);
			}

			float r2 = typedArray.getFloat(
					ResourceIds.Styleable.RoundImageView_phone_show_rate, -1);
			if (r2 != -1) {
				rate = r2;
			}
			typedArray.recycle();
		}
	}

	@Override
	public void setSelected(boolean selected) {
		super.setSelected(selected);
		this.selected = selected;
		if (this.selected) {
			// The margin insets the wrapper's draw rectangle, which exposes the highlight around
			// the image.
			setRadiusMargin(5);
		} else {
			setRadiusMargin(0);
		}
		invalidate();
	}

	@Override
	protected void onDraw(Canvas canvas) {
		// The highlight fills the whole view with the same radius and is drawn before
		// super.onDraw, so the image covers all of it except the margin.
		if (selected) {
			// 此处绘制选中背景
			highlightPaint.setColor(Color.parseColor("#ff00a7"));
			highlightPaint.setStyle(Paint.Style.FILL);
			viewRect.set(0, 0, getWidth(), getHeight());
			canvas.drawRoundRect(viewRect, radius, radius, highlightPaint);
		}
		super.onDraw(canvas);
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		// 按宽高比计算高度
		if(rate == 1.0f){
			// Rate 1 reuses the width spec, including its mode, which makes the view square.
			heightMeasureSpec = widthMeasureSpec;
		}else if(rate != 0.0f){
			int width = MeasureSpec.getSize(widthMeasureSpec);
			int mode = MeasureSpec.getMode(widthMeasureSpec);
			// For example, a width of 300 and a rate of 1.5 give a height of 200, measured with
			// the width's mode.
			int height = (int)(width/rate);
			heightMeasureSpec = MeasureSpec.makeMeasureSpec(height, mode);
		}
		super.onMeasure(widthMeasureSpec, heightMeasureSpec);
	}

	public void setRate(int rate) {
		this.rate = rate;
	}

	@Override
	public int getRadius() {
		return radius;
	}
}
