/*
 * Stand-in for the refresh header of this XRecyclerView fork
 * (com.jcodecraeer.xrecyclerview.loadmore, not served by any registry). Pull-to-refresh is not
 * offered (see RefreshLoadMoreLayout), so the header only keeps the height it is given.
 */
package com.jcodecraeer.xrecyclerview.loadmore;

import android.content.Context;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

/**
 * Header above RefreshLoadMoreLayout's content.
 */
public class HeaderLayout extends TextView {

    /** Who refreshes. */
    public RefreshLoadMoreLayout.CallBack callBack;

    /** Makes a closed header. */
    public HeaderLayout(Context context) {
        super(context);
    }

    /** Sets the header's height in pixels (0 closes it). */
    public void setHeaderHeight(int height) {
        setLayoutParams(new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, height));
    }
}
