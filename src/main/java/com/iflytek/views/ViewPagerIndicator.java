/*
 * Horizontal LinearLayout of square tab views that paints a filled rounded rectangle behind them
 * and keeps its own scroll position matched to an ObservableHorizontalScrollView.
 * setHorizontalScrollView must be called before setTabItemTitles, because the click binding reads
 * the tabs from the scroll view's first child rather than from this layout. Clicking the tab at
 * index i calls setCurrentItem(i) on the public viewPager field, so that field has to be assigned
 * before any tab is clicked.
 */
package com.iflytek.views;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.CornerPathEffect;
import android.graphics.Paint;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.util.DisplayMetrics;
import android.view.View;
import android.view.WindowManager;
import android.widget.LinearLayout;

import java.util.List;

public class ViewPagerIndicator extends LinearLayout{
	private Paint indicatorPaint = new Paint();
	float scrollOffset = 0;
	/** 头Tab容器 */
	private ObservableHorizontalScrollView scrollView;
	private OnPageChangeListener pageChangeListener;
	public ViewPager viewPager;
	private float indicatorOffset;
	private int childViewWidth;

	public ViewPagerIndicator(Context context) {
		this(context, null);
	}

	public ViewPagerIndicator(Context context, AttributeSet attrs) {
		super(context, attrs);
		indicatorPaint.setAntiAlias(true);
		indicatorPaint.setColor(Color.parseColor("#ffffffff"));
		indicatorPaint.setStyle(Paint.Style.FILL);
		indicatorPaint.setPathEffect(new CornerPathEffect(3));
		// On a new instance the width is still 0, so it defaults to 300 px until setChildViewWidth
		// is called.
		if (childViewWidth == 0) childViewWidth = 300;
	}

	public void setChildViewWidth(int childViewWidth) {
		this.childViewWidth = childViewWidth;
	}

	public void setHorizontalScrollView(ObservableHorizontalScrollView scrollView) {
		this.scrollView = scrollView;
		this.scrollView.setHorizontalScrollViewListener(getHorizontalScrollViewListener());
	}

	public void setPaintColor(int color) {
		indicatorPaint.setColor(color);
	}

	@Override
	protected void dispatchDraw(Canvas canvas) {
		// The indicator is drawn before super.dispatchDraw, so the tabs paint over it. It spans
		// childViewWidth starting at indicatorOffset over the full height.
		if (getChildCount() != 0) {
			canvas.save();
			float left = (indicatorOffset + 0);
			float right = indicatorOffset + childViewWidth;
			canvas.drawRect(left, 0f, right, getHeight(), indicatorPaint);
			canvas.restore();
		}
		super.dispatchDraw(canvas);
	}


	public void setTabItemTitles(List<View> listTab) {
		if (listTab != null && listTab.size() > 0) {
			removeAllViews();
			for (int i = 0; i < listTab.size(); i++) {
				// Each tab is added as a childViewWidth by childViewWidth square, so the width has
				// to be set before the titles.
				addView(listTab.get(i), childViewWidth, childViewWidth);
			}
			bindTabClickListeners();
		}
	}

	public void setTabItemTitles(View[] arrTab) {
		if (arrTab != null && arrTab.length > 0) {
			removeAllViews();
			for (int i = 0; i < arrTab.length; i++) {
				addView(arrTab[i], childViewWidth, childViewWidth);
			}
			bindTabClickListeners();
		}
	}

	public void setOnPageChangeListener(OnPageChangeListener listener) {
		this.pageChangeListener = listener;
	}

	private void bindTabClickListeners() {
		// Assumes the scroll view's first child is a LinearLayout holding the tabs; tab i is bound
		// to page i.
		LinearLayout tabContainer = (LinearLayout) scrollView.getChildAt(0);
		int childCount = tabContainer.getChildCount();
		for (int i = 0; i < childCount; i++) {
			final int currentIndex = i;
			View child = tabContainer.getChildAt(i);
			child.setOnClickListener(new OnClickListener() {
				public void onClick(View v) {
					viewPager.setCurrentItem(currentIndex);
				}
			});
		}
	}

	public interface OnPageChangeListener {}
	
	private ObservableHorizontalScrollView.ScrollListener getHorizontalScrollViewListener() {
		return new ObservableHorizontalScrollView.ScrollListener() {
			@Override
			public void onScrollChanged(int tabContainerScrollX) {
				// Mirrors the tab container's horizontal scroll, so the indicator moves together
				// with the tabs.
				scrollTo(tabContainerScrollX, 0);
			}
		};
	}
	
	public int getScreenWidth() {
		WindowManager wm = (WindowManager) getContext().getSystemService(Context.WINDOW_SERVICE);
		DisplayMetrics outMetrics = new DisplayMetrics();
		wm.getDefaultDisplay().getMetrics(outMetrics);
		return outMetrics.widthPixels;
	}
}
