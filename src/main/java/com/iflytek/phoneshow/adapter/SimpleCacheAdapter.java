package com.iflytek.phoneshow.adapter;

import android.widget.BaseAdapter;

/**
 * A row holder that wants the adapter it belongs to; BaseSimpleAdapter hands itself over after
 * creating the holder.
 */
public interface SimpleCacheAdapter {

    void adapter(BaseAdapter adapter);
}
