package com.iflytek.phoneshow.views;

import android.widget.AbsListView;

/**
 * Scroll listener that asks for the next page when the user stops scrolling with the last item
 * (the footer) on screen.
 */
public class AutoLoadFooter implements AbsListView.OnScrollListener {

    /**
     * Asked to load the next page of view.
     */
    public interface OnViewLoadMoreListener {
        void loadMore(AbsListView view);
    }

    private final OnViewLoadMoreListener listener;

    public AutoLoadFooter(OnViewLoadMoreListener listener) {
        this.listener = listener;
    }

    @Override
    public void onScrollStateChanged(AbsListView view, int scrollState) {
        if (scrollState == SCROLL_STATE_IDLE && view.getCount() > 0
                && view.getLastVisiblePosition() == view.getCount() - 1) {
            listener.loadMore(view);
        }
    }

    @Override
    public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
    }
}
