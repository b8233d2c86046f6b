package com.iflytek.phoneshow.user.mvp;

import com.iflytek.phoneshow.module.res.SmartCallBaseInfo;

import java.util.ArrayList;

/**
 * A paged list of shows, fed by its presenter.
 */
public interface IThemeView {

    /**
     * Replaces the list with the first page; data may be null when the reply held none.
     */
    void setData(ArrayList<SmartCallBaseInfo> data, boolean hasMore);

    /**
     * Appends a further page; data may be null when the reply held none.
     */
    void appendData(ArrayList<SmartCallBaseInfo> data, boolean hasMore);

    /**
     * A request failed; isLoadMore tells whether it was for a further page.
     */
    void onRequestFail(boolean isLoadMore, String error);
}
