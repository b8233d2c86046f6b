package com.iflytek.phoneshow.fragments;

import com.iflytek.framework.http.HttpResult;

/**
 * A page that lists one column's shows: it is told before a refresh or a next-page load starts
 * and receives the replies of both.
 */
public interface IThemPage {

    /**
     * The reply to a refresh (first page); exceptionType 0 success, 1 failure, 2 timeout.
     */
    void onRefresh(HttpResult result, int exceptionType);

    /**
     * The reply to a next-page load; exceptionType as in onRefresh.
     */
    void onMoreResult(HttpResult result, int exceptionType);

    /**
     * A next-page load is about to start.
     */
    void beforLoadMore();

    /**
     * A refresh is about to start.
     */
    void beforRefresh();
}
