/*
 * Stand-in for the load-more footer of this XRecyclerView fork
 * (com.jcodecraeer.xrecyclerview.loadmore, not served by any registry): it opens when the content
 * reaches its end and calls its CallBack's onLoadMore, at once or when tapped, and shows how the
 * load is going.
 */
package com.jcodecraeer.xrecyclerview.loadmore;

import android.content.Context;
import android.graphics.Color;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

/**
 * Load-more footer below RefreshLoadMoreLayout's content.
 */
public class FooterLayout extends TextView {

    /** Who loads the next page. */
    public RefreshLoadMoreLayout.CallBack callBack;

    private boolean loading;
    private boolean noMore;

    /** Makes a footer; tapping it loads the next page. */
    public FooterLayout(Context context) {
        super(context);
        int padding = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 14,
                context.getResources().getDisplayMetrics());
        setPadding(padding, padding, padding, padding);
        setGravity(Gravity.CENTER);
        setTextColor(Color.GRAY);
        setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                startLoading();
            }
        });
    }

    /** Sets the footer's height in pixels (0 closes it). */
    public void setFooterHeight(int height) {
        setLayoutParams(new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, height));
    }

    /** The content reached its end: load at once (auto) or open and wait for a tap. */
    void reachEnd(boolean auto) {
        if (loading || noMore) {
            return;
        }
        if (auto) {
            startLoading();
        } else {
            setText("点击加载更多");
            setFooterHeight(ViewGroup.LayoutParams.WRAP_CONTENT);
        }
    }

    private void startLoading() {
        if (loading || noMore || callBack == null) {
            return;
        }
        loading = true;
        setText("正在加载…");
        setFooterHeight(ViewGroup.LayoutParams.WRAP_CONTENT);
        callBack.onLoadMore();
    }

    /** The load ended; with noMore the footer stays open saying so, else it closes. */
    void stopLoading(boolean noMore) {
        loading = false;
        this.noMore = noMore;
        if (noMore) {
            setText("没有更多了");
            setFooterHeight(ViewGroup.LayoutParams.WRAP_CONTENT);
        } else {
            setFooterHeight(0);
        }
    }
}
