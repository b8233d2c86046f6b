/*
 * Stand-in for the load-more layout of this XRecyclerView fork
 * (com.jcodecraeer.xrecyclerview.loadmore, not served by any registry): a vertical layout around
 * one scrolling content view (its child in the layout file), with a header above it and a
 * load-more footer below it. When the content is scrolled to its end the footer appears and the
 * next page is loaded (at once with auto load-more, else when the footer is tapped) through the
 * CallBack. Pull-to-refresh is not offered: the app turns it off and has no call that ends a
 * refresh, so the header stays closed.
 */
package com.jcodecraeer.xrecyclerview.loadmore;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.util.AttributeSet;
import android.view.View;
import android.widget.LinearLayout;

/**
 * Layout with a content view and a load-more footer.
 */
public class RefreshLoadMoreLayout extends LinearLayout {

    /** The context the header and footer are made with. */
    public Context mContext;
    /** The header, placed above the content by the caller. */
    public HeaderLayout mHeaderLayout;
    /** The load-more footer, placed below the content by the caller. */
    public FooterLayout mFooterLayout;

    private CallBack callBack;
    private View contentView;
    private boolean canRefresh;
    private boolean showLastRefreshTime;
    private String keyLastRefreshTime;
    private String dateFormat;
    private boolean canLoadMore;
    private boolean autoLoadMore;
    private boolean multiTask;

    /** Makes the layout in code. */
    public RefreshLoadMoreLayout(Context context) {
        super(context);
        init(context);
    }

    /** Makes the layout from a layout file. */
    public RefreshLoadMoreLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context);
    }

    private void init(Context context) {
        mContext = context;
        setOrientation(VERTICAL);
    }

    /** Takes the child from the layout file as the content; it fills the room left by header and footer. */
    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        if (getChildCount() > 0) {
            contentView = getChildAt(0);
            contentView.setLayoutParams(new LayoutParams(LayoutParams.MATCH_PARENT, 0, 1f));
            if (contentView instanceof RecyclerView) {
                ((RecyclerView) contentView).addOnScrollListener(new RecyclerView.OnScrollListener() {
                    @Override
                    public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
                        if (dy > 0 && !recyclerView.canScrollVertically(1)) {
                            onContentEnd();
                        }
                    }
                });
            }
        }
    }

    /** The content reached its end: offer or start loading the next page. */
    private void onContentEnd() {
        if (!canLoadMore || mFooterLayout == null || mFooterLayout.callBack == null) {
            return;
        }
        mFooterLayout.reachEnd(autoLoadMore);
    }

    /** Returns the content view from the layout file. */
    public View getContentView() {
        return contentView;
    }

    /** Returns who refreshes and loads more. */
    public CallBack getCallBack() {
        return callBack;
    }

    /** Sets who refreshes and loads more; the header and footer are given it by the caller. */
    public void setCallBack(CallBack callBack) {
        this.callBack = callBack;
    }

    /** Ends a load-more; noMore true means there are no more pages, which the footer then says. */
    public void stopLoadMore(boolean noMore) {
        if (mFooterLayout != null) {
            mFooterLayout.stopLoading(noMore);
        }
    }

    /** Sets whether pull-to-refresh is wanted (it is not offered; see the class comment). */
    public void setCanRefresh(boolean canRefresh) {
        this.canRefresh = canRefresh;
    }

    /** Sets whether the header would show the last refresh time. */
    public void setIsShowLastRefreshTime(boolean show) {
        this.showLastRefreshTime = show;
    }

    /** Sets the key the last refresh time would be kept under. */
    public void setHeaderKeyLastRefreshTime(String key) {
        this.keyLastRefreshTime = key;
    }

    /** Sets the date format the header would show the last refresh time in. */
    public void setHeaderDateFormat(String format) {
        this.dateFormat = format;
    }

    /** Turns load-more on or off. */
    public void setCanLoadMore(boolean canLoadMore) {
        this.canLoadMore = canLoadMore;
    }

    /** true: reaching the end loads at once; false: the footer asks to be tapped. */
    public void setSupportAutoLoadMore(boolean auto) {
        this.autoLoadMore = auto;
    }

    /** Sets whether a load-more may run during a refresh. */
    public void setMultiTask(boolean multiTask) {
        this.multiTask = multiTask;
    }

    /**
     * Refreshes and loads pages for the layout.
     */
    public interface CallBack {
        /** Reload from the first page. */
        void onRefresh();

        /** Load the next page, then call stopLoadMore. */
        void onLoadMore();
    }

    /**
     * The settings a caller applies to the layout.
     */
    public static class Config {
        /** Who refreshes and loads more. */
        public CallBack callBack;
        /** See setCanRefresh. */
        public boolean canRefresh;
        /** See setIsShowLastRefreshTime. */
        public boolean showLastRefreshTime;
        /** See setHeaderKeyLastRefreshTime. */
        public String keyLastRefreshTime;
        /** See setHeaderDateFormat. */
        public String dateFormat;
        /** See setCanLoadMore. */
        public boolean canLoadMore;
        /** See setSupportAutoLoadMore. */
        public boolean autoLoadMore;
        /** See setMultiTask. */
        public boolean multiTask;

        /** Settings for the given CallBack, everything else off. */
        public Config(CallBack callBack) {
            this.callBack = callBack;
        }
    }
}
