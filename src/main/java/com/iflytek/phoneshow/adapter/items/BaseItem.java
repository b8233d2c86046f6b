package com.iflytek.phoneshow.adapter.items;

import android.view.View;

import com.iflytek.phoneshow.adapter.SimpleCacheItem;

/**
 * Base of the row holders in this package.
 */
public abstract class BaseItem implements SimpleCacheItem {

    /**
     * Nothing to find here; subclasses find their own views.
     */
    @Override
    public void inflateUI(View view) {
    }
}
