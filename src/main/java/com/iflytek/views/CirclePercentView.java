/*
 * Draws a progress badge in layers: a filled circle touching the top edge, a ring whose arc grows
 * clockwise from the top with the percent, an inner disk, an optional bitmap centered on the
 * circle, and the text prefix plus percent centered below it. Sizes, colors and the starting
 * percent come from XML attributes. onMeasure derives the radius from the bitmap when none was
 * given and sizes the view for wrap-content. Each setter stores its value and posts a redraw.
 */
package com.iflytek.views;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.View;

import com.iflytek.common.ResourceIds;
import com.iflytek.common.util.AppUtil;

public class CirclePercentView extends View {
 	private Paint bigPaint = new Paint();
	private Paint strokePaint = new Paint();
	private Paint innerPaint = new Paint();
	private Paint textPaint = new Paint();
	
	private Bitmap circleBitmap;
	private int percent;
	private int sweepAngle;
	private String textPrefix = "当前进度 ";
	
	private int smallFullColor;	//圆环的颜色
	private int smallColor;
	private int bigColor;
	private int centerTextColor;
	private int radius; // 圆的半径
	private int percentValue; // 进度
	private float stripeWidth; // 圆环的宽度
	private float centerTextSize;
	private int textMarginFromCircle;

	public CirclePercentView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		
		TypedArray typedArray = context.obtainStyledAttributes(attrs,
					ResourceIds.Styleable.CirclePercentView, defStyle, 0);
		
		stripeWidth = typedArray.getDimension(ResourceIds.Styleable.CirclePercentView_stripeWidth, AppUtil.dipToPx(
				context, 3));
		percentValue = typedArray.getInteger(ResourceIds.Styleable.CirclePercentView_percent, 0);
		smallColor = typedArray.getColor(ResourceIds.Styleable.CirclePercentView_smallColor, 0xFFAFB4DB);
		smallFullColor = typedArray.getColor(ResourceIds.Styleable.CirclePercentView_smallFullColor, 0x153F53);
		bigColor = typedArray.getColor(ResourceIds.Styleable.CirclePercentView_bigColor, 0xFF6950A1);
		
		centerTextSize = typedArray.getDimensionPixelSize(
				ResourceIds.Styleable.CirclePercentView_centerTextSize,
				(int) (context.getResources().getDisplayMetrics().scaledDensity * 20 + 0.5f));
		centerTextColor = typedArray.getColor(
				ResourceIds.Styleable.CirclePercentView_centerTextColor, Color.WHITE);
		radius = typedArray.getDimensionPixelSize(
				ResourceIds.Styleable.CirclePercentView_radius, 0);
		
		textMarginFromCircle = typedArray.getDimensionPixelSize(
				ResourceIds.Styleable.CirclePercentView_textMarginFromCircle,
				AppUtil.dipToPx(context, 5));
		
		textPaint.setTextSize(centerTextSize);
		textPaint.setColor(centerTextColor);
		
		typedArray.recycle();
	}

	public CirclePercentView(Context context) {
		this(context, null);
	}

	public CirclePercentView(Context context, AttributeSet attrs) {
		this(context, attrs, 0);
	}
	
	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec){
		int widthModel= MeasureSpec.getMode(widthMeasureSpec);
		int heightModel = MeasureSpec.getMode(heightMeasureSpec);
		
		int width = MeasureSpec.getSize(widthMeasureSpec);
		int height = MeasureSpec.getSize(heightMeasureSpec);
		
		// Derives the radius from the bitmap plus a 30 dp border, taking half the larger side. For
		// example, a 100 x 80 bitmap at density 2 adds 60 px, giving 160 x 140 and radius 80.
		// After that the radius is nonzero and is kept.
		if( radius == 0  && circleBitmap != null ){
			int border = AppUtil.dipToPx(getContext(), 30);
			int w = circleBitmap.getWidth()+border;
			int h = circleBitmap.getHeight()+border;
			
			if( h > w )
				radius = h/2;
			else 
				radius = w/2;
		}
		
		if( widthModel == MeasureSpec.AT_MOST ){
			// Wrap-content width is the diameter plus the stroke width, widened to the bitmap
			// width or to the text at its widest value "100%". For example, radius 80 and stripe 6
			// give 166 px unless the text is wider.
			int w = radius * 2 + (int)(stripeWidth + 0.5);
			if( circleBitmap != null && w<circleBitmap.getWidth() )
				w = circleBitmap.getWidth();
			
			String text = (textPrefix==null?"":textPrefix)+"100%";
			float textSize = textPaint.measureText(text);
			if( w < textSize ){
				w = (int) (textSize + 0.5);
			}
			width = w;
		}
		if( heightModel == MeasureSpec.AT_MOST ){
			Paint.FontMetrics m = textPaint.getFontMetrics();
			// Text line height runs from the font's top to its descent, plus 2 px, the same value
			// onDraw uses.
			int h = (int)Math.ceil(m.descent - m.top) + 2;
			
			int y = radius * 2 + (int) (stripeWidth + 0.5);
			if( circleBitmap != null && y<circleBitmap.getHeight() )
				y = circleBitmap.getHeight();
			// Height stacks the circle, a text margin above and below, and the text line.
			y = y + textMarginFromCircle*2 + h;
			height = y;
		}
		
		setMeasuredDimension(width, height);
	}

	@Override
	protected void onDraw(Canvas canvas) {
		int percent = percentValue;
		// Converts percent to degrees, truncating. For example, 45 percent gives 162 degrees and
		// 100 gives a full 360.
		sweepAngle = (int) (percent * 3.6);

		// 大圆
		bigPaint.setAntiAlias(true);
		bigPaint.setColor(bigColor);
		final int center = (getWidth() / 2);
		int y = radius;
		canvas.drawCircle(center, y, radius, bigPaint);

		// 圆环
		strokePaint.setAntiAlias(true);
		// The arc path is inset by stripeWidth on every side, and the stroke is centered on it.
		// The ring therefore lies between 0.5 and 1.5 stripe widths inside the outer circle.
		RectF oval = new RectF(center - radius + stripeWidth, y - radius
				+ stripeWidth, radius + center - stripeWidth, y + radius
				- stripeWidth);
		strokePaint.setStyle(Paint.Style.STROKE);
		strokePaint.setStrokeWidth(stripeWidth);
		
		strokePaint.setColor(smallFullColor);
		// The full track is drawn first so the progress arc painted over it stays visible. An
		// angle of 270 degrees is the top of the oval.
		canvas.drawArc(oval, 270, 360, false, strokePaint);
		strokePaint.setColor(smallColor);
		canvas.drawArc(oval, 270, sweepAngle, false, strokePaint);

		// 圆
		innerPaint.setAntiAlias(true);
		innerPaint.setColor(bigColor);
		// Drawn after the ring with the arc's centerline radius, so it covers the ring's inner
		// half.
		canvas.drawCircle(center, y, radius - stripeWidth, innerPaint);
		if (circleBitmap != null) {
			int offX = center - circleBitmap.getWidth() / 2;
			int offY = y - circleBitmap.getHeight() / 2;
			canvas.drawBitmap(circleBitmap, offX, offY, strokePaint);
		}

		//text
		String text = (textPrefix==null?"":textPrefix)+percent+"%";
		Paint.FontMetrics m = textPaint.getFontMetrics();
		
		float textSize = textPaint.measureText(text);
		int left = center - (int)(textSize / 2);
		int top = radius*2+textMarginFromCircle;
		int h = (int)Math.ceil(m.descent - m.top) + 2;
		
		Rect rect = new Rect(left, top, left+(int)textSize, top + h);
		// Centers the text vertically in the rectangle below the circle, offsetting from the
		// font's top and bottom metrics.
		int baseline = (int) ((rect.bottom + rect.top - m.bottom - m.top) / 2);
		canvas.drawText(text, (getWidth() - textSize) / 2, baseline,textPaint);
	}
	
	public void setPercent(int value){
		// Caps values above 100, while smaller values, including negatives, pass through. Both
		// fields are set, and onDraw reads percentValue.
		percent = value>100?100:value;
		percentValue = percent;
		// postInvalidate lets this setter be called from a thread other than the UI thread.
		postInvalidate();
	}

	public void setRadius(int radius) {
		// Only redraws; the measured size is not recomputed.
		this.radius = radius;
		postInvalidate();
	}

	public void setCircleBitmap(Bitmap bitmap) {
		circleBitmap = bitmap;
		postInvalidate();
	}
	
	public Bitmap getCircleBitmap(){
		return circleBitmap;
	}
	
	public void setTextPrefix(String prefix){
		textPrefix = prefix;
		postInvalidate();
	}
	public String getTextPrefix(){
		return textPrefix;
	}
}
