/*
 * Stand-in for XRecyclerView (com.jcodecraeer.xrecyclerview, this fork is not served by any
 * registry): a RecyclerView with a load-more footer under the adapter's items. When the footer
 * comes into view and scrolling stops (or the footer is tapped), it calls the LoadingListener's
 * onLoadMore; the caller then reports how the load ended.
 */
package com.jcodecraeer.xrecyclerview;

import android.content.Context;
import android.graphics.Color;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import java.util.List;

/**
 * RecyclerView that loads more items when scrolled to its end.
 */
public class XRecyclerView extends RecyclerView {

    /** Result for loadMoreComplete: the page loaded. */
    private static final int LOAD_OK = 1;
    /** Result for loadMoreComplete: the page failed for want of a network. */
    private static final int LOAD_NO_NETWORK = -1;

    private static final int STATE_IDLE = 0;
    private static final int STATE_LOADING = 1;
    private static final int STATE_FAILED = 2;
    private static final int STATE_NO_NETWORK = 3;
    private static final int STATE_NO_MORE = 4;

    private static final int TYPE_FOOTER = -20170401;

    private boolean loadingMoreEnabled;
    private LoadingListener loadingListener;
    private int footerState = STATE_IDLE;
    private WrapAdapter wrapAdapter;

    /** Makes the list in code. */
    public XRecyclerView(Context context) {
        super(context);
    }

    /** Makes the list from a layout file. */
    public XRecyclerView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    /** Makes the list from a layout file with a default style. */
    public XRecyclerView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    /** Turns the load-more footer on or off. */
    public void setLoadingMoreEnabled(boolean enabled) {
        loadingMoreEnabled = enabled;
        if (wrapAdapter != null) {
            wrapAdapter.notifyDataSetChanged();
        }
    }

    /** Sets who loads the next page. */
    public void setLoadingListener(LoadingListener listener) {
        loadingListener = listener;
    }

    /** Shows adapter's items with the load-more footer under them. */
    @Override
    public void setAdapter(Adapter adapter) {
        wrapAdapter = adapter == null ? null : new WrapAdapter(adapter);
        super.setAdapter(wrapAdapter);
    }

    /**
     * Ends the running load-more with its result: 1 loaded, 0 failed, -1 failed for want of a
     * network. After a failure the footer offers a retry.
     */
    public void loadMoreComplete(int result) {
        setFooterState(result == LOAD_OK ? STATE_IDLE : result == LOAD_NO_NETWORK ? STATE_NO_NETWORK : STATE_FAILED);
    }

    /** There are no more pages: load-more stops and the footer says so. */
    public void setNoMore() {
        setFooterState(STATE_NO_MORE);
    }

    @Override
    public void onScrollStateChanged(int state) {
        super.onScrollStateChanged(state);
        if (state == SCROLL_STATE_IDLE && footerInView()) {
            startLoadMore();
        }
    }

    private boolean footerInView() {
        LayoutManager layoutManager = getLayoutManager();
        if (wrapAdapter == null || !wrapAdapter.hasFooter() || !(layoutManager instanceof LinearLayoutManager)) {
            return false;
        }
        return ((LinearLayoutManager) layoutManager).findLastVisibleItemPosition() >= wrapAdapter.getItemCount() - 1;
    }

    private void startLoadMore() {
        if (!loadingMoreEnabled || loadingListener == null || footerState == STATE_LOADING
                || footerState == STATE_NO_MORE) {
            return;
        }
        setFooterState(STATE_LOADING);
        loadingListener.onLoadMore();
    }

    private void setFooterState(int state) {
        footerState = state;
        if (wrapAdapter != null && wrapAdapter.hasFooter()) {
            wrapAdapter.notifyItemChanged(wrapAdapter.getItemCount() - 1);
        }
    }

    private String footerText() {
        switch (footerState) {
            case STATE_LOADING:
                return "正在加载…";
            case STATE_FAILED:
                return "加载失败，点击重试";
            case STATE_NO_NETWORK:
                return "网络不可用，点击重试";
            case STATE_NO_MORE:
                return "没有更多了";
            default:
                return "上拉加载更多";
        }
    }

    /**
     * Loads the next page when the list asks for it.
     */
    public interface LoadingListener {
        /** Load the next page, then call loadMoreComplete or setNoMore. */
        void onLoadMore();
    }

    private static final class FooterHolder extends ViewHolder {
        FooterHolder(View itemView) {
            super(itemView);
        }
    }

    /** The caller's adapter with the footer as one more item at the end. */
    @SuppressWarnings({"rawtypes", "unchecked"})
    private final class WrapAdapter extends Adapter<ViewHolder> {
        private final Adapter inner;

        WrapAdapter(Adapter inner) {
            this.inner = inner;
            setHasStableIds(inner.hasStableIds());
            // The footer comes and goes with the items, so any change redraws the whole list.
            inner.registerAdapterDataObserver(new AdapterDataObserver() {
                @Override
                public void onChanged() {
                    notifyDataSetChanged();
                }

                @Override
                public void onItemRangeChanged(int positionStart, int itemCount) {
                    notifyDataSetChanged();
                }

                @Override
                public void onItemRangeChanged(int positionStart, int itemCount, Object payload) {
                    notifyDataSetChanged();
                }

                @Override
                public void onItemRangeInserted(int positionStart, int itemCount) {
                    notifyDataSetChanged();
                }

                @Override
                public void onItemRangeRemoved(int positionStart, int itemCount) {
                    notifyDataSetChanged();
                }

                @Override
                public void onItemRangeMoved(int fromPosition, int toPosition, int itemCount) {
                    notifyDataSetChanged();
                }
            });
        }

        boolean hasFooter() {
            return loadingMoreEnabled && inner.getItemCount() > 0;
        }

        @Override
        public int getItemCount() {
            return inner.getItemCount() + (hasFooter() ? 1 : 0);
        }

        @Override
        public int getItemViewType(int position) {
            return position < inner.getItemCount() ? inner.getItemViewType(position) : TYPE_FOOTER;
        }

        @Override
        public long getItemId(int position) {
            return position < inner.getItemCount() ? inner.getItemId(position) : Long.MIN_VALUE;
        }

        @Override
        public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            if (viewType != TYPE_FOOTER) {
                return inner.onCreateViewHolder(parent, viewType);
            }
            TextView footer = new TextView(parent.getContext());
            int padding = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 14,
                    parent.getResources().getDisplayMetrics());
            footer.setPadding(padding, padding, padding, padding);
            footer.setGravity(Gravity.CENTER);
            footer.setTextColor(Color.GRAY);
            footer.setLayoutParams(new RecyclerView.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                    ViewGroup.LayoutParams.WRAP_CONTENT));
            footer.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    startLoadMore();
                }
            });
            return new FooterHolder(footer);
        }

        @Override
        public void onBindViewHolder(ViewHolder holder, int position) {
            if (holder instanceof FooterHolder) {
                ((TextView) holder.itemView).setText(footerText());
            } else {
                inner.onBindViewHolder(holder, position);
            }
        }

        @Override
        public void onBindViewHolder(ViewHolder holder, int position, List<Object> payloads) {
            if (holder instanceof FooterHolder) {
                ((TextView) holder.itemView).setText(footerText());
            } else {
                inner.onBindViewHolder(holder, position, payloads);
            }
        }

        @Override
        public void onViewRecycled(ViewHolder holder) {
            if (!(holder instanceof FooterHolder)) {
                inner.onViewRecycled(holder);
            }
        }

        @Override
        public void onViewAttachedToWindow(ViewHolder holder) {
            if (!(holder instanceof FooterHolder)) {
                inner.onViewAttachedToWindow(holder);
            }
        }

        @Override
        public void onViewDetachedFromWindow(ViewHolder holder) {
            if (!(holder instanceof FooterHolder)) {
                inner.onViewDetachedFromWindow(holder);
            }
        }
    }
}
