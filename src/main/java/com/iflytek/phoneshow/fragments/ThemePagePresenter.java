package com.iflytek.phoneshow.fragments;

import android.support.v4.app.FragmentActivity;

import com.iflytek.framework.http.BaseHttpRequest;
import com.iflytek.framework.http.HttpRequestListener;
import com.iflytek.framework.http.HttpResult;
import com.iflytek.phoneshow.module.res.model.SmartCallResListResult;

/**
 * Pages through one column's shows for an IThemPage: refresh loads page 0, requestMore the page
 * after the last one received, as long as the page says there are more.
 */
public class ThemePagePresenter implements HttpRequestListener {

    private ThemePageLogic logic;
    private IThemPage page;
    private FragmentActivity activity;

    private BaseHttpRequest refreshRequest;
    private BaseHttpRequest moreRequest;
    /** Index of the last page received. */
    private int pageIndex;
    private boolean hasMore;

    /**
     * Pages through logic's column for page.
     */
    public ThemePagePresenter(ThemePageLogic logic, IThemPage page, FragmentActivity activity) {
        this.logic = logic;
        this.page = page;
        this.activity = activity;
    }

    /**
     * Loads the first page again.
     */
    public void refresh() {
        page.beforRefresh();
        moreRequest = null;
        refreshRequest = logic.loadPage(0, this);
    }

    /**
     * Loads the next page; does nothing when the last page said there are no more.
     */
    public void requestMore() {
        if (!hasMore || refreshRequest != null) {
            return;
        }
        page.beforLoadMore();
        moreRequest = logic.loadPage(pageIndex + 1, this);
    }

    /**
     * Whether further pages may be requested.
     */
    public void setHasMore(boolean hasMore) {
        this.hasMore = hasMore;
    }

    @Override
    public void onRequestResponse(HttpResult result, int exceptionType) {
        BaseHttpRequest request = result == null ? null : result.getHttpRequest();
        if (request == null) {
            return;
        }
        if (request == refreshRequest) {
            refreshRequest = null;
            if (exceptionType == 0 && result.requestSuc()) {
                pageIndex = ((SmartCallResListResult) result).pindex;
            }
            page.onRefresh(result, exceptionType);
        } else if (request == moreRequest) {
            moreRequest = null;
            if (exceptionType == 0 && result.requestSuc()) {
                pageIndex = ((SmartCallResListResult) result).pindex;
            }
            page.onMoreResult(result, exceptionType);
        }
    }
}
