package com.iflytek.phoneshow.views;

import android.animation.ArgbEvaluator;
import android.content.Context;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.view.View;

/**
 * Background view whose colour follows a pager: one colour per page, blended while the pager is
 * between two pages. It passes the pager's events on to the listener set with
 * setOnPageChangeListener, which moves the colour with seek.
 */
public class ColorAnimationView extends View implements ViewPager.OnPageChangeListener {

    /**
     * seek positions run from 0 (first page) to SEEK_RANGE (last page).
     */
    private static final int SEEK_RANGE = 3000;

    private final ArgbEvaluator evaluator = new ArgbEvaluator();

    private int pageCount;

    private int[] colors;

    private ViewPager.OnPageChangeListener onPageChangeListener;

    public ColorAnimationView(Context context) {
        super(context);
    }

    public ColorAnimationView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    /**
     * Follows pager, which has count pages coloured colors[0..count-1], and shows the first
     * colour.
     */
    public void setmViewPager(DirectionalViewPager pager, int count, int[] colors) {
        this.pageCount = count;
        this.colors = colors;
        pager.addOnPageChangeListener(this);
        seek(0);
    }

    /**
     * Receives the pager's events after they reach this view.
     */
    public void setOnPageChangeListener(ViewPager.OnPageChangeListener listener) {
        this.onPageChangeListener = listener;
    }

    /**
     * Sets the colour for a position between 0 (first page) and 3000 (last page).
     */
    public void seek(int position) {
        float page = pageCount > 1 ? (float) position / SEEK_RANGE * (pageCount - 1) : 0;
        int index = Math.max(0, Math.min((int) page, pageCount - 1));
        int next = Math.min(index + 1, pageCount - 1);
        int color = (Integer) evaluator.evaluate(page - index, colors[index], colors[next]);
        setBackgroundColor(color);
    }

    @Override
    public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
        if (onPageChangeListener != null) {
            onPageChangeListener.onPageScrolled(position, positionOffset, positionOffsetPixels);
        }
    }

    @Override
    public void onPageSelected(int position) {
        if (onPageChangeListener != null) {
            onPageChangeListener.onPageSelected(position);
        }
    }

    @Override
    public void onPageScrollStateChanged(int state) {
        if (onPageChangeListener != null) {
            onPageChangeListener.onPageScrollStateChanged(state);
        }
    }
}
