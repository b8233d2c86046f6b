package com.iflytek.phoneshow.adapter;

/**
 * A row holder that BaseSimpleAdapter.notifyVidibleData refreshes in place with its last data.
 */
public interface SimpleRefreshItem {

    void refreshVisibleItem(Object data, int position, int total);
}
