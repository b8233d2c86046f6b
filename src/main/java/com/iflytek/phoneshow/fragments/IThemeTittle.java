package com.iflytek.phoneshow.fragments;

import com.iflytek.framework.http.HttpResult;

/**
 * A view that shows the catalogue columns (the titles of the home tabs).
 */
public interface IThemeTittle {

    /**
     * The columns are about to be loaded.
     */
    void beforLoad();

    /**
     * The reply of the column request (a QColsResult); exceptionType 0 success, 1 failure,
     * 2 timeout.
     */
    void loadTittle(HttpResult result, int exceptionType);
}
