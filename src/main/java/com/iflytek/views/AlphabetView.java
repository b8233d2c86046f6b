/*
 * Draws a vertical column of letters, one per equal-height cell inside the padding, with the
 * selected letter in selectColor and the rest in defaultColor. A touch's y position is scaled to a
 * letter index. Down and move events store that index, report the letter to the changed listener
 * and redraw, and down also swaps in the touch-down background. Up or cancel reports the release
 * and restores the touch-up background. The changed listener must be set before a touch reaches a
 * letter, since it is called without a null check.
 */
package com.iflytek.views;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.drawable.Drawable;
import android.support.v4.view.ViewCompat;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

import com.iflytek.common.ResourceIds;

public class AlphabetView extends View {
	/**
	 * Default alphabet of 28 entries: "@", A to Z, then "#".
	 */
	public static final String[] letters = new String[]{ "@","A", "B", "C", "D", "E", "F", "G", "H", "I", "J", "K", "L", "M", "N", "O", "P", "Q", "R", "S", "T", "U", "V", "W", "X", "Y", "Z","#" };

	private String[] alphabet = letters;// 字母
	private int defaultColor = Color.RED;// 默认颜色
	private int selectColor = Color.BLUE;// 被选中颜色
	private int textSize = 25;// 字体大小
	/**
	 * Starts at 0, so "@" is highlighted before any touch. Release does not reset it, so the last
	 * touched letter stays highlighted.
	 */
	private int selectedIndex = 0;//选中

	private OnTouchLetterChangedListener changedListener;// 监听器
	private OnTouchLetterReleasedListener releasedListener;
	Paint paint = new Paint();// 画笔
	
	private Drawable touchDownBg = null;
	private Drawable touchUpBg = null;
	/**
	 * Zero or less means no height cap, which onMeasure checks first.
	 */
	private int maxHeight = 0;

	public AlphabetView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		TypedArray array = context.getTheme().obtainStyledAttributes(attrs, ResourceIds.Styleable.AlphabetView, defStyle, 0);
		int cnt = array.getIndexCount();
		// Visits only attributes present in the set or style, so absent ones keep the field
		// defaults above.
		for (int i = 0; i < cnt; i++) {
			int index = array.getIndex(i);
			if (index == ResourceIds.Styleable.AlphabetView_touch_down_bg){
				this.touchDownBg = array.getDrawable(index); 
			}else if (index == ResourceIds.Styleable.AlphabetView_touch_up_bg){
				this.touchUpBg = array.getDrawable(index); 
			}else if (index == ResourceIds.Styleable.AlphabetView_default_textcolor) {
				setDefaultColor(array.getColor(index, 0));
			} else if (index == ResourceIds.Styleable.AlphabetView_select_textcolor) {
				setSelectColor(array.getColor(index, 0));
			} else if (index == ResourceIds.Styleable.AlphabetView_alphabetTextSize) {
				// Keeps the 25 px default if the dimension cannot be resolved.
				textSize= array.getDimensionPixelSize(index, textSize);
			} else if ( index == ResourceIds.Styleable.AlphabetView_maxHeight ){
				maxHeight = array.getDimensionPixelOffset(index, 0);
			}
		}
		array.recycle();
	}

	public AlphabetView(Context context) {
		this(context, null);
	}

	public AlphabetView(Context context, AttributeSet attrs) {
		this(context, attrs, 0);
	}
	
	/** 绘制字母 */
	@Override
	protected void onDraw(Canvas canvas) {
		super.onDraw(canvas);
		int width = getWidth(); // 获取组件的宽度
		int height = getHeight() - getPaddingTop() - getPaddingBottom();// 获取对应高度
		// Integer cell height, with each letter's baseline at the bottom of its cell. For example,
		// 560 px / 28 letters = 20 px, so the first baseline is 20 px below the top padding.
		int itemHeight = height / alphabet.length;// 获得单元格高度

		/** 循环所有字母 */
		for (int i = 0; i < alphabet.length; i++) {
			// 设置颜色。如果当前的索引等于触摸滑动到的字母
			if (i != selectedIndex) {
				paint.setColor(defaultColor);
				paint.setAntiAlias(true);
				paint.setTextSize(textSize);
			} else {
				paint.setTextSize(textSize);
				paint.setColor(selectColor);
			}

			// Centers the letter horizontally, where width / 2 is integer division. For example,
			// width 40 and a letter 12 px wide give 20 - 6 = 14.
			float xPos = width / 2 - paint.measureText(alphabet[i]) / 2; // 获得当前字母的x像素值即水平居中
			canvas.drawText(alphabet[i], xPos, getPaddingTop() + itemHeight * (i + 1), paint);
			// Clears color, size and anti-aliasing so the next letter's branch starts from a blank
			// paint.
			paint.reset();
		}
	}

	@Override
	public boolean dispatchTouchEvent(MotionEvent event) {
		int height = getHeight() - getPaddingTop() - getPaddingBottom();
		// Before layout, or when padding takes the whole height, the event is not consumed.
		if( height <= 0 ) return false;
		
		final float y = event.getY() - getPaddingTop();
		// Scales the offset into cell indices, truncating toward zero. For example, height 560 and
		// y 95 give 95 * 28 / 560 = 4.75, so index 4, "D". A y of -10 gives -0.5, which truncates
		// to 0, so a touch just above the content still selects the first letter; indices past the
		// end are filtered below.
		final int letterIndex = (int) (y * alphabet.length / height);
		switch (event.getAction()) {
		case MotionEvent.ACTION_DOWN:// 手指按下
			if (letterIndex >= 0 && letterIndex < alphabet.length) {
				selectedIndex = letterIndex;
				changedListener.onTouchLetterChangedListener(alphabet[letterIndex]);// 改变值
				// Without a touch_down_bg attribute this drawable is null, which removes the
				// background.
				ViewCompat.setBackground(this, touchDownBg);
				invalidate();
			}
			break;
		case MotionEvent.ACTION_MOVE:// 手指移动
			if (letterIndex >= 0 && letterIndex < alphabet.length) {
				selectedIndex = letterIndex;
				changedListener.onTouchLetterChangedListener(alphabet[letterIndex]);// 改变值
				invalidate();
			}
			break;
		case MotionEvent.ACTION_UP:// 手指抬起
		// Cancel is handled as a release, so the listener is told and the background is restored
		// either way.
		case MotionEvent.ACTION_CANCEL:
			if (releasedListener != null) {
				releasedListener.onTouchLetterReleasedListener();
			}
			ViewCompat.setBackground(this, touchUpBg);
			invalidate();
			break;

		}
		// Returns true without calling super, so the view keeps receiving the rest of the gesture
		// and no OnTouchListener or click handling runs.
		return true;
	}

	/** 设置字母,否则则用默认字母 */
	public void setAlphabet(String[] alphabet) {
		// Does not redraw. The array must be non-null and non-empty, because onDraw divides the
		// height by its length and touch mapping scales by it.
		this.alphabet = alphabet;
	}

	/** 设置默认颜色 */
	public void setDefaultColor(int defaultColor) {
		this.defaultColor = defaultColor;
	}

	/** 按下颜色 */
	public void setSelectColor(int selectColor) {
		this.selectColor = selectColor;
	}

	/** 按下监听器 */
	public void setOnTouchLetterChangedListener(
			OnTouchLetterChangedListener onTouchLetterChangedListener) {
		this.changedListener = onTouchLetterChangedListener;
	}
	
	public void setOnTouchLetterReleasedListener(
			OnTouchLetterReleasedListener onTouchLetterReleasedListener) {
		this.releasedListener = onTouchLetterReleasedListener;
	}

	//点击监听AlphabetView
	public interface OnTouchLetterChangedListener {
		 void onTouchLetterChangedListener(String letter);
	}
	
	//松开监听
	public interface OnTouchLetterReleasedListener {
		 void onTouchLetterReleasedListener();
	}
	 
	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec){
		if( maxHeight <= 0 )
			super.onMeasure(widthMeasureSpec, heightMeasureSpec);
		else {
			MeasureSpec.getMode(widthMeasureSpec);
			int h = MeasureSpec.getSize(heightMeasureSpec);
			int hm = MeasureSpec.getMode(heightMeasureSpec);
		
			// The cap applies only under AT_MOST with a larger offer, and an EXACTLY height is
			// kept. For example, maxHeight 600 with AT_MOST 900 measures 600 high, while the width
			// is always the offered size.
			if( h > maxHeight && hm == View.MeasureSpec.AT_MOST ){
				setMeasuredDimension(MeasureSpec.getSize(widthMeasureSpec), maxHeight);
			}else {
				setMeasuredDimension(MeasureSpec.getSize(widthMeasureSpec), h);
			}
		}
	  }
}
