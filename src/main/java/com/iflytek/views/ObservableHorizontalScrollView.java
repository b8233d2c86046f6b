package com.iflytek.views;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.HorizontalScrollView;

/**
 * A HorizontalScrollView that reports each change of its horizontal scroll position to a listener.
 */
public class ObservableHorizontalScrollView extends HorizontalScrollView {

    private ScrollListener scrollListener;

    public ObservableHorizontalScrollView(Context context) {
        super(context);
    }

    public ObservableHorizontalScrollView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public ObservableHorizontalScrollView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    /**
     * Sets the listener told of every scroll change; null removes it.
     */
    public void setHorizontalScrollViewListener(ScrollListener listener) {
        this.scrollListener = listener;
    }

    @Override
    protected void onScrollChanged(int l, int t, int oldl, int oldt) {
        super.onScrollChanged(l, t, oldl, oldt);
        if (scrollListener != null) {
            scrollListener.onScrollChanged(l);
        }
    }

    /**
     * Receives the new horizontal scroll offset.
     */
    public interface ScrollListener {
        /**
         * Called after the view scrolled.
         *
         * @param scrollX the new horizontal scroll offset in pixels
         */
        void onScrollChanged(int scrollX);
    }
}
