package com.iflytek.phoneshow.views;

import android.content.Context;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

/**
 * A ViewPager that pages either horizontally (the default) or vertically. Vertically, each page
 * is moved from the horizontal slot the pager gives it to a vertical one, and touch moves are
 * turned by a quarter so that an up or down swipe pages.
 */
public class DirectionalViewPager extends ViewPager {

    /**
     * The setOrientation value for vertical paging.
     */
    private static final int VERTICAL = 1;

    private boolean vertical;

    public DirectionalViewPager(Context context) {
        super(context);
    }

    public DirectionalViewPager(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    /**
     * 1 pages up and down; any other value pages left and right.
     */
    public void setOrientation(int orientation) {
        vertical = orientation == VERTICAL;
        if (vertical) {
            setOverScrollMode(OVER_SCROLL_NEVER);
            setPageTransformer(true, new ViewPager.PageTransformer() {
                @Override
                public void transformPage(View page, float position) {
                    // Undo the horizontal offset and put the page above or below instead.
                    page.setTranslationX(page.getWidth() * -position);
                    page.setTranslationY(page.getHeight() * position);
                }
            });
        } else {
            setPageTransformer(false, null);
        }
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        if (!vertical) {
            return super.onInterceptTouchEvent(ev);
        }
        boolean intercepted = super.onInterceptTouchEvent(swapXY(ev));
        swapXY(ev);
        return intercepted;
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        return super.onTouchEvent(vertical ? swapXY(ev) : ev);
    }

    /**
     * Maps a vertical move onto a horizontal one of the same share of the view's size (and back,
     * when applied twice).
     */
    private MotionEvent swapXY(MotionEvent ev) {
        float width = getWidth();
        float height = getHeight();
        ev.setLocation(ev.getY() / height * width, ev.getX() / width * height);
        return ev;
    }
}
