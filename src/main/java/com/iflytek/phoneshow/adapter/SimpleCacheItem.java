package com.iflytek.phoneshow.adapter;

import android.view.View;

/**
 * One row holder of BaseSimpleAdapter. The adapter creates it with a no-argument constructor,
 * calls initObj with the arguments it was registered with, setLocInfo, inflates layoutId, calls
 * inflateUI once, and refreshItem each time the row shows other data.
 */
public interface SimpleCacheItem {

    void initObj(Object... args);

    void setLocInfo(String loc, String locN, String locId);

    /**
     * Layout of the row.
     */
    int layoutId();

    /**
     * Finds the row's views in the freshly inflated layout.
     */
    void inflateUI(View view);

    /**
     * Shows data at position; total is the number of rows.
     */
    void refreshItem(Object data, int position, int total);
}
